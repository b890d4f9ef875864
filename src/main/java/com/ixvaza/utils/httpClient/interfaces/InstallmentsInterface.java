/*
 * Declares a single form POST for installments that merges caller-supplied fields with userId and
 * token.
 */
package com.ixvaza.utils.httpClient.interfaces;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface InstallmentsInterface {

	@FormUrlEncoded
	@POST("installments/getInstallments.json")
	 Call<JsonObject> getInstallments(@Field("userId") int userId, 
											@Field("token") String token,
											 @FieldMap Map<String, String> params);
}
