/*
 * Sends a card sale to the payment service and applies the reply to the sale, the operation
 * history, the client list and the payment method. makePayment first attaches a CardTransaction
 * built from the sale, the payment method, the installment and the card, then enqueues the
 * Retrofit call. The anonymous Callback parses a successful body into an Operation and copies ids,
 * codes, card details, buyer and icon into the shared objects before calling
 * PaymentCallback.onSuccess. A 401 maps to onUnauthorized, a transport failure to
 * onConnectionError, and other failures to onError. For cards whose model is "emv", those other
 * failures go through reportError instead, which turns a two-character customCode into a result
 * tag for onDeclined.
 */
package com.ixvaza.payment.transaction;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ixvaza.data.PaymentData;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.CardTransaction;
import com.ixvaza.model.Client;
import com.ixvaza.model.ClientJson;
import com.ixvaza.model.ClientManager;
import com.ixvaza.model.Constants;
import com.ixvaza.model.HistoryStore;
import com.ixvaza.model.Operation;
import com.ixvaza.model.OperationJson;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.User;
import com.ixvaza.utils.httpClient.interfaces.OperationsInterface;
import com.ixvaza.utils.httpClient.params.SalePaymentParams;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardPayment {

    /**
     * Receives the outcome of makePayment; exactly one method is called for each request.
     */
    public interface PaymentCallback {
        void onSuccess(String resultTag, String sdkResponse);
        void onError(String message);
        void onDeclined(String resultTag, String message);
        void onUnauthorized();
        void onConnectionError();
    }

    public static void makePayment(final Context context,
                                   OperationsInterface operationsInterface,
                                   final CurrentSale sale,
                                   PaymentMethodConfig paymentMethod,
                                   final PaymentData card,
                                   int installment,
                                   User user,
                                   AppSettings settings,
                                   String selectedReader,
                                   final HistoryStore history,
                                   final ClientManager clientManager,
                                   Integer externalReference,
                                   final PaymentCallback paymentCallback) {

        // 1. Attach card transaction to the sale
        CardTransaction cardTransaction = new CardTransaction();
        cardTransaction.setStatus(Constants.PaymentType.CARD);
        cardTransaction.setNote(sale.getReference());
        cardTransaction.setReference(sale.getReference());
        cardTransaction.setAttempts(paymentMethod.getId());
        cardTransaction.setSequence(installment);
        cardTransaction.setCard(card);
        // The transaction is attached before the request parameters are built from the sale, and
        // the response handler later reaches the card through sale.getCardTransaction().
        sale.addCardTransaction(cardTransaction);

        // 2. Make Request
        operationsInterface.makePayment(SalePaymentParams.buildSaleParams(sale, context, settings.getCurrencies(), selectedReader), user.getId(), user.getToken(), externalReference).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // 3. Interpret response
                if (response.isSuccessful()) {

                    // Starts as "" and is assigned before parsing, so the catch block can pass the
                    // raw body text to onError when JSON parsing or a later lookup fails.
                    String responseBodyStr = "";
                    try {
                        responseBodyStr = response.body().toString();
                        JSONObject responseBody = new JSONObject(responseBodyStr);

                        // The operation id read here becomes the history key, the sale's operation
                        // id, its ticket number and its sale id.
                        Operation operation = OperationJson.parseOperation(responseBody);

                        history.getHistory().put(Integer.toString(operation.getId()), operation);

                        sale.setOperationId(operation.getId());
                        sale.setTicketNumber(Integer.toString(operation.getId()));

                        // An absent "sdk" key yields an empty string rather than an exception.
                        String sdkResponse = responseBody.has("sdk") ? responseBody.getString("sdk") : "";

                        // The server's cardholder name only fills a display name that is still
                        // empty; a name already on the card is kept.
                        if (responseBody.has("cardHolderName") && sale.getCardTransaction().getCard().getDisplayName().equals("")) {
                            sale.getCardTransaction().getCard().setDisplayName(responseBody.getString("cardHolderName"));
                        }

                        if (responseBody.has("pan")) {
                            String actualCardNumber = sale.getCardTransaction().getCard().getCardNumber();
                            // The server's PAN replaces the card number when none is set, and
                            // always replaces it for "manual" cards.
                            if (actualCardNumber == null || actualCardNumber.isEmpty() || sale.getCardTransaction().getCard().getModel().equals("manual")) {
                                sale.getCardTransaction().getCard().setCardNumber(responseBody.getString("pan"));
                            }
                        }

                        sale.setSaleId(operation.getId());

                        // getString throws JSONException when either key is missing, which jumps
                        // to the catch block; history and the sale fields set above stay updated
                        // in that case.
                        sale.setAuthCode(responseBody.getString("authorizationCode"));
                        sale.setReferenceNumber(responseBody.getString("referenceNumber"));

                        if (responseBody.has("buyer")) {
                            Client client = ClientJson.parseClient(responseBody.getJSONObject("buyer"));

                            LinkedHashMap<String, Client> clients = clientManager.getClients();
                            // A client with the same buyer key replaces the earlier entry; the
                            // whole client list is then persisted with save(context).
                            clients.put(client.getBuyerKey(), client);

                            clientManager.save(context);
                            sale.setBuyer(client);
                        }

                        // The QPS flag is only touched when authenticationType is present and
                        // non-empty; the comparison ignores case, so "QPS" and "qps" both set it
                        // true.
                        if (responseBody.has("authenticationType") && !responseBody.getString("authenticationType").isEmpty()) {
                            sale.setQpsAuthentication(responseBody.getString("authenticationType").toLowerCase().equals("qps"));
                        }

                        if (responseBody.has("issuerImageUrl")) {
                            // This mutates the PaymentMethodConfig passed in by the caller, so the
                            // new icon is visible outside this call.
                            paymentMethod.setIcon(responseBody.getString("issuerImageUrl"));
                        }

                        // Success always reports the same fixed result tag, whatever the response
                        // contains.
                        paymentCallback.onSuccess("8A023030", sdkResponse);

                    } catch (JSONException e) {

                        // For EMV cards a parse failure is reported as a decline with
                        // reportError's default tag and an empty message, not as an error.
                        if (card.getModel().equals("emv")) {
                            reportError(null, paymentCallback);
                        } else {
                            paymentCallback.onError(responseBodyStr);
                        }
                    }


                } else {

                    if (response.code() == 401) {
                        paymentCallback.onUnauthorized();
                    } else {
                        String error = "";
                        try {
                            // Any exception while reading the error body leaves the message empty
                            // instead of failing the callback.
                            error = response.errorBody().string();
                        } catch (Exception e) {
                            error = "";
                        }
                        if (card.getModel().equals("emv")) {
                            reportError(error, paymentCallback);
                        } else {
                            paymentCallback.onError(error);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Reached when no HTTP response was received at all.
                paymentCallback.onConnectionError();
            }
        });
    }

    /**
     * Appends each character's code as uppercase hex with no padding; for example "AB" gives "41"
     * + "42" = "4142", while a character below 0x10 contributes a single digit.
     */
    private static String toHex(String input) {
        char[] chars = input.toCharArray();
        StringBuilder hex = new StringBuilder();
        for (char c : chars) {
            hex.append(Integer.toHexString(c).toUpperCase());
        }
        return hex.toString();
    }

    /**
     * Builds a decline from a JSON error body shaped as {"response": {"message": ...,
     * "customCode": ...}}, starting from a default tag and an empty message; a null error keeps
     * both defaults.
     */
    private static void reportError(@Nullable String error, @NonNull PaymentCallback paymentCallback) {
        String resultTag = "8A025A33";
        String message = "";
        try {
            if (error != null) {
                // message is assigned before customCode is read, so if customCode is missing the
                // message is still passed to onDeclined with the default tag.
                message = new JSONObject(error).getJSONObject("response").getString("message");
                String customCode = new JSONObject(error).getJSONObject("response").getString("customCode");
                // Only a two-character customCode changes the tag: "AB" becomes "8A02" + "4142" =
                // "8A024142"; any other length keeps the default.
                if (customCode.length() == 2) {
                    String code = CardPayment.toHex(customCode);
                    resultTag = "8A02" + code;
                }
            }
            paymentCallback.onDeclined(resultTag, message);
        } catch (JSONException e) {
            // A body that isn't JSON, or lacks the expected keys, is logged and still reported as
            // a decline.
            Log.e("HARDCODED TLV", "Bad response");
            paymentCallback.onDeclined(resultTag, message);
        }
    }
}
