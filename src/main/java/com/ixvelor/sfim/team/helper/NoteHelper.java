/*
 * Builds and reads team announcement strings with fastjson. Each entry holds a random UUID id, the
 * current user's accid as creator, a title, content and the creation time in epoch milliseconds.
 * createNote starts a one-entry array and appendNote adds one entry to the end of an existing
 * array. parseNotes walks the array backwards so its results come newest first, and getLatest
 * keeps just the first of them.
 */
package com.ixvelor.sfim.team.helper;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.team.model.TeamAnnouncement;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Team announcements stored as a JSON array; the newest entry is last.
 */
public class NoteHelper {
    /**
     * Log tag passed to every Log.e call in this class.
     */
    public static final String TAG = "a";

    public static TeamAnnouncement getLatest(String notes) {
        // With a max of 1, only the last array element is read. Empty notes give null.
        List<TeamAnnouncement> teamAnnouncements = parseNotes(notes, 1);
        if (teamAnnouncements != null && !teamAnnouncements.isEmpty()) {
            return teamAnnouncements.get(0);
        }
        return null;
    }

    public static String createNote(String title, String content) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", UUID.randomUUID().toString());
        jsonObject.put("creator", AccountManager.getCurrentUser().accid);
        jsonObject.put("title", title);
        jsonObject.put("content", content);
        jsonObject.put("time", System.currentTimeMillis());
        jsonArray.add(jsonObject);
        return jsonArray.toString();
    }

    public static String appendNote(String newAdd, String existNote, String title, String content) {
        JSONArray jsonArray = null;
        try {
            jsonArray = JSONArray.parseArray(existNote);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        // An existing string that fails to parse is logged and replaced by a fresh array, so its
        // old entries are not carried into the result.
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", UUID.randomUUID().toString());
        jsonObject.put("creator", AccountManager.getCurrentUser().accid);
        jsonObject.put("title", title);
        jsonObject.put("content", content);
        jsonObject.put("time", System.currentTimeMillis());
        jsonArray.add(jsonObject);
        return jsonArray.toString();
    }

    public static List<TeamAnnouncement> parseNotes(String notes, int max) {
        // Null or empty input returns null, while any other input returns a list, which may be
        // empty.
        if (TextUtils.isEmpty(notes)) {
            return null;
        }

        List<TeamAnnouncement> messageNotifies = new ArrayList<>();
        int count = 0;
        try {
            JSONArray jsonArray = JSONArray.parseArray(notes);
            // The loop runs from the last index down. For example, three entries with a max of 2
            // yield the entries at indices 2 and 1, in that order.
            for (int i = jsonArray.size() - 1; i >= 0; i--) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String id = jsonObject.getString("id");
                String createId = jsonObject.getString("creator");
                String title = jsonObject.getString("title");
                // If "time" is missing, unboxing the null throws; the catch then returns the
                // entries already collected.
                long time = jsonObject.getLong("time");
                String content = jsonObject.getString("content");

                messageNotifies.add(new TeamAnnouncement(id, createId, title, time, content));
                count++;
                // The count is checked after adding, so a max of 0 or less still returns one
                // entry.
                if (count >= max) {//只要最多个数的数据
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return messageNotifies;
    }
}
