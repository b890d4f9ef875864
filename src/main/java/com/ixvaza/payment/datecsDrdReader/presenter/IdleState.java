/*
 * Idle reader state: activating it resets the payment flow, and deactivating it shows the connect
 * prompt.
 */
package com.ixvaza.payment.datecsDrdReader.presenter;

public class IdleState extends ReaderState {

    public IdleState(ReaderPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void activate() {
        presenter.restart();
    }

    @Override
    public void onReaderStatus(String msg) {
    }

    @Override
    public void deactivate() {
        presenter.onDeviceDisconnected();
    }
}
