/*
 * Takes a recorded video file and copies it into app video storage under a name derived from its
 * content. It then makes or reuses a thumbnail for the copy and hands both to a
 * VideoProcessListener. processVideo is the entry point and calls generateThumbnail only after a
 * successful copy, so the thumbnail is always taken from the stored copy rather than the source.
 */
package com.ixvelor.sfim.dickonline.media;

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

public class VideoProcessor {
    private Activity activity;

    private VideoProcessListener listener;

    public VideoProcessor(Activity activity, VideoProcessListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 生成视频缩略图 ,存储路径以及缩略图名称
     * @param videoPath 原始视频路径
     * @return 缩略图文件路径
     */
    private String generateThumbnail(String videoPath) {
        // The thumbnail file takes the same file name as the video, placed in the thumbnail
        // storage area. This ties one thumbnail to one stored video.
        String name = FileUtil.getFileName(videoPath);
        String thumbPath = StorageUtils.getWritePath(NimApplication.getInstance(), name, StorageType.TYPE_THUMB_VIDEO);
        // An existing thumbnail is reused, so calling this again for the same video does not
        // decode frames again.
        if (!FileExistenceChecker.exists(thumbPath)) {
            // MINI_KIND asks the platform for a small frame taken from the video.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            FileExistenceChecker.saveBitmap(bitmap, thumbPath, true);
        }

        return thumbPath;
    }

    /**
     * 处理录制视频,并复制到本地存储目录
     * @param videoPath 录制视频路径
     */
    public void processVideo(String videoPath) {
        // check file size
        File temp = new File(videoPath);
        // File.length() is 0 for both an empty file and a missing one, so either case deletes the
        // path and returns without calling the listener.
        if (temp.length() <= 0) {
            temp.delete();
            return;
        }

        // fix extension
        String newName = "";
        String videoName = temp.getName();
        // Keeps the extension including the dot, so "clip.mp4" gives ".mp4". A name with no dot
        // gives "", and the stored copy then has no extension.
        int index = videoName.lastIndexOf(".");
        if (index != -1) {
            newName = videoName.substring(index);
        }

        // The returned name becomes the stored file's base name and is also passed to the listener
        // as the md5 argument.
        String name = FileNameHelper.md5File(videoPath);
        String vfilePath = StorageUtils.getWritePath(NimApplication.getInstance(), name + newName, StorageType.TYPE_VIDEO);


        // If the copy fails, the method returns before any thumbnail is made or the listener is
        // called.
        boolean copy = FileExistenceChecker.copyFile(videoPath, vfilePath);

        if (!copy) {
            return;
        }

        String thumbPath = generateThumbnail(vfilePath);

        // With a null listener, the copy and thumbnail are still written to storage.
        if (listener != null) {
            String url = !vfilePath.startsWith("file:") ? "file://" + vfilePath : vfilePath;
            File file = new File(vfilePath);
            long duration = 10000;
            int width = 1280;
            int height = 720;
            int size = 0;


            listener.onVideoReady(file, duration, width, height, name, url, thumbPath, size);
        }

    }

    public interface VideoProcessListener {

        void onVideoReady(File file, long duration, int width, int height, String md5, String url,
                          String thumbPath, int size);
    }
}
