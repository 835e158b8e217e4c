/*
 * Turns text into uppercase-hex AES ciphertext and back, with a 128-bit key taken from a password
 * in one of two ways. The Context overloads stretch the password with PBKDF2 over a 32-byte salt
 * kept in the app's files directory, so their output decrypts only where that same salt file
 * exists. The plain overloads build the key from the password bytes alone through KeyMaterial. A
 * string must be decrypted by the same kind of overload that encrypted it, because each derives
 * its own key. Both paths share the hex helpers and the aesEncrypt/aesDecrypt pair.
 */
package com.ixvelor.sfim.utils;

import android.content.Context;

import com.ixvelor.sfim.common.util.file.FileUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import evvirel.commons.util.Logger2;

public class AesCrypto {

	/**
	 * 加密
	 * @param ctx context
	 * @param seed 密码
	 * @param cleartext 明文
	 * @return 16进制密文
	 * @throws GeneralSecurityException
	 */
	public static String encrypt(Context ctx,String seed, String cleartext) throws GeneralSecurityException
	{
		// Derives the key first, which reads or creates the salt file as a side effect.
		byte[] rawKey = deriveKeyBytes(ctx,seed);
		// getBytes here and new String in decrypt both use the platform default charset, so the
		// pair round-trips only under the same default.
		byte[] result = aesEncrypt(rawKey, cleartext.getBytes());
		return toHex(result);
	}
	
	public static String encrypt(String seed, String cleartext) throws GeneralSecurityException
	{
		byte[] rawKey = keyBytes(seed);
		byte[] result = aesEncrypt(rawKey, cleartext.getBytes());
		return toHex(result);
	}

	/**
	 * Returns an empty string for null or empty input, so a null result from aesEncrypt comes out
	 * as "".
	 */
	public static String toHex( byte[] buf )
	   {
	      if ( buf == null || buf.length==0)
	         return "";
	      StringBuilder result = new StringBuilder(2*buf.length);
	      for (int i = 0; i < buf.length; i++)
	      {
	         appendHex(result, buf[i]);
	      }
	      return result.toString();
	   }

	private static byte[] aesEncrypt(byte[] raw, byte[] clear) throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException
	{
		if(raw == null || clear == null){
			return null;
		}
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}
	private static void appendHex(StringBuilder sb, byte value)
	   {
	      final String HEX = "0123456789ABCDEF";
	      // Masks off sign extension before splitting into nibbles: byte -13 becomes 243, giving
	      // "F" then "3".
	      int b = value & 0xFF;
	      sb.append(HEX.charAt((b>>4) & 0x0F));
	      sb.append(HEX.charAt(b & 0x0F));
	   }
	/**
	 * 返回16进制字符串的原byte数组
	 * @param hex
	 * @return
	 */
	public static byte[] fromHex(String hex) {
		if(hex == null || "".equals(hex)){
			return null;
		}
		// Length is halved with truncation, so an odd trailing character is dropped: "0A1" yields
		// the single byte 10; a non-hex pair throws NumberFormatException.
		int i = hex.length()/2;
		byte[] result = new byte[i];
		String hs = "";
		for(int j=0;j<result.length;j++){
			hs = hex.substring(2*j,2*j+2);
			result[j] = (Integer.valueOf(hs,16)).byteValue();
		}
		return result;
	}
	/**
	 * 根据文件内容作为种子来生成密钥,只有拥有相同文件的才能进行加密解密。
	 * @param ctx context
	 * @param password 密码
	 * @param keySizeBytes key length
	 * @return SecretKey
	 * @throws CryptoException
	 */
	private static SecretKey deriveKey(Context ctx, String password,
			int keySizeBytes) {
		int keySizeBits = keySizeBytes * 8;
		try {
			// The same salt must come back on every call, otherwise keys differ between encrypt
			// and decrypt.
			byte[] seed = getSalt(ctx);// construct the salt from the seed file
			PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), seed,
					1000, keySizeBits);
			SecretKeyFactory factory = SecretKeyFactory
					.getInstance("PBKDF2WithHmacSHA1");
			
