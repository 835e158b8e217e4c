/*
 * Stores crash reports as encrypted files in a crashlog folder on external storage, and reads,
 * lists and deletes them. saveCrashLog trims the error text and has buildReportJson gather device
 * facts from a new DeviceInfo into JSON. It then encrypts the JSON with AesCrypto and writes it to
 * a file named from the current time. readLogFile reverses the last step, and listCrashLogs
 * supplies the files that deleteCrashLog matches by name.
 */
package com.ixvelor.sfim.report;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.device.DeviceInfo;
import com.ixvelor.sfim.utils.AesCrypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 错误日志文件工具类
 * 
 */
public class CrashReporter {
	private Context context;

	public CrashReporter(Context context) {
		this.context = context;
	}

	/**
	 * 读取日志文件并解密其内容
	 * 
	 * @param file  日志文件对象
	 * @return  解密后的内容
	 */
	public String readLogFile(File file) {
		String status = "";
		// The buffer is sized from available() before the loop; any failure, including one in
		// decryption, is logged and leaves the result as "".
		try (FileInputStream fin = new FileInputStream(file)) {
			int length = fin.available();
			// 创建byte数组
			byte[] buffer = new byte[length];
			// 读取数据
			StringBuilder builder = new StringBuilder();
			while (fin.read(buffer) > 0) {
				String s = EncodingUtils.getString(buffer, "UTF-8");
				builder.append(s);
			}
			status = AesCrypto.decrypt("ReturnTask", builder.toString());
		} catch (Exception e) {
			Log.e("Error_File", Log.getStackTraceString(e));
		}
		return status;
	}

	/**
	 * 获取已保存错误日志文件列表
	 * 
	 * @return 错误日志文件列表
	 */
	public List<File> listCrashLogs() {
		List<File> logs = new ArrayList<File>();
		// A missing folder makes listFiles return null, which gives an empty list; every entry,
		// files and subfolders alike, is included.
		String logFile_patch = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/SFVoice/crashlog/";
		File file = new File(logFile_patch);
		File[] tempList = file.listFiles();
		if (tempList != null && tempList.length > 0) {
			for (int i = 0; i < tempList.length; i++) {
				logs.add(tempList[i]);
			}
		}
		return logs;
	}

	/**
	 * 保存错误信息
	 * 
	 * @param errorinfo  异常信息
	 * @param createtime  创建时间
	 */
	public void saveCrashLog(String errorinfo, String createtime) {
		// errorinfo must not be null, since its length is read at once.
		Log.e("错误信息长度", String.valueOf(errorinfo.length()));
		String err = "";
		// Keeps at most the first 2000 characters; a 2500-character trace is cut to 2000 before it
		// goes into the JSON.
		if (errorinfo.length() > 2000) {
			err = errorinfo.substring(0, 2000);
		} else {
			err = errorinfo;
		}
		String timestamp = String.valueOf(System.currentTimeMillis());
		// 准备JSON字符串
		String json = buildReportJson(err, createtime);
		// If encryption fails the error is logged and encodeJson stays "", so an empty file is
		// still written.
		String encodeJson = "";
		try {
			// 对JSON字符串进行加密
			encodeJson = AesCrypto.encrypt("ReturnTask", json);
		} catch (Exception e1) {
			Log.e("Error_File", Log.getStackTraceString(e1));
		}
		// The file name carries the current time in milliseconds.
		String filename = "errorlog_" + timestamp + ".txt";
		// The parent folder is made first because mkdir creates only one level; without it the
		// crashlog folder could not be created.
		File dirfile = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/SFVoice/");
		if (!dirfile.exists()) {
			try {
				// 创建目录
				dirfile.mkdir();
			} catch (Exception e) {
				Log.e("Error_File", Log.getStackTraceString(e));
			}
		}
		File dirfile1 = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/SFVoice/crashlog/");
		if (!dirfile1.exists()) {
			try {
				dirfile1.mkdir();
			} catch (Exception e) {
				Log.e("Error_File", Log.getStackTraceString(e));
			}
		}
		// 指定要写入的文件
		File logfile = new File(dirfile1, filename);
		// Write errors are logged, not thrown, so the caller gets no sign that saving failed.
		try (FileOutputStream stream = new FileOutputStream(logfile)) {
			stream.write(encodeJson.getBytes());
			stream.flush();
		} catch (Exception e) {
			Log.e("Error_File", Log.getStackTraceString(e));
		}
	}

	/**
	 * 准备异常JSON信息
	 * 
	 * @param errorinfo  异常信息
	 * @param createtime  创建时间
	 * @return  JSON字符串，出错时为空串
	 */
	public String buildReportJson(String errorinfo, String createtime) {
		// Each call builds a fresh DeviceInfo whose stored mobile signal value is still "", so on
		// a mobile network zebSignalTntensity is empty.
		DeviceInfo deviceinfo = new DeviceInfo(context);

		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("zebAccount", deviceinfo.getUserId());
			jsonObject.put("zebNetworkType", deviceinfo.getNetworkType());
			jsonObject.put("zebErrorInfo", errorinfo);
			jsonObject.put("zebSystemVersion", deviceinfo.getSystemVersion());
			jsonObject.put("zebAppVersion", deviceinfo.getAppVersion());
			jsonObject.put("zebIsp", deviceinfo.getCarrierName());
			jsonObject.put("zebSystemType", deviceinfo.getSystemType());
			jsonObject.put("zebMobileType", deviceinfo.getPhoneModel());
			jsonObject.put("zebErrorCreateTime", createtime);
			jsonObject.put("zebSignalTntensity", deviceinfo.getSignalLevel());

			return jsonObject.toString();
		} catch (JSONException e) {
			Log.e("Error_File", Log.getStackTraceString(e));
		}
		// Reached only when a put throws.
		return "";
	}

	/**
	 * 删除与给定文件同名的错误日志文件
	 */
	public void deleteCrashLog(File succeedfile) {
		// Only the name is compared, so a file from any folder deletes the crash log with the same
		// name; no match deletes nothing.
		List<File> faillog = listCrashLogs();
		for (File file : faillog) {
			if (file.getName().equals(succeedfile.getName())) {
				file.delete();
			}
		}
	}

}
