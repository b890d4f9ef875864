/*
 * Builds the form-field map for a sale from the current sale, its card transaction, the known
 * currencies and the selected reader. Fields shared by every sale come first: the serialized sale
 * JSON, the rounded total, the currency code, installment data and the location. The transaction
 * status then picks one of three branches. Cash and prepaid each add a few fields, while card adds
 * reader, invoice, holder, EMV, PIN, track, approval and tax fields. A final pass drops null
 * values so the map can go to a Retrofit @FieldMap.
 */
package com.ixvaza.utils.httpClient.params;

import android.content.Context;
import android.location.Location;

import com.ixvaza.model.Constants;
import com.ixvaza.model.Currency;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.TransactionJsonSerializer;
import com.ixvaza.model.CardTransaction;
import com.ixvaza.utils.LocationHelper;
import com.ixvaza.utils.MoneyFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SalePaymentParams {

    /**
     * sale.getCardTransaction() must be non-null, and so must its card in the prepaid and card
     * branches. selectedReader is used only in the card branch, where it must be non-null.
     */
    public static Map<String, String> buildSaleParams(CurrentSale sale, Context context, ArrayList<Currency> currencies, String selectedReader) {
        Map<String, String> params = new HashMap<>();
        CardTransaction cardTransaction = sale.getCardTransaction();

        // The whole sale is also sent serialized as JSON under saleInformationJson, next to the
        // flattened fields below.
        params.put("saleInformationJson", TransactionJsonSerializer.toJson(sale));
        // The total goes through MoneyFormatter.roundTo2Decimals before String.valueOf. The
        // currency code is resolved against the supplied currencies list and context.
        params.put("totalAmount", String.valueOf(MoneyFormatter.roundTo2Decimals(sale.getTotal())));
        params.put("currency",sale.resolveCurrencyCode(currencies,context));
        // forceTransaction is always present as 1 or 0. installmentId is always sent, even when it
        // is 0.
        params.put("forceTransaction", cardTransaction.isForceTransaction() ? "1" : "0");
        params.put("installmentId", Integer.toString(cardTransaction.getInstallmentId()));
        // installments is sent only when positive, so a count of 0 leaves the key out.
        if(cardTransaction.getInstallments() > 0)
            params.put("installments", Integer.toString(cardTransaction.getInstallments()));
        // When no last location is known, latitude and longitude are omitted.
        Location location = LocationHelper.getLastLocation();
        if(location != null){
            params.put("latitude", Double.toString(location.getLatitude()));
            params.put("longitude", Double.toString(location.getLongitude()));
        }
        // Cash sends the transaction amount as totalCash, rounded the same way as totalAmount, and
        // sends no card or reader fields.
        if(cardTransaction.getStatus() == Constants.PaymentType.CASH) {
            params.put("paymentMethod", "cash");
            params.put("totalCash", String.valueOf(MoneyFormatter.roundTo2Decimals(cardTransaction.getAmount())));
        }else if(cardTransaction.getStatus() == Constants.PaymentType.PREPAID) {
            params.put("paymentMethod", "prepaid");
            params.put("cardNumber", cardTransaction.getCard().getCardNumber());
            if(cardTransaction.getCard().getSecurityCode() != null) {
                params.put("securityCode", cardTransaction.getCard().getSecurityCode());
            }

        }else {
            // Only card payments send selectedReader, and an empty name becomes the default
            // literal.
            if( selectedReader.isEmpty()) //if it is empty use the default reader
            {
                selectedReader = "drd50";
            }
            params.put("selectedReader", selectedReader);
            params.put("paymentMethod", "card");
            // invoiceNumber comes from a non-empty auth code. isTaxRefund (1 when getReversed is
            // true, otherwise 0) is sent only together with it.
            if(cardTransaction.getAuthCode() != null && cardTransaction.getAuthCode().length() > 0){
                params.put("invoiceNumber",cardTransaction.getAuthCode());
                if(cardTransaction.getReversed()){
                    params.put("isTaxRefund","1");
                }else{
                    params.put("isTaxRefund", "0");
                }
            }
            //get the personal id
            if(cardTransaction.getCard().getHolderIdentificationType() != null){
                params.put("holderIdentificationType", cardTransaction.getCard().getHolderIdentificationType());
            }
            if(cardTransaction.getCard().getHolderIdentificationNumber() != null){
                params.put("holderIdentificationNumber", cardTransaction.getCard().getHolderIdentificationNumber());
            }

            //get the reader  service code
            if(cardTransaction.getCard().getServiceCode() != null){
                params.put("serviceCode",cardTransaction.getCard().getServiceCode());
            }
            //get the transaction type
            if(cardTransaction.getCard().getTransactionType() != null){
                params.put("transactionType" , cardTransaction.getCard().getTransactionType());
            }

            // This block runs only for contact reads. Contactless cards skip the serial, firmware,
            // EMV, PIN, fallback, battery, KSN and track fields.
            if(!cardTransaction.getCard().isContactless())
            {
                if(cardTransaction.getCard().getSerialNumber() != null){
                    params.put("serialNumber", cardTransaction.getCard().getSerialNumber());
                }

                if(cardTransaction.getCard().getFirmwareVersion() != null ){
                    params.put("firwareVersion", cardTransaction.getCard().getFirmwareVersion());
                }
                if(cardTransaction.getCard().getEmvTags() != null  && cardTransaction.getCard().getEmvTags().length()>0){
                    params.put("emvTags",cardTransaction.getCard().getEmvTags());
                }
                if(cardTransaction.getCard().getEmvApp() != null  && cardTransaction.getCard().getEmvApp().length()>0){
                    params.put("emvApp",cardTransaction.getCard().getEmvApp());
                }
                // pinOfflineInserted is sent only when true, and no 0 value is ever sent.
                // CardPaymentParams, by contrast, always sends 1 for contact reads.
                if(cardTransaction.getCard().isPinOfflineInserted()){
                    params.put("pinOfflineInserted","1");
                }

                if(cardTransaction.getCard().getPinBlock() != null  && cardTransaction.getCard().getPinBlock().length()>0){
                    params.put("pinBlock", cardTransaction.getCard().getPinBlock());
                }
                if(cardTransaction.getCard().getPinKsn() != null  && cardTransaction.getCard().getPinKsn().length()>0){
                    params.put("pinKsn",cardTransaction.getCard().getPinKsn());
                }


                //HERE WE ADD THE isFallback FIELD
                if(cardTransaction.getCard().isFallback()){
                    // isFallback is always present for contact reads, as 1 or 0.
                    params.put("isFallback","1");
                }
                else{
                    params.put("isFallback", "0");
                }

                // batteryCharge and ksn are put unconditionally. A null ksn is removed by the
                // final cleanup.
                params.put("batteryCharge", Double.toString(cardTransaction.getCard().getBatteryCharge()));
                params.put("ksn", cardTransaction.getCard().getKsn());

                // A non-empty track2data takes precedence. Otherwise a non-empty track1data and a
                // non-empty alternate track 2 are each sent, and the alternate goes under the
                // track2data key.
                if ( cardTransaction.getCard().getTrack2data() != null && cardTransaction.getCard().getTrack2data().length()>0 ){
                    params.put("track2data", cardTransaction.getCard().getTrack2data());

                }else{
                    if ( cardTransaction.getCard().getTrack1data() != null && cardTransaction.getCard().getTrack1data().length()>0 ){
                        params.put("track1data", cardTransaction.getCard().getTrack1data());
                    }
                    if ( cardTransaction.getCard().getTrack2Alt() != null && cardTransaction.getCard().getTrack2Alt().length()>0 ){
                        params.put("track2data", cardTransaction.getCard().getTrack2Alt());

                    }
                }

            }

            // The holder name and expiry date are sent only when non-empty.
            if ( cardTransaction.getCard().getCardHolderName() != null && cardTransaction.getCard().getCardHolderName().length()>0 ){
                params.put("cardHolderName", cardTransaction.getCard().getCardHolderName() );
            }

            if ( cardTransaction.getCard().getExpireDate() != null && cardTransaction.getCard().getExpireDate().length()>0 ){
                params.put("expireDate", cardTransaction.getCard().getExpireDate() );
            }

            // cardNumber is put even when it is null. In that case the final cleanup drops it
            // instead of Retrofit rejecting the map.
            params.put("cardNumber", cardTransaction.getCard().getCardNumber());

            if(cardTransaction.getCard().getSecurityCode() != null ){
                params.put("securityCode", cardTransaction.getCard().getSecurityCode());

            }
            // An approved transaction is typed pei and sends its note as transactionToken when the
            // note is non-empty, so getNote must be non-null here. Any other transaction sends an
            // empty type.
            if(cardTransaction.getApproved()){

                params.put("type", "pei" );

                if(!cardTransaction.getNote().isEmpty()){
                    params.put("transactionToken", cardTransaction.getNote());

                }
            }
            else{
                params.put("type", "" );
            }
            // Both amounts use Double.toString. For example, 12.5 is sent as 12.5 and 100 as
            // 100.0.
            params.put("invoiceTotalAmount", Double.toString(sale.getInvoiceTotalAmount()));
            params.put("taxableAmount",Double.toString(sale.getTaxableAmount()));
            // taxIndex is always sent as the fixed value 6.
            params.put("taxIndex", Integer.toString(6));

            // The transaction's reference is sent under pinBlockPaymentMethod when it is non-null.
            if(cardTransaction.getReference() != null ){
                params.put("pinBlockPaymentMethod", cardTransaction.getReference());
            }
        }




        // Every entry whose value is null is removed through the values view. For example, a cash
        // sale with no location keeps only its non-null keys, and Retrofit never sees a null
        // @FieldMap value, which it would reject.
        params.values().removeAll(Collections.singleton(null));

        return params;
    }

}
