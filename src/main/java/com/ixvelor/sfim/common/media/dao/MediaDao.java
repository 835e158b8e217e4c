/*
 * Runs MediaStore queries on external storage through the context's ContentResolver and returns
 * the raw Cursor. Image thumbnails come newest id first, and full image and video rows come newest
 * modified first. Each method catches any exception from the query, logs it and returns null, so
 * callers must check for null and close any cursor they receive.
 */
package com.ixvelor.sfim.common.media.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import evvirel.commons.util.Logger2;

/**
 * Description: 媒体数据访问 {@link MediaStore}
 */

public class MediaDao {

    /**
     * 获取媒体库中所有图片的缩略图<br>
     * 可以在获取大图的缩略图时使用
     *
     * @see #queryPhotos(Context)
     */
    public static Cursor queryThumbnails(Context context) {
        // Only the thumbnail's own id, the id of its source image and the file path are fetched;
        // IMAGE_ID links a thumbnail row back to a queryPhotos row.
        String[] columns = {
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA
        };
        Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            // Sorting by _ID descending puts the most recently inserted thumbnails first.
            cursor = context.getContentResolver().query(uri, columns, null, null, MediaStore.Images.Thumbnails._ID + " DESC");
        } catch (Exception ex) {
            Logger2.error(MediaDao.class, "getAllPhotoThumbnails exception.", ex);
        }
        return cursor;
    }

    /**
     * 获取媒体库中所有的图片<br>
     */
    public static Cursor queryPhotos(Context context) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            // A null projection returns every column of the images table.
            cursor = context.getContentResolver().query(uri, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        } catch (Exception ex) {
            Logger2.error(MediaDao.class, "getAllMediaPhotos exception.", ex);
            Log.e("MediaDAO", "getAllMediaPhotos exception");
        }
        return cursor;
    }

    /**
     * 获取媒体库中所有的的视频文件<br>
     */
    public static Cursor queryVideos(Context context) {
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(videoUri, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        } catch (Exception ex) {
            Logger2.error(MediaDao.class, "getAllMediaPhotos exception.", ex);
            Log.e("MediaDAO", "getAllMediaPhotos exception");
        }
        return cursor;
    }
}
