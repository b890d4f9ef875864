/*
 * Builds percentage Tax objects from a JSON array, one per element. A missing percentage or amount
 * reads as 0, and a name is set only when present and not null.
 */
package com.ixvaza.model;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Reads what TaxJsonSerializer writes
public class TaxJsonParser {

	public static ArrayList<Tax> parseTaxes(String taxesJson) {
		ArrayList<Tax> taxes = new ArrayList<Tax>();
		// Malformed input stops the loop and returns the taxes parsed so far.
		try {
			JSONArray array = new JSONArray(taxesJson);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Tax tax = new Tax(Constants.DiscountType.PERCENTAGE, json.optDouble("percentage", 0));
				tax.setCalculatedAmount(json.optDouble("amount", 0));
				if (json.has("name") && !json.isNull("name")) {
					tax.setName(URLDecoder.decode(json.getString("name"), "UTF-8"));
				}
				taxes.add(tax);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taxes;
	}
}
