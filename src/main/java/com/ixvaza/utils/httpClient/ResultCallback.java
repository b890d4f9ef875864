/*
 * Retrofit callback that routes each outcome to one of three abstract handlers: 2xx responses by
 * body, other HTTP statuses by code and error body, and failures without a response by throwable.
 */
package com.ixvaza.utils.httpClient;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class
ResultCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            this.handleSuccess(response.body());
        } else {
            handleHttpError(response.code(), response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        handleFailure(t);
    }

    public abstract void handleSuccess(T response);
    public abstract void handleHttpError(int statusCode, ResponseBody body);
    public abstract void handleFailure(Throwable throwable);
}
