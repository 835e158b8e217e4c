/*
 * Produces lowercase hex MD5 digests of strings using one MessageDigest created at class load and
 * shared by all callers.
 */
package com.ixvelor.sfim.utils;

import java.security.MessageDigest;

import evvirel.commons.util.Logger2;

public class Md5Util {

    /**
     * Set once by the static block; when false every md5 call throws.
     */
    private static boolean available = false;
    private static MessageDigest md5Digest;
    private static final String[] hexDigits = {"0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"
    };


    static {
        try {

            md5Digest = MessageDigest.getInstance("MD5");
            available = true;
        } catch (Exception e) {

            available = false;
            Logger2.error(Md5Util.class, "Exception.", e);
        }

    }


    private static String byteToHex(byte num) {
        int n = num;
        // Maps the signed byte to 0..255 before splitting: -1 becomes 255, giving "f" and "f".
        if (n < 0) n += 256;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    public static String md5(String data) throws Exception {
        if (!available) {
            throw new Exception("MD5算法实例初始化错误");
        }
        if (data == null)
            return null;
        byte[] results;
        // The shared digest keeps internal state, so calls are serialized; digest() also resets it
        // for the next caller.
        synchronized (md5Digest) {
            results = md5Digest.digest(data.getBytes());

        }
        return bytesToHex(results);

    }

    private static String bytesToHex(byte[] b) {

        StringBuffer resultSb = new StringBuffer();

        for (int i = 0; i < b.length; i++) resultSb.append(byteToHex(b[i]));
        return resultSb.toString();

    }
}
