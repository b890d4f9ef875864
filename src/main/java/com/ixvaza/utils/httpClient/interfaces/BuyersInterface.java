/*
 * Declares the Retrofit endpoints for buyers: listing buyers and countries, saving or deleting a
 * buyer, uploading a buyer image, and emailing a sale receipt. Every call sends userId and token.
 */
package com.ixvaza.utils.httpClient.interfaces;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface BuyersInterface {
	
	@GET("buyers/getBuyers.json")
	 Call<JsonObject> getBuyers(@Query("userId") int userId, 
										  @Query("token") String token);
	
	@GET("buyers/getCountries.json")
	 Call<JsonObject> getCountries(@Query("userId") int userId, 
										  @Query("token") String token);
	
	@FormUrlEncoded
	@POST("buyers/saveBuyer.json")
	 Call<JsonObject> saveBuyer(@Field("userId") int userId, 
											@Field("token") String token,
											@FieldMap Map<String, String> params);
	
	/**
	 * This is a multipart request. The image goes in as a prebuilt MultipartBody.Part, which
	 * carries its own part name and media type.
	 */
	@Multipart
	@POST("buyers/saveImageBuyer.json")
	 Call<JsonObject> saveImageBuyer(@Part("userId") int userId, 
												@Part("token") String token,	
												@Part("buyerId") String buyerId,
												@Part("buyerHash") String buyerHash,
												@Part MultipartBody.Part buyerImage);
		
	@FormUrlEncoded
	@POST("buyers/deleteBuyer.json")
	 Call<JsonObject> deleteBuyer(@Field("userId") int userId, 
										   @Field("token") String token,
										   @Field("buyerId") String buyerId);
	
	/**
	 * Posts to the invoices path, not a buyers path, with a primitive saleId and the target email.
	 */
	@FormUrlEncoded
	@POST("invoices/sendInvoice.json")
	 Call<JsonObject> sendReceipt(@Field("userId") int userId, 
									   @Field("token") String token,
								   	   @Field("saleId") int saleId,
								   	   @Field("email") String email);
}
