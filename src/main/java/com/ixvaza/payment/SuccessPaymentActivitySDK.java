/*
 * Ends the SDK flow by returning RESULT_OK to the caller with the sdk response that arrived as
 * com.ixvaza.sdk_response. Session data and the operation named by transaction_operationId feed
 * the base success screen.
 */
package com.ixvaza.payment;

import android.content.Intent;

import com.ixvaza.model.AppSettings;
import com.ixvaza.model.Operation;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.SessionManager;
import com.ixvaza.model.User;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.InvoicesInterface;

/**
 * The SDK's last screen: the caller gets RESULT_OK with the server's sdk object, which every screen
 * of the flow has passed on as com.ixvaza.sdk_response.
 */
public class SuccessPaymentActivitySDK extends SuccessBaseActivity {

    private Intent buildResult() {
        Intent data = new Intent();
        // The result carries only the sdk response string, which is null if none arrived.
        data.putExtra("com.ixvaza.sdk_response", getIntent().getStringExtra("com.ixvaza.sdk_response"));
        return data;
    }

    @Override
    protected void onContinue() {
        // This only sets the result; unlike onContinueWithId, it does not finish the screen.
        setResult(RESULT_OK, buildResult());
    }

    @Override
    protected void onContinueWithId(int id) {
        // The id argument is not used; the same result is set, and then the screen finishes.
        setResult(RESULT_OK, buildResult());
        finish();
        ActivityTransitions.slideForward(this);
    }

    @Override
    protected User getCurrentUser() {
        return SessionManager.getInstance().getUser();
    }

    @Override
    protected AppSettings getSettings() {
        return SessionManager.getInstance().getSetting();
    }

    @Override
    protected Operation getOperation() {
        // A missing extra defaults to 0, so the lookup key becomes "0", and the result is null
        // when there is no such entry.
        return SessionManager.getInstance().getHistory(this).getHistory()
                .get(Integer.toString(getIntent().getIntExtra("com.ixvaza.transaction_operationId", 0)));
    }

    @Override
    protected CurrentSale getSale() {
        return SessionManager.getInstance().getSale();
    }

    @Override
    protected InvoicesInterface getInvoicesApi() {
        return ServiceGenerator.createService(InvoicesInterface.class);
    }
}
