/*
 * Declares the Retrofit GET endpoints that read operations, either as an id-keyed LinkedHashMap of
 * Operation or as a raw JsonElement.
 */
package com.ixvaza.utils.httpClient.interfaces;

import android.support.annotation.Nullable;

import com.ixvaza.model.Operation;
import com.google.gson.JsonElement;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HistoryApi {

    @GET("operations/getOperations.json")
    Call<LinkedHashMap<String, Operation>> getOperation(@Query("token") String token,
                                                        @Query("userId") Integer userId,
                                                        @Query("operationId") int operationId);

    /**
     * Both ids may be null, and Retrofit omits null query values. A caller can therefore look up
     * an operation by operationId, by externalReference, or by both.
     */
    @GET("operations/getOperationInfo.json")
    Call<JsonElement> getOperationInfo(@Query("token") String token,
                                       @Query("userId") Integer userId,
                                       @Query("operationId") @Nullable Integer operationId,
                                       @Query("externalReference") @Nullable Integer externalReference);
}
