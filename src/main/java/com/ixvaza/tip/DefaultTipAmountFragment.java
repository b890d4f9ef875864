/*
 * Fixed-amount tip screen whose sale, settings and payment method manager all come from the
 * SessionManager singleton, fetched again on each getter call, so prepareData has nothing to load.
 */
package com.ixvaza.tip;

import com.ixvaza.model.AppSettings;
import com.ixvaza.model.PaymentMethodManager;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.SessionManager;

public class DefaultTipAmountFragment extends TipAmountFragment {

    @Override
    public void prepareData() {
    }

    @Override
    public PaymentMethodManager getPaymentMethodManager() {
        return SessionManager.getInstance().getPaymentMethodManager(getContext());
    }

    @Override
    public AppSettings getAppSettings() {
        return SessionManager.getInstance().getSetting();
    }

    @Override
    public CurrentSale getSale() {
        return SessionManager.getInstance().getSale();
    }
}
