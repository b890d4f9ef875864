/*
 * Provides the shared email-and-password sign-in screen, which a subclass completes by supplying
 * the layout, the register click handler, and what login and forgot-password do. onCreate applies
 * the es locale, lets the subclass inflate its layout, binds the shared views and fonts, then
 * wires the listeners, and each step depends on the one before it. The login button validates both
 * fields, stores a valid email through PrefsStore under the IxvaZaCommons store, and hands the
 * trimmed credentials to login. On a later launch initViews reads that email back to prefill the
 * field, and onStart then moves focus to the password. Subclasses report server rejections through
 * showError, which turns a JSON error body into a dialog.
 */
package com.ixvaza.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.InputValidator;
import com.ixvaza.utils.LocaleUtils;
import com.ixvaza.utils.PrefsStore;
import com.ixvaza.view.LoadingOverlay;
import com.google.gson.JsonObject;

public abstract class LoginActivityBase extends AppCompatActivity {

    /**
     * registerButton and forgotPasswordButton must be non-null by the time setupListeners runs.
     * initViews in this class does not assign them, so a subclass sets them in setupLayout or in
     * an initViews override.
     */
    protected View registerButton;
    protected View loginButton;
    protected View forgotPasswordButton;
    protected EditText emailField;
    protected EditText passwordField;

    protected Typeface lightFont;
    protected Typeface boldFont;
    protected Typeface extrabold;
    protected LoadingOverlay loadingView;

    // Text Views
    protected TextView registerText, forgotPasswordText;
    protected String lastEmail;
    protected String pendingMessage;
    protected String appStoreUrl;

    protected int retryLimit = 3;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: setupLayout must inflate the content view before initViews looks views up
        // by id, and initViews must fill the fields before setupListeners attaches handlers to
        // them.
        setLocale();
        setupLayout();
        initViews();
        setupListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Show session expired toast
        boolean sessionExpired = getIntent().getBooleanExtra("com.ixvaza.key_authentication_error", false);
        if (sessionExpired) {
            Toast.makeText(getApplicationContext(), getString(R.string.dialog_session_expired_text), Toast.LENGTH_LONG).show();
        }

        // Move focus to the password when the email is already filled in
        if (emailField != null && !emailField.getText().toString().isEmpty()) {
            passwordField.requestFocus();
        }
    }

    protected void initViews() {
        // Three typefaces are loaded by index for this class and its subclasses; only the light
        // and bold ones are applied here.
        lightFont = FontLoader.getTypeface(this, 3);
        boldFont = FontLoader.getTypeface(this, 1);
        extrabold = FontLoader.getTypeface(this, 4);
        FrameLayout mainFrame = (FrameLayout) findViewById(R.id.mainFrame);
        loadingView = new LoadingOverlay(this, mainFrame);
        loadingView.setMessage(getString(R.string.Ingresando___));
        emailField = (EditText) findViewById(R.id.editTextEmail);
        emailField.setTypeface(lightFont);
        // Reads back the email stored by a previous valid login attempt; a null or empty value
        // leaves the field as laid out.
        String savedEmail = PrefsStore.readStringPref("com.ixvaza.last_email_used", "IxvaZaCommons", this);
        if (savedEmail != null && savedEmail.length() > 0) {
            emailField.setText(savedEmail);
            // Places the cursor after the prefilled text; for example, a 12-character address puts
            // the cursor at position 12.
            emailField.setSelection(emailField.length());
        }

        passwordField = (EditText) findViewById(R.id.editTextPassword);
        passwordField.setTypeface(lightFont);
        loginButton = findViewById(R.id.buttonLogin);
        registerText = (TextView) findViewById(R.id.textRegister);
        registerText.setTypeface(boldFont);
        forgotPasswordText = (TextView) findViewById(R.id.textForgotPassword);
        forgotPasswordText.setTypeface(boldFont);
    }

    protected void setupListeners() {
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id,
                    KeyEvent keyEvent) {
                // Any editor action on the password field, not only Done, triggers the login
                // click, and returning false reports the action as unhandled to the framework.
                loginButton.requestFocus();
                loginButton.performClick();
                return false;
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked before deciding, so the user sees errors on both at
                // once; formValid only ever changes to false.
                boolean formValid = true;

                String username = emailField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                if (username.isEmpty()) {
                    emailField.setError(getString(R.string.error_login_empty_email));
                    emailField.requestFocus();
                    formValid = false;
                } else if (!InputValidator.isValidEmail(username)) {
                    emailField.setError(getString(R.string.error_login_email));
                    formValid = false;
                }

                // The emptiness test uses the raw field, while the range test uses the trimmed
                // text. A password of only spaces is therefore not flagged as empty and is judged
                // by the 8 to 20 length rule instead.
                if (passwordField.length() == 0) {
                    passwordField.setError(getString(R.string.error_login_empty_password));
                    formValid = false;
                } else if (!InputValidator.hasMinLength(password, 8) || !InputValidator.hasMaxLength(password, 20)) {
                    passwordField.setError(getResources().getString(R.string.Debes_ingresar_una_contraseña_válida_de_entre_8_y_20_caracteres));
                    if (passwordField.length() > 0) {
                        // Selects the whole entry so that typing replaces it.
                        passwordField.setSelection(0, passwordField.length());
                    }
                    // Focus ends where the last failing check sends it. With an empty email and a
                    // short password, the email takes focus first and then this line moves it to
                    // the password. With both fields empty, focus stays on the email because the
                    // empty-password branch requests none.
                    passwordField.requestFocus();
                    formValid = false;
                }

                if (formValid) {
                    // The email is saved before login runs, so it is prefilled next time even if
                    // the server then rejects the credentials.
                    PrefsStore.writeStringPref("com.ixvaza.last_email_used", username, "IxvaZaCommons", LoginActivityBase.this);
                    login(username, password);
                }
            }
        });

        registerButton.setOnClickListener(createRegisterListener());

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {onForgotPassword();
            }
        });
    }

    /**
     * Must set a content view that contains every id looked up in initViews, including mainFrame,
     * because onCreate calls initViews right after.
     */
    protected abstract void setupLayout();

    protected abstract View.OnClickListener createRegisterListener();

    /**
     * Receives the trimmed, already validated email and password, called on the UI thread by the
     * login click listener.
     */
    public abstract void login(String username, String password);

    public abstract void onForgotPassword();


    protected void showError(JsonObject errorBody) {
        loadingView.hide();
        // Falls back to the generic wrong-credentials text unless errorBody holds a string at
        // response.message. Any exception from the lookup, including one from a null errorBody,
        // keeps this default.
        String errorMessage = getString(R.string.La_combinacion_de_usuario_y_contraseña_es_incorrecta);
        try {
            errorMessage = errorBody.get("response").getAsJsonObject().get("message").getAsString();
        } catch (Exception e) {
            // Si en algún momento se chimpuna el errorBody tomamos un error por las dudas..
        }
        // The title is fixed to Error and the cancel option is turned off.
        Intent errorDialogIntent = new Intent(getApplicationContext(), DialogActivity.class);
        errorDialogIntent.putExtra("dialog_title", "Error");
        errorDialogIntent.putExtra("dialog_text", errorMessage);
        errorDialogIntent.putExtra("dialog_with_cancel", false);
        startActivity(errorDialogIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before initViews created the overlay.
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.hide();
        }
    }

    public void setLocale() {
        // Always applies the es locale to the base context; because the method is public and
        // non-final, a subclass can override it to pick another.
        LocaleUtils.setLocale("es", null, getBaseContext());
    }
}
