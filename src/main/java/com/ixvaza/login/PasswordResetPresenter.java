/*
 * Sends a password-reset request for an email through the Retrofit users service and reports
 * progress to a View2. The view shows loading before the call is enqueued. The callback hides it
 * in beforeResponse and signals onResetSuccess from handleSuccess, with LegacyContextCallback
 * deciding when each one fires.
 */
package com.ixvaza.login;

import android.content.Context;

import com.ixvaza.utils.httpClient.LegacyContextCallback;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.UsersInterface;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

public class PasswordResetPresenter implements LoginContract.Presenter {

    private LoginContract.View2 view;
    private Context context;

    public PasswordResetPresenter(Context context, LoginContract.View2 view) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void requestPasswordReset(String email) {

        view.showLoading();

        // A new service is built for every request, and enqueue runs the call asynchronously, so
        // this method returns before any result arrives.
        UsersInterface usersService = ServiceGenerator.createService(UsersInterface.class);
        Call<JsonObject> resetCall = usersService.resetPassword(email);

        resetCall.enqueue(new LegacyContextCallback<JsonObject>(context) {
            @Override
            public void handleSuccess(Response<JsonObject> response) {
                view.onResetSuccess();
            }

            @Override
            public void beforeResponse() {
                view.hideLoading();
            }
        });

    }

}
