/*
 * Runs a settings dialog where the user signs in to a cloud service and then registers this device
 * or reconnects it. There are two flows. registerDevice is the first-time path: login, a
 * confirmation, then create-and-connect. loginAndFetch serves a device with saved parameters:
 * login, then connect. Each flow runs sendRequest on an AsyncTask worker thread, and sendRequest
 * merges parsed response values into the shared parameters field, which the UI callbacks then show
 * in the text views and persist. setControlsEnabled brackets every request, locking the inputs and
 * cancelation while work is in flight and reopening them from the result.
 */
package com.starmicronics.cloudservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsDialog extends DialogFragment {

    /**
     * Keys for the username and password in the private preferences file shared by the four
     * save/load helpers below.
     */
    private static final String USERNAME_KEY = "username";
    private static final String PASSWORD_KEY = "password";

    private EditText userNameField;
    private EditText passwordField;

    private Button registerButton;
    private TextView retailerNameView;
    private TextView deviceNameView;
    private TextView deviceIdView;

    /**
     * Outside listener that onDismiss calls before the fragment's own dismiss handling.
     */
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Values for the current session. onCreateDialog replaces it with the loaded store when one is
     * saved. sendRequest fills it on a worker thread before onPostExecute reads it on the UI
     * thread.
     */
    private ParameterStore parameters = new ParameterStore();

    // Creates the task that sends a device request and shows its result.
    private AsyncTask<Void, Void, ApiResult> createRequestTask(final ApiRequest request,
                                                               final boolean isCreate,
                                                               final boolean isUpdate) {
        // A null request turns the task into a no-op that only reopens the inputs; registerDevice
        // uses this as the confirmation's negative task.
        return new AsyncTask<Void, Void, ApiResult>() {
            @Override
            protected ApiResult doInBackground(Void... voids) {
                return (request == null) ? null : sendRequest(request);
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                super.onPostExecute(result);

                // The dialog may be gone by the time the network call returns, so all UI work is
                // skipped then.
                if (getDialog() == null) {
                    return;
                }

                // Only a null request produces a null result here, because sendRequest always
                // returns an ApiResult.
                if (result == null) {
                    setControlsEnabled(getDialog(), true, true, true);
                    return;
                }

                MessageDialog messageDialog;
                if (result.isSuccess()) {
                    deviceNameView.setText(parameters.get(
                            ParameterStore.ParameterKey.DEVICE_NAME));
                    deviceIdView.setText(parameters.get(
                            ParameterStore.ParameterKey.DEVICE_ID));
                    // After success both fields and the register button stay off; only cancelation
                    // is allowed.
                    setControlsEnabled(getDialog(), false, false, true);

                    // The merged parameters are persisted before any message is shown. If saving
                    // fails, no completion message appears.
                    if (!parameters.save(getActivity())) {
                        Log.e("smcloudservices", "Failed to save AllReceipts Parameters.");
                        return;
                    }

                    // isCreate shows the completion text and isUpdate the update text. A silent
                    // reconnect (both false, as in the automatic login from onCreateDialog) shows
                    // nothing.
                    if (isCreate) {
                        messageDialog = MessageDialog.create(
                                getActivity(),
                                R.string.common_dialog_id,
                                "",
                                getString(R.string.title_complete));
                    } else if (isUpdate) {
                        messageDialog = MessageDialog.create(
                                getActivity(),
                                R.string.common_dialog_id,
                                "",
                                getString(R.string.title_complete_update_information));
                    } else {
                        return;
                    }
                } else {
                    // A failed create reopens both fields. A failed connect keeps the username
                    // locked and reopens the password only when isUpdate is set. Example: the
                    // automatic login passes isUpdate=false, so both fields and the register
                    // button stay off.
                    if (isCreate) {
                        setControlsEnabled(getDialog(), true, true, true);
                    } else {
                        setControlsEnabled(getDialog(), false, isUpdate, true);
                    }
                    messageDialog = MessageDialog.create(
                            getActivity(),
                            R.string.common_dialog_id,
                            result.getTitle(),
                            result.getMessage());
                }

                messageDialog.show(getFragmentManager());
            }
        };
    }

    // Build a device create or connect request.
    private ApiRequest buildDeviceRequest(final ParameterStore store, final boolean isCreate) {
        // isCreate picks both operation and path: true gives CreateAndConnect on /devices, and
        // false gives Connect on /devices/connect with the stored device_id added to the fields.
        final ApiRequest.RequestOperation operation;
        if (isCreate) {
            operation = ApiRequest.RequestOperation.CreateAndConnect;
        } else {
            operation = ApiRequest.RequestOperation.Connect;
        }
        final ApiRequest.HttpMethod method;
        method = ApiRequest.HttpMethod.POST;
        final String authority = getString(R.string.connection_server_authority);
        final String path;
        if (isCreate) {
            path = "/devices";
        } else {
            path = "/devices/connect";
        }

        Map<String, String> headers = new HashMap<String, String>()
        {{
                put("User-Agent", "StarCloud");
        }};
        Map<String, String> queries = null;
        // Field values are read from the store when the request is built. The request must
        // therefore be built after login has merged the retailer key and session into it.
        Map<String, String> fields = new HashMap<String, String>()
        {{
                put("key", store.get(ParameterStore.ParameterKey.RETAILER_KEY));
                put("session", store.get(ParameterStore.ParameterKey.RETAILER_SESSION));
                if (!isCreate) {
                    put("device_id", store.get(ParameterStore.ParameterKey.DEVICE_ID));
                }
        }};
        final ApiRequest request = new ApiRequest(
                operation, method, "https", authority, path, headers, queries, fields);
        return request;
    }

    // Build a "Login" action request.
    private ApiRequest buildLoginRequest(final String userName, final String password) {
        // Login goes to the login server rather than the device connection server; the credentials
        // travel as request fields.
        final ApiRequest.RequestOperation operation = ApiRequest.RequestOperation.Login;
        final ApiRequest.HttpMethod method = ApiRequest.HttpMethod.GET;
        final String authority = getString(R.string.login_server_authority);
        final String path = "/api/login";

        Map<String, String> headers = new HashMap<String, String>()
        {{
                put("User-Agent", "StarCloud");
        }};
        Map<String, String> queries = null;
        Map<String, String> fields = new HashMap<String, String>()
        {{
                put("user_name", userName);
                put("password", password);
        }};

        final ApiRequest request = new ApiRequest(
                operation, method, "https", authority, path, headers, queries, fields);
        return request;
    }

    // Sends the request and stores the returned parameters.
    private ApiResult sendRequest(ApiRequest apiRequest)
    {
        // Declared outside the try so the finally block can release whichever of them were opened.
        HttpURLConnection conn = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;

        try {
            // Runs on the worker thread. It returns success only after the response has been
            // parsed and merged into parameters. I/O, HTTP-status and JSON failures come back as
            // failed ApiResults with a title and message.
            URL url = new URL(apiRequest.getUrl());
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod(apiRequest.getMethod().toString());

            for (Map.Entry<String, String> entry : apiRequest.getHeaders().entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }

            conn.setDoInput(true);
            conn.setDoOutput(true);
            // A chunk length of 0 lets HttpURLConnection pick its default chunk size, so the body
            // is streamed without a Content-Length.
            conn.setChunkedStreamingMode(0);
            // 10 * 1000 ms = 10 seconds. It limits only the time to establish the connection.
            conn.setConnectTimeout(10 * 1000);
            conn.connect();

            if (apiRequest.getBody() != null) {
                OutputStream out = conn.getOutputStream();
                out.write(apiRequest.getBody().toString().getBytes("UTF-8"));
                out.flush();
                out.close();
            }

            // getResponseCode blocks until the server's status line has been read.
            int responseCode = conn.getResponseCode();

            // Any status except 200 counts as failure, including other 2xx codes. Connect requests
            // get the invalid-login text; every other operation gets the try-again text.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e("smcloudservices", "Status Code: " + responseCode);

                final String errorTitle =
                        getString(R.string.title_failed_to_communicate_service);
                final String errorMessage;
                if (apiRequest.getOperation() == ApiRequest.RequestOperation.Connect) {
                    errorMessage = getString(R.string.message_invalid_login_data);
                } else {
                    errorMessage = getString(R.string.message_try_again);
                }
                return (new ApiResult(false, errorTitle, errorMessage));
            }

            inputStreamReader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            reader = new BufferedReader(inputStreamReader);

            // Lines are joined without separators. This is enough for JSON, where line breaks are
            // only whitespace between tokens.
            String body = "";
            String line;
            while ((line = reader.readLine()) != null) {
                body += line;
            }

            // A body that is not a JSON object throws JSONException, which the catch below reports
            // as invalid login data.
            JSONObject resJson = new JSONObject(body);
            // A top-level "error" key marks failure even when the status was 200.
            if (resJson.has("error")) {
                Log.e("smcloudservices", body);
                final String errorTitle =
                        getString(R.string.title_failed_to_communicate_service);
                final String errorMessage = getString(R.string.message_invalid_login_data);
                return (new ApiResult(false, errorTitle, errorMessage));
            }

            Map<ParameterStore.ParameterKey, String> responseParameters;
            // putAll overwrites keys already present, so a fresh login session replaces any saved
            // RETAILER_SESSION before the device request is built.
            switch (apiRequest.getOperation()) {
                case Login:
                    responseParameters = parseLoginResponse(body);
                    parameters.putAll(responseParameters);
                    break;
                case CreateAndConnect:
                case Connect:
                    responseParameters = parseDeviceResponse(body);
                    parameters.putAll(responseParameters);
                    break;
                default:
                    // Neither catch handles this exception, so it escapes doInBackground.
                    throw new UnsupportedOperationException(
                            "Unexpected operation [" +
                                    apiRequest.getOperation().toString() + "]");
            }
        } catch (IOException ex) {
            // I/O failures show the fixed title "Error" with the exception's own localized
            // message.
            Log.e("smcloudservices", ex.toString());
            return (new ApiResult(
                    false, "Error", ex.getLocalizedMessage()));
        } catch (JSONException ex) {
            Log.e("smcloudservices", ex.toString());
            final String errorTitle =
                    getString(R.string.title_failed_to_communicate_service);
            final String errorMessage = getString(R.string.message_invalid_login_data);
            return (new ApiResult(false, errorTitle, errorMessage));
        } finally {
            // The BufferedReader is closed before the InputStreamReader it wraps; closing the
            // wrapped reader again is harmless.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    Log.e("smcloudservices", ex.toString());
                }
            }

            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException ex) {
                    Log.e("smcloudservices", ex.toString());
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }

        // Reached only when no return or throw above fired, meaning the parameters are already
        // merged.
        return (new ApiResult(true, null, null));
    }

    // Parse login response.
    private Map<ParameterStore.ParameterKey, String> parseLoginResponse(String response)
            throws JSONException {
        // Maps the "result" object's fields to store keys: session to RETAILER_SESSION, name to
        // RETAILER_NAME, key to RETAILER_KEY, retailer_id to RETAILER_ID. With no "result" key the
        // map stays empty, so the login still counts as success but changes nothing.
        Map<ParameterStore.ParameterKey, String> parameters =
                new HashMap<ParameterStore.ParameterKey, String>();

        // The body is parsed a second time here; sendRequest has only checked it for "error".
        JSONObject jsonParent = new JSONObject(response);

        if (jsonParent.has("result")) {
            JSONObject result = jsonParent.getJSONObject("result");

            String tmpString;
            tmpString = result.optString("session");
            if (tmpString != null) {
                parameters.put(
                        ParameterStore.ParameterKey.RETAILER_SESSION, tmpString);
            }
            tmpString = result.optString("name");
            if (tmpString != null) {
                parameters.put(
                        ParameterStore.ParameterKey.RETAILER_NAME, tmpString);
            }
            tmpString = result.optString("key");
            if (tmpString != null) {
                parameters.put(
                        ParameterStore.ParameterKey.RETAILER_KEY, tmpString);
            }
            tmpString = result.optString("retailer_id");
            if (tmpString != null) {
                parameters.put(
                        ParameterStore.ParameterKey.RETAILER_ID, tmpString);
            }
        }
        return parameters;
    }

    // Parse device response.
    private Map<ParameterStore.ParameterKey, String> parseDeviceResponse(String response)
            throws JSONException {
        // Unlike the login parser, getJSONObject throws when "result" is missing, and sendRequest
        // reports that as invalid login data. Note that "key" overwrites the RETAILER_KEY set by
        // login.
        Map<ParameterStore.ParameterKey, String> parameters =
                new HashMap<ParameterStore.ParameterKey, String>();

        JSONObject jsonParent = new JSONObject(response);
        JSONObject result = jsonParent.getJSONObject("result");

        String tmpString;
        tmpString = result.optString("session");
        if (tmpString != null) {
            parameters.put(
                    ParameterStore.ParameterKey.DEVICE_SESSION, tmpString);
        }
        tmpString = result.optString("retailer_id");
        if (tmpString != null) {
            parameters.put(
                    ParameterStore.ParameterKey.RETAILER_ID, tmpString);
        }
        tmpString = result.optString("name");
        if (tmpString != null) {
            parameters.put(
                    ParameterStore.ParameterKey.DEVICE_NAME, tmpString);
        }
        tmpString = result.optString("key");
        if (tmpString != null) {
            parameters.put(
                    ParameterStore.ParameterKey.RETAILER_KEY, tmpString);
        }
        tmpString = result.optString("device_id");
        if (tmpString != null) {
            parameters.put(
                    ParameterStore.ParameterKey.DEVICE_ID, tmpString);
        }
        return parameters;
    }

    // Enable/Disable UI controls.
    private void setControlsEnabled(final Dialog dialog,
                                    final boolean isEnabledUserName,
                                    final boolean isEnabledPassword,
                                    final boolean isCancelable) {
        // Example: (false, false, true) leaves both fields and the register button off while still
        // allowing the user to cancel.
        userNameField.setEnabled(isEnabledUserName);
        passwordField.setEnabled(isEnabledPassword);
        // The password hint is cleared when the field is disabled and is not restored by this
        // method.
        if (!isEnabledPassword) {
            passwordField.setHint("");
        }

        // The register button stays usable as long as either field is editable.
        registerButton.setEnabled(isEnabledUserName || isEnabledPassword);
        dialog.setCancelable(isCancelable);
    }

    /**
     * Logs in with the saved username and the given password, then connects the stored device.
     * remember=true is the register-button path: it locks the controls first, saves the password
     * on success and reports through the update message. remember=false is the automatic login
     * from onCreateDialog.
     */
    private void loginAndFetch(final String password, final boolean remember) {
        final SettingsDialog self = this;
        // Built on the calling thread, because loadUsername needs getActivity.
        final ApiRequest loginRequest = this.buildLoginRequest(loadUsername(), password);

        new AsyncTask<Void, Void, ApiResult>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Only the register-button path locks here. For the automatic path, onCreateDialog
                // has already disabled both fields before calling in.
                if (remember) {
                    setControlsEnabled(getDialog(),
                            false,
                            false,
                            false);
                }
            }

            @Override
            protected ApiResult doInBackground(Void... voids) {
                return sendRequest(loginRequest);
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                super.onPostExecute(result);

                if (getDialog() == null) {
                    return;
                }

                // On login failure the username stays locked and only the password reopens, so the
                // user can retype it.
                if (!result.isSuccess()) {
                    MessageDialog.create(
                            getActivity(),
                            R.string.common_dialog_id,
                            result.getTitle(),
                            result.getMessage())
                            .show(getFragmentManager());
                    setControlsEnabled(getDialog(),
                            false,
                            true,
                            true);
                    return;
                }

                // Everything, including cancelation, is locked while the connect request runs;
                // createRequestTask's onPostExecute unlocks it again.
                setControlsEnabled(getDialog(),
                        false,
                        false,
                        false);

                if (remember) {
                    savePassword(password);
                }
                retailerNameView.setText(
                        parameters.get(ParameterStore.ParameterKey.RETAILER_NAME));

                // false selects a Connect request carrying the stored device_id. remember is
                // passed on as isUpdate, so only the register-button path shows a message on
                // success.
                final boolean isCreate = false;
                // parameters now holds the session and key that sendRequest merged from the login
                // response.
                final ApiRequest request = self.buildDeviceRequest(parameters, isCreate);
                self.createRequestTask(request, isCreate, remember).execute();
            }
        }.execute();
    }

    private void openCloudServicePage() {
        Uri uri = Uri.parse(getString(R.string.welcome_url));
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void openWebDashboard() {
        String userName = userNameField.getText().toString();
        String suffix = "";
        if (!userName.isEmpty()) {
            suffix = "?login=" + userName;
        }
        Uri uri = Uri.parse("https://" + getString(R.string.login_server_authority) + "/login" + suffix);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void saveUsername(String username) {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "AllReceiptsParameters", Context.MODE_PRIVATE);
        // apply writes to disk asynchronously; loadUsername on the same preferences object sees
        // the new value at once.
        preferences.edit().putString(USERNAME_KEY, username).apply();
    }

    private void savePassword(String password) {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "AllReceiptsParameters", Context.MODE_PRIVATE);
        preferences.edit().putString(PASSWORD_KEY, password).apply();
    }

    private String loadUsername() {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "AllReceiptsParameters", Context.MODE_PRIVATE);
        // A missing entry returns an empty string, which callers treat the same as "not saved".
        return preferences.getString(USERNAME_KEY, "");
    }

    private String loadPassword() {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "AllReceiptsParameters", Context.MODE_PRIVATE);
        return preferences.getString(PASSWORD_KEY, "");
    }

    /**
     * First-time registration: log in with the typed credentials, ask for confirmation, then
     * create and connect a new device.
     */
    private void registerDevice() {
        final String userName = userNameField.getText().toString();
        final String password = passwordField.getText().toString();
        // The username is saved before the login result is known, so it persists even when login
        // fails.
        saveUsername(userName);
        final SettingsDialog self = this;

        final ApiRequest loginRequest = this.buildLoginRequest(userName, password);

        new AsyncTask<Void, Void, ApiResult>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                setControlsEnabled(getDialog(),
                        false,
                        false,
                        false);
            }

            @Override
            protected ApiResult doInBackground(Void... voids) {
                return sendRequest(loginRequest);
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                super.onPostExecute(result);

                if (getDialog() == null) {
                    return;
                }

                // A failed login reopens both fields for a new attempt. This message goes through
                // the child fragment manager, while the other flows use getFragmentManager.
                if (!result.isSuccess()) {
                    MessageDialog.create(
                            getActivity(),
                            R.string.common_dialog_id,
                            result.getTitle(),
                            result.getMessage())
                            .show(getChildFragmentManager());
                    setControlsEnabled(getDialog(),
                            true,
                            true,
                            true);
                    return;
                }

                // The password is saved only after a successful login.
                savePassword(password);
                retailerNameView.setText(parameters.get(ParameterStore.ParameterKey.RETAILER_NAME));

                ConfirmDialog confirm = ConfirmDialog.newInstance(
                        getString(R.string.title_login_success),
                        getString(R.string.message_login_success), "OK");

                // Built now, so it captures the session and key that login just merged; the
                // positive task sends it as CreateAndConnect.
                final ApiRequest request = self.buildDeviceRequest(parameters, true);
                confirm.positiveTask = self.createRequestTask(request, true, false);
                confirm.negativeTask = self.createRequestTask(null, true, false);
                // Not cancelable: back presses and outside touches don't dismiss the confirmation.
                confirm.setCancelable(false);
                confirm.show(getFragmentManager(), "");
            }
        }.execute();
    }

    DialogInterface.OnDismissListener getOnDismissListener() {
        return this.dismissListener;
    }

    void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the view and wires the listeners, then restores saved state. That restore may
        // start an automatic login.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = ((LayoutInflater)getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.dialog_setting, null);

        builder.setView(view);
        AlertDialog dialog = builder.create();
        // The title bar is removed, and a fully transparent window background lets the layout draw
        // its own.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        // Register button
        registerButton = (Button) view.findViewById(R.id.registButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved store is read again on every click. An empty store starts
                // registerDevice; otherwise loginAndFetch uses the typed password with the saved
                // username, not the typed one.
                ParameterStore store = new ParameterStore();
                store.load(getActivity());
                if (store.isEmpty()) {
                    registerDevice();
                } else {
                    String password = passwordField.getText().toString();
                    loginAndFetch(password, true);
                }
            }
        });

        userNameField = (EditText) view.findViewById(R.id.userNameEditText);
        userNameField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        passwordField = (EditText) view.findViewById(R.id.passwordEditText);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Enabled register button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button is disabled whenever either field is empty, whatever
                // setControlsEnabled last set.
                if ((userNameField.getText().toString().length() == 0) || (passwordField.getText().toString().length() == 0)) {
                    registerButton.setEnabled(false);
                } else {
                    String password = loadPassword();
                    // A retailer name plus a saved password means a login has already happened;
                    // the button then keeps the state that setControlsEnabled gave it.
                    if ((parameters.get(ParameterStore.ParameterKey.RETAILER_NAME) != null)
                            && (password != null)
                            && !password.isEmpty()) {
                        // Already logged in: leave the button state unchanged.
                    } else {
                        registerButton.setEnabled(true);
                    }
                }
            }
        };

        // One watcher serves both fields, because its rule depends on both of them.
        userNameField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);

        // Set Information
        retailerNameView = (TextView) view.findViewById(R.id.retailerName);
        deviceNameView = (TextView) view.findViewById(R.id.deviceName);
        deviceIdView = (TextView) view.findViewById(R.id.deviceId);

        // Register Welcome Url button
        ImageButton showCloudServicePageButton = (ImageButton) view.findViewById(R.id.showCloudServicePageButton);
        showCloudServicePageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCloudServicePage();
            }
        });

        // Register web dashboard button
        ImageButton showWebDashboardButton = (ImageButton) view.findViewById(R.id.showWebDashboardButton);
        showWebDashboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebDashboard();
            }
        });

        // Load AllReceipts Parameters.
        ParameterStore store = new ParameterStore();
        // A separate store is loaded so the click handler's emptiness test and this restore read
        // the same saved data.
        store.load(getActivity());

        String password = loadPassword();

        // No saved parameters: start with an empty store.
        if (store.isEmpty()) {
            parameters = new ParameterStore();
            setControlsEnabled(dialog, true, true, true);
        } else {
            // Use Saved Parameters.
            parameters = store;
            // Saved values are shown at once, before any reconnect refreshes them.
            retailerNameView.setText(parameters.get(ParameterStore.ParameterKey.RETAILER_NAME));
            deviceIdView.setText(parameters.get(ParameterStore.ParameterKey.DEVICE_ID));
            deviceNameView.setText(parameters.get(ParameterStore.ParameterKey.DEVICE_NAME));

            // Without a saved password, only the password field opens and a toast asks for it; the
            // register button later calls loginAndFetch with remember=true.
            if ((password == null) || password.isEmpty()) {
                setControlsEnabled(dialog, false, true, true);
                Toast.makeText(getActivity(), getString(R.string.toast_input_password), Toast.LENGTH_LONG).show();
            } else {
                // With a saved password, the fields are locked and a silent reconnect runs with
                // remember=false.
                setControlsEnabled(dialog, false, false, true);
                loginAndFetch(password, false);
            }
        }

        // This runs last because setText fires the text watcher. Example: with an empty store the
        // register button was just enabled, but the still-empty password field makes the watcher
        // disable it until a password is typed.
        String userName = loadUsername();
        userNameField.setText(userName);

        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The outside listener is called before super.onDismiss, which lets it react while the
        // fragment is still attached.
        final DialogInterface.OnDismissListener listener = this.getOnDismissListener();
        if (listener != null) {
            listener.onDismiss(dialog);
        }

        super.onDismiss(dialog);
    }
}