			byte[] bytes = factory.generateSecret(keySpec).getEncoded();
			return new SecretKeySpec(bytes, "AES");
		} catch (NoSuchAlgorithmException e) {
			// Both failures surface as the unchecked CryptoException; only the missing-algorithm
			// case is logged first.
			Logger2.error(AesCrypto.class, "", e);
			throw new CryptoException(
					"Deal with exceptions properly!", e);
		} catch (InvalidKeySpecException e) {
			throw new CryptoException(
					"Deal with exceptions properly!", e);
		}

	}
	
	// 由密码字节直接生成指定长度的AES密钥
	private static SecretKey makeKey(String password,int keySizeBytes) {
		// Key bytes depend on the password alone, with UTF-8 fixing the byte form regardless of
		// platform charset.
		byte[] seed = password.getBytes(StandardCharsets.UTF_8);
		byte[] keyBytes = KeyMaterial.fromSeed(seed, keySizeBytes);
		return new SecretKeySpec(keyBytes, "AES");
	}

	static class CryptoException extends RuntimeException {
		public CryptoException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}
	}

	/**
	 * read salt from local file, or create and save a new one
	 * @param ctx
	 * @return
	 */
	private static byte[] getSalt(Context ctx) {
		byte[] seed;
		// Once written, the file is reused for every later key; if it is removed, a new random
		// salt is made and earlier Context-based ciphertexts no longer decrypt.
		if (FileUtil.childExists(ctx.getFilesDir(), "salt")) {
			seed = new byte[32];
			// Reads into a fixed 32-byte buffer, the same length that is written on creation.
			FileUtil.readFile(ctx, "salt", seed);
			return seed;
		} else {
			seed = new byte[32];
			SecureRandom r = new SecureRandom();
			r.nextBytes(seed);
			FileUtil.writeFile(ctx, "salt", seed);
			return seed;
		}
	}

	private static byte[] deriveKeyBytes(Context ctx, String password) {
		SecretKey secKey = deriveKey(ctx, password, 16);
		byte[] raw = secKey.getEncoded();
		return raw;
	}
	
	private static byte[] keyBytes(String password)
	{
		SecretKey key = makeKey(password, 16);
		return key.getEncoded();
	}
	
	/**
	 * 根据密码和本地salt生成AES密钥进行解密
	 * @param ctx App的context
	 * @param password 密码
	 * @param encryptedSysFilesgString 16进制密文
	 * @return String 明文
	 * @throws GeneralSecurityException
	 */
	public static String decrypt(Context ctx,String password, String encryptedSysFilesgString) throws GeneralSecurityException
	{
		// Returns null on a null or empty password or ciphertext before any key work, so no salt
		// file is created on that path.
		if(password == null || "".equals(password) || encryptedSysFilesgString == null || "".equals(encryptedSysFilesgString)){
			return null;
		}
		byte[] rawKey = deriveKeyBytes(ctx, password);
		
		byte[] enc = fromHex(encryptedSysFilesgString);
		byte[] result = aesDecrypt(rawKey, enc);
		return new String(result);
	}
	
	public static String decrypt(String password,String encryptedSysFilesgString) throws GeneralSecurityException {
		if(password == null || "".equals(password) || encryptedSysFilesgString == null || "".equals(encryptedSysFilesgString)){
			return null;
		}
		byte[] rawKey = keyBytes(password);
		byte[] enc = fromHex(encryptedSysFilesgString);
		byte[] result = aesDecrypt(rawKey, enc);
		return new String(result);
	}


	private static byte[] aesDecrypt(byte[] raw, byte[] encrypted)
	throws NoSuchPaddingException, NoSuchAlgorithmException,
	InvalidKeyException, BadPaddingException,
	IllegalBlockSizeException {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}


}
