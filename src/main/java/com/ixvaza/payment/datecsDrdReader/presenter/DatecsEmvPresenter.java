/*
 * Runs an EMV chip payment on the reader and authorises it online. The reader thread calls
 * transmit, which posts a sale request to the UI thread and then blocks in waitForOnlineAuth. One
 * of the request's callbacks sets resultCode and calls notifyOnlineAuth. transmit then turns
 * resultCode into response tags for the card. Later onRawData either commits the sale or reverts
 * it through completeOperation, using the transactionId the sale produced. The reader-side abort
 * and error callbacks surface as dialogs on the view.
 */
package com.ixvaza.payment.datecsDrdReader.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ixvaza.data.PaymentData;
import com.ixvaza.encoding.HexCodec;
import com.ixvaza.emv.EmvCardData;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.CardTransaction;
import com.ixvaza.model.ClientManager;
import com.ixvaza.model.Constants;
import com.ixvaza.model.Contact;
import com.ixvaza.model.ErrorMessages;
import com.ixvaza.model.Operation;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.payment.datecsDrdReader.reader.DatecsReaderController;
import com.ixvaza.payment.datecsDrdReader.reader.TlvUtils;
import com.ixvaza.payment.datecsDrdReader.reader.tlv.Tlv;
import com.ixvaza.payment.transaction.PaymentParser;
import com.ixvaza.utils.httpClient.ResultCallback;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.OperationsInterface;
import com.ixvaza.utils.httpClient.params.SalePaymentParams;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DatecsEmvPresenter extends ReaderPresenter {

    /**
     * Payment method config. It supplies the installments and currency for the reader and the id
     * put on each card transaction.
     */
    private PaymentMethodConfig paymentInfo;
    private AppSettings settings;
    private LinkedHashMap<String, Operation> history;
    private ClientManager clientManager;

    /**
     * Server id of the sale from the last successful online authorisation. completeOperation sends
     * it, and it is reset to 0 after a commit or a revert.
     */
    private int transactionId;
    /**
     * Set to false in transmit and onRawData and copied into the card's connected flag when the
     * sale is sent.
     */
    private boolean forceOffline;
    /**
     * Written by the sendOnlinePayment callbacks before they notify, then read by transmit and
     * onRawData. It stays null until the first online authorisation finishes.
     */
    private String resultCode;

    /**
     * Only the success code approves the card: transmit and onRawData compare resultCode with the
     * same literal value.
     */
    private final String codeSuccess = "0000";
    private final String codeHttpError = "0001";
    private final String codeException = "0002";
    private final String codeCancelled = "0003";

    /**
     * paymentInfo must not be null, because its installments and issuer are read here to configure
     * the reader controller. The presenter starts in IdleState, so the first activateCurrentState
     * resets the flow rather than starting the reader.
     */
    public DatecsEmvPresenter(PaymentContract.View2 view, Context context, User user, CurrentSale transaction, boolean refund, boolean demo, @NonNull PaymentMethodConfig paymentInfo, AppSettings settings, LinkedHashMap<String, Operation> history, ClientManager clientManager) {
        this.view = view;
        this.context = context;
        this.user = user;
        this.transaction = transaction;
        this.refund = refund;
        this.paymentInfo = paymentInfo;
        List<Contact> installments = this.paymentInfo.getInstallments();

        String currencyCode = this.paymentInfo.getIssuer().getCurrencyCode();
        // The reader controller gets this presenter as its listener, plus the method name,
        // installments, the user's numeric country code and the issuer currency code.
        this.reader = new DatecsReaderController(this, context, this.paymentInfo.getName(), installments, user.getCountryCodeNumeric(), currencyCode);
        this.state = new IdleState(this);
        this.demo = demo;
        this.settings = settings;
        this.history = history;
        this.clientManager = clientManager;
    }

    /**
     * Hands the sale amount to the reader, replacing the base class's zero.
     */
    @Override
    public double getAmount() {
        Log.e("emv amount", String.valueOf(transaction.getAmount()));
        return transaction.getAmount();
    }

    @Override
    public void onCardInserted(){
        ((Activity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.showMessage(context.getString(R.string.load_configuration));
            }
        });
    }


    /**
     * Called by the reader when the card asks for online authorisation, and blocks the calling
     * thread until the server answers. The reply is TLV-encoded. It always holds tag 0xc7 and tag
     * 0x8a, the latter chosen by resultCode. It then holds either the issuer scripts as tag 0xe3
     * or, if there are no scripts, tag 0x91 taken from the sale's EMV data when that key exists
     * and is not null.
     */
    @Override
    public byte[] transmit(byte[] data, EmvCardData cardData, String arqc) {

        Log.e("EMV ", "  \ufffd Process online\n");
        forceOffline = false;
        // Tag 0xc8 must be present in the reader data; if it is missing, request is null and
        // getValue fails.
        Tlv request = Tlv.find(data, 0xc8);

        // Get tags to process
        String cardHolderName = sanitize(arqc);
        // The 0xc8 value is hex-encoded and then reduced to ASCII letters and digits the same way
        // sanitize does.
        String cardNumber =  Normalizer.normalize(HexCodec.toHexString(request.getValue()), Normalizer.Form.NFD).replaceAll("[^A-Za-z0-9]","");

        //Set fields
        PaymentData dataPayment = new PaymentData();
        // Display name and card number are sent empty on this path, and the 0xc8 hex goes into the
        // phone field.
        dataPayment.setDisplayName("");
        dataPayment.setCardNumber("");
        dataPayment.setCardHolderName(sanitize(cardHolderName));
        dataPayment.setPhone(sanitize(cardNumber));
        dataPayment.setModel("emv");
        dataPayment.setBatteryLevel(reader.getBatteryLevel());
        dataPayment.setSerialNumber(sanitize(reader.getSerialNumber()));
        dataPayment.setFirmware(sanitize(reader.getFirmwareVersion()));


        ((Activity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendOnlinePayment(dataPayment);
            }
        });

        // Every branch of sendOnlinePayment's callback sets resultCode before calling
        // notifyOnlineAuth, so resultCode is set by the time this returns through that notify.
        waitForOnlineAuth();


        List<Tlv> list = new ArrayList<>();
        list.add(TlvUtils.build(0xc7, "0000"));

        // Any code other than success, whether HTTP error, exception or 401, gets the decline
        // value for tag 0x8a.
        if (resultCode.equals("0000")) {
            Log.e("datecs", "online auth ok");
            list.add(TlvUtils.build(0x8a, "3030"));
        } else {
            Log.e("datecs", "online auth denied");
            list.add(TlvUtils.build(0x8a, "5A33"));
        }

        // Issuer scripts win: when they are present, tag 0x91 is not added even if the EMV data
        // holds it.
        if(transaction.getIssuerScripts() != null) {
            String issuerScripts = transaction.getIssuerScripts();
            Log.e("datecs", "issuerScripts: " + issuerScripts + " tlv[" + TlvUtils.build(0xdf24, issuerScripts).toString() + "]");
            list.add(TlvUtils.build(0xe3, issuerScripts));
        } else if (transaction.getEmvData() != null) {
            JSONObject emv = transaction.getEmvData();
            // 91
            if (emv.has("91") && !emv.isNull("91")) {
                try {
                    String tag91 = emv.getString("91");
                    Log.e("datecs", "91: " + tag91 + " tlv[" + TlvUtils.build(0x91, tag91).toString() + "]");

                    list.add(TlvUtils.build(0x91, tag91));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return Tlv.encode(list);
    }

    /**
     * Completion message from the reader after the card's final decision. Tag 0xcb carries the
     * decision type. Values 1 and 0x81 commit the sale, and every other value reverts it. Nothing
     * is sent when online authorisation did not succeed.
     */
    @Override
    public void onRawData(byte[] data) {
        Log.e("datecs", "on Confirme or reverse");

        // Send confirmation or abort operation
        forceOffline = false;
        Tlv request = Tlv.find(data, 0xcb);
        int type = TlvUtils.toInt(request.getValue());
        // Example: type 0x81 gives abort false and a commit; type 0 gives abort true and a revert.
        boolean abort = (type != 1 && type != 0x81);
        Log.e("datecs", "SENDING COMPLETION OPERATION");
        if(resultCode.equals("0000")) {
            if (abort) {
                ((Activity)view).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        revertLastOperation();
                    }
                });
            } else {
                // The id is copied first because transactionId is zeroed below, long before the
                // 2500 ms delayed result screen runs.
                final int id = transactionId;
                // completeOperation reads transactionId while it builds the call, so it has to run
                // before the field is reset to 0.
                completeOperation(true, null);
                ((Activity)view).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.showSuccess(context.getString(R.string.Pago_aceptado));
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.showPaymentResult(id, settings, transaction, paymentInfo, null, null, reader.getFirmwareVersion());

                            }
                        }, 2500);

                    }
                });
                transactionId = 0;
            }
        }
    }

    /**
     * Sale path for cards that the base class routes through processCard, used here instead of the
     * installments lookup. The sale is posted directly, with no sequence number and no blocking.
     * The view shows the result itself.
     */
    @Override
    protected void processPayment(PaymentData card) {
        CardTransaction cardTransaction = new CardTransaction();
        cardTransaction.setStatus(Constants.PaymentType.CARD);
        cardTransaction.setFeeAmount(transaction.getAmount());
        cardTransaction.setAmount(transaction.getAmount());
        cardTransaction.setAttempts(paymentInfo.getId());
        cardTransaction.setCard(card);
        transaction.setCardTransaction(cardTransaction);

        OperationsInterface endpoint = ServiceGenerator.createService(OperationsInterface.class);
        Call<JsonObject> request = endpoint.makePayment(SalePaymentParams.buildSaleParams(transaction, context, settings.getVersion(), "drd50"),
                user.getId(), user.getToken(), externalReference());
        request.enqueue(new ResultCallback<JsonObject>() {
            @Override
            public void handleSuccess(JsonObject body) {
                // A body that the view rejects only hides the loading indicator; the view is
                // assumed to have reported the problem itself.
                if (!view.validateResponse(body)) {
                    view.hideLoading();
                } else {
                    view.showSuccess(context.getString(R.string.Pago_aceptado));

                    try {
                        JSONObject response = new JSONObject(body.toString());
                        PaymentParser.parsePayment(response, transaction, clientManager, context, history);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A parse failure is only printed, and the result screen still opens 2500 ms
                    // after the success message, reading transaction as the parser left it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.showPaymentResult(transaction.getTransactionId(), settings, transaction, paymentInfo, card.getMaskedCardNumber(), card.getCardNumber(), card.getSerialNumber());

                        }
                    }, 2500);
                }
            }

            @Override
            public void handleHttpError(int statusCode, ResponseBody raw) {
                // On 401 the view handles re-authentication and the loading indicator is left as
                // it is.
                if (statusCode == 401) {
                    view.showUnauthorized("CARD");
                    return;
                }
                view.hideLoading();
                String message = ErrorMessages.translateHttpError(statusCode, raw, context);
                String errorCode = ErrorMessages.extractErrorCode(raw);
                view.showServerError(String.valueOf(statusCode), message, errorCode);
            }

            @Override
            public void handleFailure(Throwable t) {
                view.hideLoading();
                String message = ErrorMessages.noConnectionMessage(t, context);
                view.showServerError(null, message, null);
            }
        });
    }

    /**
     * Runs on the UI thread, posted from transmit. It builds the EMV card transaction with
     * sequence 1, enqueues the sale, and returns at once. The waiting reader thread is woken only
     * from the callback.
     */
    private synchronized void sendOnlinePayment(PaymentData card) {
        view.showTransactionData(card);
        // forceOffline is false on every path in this class, so the card is always marked not
        // connected here.
        card.setConnected(forceOffline);

        CardTransaction cardTransaction = new CardTransaction();
        cardTransaction.setStatus(Constants.PaymentType.CARD);
        cardTransaction.setFeeAmount(transaction.getAmount());
        cardTransaction.setAmount(transaction.getAmount());
        cardTransaction.setAttempts(paymentInfo.getId());
        cardTransaction.setCard(card);
        cardTransaction.setSequence(1);
        transaction.setCardTransaction(cardTransaction);

        OperationsInterface endpoint = ServiceGenerator.createService(OperationsInterface.class);
        Call<JsonObject> request = endpoint.makePayment(SalePaymentParams.buildSaleParams(transaction, context, settings.getVersion(), "drd50"),
                user.getId(), user.getToken(), externalReference());

        request.enqueue(new ResultCallback<JsonObject>() {
            @Override
            public void handleSuccess(JsonObject body) {
                // A body the view rejects counts as an HTTP error for the card decision.
                if (!view.validateResponse(body)) {
                    view.hideLoading();
                    resultCode = codeHttpError;
                    notifyOnlineAuth();
                } else {
                    try {
                        JSONObject response = new JSONObject(body.toString());
                        PaymentParser.parsePayment(response, transaction, clientManager, context, history);
                        // transactionId is stored only when parsing succeeds, because it is what a
                        // later commit or revert sends to the server.
                        transactionId = transaction.getTransactionId();
                        resultCode = codeSuccess;
                    } catch (Exception e) {
                        resultCode = codeException;
                        view.hideLoading();
                        view.showServerError(null, null, null);
                    }
                    notifyOnlineAuth();
                }
            }

            @Override
            public void handleHttpError(int statusCode, ResponseBody raw) {
                // Set before the 401 check, so an unauthorised user still yields a decline on the
                // card.
                resultCode = codeHttpError;
                view.hideLoading();
                if (statusCode == 401) {
                    view.showUnauthorized("CARD");
                    notifyOnlineAuth();
                    return;
                }
                String message = null;
                String errorCode = null;
                String error = null;
                // Error details come from response.code, response.message and error in the error
                // body. If any of them is missing or the body is not JSON, the code becomes
                // codeException and a generic error is shown instead.
                try {
                    String errorBody = raw.string();
                    JSONObject jsonObject = new JSONObject(errorBody);
                    message = jsonObject.getJSONObject("response").getString("code");
                    errorCode = jsonObject.getJSONObject("response").getString("message");
                    error = jsonObject.getString("error");
                    view.showServerError(message, errorCode, error);
                } catch (Exception e) {
                    resultCode = codeException;
                    view.hideLoading();
                    view.showServerError(null, null, null);
                }
                notifyOnlineAuth();
            }

            @Override
            public void handleFailure(Throwable t) {
                resultCode = codeException;
                view.hideLoading();
                view.showServerError(null, null, null);
                notifyOnlineAuth();

            }
        });

    }

    /**
     * Blocks the caller on this presenter's monitor until notifyOnlineAuth runs. Interruptions and
     * other exceptions are swallowed, so the method can return with resultCode still null.
     */
    protected synchronized void waitForOnlineAuth() {
        try {
            Log.e("datecs", "waiting emv online auth");
            wait();
        } catch (Exception ignore) { }
    }

    /**
     * Wakes the one thread parked in waitForOnlineAuth; both methods synchronise on this
     * presenter.
     */
    protected synchronized void notifyOnlineAuth() {
        Log.e("datecs", "notify online auth finish");
        notify();
    }

    // the caller's external reference, as MiPosSDK.makePayment hands it in
    private Integer externalReference() {
        // The view must be an Activity, because its launching intent is read here.
        Intent intent = ((Activity) view).getIntent();
        // Null is returned when the extra is absent, so the caller can tell "no reference" from a
        // reference of 0.
        return intent.hasExtra("com.ixvaza.sdk_external_reference_number") ? intent.getIntExtra("com.ixvaza.sdk_external_reference_number", 0) : null;
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex then
     * keeps only ASCII letters and digits. For example "José Ñ-1" becomes "JoseN1". raw must not
     * be null, because Normalizer.normalize throws on null.
     */
    private String sanitize(String raw) {
        return Normalizer.normalize(raw, Normalizer.Form.NFD).replaceAll("[^A-Za-z0-9]","");
    }


    /**
     * Asks the server to roll back the authorised sale. Once the server answers or the call fails,
     * it clears transactionId and restarts card reading through resetFlow.
     */
    protected void revertLastOperation() {
        Log.e("datecs", "on revertLastOperation");
        view.showMessage("Abortando");

        // The follow-up runs on both response and failure, so the flow restarts even when the
        // rollback could not be delivered.
        completeOperation(false, new Runnable() {
            @Override
            public void run() {
                transactionId = 0;
                resetFlow();
            }
        });
    }

    /**
     * Sends the commit or rollback flag for the current transactionId. onComplete may be null.
     * When it is set, it runs once on any HTTP response, errors included, and on network failure
     * alike.
     */
    private void completeOperation(boolean commit, final Runnable onComplete) {
        OperationsInterface service = ServiceGenerator.createService(OperationsInterface.class);
        Call<ResponseBody> call = service.completeEmvOperation(user.getId(), user.getToken(), transactionId, commit);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (onComplete != null) onComplete.run();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (onComplete != null) onComplete.run();
            }
        });
    }

    /**
     * The aborted dialog appears only while a progress indicator is up, so a card removed at rest
     * is ignored.
     */
    @Override
    public void onCardUnavailable(){
        ((Activity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view.isProgressShowing()) {
                    String title = context.getString(R.string.transaction_aborted_title);
                    String message = context.getString(R.string.transaction_aborted_title);
                    view.showError(title, message, 103);
                    view.hideLoading();
                }
            }
        });
    }

    /**
     * Chip read failed and a fallback is needed: error 101 is always shown, and the loading
     * indicator is hidden if visible.
     */
    @Override
    public void onFallbackRequired() {
        ((Activity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = context.getString(R.string.damage_chip_credomatic_title);
                String message = context.getString(R.string.damage_chip_credomatic_text);
                view.showError(title, message, 101);

                if(view.isProgressShowing()) {
                    view.hideLoading();
                }
            }
        });
    }

    /**
     * The loading indicator is hidden first, then error 102 is shown asking the user to insert the
     * card again.
     */
    @Override
    public void onInvalidSmartCard() {
        ((Activity)view).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view.isProgressShowing()) {
                    view.hideLoading();
                }
                view.showMessage(context.getString(R.string.please_wait));
                String title = "Error";
                String message = context.getString(R.string.error_insert_card);
                view.showError(title, message, 102);
            }
        });
    }

}
