/*
 * Gson deserializer that builds a PaymentMethodConfig from one JSON object. deserialize delegates
 * to deserializeInstallment, which reads a few required keys and URL-decodes the text ones. It
 * then copies each optional key only when it is present and not JSON null, so absent keys leave
 * the matching setters uncalled. Nested data becomes Currency, Contact and Installment objects
 * appended to the config's lists. InstallmentListDeserializer registers this class to decode every
 * element of a list.
 */
package com.ixvaza.utils.httpClient.deserializer;

import com.ixvaza.model.Constants;
import com.ixvaza.model.Contact;
import com.ixvaza.model.Currency;
import com.ixvaza.model.Installment;
import com.ixvaza.model.PaymentMethodConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class InstallmentDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeInstallment(json, typeOfT, context);
    }


    public PaymentMethodConfig deserializeInstallment(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        PaymentMethodConfig installment = new PaymentMethodConfig();
        JsonObject jsonObject = json.getAsJsonObject();

        // installmentId, type, name and enabled are read without a presence check, so a missing
        // one makes the call fail; only the name failure is turned into a JsonParseException.
        // installmentId is stored twice, e.g. 7 gives id 7 and alias "7", and the alias becomes
        // the map key in InstallmentListDeserializer.
        installment.setId(jsonObject.get("installmentId").getAsInt());
        installment.setAlias(Integer.toString(jsonObject.get("installmentId").getAsInt()));
        // The same type string is also passed to setCurrency further down.
        installment.setColor(jsonObject.get("type").getAsString());

        try {
            // UTF-8 URL decoding turns "A%20B" or "A+B" into "A B". A malformed escape or a
            // missing name ends in JsonParseException.
            installment.setCode(URLDecoder.decode(jsonObject.get("name").getAsString(), "UTF-8"));
        }
        catch (Exception ex){
            throw new JsonParseException("No se puede decodificar nombre");
        }

        installment.setActive(jsonObject.get("enabled").getAsBoolean());
        // Image addresses are decoded the same way, and any decoding failure aborts the whole
        // object.
        if(jsonObject.has("imageUrl") && !jsonObject.get("imageUrl").isJsonNull()) {
            try {
                installment.setIcon(URLDecoder.decode(jsonObject.get("imageUrl").getAsString(), "UTF-8"));
            }
            catch (Exception ex){
                throw new JsonParseException("No se puede decodificar imagen");
            }
        }
        if(jsonObject.has("imageSmallUrl") && !jsonObject.get("imageSmallUrl").isJsonNull()) {
            try {
                installment.setImageUrl(URLDecoder.decode(jsonObject.get("imageSmallUrl").getAsString(), "UTF-8"));
            } catch (Exception ex) {
                throw new JsonParseException("No se puede decodificar imagen pequeña");
            }
        }
        // startDate feeds setBrandCode and endDate feeds setBrandName, each as the raw string.
        if(jsonObject.has("startDate") && !jsonObject.get("startDate").isJsonNull()) {installment.setBrandCode(jsonObject.get("startDate").getAsString());}
        if(jsonObject.has("endDate") && !jsonObject.get("endDate").isJsonNull()) {installment.setBrandName(jsonObject.get("endDate").getAsString());}
        if(jsonObject.has("type") && !jsonObject.get("type").isJsonNull()) {installment.setCurrency(jsonObject.get("type").getAsString());}

        // A Currency is built only when currency and currencySymbol are present and at least one
        // of es or en is. For example, {"currency":"X","currencySymbol":"%24","es":"Peso"} yields
        // symbol "$", nameEs "Peso" and no nameEn, stored with setIssuer.
        if(jsonObject.has("currency") && !jsonObject.get("currency").isJsonNull() && jsonObject.has("currencySymbol") && !jsonObject.get("currencySymbol").isJsonNull() && ( (jsonObject.has("es") && !jsonObject.get("es").isJsonNull()) || (jsonObject.has("en") && !jsonObject.get("en").isJsonNull()) )){
            Currency currency = new Currency();
            currency.setCode(jsonObject.get("currency").getAsString());
            try {
                currency.setSymbol(URLDecoder.decode(jsonObject.get("currencySymbol").getAsString(), "UTF-8"));
                if (jsonObject.has("es") && !jsonObject.get("es").isJsonNull()) currency.setNameEs(URLDecoder.decode(jsonObject.get("es").getAsString(), "UTF-8"));
                if (jsonObject.has("en") && !jsonObject.get("en").isJsonNull()) currency.setNameEn(URLDecoder.decode(jsonObject.get("en").getAsString(), "UTF-8"));
            }
            catch (Exception ex){
                // A decoding failure in any of the three names aborts the whole object.
                throw new JsonParseException("No se puede decodificar currency");
            }

            installment.setIssuer(currency);
        }
        // Each remaining flag or value is copied only when present and non-null; a value of the
        // wrong JSON type can still throw out of deserialize.
        if(jsonObject.has("forSale") && !jsonObject.get("forSale").isJsonNull()) installment.setCompensated(jsonObject.get("forSale").getAsBoolean());
        if(jsonObject.has("forRefund") && !jsonObject.get("forRefund").isJsonNull()) installment.setOffline(jsonObject.get("forRefund").getAsBoolean());
        if(jsonObject.has("manualEntryAvailable") && !jsonObject.get("manualEntryAvailable").isJsonNull()) installment.setDefault(jsonObject.get("manualEntryAvailable").getAsBoolean());
        if(jsonObject.has("lastCloseDateTime") && !jsonObject.get("lastCloseDateTime").isJsonNull())installment.setCardType(jsonObject.get("lastCloseDateTime").getAsString());
        if(jsonObject.has("hasToClose") && !jsonObject.get("hasToClose").isJsonNull())installment.setSelected(jsonObject.get("hasToClose").getAsBoolean());
        if(jsonObject.has("terminalID") && !jsonObject.get("terminalID").isJsonNull())installment.setLabel(jsonObject.get("terminalID").getAsString());
        // totalAmount is read as a double into setMinAmount, and securityCodeLength as an int into
        // setSortOrder.
        if(jsonObject.has("totalAmount") && !jsonObject.get("totalAmount").isJsonNull())installment.setMinAmount(jsonObject.get("totalAmount").getAsDouble());
        if(jsonObject.has("lastTrxId") && !jsonObject.get("lastTrxId").isJsonNull())installment.setTitle(jsonObject.get("lastTrxId").getAsString());
        if(jsonObject.has("securityCodeLength") && !jsonObject.get("securityCodeLength").isJsonNull())installment.setSortOrder(jsonObject.get("securityCodeLength").getAsInt());
        if(jsonObject.has("requirePin") && !jsonObject.get("requirePin").isJsonNull()) installment.setEnabled(jsonObject.get("requirePin").getAsBoolean());
        if(jsonObject.has("emvConfigurationVersion") && !jsonObject.get("emvConfigurationVersion").isJsonNull())installment.setName(jsonObject.get("emvConfigurationVersion").getAsString());


        // Each emvAIDs element must be an object with aid and name, which fill a Contact's phone
        // and name; a bad element throws out of deserialize. Contacts are appended to
        // getInstallments() rather than replacing what is there.
        if(jsonObject.has("emvAIDs") && !jsonObject.get("emvAIDs").isJsonNull()) {
            JsonArray jsonArray = jsonObject.get("emvAIDs").getAsJsonArray();
            for (int i=0;i<jsonArray.size();i++) {
                Contact contact = new Contact();
                contact.setPhone(jsonArray.get(i).getAsJsonObject().get("aid").getAsString());
                contact.setName(jsonArray.get(i).getAsJsonObject().get("name").getAsString());

                installment.getInstallments().add(contact);

            }
        }

        // installments is an object keyed by numeric strings. One bad entry is printed and skipped
        // while the rest continue, and a non-object value is ignored entirely.
        if(jsonObject.has("installments") && !jsonObject.get("installments").isJsonNull()) {

            try{

                Set<Map.Entry<String, JsonElement>> installments = jsonObject.get("installments").getAsJsonObject().entrySet();

                Iterator<Map.Entry<String, JsonElement>> entries = installments.iterator();

                while (entries.hasNext()) {

                    Map.Entry<String, JsonElement> installmentArray = entries.next();

                    try {

                        // Integer.parseInt runs on the key, so a key such as "3a" throws here and
                        // skips just that entry.
                        int installmentId = Integer.parseInt(installmentArray.getKey());

                        // discountPercentage and interestPercentage are required per entry;
                        // PromotionId, Name and Payment are optional.
                        double discount = installmentArray.getValue().getAsJsonObject().get("discountPercentage").getAsDouble();

                        double interest = installmentArray.getValue().getAsJsonObject().get("interestPercentage").getAsDouble();

                        // These keys are case-sensitive, and when absent they leave the item's
                        // name and description null.
                        String promotionId = null;
                        if(installmentArray.getValue().getAsJsonObject().has("PromotionId")){
                            promotionId = installmentArray.getValue().getAsJsonObject().get("PromotionId").getAsString();
                        }
                        String promotionName = null;
                        if(installmentArray.getValue().getAsJsonObject().has("Name")) {
                            promotionName = installmentArray.getValue().getAsJsonObject().get("Name").getAsString();
                        }

                        // Payment stays -1 when absent or not numeric, because the empty catch
                        // swallows the failure.
                        double paymentId = -1;
                        try{
                            paymentId = installmentArray.getValue().getAsJsonObject().get("Payment").getAsDouble();
                        }
                        catch (Exception exPay){

                        }

                        // Discount wins over interest.
                        // {"3":{"discountPercentage":5,"interestPercentage":2}} gives a DISCOUNT
                        // item for id 3 with amountPaid 5, and
                        // {"6":{"discountPercentage":0,"interestPercentage":12.5}} gives INTEREST
                        // with 12.5. Zero or negative values in both give NONE with amountPaid
                        // unset.
                        if (discount > 0) {
                            // The third constructor argument is -1 on every branch.
                            Installment installmentItem = new Installment(installmentId, paymentId, -1, Constants.AdjustmentType.DISCOUNT);
                            installmentItem.setAmountPaid(discount);
                            installmentItem.setName(promotionId);
                            installmentItem.setDescription(promotionName);
                            installment.getSortedOptions().add(installmentItem);
                        } else if (interest > 0) {
                            Installment installmentItem = new Installment(installmentId,  paymentId, -1, Constants.AdjustmentType.INTEREST);
                            installmentItem.setAmountPaid(interest);
                            installmentItem.setName(promotionId);
                            installmentItem.setDescription(promotionName);
                            installment.getSortedOptions().add(installmentItem);
                        } else {
                            Installment installmentItem = new Installment(installmentId, paymentId, -1, Constants.AdjustmentType.NONE);
                            installmentItem.setName(promotionId);
                            installmentItem.setDescription(promotionName);
                            installment.getSortedOptions().add(installmentItem);
                        }

                    } catch (Exception exIns) {
                        exIns.printStackTrace();
                    }

                }

            }
            catch (Exception ex){

            }

        }

        // Tip settings: hasTip feeds setFeeIncluded and maxTipAmount feeds setRate.
        if(jsonObject.has("hasTip") && !jsonObject.get("hasTip").isJsonNull())installment.setFeeIncluded(jsonObject.get("hasTip").getAsBoolean());

        if(jsonObject.has("maxTipAmount") && !jsonObject.get("maxTipAmount").isJsonNull())installment.setRate(jsonObject.get("maxTipAmount").getAsDouble());

        // Each tipsToShow element must be numeric and is appended to getAmounts(); a non-numeric
        // one throws out of deserialize.
        if(jsonObject.has("tipsToShow") && !jsonObject.get("tipsToShow").isJsonNull()) {
            JsonArray jsonArray = jsonObject.get("tipsToShow").getAsJsonArray();
            for (int i=0;i<jsonArray.size();i++)installment.getAmounts().add(jsonArray.get(i).getAsDouble());
        }

        if(jsonObject.has("paymentMethodName") && !jsonObject.get("paymentMethodName").isJsonNull())installment.setLogoUrl(jsonObject.get("paymentMethodName").getAsString());
        if(jsonObject.has("paymentProductName") && !jsonObject.get("paymentProductName").isJsonNull())installment.setHint(jsonObject.get("paymentProductName").getAsString());
        if(jsonObject.has("requirePin") && !jsonObject.get("requirePin").isJsonNull())installment.setEnabled(jsonObject.get("requirePin").getAsBoolean());

        // Unlike the keys above, a malformed customData is ignored and leaves the config's
        // description unset.
        if(jsonObject.has("customData") && !jsonObject.get("customData").isJsonNull()) {
            try {
                JsonObject customDataObject = jsonObject.get("customData").getAsJsonObject();
                if (customDataObject.has("payment_group_name") && !customDataObject.get("payment_group_name").isJsonNull()) installment.setDescription(customDataObject.get("payment_group_name").getAsString());
            }
            catch (Exception ex){

            }
        }

        // The returned config is the value InstallmentListDeserializer stores under its alias.
        return installment;
    }
}
