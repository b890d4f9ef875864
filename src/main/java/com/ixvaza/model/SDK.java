/*
 * Base for the SDK's session state and back-end calls: it holds the logged-in user, app settings,
 * sale, card data and reader choice in memory and mirrors much of it into shared preferences.
 * Calls that need a session go through runWithSession, which drops an expired session in
 * checkSession and, when none is active, revalidates the stored token in ensureSession before
 * running the action. A successful login or revalidation response is fed to updateSession, which
 * fills user, settings, reader, purchase, timeout and installment state. Remote calls are enqueued
 * through ServiceGenerator services and report back through OperationCompletion or
 * FileDownloadCompletion, with handleError turning failed responses into a code and message.
 */
package com.ixvaza.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvaza.config.AppConfig;
import com.ixvaza.data.PaymentData;
import com.ixvaza.mpossdk.R;
import com.ixvaza.profileSettings.SdkProfileSettingsFragment;
import com.ixvaza.utils.LocationHelper;
import com.ixvaza.utils.PrefsStore;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.BatchApi;
import com.ixvaza.utils.httpClient.interfaces.HistoryApi;
import com.ixvaza.utils.httpClient.interfaces.Invoices;
import com.ixvaza.utils.httpClient.interfaces.InvoicesInterface;
import com.ixvaza.utils.httpClient.interfaces.UsersInterface;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class SDK {

    private String apiKey;
    private Context context;
    private String buyReaderUrl;
    private User user;
    private AppSettings setting;
    /**
     * Session lifetime in milliseconds, set from the login response's sessionTimeout seconds times
     * 1000; 0 disables the expiry check.
     */
    private long expireTime;
    /**
     * Wall-clock millis of the last session update; checkSession measures elapsed time from here.
     */
    private long lastResponseOkTime;
    private CurrentSale sale;
    private PaymentData cardInformation;

    private HistoryStore history;
    private ClientManager clientManager;
    private PaymentMethodManager paymentMethodManager;
    /**
     * Cached reader name; null means it has not been loaded from preferences yet, see
     * loadBoughtReaderName.
     */
    private String boughtReaderName;

    private String enforcedUserAccount;
    private String enforcedDomain;
    private boolean readerPurchased;
    /**
     * Persisted token used to revalidate the session; empty after clearSession.
     */
    private String userToken = "";
    private boolean readerWorkedInfoSended;
    private boolean readerFailedInfoSended;

    protected SDK(String apiKey, Context context) {
        // An Activity is rejected because this object keeps the context in a field for its whole
        // lifetime; other Context types pass.
        if (context instanceof Activity)
            throw new IllegalArgumentException("Invalid context. You must use an application context");

        this.apiKey = apiKey;
        this.context = context;

        // initialize is overridable and runs here, before any subclass constructor body, so an
        // override must not rely on subclass fields being set.
        this.initialize();
        // Asks for location updates with a 300000 ms (5 × 60 × 1000) interval and a zero minimum
        // distance.
        LocationHelper.requestUpdates(context, 5 * 60 * 1000L, 0.0F);
    }


    protected void clearSale() {
        this.sale = null;
    }

    protected Context getContext() {
        return this.context;
    }

    protected void initialize() {
        // Configures the HTTP layer with the API key and base URL, then restores the token saved
        // by setUserToken, which lets ensureSession revalidate without a new login.
        configureServices();
        //restore user  token
        userToken = PrefsStore.readStringPref("ixvaza.key_sdk_user_token", "IxvaZa", getContext());
    }

    private void configureServices() {
        Gson gson = new GsonBuilder()
                .create();
        ServiceGenerator.configure(getApiKEY(), AppConfig.getBaseUrl(), gson, "1.0.4");
    }

    public boolean mustEnforceUserAccount() {
        return this.enforcedUserAccount != null;
    }

    public boolean mustEnforceDomain() {
        return this.enforcedDomain != null;
    }

    /**
     * These getters return null unless the matching enforced value has been set.
     */
    public String getEnforcedUserAccount() {
        return mustEnforceUserAccount() ? this.enforcedUserAccount : null;
    }

    public String getEnforcedDomain() {
        return this.mustEnforceDomain() ? this.enforcedDomain : null;
    }

    public String getApiKEY() {
        return apiKey;
    }

    /**
     * Maps a failed response to a callback code and message: HTTP 401 becomes the session-expired
     * error; any other status is read from the error body's response.message and response.code.
     */
    protected void handleError(final OperationFailedCallback callback, Response<?> response) {
        if (response != null && response.code() == 401) {
            callback.onOperationFailed(Constants.ERROR_CODE_SESSION_EXPIRED, Constants.ERROR_MESSAGE_SESSION_EXPIRED);
        } else {

            String message = "No se pudo realizar la acción";
            int code = 0;
            // A null response, unreadable body or missing key throws inside this try and leaves
            // code 0 with the generic message; downloadInvoicePdf relies on this when it passes
            // null.
            try {
                JSONObject error = new JSONObject(response.errorBody().string());
                message = error.getJSONObject("response").getString("message");
                code = error.getJSONObject("response").getInt("code");
            } catch (Exception e) {
                e.printStackTrace();
            }

            callback.onOperationFailed(code, message);
        }
    }

    /**
     * Needs a logged-in user, since token and user id are read from getUser(); either id may be
     * null and is passed through as given.
     */
    protected void getOperationInfo(@Nullable Integer operationId, @Nullable Integer externalReference, @NonNull final OperationCompletion completion) {
        ServiceGenerator.createService(HistoryApi.class)
                .getOperationInfo(getUser().getToken(), getUser().getId(), operationId, externalReference)
                .enqueue(createOperationCallback(completion));
    }

    /**
     * The completion receives the flattened sdk objects built by createBatchCallback.
     */
    protected void getBatchInfo(@NonNull final OperationCompletion completion) {
        ServiceGenerator.createService(BatchApi.class)
                .getBatchJsonInfo(getUser().getToken(), getUser().getId(), true)
                .enqueue(createBatchCallback(completion));
    }

    /**
     * batchId is sent as its decimal string, so 42 becomes "42".
     */
    protected void performCloseBatch(int batchId, @NonNull final OperationCompletion completion) {
        ServiceGenerator.createService(BatchApi.class)
                .closeBatchJson(getUser().getToken(), getUser().getId(), String.valueOf(batchId))
                .enqueue(createBatchCallback(completion));
    }

    /**
     * The reply is handled like an operation lookup, so the completion gets the sdk part of the
     * response when present.
     */
    protected void sendInvoice(@Nullable Integer operationId, @Nullable Integer externalReference, @NonNull String email, @NonNull final OperationCompletion completion) {
        ServiceGenerator.createService(Invoices.class)
                .sendInvoice(getUser().getToken(), getUser().getId(), operationId, externalReference, email, true)
                .enqueue(createOperationCallback(completion));
    }

    /**
     * Saves the PDF body to a fresh temp file named invoice_*.pdf and passes that file to the
     * completion.
     */
    protected void downloadInvoicePdf(@Nullable Integer operationId, @Nullable Integer externalReference, @NonNull final FileDownloadCompletion completion, @NonNull final Context appContext) {
        ServiceGenerator.createService(InvoicesInterface.class)
                .downloadPdf(getUser().getId(), getUser().getToken(), operationId, externalReference)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                File pdfFile = File.createTempFile("invoice_", ".pdf", appContext.getCacheDir());
                                File outputFile = PrefsStore.copyStreamToFile(response.body().byteStream(), pdfFile);
                                completion.onOperationCompletion(outputFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                                try {
                                    // If writing to the internal cache fails, retry once in the
                                    // external cache directory.
                                    File pdfFile = File.createTempFile("invoice_", ".pdf", appContext.getExternalCacheDir());
                                    File outputFile = PrefsStore.copyStreamToFile(response.body().byteStream(), pdfFile);
                                    completion.onOperationCompletion(outputFile);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    // Both attempts failed: handleError with null yields code 0
                                    // and the generic message.
                                    handleError(completion, null);
                                }
                            }
                        } else
                            handleError(completion, response);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Any transport failure is reported as no network.
                        completion.onOperationFailed(Constants.ERROR_CODE_NO_NETWORK, Constants.ERROR_MESSAGE_NO_NETWORK);
                    }
                });
    }

    @NonNull
    private Callback<JsonElement> createOperationCallback(@NonNull final OperationCompletion completion) {
        return new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    // A successful body is treated as a JSON object; when it wraps an sdk member
                    // only that member is returned, so {"sdk":{"id":5}} yields {"id":5}, otherwise
                    // the whole object is returned as text.
                    JsonObject operation = (JsonObject) response.body();
                    if (operation.has("sdk"))
                        completion.onOperationCompletion(operation.get("sdk").toString());
                    else
                        completion.onOperationCompletion(operation.toString());
                } else {
                    handleError(completion, response);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // A JsonSyntaxException means the reply could not be parsed as JSON, which is
                // reported as an invalid operation id rather than a network error.
                if (t instanceof JsonSyntaxException)
                    completion.onOperationFailed(Constants.ERROR_CODE_INVALID_OPERATION_ID, Constants.ERROR_MESSAGE_INVALID_OPERATION_ID);
                else
                    completion.onOperationFailed(Constants.ERROR_CODE_NO_NETWORK, Constants.ERROR_MESSAGE_NO_NETWORK);
            }
        };
    }

    @NonNull
    private Callback<JsonElement> createBatchCallback(@NonNull final OperationCompletion completion) {
        return new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {

                    JsonObject batch = (JsonObject) response.body();
                    // Collects the sdk object of every item in data, so
                    // {"data":[{"sdk":{"a":1}},{"sdk":{"b":2}}]} becomes [{"a":1},{"b":2}]; an
                    // empty data array yields [].
                    JsonArray items = batch.get("data").getAsJsonArray();

                    JsonArray sdkObjects = new JsonArray();
                    for (int i = 0; i < items.size(); i++) {
                        sdkObjects.add(items.get(i).getAsJsonObject().get("sdk").getAsJsonObject());
                    }

                    completion.onOperationCompletion(sdkObjects.toString());

                } else {
                    handleError(completion, response);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if (t instanceof JsonSyntaxException)
                    completion.onOperationFailed(Constants.ERROR_CODE_INVALID_OPERATION_ID, Constants.ERROR_MESSAGE_INVALID_OPERATION_ID);
                else
                    completion.onOperationFailed(Constants.ERROR_CODE_NO_NETWORK, Constants.ERROR_MESSAGE_NO_NETWORK);
            }
        };
    }

    /**
     * Sends the token together with device details (OS release, brand plus model, brand, and a
     * device id) to the token check; the caller's callback receives the raw result.
     */
    protected void validateToken(Context context, String userId, String token, Callback<JsonObject> callback) {
        String osVersion = "Android " + Build.VERSION.RELEASE;
        String deviceModel = Build.BRAND + " " + Build.MODEL;
        String marca = Build.BRAND;
        String idDevice = DeviceIdProvider.getDeviceId(context);
        ServiceGenerator.createService(UsersInterface.class)
                .isValidToken(userId, token, 1, idDevice, deviceModel, osVersion, marca, null, null)
                .enqueue(callback);
    }

    protected void setUserToken(@NonNull String userToken) {
        // An empty token is rejected before any state is touched.
        if (userToken.isEmpty())
            throw new IllegalArgumentException("Must use a valid token");

        // logout runs first because clearSession empties userToken and clears preferences; running
        // it afterwards would wipe the new token.
        this.logout(this.getContext());
        this.userToken = userToken;
        // Persisted so initialize can restore it on the next start.
        PrefsStore.writeStringPref("ixvaza.key_sdk_user_token", userToken, "IxvaZa", this.getContext());
    }

    public String getUserToken() {
        return userToken;
    }

    protected boolean isSessionActive() {
        // A session counts as active only when both user and settings are loaded.
        return this.user != null && this.setting != null;
    }

    protected boolean isLoggedIn() {
        return isSessionActive();
    }

    // Drops the in-memory session once the server's session timeout has passed
    protected void checkSession() {
        // Example: sessionTimeout 900 gives expireTime 900000, so a check more than 900000 ms
        // after the last update drops user and settings; with expireTime 0 nothing is dropped.
        if (expireTime > 0 && System.currentTimeMillis() - lastResponseOkTime > expireTime) {
            this.user = null;
            this.setting = null;
        }
    }

    protected void runWithSession(@NonNull SessionCallback callback) {
        // Expiry is checked first so an outdated in-memory session leads to revalidation in
        // ensureSession instead of being reused.
        checkSession();
        ensureSession(callback);
    }

    protected void changeLogo(@NonNull Bitmap image, @NonNull OperationCompletion completion, @NonNull Context context) {
        uploadProfileImage(image, completion, context);
    }

    protected void retrievePaymentInfo(@Nullable Integer operationId, @Nullable Integer externalReference, @NonNull OperationCompletion completion) {
        // These public-facing names delegate to the request methods above with the same arguments.
        getOperationInfo(operationId, externalReference, completion);
    }

    protected void sendReceipt(@Nullable Integer operationId, @Nullable Integer externalReference, @NonNull String email, @NonNull OperationCompletion completion) {
        sendInvoice(operationId, externalReference, email, completion);
    }

    protected void downloadReceiptPdf(@Nullable Integer operationId, @Nullable Integer externalReference, @NonNull FileDownloadCompletion completion, @NonNull Context appContext) {
        downloadInvoicePdf(operationId, externalReference, completion, appContext);
    }

    protected void retrieveBatchInfo(@NonNull OperationCompletion completion) {
        getBatchInfo(completion);
    }

    public void logout(final Context context) {
        this.clearSession(context);
    }

    /**
     * Nulling boughtReaderName makes the next lookup reload it from preferences, which by then
     * have been cleared for the given context.
     */
    protected void clearSession(Context context) {
        this.user = null;
        this.setting = null;
        this.readerPurchased = false;
        this.boughtReaderName = null;
        this.userToken = "";
        PrefsStore.clearPrefs(context);
    }

    public void updateSession(Context context, String loginResponse) {
        JSONObject jsonResponse;
        try {
            // Text that is not JSON clears the whole session and stops here.
            jsonResponse = new JSONObject(loginResponse);
        } catch (JSONException e) {
            this.clearSession(context);
            return;
        }

        try {
            // A missing or empty selectedReader jumps to the catch; a present one is stored only
            // when no reader name is saved yet.
            String localBoughtReaderName = jsonResponse.getString("selectedReader");
            if (localBoughtReaderName.isEmpty()) throw new Exception();
            String boughtReaderInDb = boughtReaderName(getContext());
            if (boughtReaderInDb.isEmpty()) saveAndSetBoughtReaderName(localBoughtReaderName, getContext());
        } catch (Exception e) {

            // Without a usable selectedReader and with no saved name, a default is chosen from the
            // first registered reader type in the order DRD50, BLUEPAD, GARDAZO, falling back to
            // the mini pinpad resource string.
            String boughtReaderInDb = this.boughtReaderName(getContext());
            if (boughtReaderInDb.equals("")) {

                String defaultReaderName;

                if (AppConfig.ReaderRegistry.contains(Constants.ReaderType.DRD50))
                    defaultReaderName = getContext().getString(R.string.drd50Reader);
                else if (AppConfig.ReaderRegistry.contains(Constants.ReaderType.BLUEPAD))
                    defaultReaderName = getContext().getString(R.string.bluepadReader);
                else if (AppConfig.ReaderRegistry.contains(Constants.ReaderType.GARDAZO))
                    defaultReaderName = getContext().getString(R.string.gardazoReader);
                else
                    defaultReaderName = getContext().getString(R.string.gardazo_mini_pinpadReader);

                saveAndSetBoughtReaderName(defaultReaderName, getContext());
            }

        }

        // Writes a null value for the currency key before the new settings are applied.
        PrefsStore.writeStringPref("com.ixvaza.currency", null, "IxvaZaCommons", context);

        // User and settings are both parsed from the same full response text.
        saveAndSetUser(loginResponse, context);
        saveAndSetSetting(loginResponse, context);
        // Each optional field sits in its own try, so a missing readerPurchased, buyReaderURL or
        // sessionTimeout leaves that value unchanged without stopping the rest.
        try {
            saveAndSetReaderPurchasedInfo(jsonResponse.getBoolean("readerPurchased"), context);
        } catch (JSONException ex) {
        }
        try {
            this.setBuyReaderUrl(jsonResponse.getString("buyReaderURL"));
        } catch (JSONException ex) {
        }

        try {
            // sessionTimeout arrives in seconds and is stored in milliseconds; the clock for
            // checkSession restarts here.
            long timeout = Long.valueOf(jsonResponse.getString("sessionTimeout"));
            setExpireTime(timeout * 1000);
            setLastResponseOkTime(System.currentTimeMillis());
        } catch (JSONException ex) {
        }

        try {
            // Installments are loaded only when the key is present and not JSON null; any failure
            // is printed and ignored.
            if (jsonResponse.has("installments") && !jsonResponse.isNull("installments")) {
                this.getPaymentMethodManager(context).loadFromJson(jsonResponse.getJSONArray("installments").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a current user; on success it stores both the bitmap and the profileImageUrl from the
     * reply on that user, then completes with the text success.
     */
    protected void uploadProfileImage(@NonNull final Bitmap image, @NonNull final OperationCompletion completion, @NonNull Context context) {
        SdkProfileSettingsFragment.uploadImage(image, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    getUser().setProfileImage(image);
                    getUser().setProfileImageUrl(response.body().get("profileImageUrl").getAsString());

                    completion.onOperationCompletion("success");

                } else {
                    handleError(completion, response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                completion.onOperationFailed(Constants.ERROR_CODE_NO_NETWORK, Constants.ERROR_MESSAGE_NO_NETWORK);
            }
        }, getUser(), context);
    }

    public PaymentData getCardInformation() {
        return cardInformation;
    }

    public void setCardInformation(PaymentData card) {
        cardInformation = card;
    }

    public User getUser() {
        return this.user;
    }

    public CurrentSale getSale() {
        return this.sale;
    }

    public void initSaleWith(double saleTotal, @Nullable String note, Context context) {
        // Needs settings to be loaded, since the sale takes its currencies from them.
        this.sale = new CurrentSale(saleTotal, context, setting.getCurrencies(), note);
    }

    public AppSettings getSetting() {
        return this.setting;
    }

    public String boughtReaderName(Context context) {
        // Loads from preferences only on first use; afterwards the cached value is returned.
        loadBoughtReaderName(context);
        return boughtReaderName;
    }

    public String getBoughtReaderName(Context context) {
        return boughtReaderName(context);
    }

    private void loadBoughtReaderName(Context context) {
        if (boughtReaderName == null)
            boughtReaderName = PrefsStore.readStringPref("com.ixvaza.bought_reader_name", "IxvaZaCommons", context);
    }

    public void saveAndSetBoughtReaderName(String readerName, Context context) {

        // Names that pass this check fall through the empty branch and are stored unchanged.
        if ((readerName.equals("drd50") &&
                AppConfig.ReaderRegistry.contains(Constants.ReaderType.DRD50)) ||
                (readerName.equals("bluepad") &&
                        AppConfig.ReaderRegistry.contains(Constants.ReaderType.BLUEPAD)) ||
                (readerName.equals("gardazo") &&
                        AppConfig.ReaderRegistry.contains(Constants.ReaderType.GARDAZO))) {


        } else {


            // Any other name is replaced by the first registered type, so bluepad with only
            // GARDAZO registered is stored as gardazo; if none of the three is registered the
            // given name is kept.
            if (AppConfig.ReaderRegistry.contains(Constants.ReaderType.DRD50)) {
                readerName = "drd50";
            } else if (AppConfig.ReaderRegistry.contains(Constants.ReaderType.BLUEPAD)) {
                readerName = "bluepad";
            } else if (AppConfig.ReaderRegistry.contains(Constants.ReaderType.GARDAZO)) {
                readerName = "gardazo";
            }


        }

        // Both the preference and the cache are updated, so later boughtReaderName calls see the
        // new value without reloading.
        PrefsStore.writeStringPref("com.ixvaza.bought_reader_name", readerName, "IxvaZaCommons", context);
        boughtReaderName = readerName;
    }

    public void saveAndSetUser(String loginResponse, Context context) {
        // Only a response that parses into a user is stored, under both the login data and user
        // keys, and a boolean flag from the parsed user is mirrored into the common preferences; a
        // failed parse keeps the current user.
        User loadedUser = UserJsonParser.parseUser(loginResponse);
        if (loadedUser != null) {
            PrefsStore.writeStringPref("com.ixvaza.login_data", loginResponse, "IxvaZa", context);
            PrefsStore.writeStringPref("com.ixvaza.user", loginResponse, "IxvaZa", context);
            this.user = loadedUser;
            PrefsStore.writeBooleanPref("com.ixvaza.useDecidirWs", loadedUser.isUseDecidirWs(), "IxvaZaCommons", context);
        }
    }

    public void saveAndSetSetting(String loginResponse, Context context) {
        AppSettings loadedSettings = AppSettingsJsonConverter.fromJson(loginResponse);
        // Same pattern for settings: a null parse result keeps the previous settings.
        if (loadedSettings != null) {
            PrefsStore.writeStringPref("com.ixvaza.settings", loginResponse, "IxvaZa", context);
            this.setting = loadedSettings;
        }
    }

    public void saveAndSetReaderPurchasedInfo(boolean readerPurchased, Context context) {
        // Only true is recorded; false leaves both the stored flag and the field as they were.
        if (readerPurchased) {
            PrefsStore.writeBooleanPref("com.ixvaza.user_bougth_reader", true, "IxvaZaCommons", context);
            this.readerPurchased = readerPurchased;
        }
    }

    public void setBuyReaderUrl(String buyReaderUrl) {
        this.buyReaderUrl = buyReaderUrl;
    }

    public String getBuyReaderUrl() {
        // Falls back to a fixed store address when no URL was received or it is empty.
        return (this.buyReaderUrl == null || this.buyReaderUrl.isEmpty())
                ? "https://www.reader-store.example"
                : buyReaderUrl;
    }

    /**
     * Subclasses map a payment method name to the class to open for it.
     */
    public abstract Class<?> paymentClassToGo(final String paymentMethod, Context context);

    public void setExpireTime(long timeout) {
        this.expireTime = timeout;
    }

    public void setLastResponseOkTime(long lastResponseOkTime) {
        this.lastResponseOkTime = lastResponseOkTime;
    }

    public PaymentMethodManager getPaymentMethodManager(Context context) {
        // Created once, with the context passed on that first call; later calls return the same
        // instance and ignore their context.
        if (paymentMethodManager == null) {
            paymentMethodManager = new PaymentMethodManager(context);
        }
        return paymentMethodManager;
    }

    public ClientManager getClientManager(Context context) {
        // Same lazy single-instance pattern as getPaymentMethodManager.
        if (clientManager == null)
            clientManager = new ClientManager(context);

        return clientManager;
    }

    public HistoryStore getHistory(Context context) {
        if (history == null)
            history = new HistoryStore(context);

        return history;
    }

    public void saveAndSetReaderWorkedInfoSended(boolean isSended, Context context) {
        // Persists the flag and mirrors it in memory; readerWorkedInfoSended returns the in-memory
        // copy.
        PrefsStore.writeBooleanPref("com.ixvaza.user_reader_work", isSended, "IxvaZaCommons", context);
        this.readerWorkedInfoSended = isSended;
    }

    public boolean readerWorkedInfoSended() {
        return this.readerWorkedInfoSended;
    }

    public void saveAndSetReaderFailedInfoSended(boolean isSended, Context context) {
        // Same pattern for the failure flag, read back through readerFailedInfoSended.
        PrefsStore.writeBooleanPref("com.ixvaza.user_reader_failed", isSended, "IxvaZaCommons", context);
        this.readerFailedInfoSended = isSended;
    }

    // Runs the callback right away when a session exists, otherwise revalidates the stored token first
    protected void ensureSession(@NonNull final SessionCallback callback) {
        // With user and settings in memory the action runs at once, with no network call.
        if (this.isSessionActive()) {
            callback.onSuccess();
        } else {
            // Revalidates with the stored token and no user id; a successful reply is applied
            // through updateSession before the action runs, so the action sees the refreshed user
            // and settings.
            this.validateToken(getContext(), null, getUserToken(), new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {
                        updateSession(context, response.body().toString());
                        callback.onSuccess();
                    } else {
                        // Any non-success status is treated as an expired session.
                        callback.onSessionExpired();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    callback.onNetworkError();
                }
            });
        }
    }

    public boolean readerFailedInfoSended() {
        return this.readerFailedInfoSended;
    }

    /**
     * Base failure callback shared by both completion types, so handleError can serve either.
     */
    public interface OperationFailedCallback {
        void onOperationFailed(int code, String error);
    }

    public interface OperationCompletion extends OperationFailedCallback {
        void onOperationCompletion(String sdkOperation);
    }

    public interface FileDownloadCompletion extends OperationFailedCallback {
        void onOperationCompletion(File file);
    }

    protected interface SessionCallback {
        void onSuccess();

        void onSessionExpired();

        void onNetworkError();
    }

    /**
     * Adapts SessionCallback for an action that reports through an OperationFailedCallback:
     * success runs execute, while an expired session or network error becomes the matching failure
     * code and message.
     */
    protected abstract class SessionCallbackAdapter implements SessionCallback {
        OperationFailedCallback callback;

        protected SessionCallbackAdapter(OperationFailedCallback callback) {
            this.callback = callback;
        }

        public abstract void execute();

        @Override
        public void onSuccess() {
            execute();
        }

        @Override
        public void onSessionExpired() {
            callback.onOperationFailed(Constants.ERROR_CODE_SESSION_EXPIRED, Constants.ERROR_MESSAGE_SESSION_EXPIRED);
        }

        @Override
        public void onNetworkError() {
            callback.onOperationFailed(Constants.ERROR_CODE_NO_NETWORK, Constants.ERROR_MESSAGE_NO_NETWORK);
        }
    }


}
