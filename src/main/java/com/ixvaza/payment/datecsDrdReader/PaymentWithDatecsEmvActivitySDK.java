package com.ixvaza.payment.datecsDrdReader;

import android.widget.FrameLayout;

import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.SessionManager;
import com.ixvaza.payment.datecsDrdReader.animation.CardAnimationController;
import com.ixvaza.payment.datecsDrdReader.presenter.DatecsEmvPresenter;
import com.ixvaza.payment.datecsDrdReader.presenter.ReaderPresenter;
import com.ixvaza.view.PaymentProgressPopUp;
import com.ixvaza.view.ProgressIndicator;

public class PaymentWithDatecsEmvActivitySDK extends PaymentWithDatecsActivitySDK {

    @Override
    protected ReaderPresenter createReaderController() {
        return createManualEntryButton();
    }

    protected DatecsEmvPresenter createManualEntryButton() {

        PaymentMethodConfig paymentMethod2 = SessionManager.getInstance().getPaymentMethodManager(this).getPaymentMethodMap().get(getIntent().getStringExtra("com.ixvaza.paymentMethodHash"));
        return new DatecsEmvPresenter(this, this, this.getCurrentUser(), this.getAccountConfig(), isRefund, false, paymentMethod2, SessionManager.getInstance().getSetting(), SessionManager.getInstance().getHistory(this).getHistory(), SessionManager.getInstance().getClientManager(this));
    }

    @Override
    protected ProgressIndicator createView(FrameLayout viewById) {
        return new PaymentProgressPopUp(viewById, getLayoutInflater(), this);
    }

    @Override
    protected void handleReaderEvent(CardAnimationController controller) {
        controller.startEmvAnimation();
    }


    @Override
    public PaymentMethodConfig getPaymentMethodSelection() {
        return SessionManager.getInstance().getPaymentMethodManager(this).getPaymentMethodMap().get(getIntent().getStringExtra("com.ixvaza.paymentMethodHash"));
    }
}
