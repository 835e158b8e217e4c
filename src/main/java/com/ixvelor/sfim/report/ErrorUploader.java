/*
 * Sends one crash log to the server and reports the outcome through a Callback. The constructor
 * reads the file's text once through CrashReporter. upload starts an UploadTask, which posts that
 * text to putErrorBackArray.do under the current operator's service base and returns the reply
 * body as flattened by readResponse. onPostExecute treats a body of exactly "1" as success: it has
 * CrashReporter delete the file and then calls onSuccess. An empty body or any other text goes to
 * onFailure.
 */
package com.ixvelor.sfim.report;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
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

public class ErrorUploader {
	private Context context;
	private File file; // 上传的文件
	private String content; // 上传的内容
	private UploadTask task;

	public ErrorUploader(Context context, File file) {
		this.context = context;
		this.file = file;
		// content is fixed here, so every upload from this instance posts the same text, even if
		// the file changes later.
		content = new CrashReporter(this.context).readLogFile(file);
	}

	/**
	 * Joins the body's lines with no separator, so "1\n" becomes "1" and "a\nb" becomes "ab". A
	 * null response gives "", and so does a response without an entity, because the resulting
	 * NullPointerException is caught. A read error is logged, and whatever was read before it is
	 * returned.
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
			Log.e("Return_Error", Log.getStackTraceString(e));
		}

		return content;
	}

	// 开始上传
	public void upload(Callback callback) {
		// A fresh task is needed on each call because an AsyncTask executes only once; the field
		// keeps the latest task for doInBackground's status log. callback must be non-null, since
		// onPostExecute always calls it.
		task = new UploadTask(callback);
		task.execute();
	}

	// 上传错误文件的回调接口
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
					+ "/fsserver/putErrorBackArray.do";
			try {
				Log.i("Return_Error",
						"doInBackground state: " + task.getStatus());
				// set network time out and data time out
				HttpParams httpParameters = new BasicHttpParams();
				// Allows 5000 ms to connect and 10000 ms between reads; exceeding either throws
				// into the catch, which leaves result as "".
				HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				httpParameters.setBooleanParameter(
						"http.protocol.allow-circular-redirects", true);
				ClientConnectionManager connectionManager = ConnectionManagerFactory
						.createConnectionManager(httpParameters);
				DefaultHttpClient client = new DefaultHttpClient(
						connectionManager, httpParameters);
				HttpPost post = new HttpPost(url);
				Log.i("Return_Error", "url:" + url);
				List<String> list = new ArrayList<String>();
				// Wrapping the text in a list brackets the field value: content "abc" is sent as
				// "[abc]".
				list.add(content);
				List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
				valuePairs
						.add(new BasicNameValuePair("putdata", list.toString()));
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

				// The status code is logged and reported but does not decide the outcome; only the
				// body does.
				int stateCode = res.getStatusLine().getStatusCode();
				Log.i("Return_Error", "http code: " + stateCode);
				Log.e("请求参数", list.toString());
				result = readResponse(res);
				if (stateCode == 200) {
					Log.e("返回结果", result);
				}
				Log.i("Return_Error", "result==" + result);

				RequestMonitor.report(url, stateCode, "");

			} catch (Exception e) {
				Log.e("Return_Error", Log.getStackTraceString(e));
				// A failure is reported with status 0 and the exception message.
				RequestMonitor.report(url, 0, e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			String errorMsg = "";
			if (result == null || result.isEmpty()) {
				errorMsg = "服务其没有返回结果";
			} else if (result.equals("1")) {
				CrashReporter crashReporter = new CrashReporter(context);
				crashReporter.deleteCrashLog(file);
			} else {
				errorMsg = "错误信息上传失败";
			}

			if (!errorMsg.isEmpty()) {
				callback.onFailure(errorMsg);
			} else {
				callback.onSuccess(result);
			}
		}

	}

}
