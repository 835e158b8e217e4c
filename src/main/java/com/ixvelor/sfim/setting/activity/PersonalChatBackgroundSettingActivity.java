/*
 * Reuses the global background grid for one chat by overriding its four storage methods, so the
 * choice lives under the chat's key in the per-chat background store. Built-in picks and none are
 * written as ints. Album picks are written as the path of a picture copied to a file named after
 * the key. selectedCell tells the two apart by the type of the stored value.
 */
package com.ixvelor.sfim.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.PrefsStore;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;

import java.io.File;

/**
 * Chat background of one chat (a P2P account or a team id). The choice is stored under that key in
 * the per-chat background store read by ChatBackgroundHelper.applyBackground: an int (1..8 built-in,
 * 9 = none) or the path of an album picture. Without a stored choice the chat uses the global one.
 */
public class PersonalChatBackgroundSettingActivity extends ChatBackgroundSettingActivity {

    private static final String EXTRA_KEY = "sessionId";

    private String key;

    public static void start(Context context, String key) {
        Intent intent = new Intent(context, PersonalChatBackgroundSettingActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so key is already set when the grid built there asks for the
        // selected cell or a path.
        key = getIntent().getStringExtra(EXTRA_KEY);
        super.onCreate(savedInstanceState);
        if (key == null) {
            finish();
        }
    }

    @Override
    protected int selectedCell() {
        SharedPreferences sp = PrefsStore.getInstance().getPersonalBgPrefs();
        // No cell is checked while this chat has no choice of its own and follows the global
        // background.
        if (key == null || !sp.contains(key)) {
            return -1;
        }
        try {
            int index = sp.getInt(key, -1);
            if (index == INDEX_NONE) {
                return 0;
            }
            return index >= 1 && index <= 8 ? index : -1;
        } catch (ClassCastException e) {
            String path = sp.getString(key, "");
            return new File(path).exists() ? CELL_ALBUM : -1;
        }
    }

    @Override
    protected void savePreset(int index) {
        ChatBackgroundHelper.editPreferences().putInt(key, index).commit();
        new File(customPath()).delete();
    }

    @Override
    protected String customPath() {
        // Example: key "t123" gives APP_DIR/chat_background_t123.jpg, so each chat copies its
        // album picture to its own file.
        return AccountManager.APP_DIR + "/chat_background_" + key + ".jpg";
    }

    @Override
    protected void saveCustom(String path) {
        ChatBackgroundHelper.editPreferences().putString(key, path).commit();
    }
}
