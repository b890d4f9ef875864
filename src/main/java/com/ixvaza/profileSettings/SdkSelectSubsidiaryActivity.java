/*
 * Lets the signed-in user switch subsidiary. The base screen reports a chosen index, this class
 * sends that subsidiary's id with the session token to the users service, and on success it
 * replaces the stored user and settings from the one reply, then closes with RESULT_OK.
 */
package com.ixvaza.profileSettings;

import com.ixvaza.model.AppSettings;
import com.ixvaza.model.SessionManager;
import com.ixvaza.model.User;
import com.ixvaza.utils.httpClient.LegacyContextCallback;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.UsersInterface;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

public class SdkSelectSubsidiaryActivity extends BaseSubsidiaryActivity {
    @Override
    User getCurrentUser() {
        return SessionManager.getInstance().getUser();
    }

    @Override
    void onSubsidiarySelected(int subsidiaryIndex) {
        loadingOverlay.show();
        // The index points into the current settings' subsidiaries list, so it must be within that
        // list's bounds.
        Call<JsonObject> request = ServiceGenerator.createService(UsersInterface.class).setSubsidiary(getCurrentUser().getToken(), getSetting().getSubsidiaries().get(subsidiaryIndex).getId());
        request.enqueue(new LegacyContextCallback<JsonObject>(this) {
            @Override
            public void handleSuccess(Response<JsonObject> response) {
                String res = response.body().toString();
                // One JSON string feeds both saves, so the reply has to hold the user data and the
                // settings data.
                SessionManager.getInstance().saveAndSetUser(res, SdkSelectSubsidiaryActivity.this);
                SessionManager.getInstance().saveAndSetSetting(res, SdkSelectSubsidiaryActivity.this);

                SdkSelectSubsidiaryActivity.this.setResult(RESULT_OK);
                closeScreen();
            }

            @Override
            public void handleHttpError(Call<JsonObject> call, Response<JsonObject> response) {
                super.handleHttpError(call, response);
                // Restore the previous selection
                checkedRadio.setChecked(true);
                pendingRadio.setChecked(false);
                // Hiding the overlay shown before the request lets the user pick again after the
                // error.
                loadingOverlay.hide();
                showChangeError();
            }
        });
    }

    @Override
    protected void initUi() {
        // Nothing to set up
    }

    @Override
    AppSettings getSetting() {
        return SessionManager.getInstance().getSetting();
    }
}
