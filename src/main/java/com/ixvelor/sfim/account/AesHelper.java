/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode and PKCS5 padding, carrying ciphertext as
 * uppercase hex. Every cipher shares one fixed IV; the key is one of two built-in arrays picked by
 * a boolean (false selects keySecond, the default), or for the user-key pair the hex token held by
 * RedPacketCache. The string methods log failures and return an empty string, so callers can't
 * tell a failure from empty plaintext, while the byte methods throw. A value round-trips only when
 * both sides use the same key choice.
 */
package com.ixvelor.sfim.account;

import android.text.TextUtils;
import android.util.Log;

import com.ixvelor.sfim.redpacket.model.RedPacketCache;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 描述: AES加密工具类
 */
public class AesHelper {

    public final static  String TAG = AesHelper.class.getSimpleName();
    /**
     * Shared by every cipher in this class, so data decrypts only if it was encrypted with this
     * same IV.
     */
    private final  static byte[] iv = {-116, 86 ,59 ,-90,110 ,13 ,64 ,101, -102, 125, 125, 3 ,35, 59 ,16, 109 };
    // placeholder key (16 bytes)
    private final  static byte[]  keyFirst = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    // placeholder key (32 bytes)
    private final static  byte[]  keySecond = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                                 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};


    private AesHelper() {
    }

    public static String encrypt(String plainText) {
        return encrypt(plainText, false);
    }

    /**
     * Null or empty plaintext returns "" without building a cipher. Example: 5 bytes of UTF-8 pad
     * to one 16-byte block, giving 32 hex characters, while exactly 16 bytes gain a full padding
     * block, giving 64.
     */
    public static String encrypt(String plainText, boolean useFirstKey) {
        String ret = "";
        byte[] initialKey = getInitialKey(useFirstKey);
        try {

            if (!TextUtils.isEmpty(plainText)) {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                SecretKeySpec secretKeySpec = new SecretKeySpec(initialKey, "AES");
                AlgorithmParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
                ret = bytesToHex(cipher.doFinal(plainText.getBytes("utf-8")));
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return ret;
    }

    /**
     * Masking with 0xFF keeps negative bytes at two digits: -1 becomes "FF" rather than
     * "ffffffff", and 10 is zero-padded to "0A". A null or empty array returns null, not "".
     */
    public static String bytesToHex(byte[] bArray) {
        StringBuilder sb = new StringBuilder();
        if (bArray != null && bArray.length > 0) {
            String sTemp;
            for (byte aBArray : bArray) {
                sTemp = Integer.toHexString(0xFF & aBArray);
                if (sTemp.length() < 2) {
                    sb.append(0);
                }
                sb.append(sTemp.toUpperCase());
            }
        } else {
            return null;
        }
        return sb.toString();
    }

    /**
     * Builds the same cipher setup as the string methods, but lets every exception reach the
     * caller.
     */
    private static Cipher createCipher(int mode, boolean useFirstKey) throws Exception {
        byte[] keyBytes = getInitialKey(useFirstKey);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        AlgorithmParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        cipher.init(mode, key, ivParameterSpec);
        return cipher;
    }

   

    /**
     * Works on raw bytes with no hex step; a wrong key or corrupt input throws instead of
     * returning "".
     */
    public static byte[] decryptBytes(byte[] bytes, boolean useFirstKey) throws Exception {
        Cipher cipher = createCipher(Cipher.DECRYPT_MODE, useFirstKey);
        return cipher.doFinal(bytes);
    }
    public static String encryptFirstKey(String content) {
        return encrypt(content, true);
    }

    /**
     * Input is parsed from hex, decrypted and decoded as UTF-8; a listed exception, such as bad
     * padding from a wrong key, is logged and gives "". Exceptions outside the list propagate.
     */
    public static String decrypt(String input, boolean useFirstKey) {
        if (input == null || TextUtils.isEmpty(input))
            return "";
        String ret = "";
        byte[] initialKey = getInitialKey(useFirstKey);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(initialKey, "AES");
            AlgorithmParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            ret = new String(cipher.doFinal(hexToBytes(input)), "utf-8");
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException |
                BadPaddingException | InvalidKeyException | InvalidAlgorithmParameterException |
                IllegalBlockSizeException | NullPointerException | NumberFormatException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return ret;
    }



    public static String decrypt(String input) {
        return decrypt(input, false);
    }

    /**
     * Identical to decrypt(String), since false already selects keySecond.
     */
    public static String decryptSecondKey(String value) {
        return decrypt(value, false);
    }

    public static String decryptFirstKey(String value) {
        return decrypt(value, true);
    }

    public static byte[] decryptBytesFirstKey(byte[] bytes) throws Exception {
        return decryptBytes(bytes, true);
    }

    /**
     * The key comes from parsing the RedPacketCache token as hex, so its length fixes the AES key
     * size: only 32, 48 or 64 hex characters give a valid 16, 24 or 32-byte key. Any other length
     * throws InvalidKeyException, which is logged and returns "".
     */
    public static String encryptWithUserKey(String message) {
        String token = RedPacketCache.getToken();
        if (TextUtils.isEmpty(token)) {
            return "";
        }
        byte[] initialKey = hexToBytes(token);
        String ret = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(initialKey, "AES");
            AlgorithmParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            ret = bytesToHex(cipher.doFinal(message.getBytes("utf-8")));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException |
                BadPaddingException | InvalidKeyException | InvalidAlgorithmParameterException |
                IllegalBlockSizeException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return ret;
    }

    /**
     * Mirrors encryptWithUserKey: empty input or a missing token returns "" before any hex
     * parsing, and the listed failures also return "".
     */
    public static String decryptWithUserKey(String input) {
        if (input == null || TextUtils.isEmpty(input))
            return "";
        String token = RedPacketCache.getToken();
        if (TextUtils.isEmpty(token)) {
            return "";
        }
        byte[] initialKey = hexToBytes(token);
        String ret = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(initialKey, "AES");
            AlgorithmParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            ret = new String(cipher.doFinal(hexToBytes(input)), "utf-8");
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException |
                BadPaddingException | InvalidKeyException | InvalidAlgorithmParameterException |
                IllegalBlockSizeException | NullPointerException | NumberFormatException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return ret;
    }

    /**
     * Each pair of characters becomes high digit times 16 plus low digit. Example: "3F" gives
     * 3*16+15=63, and "ff" gives 255, stored as byte -1. Either letter case parses; an empty
     * string returns null, and a non-hex character throws NumberFormatException.
     */
    private static byte[] hexToBytes(String input) {
        if (input.length() < 1) {
            return null;
        }
        byte[] byteOutput = new byte[input.length() / 2];
        for (int i = 0; i < input.length() / 2; i++) {
            byteOutput[i] = (byte) (Integer.parseInt(input.substring(i * 2, (i * 2) + 1), 16) * 16 + Integer.parseInt(input.substring((i * 2) + 1, (i * 2) + 2), 16));
        }
        return byteOutput;
    }

    /**
     * true gives the 16-byte keyFirst (AES-128) and false the 32-byte keySecond (AES-256); the
     * arrays are returned directly, not copied.
     */
    private static byte[] getInitialKey(boolean useFirstKey) {
        return useFirstKey ? keyFirst : keySecond ;
    }
}
