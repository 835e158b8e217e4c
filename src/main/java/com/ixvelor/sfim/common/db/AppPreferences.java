/*
 * Keeps per-user settings and cached data in Android SharedPreferences, spread over three
 * preference files whose names come from the signed-in account and current company. Int and string
 * toggles, plus objects stored as JSON through writeObject and readObject, go to the account-only
 * file named by getUserPrefix. Unread markers, sync times and daily task data go through
 * PreferenceUtil under the account-plus-company key from getAccountKey, and boss publish drafts go
 * to a separate file that adds a suffix to that key. Every file name is resolved from
 * AccountManager at call time, so after an account or company switch the same getter reads a
 * different file.
 */
package com.ixvelor.sfim.common.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.bossonline.fragment.BossPublishFragment.ImageItem;
import com.ixvelor.sfim.company.model.CompanyInfo;
import com.ixvelor.sfim.utils.PreferenceUtil;
import com.ixvelor.sfim.xcbean.MeBean;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.util.ByteCodec;
import evvirel.commons.util.Logger2;

/**
 * 偏好设置
 * 
 */
public final class AppPreferences {

	/**
	 * Only static members; the class is never instantiated.
	 */
	private AppPreferences() {
	}

	/**
	 * Name of the account-only file, for example account u1 gives SP_u1; the company plays no
	 * part, so these values are shared across companies.
	 */
	private static String getUserPrefix() {
		return spKeyName(AccountManager.getAccount());
	}

	/**
	 * Account-plus-company name, for example SP_u1_42; see buildAccountKey for the no-company
	 * case.
	 */
	private static String getAccountKey() {
		return buildAccountKey(AccountManager.getAccount()
				, AccountManager.getCurrentCompanyId());
	}
	
	/**
	 * Reads through PreferenceUtil.getDecryptedString from the same file name getUserPrefs opens,
	 * so history is kept per account, not per company; defValue is passed on as the fallback.
	 */
	public static String getHistoryRecord(String defValue) {
		return PreferenceUtil.getDecryptedString(NimApplication.getInstance()
				, getUserPrefix(), "history_record", defValue);
	}

	/**
	 * Pairs with getHistoryRecord; read the value back through that method, whose read goes
	 * through getDecryptedString, rather than through getUserPrefs directly.
	 */
	public static void setHistoryRecord(String json) {
		PreferenceUtil.putString(NimApplication.getInstance()
				, getUserPrefix(), "history_record", json);
	}

	/**
	 * The int and string settings here share one pattern: setters commit synchronously, and a
	 * getter's argument is only the fallback returned when the key was never written.
	 */
	public static void setMsgToggle(int  toggle) {
		getUserPrefs().edit().putInt("msgtoggle", toggle).commit();
	}

	public static int getMsgToggle(int  toggle) {
		return getUserPrefs().getInt("msgtoggle", toggle);
	}

	/**
	 * Opened on every call, so the current account picks the file; a null account concatenates to
	 * SP_null.
	 */
	private static SharedPreferences getUserPrefs() {
		return NimApplication.getInstance().getSharedPreferences(
				getUserPrefix(), Context.MODE_PRIVATE);
	}

	public static void setShowDetail(int  toggle) {
		getUserPrefs().edit().putInt("showdetail", toggle).commit();
	}

	public static int getShowDetail(int  toggle) {
		return getUserPrefs().getInt("showdetail", toggle);
	}

	public static void setBeginTime(String  time) {
		getUserPrefs().edit().putString("begintime", time).commit();
	}

	public static String getBeginTime(String  time) {
		return getUserPrefs().getString("begintime", time);
	}

	public static void setEndTime(String  time) {
		getUserPrefs().edit().putString("endtime", time).commit();
	}

	public static String getEndTime(String  time) {
		return getUserPrefs().getString("endtime", time);
	}

	public static void setTextSize(String  textsize) {
		getUserPrefs().edit().putString("textsize", textsize).commit();
	}

