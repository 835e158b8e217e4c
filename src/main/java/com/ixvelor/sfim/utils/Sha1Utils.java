/*
 * Returns the lowercase hex SHA-1 of the input's UTF-8 bytes, 40 characters long. Null or empty
 * input returns null, and a digest or encoding failure is logged and also returns null.
 */
package com.ixvelor.sfim.utils;

import java.security.MessageDigest;

public class Sha1Utils {

    public static String sha1Hex(String input) {
        if (input == null || input.length() == 0) {
            return null;
        }
        String out = null;
        byte[] bytes = null;
        final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            // 校验消息摘要字能否使用；
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(input.getBytes("UTF-8"));
            bytes = md.digest();
            int l = bytes.length;
            char[] hexChars = new char[l << 1];
            int i = 0;
            for (int j = 0; i < l; ++i) {
                // Each byte becomes two characters, high nibble first; for byte 0xAB that is 'a'
                // then 'b'.
                hexChars[j++] = DIGITS[(240 & bytes[i]) >>> 4];
                hexChars[j++] = DIGITS[15 & bytes[i]];
            }
            out = new String(hexChars);
        } catch (Exception e) {
            evvirel.commons.util.Logger2.error(Sha1Utils.class, "Exception.", e);
        }
        return out;
    }
}
