/*
 * Declares one form POST that fetches a printable invoice as an undecoded body.
 */
package com.ixvaza.utils.httpClient.interfaces;

import android.support.annotation.Nullable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface InvoicesInterface {
	
	/**
	 * ResponseBody is passed through without conversion, so the caller must read the bytes and
	 * close the body. Null ids are omitted from the form.
	 */
	@FormUrlEncoded
	@POST("invoices/getToPrint.json")
	 Call<ResponseBody> downloadPdf(@Field("userId") int userId,
											  @Field("token") String token,
								  		      @Field("saleId") @Nullable Integer saleId,
											  @Field("externalReference") @Nullable Integer externalReference);
}
