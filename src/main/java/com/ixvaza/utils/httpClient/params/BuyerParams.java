/*
 * Flattens a Client into a map of string form fields describing a buyer.
 */
package com.ixvaza.utils.httpClient.params;

import com.ixvaza.model.Client;

import java.util.HashMap;
import java.util.Map;

public class BuyerParams {

	/**
	 * Most keys are put unconditionally, and HashMap accepts null values, so the returned map can
	 * contain nulls. Only the identification fields are skipped when null.
	 */
	public static Map<String, String> buildBuyerParams(Client client){
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("buyerId", String.valueOf(client.getBuyerId()));
		params.put("fullName", client.getFullName());
		// firstName receives the same getFullName value as fullName.
		params.put("firstName", client.getFullName());
		params.put("email", client.getEmail());
		if(client.getDocumentType() != null) params.put("identificationType", client.getDocumentType());
		if(client.getDocumentNumber() != null) params.put("identificationNumber", client.getDocumentNumber());
		params.put("address", client.getAddress());
		params.put("province", client.getProvince());
		params.put("zipCode", client.getZipCode());
		params.put("birthdate", client.getBirthdate());
		params.put("phone", client.getPhone());
		params.put("city", client.getCity());
		// saleId is read from getStatus and countryId from getCountryId, and each is sent only
		// when positive. A value of 0 or below leaves the key out.
		if (client.getStatus() > 0)	params.put("saleId", String.valueOf(client.getStatus()));
		if (client.getCountryId() > 0) params.put("countryId", String.valueOf(client.getCountryId()));
		// deleteImage is set to 1 only when isVerified is true. Otherwise the key is absent.
		if (client.isVerified()) params.put("deleteImage", "1");

		return params;
	}
}
