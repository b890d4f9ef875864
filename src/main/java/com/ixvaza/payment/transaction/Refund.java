/*
 * Requests a refund of an earlier operation and records the result in the operation history.
 * buildRefundRequest assembles the request, refund wraps it in card parameters and enqueues it,
 * and refundCallback builds the Retrofit callback that handles the reply. On success the new
 * refund operation is stored in history; if the original operation is also there, it is marked
 * refunded and non-annullable, the refund is linked to it, and canRefund is recomputed from the
 * refunds not canceled. A 401 maps to onUnauthorized, other HTTP errors to onError with the error
 * body, and transport failures and JSON errors to onConnectionError.
 */
package com.ixvaza.payment.transaction;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvaza.data.PaymentData;
import com.ixvaza.model.HistoryStore;
import com.ixvaza.model.Operation;
import com.ixvaza.model.OperationJson;
import com.ixvaza.model.RefundRequest;
import com.ixvaza.model.User;
import com.ixvaza.utils.TripleDesEncryptor;
import com.ixvaza.utils.httpClient.interfaces.OperationsInterface;
import com.ixvaza.utils.httpClient.params.CardPaymentParams;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Refund {

    public interface RefundCallback {
        void onSuccess(Operation operation, String sdkResponse);
        void onError(String message);
        void onUnauthorized();
        void onConnectionError();
    }

    public static void refund(@Nullable String plainCardNumber,
                              int operationId,
                              double amount,
                              User user,
                              String currencyCode,
                              PaymentData data,
                              OperationsInterface operationsInterface,
                              String selectedReader,
                              HistoryStore store,
                              RefundCallback refundCallback) {

        // The call is asynchronous; the result reaches refundCallback only through the Callback
        // built by refundCallback(...).
        operationsInterface.makeRefund(
                CardPaymentParams.buildCardParams(buildRefundRequest(plainCardNumber, operationId, amount, user, currencyCode, data), selectedReader), user.getId(), user.getToken()
        ).enqueue(refundCallback(operationId, amount, currencyCode, data, store, refundCallback));
    }

    @NonNull
    private static Callback<JsonObject> refundCallback(final int operationId,
                                                       final double amount,
                                                       final String currencyCode,
                                                       final PaymentData data,
                                                       final HistoryStore historyStore,
                                                       final RefundCallback refundCallback) {
        return new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    try {
                        // The Gson body is converted to org.json through its string form so
                        // OperationJson can parse it.
                        String bodyStr = response.body().toString();
                        JSONObject jsonObject = new JSONObject(bodyStr);
                        Operation operation = OperationJson.parseOperation(jsonObject);

                        // Guardo la operacion
                        String newOperationId = Integer.toString(operation.getId());
                        // The refund operation is stored under its own id before the original
                        // operation is looked up.
                        historyStore.getHistory().put(Integer.toString(operation.getId()), operation);

                        String oldOperationId = Integer.toString(operationId);
                        // Actualizo datos de la operacion original
                        if (historyStore.getHistory().containsKey(oldOperationId)) {
                            Operation oldOperation = historyStore.getHistory().get(oldOperationId);

                            oldOperation.setCanAnnulate(false);
                            oldOperation.setHasRefund(true);
                            // Refunds are keyed by the new operation's id, so the same id arriving
                            // again replaces the earlier entry instead of adding to it.
                            oldOperation.getRefunds().put(newOperationId, operation);

                            // Sums only refunds not canceled, including the one just added; for
                            // example an original of 100 with refunds of 30 and 50 gives 80, which
                            // is below 100, so further refunds stay allowed.
                            double total = 0.0;
                            for (Operation op : oldOperation.getRefunds().values()) {
                                if (!op.getCanceled()) {
                                    total += op.getTotal();
                                }
                            }
                            // Once the total reaches or passes the original amount, for example 30
                            // + 50 + 20 = 100, canRefund becomes false.
                            if (total < oldOperation.getTotal()) {
                                oldOperation.setCanRefund(true);
                            } else {
                                oldOperation.setCanRefund(false);
                            }

                            // Writes the updated original back under the id it reports.
                            historyStore.getHistory().put(Integer.toString(oldOperation.getId()), oldOperation);

                            String sdkResponse = jsonObject.has("sdk") ? jsonObject.getString("sdk") : "";

                            refundCallback.onSuccess(operation, sdkResponse);
                        } else {
                            // Same sdk handling as above, with "" when the key is absent.
                            refundCallback.onSuccess(operation, jsonObject.has("sdk") ? jsonObject.getString("sdk") : "");
                        }
                        // History is saved after the caller's onSuccess has already run, in both
                        // branches.
                        historyStore.save();
                    } catch (JSONException e) {
                        // A JSON parsing failure on a successful HTTP response is reported as a
                        // connection error, not through onError.
                        refundCallback.onConnectionError();
                    }
                } else {

                    if (response.code() == 401) {

                        refundCallback.onUnauthorized();

                    } else {

                        String error = "";
                        try {
                            // Any failure while reading the error body yields an empty message.
                            error = response.errorBody().string();
                        } catch (Exception e) {
                            error = "";
                        }

                        refundCallback.onError(error);
                    }
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Called when no HTTP response was received.
                refundCallback.onConnectionError();
            }
        };
    }

    @NonNull
    public static RefundRequest buildRefundRequest(@Nullable String plainCardNumber,
                                                   int operationId,
                                                   double amount,
                                                   User user,
                                                   String currencyCode,
                                                   PaymentData data) {
        // Builds the request body only; it sends nothing and doesn't touch history.
        RefundRequest refund = new RefundRequest();
        refund.setSaleId(operationId);
        refund.setAmount(amount);
        // Without a plain card number no encrypted credential is set; with one, it is encrypted
        // with the user's token and Base64-encoded.
        if (plainCardNumber != null) {
            refund.setEncryptedCredential(TripleDesEncryptor.encryptToBase64(plainCardNumber, user.getToken()));
        }
        refund.setCurrencyCode(currencyCode);
        refund.setPaymentData(data);
        return refund;
    }


}
