/*
 * Renders one byte as two lower-case hex digits, high half first: -1 gives "ff", 10 gives "0a".
 */
package com.ixvaza.sdkexamplecredomatic;

public class UnicodeFormatter {
    static String byteToHex(byte b) {
        char[] digits = "0123456789abcdef".toCharArray();
        return new String(new char[]{digits[(b >> 4) & 0x0f], digits[b & 0x0f]});
    }
}
