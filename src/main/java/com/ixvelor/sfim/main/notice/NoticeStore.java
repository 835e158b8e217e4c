package com.ixvelor.sfim.main.notice;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.ActivityHolder;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.me.model.ContentBean;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Urgent notices of the account (fsserver "queryaccountnotice").
 * <p>
 * The raw notice array and the server time of the answer are kept in the account's setting
 * file. A notice is shown in a dialog over the resumed activity until the user acknowledges it;
 * acknowledged notices are remembered and not shown again.
 */
public class NoticeStore {

    private static final String KEY_NOTICES = "urgent_notices";
    private static final String KEY_SERVER_TIME = "urgent_notices_servertime";
    private static final String KEY_READ = "urgent_notices_read";

    /** Keys of notices whose dialog is open now. */
    private static final Set<String> showing = new HashSet<>();

    public static void saveAll(Context context, String noticesJson, long serverTime) {
        String file = AppPreferences.getSettingFileName();
        PreferenceUtil.putString(context, file, KEY_NOTICES, noticesJson);
        PreferenceUtil.putString(context, file, KEY_SERVER_TIME, String.valueOf(serverTime));
    }

    /**
     * Returns null for an entry without content.
     */
    public static ContentBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        String content = json.getString("content");
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        ContentBean bean = new ContentBean();
        bean.setTitle(json.getString("title"));
        bean.setContent(content);
        bean.setUrl(json.getString("url"));
        bean.setTime(json.getLongValue("time"));
        return bean;
    }

    /**
     * Shows each notice not yet acknowledged and not already on screen, one dialog per notice,
     * over the resumed activity. Must run on the main thread.
     */
    public static void showUrgentNotices(List<ContentBean> notices) {
        Activity activity = ActivityHolder.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        final Set<String> read = readKeys();
        for (ContentBean notice : notices) {
            final String key = keyOf(notice);
            if (read.contains(key) || showing.contains(key)) {
                continue;
            }
            showing.add(key);
            DialogHelper.showUrgentNoticeDialog(activity, notice, new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm(String note) {
                    showing.remove(key);
                    markRead(key);
                }
            }, key.hashCode());
        }
    }

    private static String keyOf(ContentBean notice) {
        return notice.getContent() + "|" + notice.getUrl();
    }

    private static Set<String> readKeys() {
        Set<String> keys = new HashSet<>();
        String stored = PreferenceUtil.getString(NimApplication.getInstance(),
                AppPreferences.getSettingFileName(), KEY_READ);
        if (!TextUtils.isEmpty(stored)) {
            JSONArray array = JSON.parseArray(stored);
            for (int i = 0; i < array.size(); i++) {
                keys.add(array.getString(i));
            }
        }
        return keys;
    }

    private static void markRead(String key) {
        Set<String> keys = readKeys();
        keys.add(key);
        PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(),
                KEY_READ, JSON.toJSONString(keys));
    }
}
