/*
 * Writes a list of Tax objects as a JSON array of amount, percentage and URL-encoded name.
 */
package com.ixvaza.model;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaxJsonSerializer {

	/**
	 * taxes must not be null. A tax whose entry throws is skipped, and a null name leaves the key
	 * out, because put with a null value removes the key.
	 */
	public static String taxesToJson(ArrayList<Tax> taxes) {
		JSONArray array = new JSONArray();

		for (Tax tax : taxes) {
			JSONObject json = new JSONObject();

			try {
				json.put("amount", tax.getCalculatedAmount());
                json.put("percentage", tax.getPercentage());

                if (tax.getName() != null) {
                    json.put("name", URLEncoder.encode(tax.getName(), "UTF-8"));
                }
                else {
                    json.put("name", null);
                }

				array.put(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return array.toString();
	}
}
