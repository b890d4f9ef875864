/*
 * Retrofit callback base that turns HTTP outcomes into toasts and hides an optional
 * LoadingOverlay. Retrofit calls onResponse or onFailure, and each first runs the beforeResponse
 * hook. A successful response then goes to the subclass's handleSuccess, a 404 or a network
 * failure shows a fixed string resource, and other errors go to handleHttpError. The overlay is
 * only touched when the two-argument constructor supplied it.
 */
package com.ixvaza.utils.httpClient;

import android.content.Context;
import android.widget.Toast;

import com.ixvaza.mpossdk.R;
import com.ixvaza.view.LoadingOverlay;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Deprecated
public abstract class ContextCallback<T> implements Callback<T> {

    protected Context context;
    protected LoadingOverlay listener;

    public ContextCallback(Context context) {
        this.context = context;
    }

    public ContextCallback(Context context, LoadingOverlay listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        beforeResponse();
        if (response.isSuccessful()) {
            this.handleSuccess(response);
        } else if (response.code() == 404) {
            Toast.makeText(this.context, this.context.getString(R.string.error_inesperado_404), Toast.LENGTH_LONG).show();
            if (this.listener != null) {
                this.listener.hide();
            }
        } else {
            handleHttpError(call, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        beforeResponse();
        Toast.makeText(this.context, this.context.getString(R.string.No_hay_conexion_a_internet), Toast.LENGTH_LONG).show();
        if (this.listener != null) {
            this.listener.hide();
        }
    }

    public void beforeResponse() {}

    public abstract void handleSuccess(Response<T> response);

    /**
     * Hides the overlay, then for any status but 401 reads the error body as JSON. For example,
     * {"response":{"message":"Bad card"}} toasts "Bad card". A missing body, non-JSON text or
     * absent keys all fall to the catch and show the 404 string. A 401 shows nothing.
     */
    public void handleHttpError(Call<T> call, Response<T> response) {
        if (this.listener != null) {
            this.listener.hide();
        }
        if (response.code() != 401) {
            try {
                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                String errorMessage = new JSONObject(jsonObject.get("response").toString()).get("message").toString();
                Toast.makeText(this.context, errorMessage, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(this.context, this.context.getString(R.string.error_inesperado_404), Toast.LENGTH_LONG).show();
            }
        }
    }

}
