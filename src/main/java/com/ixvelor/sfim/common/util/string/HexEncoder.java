/*
 * Converts a byte array to lower-case hex text, two digits per byte with the high half first; a
 * null array gives null.
 */
package com.ixvelor.sfim.common.util.string;

/**
 * Lower-case hexadecimal text of bytes.
 */
public class HexEncoder {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0xF removes the sign bits that the shift copies from negative bytes. The byte
            // 0xAB is -85, -85 >> 4 is -6, and -6 & 0xF is 10, giving 'a'; the low half, 11, gives
            // 'b'.
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = DIGITS[bytes[i] & 0xF];
        }
        return new String(out);
    }
}
