/*
 * Settings screen for clearing chat history and the media cache. On creation it adds up the size
 * of a fixed set of external-storage folders plus the SDK cache folders and shows the total. The
 * chat row and the cache row each open a confirm dialog, and only confirming does the work. Chat
 * clearing walks the recent contacts from the messaging SDK's MsgService and clears each session's
 * history and unread count. Cache clearing empties the same folders file by file and clears the
 * picker image caches.
 */
package com.ixvelor.sfim.setting.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.me.service.sfdownload.common.util.FileSizeUtil;

import java.io.File;
import java.util.List;

import evvirel.commons.util.Logger2;

public class ClearCacheActivity extends TActionBarActivity {
    TextView chatLogButton;

    TextView mediaCacheSize;

    TableRow mediaCacheRow;

    private void initViews() {
        mediaCacheRow = (TableRow) findViewById(R.id.media_cache);
        chatLogButton = (TextView) findViewById(R.id.chat_log);
        mediaCacheSize = (TextView) findViewById(R.id.media_cache_size);

        chatLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearChatDialog();
            }
        });

        mediaCacheRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearCacheDialog();
            }
        });
        // The total in bytes comes back as a double and is cast to long for formatting. Example:
        // 1536.0 becomes 1536. The sum is computed once, so the label does not change on its own
        // later.
        double cacheSize = calculateCacheSize();
        mediaCacheSize.setText(FileSizeUtil.formatSize((long) cacheSize));
    }

    private void showClearChatDialog() {
        DialogHelper.ConfirmListener listener = new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String filePath) {
                // The history is cleared on the UI thread after confirmation, and then a success
                // toast is shown.
                clearChatHistory();
                Toast.makeText(ClearCacheActivity.this, R.string.clr_success, Toast.LENGTH_LONG).show();
                Analytics.onEventParam("wipe_view", "type", "chat_yes");
            }
        };
        DialogHelper.showSimpleTipDialog(this, getString(R.string.clear_chat_log), listener);
    }

    /**
     * This deletes every plain file under path, going down through subfolders. The folders
     * themselves are kept, so the same paths can still be measured and written to afterwards. If
     * path is not a directory, it is deleted directly.
     */
    private static boolean deleteCacheFile(String path) {
        try {
            File file = new File(path);
            if (!file.isDirectory()) {
                file.delete();
            } else if (file.isDirectory()) {
                String[] filePath = file.list();
                // Each child is rebuilt as path + "/" + name, so the path passed in should not end
                // with a slash.
                for (int i = 0; i < filePath.length; i++) {
                    File temp = new File(path + "/" + filePath[i]);
                    if (!temp.isDirectory()) {
                        if (temp.exists()) {
                            temp.delete();
                        }
                    } else if (temp.isDirectory()) {
                        deleteCacheFile(path + "/" + filePath[i]);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error(ClearCacheActivity.class, "deletefile() Exception:", e);
        }
        // Any exception is logged in the catch above, and the method still returns true.
        return true;
    }

    private void clearChatHistory() {
        MsgService msgService = NIMClient.getService(MsgService.class);
        // This is a blocking query for the recent sessions, one entry per contact or team session.
        List<RecentContact> recentContacts = msgService.queryRecentContactsBlock();
        int size = recentContacts.size();
        for (int i = 0; i < size; i++) {
            RecentContact recentContact = recentContacts.get(i);
            NIMClient.getService(MsgService.class).clearChattingHistory(recentContact.getContactId(), recentContact.getSessionType());
            // The unread count is cleared only when it is non-zero, which saves calls for sessions
            // already read.
            if (recentContact.getUnreadCount() != 0) {
                NIMClient.getService(MsgService.class).clearUnreadCount(recentContact.getContactId(), recentContact.getSessionType());
            }
        }
    }

    private void showClearCacheDialog() {
        DialogHelper.ConfirmListener listener = new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String filePath) {
                // The label is set to a fixed zero text instead of running calculateCacheSize
                // again.
                clearMediaCache();
                //清空文件夹后更新一次大小
                mediaCacheSize.setText("0K");
                Toast.makeText(ClearCacheActivity.this, R.string.clr_success, Toast.LENGTH_LONG).show();
                Analytics.onEventParam("wipe_view", "type", "media_yes");
            }
        };
        DialogHelper.showSimpleTipDialog(this, getString(R.string.clear_cache), listener);
    }

    private void clearMediaCache() {
        // The app-specific folders live under external storage, named by package name. The same
        // paths are built again in calculateCacheSize.
        String path = Environment.getExternalStorageDirectory() + "/" + getPackageName();
        String file = path + "/file";
        String image = path + "/image";
        String audio = path + "/audio";
        String video = path + "/video";
        String thumb = path + "/thumb";
        // This folder sits outside the package folder and is cleared along with the rest.
        String imageFile = Environment.getExternalStorageDirectory() + "/sfim/image";
        deleteCacheFile(file);
        deleteCacheFile(image);
        deleteCacheFile(audio);
        deleteCacheFile(video);
        deleteCacheFile(thumb);
        deleteCacheFile(imageFile);
        deleteCacheFile(StorageUtils.getMediaCacheDir().getAbsolutePath());
        // The picker cache is cleared through its loader instead of by deleting files, although
        // calculateCacheSize measures it through getCachePath.
        PickerImageLoader.clearAllCaches(this);
    }

    /**
     * The total adds the five package subfolders, the fixed image folder, the SDK media and file
     * cache folders and the picker cache path. A path that does not exist contributes 0.
     */
    private double calculateCacheSize() {
        String path = Environment.getExternalStorageDirectory() + "/" + getPackageName();
        String file = path + "/file";
        String image = path + "/image";
        String audio = path + "/audio";
        String video = path + "/video";
        String thumb = path + "/thumb";
        String imageFile = Environment.getExternalStorageDirectory() + "/sfim/image";
        return getDirectorySize(file) + getDirectorySize(image) + getDirectorySize(audio) + getDirectorySize(video)
                + getDirectorySize(thumb) + getDirectorySize(imageFile)
                + getDirectorySize(StorageUtils.getMediaCacheDir().getAbsolutePath()) + getDirectorySize(StorageUtils.getFileCacheDir().getAbsolutePath())
                + getDirectorySize(PickerImageLoader.getCachePath(this));
    }

    private double getDirectorySize(String path) {
        double size = 0.0;
        File file = new File(path);
        // For a path that is not a directory, File.length is used. That gives the file's size, or
        // 0 when nothing exists there.
        if (!file.isDirectory()) {
            size += file.length();
        } else if (file.isDirectory()) {
            String[] filePath = file.list();
            // A directory that cannot be listed counts as 0 and is not treated as an error.
            if (filePath == null) {
                return size;
            }
            for (int i = 0; i < filePath.length; i++) {
                File temp = new File(path + "/" + filePath[i]);
                if (!temp.isDirectory()) {
                    if (temp.exists()) {
                        size += temp.length();
                    }
                } else if (temp.isDirectory()) {
                    // Recursion adds each subfolder's total. Example: a folder with a 100-byte
                    // file and a subfolder holding 50 bytes returns 150.0.
                    size += getDirectorySize(path + "/" + filePath[i]);
                }
            }
        }
        return size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_clear_cache);
        initViews();

    }
}
