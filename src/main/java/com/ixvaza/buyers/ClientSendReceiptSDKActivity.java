/*
 * Hooks the receipt-sending screen into the session for its history store and current user, and
 * uses a ViewErrorHandler over the loading overlay to report request progress and errors. Its
 * setup and its sent and failed hooks do nothing. A successful flow opens the SDK success screen.
 */
package com.ixvaza.buyers;

import android.content.Intent;

import com.ixvaza.model.HistoryStore;
import com.ixvaza.model.Operation;
import com.ixvaza.model.SessionManager;
import com.ixvaza.model.User;
import com.ixvaza.payment.SuccessPaymentActivitySDK;
import com.ixvaza.utils.ViewErrorHandler;
import com.ixvaza.utils.httpClient.LoadingListener;

public class ClientSendReceiptSDKActivity extends SendReceiptBaseActivity {

    @Override
    protected void setUp() {

    }

    @Override
    protected HistoryStore getHistory() {
        return SessionManager.getInstance().getHistory(this);
    }

    @Override
    protected User getCurrentUser() {
        return SessionManager.getInstance().getUser();
    }

    @Override
    protected LoadingListener createRequestHandler() {
        return new ViewErrorHandler(loadingOverlay, this);
    }

    @Override
    protected void onReceiptSent(Operation operation) {

    }

    @Override
    protected void onReceiptFailed(Operation operation) {

    }

    @Override
    protected Intent createSuccessIntent() {
        // The success screen gets every extra this activity was started with.
        // FLAG_ACTIVITY_FORWARD_RESULT passes the result that screen sets back to whoever started
        // this activity for a result.
        final Intent intent = new Intent(this, SuccessPaymentActivitySDK.class);
        intent.putExtras(this.getIntent().getExtras());
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return intent;
    }
}
