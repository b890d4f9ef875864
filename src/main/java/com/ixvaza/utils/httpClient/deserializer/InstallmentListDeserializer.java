/*
 * Turns a JSON array of config objects, or an object wrapping one under "data", into a
 * LinkedHashMap keyed by each config's alias. A private Gson with InstallmentDeserializer
 * registered decodes every element, so each entry gets the same field mapping.
 */
package com.ixvaza.utils.httpClient.deserializer;

import com.ixvaza.model.PaymentMethodConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

public class InstallmentListDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeInstallments(json, typeOfT, context);
    }

    public LinkedHashMap<String, PaymentMethodConfig> deserializeInstallments(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        LinkedHashMap<String, PaymentMethodConfig> installments = new LinkedHashMap<>();
        JsonArray jsonArray = null;
        // Any other shape, such as a primitive or an object without a data array, throws.
        if (json.isJsonArray()) {
            jsonArray = json.getAsJsonArray();
        } else {

            jsonArray = json.getAsJsonObject().get("data").getAsJsonArray();
        }

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(PaymentMethodConfig.class, new InstallmentDeserializer());

        Gson customGson = gsonBuilder.create();

        for (int i = 0; i < jsonArray.size(); i++) {

            PaymentMethodConfig installment = customGson.fromJson(jsonArray.get(i), PaymentMethodConfig.class);
            // Insertion order follows the array. A repeated installmentId overwrites the earlier
            // config but keeps its first position, e.g. ids 2, 5, 2 give keys "2" then "5".
            installments.put(installment.getAlias(), installment);

        }
        return installments;
    }

}
