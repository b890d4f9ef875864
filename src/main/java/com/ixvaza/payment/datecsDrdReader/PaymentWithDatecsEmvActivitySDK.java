/*
 * Changes the SDK card-payment screen for EMV readers. It uses a DatecsEmvPresenter in place of
 * the plain ReaderPresenter, a pop-up progress indicator and the EMV card animation. The payment
 * method is chosen by the "com.ixvaza.paymentMethodHash" intent extra, not taken as the first in
 * the list. All other behavior is inherited from PaymentWithDatecsActivitySDK.
 */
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
    protected ReaderPresenter createReaderPresenter() {
        return createEmvPresenter();
    }

    protected DatecsEmvPresenter createEmvPresenter() {

        PaymentMethodConfig paymentMethod = SessionManager.getInstance().getPaymentMethodManager(this).getPaymentMethodMap().get(getIntent().getStringExtra("com.ixvaza.paymentMethodHash"));
        // Unlike the parent, the sale is fetched even for a refund, and the presenter also gets
        // the settings, the history map and the client manager.
        return new DatecsEmvPresenter(this, this, this.getCurrentUser(), this.getSale(), isRefund, false, paymentMethod, SessionManager.getInstance().getSetting(), SessionManager.getInstance().getHistory(this).getHistory(), SessionManager.getInstance().getClientManager(this));
    }

    @Override
    protected ProgressIndicator createProgressIndicator(FrameLayout mainFrame) {
        return new PaymentProgressPopUp(mainFrame, getLayoutInflater(), this);
    }

    @Override
    protected void startCardAnimation(CardAnimationController controller) {
        controller.startEmvAnimation();
    }


    @Override
    public PaymentMethodConfig getPaymentMethodSelection() {
        // This is the same hash lookup as createEmvPresenter, so the presenter and the inherited
        // payment flow see the same method.
        return SessionManager.getInstance().getPaymentMethodManager(this).getPaymentMethodMap().get(getIntent().getStringExtra("com.ixvaza.paymentMethodHash"));
    }
}
