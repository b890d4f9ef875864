/*
 * Retrofit callback that reports through a LoadingListener. Every outcome first calls hideLoading;
 * success then passes the decoded body to handleSuccess, while HTTP errors and failures are turned
 * into text by ErrorMessages. The listener must be non-null.
 */
package com.ixvaza.utils.httpClient;

import android.content.Context;

import com.ixvaza.model.ErrorMessages;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ProgressCallback<T> implements Callback<T> {

    private LoadingListener listener;
    private Context context;

    public ProgressCallback(LoadingListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        listener.hideLoading();
        if (response.isSuccessful()) {
            this.handleSuccess(response.body());
        } else {
            handleHttpError(response.code(), response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        listener.hideLoading();
        handleFailure(t);
    }

    public abstract void handleSuccess(T response);

    /**
     * Status 401 goes to showMessage and other codes to showError. hideLoading runs again here
     * after onResponse already called it, so listeners must tolerate repeats.
     */
    public void handleHttpError(int statusCode, ResponseBody response) {
        listener.hideLoading();
        if (statusCode == 401) {
            listener.showMessage(ErrorMessages.translateHttpError(statusCode, response, context));
        } else
            listener.showError(ErrorMessages.translateHttpError(statusCode, response, context));
    }

    public void handleFailure(Throwable t) {
        listener.hideLoading();
        listener.showError(ErrorMessages.noConnectionMessage(t, context));
    }
}
