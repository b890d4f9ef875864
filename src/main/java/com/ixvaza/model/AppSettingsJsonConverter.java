/*
 * Turns the settings JSON body into an AppSettings and back. fromJson reads each key in one of
 * three ways: with a default, after a presence check, or inside a local try. It hands the nested
 * taxes, currencies and subsidiaries arrays to TaxJsonParser, CurrencyJson and
 * SubsidiaryJsonConverter, and returns null if anything outside a local try throws. toJson writes
 * the same key names and URL-encodes the text fields that fromJson URL-decodes, so its output can
 * be fed back to fromJson.
 */
package com.ixvaza.model;

import android.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSettingsJsonConverter {

    /**
     * A null, empty or whitespace-only body returns null before any parsing, the same result as
     * malformed JSON.
     */
    public static AppSettings fromJson(String body) {
		if (body ==null || body.trim().length()==0) {
			return null;
		}
		
		AppSettings settings = new AppSettings();
		
		try {
			JSONObject json = new JSONObject(body);

			// Keys read with optBoolean fall back to false when absent, so the server may omit any
			// of them.
			settings.setAccountActive(json.optBoolean("isAccountActive", false));
			settings.setCatalogAvailable(json.optBoolean("catalogAvailable", false));
			settings.setBuyersAvailable(json.optBoolean("buyersAvailable", false));
			settings.setSubusersAvailable(json.optBoolean("subusersAvailable", false));
			settings.setTipAvailable(json.optBoolean("tipAvailable", false));
			// These reads and the ones for obligatoryTipPercentage, predefinedDiscountIndex and
			// feedbackUnreadMessages have no default, so a body missing any of those keys throws
			// and the whole method returns null.
			settings.setPredefinedTipIndex(json.getInt("predefinedTipIndex"));
			settings.setObligatoryTipPercentage(json.getDouble("obligatoryTipPercentage"));
			settings.setDiscountAvailable(json.optBoolean("discountAvailable", false));
			settings.setPredefinedDiscountIndex(json.getInt("predefinedDiscountIndex"));
			settings.setSignAvailable(json.optBoolean("signAvailable", false));
            settings.setTaxesIncludedInPrice(json.optBoolean("taxesIncludedInPrice", false));
			settings.setFeedbackUnreadMessages(json.getInt("feedbackUnreadMessages"));
            settings.setRefillFeeAmount(json.optDouble("refillFeeAmount", 0));
            settings.setCanRefillPrepaidCard(json.optBoolean("canRefillPrepaidCard", false));
            // -1 stands for "not sent", keeping it apart from a real 0.
            settings.setGlobalMaxTipPercentage(json.optDouble("globalMaxTipPercentage", -1));

            // The has/isNull pair skips both a missing key and an explicit null; the array is
            // turned back into text because TaxJsonParser.parseTaxes takes a JSON string.
            if (json.has("taxes") && !json.isNull("taxes")) {
                String taxesJson = json.getJSONArray("taxes").toString();
                settings.setTaxes(TaxJsonParser.parseTaxes(taxesJson));
            }

			// The key requestPersonalId sets amountEditable, and requestLast4 sets refundable.
			if (json.has("requestPersonalId") && !json.isNull("requestPersonalId")) {
				settings.setAmountEditable(json.getBoolean("requestPersonalId"));
			}

			if (json.has("requestLast4") && !json.isNull("requestLast4")) {
				settings.setRefundable(json.getBoolean("requestLast4"));
			}

			// URLDecoder turns %XX escapes into characters and '+' into a space, so "a+b%2Fc"
			// becomes "a b/c"; a broken escape such as a lone '%' throws, and fromJson then
			// returns null.
			if (json.has("termsURLes") && !json.isNull("termsURLes")) {
				settings.setTermsUrlEs(URLDecoder.decode(json.getString("termsURLes"), "UTF-8"));
			}
			if (json.has("termsURLes") && !json.isNull("termsURLes")) {
				settings.setTermsUrlEs(URLDecoder.decode(json.getString("termsURLes"), "UTF-8"));
			}
			if (json.has("termsURLen") && !json.isNull("termsURLen")) {
				settings.setTermsUrlEn(URLDecoder.decode(json.getString("termsURLen"), "UTF-8"));
			}
			if (json.has("historyPaginationSize") && !json.isNull("historyPaginationSize")) {
				settings.setHistoryPaginationSize(json.getInt("historyPaginationSize"));
			}

			if (json.has("signatureLimitAmount") && !json.isNull("signatureLimitAmount")) {
				settings.setSignatureLimitAmount(json.getDouble("signatureLimitAmount"));
			}

			// Only this key has its own try, so a bad currency code leaves the field null instead
			// of discarding every other setting.
			try {
				if (json.has("signatureLimitCurrencyCode") && !json.isNull("signatureLimitCurrencyCode")) {
					settings.setSignatureLimitCurrencyCode(json.getString("signatureLimitCurrencyCode"));
				}
			} catch (Exception e) {}
			
			if (json.has("helpURLes") && !json.isNull("helpURLes")) {
				settings.setHelpUrlEs(URLDecoder.decode(json.getString("helpURLes"), "UTF-8"));
			}

			if (json.has("helpURLen") && !json.isNull("helpURLen")) {
				settings.setHelpUrlEn(URLDecoder.decode(json.getString("helpURLen"), "UTF-8"));
			}
			
			if (json.has("taxPercentage") && !json.isNull("taxPercentage")) {
				settings.setTaxPercentage(json.getDouble("taxPercentage"));
			}
			
			if (json.has("language") && !json.isNull("language")) {
				settings.setLanguage(json.getString("language"));
			}
			
			if (json.has("subsidiaryName") && !json.isNull("subsidiaryName")) {
				settings.setSubsidiaryName(URLDecoder.decode(json.getString("subsidiaryName"), "UTF-8"));
			}
			
			// When currencies or subsidiaries are absent, the empty lists AppSettings starts with
			// are kept.
			if (json.has("currencies") && !json.isNull("currencies")) {
				settings.setCurrencies(CurrencyJson.parseCurrencies(json.getJSONArray("currencies").toString()));
			}
			
			if (json.has("subsidiaries") && !json.isNull("subsidiaries")) {
				settings.setSubsidiaries(SubsidiaryJsonConverter.parseSubsidiaries(json.getJSONArray("subsidiaries").toString()));
			}
			
			if (json.has("service") && !json.isNull("service")) {
				settings.setService(json.getDouble("service"));
			}
			
			// Each slot is read in its own try, so a missing array, a short array or a non-numeric
			// entry zeroes only that slot; for example "discountsToShow": ["5","x"] yields 5.0,
			// 0.0 and 0.0.
			try {
				settings.setDiscountToShow1(Double.parseDouble(json.getJSONArray("discountsToShow").getString(0)));
			} catch (Exception e) {
				settings.setDiscountToShow1(0d);
			}
			try {
				settings.setDiscountToShow2(Double.parseDouble(json.getJSONArray("discountsToShow").getString(1)));
			} catch (Exception e) {
				settings.setDiscountToShow2(0d);
			}
			try {
				settings.setDiscountToShow3(Double.parseDouble(json.getJSONArray("discountsToShow").getString(2)));
			} catch (Exception e) {
				settings.setDiscountToShow3(0d);
			}
			try {
				settings.setTipToShow1(Double.parseDouble(json.getJSONArray("tipsToShow").getString(0)));
			} catch (Exception e) {
				settings.setTipToShow1(0d);
			}
			try {
				settings.setTipToShow2(Double.parseDouble(json.getJSONArray("tipsToShow").getString(1)));
			} catch (Exception e) {
				settings.setTipToShow2(0d);
			} 
			try {
				settings.setTipToShow3(Double.parseDouble(json.getJSONArray("tipsToShow").getString(2)));
			} catch (Exception e) {
				settings.setTipToShow3(0d);
			}
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return settings;
	} 

    /**
     * Builds the JSON without changing settings; a null argument throws inside the try, so it also
     * returns null.
     */
    public static String toJson(AppSettings settings) {
		JSONObject json = new JSONObject();
		try {
			json.put("isAccountActive", settings.isAccountActive());
			json.put("catalogAvailable", settings.isCatalogAvailable());
			json.put("buyersAvailable", settings.isBuyersAvailable());
			json.put("subusersAvailable", settings.isSubusersAvailable());
			json.put("tipAvailable", settings.isTipAvailable());
			// The four keys that fromJson requires are always written here, which keeps toJson
			// output readable by fromJson.
			json.put("predefinedTipIndex", settings.getPredefinedTipIndex());
			json.put("obligatoryTipPercentage", settings.getObligatoryTipPercentage());
			json.put("discountAvailable", settings.isDiscountAvailable());
			json.put("predefinedDiscountIndex", settings.getPredefinedDiscountIndex());
			json.put("signAvailable", settings.isSignAvailable());
			// Android's JSONObject.put removes the key when the value is null, so a null language,
			// signature currency code or taxesIncludedInPrice is simply left out.
			json.put("language", settings.getLanguage());
			if (settings.getSubsidiaryName() != null)
				json.put("subsidiaryName", URLEncoder.encode(settings.getSubsidiaryName(), "UTF-8"));
			json.put("feedbackUnreadMessages", settings.getFeedbackUnreadMessages());
			json.put("taxPercentage", settings.getTaxPercentage());
			// Each nested list is serialized to JSON text by its own converter and then reparsed
			// into a JSONArray, so it nests as an array and not as a quoted string.
			json.put("currencies", new JSONArray(CurrencyJson.serializeCurrencies(settings.getCurrencies())));
			json.put("subsidiaries", new JSONArray(SubsidiaryJsonConverter.serializeSubsidiaries(settings.getSubsidiaries())));
			json.put("signatureLimitAmount", settings.getSignatureLimitAmount());
			json.put("signatureLimitCurrencyCode", settings.getSignatureLimitCurrencyCode());
			json.put("historyPaginationSize", settings.getHistoryPaginationSize());
			json.put("service", settings.getService());
            json.put("taxesIncludedInPrice", settings.getTaxesIncludedInPrice());
            // put with a double throws on NaN or infinity, and that would make the whole method
            // return null.
            json.put("globalMaxTipPercentage", settings.getGlobalMaxTipPercentage());
            json.put("refillFeeAmount", settings.getRefillFeeAmount());
            json.put("canRefillPrepaidCard", settings.isCanRefillPrepaidCard());
			
			if (settings.getTermsUrlEn() != null) {
				json.put("termsURLen", URLEncoder.encode(settings.getTermsUrlEn(), "UTF-8"));
			}

			if (settings.getTermsUrlEs() != null) {
				json.put("termsURLes", URLEncoder.encode(settings.getTermsUrlEs(), "UTF-8"));
			}
			
			if (settings.getHelpUrlEs() != null) {
				json.put("helpURLes", URLEncoder.encode(settings.getHelpUrlEs(), "UTF-8"));
			}

			if (settings.getHelpUrlEn() != null) {
				json.put("helpURLen", URLEncoder.encode(settings.getHelpUrlEn(), "UTF-8"));
			}
			
			// Values are written as strings, so 5.0 becomes "5.0", which matches the getString and
			// Double.parseDouble reads in fromJson.
			JSONArray discountArray = new JSONArray();
			discountArray.put(Double.toString(settings.getDiscountToShow1()));
			discountArray.put(Double.toString(settings.getDiscountToShow2()));
			discountArray.put(Double.toString(settings.getDiscountToShow3()));
			json.put("discountsToShow", discountArray);
			
			JSONArray tipArray = new JSONArray();
			tipArray.put(Double.toString(settings.getTipToShow1()));
			tipArray.put(Double.toString(settings.getTipToShow2()));
			tipArray.put(Double.toString(settings.getTipToShow3()));
			json.put("tipsToShow", tipArray);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Every successful call logs the full settings JSON under the tag SETTINGS.
		Log.d("SETTINGS", json.toString());
		return json.toString();
	}
    		
}
