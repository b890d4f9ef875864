/*
 * Declares the Retrofit endpoints for sessions and devices: login, token validation, password
 * reset, subsidiary choice, PIN check, and reader reporting and selection. login and resetPassword
 * send no token. The other calls send the token, and some also send userId.
 */
package com.ixvaza.utils.httpClient.interfaces;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UsersInterface {
	/**
	 * Device fields are sent on every login. versionCode and versionName are omitted when null.
	 */
	@FormUrlEncoded
	@POST("users/login.json")
		 Call<JsonObject> login(@Field("email") String email,
									  @Field("password") String password,
									  @Field("deviceId") String deviceId,
									  @Field("deviceModel") String deviceModel,
									  @Field("deviceOS") String deviceOS,
									  @Field("deviceBrand") String deviceBrand,
									  @Field("versionCode") @Nullable String versionCode,
									  @Field("versionName") @Nullable String versionName);

	/**
	 * userId is a String here, not the int or Integer used elsewhere. reload_data is a primitive
	 * int and is always sent.
	 */
	@FormUrlEncoded
	@POST("users/isValidToken.json")
	 Call<JsonObject> isValidToken(@Field("userId") String userId,
										  @Field("token") String token,
										  @Field("reload_data") int reloadData,
										  @Field("deviceId") String deviceId,
										  @Field("deviceModel") String deviceModel,
										  @Field("deviceOS") String deviceOS,
										  @Field("deviceBrand") String deviceBrand,
										  @Field("versionCode") @Nullable String versionCode,
										  @Field("versionName") @Nullable String versionName);

	/**
	 * One-argument overload on the reset path that returns a JsonObject.
	 */
	@FormUrlEncoded
	@POST("users/resetPassword.json")
	 Call<JsonObject> resetPassword(@Field("email") String email);

	/**
	 * Two-argument overload on the same path that adds the new password and returns a raw body,
	 * which the caller must close.
	 */
	@FormUrlEncoded
	@POST("users/resetPassword.json")
	 Call<ResponseBody> resetPassword(@Field("email") String email,
											 @Field("password") String password);

	/**
	 * Identifies the user by token only; no userId is sent.
	 */
	@FormUrlEncoded
	@POST("users/setSubsidiary.json")
	 Call<JsonObject> setSubsidiary(@Field("token") String token,
										   @Field("subsidiaryId") int subsidiaryId);

	@FormUrlEncoded
	@POST("users/checkPin.json")
	 Call<ResponseBody> checkPin(@Field("token") String token,
						  			   @Field("pin") String pin);

	/**
	 * success is a primitive boolean and is always sent as a form value.
	 */
	@FormUrlEncoded
	@POST("users/readers.json")
	 Call<ResponseBody> readers(@Field("token") String token,
										  @Field("deviceModel") String deviceModel,
										  @Field("deviceOS") String deviceOS,
										  @Field("success") boolean success);

	/**
	 * userId is a boxed Integer, so a null value leaves it out of the form.
	 */
	@FormUrlEncoded
	@POST("users/selectReader.json")
	Call<ResponseBody> selectReader(@Field("userId") Integer userId,
									@Field("token") String token,
									@Field("selectedReader") String selectedReader);

}
