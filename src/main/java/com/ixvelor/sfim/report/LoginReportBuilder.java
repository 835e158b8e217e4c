/*
 * Builds the login report: one JSON object with the user id, system and app versions, system type,
 * phone model and a creation time, wrapped in a one-element JSONArray. The time text comes from
 * ErrorToaster.formatTime with the pattern shown.
 */
package com.ixvelor.sfim.report;

import android.content.Context;
import android.util.Log;

import com.ixvelor.sfim.device.DeviceInfo;
import com.ixvelor.sfim.cache2.ErrorToaster;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录信息JSON构建工具类
 * 
 */
public class LoginReportBuilder {
	private Context context;

	public LoginReportBuilder(Context context) {
		this.context = context;
	}

	/**
	 * 构建登录信息的JSON数组
	 * 
	 */
	public JSONArray buildLoginInfo() {
		DeviceInfo deviceinfo = new DeviceInfo(context);// 获取device信息
		ErrorToaster toaster = new ErrorToaster(context);
		String account = deviceinfo.getUserId();
		String systemVersion = deviceinfo.getSystemVersion();
		String appVersion = deviceinfo.getAppVersion();
		String systemType = deviceinfo.getSystemType();
		String mobileType = deviceinfo.getPhoneModel();
		String createTime = toaster.formatTime("yyyy-MM-dd HH-mm-ss");
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("zlbAccount", account);
			jsonObject.put("zlbSystemVersion", systemVersion);
			jsonObject.put("zlbAppVersion", appVersion);
			jsonObject.put("zlbSystemType", systemType);
			jsonObject.put("zlbMobiletype", mobileType);
			jsonObject.put("zlbCreateTime", createTime);
			// The object is added only after every put succeeds, so a JSONException leaves the
			// returned array empty rather than holding a partial record.
			jsonArray.put(jsonObject);
			return jsonArray;
		} catch (JSONException e) {
			Log.e("Login_Info", Log.getStackTraceString(e));
		}
		return jsonArray;
	}

}
