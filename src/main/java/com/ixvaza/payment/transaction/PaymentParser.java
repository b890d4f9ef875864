/*
 * Copies a payment response into a sale, a history map and the client list, covering the same
 * fields as CardPayment's success path plus ICC response tags and signature flags. The JsonObject
 * overload converts to org.json and delegates to the JSONObject overload. Any exception during the
 * copy is replaced by a plain Exception with the message "Error parsing payment".
 */
package com.ixvaza.payment.transaction;

import android.content.Context;

import com.ixvaza.model.Client;
import com.ixvaza.model.ClientJson;
import com.ixvaza.model.ClientManager;
import com.ixvaza.model.Operation;
import com.ixvaza.model.OperationJson;
import com.ixvaza.model.CurrentSale;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;

import org.json.JSONObject;

@Deprecated
public class PaymentParser {

    public static void parsePayment(JsonObject responseBody, CurrentSale sale, ClientManager clientManager, Context context, LinkedHashMap<String, Operation> historyStore) throws Exception {
        // The Gson-to-org.json conversion happens outside the inner try, so a JSONException here
        // propagates directly rather than being rewrapped.
        parsePayment(new JSONObject(responseBody.toString()), sale, clientManager, context, historyStore);
    }

    public static void parsePayment(JSONObject responseBody, CurrentSale sale, ClientManager clientManager, Context context, LinkedHashMap<String, Operation> historyStore) throws Exception {

        try {
            Operation operation = OperationJson.parseOperation(responseBody);

            // The history map is updated in place; no save is done here.
            historyStore.put(String.valueOf(operation.getId()), operation);

            sale.setOperationId(operation.getId());
            sale.setTicketNumber(Integer.toString(operation.getId()));
            if (responseBody.has("iccResponseTags")) {
                sale.setIccResponseTags(responseBody.getJSONObject("iccResponseTags"));
            }
            if (responseBody.has("iccResponseTagsComplete")) {
                sale.setIccResponseTagsComplete(responseBody.getString("iccResponseTagsComplete"));
            }
            // The presence of showSignature marks a signature as requested, and its boolean value
            // decides whether it is required; for example false gives requested true and required
            // false.
            if (responseBody.has("showSignature")) {
                sale.setSignatureRequested(true);
                sale.setSignatureRequired(responseBody.getBoolean("showSignature"));
            }
            if (responseBody.has("cardHolderName") && sale.getCardTransaction().getCard().getDisplayName().equals("")) {
                sale.getCardTransaction().getCard().setDisplayName(responseBody.getString("cardHolderName"));
            }

            if (responseBody.has("pan")) {
                String actualCardNumber = sale.getCardTransaction().getCard().getCardNumber();
                // Unlike CardPayment, the server's PAN only fills an empty card number; manual
                // cards keep theirs.
                if (actualCardNumber == null || actualCardNumber.isEmpty()) {
                    sale.getCardTransaction().getCard().setCardNumber(responseBody.getString("pan"));
                }
            }

            sale.setSaleId(operation.getId());

            // A missing authorizationCode or referenceNumber throws and is rewrapped, while the
            // history entry and sale fields set above remain.
            sale.setAuthCode(responseBody.getString("authorizationCode"));
            sale.setReferenceNumber(responseBody.getString("referenceNumber"));

            if (responseBody.has("buyer")) {
                Client client = ClientJson.parseClient(responseBody.getJSONObject("buyer"));

                LinkedHashMap<String, Client> clients = clientManager.getClients();
                clients.put(client.getBuyerKey(), client);

                // The client list is persisted with the buyer added or replaced under its buyer
                // key before the buyer is attached to the sale.
                clientManager.save(context);
                sale.setBuyer(client);
            }
        } catch (Exception e) {
            throw new Exception("Error parsing payment");
        }

    }

}
