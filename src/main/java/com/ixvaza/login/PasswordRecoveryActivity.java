/*
 * Hosts the password-recovery screen: the subclass supplies the layout and a presenter, and this
 * class validates the entered email before passing it to that presenter. The presenter reports
 * back through the View2 methods, which show and hide a loading overlay and finally call
 * onResetSuccess. That call opens a confirmation dialog under request code 41, and its result
 * closes this screen with a slide-down transition.
 */
package com.ixvaza.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.InputValidator;
import com.ixvaza.utils.KeyboardUtils;
import com.ixvaza.view.LoadingOverlay;

/**
 * Activity Class that allows user to initiate a password recovery process.
 */
public abstract class PasswordRecoveryActivity extends AppCompatActivity implements LoginContract.View2 {

    protected Typeface lightFont;
    protected Typeface boldFont;
    protected Typeface extrabold;

    protected EditText emailField;
    private LoginContract.Presenter presenter;
    private LoadingOverlay loadingView;
    protected String email;
    /**
     * Intent extra key a caller sets to prefill the email field; without the extra, the field
     * stays as laid out.
     */
    public static String EXTRA_DEFAULT_MAIL = "default_mail";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentLayout must inflate before initViews looks up views, and the presenter is
        // created here so it exists before submitEmail can use it.
        setContentLayout();
        presenter = createPresenter();
        initViews();
    }

    protected void initViews() {
        boldFont = FontLoader.getTypeface(this, 1);
        lightFont = FontLoader.getTypeface(this, 3);
        extrabold = FontLoader.getTypeface(this, 4);

        ((TextView) findViewById(R.id.textInsertMail)).setTypeface(lightFont);

        emailField = (EditText) findViewById(R.id.editTextEmail);
        emailField.setTypeface(lightFont);
        String defaultMail = this.getIntent().getStringExtra(EXTRA_DEFAULT_MAIL);
        if (defaultMail != null) {
            emailField.setText(defaultMail);
        }
        loadingView = new LoadingOverlay(this, (FrameLayout) findViewById(R.id.mainFrame));
    }

    protected void goBack() {
        finish();
        ActivityTransitions.slideOutDown(this);
    }

    protected void submitEmail() {
        // The checks run on the trimmed text. Only a non-empty, valid address is stored in email
        // and sent; otherwise the field shows an error and nothing is requested.
        if (emailField.getText().toString().trim().length() == 0) {
            emailField.setError(getString(R.string.error_login_empty_email));
        } else if (!InputValidator.isValidEmail(emailField.getText().toString().trim())) {
            emailField.setError(getString(R.string.Debes_ingresar_un_email_valido));
        } else {
            email = emailField.getText().toString().trim();
            presenter.requestPasswordReset(email);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.hide();
        }
    }

    public void showSuccessDialog() {
        Intent infoDialogIntent = new Intent(this.getApplicationContext(), DialogActivity.class);
        infoDialogIntent.putExtra("dialog_title", getString(R.string.dialog_title_password_restore_ok));
        infoDialogIntent.putExtra("dialog_text", getString(R.string.dialog_text_password_restore_ok));
        infoDialogIntent.putExtra("dialog_with_cancel", false);
        // Request code 41 ties this dialog to onActivityResult.
        startActivityForResult(infoDialogIntent, 41);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code for request 41 closes the screen, so dismissing the success dialog in
        // any way returns to the previous screen.
        if (requestCode == 41) {
            goBack();
        }
    }

    @Override
    public void showLoading() {
        // PasswordResetPresenter calls this before the reset request is enqueued.
        KeyboardUtils.hideKeyboard(this);
        loadingView.showWithMessage(getString(R.string.loading_sending));
    }

    @Override
    public void hideLoading() {
        loadingView.hide();
    }

    @Override
    public void onResetSuccess() {
        showSuccessDialog();
    }

    public abstract LoginContract.Presenter createPresenter();

    protected abstract void setContentLayout();
}
