/*
 * Converts clients between JSON and Client objects, both for server replies and for the preference
 * store. parseClients turns a JSON array string into a map in array order, parseClient builds one
 * Client, and serializeClients writes a map back as an array that parseClients can read. The saved
 * form holds fewer fields than Client has, so a round trip through preferences drops data.
 */
package com.ixvaza.model;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientJson {


    public static LinkedHashMap<String, Client> parseClients(String clientsStr) {


        LinkedHashMap<String, Client> clients = new LinkedHashMap<String, Client>();

        // Null, empty or unparsable input returns an empty map rather than throwing; an element
        // that fails parseClient, such as one without buyerId or email, is skipped silently.
        if (clientsStr != null && clientsStr.length() > 0) {

            JSONArray contactsArray = null;

            try {

                contactsArray = new JSONArray(clientsStr);

                for (int i = 0; i < contactsArray.length(); i++) {

                    try {

                        Client c = parseClient(contactsArray.getJSONObject(i));
                        // If two elements share a buyerId, the later one replaces the value, while
                        // LinkedHashMap keeps the first one's position.
                        clients.put(c.getBuyerKey(), c);

                    } catch (Exception ex) {

                    }


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


        return clients;


    }


    public static Client parseClient(JSONObject json) throws JSONException {


        Client c = new Client();


        // buyerId and email are required and throw JSONException when absent; the key is the id's
        // decimal text, so buyerId 42 gives "42".
        c.setBuyerId(json.getInt("buyerId"));
        c.setBuyerKey(Integer.toString(json.getInt("buyerId")));
        c.setEmail(json.getString("email"));

        if (json.has("firstName")) {
            c.setFirstName(json.getString("firstName"));
        }
        if (json.has("lastName")) {
            c.setLastName(json.getString("lastName"));
        }
        if (json.has("fullName")) {
            c.setFullName(json.getString("fullName"));
        }

        // Each remaining field is optional: a missing or mistyped value throws inside its own try
        // and leaves that field null, or 0 for countryId.
        try {
            c.setAddress(json.getString("address"));
        } catch (Exception ex) {
        }


        try {
            c.setProvince(json.getString("province"));
        } catch (Exception ex) {
        }

        try {
            c.setZipCode(json.getString("zipCode"));
        } catch (Exception ex) {
        }

        try {
            c.setBirthdate(json.getString("birthdate"));
        } catch (Exception ex) {
        }

        try {
            c.setPhone(json.getString("phone"));
        } catch (Exception ex) {
        }


        try {
            c.setCity(json.getString("city"));
        } catch (Exception ex) {
        }

        try {
            c.setCountryId(json.getInt("countryId"));
        } catch (Exception ex) {
        }

        try {
            c.setCountry(json.getString("country"));
        } catch (Exception ex) {
        }

        try {
            c.setBuyerImageUrl(json.getString("buyerImageUrl"));
        } catch (Exception ex) {
        }


        return c;


    }


    public static String serializeClients(HashMap<String, Client> clients) {

        JSONArray contactsJson = new JSONArray();

        for (Client c : clients.values()) {

            try {

                JSONObject j = new JSONObject();

                j.put("buyerId", c.getBuyerId());
                // Only the derived full name is written, so after a reload getFullName returns
                // this text. Signature, document fields, status and verified are not written.
                j.put("fullName", c.getFullName());
                j.put("email", c.getEmail());

                // org.json's put with a null value removes the key, so unset fields are left out
                // and parseClient's per-field try blocks skip them.
                j.put("address", c.getAddress());
                j.put("province", c.getProvince());
                j.put("zipCode", c.getZipCode());
                j.put("birthdate", c.getBirthdate());
                j.put("phone", c.getPhone());
                j.put("city", c.getCity());
                j.put("countryId", c.getCountryId());
                j.put("country", c.getCountry());

                j.put("buyerImageUrl", c.getBuyerImageUrl());




                contactsJson.put(j);

            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }


        return contactsJson.toString();


    }

}