	public static String getTextSize(String  textsize) {
		return getUserPrefs().getString("textsize", textsize);
	}

	public static void setSound(int  sound) {
		getUserPrefs().edit().putInt("sound", sound).commit();
	}

	public static int getSound(int  sound) {
		return getUserPrefs().getInt("sound", sound);
	}

	public static void setShock(int  shock) {
		getUserPrefs().edit().putInt("shock", shock).commit();
	}

	public static int getShock(int  shock) {
		return getUserPrefs().getInt("shock", shock);
	}

	public static void setUnborher(int  unborher) {
		getUserPrefs().edit().putInt("unborher", unborher).commit();
	}

	public static int getUnborher(int  unborher) {
		return getUserPrefs().getInt("unborher", unborher);
	}

	public static int getReceiver(int  receiver) {
		return getUserPrefs().getInt("receiver", receiver);
	}

	public static void setImgSrc(String  imgsrc) {
		getUserPrefs().edit().putString("imgsrc", imgsrc).commit();
	}

	public static String getImgSrc(String  imgsrc) {
		return getUserPrefs().getString("imgsrc", imgsrc);
	}

	/**
	 * Written as encrypted JSON; getNewCorpInfo reads it with the same flag.
	 */
	public static void setNewCorpInfo(CompanyInfo newcorpinfo) {
		writeObject(getUserPrefs(), newcorpinfo, "new_corp_info",true);
	}

	/**
	 * The argument is returned only when the key is absent; otherwise a new CompanyInfo is parsed
	 * from the stored JSON.
	 */
	public static CompanyInfo getNewCorpInfo(CompanyInfo newcorpinfo) {
		return readObject(getUserPrefs(), "new_corp_info", true, CompanyInfo.class,newcorpinfo);
	}

	public static void setNewMeBean(MeBean newmebean) {
		writeObject(getUserPrefs(), newmebean, "new_me_bean",true);
	}

	/**
	 * Stored unencrypted, so the integer 3 is kept as the JSON text 3.
	 */
	public static void setKeyCompanySize(Integer size) {
		writeObject(getUserPrefs(), size, "key_company_size",false);
	}

	/**
	 * Yields -1 when the key was never written; the Integer from readObject is unboxed to int.
	 */
	public static int getKeyCompanySize() {
		return readObject(getUserPrefs(), "key_company_size", false, Integer.class, -1);
	}


	public static MeBean getNewMeBean(MeBean newmebean) {
		return readObject(getUserPrefs(), "new_me_bean", true, MeBean.class,newmebean);
	}

	public static void setMeetingAuth(Boolean meetingAuth) {
		writeObject(getUserPrefs(), meetingAuth, "meeting_auth",true);
	}
	/**
	 * The null default lets callers tell a value that was never stored apart from false.
	 */
	public static Boolean getMeetingAuth() {
		return readObject(getUserPrefs(), "meeting_auth",true, Boolean.class, null);
	}

	public static void setRecord(int toggle) {
		getUserPrefs().edit().putInt("record", toggle).commit();
	}

	public static int getRecord(int toggle) {
		return getUserPrefs().getInt("record", toggle);
	}

	/**
	 * Serialises the object to JSON with GsonUtils.toJson. When isEncrypted is set, the stored
	 * string is encrypted with AesHelper. readObject must be called with the same isEncrypted flag
	 * for a key, or the value cannot be read back.
	 */
	private static void writeObject(SharedPreferences sp
			, Object object, String key, boolean isEncrypted){
		
		SharedPreferences.Editor editor = sp.edit();
		String json = GsonUtils.toJson(object);
		editor.putString(key, isEncrypted ? AesHelper.encrypt(json) : json);
		editor.commit();
	}

