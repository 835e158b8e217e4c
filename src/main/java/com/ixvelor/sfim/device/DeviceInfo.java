/*
 * Collects device, network, account and app facts as strings for the report builders. Most getters
 * are instance methods that read system services through the context given to the constructor.
 * getVersionName instead uses the application context stored by the static init, and returns ""
 * until init runs. Mobile signal strength is not read directly: the messageHandler field, built
 * per instance on the main looper, stores arg1 from any message with what 1, and getSignalLevel
 * returns that stored value.
 */
package com.ixvelor.sfim.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;

/**
 * 设备相关信息的采集
 * 
 */
public class DeviceInfo {

	/**
	 * Set only by init and null until then, which getVersionName checks.
	 */
	private static Context appContext;

	private Context context;
	/**
	 * Starts empty and is changed only by messageHandler, so a fresh instance reports "" for
	 * mobile networks until it receives a message.
	 */
	private String signalStrength = "";

	/** Keeps the application context for the static getters. */
	public static void init(Context context) {
		// Prefers the application context, so an Activity passed in is not the context held here;
		// falls back to the given context when none is returned.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The app's version name, or "" before init or when unknown. */
	public static String getVersionName() {
		if (appContext == null) {
			return "";
		}
		try {
			String name = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	public DeviceInfo(Context context) {
		this.context = context;
	}

	/**
	 * 获取用户ID
	 * 
	 * @return 用户ID
	 */
	public String getUserId() {
		// With no current user the result is ""; otherwise the user id is turned into text with
		// String.valueOf.
		if (AccountManager.getCurrentUser() == null) {
			return "";
		} else {
			return String.valueOf(AccountManager.getCurrentUser().userId);
		}
	}

	/**
	 * 获取用户当前网络类型
	 * 
	 * @return 网络类型
	 */
	public String getNetworkType() {
		String networkType = "";
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// No active network gives the text "null", not "", and getSignalLevel treats that as a
		// known type.
		if (networkInfo == null) {
			return "null";
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subType = networkInfo.getSubtype();
			switch (subType) {
			case TelephonyManager.NETWORK_TYPE_CDMA: // 电信2G---cdma
			case TelephonyManager.NETWORK_TYPE_EDGE: // 移动联通W2G---edge
			case TelephonyManager.NETWORK_TYPE_GPRS: // 移动联通G2G---gprs
				networkType = "2g";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信3G---evdo_0
			case TelephonyManager.NETWORK_TYPE_UMTS: // 移动联通3G---umts
			case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信3G---evdo_a
			case TelephonyManager.NETWORK_TYPE_HSDPA: // 移动联通3G---hsdpa
			case TelephonyManager.NETWORK_TYPE_EVDO_B: // 电信3G---evdo_b
				networkType = "3g";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE: // LTE----4g
				networkType = "4g";
				break;
			// Mobile subtypes not listed give "", and so does any active type other than wifi or
			// mobile, since networkType keeps its starting value.
			default:
				networkType = "";
				break;
			}
		}
		return networkType;
	}

	/**
	 * 获取系统版本号
	 * 
	 * @return 系统版本号
	 */
	public String getSystemVersion() {
		return Integer.toString(android.os.Build.VERSION.SDK_INT);
	}

	/**
	 * 获取应用版本号
	 * 
	 * @return 应用版本号
	 */
	public String getAppVersion() {
		String appVersion = "";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pinfo.versionName;
			// A null or empty version name and any lookup failure all end as "".
			if (appVersion != null && appVersion.length() > 0) {
				return appVersion;
			} else {
				return "";
			}
		} catch (Exception e) {
			Log.e("TAG", Log.getStackTraceString(e));
		}
		return appVersion;
	}

	/**
	 * 获取运营商名称
	 * 
	 * @return 移动、联通或电信
	 */
	public String getCarrierName() {
		String providerName = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The subscriber id is matched by prefix against the codes below; a null id or no match
		// returns "".
		String carrier = tm.getSubscriberId();
		if (carrier != null) {
			if (carrier.startsWith("46000") || carrier.startsWith("46002")) {
				return "中国移动";
			} else if (carrier.startsWith("46001")) {
				return "中国联通";
			} else if (carrier.startsWith("46003")) {
				return "中国电信";
			}
		}
		return providerName;
	}

	/**
	 * 获取操作系统名称
	 * 
	 * @return Android
	 */
	public String getSystemType() {
		return "Android";
	}

	/**
	 * 获取手机型号
	 * 
	 * @return 手机型号
	 */
	public String getPhoneModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * A field initializer, so every DeviceInfo builds its own handler on the main looper from
	 * NimApplication; a message sent to one instance does not change another's signalStrength.
	 */
	public Handler messageHandler = new Handler(NimApplication.getInstance().getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 信号强度
				signalStrength = String.valueOf(msg.arg1);
				break;
			}
		};
	};

	/**
	 * 获取信号强度，当网络类型为“wifi”时为wifi rssi(单位DB)，<br>
	 * 为其他已知网络类型时为messageHandler收到的值，网络类型未知时为空。
	 * 
	 * @return 信号强度
	 */
	public String getSignalLevel() {
		String signalLevel = "";
		// Example: on wifi an RSSI of -55 gives "-55"; with no active network the type is "null",
		// so the stored mobile value is returned; only an unrecognised type returns "" early.
		if (TextUtils.equals(getNetworkType(), "wifi")) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); // 获取WifiManager
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			signalLevel = Integer.toString(wifiInfo.getRssi());
		} else if (TextUtils.equals(getNetworkType(), "")) {
			return signalLevel;
		} else {
			signalLevel = signalStrength;
		}
		return signalLevel;
	}

}
