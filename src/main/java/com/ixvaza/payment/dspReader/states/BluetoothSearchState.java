/*
 * During the search, a ready signal schedules a device switch. A selected device goes to
 * rememberConnectedDevice rather than connectReader.
 */
package com.ixvaza.payment.dspReader.states;

import android.bluetooth.BluetoothDevice;

import com.ixvaza.payment.dspReader.activities.BasePaymentReaderActivity;

public class BluetoothSearchState extends DeviceState {

	@Override
	public void onReady(BasePaymentReaderActivity context) {
		context.scheduleDeviceSwitch();
	}

	@Override
	public void onDeviceSelected(BasePaymentReaderActivity context, BluetoothDevice deviceInfo) {
		context.rememberConnectedDevice(deviceInfo);
	}
}