	/**
	 * An absent key returns defaultValue without touching AesHelper or Gson; otherwise the stored
	 * string is decrypted when isEncrypted is set, then parsed into clazz.
	 */
	private static <T>T readObject(SharedPreferences sp,
			String key,boolean isEncrypted,
			Class<T> clazz, T defaultValue){
		String value = sp.getString(key, null);
		if(value == null){
			return defaultValue;
		}
		if(isEncrypted){
			value = AesHelper.decryptSecondKey(value);
		}

		return GsonUtils.fromJson(value, clazz);
	}

	/**
	 * Removes only this key; the other settings in the user file stay.
	 */
	public static void removeNewCorpInfo() {
		getUserPrefs().edit().remove("new_corp_info").commit();
	}

	public static void removeNewMeBean() {
		getUserPrefs().edit().remove("new_me_bean").commit();
	}
	
	public static void removeMeetingAuth() {
		getUserPrefs().edit().remove("meeting_auth").commit();
	}

	/**
	 * Removes what setKeyCompanyChangeType writes, so getKeyCompanyChangeType falls back to its
	 * default afterwards.
	 */
	public static void removeKeyCompanyChangeType() {
		getUserPrefs().edit().remove("key_company_change_type").commit();
	}
	
	/**
	 * Draft text lives in the boss file for the current account and company, so
	 * clearBossPublishPreferences and clearAccountPreferences both wipe it.
	 */
	public static void setBossPublishText(String user) {
		getBossPrefs().edit().putString("boss_publish_text", user).commit();
	}
	
	public static String getBossPublishText(String user) {
		return getBossPrefs().getString("boss_publish_text", user);
	}

	/**
	 * Stored under the account-plus-company key, so each company keeps its own value.
	 */
	public static void setBossonlineUnread(String bossonlineUnread) {
		PreferenceUtil.putString(NimApplication.getInstance(), getAccountKey()
				, "bossonline_unread", bossonlineUnread);
	}
	
	/**
	 * Each item becomes JSON, then UTF-8 bytes, then ByteCodec text, and the pieces are joined
	 * with newlines, so two items give A, a newline, then B. A null or empty list stores an empty
	 * string, which getBossPublishItems treats as nothing stored.
	 */
	public static void setBossPublishItems(List<ImageItem> pubItems) {
		StringBuilder sb = new StringBuilder();
		if(pubItems != null){
			int i = 0;
			for (ImageItem item : pubItems){
				// The test is false only for the first item, so separators go between entries and
				// never before the first.
				if(i++ > 0){
					sb.append("\n");
				}
				
				String jr = null;
				try {
					// UTF-8 is named explicitly so the bytes match the charset that
					// getBossPublishItems decodes with.
					byte[] itemJson = GsonUtils.toJson(item).getBytes("UTF-8");
					jr = ByteCodec.encode(itemJson);
				} catch (Exception e) {
					Logger2.error(AppPreferences.class, "encode Exception.", e);
				}
				sb.append(jr);
			}
		}
		getBossPrefs().edit()
			.putString("boss_publish_items", sb.toString()).commit();
	}
	
	/**
	 * Reverses setBossPublishItems by splitting on newlines, decoding each piece back to UTF-8
	 * JSON and parsing an ImageItem; pubItem is returned unchanged when the key is missing or
	 * empty.
	 */
	public static List<ImageItem> getBossPublishItems(List<ImageItem> pubItem) {
		String jr = getBossPrefs().getString("boss_publish_items", null);
		if(TextUtils.isEmpty(jr)){
			return pubItem;
		}
		
		// Entries are separated exactly as setBossPublishItems joined them, so a single stored
		// entry yields a one-element array.
		String[] jrs = jr.split("\n");
		// Sized to the entry count, so the list keeps the stored order and holds one element per
		// stored entry.
		List<ImageItem> result = new ArrayList<ImageItem>(jrs.length);
		for(String tmp : jrs){
			String json = null;
			try {
				json = new String(ByteCodec.decode(tmp), "UTF-8");
			} catch (Exception e) {
				 Logger2.error(AppPreferences.class, "getBossPublishItems exception..", e);
			}
			result.add(GsonUtils.fromJson(json, ImageItem.class));
		}
		
		return result;
	}
	
