/*
 * serializeSubsidiaries and parseSubsidiaries are inverses, so a list written by one reads back
 * through the other. A null name is written as an empty string and reads back as empty.
 */
package com.ixvaza.model;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Subsidiaries as a JSON array of {id, name}, the name URL-encoded
public class SubsidiaryJsonConverter {

	public static ArrayList<Subsidiary> parseSubsidiaries(String subsidiariesJson) {
		ArrayList<Subsidiary> subsidiaries = new ArrayList<Subsidiary>();
		// Any failure, such as malformed JSON or a missing id, stops parsing and returns the
		// subsidiaries read so far, possibly none.
		try {
			JSONArray array = new JSONArray(subsidiariesJson);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Subsidiary subsidiary = new Subsidiary();
				subsidiary.setId(json.getInt("id"));
				subsidiary.setName(URLDecoder.decode(json.getString("name"), "UTF-8"));
				subsidiaries.add(subsidiary);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subsidiaries;
	}

	public static String serializeSubsidiaries(ArrayList<Subsidiary> subsidiaries) {
		JSONArray array = new JSONArray();
		// On a failure the array keeps the entries added before it.
		try {
			for (Subsidiary subsidiary : subsidiaries) {
				JSONObject json = new JSONObject();
				json.put("id", subsidiary.getId());
				json.put("name", URLEncoder.encode(subsidiary.getName() == null ? "" : subsidiary.getName(), "UTF-8"));
				array.put(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array.toString();
	}
}
