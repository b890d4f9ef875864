/*
 * Declares the Retrofit endpoints for batches: a paged list of batch closures, a read of payment
 * methods filtered by the enabled flag, and a batch close keyed by installmentId. The
 * payment-method read and the close are each declared twice on the same path. One version lets
 * Gson decode the body into a typed LinkedHashMap, and the other returns the raw JsonElement tree.
 */
package com.ixvaza.utils.httpClient.interfaces;

import com.ixvaza.model.PaymentMethodConfig;
import com.google.gson.JsonElement;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BatchApi {

    /**
     * The result type is Object, so Gson returns generic maps, lists and numbers instead of a
     * model. page is a primitive, so it is always sent.
     */
    @GET("v1/batchs/batchClousures")
    Call<Object> getBatchInfo(@Query("token") String token,
                                              @Query("userId") Integer userId,
                                              @Query("search") String search,
                                              @Query("page") int page);


    @GET("batch/getPaymentMethods.json")
    Call<JsonElement> getBatchJsonInfo(@Query("token") String token,
                                       @Query("userId") Integer userId,
                                       @Query("enabled") boolean enabled);

    /**
     * LinkedHashMap keeps the JSON key order, so payment methods come back in the order the server
     * lists them.
     */
    @GET("batch/getPaymentMethods.json")
    Call<LinkedHashMap<String, PaymentMethodConfig>> getBatchPaymentMethods(@Query("token") String token,
                                                                       @Query("userId") Integer userId,
                                                                       @Query("enabled") boolean enabled);


    /**
     * This is a form POST. If userId or installmentId is null, Retrofit leaves that field out of
     * the body.
     */
    @FormUrlEncoded
    @POST("batch/closeBatch.json")
    Call<LinkedHashMap<String, PaymentMethodConfig>> closeBatch(@Field("token") String token,
                                                           @Field("userId") Integer userId,
                                                           @Field("installmentId") String installmentId);

    @FormUrlEncoded
    @POST("batch/closeBatch.json")
    Call<JsonElement> closeBatchJson(@Field("token") String token,
                                     @Field("userId") Integer userId,
                                     @Field("installmentId") String installmentId);

}
