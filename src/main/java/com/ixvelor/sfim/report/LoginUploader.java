/*
 * Posts a JSONArray of login records to putLandingBackArray.do and reports the outcome through a
 * Callback. The array is set in the constructor. upload starts an UploadTask, which sends the
 * array's JSON text as the putdata form field along with appkey and appsecret, then flattens the
 * reply with readResponse. onPostExecute maps a body of exactly "1" to onSuccess and anything
 * else, including an empty body, to onFailure. A successful upload changes no local state.
 */
package com.ixvelor.sfim.report;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.ixvelor.sfim.analytics.RequestMonitor;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.net.ConnectionManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;

/**
 * 上传登录日志
 */
public class LoginUploader {

	private JSONArray loginInfo; // 上传的内容
	private UploadTask task;

	public LoginUploader(JSONArray jsonArray) {
		this.loginInfo = jsonArray;
	}

	/**
	 * Lines are concatenated without separators, so "1\r\n" yields "1". A null response, a missing
	 * entity or a read error gives "" or the partial text read before the error.
	 */
	public static String readResponse(HttpResponse res) {
		String content = "";
		if (res == null) {
			return content;
		}
		HttpEntity entity = res.getEntity();
		try {
			InputStream instream = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					instream));
			String line = "";
			while ((line = reader.readLine()) != null) {
				content += line;
			}
		} catch (Exception e) {
			Log.e("Return_Login", Log.getStackTraceString(e));
		}

		return content;
	}

	// 开始上传
	public void upload(Callback callback) {
		// A new task is created on every call because an AsyncTask can run only once. callback
		// must be non-null, since onPostExecute calls it on the UI thread.
		task = new UploadTask(callback);
		task.execute();
	}

	// 上传登录日志的回调接口
	public interface Callback {

		void onSuccess(String msg);

		void onFailure(String msg);

	}

	class UploadTask extends AsyncTask<Void, Void, String> {

		private Callback callback;

		public UploadTask(Callback callback) {
			this.callback = callback;
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			String url = CurrentOperatorHolder.current.getServiceBase()
					+ "/fsserver/putLandingBackArray.do";
			try {
				Log.i("Return_Login",
						"doInBackground state: " + task.getStatus());
				// set network time out and data time out
				HttpParams httpParameters = new BasicHttpParams();
				// A connect timeout of 5 s and a read timeout of 10 s; hitting either throws into
				// the catch and the task returns "".
				HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				httpParameters.setBooleanParameter(
						"http.protocol.allow-circular-redirects", true);
				ClientConnectionManager connectionManager = ConnectionManagerFactory
						.createConnectionManager(httpParameters);
				DefaultHttpClient client = new DefaultHttpClient(
						connectionManager, httpParameters);
				HttpPost post = new HttpPost(url);
				Log.i("Return_Login", "url:" + url);
				List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
				// JSONArray.toString produces compact JSON text; for example, an array holding one
				// object becomes [{"k":"v"}].
				valuePairs.add(new BasicNameValuePair("putdata", loginInfo
						.toString()));
				valuePairs
						.add(new BasicNameValuePair("appkey",
								"YOUR_APP_KEY"));
				valuePairs.add(new BasicNameValuePair("appsecret", "YOUR_APP_SECRET"));
				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
						valuePairs, "UTF-8");
				post.setEntity(urlEncodedFormEntity);
				post.addHeader("Content-Type",
						"application/x-www-form-urlencoded");
				HttpResponse res = client.execute(post);

				// The status code is only logged and passed to RequestMonitor; a reply body of "1"
				// succeeds whatever the code is.
				int stateCode = res.getStatusLine().getStatusCode();
				Log.i("Return_Login", "http code: " + stateCode);
				Log.e("请求参数", loginInfo.toString());
				result = readResponse(res);
				if (stateCode == 200) {
					Log.e("返回结果", result);
				}
				RequestMonitor.report(url, stateCode, "");
			} catch (Exception e) {
				Log.e("Return_Login", Log.getStackTraceString(e));
				// Errors are reported with status 0 and the exception message, and result stays
				// "".
				RequestMonitor.report(url, 0, e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			String errorMsg = "";
			// null and "" share the "no result" failure; any non-empty body other than "1" gets
			// the upload-failed message.
			if (result == null || result.isEmpty()) {
				errorMsg = "服务其没有返回结果";
			} else if (!result.equals("1")) {
				errorMsg = "登录信息上传失败";
			}
			if (!errorMsg.isEmpty()) {
				callback.onFailure(errorMsg);
			} else {
				callback.onSuccess(result);
			}
		}

	}

}
