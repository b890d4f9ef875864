package com.ixvaza.payment.datecsDrdReader;

import android.bluetooth.BluetoothDevice;

import com.ixvaza.data.DeviceInfo;
import com.ixvaza.data.PaymentData;
import com.ixvaza.model.AppSettings;
import com.ixvaza.mpossdk.R;
import com.ixvaza.payment.datecsDrdReader.animation.CardAnimationController;

/**
 * The Datecs (audio jack) reader screen: binds the session's user and settings, runs the card
 * animation of the concrete screen, and answers the Bluetooth reader events with nothing, as the
 * audio reader has no device list.
 */
public abstract class BasePaymentWithDatecsActivity extends AbstractReaderActivity {

    protected abstract AppSettings getSettings();

    protected abstract void startCardAnimation(CardAnimationController controller);

    @Override
    protected AppSettings getCurrentTransaction() {
        return getSettings();
    }

    @Override
    protected void runCardAnimation(CardAnimationController controller) {
        if (controller != null)
            startCardAnimation(controller);
    }

    @Override
    public void showCardData(DeviceInfo device) {
        if (device != null && device.getBattery() != null)
            showBatteryLevel(Math.round(device.getBattery().getLevel() * 100));
    }

    @Override
    public void onPaymentDataRead(PaymentData paymentData) {
        showProcessing(getString(R.string.processing));
    }

    @Override
    public void onDeviceSelected(BluetoothDevice dev) {
    }

    @Override
    public void onNoDeviceFound() {
    }

    @Override
    public void onExpanded() {
    }
}
