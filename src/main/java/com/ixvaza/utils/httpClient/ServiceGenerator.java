/*
 * Static factory for Retrofit service interfaces. configure must run first: it stores the token,
 * base URL, Gson and version name and builds one shared Retrofit.Builder, and until then
 * createService throws IllegalStateException. Each createService call builds a fresh OkHttpClient
 * whose interceptor adds the token and version headers, then attaches that client to the shared
 * builder. Because the interceptor reads the static fields on every request, clearAuthToken or a
 * later configure changes the headers of services already created.
 */
package com.ixvaza.utils.httpClient;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {
    private static String authToken;
    private static String baseUrl;
    private static String appVersionName;
    private static Retrofit.Builder retrofitBuilder;
    private static Gson gson;

    public static void configure(@NonNull String authToken, @NonNull String baseUrl, @NonNull Gson gson, @NonNull String appVersionName) {
        ServiceGenerator.authToken = authToken;
        ServiceGenerator.appVersionName = appVersionName;
        ServiceGenerator.baseUrl = baseUrl;
        ServiceGenerator.gson = gson;
        // The builder captures baseUrl and gson now, so changing either needs another configure
        // call; token and version are read per request instead.
        retrofitBuilder = newRetrofitBuilder();
    }

    public static void clearAuthToken() {
        // An empty string rather than null keeps isNotInitialized false and makes the interceptor
        // skip the token header.
        ServiceGenerator.authToken = "";
    }

    public static <S> S createService(Class<S> serviceClass) throws IllegalStateException {
        // Default timeout of 120 seconds for connect and read.
        return createService(serviceClass, 120);
    }

    public static <S> S createService(Class<S> serviceClass, int timeout) throws IllegalStateException{
        if (isNotInitialized())
            throw new IllegalStateException("Service generator is not initialized");

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        Retrofit retrofit = buildRetrofit(httpClient, timeout);
        return retrofit.create(serviceClass);
    }

    private static Retrofit buildRetrofit(OkHttpClient.Builder httpClientBuilder, int timeout) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder();

                // The header is sent only when the token is non-empty, so requests after
                // clearAuthToken go without it.
                if (!authToken.isEmpty()) {
                    requestBuilder = requestBuilder.header("X-Authentication-TokenDev", authToken);
                }

                if(!appVersionName.isEmpty()){
                    requestBuilder = requestBuilder.header("AndroidApp-versionName", appVersionName);
                }


                // Reuses the original method and body so only headers change.
                Request request = requestBuilder.method(original.method(), original.body())
                        .build();

                return chain.proceed(request);
            }
        });

        // Zero or negative keeps OkHttp's own defaults. For example, 30 sets connect and read to
        // 30 s and leaves write untouched.
        if (timeout > 0){
            httpClientBuilder.connectTimeout(timeout, TimeUnit.SECONDS);
            httpClientBuilder.readTimeout(timeout, TimeUnit.SECONDS);
        }

        OkHttpClient client = httpClientBuilder.build();
        // Sets this client on the shared builder before building, so each Retrofit gets the client
        // made for this call.
        return retrofitBuilder.client(client).build();
    }

    private static Retrofit.Builder newRetrofitBuilder() {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        // callbacks on the main thread, as Retrofit hands them on a device
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .callbackExecutor(new Executor() {
                    public void execute(Runnable r) { mainThread.post(r); }
                })
                .addConverterFactory(GsonConverterFactory.create(gson));
    }


    private static String getBaseUrl() {
        return baseUrl;
    }


    private static boolean isNotInitialized() {
        return null == authToken
                || null == baseUrl
                || null == gson
                || null == retrofitBuilder;
    }
}