	/**
	 * Resolved on every call, for example account u1 with company 42 opens SP_u1_42_BOSS_PUBLISH.
	 */
	private static SharedPreferences getBossPrefs() {
		String spName = bossPublishFileName(AccountManager.getAccount()
				, AccountManager.getCurrentCompanyId());
		return NimApplication.getInstance()
				.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}
	
	/**
	 * Clears the whole boss file for the current account and company, leaving the account-key and
	 * user files untouched.
	 */
	public static void clearBossPublishPreferences(){
		getBossPrefs().edit().clear().commit();
	}
	
	private static String bossPublishFileName(String account, long companyId) {
		return buildAccountKey(account, companyId) + "_BOSS_PUBLISH";
	}
	
	/**
	 * Takes an explicit account and company instead of the current ones, so it can clear an
	 * identity that is not signed in; it wipes the account-plus-company file and its boss file,
	 * but not the account-only file used by getUserPrefs.
	 */
	public static void clearAccountPreferences(String account, long companyId){
		String spName = buildAccountKey(account,companyId);
		NimApplication.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE).edit().clear().commit();
		spName = bossPublishFileName(account,companyId);
		NimApplication.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	/**
	 * Plain concatenation without a separator, for example u1setting; no other method here uses
	 * this name.
	 */
	public static String getSettingFileName() {
		return AccountManager.getAccount() + "setting";
	}

	/**
	 * For example (u1, 42) gives SP_u1_42 and (u1, -1) gives SP_u1_; the trailing underscore keeps
	 * both names distinct from the SP_u1 user file.
	 */
	private static String buildAccountKey(String account, long companyId) {
		String accountKey = spKeyName(account) + "_";
		// -1 means no company: the key carries no company id
		if (companyId == -1L) {
			return accountKey;

		} else {
			return accountKey + companyId;
		}
	}

	private static String spKeyName(String account) {
		return "SP_" + account;
	}

	/**
	 * The values from here down are per account and company; reads go through getDecryptedString
	 * and writes through putString, so use these paired methods rather than opening the file
	 * directly.
	 */
	public static String getNotificationUnread(String defValue) {
		return PreferenceUtil.getDecryptedString(NimApplication.getInstance()
				, getAccountKey(), "notification_unread", defValue);
	}

	public static void setNotificationUnread(String value) {
		PreferenceUtil.putString(NimApplication.getInstance()
				, getAccountKey(), "notification_unread", value);
	}

	public static String getSubscriptionUnread(String defValue) {
		return PreferenceUtil.getDecryptedString(NimApplication.getInstance()
				, getAccountKey(), "subscription_unread", defValue);
	}

	public static void setSubscriptionUnread(String value) {
		PreferenceUtil.putString(NimApplication.getInstance()
				, getAccountKey(), "subscription_unread", value);
	}

	public static String getTaskDailyUnread(String defValue) {
		return PreferenceUtil.getDecryptedString(NimApplication.getInstance()
				, getAccountKey(), "task_daily_unread", defValue);
	}

	public static void setTaskDailyUnread(String value) {
		PreferenceUtil.putString(NimApplication.getInstance()
				, getAccountKey(), "task_daily_unread", value);
	}

	/**
	 * The key ends with the id as given, so id 7 gives sync_information_by_id_time_7 and each id
	 * keeps its own entry.
	 */
	public static void setSyncInformationByIdTime(String id, String value) {
		PreferenceUtil.putString(NimApplication.getInstance(), getAccountKey()
				, "sync_information_by_id_time_" + id, value);
	}

	/**
	 * The second argument is only the fallback used when no time was stored for this id.
	 */
	public static String getSyncInformationByIdTime(String id,String value) {
		return PreferenceUtil.getDecryptedString(NimApplication.getInstance(), getAccountKey()
				, "sync_information_by_id_time_" + id,value);
	}

