/*
 * Base of the reader state machine: each subclass overrides the callbacks that matter in its
 * state, and every callback receives the activity as context. Most callbacks are empty here, so an
 * event a state does not override has no effect. A few have shared defaults: reader errors map to
 * recovery actions and results are sent online. A ready signal forgets the last reader and
 * restarts the search, a cancel reaches the activity, and a reader type change switches readers.
 */
package com.ixvaza.payment.dspReader.states;

import android.bluetooth.BluetoothDevice;

import com.gardazo.xpos.QPOSService;
import com.ixvaza.model.Constants;
import com.ixvaza.payment.dspReader.activities.BasePaymentReaderActivity;
import com.ixvaza.payment.dspReader.activities.DspReaderPaymentActivity;

public abstract class DeviceState {

    /**
     * Entry hook, empty by default; ResetState uses it to arm its handling of a second reset.
     */
    public void onEnter(BasePaymentReaderActivity context) {}

    /**
     * Maps each reader error to a recovery: DEVICE_BUSY goes to delayedResume and DEVICE_RESET
     * goes to returnToIdle. The five listed errors go to resumeCardRead, so TIMEOUT resumes the
     * read, and any other value goes to onReaderStatusChange.
     */
    public void onDeviceEvent(BasePaymentReaderActivity context, QPOSService.Error event) {

        switch (event) {
            case DEVICE_BUSY:
                context.delayedResume();
                break;
            case DEVICE_RESET:
                context.returnToIdle();
                break;
            case CMD_NOT_AVAILABLE:
            case TIMEOUT:
            case UNKNOWN:
            case COMM_ERROR:
            case CMD_TIMEOUT:
                context.resumeCardRead();
                break;
            default:
                context.onReaderStatusChange();
        }
    }

    /**
     * Exit hook, empty by default; ErrorState uses it to request card presentation again.
     */
    public void onExit(BasePaymentReaderActivity context) {

    }

    /**
     * Sends the TLV data and message through sendOnlineResult; no state shown overrides this.
     */
    public void onResult(BasePaymentReaderActivity context, String tlv, String message) {
        context.sendOnlineResult(tlv, message);
    }


    public void onAmountSet(BasePaymentReaderActivity context, double amount) {}
    public void onErrorText(DspReaderPaymentActivity context, String title, String text) {}
    public void onWaitForCard(BasePaymentReaderActivity context) {}
    /**
     * Forgets the last reader, shows the searching message, then resets to disconnected.
     * IdleState, PinEntryState and SwipeState, and so ProcessingState, replace this with nothing.
     */
    public void onReady(BasePaymentReaderActivity context) {
        context.clearLastUsedReader();
        context.showSearchingReader();
        context.resetToDisconnected();
    }
    public void onContinueAfterAmount(BasePaymentReaderActivity context){}
    public void onDisconnect(BasePaymentReaderActivity context){}
    public void onInitError(BasePaymentReaderActivity context){}
    public void onDeviceSelected(BasePaymentReaderActivity context, BluetoothDevice device){}
    public void onCardReadComplete(BasePaymentReaderActivity context){}
    public void onPinRequired(BasePaymentReaderActivity context){}
    public void onCardDataSent(BasePaymentReaderActivity context){}
    public void onPrompt(BasePaymentReaderActivity context){}
    /**
     * Only WaitingState returns a value, 5000. In every other state this throws, so callers must
     * handle Exception.
     */
    public int getConnectTimeout(BasePaymentReaderActivity context) throws Exception {
        throw new Exception("Trying to obtaing connection timeout on invalid state");
    }
    public void onStopPosService(BasePaymentReaderActivity context){}
    /**
     * True only in IdleState.
     */
    public boolean isIdle() {return false;}
    public void onCardCheck(BasePaymentReaderActivity context) throws Exception {}

    public void onSmartCardFailure(BasePaymentReaderActivity task) {}
    public void onInvalidCard(BasePaymentReaderActivity task) {}
    public void onCardBlocked(BasePaymentReaderActivity task) {}
    public void onFallbackRequired(BasePaymentReaderActivity task) {}
    public void onTransactionAborted(BasePaymentReaderActivity task) {}
    /**
     * PinEntryState replaces this with transactionWhileEmvCanceled.
     */
    public void onTransactionCancelled(BasePaymentReaderActivity task) {task.onTransactionCancelled();}
    public void onTransactionDenied(BasePaymentReaderActivity task) {}
    public void onInvalidMagneticCard(BasePaymentReaderActivity task) {}
    public void onStartPosTransaction(BasePaymentReaderActivity task) {}
    public void onInsertPin(BasePaymentReaderActivity task) {}
    public void onPinResult(BasePaymentReaderActivity task, boolean valid) {}
    public void onChipCardSwiped(BasePaymentReaderActivity task) {}
    public void onRemoveCard(BasePaymentReaderActivity task) {}
    public void onRefreshSwipePrompt(BasePaymentReaderActivity task) {}
    public void onTransactionPrompt(BasePaymentReaderActivity task) {}
    public void onFinish(BasePaymentReaderActivity task) {}
    public void onRequestCardRead(BasePaymentReaderActivity task) {}
    /**
     * IdleState, PinEntryState and SwipeState ignore reader type changes.
     */
    public void onReaderTypeChanged(BasePaymentReaderActivity task, Constants.ReaderType newType) {
        task.switchReaderType(newType);
    }
}
