/*
 * Converts currency lists to and from a JSON array string. serializeCurrencies URL-encodes the
 * symbol and both names, and parseCurrency decodes them, so "$" saved as "%24" reads back as "$".
 */
package com.ixvaza.model;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyJson {


    /**
     * A malformed array gives an empty list, and each bad element is printed and skipped, so the
     * result can be shorter than the array.
     */
    public static ArrayList<Currency> parseCurrencies(String currenciesStr) {


        ArrayList<Currency> currencies = new ArrayList<Currency>();

        try {

            JSONArray array = new JSONArray(currenciesStr);


            for (int i = 0; i < array.length(); i++) {

                try {

                    currencies.add(parseCurrency(array.getJSONObject(i).toString()));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return currencies;


    }


    public static Currency parseCurrency(String currencyStr) throws JSONException {


        JSONObject j = new JSONObject(currencyStr);
        Currency c = new Currency();

        // code and symbol are required; missing either throws JSONException, and parseCurrencies
        // then drops the element.
        c.setCode(j.getString("code"));
        c.setSymbol(j.getString("symbol"));


        // exchangeRate stays 0.0 when the key is missing or JSON null.
        if (j.has("exchangeRate") && !j.isNull("exchangeRate")) {

            c.setExchangeRate(j.getDouble("exchangeRate"));

        }


        // Replaces the raw symbol set above with its decoded form; if decoding fails, the raw text
        // stays.
        try {
            c.setSymbol(URLDecoder.decode(j.getString("symbol")  , "UTF-8"));
        } catch (Exception ex) {

        }


        if (j.has("es") && !j.isNull("es")) {

            try {
                c.setNameEs(URLDecoder.decode(j.getString("es"), "UTF-8"));
            } catch (Exception ex) {

            }

        }



        if (j.has("en") && !j.isNull("en")) {

            try {
                c.setNameEn(URLDecoder.decode(j.getString("en"), "UTF-8"));
            } catch (Exception ex) {

            }

        }


        return c;

    }


    public static String serializeCurrencies(ArrayList<Currency> currencies) {


        JSONArray array = new JSONArray();

        for (Currency c : currencies) {

            JSONObject j = new JSONObject();

            try {

                j.put("code", c.getCode());
                j.put("symbol", URLEncoder.encode(c.getSymbol(), "UTF-8"));
                // The rate is always written, so a currency parsed without one is saved as 0.0. A
                // currency whose encoding throws, such as one with a null symbol, is left out of
                // the array.
                j.put("exchangeRate", c.getExchangeRate());
                if (c.getNameEs() != null)
                    j.put("es", URLEncoder.encode(c.getNameEs(), "UTF-8"));
                if (c.getNameEn() != null)
                    j.put("en", URLEncoder.encode(c.getNameEn(), "UTF-8"));

                array.put(j);

            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }


        return array.toString();


    }


}
