/*
 * Pairs a presenter that requests a password reset by email with the view callbacks it drives.
 */
package com.ixvaza.login;

public interface LoginContract {

    interface Presenter {

        void requestPasswordReset(String email);

    }

    interface View2 {

        void showLoading();

        void hideLoading();

        void onResetSuccess();

    }
}
