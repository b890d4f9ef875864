package com.ixvaza.tip;

import com.ixvaza.model.PaymentMethodManager;
import com.ixvaza.model.Sale2;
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
    public Sale2 getSale() {
        return SessionManager.getInstance().getSale();
    }
}
