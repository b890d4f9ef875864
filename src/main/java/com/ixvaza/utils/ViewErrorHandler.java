/*
 * A ResponseHandler subclass that passes both constructor forms straight to the parent and sends
 * every message through the parent's showError.
 */
package com.ixvaza.utils;

import android.content.Context;

import com.ixvaza.view.ProgressIndicator;

public class ViewErrorHandler extends ResponseHandler {
    public ViewErrorHandler(ProgressIndicator progressIndicator, Context context) {
        super(progressIndicator, context);
    }

    public ViewErrorHandler(ProgressIndicator progressIndicator, Context context, String errorMsg, String errorTitle) {
        super(progressIndicator, context, errorMsg, errorTitle);
    }


    @Override
    public void showMessage(String errorMessage) {
        // Any message given to showMessage is handled as an error.
        this.showError(errorMessage);
    }
}
