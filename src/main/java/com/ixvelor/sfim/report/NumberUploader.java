/*
 * Uploads a JSONArray of statistics records to putServerNumLogArray.do and reports the outcome
 * through a Callback. upload starts an UploadTask, which posts the array's JSON text as putdata
 * along with appkey and appsecret, and then flattens the reply with readResponse. onPostExecute
 * treats a body of exactly "1" as success: it clears the records in NumberTimeStore, saves the
 * current time there and then calls onSuccess. An empty body or any other text goes to onFailure.
 * context is kept only for building that store after a success.
 */
package com.ixvelor.sfim.report;

import android.content.Context;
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

public class NumberUploader {
	private Context context;
	private JSONArray statisticsArray; // 上传的内容
	private UploadTask task;

	public NumberUploader(Context context, JSONArray array) {
		this.context = context;
		this.statisticsArray = array;
	}

	/**
	 * Lines are joined without separators, so "1\n" becomes "1". A null response or a missing
	 * entity gives "", and a read error returns whatever was read before the error.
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
			Log.e("Return_Number", Log.getStackTraceString(e));
		}

		return content;
	}

	// 开始上传
	public void upload(Callback callback) {
		// A new task is needed on each call because AsyncTask instances execute only once.
		// callback must be non-null because onPostExecute always calls one of its methods.
		task = new UploadTask(callback);
		task.execute();
	}

	// 上传的回调接口
	public interface Callback {

		void onSuccess(String successMsg);

		void onFailure(String failureMsg);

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
					+ "/fsserver/putServerNumLogArray.do";
			try {
				Log.i("Return_Number",
						"doInBackground state: " + task.getStatus());
				// set network time out and data time out
				HttpParams httpParameters = new BasicHttpParams();
				// Times out after 5000 ms when connecting and 10000 ms when waiting for data; a
				// timeout lands in the catch with result still "".
				HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				httpParameters.setBooleanParameter(
						"http.protocol.allow-circular-redirects", true);
				ClientConnectionManager connectionManager = ConnectionManagerFactory
						.createConnectionManager(httpParameters);
				DefaultHttpClient client = new DefaultHttpClient(
						connectionManager, httpParameters);
				HttpPost post = new HttpPost(url);
				Log.i("Return_Number", "url:" + url);
				List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
				// The JSON text is form-encoded as UTF-8 by the entity below.
				valuePairs.add(new BasicNameValuePair("putdata",
						statisticsArray.toString()));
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

				// The status code does not affect the outcome; a non-200 reply whose body is "1"
				// still counts as success.
				int stateCode = res.getStatusLine().getStatusCode();
				Log.i("Return_Number", "http code: " + stateCode);
				Log.e("请求参数", statisticsArray.toString());
				result = readResponse(res);
				if (stateCode == 200) {
					Log.e("返回结果", result);
				}
				Log.i("Return_Number", "result==" + result);
				RequestMonitor.report(url, stateCode, "");
			} catch (Exception e) {
				Log.e("Return_Number", Log.getStackTraceString(e));
				// Failures reach RequestMonitor with code 0 and the exception message.
				RequestMonitor.report(url, 0, e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			String errorMsg = "";
			if (result == null || result.isEmpty()) {
				// A null or empty body means the request failed or the server sent nothing.
				errorMsg = "服务其没有返回结果";
			} else if (result.equals("1")) {
				// Clearing comes before saving the timestamp, so the store ends up with no records
				// and a last time in epoch milliseconds. This runs only for the exact body "1",
				// before onSuccess receives "1".
				NumberTimeStore numberTimeStore = new NumberTimeStore(context);
				numberTimeStore.clearRecords();
				numberTimeStore.saveLastTime(System.currentTimeMillis());
			} else {
				errorMsg = "服务号信息上传失败";
			}
			if (!errorMsg.isEmpty()) {
				callback.onFailure(errorMsg);
			} else {
				callback.onSuccess(result);
			}
		}

	}

}
