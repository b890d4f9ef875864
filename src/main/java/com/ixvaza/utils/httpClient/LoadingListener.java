/*
 * Screen-side hooks for showing progress, errors, messages and session expiry.
 */
package com.ixvaza.utils.httpClient;

public interface LoadingListener {

    void showLoading();

    void showError(String s);

    void hideLoading();

    void showMessage(String s);

    void onSessionExpired();

}
