/*
 * Declares two endpoints on the same subsidiaries/uploadImage.json path. One is a form POST that
 * asks for the profile image to be deleted, and the other is a multipart POST that uploads a new
 * image.
 */
package com.ixvaza.utils.httpClient.interfaces;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface SubsidiaryInterface {

	/**
	 * The method name says delete, but it posts to the upload path. The deleteProfileImage flag is
	 * the only field besides the credentials.
	 */
	@FormUrlEncoded
	@POST("subsidiaries/uploadImage.json")
	 Call<JsonObject> deleteImageCommerce(@Field("token") String token, 
											     @Field("userId") int userId, 
											     @Field("deleteProfileImage") Boolean deleteProfileImage);
	
	/**
	 * token and userId go in the query string, and the image is the single multipart part.
	 */
	@Multipart
	@POST("subsidiaries/uploadImage.json")
	 Call<JsonObject> saveImageCommerce(@Query("token") String token, 
									          @Query("userId") int userId,
									          @Part MultipartBody.Part commerceImage);
}
