/*
 * Supplies SignatureActivity with the session-backed user, settings, sale, card, client and
 * history, and picks the SDK tip and buyer screens. Errors open a DialogActivity with no cancel
 * option. Tips are written onto the operation and the history is then saved. The next intent goes
 * to CreateBuyerActivitySDK with FLAG_ACTIVITY_FORWARD_RESULT, so the buyer screen's result
 * reaches this screen's caller, and the sdk response received here is passed on unchanged.
 */
package com.ixvaza.payment;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixvaza.buyers.CreateBuyerActivitySDK;
import com.ixvaza.data.PaymentData;
import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.ClientManager;
import com.ixvaza.model.HistoryStore;
import com.ixvaza.model.Operation;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.PaymentMethodManager;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.SessionManager;
import com.ixvaza.model.User;
import com.ixvaza.tip.TipCustomSDKActivity;
import com.ixvaza.utils.ViewErrorHandler;
import com.ixvaza.utils.httpClient.LoadingListener;

/**
 * The SDK's signature screen: session-backed data, and the buyer screen next, to which the
 * caller's result is forwarded.
 */
public class SDKSignatureActivity extends SignatureActivity {

    @Override
    protected PaymentMethodManager getPaymentMethodRegistry() {
        return SessionManager.getInstance().getPaymentMethodManager(this);
    }

    @Override
    public Class getCustomAmountActivity() {
        return TipCustomSDKActivity.class;
    }

    @Override
    protected PaymentData getTransactionData() {
        return SessionManager.getInstance().getCardInformation();
    }

    @Override
    protected CurrentSale getPaymentSession() {
        return SessionManager.getInstance().getSale();
    }

    @Override
    protected boolean isTipEnabled() {
        // Tips are enabled only when the method from the intent's hash exists, includes the fee
        // and has a rate above 0, so a missing hash or an unknown method turns tips off.
        PaymentMethodConfig method = getPaymentMethodRegistry().getPaymentMethods().get(getIntent().getStringExtra("com.ixvaza.paymentMethodHash"));
        return method != null && method.isFeeIncluded() && method.getRate() > 0;
    }

    @Override
    protected void showError(int error, String description, Operation operation) {
        // The error code and the operation are not used; only the description is shown, under a
        // fixed Error title.
        Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
        intent.putExtra("dialog_title", "Error");
        intent.putExtra("dialog_text", description);
        intent.putExtra("dialog_with_cancel", false);
        startActivity(intent);
    }

    @Override
    protected void saveTip(Operation operation, double amount) {
        // Without an operation, nothing is recorded or saved.
        if (operation == null)
            return;
        // An amount of 0 still saves: hasTip is cleared and 0 is stored as the tip.
        operation.setHasTip(amount > 0);
        operation.setTipAmount(amount);
        // The whole session history is persisted, not just this operation.
        getSaleRegistry().save();
    }

    @Override
    protected void recordSignature(boolean isSign, Operation operation) {
        // Operation keeps no signature flag; the base class uploads the signature image itself.
    }

    @Override
    protected LoadingListener getLoadingDialog() {
        // A new handler is built on each call, wrapping the inherited loading overlay.
        return new ViewErrorHandler(loadingOverlay, this);
    }

    @Override
    protected AppSettings getCountryConfig() {
        return SessionManager.getInstance().getSetting();
    }

    @Override
    protected ClientManager getClientRegistry() {
        return SessionManager.getInstance().getClientManager(this);
    }

    @Override
    protected User getCurrentUser() {
        return SessionManager.getInstance().getUser();
    }

    @NonNull
    @Override
    protected Intent createNextIntent() {
        Intent intent = new Intent(this, CreateBuyerActivitySDK.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // Passes on whatever sdk response this screen received, or null if it got none.
        intent.putExtra("com.ixvaza.sdk_response", getIntent().getStringExtra("com.ixvaza.sdk_response"));
        // a refund (base operation) forwards only its own extras: the buyer screen must still offer the receipt
        intent.putExtra("com.ixvaza.create_to_send_invoice", true);
        return intent;
    }

    @Override
    protected HistoryStore getSaleRegistry() {
        return SessionManager.getInstance().getHistory(this);
    }

    @Override
    protected void releaseResources() {
    }
}
