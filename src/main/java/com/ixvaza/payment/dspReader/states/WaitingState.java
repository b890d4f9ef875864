/*
 * Waits for a card after the amount. It supplies the connect timeout of 5000, continues after the
 * amount and shows the waiting-card prompt. On completion it forgets the last reader before
 * reporting it, and a prompt dismisses the message and stops the service.
 */
package com.ixvaza.payment.dspReader.states;

import com.gardazo.xpos.QPOSService;
import com.ixvaza.payment.dspReader.activities.BasePaymentReaderActivity;

public class WaitingState extends DeviceState {

	@Override
	public void onDeviceEvent(BasePaymentReaderActivity context, QPOSService.Error event) {
		// A reset stops polling here, where the base mapping would call returnToIdle.
		if (event.equals(QPOSService.Error.DEVICE_RESET)) {
			context.stopPosPolling();
		} else {
			super.onDeviceEvent(context, event);
		}	}

	@Override
	public void onPrompt(BasePaymentReaderActivity context) {
		context.showWaitingCard();
	}
	
	@Override
	public void onContinueAfterAmount(BasePaymentReaderActivity context) {
		context.continueAfterAmount();
	}
	
	@Override
	public int getConnectTimeout(BasePaymentReaderActivity context) {
		// The only state with a connect timeout; all others throw.
		return 5000;
	}

	@Override
	public void onCardReadComplete(BasePaymentReaderActivity context) {
		context.clearLastUsedReader();
		context.onCardReadComplete();
	}

	@Override
	public void onTransactionPrompt(BasePaymentReaderActivity context) {
		context.dismissWaitingMessage();
        context.stopPosService();
	}

	@Override
	public void onFinish(BasePaymentReaderActivity context) {
		context.finishReader();
	}	

}
