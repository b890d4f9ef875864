/*
 * Describes a currency (code, symbol, English and Spanish names, exchange rate) and offers static
 * helpers that pick the user's currency from a list. The chosen code lives in the string
 * preference "com.ixvaza.currency" of "IxvaZaCommons". getSavedCurrencyCode reads it and stores
 * one on first use, getSelectedCurrency resolves it against the list, and the symbol helpers fall
 * back to a dollar sign when nothing matches.
 */
package com.ixvaza.model;

import android.content.Context;

import com.ixvaza.utils.PrefsStore;

import java.io.Serializable;
import java.util.ArrayList;

public class Currency implements Serializable {

    /**
     * Three-digit ISO 4217 numeric codes, kept as strings so they compare directly with getCode.
     */
    public static String ARS_CODE = "032";
    public static String UYU_CODE = "858";
    public static String USD_CODE = "840";
    public static String CRC_CODE = "188";
    public static String HNL_CODE = "340";
    public static String PAB_CODE = "590";
    public static String NIO_CODE = "558";
    public static String GTQ_CODE = "320";

    String symbol;
    String code;
    String nameEn;
    String nameEs;
    double exchangeRate;


    public static Currency getFirst(ArrayList<Currency> currencies) {

        if (currencies.size() > 0) {

            return currencies.get(0);

        } else {

            return null;

        }

    }

    public static String getSavedCurrencyCode(ArrayList<Currency> currencies, Context c) {

        String code = null;

        code = PrefsStore.readStringPref("com.ixvaza.currency", "IxvaZaCommons", c);

        // With nothing saved and a non-empty list, the first entry's code overwrites the default
        // and is stored; only an empty list stores getDefaultCode's "032". Once stored, that code
        // is returned even if later lists lack it.
        if (code == null || code.length() == 0) {

            code = getDefaultCode(currencies);


            if (currencies.size() > 0) {

                code = currencies.get(0).getCode();

            }


            PrefsStore.writeStringPref("com.ixvaza.currency", code, "IxvaZaCommons", c);


        }

        return code;

    }


    /**
     * Returns "032" when the list contains it, or when no other code is available (empty list, or
     * a first entry with a null code); otherwise returns the first entry's code.
     */
    public static String getDefaultCode(ArrayList<Currency> currencies) {

        if (findByCode(currencies, "032") == null) {

            String code = currencies.isEmpty() ? null : getFirst(currencies).getCode();

            if (code == null) {

                return "032";

            } else {
                return code;
            }

        } else {

            return "032";

        }


    }


    public static String getSymbolForCode(ArrayList<Currency> currencies, String code) {

        Currency c = findByCode(currencies, code);

        if (c == null) {

            return "$";

        } else {

            return c.getSymbol();

        }


    }


    /**
     * Scans the whole list without stopping, so with duplicate codes the last match wins; returns
     * null when nothing matches.
     */
    public static Currency findByCode(ArrayList<Currency> currencies, String code) {

        Currency c = null;

        for (Currency currency : currencies) {

            if (currency.getCode().equals(code)) {
                c = currency;
            }

        }


        return c;

    }


    /**
     * Falls back to the first currency when the saved code is not in the list; returns null only
     * for an empty list.
     */
    public static Currency getSelectedCurrency(ArrayList<Currency> currencies, Context c) {

        String code = getSavedCurrencyCode(currencies, c);

        Currency found = null;

        for (Currency currency : currencies) {

            if (currency.getCode().equals(code)) {

                found = currency;

            }

        }

        if (found == null) {

            found = getFirst(currencies);

        }

        return found;

    }

    /**
     * The fallback here is "$ " with a trailing space, unlike the "$" from getSymbolForCode.
     */
    public static String getSelectedSymbol(ArrayList<Currency> currencies, Context c) {

        if (Currency.getSelectedCurrency(currencies, c)!=null) {

            return Currency.getSelectedCurrency(currencies, c).getSymbol();

        } else {

            return "$ ";

        }


    }


    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return getCode();
    }

    public String getCurrencyCode() {
        return getCode();
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameEs() {
        return nameEs;
    }

    public void setNameEs(String nameEs) {
        this.nameEs = nameEs;
    }

    public double getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }
}
