/*
 * Turns the click records kept by AppManager into a JSONArray for reporting, each tagged with the
 * current user id. It also stores an encrypted last time in the private preferences file
 * "numbertime" and clears the records through AppManager.
 */
package com.ixvelor.sfim.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.device.DeviceInfo;
import com.ixvelor.sfim.utils.AesCrypto;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务号点击统计工具类
 * 
 */
public class NumberTimeStore {
	private SharedPreferences mSharedPreference;
	private SharedPreferences.Editor mEditor;
	private Context context;

	public NumberTimeStore(Context context) {
		mSharedPreference = context.getSharedPreferences("numbertime", Context.MODE_PRIVATE);
		// One editor is created here and reused by every saveLastTime call.
		mEditor = mSharedPreference.edit();
		this.context = context;
	}

	/**
	 * 获取服务号点击记录的JSON数组
	 * 
	 * @return 点击记录
	 */
	public JSONArray getNumberTimeRecords() {
		DeviceInfo deviceinfo = new DeviceInfo(context);// 获取device信息
		String account = deviceinfo.getUserId();
		List<JSONObject> records = AppManager.getInstance().getClickRecords();
		JSONArray jsonarray = new JSONArray();
		for (JSONObject record : records) {
			// The try is per record, so a record lacking syskey or clicktime is logged and skipped
			// while the rest are still added.
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("account", account);
				jsonObj.put("serverid", record.getString("syskey"));
				jsonObj.put("createtime", record.getString("clicktime"));
				jsonarray.put(jsonObj);
			} catch (JSONException e) {
				Log.e("Number_Time", Log.getStackTraceString(e));
			}
		}
		return jsonarray;
	}

	/**
	 * 加密保存时间
	 * 
	 * @param time  保存时间
	 */
	public void saveLastTime(long time) {
		String unencode = String.valueOf(time);
		try {
			// Stores the encrypted text of the time's decimal form; commit writes synchronously,
			// and an encryption failure leaves the old value in place.
			String encode = AesCrypto.encrypt("ReturnTask", unencode);
			mEditor.putString("lasttime", encode);
			mEditor.commit();
		} catch (Exception e) {
			Log.e("Number_Time", Log.getStackTraceString(e));
		}

	}

	/**
	 * 清空服务号统计数据
	 */
	public void clearRecords() {
		AppManager.getInstance().clearClickRecords();
		Log.e("Number_Time", "已清空服务号统计数据");
	}
}
