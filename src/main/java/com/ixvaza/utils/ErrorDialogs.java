/*
 * Shows a one-button alert with the no-internet string; both public methods show that same text.
 */
package com.ixvaza.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixvaza.mpossdk.R;

public class ErrorDialogs {

    // a request that could not reach the server
    public static void showConnectionError(Activity activity) {
        show(activity, activity.getString(R.string.No_hay_conexion_a_internet));
    }

    // no network before a request is made
    public static void showNoConnectionError(Activity activity) {
        show(activity, activity.getString(R.string.No_hay_conexion_a_internet));
    }

    private static void show(Activity activity, String message) {
        // A finishing activity can no longer host a dialog window, so nothing is shown then.
        if (activity.isFinishing())
            return;
        // The null listener on the button just dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.Aceptar, null)
                .show();
    }
}
