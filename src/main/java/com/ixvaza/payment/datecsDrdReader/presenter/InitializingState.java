/*
 * Initializing reader state: activating it starts the reader, and reader status messages are
 * passed to the view.
 */
package com.ixvaza.payment.datecsDrdReader.presenter;

public class InitializingState extends ReaderState {

    public InitializingState(ReaderPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onReaderStatus(String msg) {
        presenter.showReaderStatus(msg);
    }

    @Override
    public void activate() {
        presenter.startReader();
    }

    /**
     * Deactivation does nothing in this state.
     */
    @Override
    public void deactivate() {

    }
}
