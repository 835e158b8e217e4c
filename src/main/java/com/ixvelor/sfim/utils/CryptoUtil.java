/*
 * Offers three independent string transforms: an MD5 hex digest, Triple-DES encryption whose
 * output goes through Decoder.Encoder with line breaks stripped, and URL-safe Base64.
 */
package com.ixvelor.sfim.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import evvirel.commons.util.Logger2;

public class CryptoUtil
{

	public static final String TAG = "c";

	/**
	 * MD5摘要
	 * 
	 * @param pwd
	 * @return
	 */
	public static String md5(String pwd)
	{
		try 
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(pwd.getBytes());
			byte[] bytes = md5.digest();
			StringBuffer buf = new StringBuffer("");
			int i;
			for (int offset = 0; offset < bytes.length; offset++) {
				// Bytes are signed, so 256 is added to negatives and one-digit values get a
				// leading zero: -1 becomes "ff", 10 becomes "0a".
				i = bytes[offset];
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			// 32位十六进制摘要
			return buf.toString();
	
		} 
		catch (NoSuchAlgorithmException e) 
		{
			Logger2.error(CryptoUtil.class, "NoSuchAlgorithmException.", e);
			// Callers get null rather than an exception when MD5 is unavailable.
			return null;
		}
	}

	/**
	 * 3des加密
	 * 
	 * @param str
	 * @param strkey
	 * @return
	 * @throws Exception
	 */
	public static String desEncrypt(String str, String strkey)
			throws Exception
	{
		// DESedeKeySpec needs at least 24 key bytes and reads only the first 24; a shorter key
		// throws InvalidKeyException.
		DESedeKeySpec dks = new DESedeKeySpec(strkey.getBytes("UTF-8"));
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
		SecretKey key = keyfactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] outcoder = cipher.doFinal(str.getBytes());
		String result = new Decoder.Encoder().encode(outcoder);
		// Carriage returns and newlines are removed so the result fits on one line.
		return result.replaceAll("\r", "").replaceAll("\n", "");
	}

	/**
	 * URL-safe Base64 of the UTF-8 bytes, without line breaks: usable as a file or preference name.
	 */
	public static String encode(String str)
	{
		try {
			return android.util.Base64.encodeToString(str.getBytes("UTF-8"),
					android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
