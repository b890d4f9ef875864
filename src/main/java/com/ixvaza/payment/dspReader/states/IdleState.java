/*
 * The idle state: isIdle returns true, and ready signals, reader type changes and all reader
 * errors are ignored. None of the base recovery actions run while idle.
 */
package com.ixvaza.payment.dspReader.states;

import com.gardazo.xpos.QPOSService;
import com.ixvaza.model.Constants;
import com.ixvaza.payment.dspReader.activities.BasePaymentReaderActivity;

public class IdleState extends DeviceState {

	@Override
	public void onReady(BasePaymentReaderActivity context) {
		/*
		 * Ignored while idle.
		 */
	}

    @Override
    public boolean isIdle() {
		return true;
	}

	@Override
	public void onReaderTypeChanged(BasePaymentReaderActivity context, Constants.ReaderType newType) {
	}

	@Override
	public void onDeviceEvent(BasePaymentReaderActivity context, QPOSService.Error event) {
	}
}
