/*
 * Defines the screen that the reader presenters drive. Presenters call these methods, often from
 * runOnUiThread, to prompt for a card, show progress, and report errors, results and installments.
 * They also query it for connection, busy and progress state to decide what to do next.
 */
package com.ixvaza.payment.datecsDrdReader.presenter;

import com.ixvaza.data.DeviceInfo;
import com.ixvaza.data.PaymentData;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.CurrentSale;
import com.google.gson.JsonObject;

public interface PaymentContract {

    interface View2{


        void showNetworkError();

        void showInitializing();

        void clearPrompt();

        void showDeviceConnect();

        void showCardPrompt();

        void hideLoading();

        void showChipReading();

        void showCardReading();

        void reportReaderWorked();

        void showBatteryLevel(int level);

        void showPaymentResult(int transactionId, AppSettings readerConfig, CurrentSale transaction, PaymentMethodConfig paymentInfo, String cardNumber, String cardHolderName, String deviceSerial);

        void showTransactionData(PaymentData cardData);

        void showCardData(DeviceInfo device);

        /**
         * installments is the JSON text of the server's data array, and peiEnabled comes from its
         * first entry, or 0.
         */
        void showInstallments(String installments, int peiEnabled);

        /**
         * reason is a numeric code from the presenters: 100 for a rejected card, 101 for fallback
         * required, 102 for an invalid smart card, and 103 for aborted, unsupported and reader
         * errors.
         */
        void showError(String title, String message, int reason);

        /**
         * Any of the three values may be null when the server error body could not be parsed.
         */
        void showServerError(String code, String message, String error);

        void showBatteryWarning(String message, boolean persistent);

        /**
         * Presenters treat false as a failed request and only hide the loading indicator
         * afterwards.
         */
        boolean validateResponse(JsonObject body);

        void startRefundPayment(PaymentData cardData);

        void onPaymentDataRead(PaymentData paymentData);

        void showProcessing(String s);

        void showMessage(String connect_reader);

        void showReadingCard(String reading_card);

        void showSuccess(String success_payment);

        void reportReaderFailed(String message);

        void showUnauthorized(String currentOperation);

        /**
         * When this returns true, incoming card data is ignored and the current state is activated
         * again.
         */
        boolean isBusy();

        void showVolumeDialog();

        void registerVolumeObserver();

        void prepareReader();

        /**
         * Checked by initialize: if it is false, the volume observer and dialog are shown instead
         * of starting the reader.
         */
        boolean isReaderConnected();

        void dismissVolumeDialog();

        boolean isProgressShowing();

        void muteAudioOutput();

        void unregisterVolumeObserver();
    }

}
