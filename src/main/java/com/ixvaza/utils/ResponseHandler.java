/*
 * Base listener for requests: the loading calls drive the progress indicator, errors and session
 * expiry switch it off, and subclasses supply showMessage.
 */
package com.ixvaza.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.httpClient.LoadingListener;
import com.ixvaza.view.ProgressIndicator;

// Shows a request's progress on the indicator and its errors in a dialog
public abstract class ResponseHandler implements LoadingListener {

    protected ProgressIndicator progressIndicator;
    protected Context context;
    /**
     * Fallback text for showError when it gets a null or empty message; it stays null with the
     * two-argument constructor, as does the title.
     */
    private String errorMsg;
    private String errorTitle;

    public ResponseHandler(ProgressIndicator progressIndicator, Context context) {
        this.progressIndicator = progressIndicator;
        this.context = context;
    }

    public ResponseHandler(ProgressIndicator progressIndicator, Context context, String errorMsg, String errorTitle) {
        this(progressIndicator, context);
        this.errorMsg = errorMsg;
        this.errorTitle = errorTitle;
    }

    @Override
    public void showLoading() {
        progressIndicator.show();
    }

    @Override
    public void hideLoading() {
        progressIndicator.hide();
    }

    @Override
    public void showError(String message) {
        // Hides the indicator first, so the spinner is off when the alert appears.
        hideLoading();
        new AlertDialog.Builder(context)
                .setTitle(errorTitle)
                .setMessage(message == null || message.isEmpty() ? errorMsg : message)
                .setPositiveButton(R.string.Aceptar, null)
                .show();
    }

    @Override
    public void onSessionExpired() {
        // A session expiry only stops the indicator; any other reaction belongs to subclasses
        // overriding this method.
        hideLoading();
    }

    @Override
    public abstract void showMessage(String message);
}
