/*
 * Runs the card-reader payment screen for the SDK. It fills in the hooks of
 * BasePaymentWithDatecsActivity with state from the SessionManager singleton, and builds the sale
 * from intent extras when none exists yet. Most follow-up screens are started with
 * FLAG_ACTIVITY_FORWARD_RESULT, so their result goes back to the app that opened this screen.
 * Errors and cancels instead end this screen with RESULT_CANCELED, an error_code and an
 * error_message. resumeAfterDialog posts the payment. A good answer goes to buyer creation with
 * the server's "sdk" object. HTTP errors turn into dialogs, and a 401 goes to login and then
 * retries.
 */
package com.ixvaza.payment.datecsDrdReader;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Menu;
import android.widget.FrameLayout;

import com.ixvaza.buyers.ClientSendReceiptSDKActivity;
import com.ixvaza.buyers.CreateBuyerActivitySDK;
import com.ixvaza.data.PaymentData;
import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.dialogs.PeiTokenDialogActivity;
import com.ixvaza.login.LoginActivitySDK;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.CardTransaction;
import com.ixvaza.model.Constants;
import com.ixvaza.model.Currency;
import com.ixvaza.model.ErrorMessages;
import com.ixvaza.model.HistoryStore;
import com.ixvaza.model.Operation;
import com.ixvaza.model.OperationJson;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.SessionManager;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.payment.InsertCardInformationSDKActivity;
import com.ixvaza.payment.SDKPaymentMethodInstallmentActivity;
import com.ixvaza.payment.SDKSecurityCodeActivity;
import com.ixvaza.payment.SDKSignatureActivity;
import com.ixvaza.payment.datecsDrdReader.animation.CardAnimationController;
import com.ixvaza.payment.datecsDrdReader.presenter.ReaderPresenter;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.PrefsStore;
import com.ixvaza.utils.httpClient.LegacyContextCallback;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.OperationsInterface;
import com.ixvaza.utils.httpClient.interfaces.UsersInterface;
import com.ixvaza.utils.httpClient.params.SalePaymentParams;
import com.ixvaza.view.LoadingOverlay;
import com.ixvaza.view.ProgressIndicator;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PaymentWithDatecsActivitySDK extends BasePaymentWithDatecsActivity {
    /**
     * Set by validateResponse and read by buildNextIntent, so validateResponse must run on a
     * response before buildNextIntent is called.
     */
    private JsonObject sdkResponse;

    @Override
    protected ReaderPresenter createReaderPresenter() {
        // Refunds get a null sale, so getSale never builds a sale from the extras for a refund.
        CurrentSale sale = null;
        if (!isRefund)
            sale = getSale();
        return new ReaderPresenter(this, this, getCurrentUser(), sale, isRefund, false);
    }

    @Override
    protected ProgressIndicator createProgressIndicator(FrameLayout mainFrame) {
        return new LoadingOverlay(this, mainFrame);
    }

    @Override
    protected void startCardAnimation(CardAnimationController animationController) {
        animationController.startDefaultAnimation();
    }

    @Override
    protected Intent createManualEntryIntent() {
        Intent intent = new Intent(this, InsertCardInformationSDKActivity.class);

        // With this flag, the result of the manual-entry screen goes straight to the activity that
        // started this one, not back here.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return intent;
    }

    @Override
    protected void showInvalidReaderError(String title, String message) {
        //TODO hay q crear esto
    }

    @Override
    protected void showRefundError(String title, String message) {

    }

    // the caller gets the server's code (or 9999 without an answer) once the error dialog is shown
    @Override
    protected void showPaymentError(String title, String message) {
        Intent result = new Intent();
        // For example, a title of "502" returns error_code 502, while "Error" or "" fails the
        // digits-only match and returns 9999.
        result.putExtra("error_code", title.matches("\\d+") ? Integer.parseInt(title) : 9999);
        result.putExtra("error_message", message);
        setResult(RESULT_CANCELED, result);
        finish();
    }

    @NonNull
    @Override
    protected Intent createReaderIntent(String reader) {
        Intent intent = super.createReaderIntent(reader);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return intent;

    }

    @Override
    protected ArrayList<Currency> getCurrencies() {
        return SessionManager.getInstance().getSetting().getCurrencies();
    }

    @Override
    protected CurrentSale getSale() {

        // A new sale is built only when this is not a refund and the session holds no sale. With
        // no amount extra, the screen is closed as a user cancel (code 1000), and the session
        // sale, still null, is returned.
        if (!isRefund && SessionManager.getInstance().getSale() == null) {
            if (getIntent().hasExtra("com.ixvaza.sdk_amount")) {
                SessionManager.getInstance().initSaleWith(getIntent().getDoubleExtra("com.ixvaza.sdk_amount", 0), getIntent().getStringExtra("com.ixvaza.sdk_description"), this.getApplicationContext()); //todo hacer el refund
            } else {
                closeActivity();
            }
        }
        return SessionManager.getInstance().getSale();
    }

    @Override
    protected void closeActivity() {
        // The reader is stopped before finish so it does not keep listening after the screen is
        // gone.
        readerPresenter.stopReader();
        Intent result = new Intent();
        result.putExtra("error_code", 1000);
        result.putExtra("error_message", "User canceled");
        setResult(RESULT_CANCELED, result);
        finish();
        ActivityTransitions.slideBack(this);
    }

    @Override
    protected String getOperationCurrencyCode() {
        // The history map is keyed by the operation id as a decimal string, the same key that
        // resumeAfterDialog's success handler uses when it stores an operation.
        return SessionManager.getInstance().getHistory(this).getHistory().get(Integer.toString(operationId)).getCurrencyCode();
    }

    @Override
    protected User getCurrentUser() {
        return SessionManager.getInstance().getUser();
    }

    @Override
    protected void saveReaderName(String reader) {
        SessionManager.getInstance().saveAndSetBoughtReaderName(reader, this);
    }

    @Override
    protected String getTargetActivityName() { //TODO ver esto en sdk
        // This target is passed to resolveReaderActivity, which asks SessionManager which activity
        // class to open.
        String target = Constants.payment_normal;
        if (isRefund)
            target = Constants.payment_refund;
        return target;
    }

    @Override
    protected Class<?> resolveReaderActivity(String target) {
        return SessionManager.getInstance().paymentClassToGo(target, getApplicationContext());
    }

    @Override
    protected void postSelectedReader(final String reader) {
        // The selection is posted without waiting. A successful response is ignored, and any error
        // handling is left to LegacyContextCallback.
        ServiceGenerator.createService(UsersInterface.class).selectReader(SessionManager.getInstance().getUser().getId(), SessionManager.getInstance().getUser().getToken(), reader).enqueue(new LegacyContextCallback<ResponseBody>(this) {
            @Override
            public void handleSuccess(Response<ResponseBody> response) {

            }
        });
    }

    @Override
    public void showBatteryLevel(int progress) {
        //Nothing to do
    }

    //TODO better levantar el builder aca
    @Override
    protected void resumeAfterDialog() {
        // The processing overlay stays up until the callback below either moves to the next screen
        // or shows an error.
        view.showWithMessage(getResources().getString(R.string.processing));

        // Builds a first-attempt, online, not-yet-approved transaction with an empty note and adds
        // it to the sale. This happens before buildSaleParams is given the sale.
        final CardTransaction transaction = buildTransaction(1, false, false, "", this.getSale());
        getSale().addTransaction(transaction);


        // The external reference number is sent only when the caller passed that extra, otherwise
        // null. The 0 default of getIntExtra is never used because hasExtra is checked first.
        Call<JsonObject> result = ServiceGenerator.createService(OperationsInterface.class).makePayment(SalePaymentParams.buildSaleParams(getSale(), this, SessionManager.getInstance().getSetting().getCurrencies(), SessionManager.getInstance().boughtReaderName(this)), SessionManager.getInstance().getUser().getId(), SessionManager.getInstance().getUser().getToken(), getIntent().hasExtra("com.ixvaza.sdk_external_reference_number") ? getIntent().getIntExtra("com.ixvaza.sdk_external_reference_number", 0) : null);

        result.enqueue(new LegacyContextCallback<JsonObject>(this) {
            @Override
            public void handleSuccess(Response<JsonObject> response) {
                JsonObject res = response.body();
                // validateResponse has already reset the flow and shown a server error when "sdk"
                // is missing, so there is nothing left to do here.
                if (!validateResponse(res))
                    return;
                String sdk_response = res.getAsJsonObject("sdk").toString();
                // Any parse failure here is ignored. Navigation below still happens because the
                // operation id is read straight from res.
                try {
                    JSONObject operationJson = new JSONObject(res.toString());
                    Operation operation = OperationJson.parseOperation(operationJson);
                    // Caches the operation under its id as a string, the key that
                    // getOperationCurrencyCode reads back.
                    SessionManager.getInstance().getHistory(PaymentWithDatecsActivitySDK.this.getApplicationContext()).getHistory().put(Integer.toString(operation.getId()), operation);

                    PaymentWithDatecsActivitySDK.this.getSale().setOperationId(operation.getId());
                    // The ticket number is the operation id as text, for example id 4821 gives
                    // "4821".
                    PaymentWithDatecsActivitySDK.this.getSale().setTicketNumber("" + operation.getId());
                    PaymentWithDatecsActivitySDK.this.getSale().setAuthorizationCode(operationJson.getString("authorizationCode"));
                } catch (Exception e) {
                }
                Intent i = new Intent(PaymentWithDatecsActivitySDK.this.getApplicationContext(), CreateBuyerActivitySDK.class);
                i.putExtra("com.ixvaza.create_to_send_invoice", true);
                i.putExtra("com.ixvaza.transaction_operationId", res.get("id").getAsInt());
                i.putExtra("com.ixvaza.sdk_response", sdk_response);
                // Together with finish below, this hands the buyer screen's result straight to
                // this activity's caller.
                i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(i);
                ActivityTransitions.slideForward(PaymentWithDatecsActivitySDK.this);
                finish();
            }

            @Override
            public void handleHttpError(Call<JsonObject> call, Response<JsonObject> response) {
                super.handleHttpError(call, response);
                // On 401, showUnauthorized("CASH") opens login with request code 16.
                // onActivityResult then runs resumeAfterDialog again when login succeeds.
                if (response.code() == 401)
                    showUnauthorized("CASH");
                else {
                    // If the body can't be read, err stays empty. new JSONObject("") then throws,
                    // the catch below takes it, and no dialog is shown.
                    String err = "";
                    try {
                        err = response.errorBody().string();
                    } catch (Exception ex) {
                    }
                    try {
                        handleError(new JSONObject(err));
                    } catch (Exception ex) {
                    }
                }
            }


            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Only defers to LegacyContextCallback. No result is set and this screen stays
                // open.
                super.onFailure(call, t);
            }
        });

    }

    @NonNull
    private CardTransaction buildTransaction(int sequence, boolean offline, boolean approved, String note, CurrentSale sale) {
        CardTransaction transaction = new CardTransaction();
        transaction.setApproved(approved);
        transaction.setNote(note);
        transaction.setOffline(offline);
        transaction.setStatus(Constants.PaymentType.CASH);
        transaction.setAttempts(1);
        transaction.setSequence(sequence);
        transaction.setFeeAmount(sale.getAmount());
        transaction.setAmount(sale.getAmount());
        return transaction;
    }

    /**
     * Builds a readable message from a JSON error body and opens one of three dialogs. Their
     * results come back through super.onActivityResult under request codes 65, 66 or 68.
     */
    private void handleError(JSONObject jsonErrorResponse) {
        String errorMessage = "";
        try {
            // A null body throws on purpose, so the catch leaves the message empty and the default
            // text below is used.
            if (jsonErrorResponse == null)
                throw new Exception();
            errorMessage = ErrorMessages.translateCode(jsonErrorResponse.getString("error"));
            // For transaction_error and transaction_duplicated, the server's own message replaces
            // the translated one. For other_error it is used only when the translation came back
            // empty.
            if (jsonErrorResponse.getString("error").equals("transaction_error") || jsonErrorResponse.getString("error").equals("transaction_duplicated"))
                errorMessage = jsonErrorResponse.getJSONObject("response").getString("message");
            else if (errorMessage.length() == 0 && jsonErrorResponse.getString("error").equals("other_error"))
                errorMessage = jsonErrorResponse.getJSONObject("response").getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty message becomes the default text. Otherwise the "ERROR: " and "Error: "
        // prefixes are removed, so "Error: card declined" becomes "card declined".
        errorMessage = errorMessage.length() == 0 ? "No se pudo realizar la acci\u00f3n." : errorMessage.replace("ERROR: ", "").replace("Error: ", "");


        // Each flag stays false when the body, its "response" object or its integer "code" is
        // missing. Response code 789 opens the token dialog, and 723 opens an error dialog with an
        // accept button.
        boolean pei_flow = false;
        try {
            pei_flow = (jsonErrorResponse.getJSONObject("response").getInt("code") == 789);
        } catch (Exception e) {
        }
        boolean can_accept = false;
        try {
            can_accept = (jsonErrorResponse.getJSONObject("response").getInt("code") == 723);
        } catch (Exception e) {
        }
        if (pei_flow) {
            Intent dialogIntent = new Intent(this, PeiTokenDialogActivity.class);
            dialogIntent.putExtra("dialog_with_cancel", true);
            startActivityForResult(dialogIntent, 66);
        } else {
            Intent dialogIntent = new Intent(this, DialogActivity.class);
            dialogIntent.putExtra("dialog_text", errorMessage);
            dialogIntent.putExtra("dialog_title", "Error");
            if (can_accept) {
                dialogIntent.putExtra("dialog_with_cancel", true);
                dialogIntent.putExtra("dialog_accept_text", "Realizar de todas formas");
                startActivityForResult(dialogIntent, 65);
            } else {
                dialogIntent.putExtra("dialog_with_cancel", false);
                startActivityForResult(dialogIntent, 68);
            }
        }
    }

    @Override
    protected AppSettings getSettings() {
        return SessionManager.getInstance().getSetting();
    }

    @Override
    public void reportReaderWorked() {
        // execute() below is a blocking network call, so it runs on its own thread rather than the
        // UI thread. Any exception is swallowed.
        Thread registerReaderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Funcion\u00f3", "S\u00ed");
                    params.put("Error", "");
                    // The purchased flag is saved before the request. The sent flag is saved only
                    // after a successful response, so a failed request is tried again on a later
                    // successful read.
                    if (!SessionManager.getInstance().readerWorkedInfoSended()) {
                        SessionManager.getInstance().saveAndSetReaderPurchasedInfo(true, PaymentWithDatecsActivitySDK.this);
                        UsersInterface usersApi = ServiceGenerator.createService(UsersInterface.class);
                        String os = PrefsStore.readStringPref("com.ixvaza.device_os", "IxvaZaCommons", PaymentWithDatecsActivitySDK.this);
                        String model = PrefsStore.readStringPref("com.ixvaza.device_model", "IxvaZaCommons", PaymentWithDatecsActivitySDK.this);
                        if (usersApi.readers(SessionManager.getInstance().getUser().getToken(), model, os, true).execute().isSuccessful()) {
                            SessionManager.getInstance().saveAndSetReaderWorkedInfoSended(true, PaymentWithDatecsActivitySDK.this);
                            Log.d("PaymentWithDatecs", "successful reader.json request");

                        }
                    }

                } catch (Exception e) {
                }
            }
        });
        registerReaderThread.start();
    }

    @Override
    public void reportReaderFailed(final String message) {
        Thread errorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Funcion\u00f3", "No");
                    params.put("Error", message);

                    // A failure is reported only while neither a success nor an earlier failure
                    // has been sent. After a success, failures are never reported.
                    if (!SessionManager.getInstance().readerWorkedInfoSended() && !SessionManager.getInstance().readerFailedInfoSended()) {
                        String os = PrefsStore.readStringPref("com.ixvaza.device_os", "IxvaZaCommons", PaymentWithDatecsActivitySDK.this.getApplicationContext());
                        String model = PrefsStore.readStringPref("com.ixvaza.device_model", "IxvaZaCommons", PaymentWithDatecsActivitySDK.this.getApplicationContext());
                        UsersInterface usersApi = ServiceGenerator.createService(UsersInterface.class);
                        if (usersApi.readers(SessionManager.getInstance().getUser().getToken(), model, os, false).execute().isSuccessful()) {
                            SessionManager.getInstance().saveAndSetReaderFailedInfoSended(true, PaymentWithDatecsActivitySDK.this.getApplicationContext());
                            Log.d("PaymentWithDatecs", "successful reader.json request");
                        }
                    }
                } catch (Exception e) {
                }
            }

        });
        errorThread.start();
    }

    @Override
    @NonNull
    protected Intent createPaymentMethodIntent() {
        Intent res = new Intent(getApplicationContext(), SDKPaymentMethodInstallmentActivity.class);
        res.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // Copies every extra the caller passed, such as the amount and the payment-method hash, on
        // to the next screen.
        res.putExtras(getIntent().getExtras());
        return res;
    }

    @Override
    @NonNull
    protected Intent createInstallmentIntent() {
        Intent res = new Intent(getApplicationContext(), SDKSecurityCodeActivity.class);
        res.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        res.putExtras(getIntent().getExtras());
        return res;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true without calling super, so the menu is shown as inflated with no changes.
        return true;
    }

    @Override
    public void showTransactionData(PaymentData data) {
        // Card data is stored in the session instead of being shown on screen.
        SessionManager.getInstance().setCardInformation(data);
    }

    @Override
    protected void storeCardToken(String cardHash) {
        SessionManager.getInstance().getPaymentMethodManager(getApplicationContext()).saveCardToken(cardHash);
    }

    @Override
    protected PaymentMethodConfig getPaymentMethodSelection() {
        // Always takes the first configured payment method. The EMV subclass instead picks one by
        // the hash extra.
        return SessionManager.getInstance().getPaymentMethodManager(getApplicationContext()).getPaymentMethodList().get(0);
    }

    @Override
    protected OperationsInterface getOperationsApi() {
        return ServiceGenerator.createService(OperationsInterface.class, 30);
    }

    @Override
    public void showUnauthorized(final String currentOperation) {//TODO meter esto en el SDK contract
        // The session is dropped before the login screen opens. The request code tells
        // onActivityResult whether to retry the payment (16, "CASH") or only to keep going (15).
        SessionManager.getInstance().logout(this);
        Intent intent = new Intent(this, LoginActivitySDK.class);
        intent.putExtra("com.ixvaza.key_authentication_error", true);
        if (currentOperation.equals("CASH"))
            startActivityForResult(intent, 16);
        else
            startActivityForResult(intent, 15);
        ActivityTransitions.slideForward(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 15 and 16 are handled here. Every other code, including the dialog codes from
        // handleError, goes to the base class.
        if (requestCode == 15) {
            //se logueo nuevamente. Continuamos
            if (resultCode != RESULT_OK)
                this.closeActivity();
        } else if (requestCode == 16) {
            //se logueo nuevamente. Continuamos con el dialog
            if (resultCode == RESULT_OK)
                resumeAfterDialog();
            else
                this.closeActivity();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean validateResponse(JsonObject response) {
        // Stored even when the response is invalid, so buildNextIntent always reads the latest
        // response.
        sdkResponse = response;
        boolean res = response.has("sdk");
        if (!res) {
            // Without "sdk" the reader flow is reset before the server error is shown, so the user
            // can try again.
            readerPresenter.resetFlow();
            showServerError(null, getString(R.string.server_error), null);
        }
        return res;
    }

    @Override
    protected Intent buildNextIntent(Intent intent) {
        // Passes the server's "sdk" object to the next screen as a JSON string, and forwards the
        // result like the other SDK screens.
        intent.putExtra("com.ixvaza.sdk_response", sdkResponse.get("sdk").toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return intent;
    }

    @Override
    protected Intent createInvoiceIntent() {
        return new Intent(getApplicationContext(), SDKSignatureActivity.class);
    }

    @Override
    protected Intent createSendInvoiceIntent() {
        return new Intent(getApplicationContext(), ClientSendReceiptSDKActivity.class).putExtra(Constants.KEY_PAYMENT, true);
    }

    @Override
    protected Intent createRefundIntent() {
        // Any refund path that reaches this intent ends with a RuntimeException.
        throw new RuntimeException("not implemented on SDK");
    }

    @Override
    protected void saveTransaction(int operationId, String authorizationCode) {
    }

    @Override
    protected HistoryStore getHistoryStore() {
        return SessionManager.getInstance().getHistory(getApplicationContext());
    }
}
