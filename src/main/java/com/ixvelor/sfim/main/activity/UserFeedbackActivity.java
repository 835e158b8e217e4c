/*
 * Collects user feedback text, capped at 500 characters with a live counter, and posts it to the
 * server's putFeedbackArray.do endpoint. Control runs from the submit button through a trim and
 * empty check to submitFeedback, which starts a FeedbackTask. On a worker thread, postFeedback
 * wraps the text together with account, app-version and device data in a JSON array. It sends that
 * array as a form field and reports the outcome through FeedbackCallback. The callbacks move back
 * to the UI thread to show a toast; they close the screen only on success.
 */
package com.ixvelor.sfim.main.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.RequestMonitor;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.sys.DeviceUtils;
import com.ixvelor.sfim.net.ConnectionManagerFactory;
import com.ixvelor.sfim.report.ErrorUploader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedbackActivity extends TActionBarActivity {

    EditText contentInput;
    ImageView backButton;
    Button submitButton;

    TextView countView;

    /**
     * Both callbacks are invoked on the AsyncTask worker thread inside postFeedback, so each wraps
     * its toast in runOnUiThread. After a failure the activity stays open and the typed text
     * remains for another try.
     */
    public void submitFeedback(final String content) {
        FeedbackTask feedTask = new FeedbackTask(new FeedbackCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UserFeedbackActivity.this, "反馈已提交成功", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UserFeedbackActivity.this, "提交失败，请重试", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, content);
        feedTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        getSupportActionBar().hide();

        contentInput = (EditText) findViewById(R.id.up_load_data);
        countView = (TextView) findViewById(R.id.count);
        contentInput.addTextChangedListener(new TextLimitWatcher());

        backButton = (ImageView) findViewById(R.id.check_button_back);
        submitButton = (Button) findViewById(R.id.check_button_scan);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes whitespace-only input fail the empty check, and leading or
                // trailing spaces are never sent.
                String content = contentInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(UserFeedbackActivity.this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitFeedback(content);
            }
        });
    }

    class TextLimitWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The counter shows the length before any truncation, so pasting past the limit
            // briefly gives, say, "520/500". The nested call triggered by setText below then
            // rewrites it to "500/500".
            countView.setText(s.length() + "/500");

            Editable editable = contentInput.getText();
            int len = editable.length();

            // Example: pasting 30 characters into 490 gives 520. The first 500 characters are
            // kept, so whatever lies beyond position 500 is dropped, wherever it was typed.
            if (len > 500) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串
                String newStr = str.substring(0, 500);
                // setText fires this watcher again. That nested pass sees a length of 500 and
                // skips this block, so the recursion ends after one level.
                contentInput.setText(newStr);
                editable = contentInput.getText();

                //新字符串的长度
                int newLen = editable.length();
                //旧光标位置超过字符串长度
                if (selEndIndex > newLen) {
                    // A cursor at 520 is pulled back to 500, because a selection past the end of
                    // the text is out of range.
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public interface FeedbackCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Reports through the callback from inside doInBackground, not through onPostExecute. It is an
     * inner class so it can use the activity as the Context for reading the app version.
     */
    public class FeedbackTask extends AsyncTask<Void, Void, String> {
        private FeedbackCallback callback;
        private String feedbackText;

        public FeedbackTask(FeedbackCallback callback, String str) {
            this.callback = callback;
            this.feedbackText = str;
        }

        protected String postFeedback(Void... voids) {

            // The server receives an array holding a single object. jsonArray.put runs only after
            // every field is set, so if a JSONException occurs the exception is logged and "[]" is
            // sent.
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("name", AccountManager.getCurrentUser().name);
                jsonObject.put("account", AccountManager.getAccount());
                jsonObject.put("appversion", DeviceUtils.getVersionName(UserFeedbackActivity.this));
                jsonObject.put("os", DeviceUtils.getOSVersion());
                jsonObject.put("model", DeviceUtils.getPhoneModel());
                jsonObject.put("feedback", feedbackText);
                jsonArray.put(jsonObject);
            } catch (JSONException ex) {
                Log.e("问题反馈", Log.getStackTraceString(ex));
            }

            // Stays "" unless the status is 200 and the body was read.
            String result = "";

            String requestURL = CurrentOperatorHolder.current.getServiceBase()+ "/fsserver/putFeedbackArray.do";
            try {
                HttpParams params = new BasicHttpParams();
                // Connecting may take up to 5 seconds, and waiting for response data up to 10
                // seconds.
                HttpConnectionParams.setConnectionTimeout(params, 5000);
                HttpConnectionParams.setSoTimeout(params, 10000);
                params.setBooleanParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);

                ClientConnectionManager manager = ConnectionManagerFactory.createConnectionManager(params);

                DefaultHttpClient httpclient = new DefaultHttpClient(manager, params);
                HttpPost request = new HttpPost(requestURL);

                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                // The whole JSON array travels in one form field, "putdata". The UTF-8 entity
                // keeps non-ASCII feedback text intact.
                parameters.add(new BasicNameValuePair("putdata", jsonArray.toString()));
                parameters.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
                parameters.add(new BasicNameValuePair("appsecret", "YOUR_APP_SECRET"));

                request.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
                request.addHeader("Content-Type", "application/x-www-form-urlencoded");
                HttpResponse response = httpclient.execute(request);

                int statusCode = response.getStatusLine().getStatusCode();
                // The status is reported before branching, so both success and failure codes are
                // recorded. Exceptions are reported in the catch block with code 0 and their
                // message.
                RequestMonitor.report(requestURL, statusCode, "");

                if (statusCode == 200) {
                    // onSuccess fires only after the body has been read. If readResponse throws,
                    // control goes to the catch block and onFailure is called instead.
                    result = ErrorUploader.readResponse(response);
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }

            } catch (Exception ex) {
                callback.onFailure();
                Log.e("问题反馈", Log.getStackTraceString(ex));
                RequestMonitor.report(requestURL, 0, ex.getMessage());
            }
            return result;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the UI thread, which is why postFeedback touches no views and the callbacks
            // switch threads themselves.
            return postFeedback(params);
        }
    }
}
