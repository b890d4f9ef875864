/*
 * Converts a Sale to and from a JSON object with id, total, dateTime and a nested user object
 * holding fullName.
 */
package com.ixvaza.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleJson {

    /**
     * id, total and dateTime are required and throw JSONException; a missing user or fullName only
     * leaves the user name unset.
     */
    public static Sale fromJson(JSONObject jsonObject) throws JSONException {

        Sale s = new Sale();

        s.setId(jsonObject.getInt("id"));
        s.setTotal(jsonObject.getDouble("total"));
        s.setDateTime(jsonObject.getString("dateTime"));

        try {

            JSONObject userJson = jsonObject.getJSONObject("user");

            s.setUserName(userJson.getString("fullName"));

        } catch (Exception ex) {

        }

        return s;

    }

    public static String toJson(Sale s) {

        JSONObject j = new JSONObject();

        // A null sale gives "{}"; if a core field fails to be written, the partial object is
        // returned without the user part.
        if (s != null) {

            try {

                j.put("id", s.getId());
                j.put("dateTime", s.getDateTime());
                j.put("total", s.getTotal());

            } catch (Exception ex) {
                ex.printStackTrace();
                return j.toString();
            }


            try {

                JSONObject userJson = new JSONObject();

                userJson.put("fullName", s.getUserName());

                j.put("user", userJson);


            } catch (Exception ex) {

            }

        }

        return j.toString();

    }



}
