/*
 * While the amount is entered, forwards the set amount and the transaction prompt to the activity.
 * A command timeout starts the transaction prompt instead of taking the base recovery.
 */
package com.ixvaza.payment.dspReader.states;

import com.gardazo.xpos.QPOSService;
import com.ixvaza.payment.dspReader.activities.BasePaymentReaderActivity;

public class AmountEntryState extends DeviceState {

	@Override
	public void onAmountSet(BasePaymentReaderActivity context, double amount) {
		context.onAmountSet(amount);
	}

	@Override
	public void onTransactionPrompt(BasePaymentReaderActivity context) {
        context.continueAfterAmount();
    }


    @Override
	public void onDeviceEvent(BasePaymentReaderActivity context, QPOSService.Error event) {
		// In the base mapping CMD_TIMEOUT would go to resumeCardRead.
		if (event.equals(QPOSService.Error.CMD_TIMEOUT)) {
			context.startTransactionPrompt();
		} else {
			super.onDeviceEvent(context, event);
		}
	}

}
