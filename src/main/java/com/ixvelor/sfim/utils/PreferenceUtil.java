/*
 * Stores and reads string values in a named private SharedPreferences file, encrypting each value
 * with AesCrypto on write and decrypting it on read. putString encrypts and then hands the result
 * to putRawString. getString and getDecryptedString read through getRawString and then decrypt,
 * falling back to a caller-supplied value when the key is absent or anything throws.
 * clearPreferences removes every key from the named file.
 */
package com.ixvelor.sfim.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ixvelor.sfim.common.util.log.LogUtil;

public class PreferenceUtil {

	private static final String logTag = "z";

	/**
	 * 读取加密的String
	 *
	 * @param sharedPreferencesName  文件名
	 * @param sharePreferenceTag key
	 * @return 如果获取失败则返回 null
	 */
	public static String getString(Context context, String sharedPreferencesName, String sharePreferenceTag) {
		// Passes null as the fallback, so a missing key and a failed decrypt both come back as
		// null.
		return getDecryptedString(context, sharedPreferencesName, sharePreferenceTag, null);
	}

	/**
	 * 清空配置文件
	 */
	public static boolean clearPreferences(Context context, String sharedPreferencesName){
		Editor editor = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
				.edit();
		try {
			// Clearing and then committing removes every key in this file in one synchronous
			// write, whether or not putString wrote it.
			editor.clear();
			editor.commit();
			return true;
		} catch (Exception e) {
			LogUtil.info(logTag, Log.getStackTraceString(e));
			return false;
		}
	}

	/**
	 *
	 * 保存加密的String
	 *
	 * @param sharedPreferencesName  文件名
	 * @param sharePreferenceTag   key
	 * @param sureText            value
	 * @return 返回是否成功
	 */
	public static boolean putString(Context context, String sharedPreferencesName,
			String sharePreferenceTag, String sureText) {
		try {
			// A null value is stored as an encrypted empty string, so reading it back goes through
			// the decrypt path, not the fallback path.
			if (sureText == null) {
				sureText = "";
			}
			// Uses the same label string as the decrypt call in getDecryptedString; keep the two
			// in step so saved values can be read back.
			String encrypted = AesCrypto.encrypt(context, "SharePreferenceUtil",
					sureText);
			putRawString(context, sharedPreferencesName, sharePreferenceTag, encrypted);
			return true;
		} catch (Exception e) {
			Log.e(logTag, Log.getStackTraceString(e));
		}
		return false;
	}

	/**
	 * 读取并解密保存的字符串，未保存或解密失败时返回 backup
	 *
	 * @param sharedPreferencesName  文件名
	 * @param sharePreferenceTag key
	 *
	 */
	public static String getDecryptedString(Context context,
			String sharedPreferencesName, String sharePreferenceTag, String backup) {
		String retValue = null;
		try {
			String encryptedText = getRawString(context, sharedPreferencesName,
					sharePreferenceTag,  null);
			// An absent key yields backup without calling decrypt, and the catch below also yields
			// backup for any exception thrown while reading or decrypting.
			if (null == encryptedText) {
				retValue = backup;
			} else {
				retValue = AesCrypto.decrypt(context, "SharePreferenceUtil",
						encryptedText);
			}
		} catch (Exception e) {
			retValue = backup;
			Log.e(logTag, Log.getStackTraceString(e));
		}
		return retValue;
	}

	private static String getRawString(Context context, String sharedPreferencesName, String sharePreferenceTag, String defaultStr) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				sharedPreferencesName, Context.MODE_PRIVATE);
		String retValue = sharedPreferences.getString(sharePreferenceTag,
				defaultStr);
		return retValue;
	}

	private static void putRawString(Context context, String sharedPreferencesName,
			String sharePreferenceTag, String text) {
		Editor editor = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
				.edit();
		editor.putString(sharePreferenceTag, text);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
}
