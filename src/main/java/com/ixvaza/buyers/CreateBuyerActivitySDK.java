/*
 * Connects the buyer form to the session's sale, user and client cache, to a Retrofit
 * BuyersInterface service, and to the default client image service. The save and delete callbacks
 * follow the same pattern. They reset the form's request state in beforeResponse and pass success
 * to onSaveSuccess or onDeleteSuccess. On an HTTP error they show the body's "error" text, and on
 * a transport failure they show a connection dialog. After a save the form moves on to the SDK
 * success screen and forwards the result. Cancelling returns RESULT_CANCELED with error code 1000
 * to the caller.
 */
package com.ixvaza.buyers;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixvaza.model.Client;
import com.ixvaza.model.ClientManager;
import com.ixvaza.model.DefaultClientImageService;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.SessionManager;
import com.ixvaza.model.User;
import com.ixvaza.payment.SuccessPaymentActivitySDK;
import com.ixvaza.utils.ErrorDialogs;
import com.ixvaza.utils.httpClient.LegacyContextCallback;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.BuyersInterface;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateBuyerActivitySDK extends BuyerFormActivity {
    @Override
    public void setupDependencies() {

    }

    @Override
    protected BuyersInterface getBuyersService() {
        // Asks ServiceGenerator for the buyers API each time it is called, so no service instance
        // is kept on the activity.
        return ServiceGenerator.createService(BuyersInterface.class);
    }

    @Override
    protected void navigateBack() {

    }

    @Override
    protected Client loadBuyerByHash(final String buyerHash) {
        // Buyers are looked up by their hash in the session's client map, so only buyers already
        // cached there can be loaded.
        return getBuyersCache().getClients().get(buyerHash);
    }

    @Override
    protected Callback<JsonObject> createCountriesCallback() {
        return new LegacyContextCallback<JsonObject>(this) {
            @Override
            public void handleSuccess(final Response<JsonObject> response) {
                // parseCountries takes the country data as text, so the parsed JSON body is
                // serialized back to a string.
                parseCountries(response.body().toString());
            }
        };
    }

    @Override
    protected CurrentSale getSession() {
        return SessionManager.getInstance().getSale();
    }

    @Override
    protected Callback<JsonObject> createDeleteCallback() {
        return new LegacyContextCallback<JsonObject>(this) {
            @Override
            public void handleSuccess(final Response<JsonObject> response) {
                onDeleteSuccess();
            }

            @Override
            public void handleHttpError(final Call<JsonObject> call, final Response<JsonObject> response) {
                super.handleHttpError(call, response);
                // The error message comes from the body's "error" member. With no body, showError
                // receives null.
                final JsonObject errorObject = response.body();
                final String errorString = errorObject != null ? errorObject.get("error").getAsString() : null;
                showError(errorString);
            }

            @Override
            public void onFailure(final Call<JsonObject> call, final Throwable t) {
                super.onFailure(call, t);
                ErrorDialogs.showConnectionError(CreateBuyerActivitySDK.this);
            }

            @Override
            public void beforeResponse() {
                super.beforeResponse();
                // The request state is reset after the parent's beforeResponse step. This happens
                // in the shared hook, not in each outcome handler.
                resetRequestState();
            }
        };
    }

    @Override
    protected Callback<JsonObject> createSaveCallback(final Client client) {
        return new LegacyContextCallback<JsonObject>(this) {
            @Override
            public void handleSuccess(final Response<JsonObject> response) {
                final JsonObject buyerJson = response.body().getAsJsonObject();
                onSaveSuccess(buyerJson, client);
            }

            @Override
            public void handleHttpError(final Call<JsonObject> call, final Response<JsonObject> response) {
                super.handleHttpError(call, response);
                // Same error extraction as the delete callback: the "error" member of the body, or
                // null when there is no body.
                final JsonObject errorObject = response.body();
                final String errorString = errorObject != null ? errorObject.get("error").getAsString() : null;
                showError(errorString);
            }

            @Override
            public void onFailure(final Call<JsonObject> call, final Throwable t) {
                super.onFailure(call, t);
                ErrorDialogs.showConnectionError(CreateBuyerActivitySDK.this);
            }

            @Override
            public void beforeResponse() {
                super.beforeResponse();
                resetRequestState();
            }
        };
    }

    @Override
    protected User getCurrentUser() {
        return SessionManager.getInstance().getUser();
    }

    @Override
    protected ClientManager getBuyersCache() {
        return SessionManager.getInstance().getClientManager(this);
    }

    @Override
    protected Class getSaveImageServiceClass() {
        // Names the service class the base form uses to save the buyer's image.
        return DefaultClientImageService.class;
    }

    @Override
    protected Class getNextActivityClass() {
        return SuccessPaymentActivitySDK.class;
    }

    @Override
    @NonNull
    protected Intent createNextIntent() {
        // Keeps the base form's intent and adds FLAG_ACTIVITY_FORWARD_RESULT, so the success
        // screen's result reaches this activity's original caller.
        final Intent intent = super.createNextIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return intent;
    }

    @Override
    protected void goBackOrReturn() {
        // Sets a cancellation result with code 1000 and the message "User canceled" before the
        // base navigation runs. A result only reaches the caller if it is set before the activity
        // finishes.
        final Intent intent = new Intent();
        intent.putExtra("error_code", 1000);
        intent.putExtra("error_message", "User canceled");
        setResult(RESULT_CANCELED, intent);
        super.goBackOrReturn();
    }


}
