/*
 * Handles up to two DEVICE_RESET events from the reader: the first asks for a card tap, the
 * second, armed by onEnter, restarts the transaction. After each handled reset, a 75 ms window
 * opens in which one TIMEOUT or DEVICE_RESET is dropped. Every other error goes to the base
 * mapping. The flags are volatile because a background thread clears the window flag.
 */
package com.ixvaza.payment.dspReader.states;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.gardazo.xpos.QPOSService;
import com.ixvaza.payment.dspReader.activities.BasePaymentReaderActivity;

public class ResetState extends DeviceState {

	// Set for a short moment after a handled reset
	private volatile boolean resetPending = false;
	/**
	 * firstPending starts true, so the first reset is handled even before onEnter; secondPending
	 * becomes true only in onEnter.
	 */
	private volatile boolean firstPending = true;
	private volatile boolean secondPending = false;

	/**
	 * Sets the window flag, and a new thread clears it after 75 ms; an event dropped inside the
	 * window clears it sooner.
	 */
	private void scheduleReset() {
		resetPending = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(75);
				resetPending = false;
			}
		}).start();
	}
	
	@Override
	public void onEnter(final BasePaymentReaderActivity context) {
		secondPending = true;
	}

	@Override
	public void onDeviceEvent(BasePaymentReaderActivity context, QPOSService.Error event) {
		// Trace: a reset at 0 ms requests a tap and opens the window. A reset at 40 ms is dropped.
		// If onEnter has run, a reset at 200 ms restarts the transaction. Any later reset falls to
		// the base and returns to idle.
		if (resetPending && (event.equals(QPOSService.Error.TIMEOUT) || event.equals(QPOSService.Error.DEVICE_RESET))) {
			/*
			 * Ignore one follow-up event arriving shortly after a handled reset.
			 */
			resetPending = false;
		} else if (event.equals(QPOSService.Error.DEVICE_RESET) && (firstPending || secondPending)) {
			/*
			 * Open a short window in which a follow-up event is ignored.
			 */
			scheduleReset();
			
			if (firstPending) {
				/*
				 * First pending is done.
				 */
				firstPending = false;

				context.requestTapCard();
			} else {
				/*
				 * Second pending is done.
				 */
				secondPending = false;
				context.onTransactionRestart();
			}
		} else {
			super.onDeviceEvent(context, event);
		}
	}

	@Override
	public void onCardDataSent(BasePaymentReaderActivity context) {
		context.onCardDataSent();
	}

	@Override
	public void onTransactionPrompt(BasePaymentReaderActivity context) {
		context.dismissWaitingMessage();
		// Unlike the other states, a prompt here requests card presentation instead of starting
		// the transaction.
		context.onCardPresentationRequested();
	}

	@Override
	public void onFinish(BasePaymentReaderActivity context) {
		context.finishReader();
	}

	@Override
	public void onDeviceSelected(BasePaymentReaderActivity context, BluetoothDevice deviceInfo) {
		context.onReaderReady(deviceInfo);
	}
}
