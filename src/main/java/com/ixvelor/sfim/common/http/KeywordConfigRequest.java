/*
 * Configures a BaseHttpRequest with the keyword list url and a callback. execute first refreshes
 * the enabled flag from preferences and then sends the request. The data array of a successful
 * answer is serialized again and stored through AppSettings.setToken. Failures leave the stored
 * value as it was.
 */
package com.ixvelor.sfim.common.http;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.AppSettings;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.utils.PreferenceUtil;
import com.kymjs.rxvolley.client.HttpCallback;

/**
 * Loads the keywords that make a chat message offer "convert to task" and applies the user's
 * keyword-to-task setting. The keyword list is kept in AppSettings as a JSON array string.
 * Answer: {"result":"Y","data":["keyword", ...]}.
 */
public class KeywordConfigRequest extends BaseHttpRequest {

    private final Context context;

    public KeywordConfigRequest(Context context) {
        // Keeping the application context means the pending request does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        // CurrentOperatorHolder.current must be set before construction.
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/mtask/keyword/list";
        mCallback = new KeywordConfigCallback();
    }

    @Override
    public void execute() {
        // The setting is "open" or "close"; unset counts as open.
        String setting = PreferenceUtil.getString(context, AppPreferences.getSettingFileName(), "keywordToTask");
        // This runs before the request and whatever its outcome; any value other than exactly
        // "close" enables.
        AppSettings.setEnabled(!"close".equals(setting));
        super.execute();
    }

    class KeywordConfigCallback extends HttpCallback {
        @Override
        public void onSuccessInAsync(byte[] t) {
            try {
                JSONObject root = JSON.parseObject(new String(t, "UTF-8"));
                // A missing or non-"Y" result stores nothing, and a "Y" answer without data clears
                // the stored list with null.
                if (root != null && "Y".equals(root.getString("result"))) {
                    JSONArray keywords = root.getJSONArray("data");
                    AppSettings.setToken(keywords == null ? null : keywords.toJSONString());
                }
            } catch (Exception e) {
                // Decoding and parse errors are logged and swallowed, so the previous keyword list
                // stays in place.
                Log.w("KeywordConfigRequest", "bad keyword config", e);
            }
        }
    }
}
