/*
 * Behaves like SwipeState, except on stopping the service or on a transaction prompt. In those two
 * cases it first dismisses the contactless wait, then runs the SwipeState handling.
 */
package com.ixvaza.payment.dspReader.states;

import com.ixvaza.payment.dspReader.activities.BasePaymentReaderActivity;

public class ProcessingState extends SwipeState {

	@Override
	public void onStopPosService(BasePaymentReaderActivity context) {
		context.dismissContactlessWait();
		super.onStopPosService(context);

	}

	@Override
	public void onTransactionPrompt(BasePaymentReaderActivity context) {
		context.dismissContactlessWait();
		super.onTransactionPrompt(context);

	}

	
	
}
