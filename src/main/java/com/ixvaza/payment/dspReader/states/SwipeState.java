/*
 * Handles events during a card read. It requests the read and asks for the PIN, mapping the PIN
 * result. It reports an abort, and on a prompt it dismisses the waiting message before starting
 * the transaction. Ready signals and reader type changes are ignored, and stopping the service
 * also resets to disconnected.
 */
package com.ixvaza.payment.dspReader.states;

import com.ixvaza.model.Constants;
import com.ixvaza.payment.dspReader.activities.BasePaymentReaderActivity;
import com.ixvaza.payment.dspReader.activities.DspReaderPaymentActivity;

public class SwipeState extends DeviceState {

	@Override
	public void onErrorText(DspReaderPaymentActivity context, String title, String text) {
		// The given title and text are not used; the cannot-init message is shown instead.
		context.showCantInit();
	}

	@Override
	public void onReady(BasePaymentReaderActivity context) {
		/*
		 * Ignored in this state.
		 */
	}
	
	@Override
	public void onStopPosService(BasePaymentReaderActivity context) {
		// The service stops first; ProcessingState dismisses the contactless wait before running
		// this.
		context.stopPosService();
		context.resetToDisconnected();
	}

	@Override
	public void onTransactionAborted(BasePaymentReaderActivity context) {
		context.transactionAborted();
	}
	
	@Override
	public void onInsertPin(BasePaymentReaderActivity context) {
		context.insertPin();
	}
	
	@Override
	public void onReaderTypeChanged(BasePaymentReaderActivity context, Constants.ReaderType newType) {
		/*
		 * Ignored in this state.
		 */
	}
	
	/**
	 * Handles the result of the PIN entry.
	 */
	@Override
	public void onPinResult(BasePaymentReaderActivity context, boolean goodPin) {
		if (goodPin) {
			context.pinWasInsertedOk();
		} else {
			context.pinWasInsertedWrong();
		}
	}

	@Override
	public void onTransactionPrompt(BasePaymentReaderActivity context) {
		context.dismissWaitingMessage();
        context.onTransactionStarted();
    }

	@Override
	public void onRequestCardRead(BasePaymentReaderActivity context) {
		context.requestCardRead();
	}
}
