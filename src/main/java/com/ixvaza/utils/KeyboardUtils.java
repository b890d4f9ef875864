/*
 * Hides or shows the soft keyboard through the InputMethodManager, targeting the activity's
 * focused view or, if nothing has focus, a view supplied by the caller.
 */
package com.ixvaza.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(final Activity activity) {
        // Passes no fallback view, so only the currently focused view is used.
        hideKeyboardFrom(activity, null);
    }

    public static void hideKeyboardFrom(final Activity activity, final View otherView) {
        final InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            // The fallback is used only when the activity has no focused view; otherView is
            // ignored otherwise.
            focused = otherView != null ? otherView : null;
        }
        if (focused != null)
            inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        else
            inputManager.hideSoftInputFromWindow(null, 0);
    }

    public static void showKeyboard(final Activity activity, final View otherView) {
        final InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            focused = otherView != null ? otherView : null;
        }
        if (focused != null)
            inputManager.showSoftInput(focused, 0);
        else
            inputManager.showSoftInput(null, 0);
    }

}
