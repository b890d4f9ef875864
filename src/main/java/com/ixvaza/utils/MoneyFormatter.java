package com.ixvaza.utils;

import android.content.Context;

import com.ixvaza.model.Currency;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Number formatting and digit parsing helpers for money amounts.
 */
public class MoneyFormatter {

    /**
     * Costa Rica Locale: en_CR.
     */
    public static Locale costaRicaLocale() {
        return new Locale("en", "CR");
    }

    /**
     * Rounds a double to 2 decimals by parsing its en_US representation without grouping.
     */
    public static double roundTo2Decimals(double value) {
        return Double.parseDouble(formatUsPlain(value));
    }

    /**
     * Formats with Costa Rica Locale (en_CR) and 2 decimals, using the locale's default grouping.
     */
    public static String formatCr(double value) {
        NumberFormat numberFormat = NumberFormat.getInstance(costaRicaLocale());
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        return numberFormat.format(value);
    }

    /**
     * Formats with US Locale (en_US) and 2 decimals, without grouping.
     */
    public static String formatUsPlain(double value) {
        NumberFormat numberFormat = NumberFormat.getInstance(new Locale("en", "US"));
        numberFormat.setGroupingUsed(false);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        return numberFormat.format(value);
    }

    /**
     * Formats with Costa Rica Locale (en_CR), with grouping, 2 fraction digits.
     */
    public static String formatCrGrouped(double value) {
        NumberFormat numberFormat = NumberFormat.getInstance(costaRicaLocale());
        numberFormat.setGroupingUsed(true);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        return numberFormat.format(value);
    }

    /**
     * Formats with US Locale (en_US), with grouping, 2 fraction digits.
     */
    public static String formatUsGrouped(double value) {
        NumberFormat numberFormat = NumberFormat.getInstance(new Locale("en", "US"));
        numberFormat.setGroupingUsed(true);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        return numberFormat.format(value);
    }

    /**
     * Formats with en_CR (with grouping) and appends a unit: e.g. "1,234.50 km".
     */
    public static String formatWithUnit(double value, String unit) {
        return formatCrGrouped(value) + " " + unit;
    }

    /**
     * Prefixes the selected currency symbol to the amount formatted with en_CR and 2 decimals.
     */
    public static String formatWithCharges(
            Context context,
            double amount,
            ArrayList<Currency> currencies) {
        return Currency.getSelectedSymbol(currencies, context) + formatCr(amount);
    }

    /**
     * Builds an integer from the digits of the string, capped at 999999999.
     */
    public static int parseDigitsInt(String s) {
        return parseBoundedInt(s, 999999999, 999999999);
    }

    /**
     * Only digits (0-9) are extracted and concatenated in order.
     */
    public static String extractDigits(String raw) {
        final Pattern pattern = Pattern.compile("[0-9]");
        final Matcher matcher = pattern.matcher(raw);
        String result = "";
        while (matcher.find()) {
            MatchResult m = matcher.toMatchResult();
            result += m.group(0);
        }
        return result;
    }

    /**
     * Builds an amount in cents from the digits of the string; if it exceeds maxLimit,
     * defaultLimit is returned instead.
     */
    public static double parseCappedDouble(String s, double maxLimit, double defaultLimit) {
        return parseBoundedAmount(s, maxLimit, defaultLimit, false);
    }

    /**
     * Builds an amount in cents from the digits of the string, stopping once the next digit
     * would exceed maxLimit. With preventOverflow the result becomes defaultLimit at that point.
     * A result above maxLimit is replaced by defaultLimit.
     */
    public static double parseBoundedAmount(String s, double maxLimit, double defaultLimit, boolean preventOverflow) {
        final Pattern pattern = Pattern.compile("[0-9]");
        final Matcher matcher = pattern.matcher(s);
        double tot = 0;
        boolean check = true;
        while (matcher.find() && check) {
            double next = tot * 10;

            if (next > maxLimit * 100) {
                if (preventOverflow) {
                    tot = defaultLimit * 100;
                }
                check = false;
            } else {
                tot = next + Double.parseDouble(matcher.toMatchResult().group(0));
            }
        }

        if (tot > maxLimit * 100) {
            tot = defaultLimit * 100;
        }
        return tot / 100;
    }

    /**
     * Builds an integer from the digits of the string; once the next digit would exceed
     * maxLimit, defaultLimit is returned.
     */
    public static int parseBoundedInt(String orig, int maxLimit, int defaultLimit) {
        final Pattern pattern = Pattern.compile("[0-9]");
        final Matcher matcher = pattern.matcher(orig);
        int tot = 0;
        boolean check = true;
        while (matcher.find() && check) {
            int next = tot * 10;
            if (tot > maxLimit / 10) {
                tot = defaultLimit;
                check = false;
            } else {
                tot = next + Integer.parseInt(matcher.toMatchResult().group(0));
            }

        }
        return tot;
    }


}
