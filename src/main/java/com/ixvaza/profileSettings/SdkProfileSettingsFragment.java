/*
 * SDK variant of the profile settings screen, reading the user and settings from the
 * SessionManager singleton. bindViews hides the base name and email views and fills SDK-specific
 * ones instead; image editing is hidden when canEditProfileImage is false. The buy-reader row is
 * hidden, and the close-session row logs out and finishes the host activity. Image upload and
 * delete go through SubsidiaryInterface with the user's token and id. An HTTP 401 on either sends
 * the user to LoginActivitySDK, forwarding this activity's extras.
 */
package com.ixvaza.profileSettings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.ixvaza.buyReader.SDKBuyReaderWebPageActivity;
import com.ixvaza.chooseReader.SdkChooseReaderActivity;
import com.ixvaza.image.SdkImageViewActivity;
import com.ixvaza.login.LoginActivitySDK;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.SessionManager;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.httpClient.LegacyContextCallback;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.SettingsInterface;
import com.ixvaza.utils.httpClient.interfaces.SubsidiaryInterface;
import com.google.gson.JsonObject;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SdkProfileSettingsFragment extends ProfileSettingsFragment {


    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        Typeface mainTypeface = FontLoader.getTypeface(getActivity(), 1);
        Typeface userNameTypeface = FontLoader.getTypeface(getActivity(), 4);

        if (!canEditProfileImage()) {
            view.findViewById(R.id.editIcon).setVisibility(View.GONE);
            profileImageButton.setVisibility(View.GONE);
            profileText.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps their layout space while the SDK views below show the
        // same name and email.
        userName.setVisibility(View.INVISIBLE);
        userEmail.setVisibility(View.INVISIBLE);

        TextView userNameSDK = (TextView) view.findViewById(R.id.userNameSDK);
        TextView userEmailSDK = (TextView) view.findViewById(R.id.userEmailSDK);

        userNameSDK.setTypeface(userNameTypeface);
        userNameSDK.setText(getUser().getName());
        userNameSDK.setVisibility(View.VISIBLE);

        userEmailSDK.setText(getUser().getEmail());
        userEmailSDK.setTypeface(mainTypeface);
        userEmailSDK.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setupBuyReader(View view, Typeface regularTypeface) {
        super.setupBuyReader(view, regularTypeface);

        // The row starts hidden. If it is shown, its listener opens the buy-reader web page with a
        // forward slide.
        sdkBuyReaderLayout.setVisibility(View.GONE);
        sdkBuyReaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getApplicationContext(), SDKBuyReaderWebPageActivity.class);
                startActivity(intent);
                ActivityTransitions.slideForward(getActivity());
            }
        });
    }

    @Override
    protected void setupCloseSession(View view, Typeface regularTypeface) {
        super.setupCloseSession(view, regularTypeface);
        closeSessionLayout.setVisibility(View.VISIBLE);
        closeSessionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs out first, then finishes the host activity rather than only leaving this
                // fragment.
                SessionManager.getInstance().logout(getContext());
                getActivity().finish();
            }
        });
    }

    @Override
    User getUser() {
        return SessionManager.getInstance().getUser();
    }

    @Override
    protected AppSettings getSettings() {
        return SessionManager.getInstance().getSetting();
    }

    @NonNull
    @Override
    protected String getAppVersion() {
        // A string resource prefix joined to a fixed literal.
        return getString(R.string.sdk_version) + "1.0.4";
    }

    @NonNull
    @Override
    protected String getSelectedReaderName() {
        return SessionManager.getInstance().boughtReaderName(getContext());
    }

    @NonNull
    @Override
    protected Class<?> getImageEditorClass() {
        return SdkImageViewActivity.class;
    }

    @NonNull
    @Override
    Class<?> getReaderOptionClass() {
        return SdkChooseReaderActivity.class;
    }

    @NonNull
    @Override
    Class<?> getSubsidiaryClass() {
        return SdkSelectSubsidiaryActivity.class;
    }

    @Override
    void showProfileImage(final Bitmap bitmap) {
        // The bitmap is saved locally before the upload starts. On success, onImageUploaded gets
        // both the response body and this same bitmap.
        saveProfileImage(bitmap);
        uploadImage(bitmap, new LegacyContextCallback<JsonObject>(getActivity(), loadingOverlay) {
            @Override
            public void handleSuccess(Response<JsonObject> response) {
                onImageUploaded(response.body(), bitmap);
            }

            @Override
            public void handleHttpError(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                super.handleHttpError(call, response);
                // 401: session expired, go back to login
                if(response.code() == 401) goToLogin();
            }
        }, getUser(), getContext());
    }

    @Override
    void deleteProfileImage() {
        // The loader is shown before the request. loadingOverlay is handed to the callback, and
        // removeProfileImage runs only on a successful response.
        showDeletingLoader();
        ServiceGenerator.createService(SubsidiaryInterface.class)
                .deleteImageCommerce(getUser().getToken(), getUser().getId(), true)
                .enqueue(new LegacyContextCallback<JsonObject>(getActivity(), loadingOverlay) {
                    @Override
                    public void handleSuccess(Response<JsonObject> response) {
                        removeProfileImage();
                    }

                    @Override
                    public void handleHttpError(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                        super.handleHttpError(call, response);
                        // Same 401 handling as the upload: the expired session goes back to login.
                        if(response.code() == 401) goToLogin();
                    }
                });
    }

    @Override
    protected Serializable getUsersService() {
        // A fresh provider is returned each time; its Serializable type lets it travel in an
        // Intent or Bundle.
        return new DefaultUsersProvider();
    }

    @Override
    protected String getUserEmail() {
        return SessionManager.getInstance().getUser().getEmail();
    }

    private void goToLogin() {
        Intent intent = LoginActivitySDK.createIntent(SdkProfileSettingsActivity.class, getContext());
        // This activity's extras are copied so the login screen gets the same inputs.
        // FLAG_ACTIVITY_FORWARD_RESULT hands any pending result request on to it before this
        // activity finishes.
        intent.putExtras(getActivity().getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Static so it can be called with an explicit user and context. enqueue runs the request
     * asynchronously and reports the outcome to the given callback.
     */
    public static void uploadImage(@NonNull Bitmap bitmap, @NonNull Callback<JsonObject> callback, @NonNull User user, @NonNull Context context) {
        ServiceGenerator.createService(SubsidiaryInterface.class, 30)
                .saveImageCommerce(user.getToken(), user.getId(), createImagePart(bitmap, context))
                .enqueue(callback);
    }

    @Override
    @NonNull
    protected SettingsInterface getApiInterface() {
        return ServiceGenerator.createService(SettingsInterface.class);
    }

    @Override
    void saveSettings(String settingsJson) {
        // Hands the raw settings JSON to SessionManager, which both stores and applies it.
        SessionManager.getInstance().saveAndSetSetting(settingsJson, getContext());
    }
}
