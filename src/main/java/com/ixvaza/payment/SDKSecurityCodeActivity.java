/*
 * Fills the hooks of PaymentBaseActivity for the SDK flow. User, settings, card, sale, history and
 * buyer cache all come from the SessionManager singleton, and the payment method comes from the
 * hash in the starting intent. The sdk object of each payment or refund response is captured into
 * sdkResponse, which buildResultIntent and prepareRefund put on the intent to
 * SDKSignatureActivity. Both intents carry FLAG_ACTIVITY_FORWARD_RESULT, so later screens' results
 * reach this screen's caller. Cancel paths set RESULT_CANCELED with error 1000 before leaving.
 */
package com.ixvaza.payment;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixvaza.data.PaymentData;
import com.ixvaza.login.LoginActivitySDK;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.ClientManager;
import com.ixvaza.model.HistoryStore;
import com.ixvaza.model.Operation;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.RefundRequest;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.SessionManager;
import com.ixvaza.model.User;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.KeyboardUtils;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.OperationsInterface;

import org.json.JSONObject;

/**
 * The SDK's security code screen: the card read by the reader, the session's sale and settings;
 * the result goes on to the signature screen, which the caller's result is forwarded to.
 */
public class SDKSecurityCodeActivity extends PaymentBaseActivity {
    /**
     * Holds the JSON text of the last response's sdk object, or null when the response had none.
     */
    private String sdkResponse;

    @Override
    protected PaymentData getCardInformation() {
        return SessionManager.getInstance().getCardInformation();
    }

    @Override
    protected AppSettings getSettings() {
        return SessionManager.getInstance().getSetting();
    }

    @Override
    protected void showMessage(String message) {
    }

    @Override
    protected Operation createPayment() {
        // Looks up the operation with the inherited operationId in the session history, keyed by
        // its decimal string, and gives null if there is no entry.
        return getHistoryStore().getHistory().get(Integer.toString(operationId));
    }

    @Override
    protected void showLoading() {
        // This only hides the keyboard; no loading view is shown by this screen.
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    protected User getCurrentUser() {
        return SessionManager.getInstance().getUser();
    }

    @Override
    protected OperationsInterface getOperationsService() {
        return ServiceGenerator.createService(OperationsInterface.class, 30);
    }

    @Override
    protected PaymentMethodConfig getConfig() {
        return SessionManager.getInstance().getPaymentMethodManager(this).getPaymentMethods()
                .get(getIntent().getStringExtra("com.ixvaza.paymentMethodHash"));
    }

    @Override
    protected void onPaymentSuccess(JSONObject body) {
        // The sdk object is captured before the base handler runs, so sdkResponse already holds
        // this response if that handler goes on to buildResultIntent or prepareRefund.
        keepSdkResponse(body);
        super.onPaymentSuccess(body);
    }

    @Override
    protected void onRefundResponse(JSONObject body) {
        keepSdkResponse(body);
        super.onRefundResponse(body);
    }

    private void keepSdkResponse(JSONObject body) {
        JSONObject sdk = body.optJSONObject("sdk");
        // optJSONObject gives null when sdk is missing or is not an object, which leaves
        // sdkResponse null instead of throwing.
        sdkResponse = sdk != null ? sdk.toString() : null;
    }

    @Override
    protected void handlePayment(Operation payment) {
        // The payment is stored under the decimal string of its id, the same key form
        // createPayment reads.
        getHistoryStore().getHistory().put(Integer.toString(payment.getId()), payment);
    }

    @Override
    protected CurrentSale getSession() {
        return SessionManager.getInstance().getSale();
    }

    @NonNull
    @Override
    protected Intent buildResultIntent(CurrentSale session) {
        Intent intent = new Intent(getApplicationContext(), SDKSignatureActivity.class);
        // The signature screen also forwards to the buyer screen, so this screen's caller gets the
        // result from further down the chain.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("com.ixvaza.sdk_response", sdkResponse);
        intent.putExtra("com.ixvaza.new_operationId", session.getOperationId());
        return intent;
    }

    @Override
    protected void saveSession() {
        getHistoryStore().save();
    }

    @Override
    protected ClientManager getBuyerCache() {
        return SessionManager.getInstance().getClientManager(this);
    }

    @Override
    protected void resetCheckout() {
    }

    @Override
    protected String getTerminalDeviceId() {
        // The terminal id sent with payments is the reader name kept by the session.
        return SessionManager.getInstance().boughtReaderName(this);
    }

    @Override
    protected void onUnauthorized() {
        // Logs out of the session and opens the SDK login with the authentication error flag; this
        // screen is not finished here.
        hideLoading();
        SessionManager.getInstance().logout(this);
        Intent intent = new Intent(this, LoginActivitySDK.class);
        intent.putExtra("com.ixvaza.key_authentication_error", true);
        startActivity(intent);
        ActivityTransitions.slideForward(this);
    }

    @Override
    protected void onCancelled() {
        setCanceledResult();
        finish();
        ActivityTransitions.slideBack(this);
    }

    @Override
    protected void goBack() {
        // The canceled result is set first, so it is in place before the base goBack runs.
        setCanceledResult();
        super.goBack();
    }

    private void setCanceledResult() {
        Intent data = new Intent();
        data.putExtra("error_code", 1000);
        data.putExtra("error_message", "User canceled");
        setResult(Activity.RESULT_CANCELED, data);
    }

    @Override
    protected HistoryStore getHistoryStore() {
        return SessionManager.getInstance().getHistory(this);
    }

    @Override
    protected void prepareRefund(RefundRequest refundRequest) {
        Intent intent = new Intent(getApplicationContext(), SDKSignatureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // All extras of the starting intent are copied first, and the operation ids and sdk
        // response then replace any values under the same keys.
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        intent.putExtra("com.ixvaza.transaction_operationId", refundRequest.getOperationId());
        // base_operationId holds this screen's operationId, while transaction_operationId holds
        // the refund's own id.
        intent.putExtra("com.ixvaza.base_operationId", operationId);
        intent.putExtra("com.ixvaza.sdk_response", sdkResponse);
        startActivity(intent);
        finish();
        ActivityTransitions.slideForward(this);
    }
}
