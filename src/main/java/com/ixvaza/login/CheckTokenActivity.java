/*
 * Checks the stored session token with the server before opening the activity class named in the
 * intent, and shows a loading overlay while the call runs. A missing target class throws at once.
 * A successful reply refreshes the session from the response body, then starts the target with
 * this intent's extras and result forwarding, and finishes. An error status or a network failure
 * finishes with RESULT_CANCELED, error code 1003 and a session-expired message.
 */
package com.ixvaza.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.ixvaza.model.DeviceIdProvider;
import com.ixvaza.model.SessionManager;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.UsersInterface;
import com.ixvaza.view.LoadingOverlay;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

public class CheckTokenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target class is needed by goToTargetActivity, so a bad intent fails here and not
        // after the network call.
        if (!getIntent().hasExtra("com.ixvaza.activity_class")) {
            throw new IllegalArgumentException("Activity class to go after token check is missing");
        }

        setContentView(R.layout.check_token_activity_layout);
        LoadingOverlay loadingView = new LoadingOverlay(this, (FrameLayout) this.findViewById(R.id.main_frame));
        loadingView.show();

        String currentAuthToken = SessionManager.getInstance().getUserToken();
        validateToken(currentAuthToken);
    }

    /**
     * Sends the token with this device's OS, brand, model and ID to the server. The callback then
     * either continues to the target or reports the session as expired.
     */
    protected void validateToken(String authToken) {
        String deviceOS = "Android " + Build.VERSION.RELEASE;
        String deviceModel = Build.BRAND + " " + Build.MODEL;
        String deviceBrand = Build.BRAND;
        String deviceID = DeviceIdProvider.getDeviceId(getApplicationContext());
        UsersInterface service = ServiceGenerator.createService(UsersInterface.class);
        Call<JsonObject> callResponse = service.isValidToken(null, authToken, 1, deviceID, deviceModel,
                deviceOS, deviceBrand, null, null);

        callResponse.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Any non-2xx status is taken as an invalid token, just like a transport failure.
                if (response.isSuccessful()) {
                    // The session is updated before the target starts, so the target sees the
                    // refreshed data.
                    SessionManager.getInstance().updateSession(getApplicationContext(), response.body().toString());
                    goToTargetActivity();
                } else {
                    returnSessionExpired();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                returnSessionExpired();
            }
        });


    }

    private void goToTargetActivity() {
        Intent intent = new Intent(this, (Class) getIntent().getSerializableExtra("com.ixvaza.activity_class"));
        // Copies every extra, the target class included, so the target gets the same inputs the
        // caller sent here.
        intent.putExtras(getIntent().getExtras());
        // Because this activity finishes right away, result forwarding makes the target's result
        // go straight to whoever started this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    private void returnSessionExpired() {
        Intent resultIntent = new Intent();
        // Error code 1003 tells the caller the token check failed, whether the cause was a server
        // rejection or a network failure.
        resultIntent.putExtra("error_code", 1003);
        resultIntent.putExtra("error_message", "Session expired");
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();
    }
}
