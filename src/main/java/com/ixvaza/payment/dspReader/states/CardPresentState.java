/*
 * Here a prompt asks to turn on Bluetooth, and a disconnect resets the activity to disconnected.
 * Other events keep the base defaults.
 */
package com.ixvaza.payment.dspReader.states;

import com.ixvaza.payment.dspReader.activities.BasePaymentReaderActivity;

public class CardPresentState extends DeviceState {

	@Override
	public void onPrompt(BasePaymentReaderActivity context) {
		context.showTurnOnBluetooth();
	}
	
	@Override
	public void onDisconnect(BasePaymentReaderActivity context) {
		context.resetToDisconnected();
	}

}
