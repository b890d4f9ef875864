/*
 * Applies an already received refund response to the operation history and returns a RefundRequest
 * describing the completed refund. It records the refund operation, updates the original operation
 * when present exactly as Refund's callback does, and saves the history. It then fills the request
 * with the caller's sale id, amount, reason and payment data plus the new operation id,
 * authorization code, ICC tags and signature flags. Any exception inside is replaced by a plain
 * Exception with the message "Error parsing refund".
 */
package com.ixvaza.payment.transaction;

import com.ixvaza.data.PaymentData;
import com.ixvaza.model.HistoryStore;
import com.ixvaza.model.Operation;
import com.ixvaza.model.OperationJson;
import com.ixvaza.model.RefundRequest;
import com.google.gson.JsonObject;

import org.json.JSONObject;

@Deprecated
public class RefundParser {

    public static RefundRequest parseRefund(JsonObject responseBody,
                                            HistoryStore history,
                                            final int operationId,
                                            final double amount,
                                            final String reason,
                                            final PaymentData data) throws Exception {
        // The conversion from Gson to org.json runs outside the inner try, so its failure isn't
        // rewrapped.
        return parseRefund(new JSONObject(responseBody.toString()), history, operationId, amount, reason, data);
    }

    public static RefundRequest parseRefund(JSONObject responseBody,
                                            HistoryStore historyStore,
                                            final int operationId,
                                            final double amount,
                                            final String reason,
                                            final PaymentData data) throws Exception {

        try {
            Operation operation = OperationJson.parseOperation(responseBody);

            // guardo la operacion
            String newOperationId = Integer.toString(operation.getId());
            historyStore.getHistory().put(newOperationId, operation);

            String oldOperationId = Integer.toString(operationId);
            // Actualizo datos de la operacion original
            if (historyStore.getHistory().containsKey(oldOperationId)) {
                // The original is found by the operationId the caller passed, not by anything in
                // the response.
                Operation oldOperation = historyStore.getHistory().get(oldOperationId);

                oldOperation.setCanAnnulate(false);
                oldOperation.setHasRefund(true);
                oldOperation.getRefunds().put(newOperationId, operation);

                // Only refunds not canceled count; with an original of 50 and refunds of 20 plus
                // 30, the total of 50 is not below 50, so canRefund becomes false.
                double total = 0.0;
                for (Operation op: oldOperation.getRefunds().values()) {
                    if (!op.getCanceled()) {
                        total += op.getTotal();
                    }
                }
                if (total < oldOperation.getTotal()) {
                    oldOperation.setCanRefund(true);
                } else {
                    oldOperation.setCanRefund(false);
                }

                historyStore.getHistory().put(Integer.toString(oldOperation.getId()), oldOperation);
            }
            // History is saved whether or not the original operation was found, and before the
            // RefundRequest is built, so it stays saved even if a later step throws.
            historyStore.save();

            RefundRequest refund = new RefundRequest();
            refund.setSaleId(operationId);
            refund.setAmount(amount);
            refund.setReason(reason);
            refund.setPaymentData(data);

            // The new operation's id and authorization code come from the parsed response, while
            // the sale id stays the original operation's id.
            refund.setOperationId(operation.getId());
            refund.setAuthorizationCode(operation.getAuthorizationCode());
            // ICC tags are skipped when the key is present but JSON null.
            if (responseBody.has("iccResponseTags") && !responseBody.isNull("iccResponseTags")) {
                refund.setIccResponseTags(responseBody.getJSONObject("iccResponseTags"));
            }
            if (responseBody.has("iccResponseTagsComplete")) {
                refund.setIccResponseTagsComplete(responseBody.getString("iccResponseTagsComplete"));
            }
            // As with payments, the key's presence marks a signature as requested and its value
            // decides whether it is required.
            if (responseBody.has("showSignature")) {
                refund.setSignatureRequested(true);
                refund.setSignatureRequired(responseBody.getBoolean("showSignature"));
            }

            return refund;
        } catch (Exception e) {
            throw new Exception("Error parsing refund");
        }
    }
}
