/*
 * Percentage tip screen that takes its sale and payment method manager from the SessionManager
 * singleton on each call, so prepareData has nothing to do.
 */
package com.ixvaza.tip;

import com.ixvaza.model.PaymentMethodManager;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.SessionManager;

public class DefaultTipPercentageFragment extends TipPercentageFragment {

    @Override
    public void prepareData() {
    }

    @Override
    public PaymentMethodManager getPaymentMethodManager() {
        return SessionManager.getInstance().getPaymentMethodManager(getContext());
    }

    @Override
    public CurrentSale getSale() {
        return SessionManager.getInstance().getSale();
    }
}
