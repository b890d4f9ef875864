package com.ixvaza.utils;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

public class ChecksumUtils {

    // CRC32 of the text, as upper-case hex
    public static String calculate(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(Charset.forName("UTF-8")));
        return Long.toHexString(crc.getValue()).toUpperCase();
    }
}
