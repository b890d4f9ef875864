/*
 * Declares one form POST that emails an invoice for a sale and returns the raw JSON tree.
 */
package com.ixvaza.utils.httpClient.interfaces;

import android.support.annotation.Nullable;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Invoices {

    /**
     * saleId and externalReference may each be null, and null fields are left out of the form.
     * Either id can identify the sale. If resend is null, it is omitted as well.
     */
    @FormUrlEncoded
    @POST("invoices/sendInvoice.json")
    Call<JsonElement> sendInvoice(@Field("token") String token,
                                    @Field("userId") int userId,
                                    @Field("saleId") @Nullable Integer saleId,
                                    @Field("externalReference") @Nullable Integer externalReference,
                                    @Field("email") String email,
                                    @Field("resend") Boolean resend);
}
