/*
 * Contract for presenter states: what activation, deactivation and reader status messages do.
 */
package com.ixvaza.payment.datecsDrdReader.presenter;

public abstract class ReaderState {
    protected ReaderPresenter presenter;
    public abstract void activate();

    public abstract void onReaderStatus(String msg);

    public abstract void deactivate();
}
