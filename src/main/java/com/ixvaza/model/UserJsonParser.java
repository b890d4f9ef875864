/*
 * Builds a User from a JSON body. A few keys are required, flag fields fall back to false, and
 * optional text fields are copied only when present and not null, most of them URL-decoded. Any
 * exception outside the inner flags block makes the parse return null.
 */
package com.ixvaza.model;

import java.net.URLDecoder;

import org.json.JSONObject;

public class UserJsonParser {

	private static String TAG = "UserHelper";

	/**
	 * Same as parseUser(responseBody, true), so the token key is required.
	 */
	public static User parseUser(String responseBody) {
		return parseUser(responseBody, true);
	}
	/**
	 * A null or blank body returns null.
	 */
	public static User parseUser(String responseBody, boolean loadToken) {
		User user = null;
		if ((responseBody == null) || (responseBody.trim().length()==0)) {
			return user;
		}
		
		user = new User();
		try {
			JSONObject json = new JSONObject(responseBody);
			
			// userId, email, firstName and lastName, plus token when loadToken is true, have no
			// fallback, so if any of them is missing the method returns null.
			user.setId(json.getInt("userId"));
            if (loadToken)
			    user.setToken(json.getString("token"));
			user.setEmail(URLDecoder.decode(json.getString("email"), "UTF-8"));
			user.setFirstName(URLDecoder.decode(json.getString("firstName"), "UTF-8"));
			user.setLastName(URLDecoder.decode(json.getString("lastName"), "UTF-8"));
			if(json.has("hasPin") && !json.isNull("hasPin")) {
				user.setHasPin(json.getBoolean("hasPin"));
			} else {
				user.setHasPin(false);
			}
			
			// countryCode, countryCodeNumeric and profileImageUrl are stored as received, without
			// URL-decoding.
			if(json.has("countryCode") && !json.isNull("countryCode")) {
				user.setCountryCode(json.getString("countryCode"));
			}
			
			if(json.has("countryCodeNumeric") && !json.isNull("countryCodeNumeric")) {
				user.setCountryCodeNumeric(json.getString("countryCodeNumeric"));
			}
			
			if(json.has("profileImageUrl") && !json.isNull("profileImageUrl")) {
				user.setProfileImageUrl(json.getString("profileImageUrl"));
			}
			
			if(json.has("isSubUser") && !json.isNull("isSubUser")) {
				user.setSubuser(json.getBoolean("isSubUser"));
			} else {
				user.setSubuser(false);
			}
			
			if(json.has("manualEntry") && !json.isNull("manualEntry")) {
				user.setManualEntry(json.getBoolean("manualEntry"));
			} else {
				user.setManualEntry(false);
			}
			
			// This block has its own catch, so if a read throws, the flags after it keep the
			// User's existing values and parsing goes on; optBoolean with no default gives false
			// for absent keys.
			try {
				user.setHasSubusers(json.optBoolean("hasSubusers", false));
				user.setCreateSubusers(json.optBoolean("createSubusers", false));

				user.setFullHistory(json.optBoolean("fullHistory"));
				user.setUserHistory(json.optBoolean("userHistory"));
				user.setEnabled(json.optBoolean("enabled"));
				user.setRefunds(json.optBoolean("refunds"));
				user.setFeedbackAvailable(json.optBoolean("feedbackAvailable"));
				user.setAnnulments(json.optBoolean("annulments"));
				user.setEditClients(json.optBoolean("editClients"));
				user.setGeneralOptionsAvailable(json.optBoolean("generalOptionsAvailable"));
				user.setCatalogEditor(json.optBoolean("catalogEditor"));
				// closeBatchJson takes priority over closeBatch whenever the key exists; a
				// non-boolean or null value there throws and skips the flags and terms URLs that
				// follow.
				if (json.has("closeBatchJson")) {
					user.setCloseBatch(json.getBoolean("closeBatchJson"));
				}
				else {
					user.setCloseBatch(json.optBoolean("closeBatch"));
				}

				user.setCanUploadPhoto(json.optBoolean("canUploadPhoto"));
				user.setTermsAccepted(json.optBoolean("termsAccepted"));
				// These terms URLs are stored as received, without the URL-decoding that
				// AppSettingsJsonConverter applies to its terms URLs.
				user.setTermsURLes(json.optString("termsURLes", null));
				user.setTermsURLen(json.optString("termsURLen", null));
			} catch (Exception e) {}

			// Of the text keys below, all but birthdate are URL-decoded, so '+' becomes a space
			// and a broken escape makes the parse return null.
			if(json.has("occupation") && !json.isNull("occupation")) {	
				user.setOccupation(URLDecoder.decode(json.getString("occupation"), "UTF-8"));				
			}
			
			if(json.has("birthdate") && !json.isNull("birthdate")) {
				user.setBirthdate(json.getString("birthdate"));
			}
			
			
			if(json.has("phone") && !json.isNull("phone")) {
				user.setPhone(URLDecoder.decode(json.getString("phone"), "UTF-8"));				
			}
			
			if(json.has("address") && !json.isNull("address")) {
				user.setAddress(URLDecoder.decode(json.getString("address"), "UTF-8"));				
			}

			if(json.has("addressLine2") && !json.isNull("addressLine2")) {
				user.setAddressLine2(URLDecoder.decode(json.getString("addressLine2"), "UTF-8"));
			}
			
			if(json.has("zipCode") && !json.isNull("zipCode")) {
				user.setZipCode(URLDecoder.decode(json.getString("zipCode"), "UTF-8"));				
			}
			
			if(json.has("city") && !json.isNull("city")) {
				user.setCity(URLDecoder.decode(json.getString("city"), "UTF-8"));				
			}
			
			if(json.has("provinceId") && !json.isNull("provinceId")) {
				user.setProvinceId(json.getInt("provinceId"));
			}

			// Only presence is checked here, so a JSON null value makes getBoolean throw and the
			// parse return null.
			if(json.has("useDecidirWs")) {
				user.setUseDecidirWs(json.getBoolean("useDecidirWs"));
			}

		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return user;
	}

}
