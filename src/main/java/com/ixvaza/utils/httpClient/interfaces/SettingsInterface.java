/*
 * Declares two form POSTs for user settings, language and exchange rate, both returning raw bodies
 * that the caller must close.
 */
package com.ixvaza.utils.httpClient.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SettingsInterface {

	@FormUrlEncoded
	@POST("settings/setLanguage.json")
	 Call<ResponseBody> saveLanguage(@Field("token") String token, 
											 @Field("userId") int userId, 
											 @Field("language") String language);
	
	/**
	 * rate is a primitive double, so it is always sent, together with the currency code it applies
	 * to.
	 */
	@FormUrlEncoded
	@POST("settings/updateExchangeRate.json")
	 Call<ResponseBody> updateExchangeRate(@Field("userId") Integer userId, 
												 @Field("token") String token, 
												 @Field("rate") double rate,
												 @Field("code") String code);
}
