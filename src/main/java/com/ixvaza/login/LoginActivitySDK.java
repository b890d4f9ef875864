/*
 * Handles email and password login for the SDK on top of LoginActivityBase, which supplies the
 * fields, fonts, loading view and base listeners that this class adjusts. login checks any
 * enforced email domain, then posts the credentials with device data. A good reply is turned into
 * stored session, user, settings, reader and device preferences before finishLogin either opens
 * the requested target or returns RESULT_OK. A reply that asks for a newer app version shows a
 * blocking update dialog that ends with error code 1001. Backing out ends with error code 1000,
 * and error replies go to showError.
 */
package com.ixvaza.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;

import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.model.Constants;
import com.ixvaza.model.DeviceIdProvider;
import com.ixvaza.model.SessionManager;
import com.ixvaza.mpossdk.R;
import com.ixvaza.readers.ReaderRegistry;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.KeyboardUtils;
import com.ixvaza.utils.PrefsStore;
import com.ixvaza.utils.httpClient.LegacyContextCallback;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.UsersInterface;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivitySDK extends LoginActivityBase {

    private String deviceId;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.sdk_login);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        AppCompatImageButton cancelButton = (AppCompatImageButton) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Reuses the base class's light and bold fonts on the SDK layout's fields.
        emailField.setTypeface(lightFont);
        passwordField.setTypeface(lightFont);
        forgotPasswordText.setTypeface(lightFont);
        registerText.setTypeface(boldFont);

        registerButton = registerText;
        forgotPasswordButton = forgotPasswordText;

        // With an enforced account the email is filled in and made read-only by dropping its key
        // listener. Focus goes to the password, the only field left to fill.
        if (SessionManager.getInstance().mustEnforceUserAccount()) {
            emailField.setText(SessionManager.getInstance().getEnforcedUserAccount());
            emailField.setKeyListener(null);
            emailField.setOnClickListener(null);

            passwordField.requestFocus();
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel result carries error code 1000 so that callers can tell a user cancel from
        // other failures.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("error_code", 1000);
        resultIntent.putExtra("error_message", "User canceled");
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();
    }

    @Override
    public void login(final String email, String password) {

        if (SessionManager.getInstance().mustEnforceDomain()) {

            String selectedDomain = email.substring(email.indexOf('@') + 1);

            if (!selectedDomain.equals(SessionManager.getInstance().getEnforcedDomain())) {

                showError(null);
                return;

            }

        }


        loadingView.show();

        KeyboardUtils.hideKeyboard(this);

        final String deviceOS = "Android " + Build.VERSION.RELEASE;
        final String deviceModel = Build.BRAND + " " + Build.MODEL;
        final String deviceBrand = Build.BRAND;

        // Stored in the field because the callback below saves it to preferences.
        this.deviceId = DeviceIdProvider.getDeviceId(this);

        UsersInterface service = ServiceGenerator.createService(UsersInterface.class);

        service.login(
                email,
                password,
                this.deviceId,
                deviceModel,
                deviceOS,
                deviceBrand,
                null,
                null
        ).enqueue(new LegacyContextCallback<JsonObject>(this, loadingView) {
            @Override
            public void handleSuccess(Response<JsonObject> response) {
                String jsonString = response.body().toString();

                JSONObject jsonResult;
                int appVersion = -1;

                try {
                    jsonResult = new JSONObject(jsonString);

                    try {

                        // A missing key leaves appVersion at -1, which counts as no minimum.
                        appVersion = jsonResult.getInt("minAppVersionAndroid");

                    } catch (JSONException e) {

                    }

                    // Login goes on only when the required version is 55 or lower. A reply asking
                    // for 56 shows the update dialog.
                    if (appVersion < 0 || appVersion <= 55) {

                        try {

                            String selectedReader = jsonResult.getString("selectedReader");

                            if (selectedReader.isEmpty()) {
                                // An empty reader name is routed to the same fallback as a missing
                                // key.
                                throw new Exception();
                            }


                            // A reader name already stored is never overwritten by the server's
                            // choice.
                            if (SessionManager.getInstance().boughtReaderName(getApplicationContext()).isEmpty()) {
                                SessionManager.getInstance().saveAndSetBoughtReaderName(selectedReader, LoginActivitySDK.this);

                            }

                        } catch (Exception ex) {

                            if (SessionManager.getInstance().boughtReaderName(getApplicationContext()).equals("")) {
                                String readerName = "";

                                // Fallback order is DRD50, then Bluepad, then GardaZo, else the
                                // mini pinpad. It applies only when no reader name is stored yet.
                                if (ReaderRegistry.supportedReaders.contains(Constants.ReaderType.DRD50)) {
                                    readerName = getString(R.string.drd50Reader);
                                } else if (ReaderRegistry.supportedReaders.contains(Constants.ReaderType.BLUEPAD)) {
                                    readerName = getString(R.string.bluepadReader);
                                } else if (ReaderRegistry.supportedReaders.contains(Constants.ReaderType.GARDAZO)) {
                                    readerName = getString(R.string.gardazoReader);
                                } else {
                                    readerName = getString(R.string.gardazo_mini_pinpadReader);
                                }

                                SessionManager.getInstance().saveAndSetBoughtReaderName(readerName, LoginActivitySDK.this);
                            }
                        }

                        // Reset the stored currency
                        PrefsStore.writeStringPref(
                                "com.ixvaza.currency",
                                null,
                                "IxvaZaCommons",
                                LoginActivitySDK.this
                        );

                        // Save device data
                        PrefsStore.writeStringPref(
                                "com.ixvaza.device_id",
                                deviceId,
                                "IxvaZaCommons",
                                LoginActivitySDK.this
                        );

                        // The device values go to the shared "IxvaZaCommons" preferences, next
                        // to the device ID above.
                        PrefsStore.writeStringPref(
                                "com.ixvaza.device_os",
                                deviceOS,
                                "IxvaZaCommons",
                                LoginActivitySDK.this
                        );

                        PrefsStore.writeStringPref(
                                "com.ixvaza.device_model",
                                deviceModel,
                                "IxvaZaCommons",
                                LoginActivitySDK.this
                        );

                        PrefsStore.writeStringPref(
                                "com.ixvaza.device_brand",
                                deviceBrand,
                                "IxvaZaCommons",
                                LoginActivitySDK.this
                        );

                        // User and settings are both parsed from the same full response text.
                        SessionManager.getInstance().saveAndSetUser(jsonString, LoginActivitySDK.this);
                        SessionManager.getInstance().saveAndSetSetting(jsonString, LoginActivitySDK.this);

                        try {
                            // Each optional key below has its own try, so a missing key skips only
                            // that item and does not stop the login.
                            boolean bought = jsonResult.getBoolean("readerPurchased");
                            SessionManager.getInstance().saveAndSetReaderPurchasedInfo(bought, LoginActivitySDK.this);
                        } catch (JSONException e) {

                        }

                        try {
                            String buyUrl = jsonResult.getString("buyReaderURL");
                            SessionManager.getInstance().setBuyReaderUrl(buyUrl);
                        } catch (JSONException e) {
                        }

                        try {
                            long timeout = Long.valueOf(jsonResult.getString("sessionTimeout"));
                            // The server sends seconds as a string: "300" becomes 300000 ms. The
                            // last-ok time starts the expiry clock now.
                            SessionManager.getInstance().setExpireTime(timeout * 1000L); // Transform timeout to ms
                            SessionManager.getInstance().setLastResponseOkTime(System.currentTimeMillis());
                        } catch (JSONException e) {
                        }

                        try {
                            // Installments load only when the key exists and is not JSON null. Any
                            // failure is printed and login still goes on.
                            if (jsonResult.has("installments")
                                    && !jsonResult.isNull("installments")) {
                                SessionManager
                                        .getInstance()
                                        .getPaymentMethodManager(LoginActivitySDK.this)
                                        .loadInstallments(jsonResult.getJSONArray("installments").toString());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Runs only on the supported-version path, after every session value has
                        // been saved.
                        finishLogin();

                    } else {

                        showUpdateDialog(jsonResult);
                    }

                } catch (JSONException ex) {
                    // A body that is not a JSON object shows the generic error.
                    showError(null);
                }
            }

            @Override
            public void handleHttpError(Call<JsonObject> call, Response<JsonObject> response) {
                // Clears the auth token the service generator holds, so later calls do not use it
                // after a failed login.
                ServiceGenerator.clearAuthToken();
                JsonObject errorJson = null;

                try {
                    String errorBody = response.errorBody().string();
                    JsonParser parser = new JsonParser();
                    // Passes the error body as JSON when it parses. Otherwise showError receives
                    // null.
                    errorJson = parser.parse(errorBody).getAsJsonObject();
                } catch (Exception ex) {
                }

                showError(errorJson);
            }
        });
    }

    @Override
    public void onForgotPassword() {
        Intent intent = new Intent(getApplicationContext(), RestorePasswordActivitySDK.class);
        String mail = emailField.getText().toString().trim();
        // The trimmed email is passed on only when something was typed.
        if (mail.length() > 0) {
            intent.putExtra(RestorePasswordActivitySDK.EXTRA_DEFAULT_MAIL, mail);
        }
        startActivity(intent);
        ActivityTransitions.slideUpFade(this);
    }

    private void finishLogin() {

        // With a target class the login continues straight into it, and result forwarding hands
        // the target's result to this activity's caller. Without one, the caller just gets
        // RESULT_OK.
        if (getIntent().hasExtra("com.ixvaza.activity_class")) {
            Intent intent = new Intent(this, (Class) getIntent().getSerializableExtra("com.ixvaza.activity_class"));
            intent.putExtras(getIntent().getExtras());
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        } else {
            setResult(Activity.RESULT_OK, new Intent());
        }

        finish();
    }

    private void showUpdateDialog(JSONObject response) {

        // Hides the loading view, since the login ends here and not in finishLogin.
        loadingView.hide();

        try {
            String updateMessage = response.getString("updateMessage");

            // Kept in the inherited appStoreUrl field. If either key is missing, no dialog is
            // shown and the screen stays open.
            appStoreUrl = response.getString("urlAppStoreAndroid");

            Intent intent = new Intent(getApplicationContext(), DialogActivity.class);

            intent.putExtra("dialog_text", updateMessage);
            intent.putExtra("dialog_accept_text", getString(R.string.Aceptar));
            intent.putExtra("dialog_with_cancel", false);
            intent.putExtra("dialog_with_title", false);
            // The dialog can only be closed with accept, and onActivityResult turns that into the
            // update result.
            intent.putExtra("can_press_back_button", false);
            intent.putExtra("dialog_accept_with_color", true);

            startActivityForResult(intent, 62);

        } catch (JSONException ex) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the update dialog ends the login with error code 1001, because this
        // version is not accepted by the server.
        if (requestCode == 62) {

            Intent returnIntent = new Intent();
            returnIntent.putExtra("error_code", 1001);
            returnIntent.putExtra("error_message", "Update SDK");
            setResult(Activity.RESULT_CANCELED, returnIntent);

            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected View.OnClickListener createRegisterListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sign-up page in whatever app handles web links, outside the SDK.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.signup.example/registrate"));
                startActivity(intent);
            }
        };
    }

    /**
     * Builds the entry intent for a flow that should go on to target after login. finishLogin
     * later starts target with these extras.
     */
    public static Intent createIntent(Class<?> target, Context context) {
        Intent intent = new Intent(context, LoginActivitySDK.class);
        intent.putExtra("com.ixvaza.activity_class", target);
        return intent;
    }
}
