/*
 * Declares the Retrofit endpoints for the payment flow: installment and payment-method lookup,
 * payments, annulations, refunds, tip and holder-id updates, signature upload, EMV completion, and
 * prepaid refill and payment. Most calls are form POSTs that send explicit userId and token
 * fields, often alongside a caller-built @FieldMap. The v1 endpoints send only the token. Several
 * paths are declared more than once with different field sets or result types, so the chosen
 * method decides both what is sent and how the response body is decoded.
 */
package com.ixvaza.utils.httpClient.interfaces;

import android.support.annotation.Nullable;

import com.ixvaza.model.Installment;
import com.ixvaza.model.PaymentMethodConfig;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface OperationsInterface {

    /**
     * @return array of Installments
     */
    @FormUrlEncoded
    @POST("installments/getInstallments.json")
    Call<ArrayList<Installment>> getInstallments(@Field("userId") int userId,
                                                 @Field("token") String token,
                                                 @Field("bin") @Nullable String bin,
                                                 @Field("selectedReader") @Nullable String selectedReader,
                                                 @Field("serialNumber") @Nullable String serialNumber,
                                                 @Field("ksn") @Nullable String ksn,
                                                 @Field("track2data") @Nullable String track2data,
                                                 @Field("total") @Nullable String total,
                                                 @Field("from") @Nullable String origin);


    /**
     * Same path as the overload that returns ArrayList<Installment>. This one adds the enabled
     * flag, drops from, and returns a JsonObject. The two Java overloads differ only in the type
     * of the third parameter (Boolean or String), so a literal null third argument is ambiguous at
     * compile time and must be cast.
     */
    @FormUrlEncoded
    @POST("installments/getInstallments.json")
    Call<JsonObject> getInstallments(@Field("userId") int userId,
                                     @Field("token") String token,
                                     @Field("enabled") @Nullable Boolean enabled,
                                     @Field("bin") @Nullable String bin,
                                     @Field("selectedReader") @Nullable String selectedReader,
                                     @Field("serialNumber") @Nullable String serialNumber,
                                     @Field("ksn") @Nullable String ksn,
                                     @Field("track2data") @Nullable String track2data,
                                     @Field("total") @Nullable String total);

    /**
     * Same installments path again, but only total is sent besides the credentials. The body is
     * decoded into a LinkedHashMap, which keeps the server's key order. A null total is left out
     * of the form.
     */
    @FormUrlEncoded
    @POST("installments/getInstallments.json")
    Call<LinkedHashMap<String, PaymentMethodConfig>> getPaymentMethods(@Field("userId") int userId,
                                                                  @Field("token") String token,
                                                                  @Field("total") @Nullable Double total);

    @FormUrlEncoded
    @POST("payments/makePayment.json")
    Call<JsonObject> makePayment(@FieldMap Map<String,String> params,
                                 @Field("userId") int userId,
                                 @Field("token") String token,
                                 @Field("externalReference") @Nullable Integer externalReference);

    /**
     * Adds the external receipt, promotion id and real amount, each omitted when null. The form
     * keys PromotionId and realAmout are sent exactly as spelled here.
     */
    @FormUrlEncoded
    @POST("payments/makePayment.json")
    Call<JsonObject> makePayment(@FieldMap Map<String,String> params,
                                       @Field("userId") int userId,
                                       @Field("token") String token,
                                 @Field("externalReference") @Nullable Integer externalReference,
                                 @Field("externalReceipt") @Nullable String externalReceipt,
                                 @Field("PromotionId") @Nullable String promotionId,
                                 @Field("realAmout") @Nullable Double realAmout);

    /**
     * Annulation driven entirely by the caller's field map, with the reply decoded as a
     * JsonObject.
     */
    @FormUrlEncoded
    @POST("payments/annulation.json")
    Call<JsonObject> makeAnnulation(@FieldMap Map<String,String> params,
                                    @Field("userId") int userId,
                                    @Field("token") String token);

    /**
     * GET on the operations annulation path, with every value, including the optional pin, sent as
     * a query parameter. Null values are dropped from the URL.
     */
    @GET("operations/makeAnnulation.json")
    Call<ResponseBody> makeAnnulationJsonSDK(@Query("token") String token,
                                             @Query("userId") Integer userId,
                                             @Query("operationId") Integer operationId ,
                                             @Query("latitude") Float latitude ,
                                             @Query("longitude") Float longitude ,
                                             @Query("pin") @Nullable String pin );

    /**
     * Same path as makeAnnulation, but with explicit fields and a raw ResponseBody, which the
     * caller must read and close. pin and paymentMethod are omitted when null.
     */
    @FormUrlEncoded
    @POST("payments/annulation.json")
    Call<ResponseBody> annulation(@Field("token") String token,
                                  @Field("userId") Integer userId,
                                  @Field("operationId") Integer operationId ,
                                  @Field("latitude") Float latitude ,
                                  @Field("longitude") Float longitude ,
                                  @Field("pin") @Nullable String pin,
                                  @Field("paymentMethod") @Nullable String paymentMethod);

    /**
     * POSTs a form to the same operations/makeAnnulation.json path that makeAnnulationJsonSDK
     * calls with GET.
     */
    @FormUrlEncoded
    @POST("operations/makeAnnulation.json")
    Call<JsonObject> makeAnnulationWithoutCard(@FieldMap Map<String,String> params,
                                         @Field("userId") int userId,
                                         @Field("token") String token);

    /**
     * The Java parameter operationId is sent under the form key saleId. tipAmount is a primitive
     * double, so it is always present.
     */
    @FormUrlEncoded
    @POST("payments/adjustTip.json")
    Call<JsonObject> adjustTip(@Field("userId") int userId,
                                           @Field("token") String token,
                                 @Field("saleId") int operationId,
                                 @Field("tipAmount") double tipAmount);

    /**
     * Sends the holder's identification type and number together with the cvv for an existing
     * sale.
     */
    @FormUrlEncoded
    @POST("payments/savePersonalId.json")
    Call<JsonObject> savePersonalId(@Field("userId") int userId,
                                   @Field("token") String token,
                                   @Field("saleId") int saleId,
                                   @Field("holderIdentificationType") String holderIdentificationType,
                                   @Field("holderIdentificationNumber") String holderIdentificationNumber,
                                   @Field("cvv") String cvv);

    /**
     * Refund fields come only from params plus the credentials. A builder such as
     * CardPaymentParams must strip null values before the map gets here.
     */
    @FormUrlEncoded
    @POST("operations/makeRefund.json")
    Call<JsonObject> makeRefund(@FieldMap Map<String,String> params,
                                       @Field("userId") int userId,
                                       @Field("token") String token);

    /**
     * token, userId and saleId travel in the query string rather than as parts. The only part is
     * body, so the caller sets its name and media type when building it.
     */
    @Multipart
    @POST("payments/saveSignatureImage.json")
    Call<JsonObject> saveSignatureImage(@Query("token") String token,
                                       @Query("userId") int userId,
                                       @Query("saleId") int externalId,
                                       @Part MultipartBody.Part body);

    /**
     * Reports the outcome of an EMV operation by id. A null status is omitted from the form, and
     * the raw reply must be closed by the caller.
     */
    @FormUrlEncoded
    @POST("payments/operationCompletion.json")
    Call<ResponseBody> completeEmvOperation(@Field("userId") int userId,
                                            @Field("token") String token,
                                            @Field("operationId") int operationId,
                                            @Field("status") Boolean status);


    /**
     * The v1 refill path identifies the user by token alone, with no userId. amount is a primitive
     * double and is always sent.
     */
    @FormUrlEncoded
    @POST("v1/refills")
    Call<JsonObject> cashin(@Field("token") String token,
                            @Field("amount") double amount,
                            @Field("cardNumber") String cardNumber);


    @FormUrlEncoded
    @POST("v1/prepaid-payments")
    Call<JsonObject> makeVirtualWalletPayment(@FieldMap Map<String, String> params,
                                              @Field("token") String token,
                                              @Field("cardNumber") String cardNumber,
                                              @Field("pin") String pin);
}
