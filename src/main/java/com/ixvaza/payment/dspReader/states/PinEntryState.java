/*
 * Handles events while the PIN is entered. Card failure, blocked card, fallback, abort, cancel and
 * denial each map to their own activity method, and the PIN result picks the ok or wrong path.
 * Ready signals and reader type changes are ignored, and the error text is shown with its title.
 */
package com.ixvaza.payment.dspReader.states;

import com.ixvaza.model.Constants;
import com.ixvaza.payment.dspReader.activities.BasePaymentReaderActivity;
import com.ixvaza.payment.dspReader.activities.DspReaderPaymentActivity;

public class PinEntryState extends DeviceState {

	@Override
	public void onSmartCardFailure(BasePaymentReaderActivity context) {
		context.invalidSmartCard();
	}

	@Override
	public void onErrorText(DspReaderPaymentActivity context, String title, String text) {
		context.showErrorText(title,text);
	}
	
	@Override
	public void onReady(BasePaymentReaderActivity context) {
		/*
		 * Ignored in this state.
		 */
	}

	@Override
	public void onCardBlocked(BasePaymentReaderActivity context) {
		context.cardBlocked();
	}

	@Override
	public void onFallbackRequired(BasePaymentReaderActivity context) {
		context.mustMakeFallback();
	}

	@Override
	public void onTransactionAborted(BasePaymentReaderActivity context) {
		// This state uses the EMV-specific abort and cancel handlers; SwipeState's abort calls
		// transactionAborted and the base cancel calls onTransactionCancelled.
		context.transactionWhileEmvAborted();
	}

	@Override
	public void onTransactionCancelled(BasePaymentReaderActivity context) {
		context.transactionWhileEmvCanceled();
	}

	@Override
	public void onTransactionDenied(BasePaymentReaderActivity context) {
		context.transactionDenied();
	}

	/**
	 * true goes to pinWasInsertedOk and false to pinWasInsertedWrong, the same mapping SwipeState
	 * uses.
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
	public void onStopPosService(BasePaymentReaderActivity context) {
		// The service is stopped before the reset to disconnected.
		context.stopPosService();
		context.resetToDisconnected();
	}

	@Override
	public void onReaderTypeChanged(BasePaymentReaderActivity context, Constants.ReaderType newType) {
		/*
		 * Ignored in this state.
		 */
	}

	@Override
	public void onTransactionPrompt(BasePaymentReaderActivity context) {
		context.dismissWaitingMessage();
        context.onTransactionStarted();
	}
	
	@Override
	public void onInvalidCard(BasePaymentReaderActivity context) {
		context.invalidSmartCard();
	}
}
