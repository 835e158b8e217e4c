/*
 * Copies a video file into the app's video storage, creates a mini thumbnail for the copy, and
 * hands the copy to the callback supplied at construction. processVideo runs the steps in order;
 * the thumbnail and the callback happen only after the copy succeeds.
 */
package com.ixvelor.sfim.session.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.util.string.FileNameHelper;
import com.ixvelor.sfim.common.util.file.FileExistenceChecker;
import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.common.util.storage.StorageType;
import com.ixvelor.sfim.common.util.storage.StorageUtils;

import java.io.File;

/**
 * 拍摄/视频的处理类
 */
public class VideoProcessHelper {

    /**
     * Receives the copied file; width and height are always 1280 and 720 as passed by
     * processVideo, whatever the real video size.
     */
    public interface VideoProcessCallback {
        void onVideoProcessed(File file, long duration, int width, int height, String filename);
    }

    private Activity activity;
    private VideoProcessCallback listener;

    public VideoProcessHelper(Activity activity, VideoProcessCallback callback) {
        this.activity = activity;
        this.listener = callback;
    }

    /**
     * Skips generation when a thumbnail already exists at the path built from the file name, so
     * repeated calls for the same name reuse it.
     */
    private void saveVideoThumbnail(String path) {
        String name = FileUtil.getFileName(path);
        String thumbPath = StorageUtils.getWritePath(NimApplication.getInstance(), name, StorageType.TYPE_THUMB_VIDEO);
        if (!FileExistenceChecker.exists(thumbPath)) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            FileExistenceChecker.saveBitmap(bitmap, thumbPath, true);
        }
    }

    public void processVideo(String path, long duration) {
        File file = new File(path);
        // Rejects empty files and files above 104857600 bytes (100 × 1024 × 1024) and deletes
        // them; a missing file also has length 0 and ends here.
        if (file.length() <= 0 || file.length() > 104857600L) {
            file.delete();
            return;
        }

        String name = file.getName();
        // Keeps the extension with its dot, e.g. clip.mp4 gives .mp4; a name without a dot gives
        // an empty suffix.
        int index = name.lastIndexOf(".");
        String suffix = "";
        if (index != -1) {
            suffix = name.substring(index);
        }
        String filename = FileNameHelper.getBaseName(path);
        String destPath = StorageUtils.getWritePath(NimApplication.getInstance(), filename + suffix, StorageType.TYPE_VIDEO);
        boolean copy = FileExistenceChecker.copyFile(path, destPath);
        // On a failed copy nothing further happens: no thumbnail and no callback.
        if (copy) {
            saveVideoThumbnail(destPath);     //复制文件,并生成文件的缩略图

            if (listener != null) {
                listener.onVideoProcessed(new File(destPath), duration, 1280, 720, filename);
            }
        }
    }
}
