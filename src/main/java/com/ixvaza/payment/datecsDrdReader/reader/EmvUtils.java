package com.ixvaza.payment.datecsDrdReader.reader;

import com.ixvaza.device.DatecsDevice;
import com.ixvaza.encoding.HexCodec;
import com.ixvaza.payment.datecsDrdReader.reader.tlv.Installment;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;

/**
 * Encodes the terminal data objects of an EMV transaction and names the kernel's result codes.
 */
public class EmvUtils {

    public static Installment createTag(int tag, String hexValue) {
        return new Installment(tag, HexCodec.fromHexSkipping(hexValue, ' '));
    }

    /** Numeric (BCD) value in 4 bytes. */
    public static String encodeNumber(int number) {
        return String.format(Locale.US, "%08d", number);
    }

    /** Binary amount in minor units, 4 bytes (tag 81). */
    public static String encodeAmount(String amount) {
        long cents = new BigDecimal(amount).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
        return String.format(Locale.US, "%08X", cents);
    }

    /** YYMMDD (tag 9A). */
    public static String encodeDate(Calendar calendar) {
        return String.format(Locale.US, "%02d%02d%02d", calendar.get(Calendar.YEAR) % 100,
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** HHMMSS (tag 9F21). */
    public static String encodeTime(Calendar calendar) {
        return String.format(Locale.US, "%02d%02d%02d", calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    public static String resultToString(int result) {
        switch (result) {
            case DatecsDevice.EMV_SUCCESS:
                return "SUCCESS";
            case DatecsDevice.EMV_CARD_ERROR:
                return "CARD ERROR";
            case DatecsDevice.EMV_EMPTY_LIST:
                return "EMPTY LIST";
            case DatecsDevice.EMV_NOT_ACCEPTED:
                return "NOT ACCEPTED";
            default:
                return "ERROR " + result;
        }
    }
}