	public static String getGroupInformationAllUnread(String defValue) {
		return PreferenceUtil.getDecryptedString(NimApplication.getInstance()
				, getAccountKey(), "group_information_all_unread", defValue);
	}

	public static void setGroupInformationAllUnread(String value) {
		PreferenceUtil.putString(NimApplication.getInstance()
				, getAccountKey(), "group_information_all_unread", value);
	}

	public static void setSyncInformationLastTime(String value) {
		PreferenceUtil.putString(NimApplication.getInstance()
				, getAccountKey(), "sync_information_last_time", value);
	}

	public static String getSyncInformationLastTime(String defValue) {
		return PreferenceUtil.getDecryptedString(NimApplication.getInstance()
				, getAccountKey(), "sync_information_last_time", defValue);
	}

	public static void setSyncMeetingTime(String value) {
		PreferenceUtil.putString(NimApplication.getInstance()
				, getAccountKey(), "sync_meeting_time", value);
	}

	public static String getSyncMeetingTime(String defValue) {
		return PreferenceUtil.getDecryptedString(NimApplication.getInstance()
				, getAccountKey(), "sync_meeting_time", defValue);
	}

	public static void setSyncDomainsTime(String value) {
		PreferenceUtil.putString(NimApplication.getInstance()
				, getAccountKey(), "sync_domains_time", value);
	}

	public static String getSyncDomainsTime(String defValue) {
		return PreferenceUtil.getDecryptedString(NimApplication.getInstance()
				, getAccountKey(), "sync_domains_time", defValue);
	}

	/**
	 * Written under the account-plus-company key like the unread markers above.
	 */
	public static void setNotificationShow(String value) {
		PreferenceUtil.putString(NimApplication.getInstance()
				, getAccountKey(), "notification_show", value);
	}

	/**
	 * The int is autoboxed and stored as encrypted JSON in the account-only file, not under the
	 * account-plus-company key.
	 */
	public static void setKeyCompanyChangeType(int keyCompanyChangeType) {
		writeObject(getUserPrefs(), keyCompanyChangeType, "key_company_change_type", true);
	}

	public static void setSyncServiceTime(String value) {
		PreferenceUtil.putString(NimApplication.getInstance()
				, getAccountKey(), "sync_service_time", value);
	}

	/**
	 * defValue is returned when the key is absent; a stored value is decrypted, parsed as Integer
	 * and unboxed.
	 */
	public static int getKeyCompanyChangeType(int defValue) {
		return readObject(getUserPrefs(), "key_company_change_type"
				, true, Integer.class, defValue);
	}

	public static String getSyncServiceAddFlag(String defValue) {
		return PreferenceUtil.getDecryptedString(NimApplication.getInstance()
				, getAccountKey(), "sync_service_add_flag", defValue);
	}

	public static void setSyncServiceAddFlag(String value) {
		PreferenceUtil.putString(NimApplication.getInstance()
				, getAccountKey(), "sync_service_add_flag", value);
	}

	/**
	 * Daily task content sits beside its receive time under the same account-plus-company key, so
	 * both switch together when the company changes.
	 */
	public static String getTaskDailyContent(String defValue) {
		return PreferenceUtil.getDecryptedString(NimApplication.getInstance()
				, getAccountKey(), "task_daily_content", defValue);
	}

	public static void setTaskDailyContent(String value) {
		PreferenceUtil.putString(NimApplication.getInstance()
				, getAccountKey(), "task_daily_content", value);
	}

	public static String getTaskDailyReceiveTime(String defValue) {
		return PreferenceUtil.getDecryptedString(NimApplication.getInstance()
				, getAccountKey(), "task_daily_receive_time", defValue);
	}

	public static void setTaskDailyReceiveTime(String value) {
		PreferenceUtil.putString(NimApplication.getInstance()
				, getAccountKey(), "task_daily_receive_time", value);
	}
}
