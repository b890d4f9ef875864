/*
 * Handles card events after an error. Most callbacks forward one to one to an activity method,
 * covering the PIN, card checks, invalid, swiped or chip cards, removal, swipe prompt refresh and
 * finishing. Leaving the state requests card presentation, and a selected device goes to
 * onReaderReady.
 */
package com.ixvaza.payment.dspReader.states;

import android.bluetooth.BluetoothDevice;

import com.ixvaza.payment.dspReader.activities.BasePaymentReaderActivity;

public class ErrorState extends DeviceState {

	/**
	 * Runs on every exit from this state, so each exit asks for the card again.
	 */
	@Override
	public void onExit(BasePaymentReaderActivity context) {
		context.onCardPresentationRequested();
	}
	
	@Override
	public void onPinRequired(BasePaymentReaderActivity context) {
		context.handlePinRequired();
	}
	
	/**
	 * Any exception from handleCardCheck propagates to the caller.
	 */
	@Override
	public void onCardCheck(BasePaymentReaderActivity context) throws Exception {
		context.handleCardCheck();
	}

	@Override
	public void onSmartCardFailure(BasePaymentReaderActivity context) {
		context.noSmartCardDetected();
	}
	
	@Override
	public void onInvalidCard(BasePaymentReaderActivity context) {
		context.invalidSmartCard();
	}

	@Override
	public void onStartPosTransaction(BasePaymentReaderActivity context) {
		context.startPosTransaction();
	}

	@Override
	public void onInvalidMagneticCard(BasePaymentReaderActivity context) {
		context.invalidMagneticCard();
	}

	@Override
	public void onChipCardSwiped(BasePaymentReaderActivity context) {
		context.chipCardSwiped();
	}

	@Override
	public void onRemoveCard(BasePaymentReaderActivity context) {
		context.onRemoveCardRequested();
	}

	@Override
	public void onRefreshSwipePrompt(BasePaymentReaderActivity context) {
		context.refreshSwipePrompt();
	}

	@Override
	public void onTransactionPrompt(BasePaymentReaderActivity context) {
		// The waiting message is dismissed before the transaction starts, the same order as in
		// PinEntryState and SwipeState.
		context.dismissWaitingMessage();
        context.onTransactionStarted();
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
