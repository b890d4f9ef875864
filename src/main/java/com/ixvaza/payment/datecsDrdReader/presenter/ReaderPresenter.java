/*
 * Base presenter between the card reader controller and the payment screen. It receives every
 * reader event, moves it to the UI thread by casting the view to Activity, and updates the view. A
 * ReaderState object decides what activateCurrentState does: idle resets the screen and
 * initializing starts the reader. resetFlow and several error paths go back through it. Card data
 * becomes a PaymentData that either starts a refund or fetches installments, and subclasses can
 * replace that step by overriding processPayment.
 */
package com.ixvaza.payment.datecsDrdReader.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ixvaza.data.DeviceInfo;
import com.ixvaza.data.PaymentData;
import com.ixvaza.emv.EmvCardData;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.payment.datecsDrdReader.reader.DatecsReaderController;
import com.ixvaza.utils.MoneyFormatter;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.OperationsInterface;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReaderPresenter implements DatecsReaderController.ReaderListener {

    protected PaymentContract.View2 view;
    protected Context context;
    protected CurrentSale transaction;
    protected User user;
    protected boolean refund;
    public final String logTag = "payment with datecs";
    protected DatecsReaderController reader;
    /**
     * Either IdleState or InitializingState. initialize and reset swap it, and
     * activateCurrentState, deactivateState and onError dispatch to it.
     */
    protected ReaderState state;
    protected boolean demo;

    /**
     * Set the first time a battery level of 25 or more is reported, so that warning appears once
     * per presenter.
     */
    protected boolean lowBatteryWarned;

    /**
     * For subclasses that assign the fields themselves; reader and state stay null until they do.
     */
    protected ReaderPresenter(){

    }

    public ReaderPresenter(PaymentContract.View2 view, Context context, User user, CurrentSale transaction, boolean refund, boolean demo) {
        this.view = view;
        this.context = context;
        this.transaction = transaction;
        this.user = user;
        this.refund = refund;
        this.reader = new DatecsReaderController(this, context);
        this.state = new IdleState(this);
        this.demo = demo;

    }

    public void activateCurrentState() {
        state.activate();
    }

    /**
     * Switches to the initializing state before deciding whether to start: the reader starts only
     * if it is already connected, otherwise the volume dialog is shown.
     */
    public void initialize() {
        state = new InitializingState(this);
        view.showMessage(context.getString(R.string.initializing));
        view.prepareReader();
        if (view.isReaderConnected()) {
            activateCurrentState();
        } else {
            view.registerVolumeObserver();
            view.showVolumeDialog();
        }
    }

    /**
     * Back to idle: stops the reader, tears down the volume dialog and observer, and mutes audio.
     * The connect prompt, refund or sale wording, appears only when no progress indicator is
     * showing. Demo mode adds its own message afterwards.
     */
    public void reset() {
        state = new IdleState(this);
        reader.stop();
        view.dismissVolumeDialog();
        view.unregisterVolumeObserver();
        view.clearPrompt();
        view.muteAudioOutput();
        if (!view.isProgressShowing()) {
            if (refund) {
                view.showMessage(context.getString(R.string.Conecte_el_lector_refund));
            } else {
                view.showMessage(context.getString(R.string.Conecte_el_lector));
            }
            view.showDeviceConnect();
        }

        if(demo) {
            view.showMessage(context.getString(R.string.demo_conect_device));
        }
    }

    public void deactivateState() {
        state.deactivate();
    }

    public void stopReader() {
        reader.stop();
    }

    /**
     * The battery level is read right after start and shown on the view.
     */
    public void startReader() {
        reader.start();
        int battery = reader.getBatteryLevel();
        view.showBatteryLevel(battery);
    }

    /**
     * Reached through IdleState.activate, so activating the idle state is the same as reset.
     */
    public void restart() {
        this.reset();
    }

    public void onDeviceDisconnected() {
        view.showDeviceConnect();
    }

    /**
     * The library message is appended to the failure report, and the loading indicator is hidden.
     */
    public void showReaderStatus(String libMessage) {
        view.showInitializing();
        view.reportReaderFailed("Inicializando lector: , " + libMessage);
        view.hideLoading();
    }

    /**
     * The reader is ready. After 1000 ms the prompt changes to swipe only for refunds, or insert
     * or swipe for sales.
     */
    @Override
    public void onStart(){
        ((Activity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.reportReaderWorked();
                Log.d(logTag, "On wait for card");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.clearPrompt();
                        if(refund){
                            view.showMessage(context.getString(R.string.Deslice_la_tarjeta));
                        } else {
                            view.showMessage(context.getString(R.string.Inserte_o_deslice_la_tarjeta));
                        }
                        view.showCardPrompt();
                    }
                },1000);
            }
        });
    }

    @Override
    public void onWaitingForCard(){
        ((Activity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.showReadingCard(context.getString(R.string.reading_card));
                view.showMessage(context.getString(R.string.reading_card));
                view.showCardReading();
            }
        });
    }

    @Override
    public void onProcessing(){
        ((Activity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.showReadingCard(context.getString(R.string.reading_card));
                view.showMessage(context.getString(R.string.reading_card));
                view.showChipReading();

            }
        });
    }

    /**
     * Base presenters report an amount of 0; the EMV subclass overrides this.
     */
    @Override
    public double getAmount(){
        return 0;
    }



    /**
     * No online authorisation in the base presenter: the reader gets an empty reply.
     */
    @Override
    public byte[] transmit(byte[] data, EmvCardData cardData, String arqc) {
        return new byte[0];
    }

    /**
     * In demo mode the data is only shown. A null or enabled card, or a busy view, re-activates
     * the current state to wait again instead of processing.
     */
    @Override
    public void onCardData(final DeviceInfo card){
        Log.e(logTag, "tarjeta leida vamo lo pibe!!!");
        ((Activity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.showCardData(card);
                if(demo) {
                    return;
                }
                if(card == null || card.isEnabled() || view.isBusy()) {
                    view.showMessage(context.getString(R.string.please_wait));
                    activateCurrentState();
                    return;
                }
                processCard(card);
            }
        });
    }


    @Override
    public void onRawData(byte[] data) {

    }

    @Override
    public void onCardInserted() {

    }


    @Override
    public void onEmvUnsupported(){
        ((Activity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view.isProgressShowing()) {
                    view.hideLoading();
                }
                view.showError(context.getString(R.string.dialog_title_emv_not_available), context.getString(R.string.dialog_text_emv_not_available), 103);
            }
        });
    }

    @Override
    public void onInvalidCommand(){
        ((Activity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view.isProgressShowing()) {
                    view.hideLoading();
                }
                view.showError(context.getString(R.string.reader_error_title), context.getString(R.string.reader_error), 103);
            }
        });
    }

    /**
     * Example: level 10 shows a non-persistent very-low warning on every report. Level 80 shows
     * the persistent warning on the first report only and nothing afterwards.
     */
    @Override
    public void  onBatteryLevel(final int level){
        ((Activity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(view.isProgressShowing()){
                    view.hideLoading();
                }
                if(level < 25){
                    view.showBatteryWarning(context.getString(R.string.low_battery_title_very_low), false);
                } else if(!lowBatteryWarned){
                    view.showBatteryWarning(context.getString(R.string.low_battery_title), true);
                    lowBatteryWarned = true;
                }
            }
        });
    }


    @Override
    public void onCardUnavailable(){

    }

    @Override
    public void onFallbackRequired() {

    }

    @Override
    public void onInvalidSmartCard() {

    }

    /**
     * The toast is shown even in demo mode, and then the current state is re-activated so the
     * reader waits for another card.
     */
    @Override
    public void onReadError() {
        ((Activity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (view.isProgressShowing()) {
                    view.hideLoading();
                }

                if(demo) {
                    view.showMessage(context.getString(R.string.demo_error_card_reading));
                }
                String message = context.getString(R.string.error_reading_card_information_swipe);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                activateCurrentState();
                view.reportReaderFailed("Leyendo tarjeta: , com.ixvaza.error_reading_card_data");
            }
        });
    }


    @Override
    public void onResponseTimeout() {
        ((Activity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view.isProgressShowing()) {
                    view.hideLoading();
                }
                resetFlow();
            }
        });
    }

    @Override
    public void onCardRejected() {
        ((Activity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(view.isProgressShowing()) {
                    view.hideLoading();
                }
                String title = "Error";
                String message = context.getString(R.string.error_invalid_card);
                view.showError(title, message, 100);
            }
        });
    }

    /**
     * The state decides what to do with the message, and only InitializingState shows it. The flow
     * is then reset either way.
     */
    @Override
    public void onError(final String message) {
        ((Activity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(view.isProgressShowing()) {
                    view.hideLoading();
                }
                state.onReaderStatus(message);
                resetFlow();
            }
        });
    }

    @Override
    public void onInvalidCardData() {
        ((Activity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(view.isProgressShowing()) {
                    view.hideLoading();
                }
                activateCurrentState();
            }
        });
    }

    /**
     * Returns to card reading by preparing the reader and re-activating the current state: after
     * initialize that restarts the reader, and in idle it resets the screen.
     */
    public void resetFlow() {
        view.showMessage(context.getString(R.string.please_wait));
        view.prepareReader();
        view.showCardReading();
        activateCurrentState();
    }

    /**
     * The DeviceInfo fields are copied onto PaymentData fields as shown, with spaces removed from
     * firmware and model. getFirmware, getModel and getBattery must be non-null. Refunds go to the
     * view; sales go to processPayment, which subclasses may override.
     */
    private void processCard(DeviceInfo cardDeviceInfo) {
        view.showProcessing(context.getString(R.string.Procesando));

        PaymentData card = new PaymentData();
        card.setDisplayName(cardDeviceInfo.getSerialNumber());
        card.setCardNumber(cardDeviceInfo.getBrand());
        card.setCardHolderName(cardDeviceInfo.getFirmware().replace(" ", ""));
        card.setBankName(cardDeviceInfo.getModel().replace(" ", ""));
        card.setSerialNumber(cardDeviceInfo.getName());
        card.setBatteryLevel(cardDeviceInfo.getBattery().getLevel());
        view.showTransactionData(card);
        if (refund) {
            view.startRefundPayment(card);
        } else {
            processPayment(card);
        }
    }


    /**
     * Asks the server for installments, sending the card fields, the "drd50" model and the amount
     * rounded to two decimals as text. A successful body goes to handleInstallments. On 401 the
     * view re-authenticates without a flow reset. Other HTTP errors, parse failures and network
     * failures show an error and restart card reading.
     */
    protected void processPayment(final PaymentData dataPayment) {
        OperationsInterface endpoint = ServiceGenerator.createService(OperationsInterface.class, 30);
        Call<JsonObject> requestInstallments = endpoint.getInstallments(
                user.getId(),
                user.getToken(),
                true,
                dataPayment.getCardNumber(),
                "drd50",
                dataPayment.getSerialNumber(),
                dataPayment.getCardHolderName(),
                dataPayment.getBankName(),
                String.valueOf(MoneyFormatter.roundTo2Decimals(transaction.getAmount())));

        requestInstallments.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.isSuccessful()) {
                        view.hideLoading();
                        handleInstallments(new JSONObject(response.body().toString()));
                    } else if (response.code() == 401) {
                        view.showUnauthorized("CARD");
                    } else {
                        view.hideLoading();
                        JSONObject jsonObject = null;
                        // If the error body cannot be read or parsed, jsonObject stays null, and
                        // the next block's catch falls back to a generic error.
                        try {
                            String errorBody = response.errorBody().string();
                            jsonObject = new JSONObject(errorBody);
                        } catch (Exception ignored) {}
                        try {
                            String Code = jsonObject.getJSONObject("response").getString("code");
                            String message = jsonObject.getJSONObject("response").getString("message");
                            String error = jsonObject.getString("error");
                            view.showServerError(Code, message, error);
                        } catch (Exception ignored) {
                            view.showServerError(null, null, null);
                        }
                        resetFlow();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.hideLoading();
                    view.showServerError(null, null, null);
                    resetFlow();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                view.hideLoading();
                view.showNetworkError();
                resetFlow();
            }
        });
    }

    /**
     * peiEnabled is taken from the first data entry only when the array is non-empty and that
     * entry has the key; otherwise it stays 0. Example: [{"peiEnabled":1},{}] gives 1, and []
     * gives 0 with "[]" shown. If "data" is missing or not an array, the body is read as a server
     * error instead.
     */
    private void handleInstallments(JSONObject json) {
        String Code;
        String message;
        String error;
        try {
            int peiEnabled = 0;
            if(json.getJSONArray("data").length() > 0 && json.getJSONArray("data").getJSONObject(0).has("peiEnabled")) {
                peiEnabled = json.getJSONArray("data").getJSONObject(0).getInt("peiEnabled");
            }
            view.showInstallments(json.getJSONArray("data").toString(), peiEnabled);
        } catch (JSONException e) {
            try {
                Code = json.getJSONObject("response").getString("code");
                message = json.getJSONObject("response").getString("message");
                error = json.getString("error");
                view.showServerError(Code, message, error);
            } catch (Exception ex) {
                view.showServerError(null, null, null);
            }
        }
    }


}
