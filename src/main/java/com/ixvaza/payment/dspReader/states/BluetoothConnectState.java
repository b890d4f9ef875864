/*
 * Handles the connection step. A chosen device goes to connectReader and prompts show the pairing
 * check. An init error is shown and then resets to the waiting state, and card-wait requests reach
 * waitForCard.
 */
package com.ixvaza.payment.dspReader.states;

import android.bluetooth.BluetoothDevice;

import com.ixvaza.payment.dspReader.activities.BasePaymentReaderActivity;

public class BluetoothConnectState extends DeviceState {

	@Override
	public void onWaitForCard(BasePaymentReaderActivity context) {
		context.waitForCard();
	}
	
	@Override
	public void onPrompt(BasePaymentReaderActivity context) {
		context.showCheckPaired();
	}

	@Override
	public void onInitError(BasePaymentReaderActivity context) {
        context.showInitError();
        context.resetWaitingState();
	}

	@Override
	public void onDeviceSelected(BasePaymentReaderActivity context, BluetoothDevice deviceInfo) {
		context.connectReader(deviceInfo);
	}


}
