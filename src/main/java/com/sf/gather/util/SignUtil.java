/*
 * Builds a signature from a time code, the secret and the device id using MD5. The output is
 * lowercase hex.
 */
package com.sf.gather.util;

import com.sf.gather.core.Gather;
import com.sf.gather.log.Logger2;

import java.security.MessageDigest;

public class SignUtil {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String sign(long timecode, Gather gather) {
        return md5Sign(timecode, gather.getSecretCode(), gather.getDeviceId());
    }

    /**
     * The secret's digest, as hex, is placed between the device id and the time code, and that
     * string is hashed again. Any exception, such as a null secret, yields an empty string.
     */
    public static String md5Sign(long timecode, String gatherKey, String deviceId) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(gatherKey.getBytes("UTF-8"));
            // digest() resets the MessageDigest, so the second update starts a fresh hash. This
            // string uses the platform default charset, and a null device id becomes the text
            // "null".
            digest.update((deviceId + toHexString(digest.digest()) + timecode).getBytes());
            result = toHexString(digest.digest());
        } catch (Exception e) {
            Logger2.error("Tag.SfGather", "", e);
        }
        return result;
    }

    /**
     * Each byte becomes two characters, high nibble first; for example, 0x3C gives "3c" and -1
     * gives "ff".
     */
    public static String toHexString(byte[] bytes) {
        char[] buf = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns negative bytes into 0 to 255 so the shifts index the table
            // safely.
            int j = bytes[i] & 0xFF;
            buf[(2 * i)] = HEX_DIGITS[(j >>> 4)];
            buf[(2 * i + 1)] = HEX_DIGITS[(j & 0xF)];
        }
        return new String(buf).toLowerCase();
    }

}
