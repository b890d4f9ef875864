/*
 * Builds the form-field map for a card refund from a RefundRequest, the card it carries and the
 * selected reader. Fields common to all cards go in first. Contact (non-contactless) reads then
 * add battery, EMV, PIN, KSN and track data. The last step removes every null value so the map can
 * be passed to a Retrofit @FieldMap.
 */
package com.ixvaza.utils.httpClient.params;

import android.location.Location;

import com.ixvaza.model.RefundRequest;
import com.ixvaza.utils.LocationHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * a parameters factory for the card payment style
 */
public class CardPaymentParams {

    /**
     * selectedReader must be non-null because isEmpty is called on it. refundRequest.getCard() is
     * read repeatedly and must be non-null.
     */
    public static Map<String, String> buildCardParams(RefundRequest refundRequest, String selectedReader) {
        Map<String, String> params = new HashMap<>();
        // An empty reader name is replaced by the default literal before it is stored.
        if(selectedReader.isEmpty())
        {
            selectedReader = "drd50";
        }



        params.put("amount", Double.toString(refundRequest.getAmount()));
        // The operation id is sent under both operationId and saleId, and the currency code under
        // both currencyCode and currency.
        params.put("operationId", Integer.toString(refundRequest.getOperationId()));
        params.put("saleId", Integer.toString(refundRequest.getOperationId()));
        params.put("currencyCode", refundRequest.getCurrencyCode());
        params.put("currency", refundRequest.getCurrencyCode());
        params.put("serialNumber", refundRequest.getCard().getSerialNumber());
        params.put("selectedReader",selectedReader);
        // When no last location is known (null), latitude and longitude are left out.
        Location location = LocationHelper.getLastLocation();
        if(location != null){
            params.put("latitude", Double.toString(location.getLatitude()));
            params.put("longitude", Double.toString(location.getLongitude()));
        }
        params.put("securityCode", refundRequest.getSecurityCode());
        params.put("holderIdentificationType", refundRequest.getCard().getHolderIdentificationType());
        params.put("holderIdentificationNumber", refundRequest.getCard().getHolderIdentificationNumber());
        params.put("serviceCode", refundRequest.getCard().getServiceCode());
        // A refund always requests a single installment.
        params.put("installments", Integer.toString(1));
        params.put("expireDate", refundRequest.getCard().getExpireDate());
        params.put("transactionType", refundRequest.getCard().getTransactionType());

        // Contactless cards skip this whole block, so no battery, EMV, PIN, KSN or track fields
        // are sent for them. Contact reads always send pinOfflineInserted as 1.
        if(!refundRequest.getCard().isContactless())
        {
            params.put("batteryCharge", Double.toString(refundRequest.getCard().getBatteryCharge()));
            params.put("emvTags", refundRequest.getCard().getEmvTags());
            params.put("emvApp", refundRequest.getCard().getEmvApp());
            params.put("pinOfflineInserted", "1");


            params.put("pinBlock", refundRequest.getCard().getPinBlock());
            params.put("pinKsn", refundRequest.getCard().getPinKsn());

            // isFallback is always present for contact reads, as 1 or 0.
            if( refundRequest.getCard().isFallback()){
                params.put("isFallback","1");
            }
            else{
                params.put("isFallback","0");

            }
            params.put("ksn", refundRequest.getCard().getKsn());



            // track2data is used when it is non-empty. Otherwise track1data and the alternate
            // track 2 are each sent if non-empty, and the alternate goes under the track2data key.
            // Example: with empty track2data, a set track1data and a set track2Alt, both
            // track1data and track2data are sent.
            if ( refundRequest.getCard().getTrack2data() != null && refundRequest.getCard().getTrack2data().length()>0 ){
                params.put("track2data", refundRequest.getCard().getTrack2data());

            }else{
                if ( refundRequest.getCard().getTrack1data() != null && refundRequest.getCard().getTrack1data().length()>0 ){
                    params.put("track1data", refundRequest.getCard().getTrack1data());
                }
                if ( refundRequest.getCard().getTrack2Alt() != null && refundRequest.getCard().getTrack2Alt().length()>0 ){
                    params.put("track2data", refundRequest.getCard().getTrack2Alt());

                }
            }

        }

        // The holder name is sent only when it is non-empty.
        if ( refundRequest.getCard().getCardHolderName() != null && refundRequest.getCard().getCardHolderName().length()>0 ){
            params.put("cardHolderName", refundRequest.getCard().getCardHolderName() );
        }

        params.put("amount", Double.toString(refundRequest.getAmount()));
        params.put("cardNumber", refundRequest.getCard().getCardNumber());


        // Removing through the values view deletes every entry whose value is null. Retrofit
        // throws IllegalArgumentException on a null @FieldMap value. Without this step, a card
        // with no securityCode, for example, would make the request fail before it is sent.
        params.values().removeAll(Collections.singleton(null));

        return params;
    }
}
