/*
 * Common contract for progress views: show or hide, set text, finish with a message, report
 * visibility.
 */
package com.ixvaza.view;

public interface ProgressIndicator {
    public void show();

    public void setMessage(String message);

    public void hide();

    public void showWithMessage(String message);

    public void completeWithMessage(final String message);

    public boolean isShowing();
}
