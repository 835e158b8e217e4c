package com.ixvelor.sfim.common.util.uri;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import evvirel.commons.util.Logger2;

/**
 * 依据uri解析得到文件的真实路径
 */
public class FilePathResolver {
    private FilePathResolver() {}

    /**
     * 获取文件的真实路径
     *
     * @param context context
     * @param uri     uri
     * @return 文件的路径
     */
    @SuppressLint("NewApi")
    public static String getFilePathFromUri(Context context, Uri uri) {
        // DocumentsContract exists only from KitKat (API 19). This check runs first so
        // isDocumentUri is never called on older releases, which is why NewApi is suppressed on
        // the method.
        boolean isAfterKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        //判断版本是否不低于4.4
        if (isAfterKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            //是否是外部存储
            if (isExternalStorageDocument(uri)) {
                //只处理主要存储
                String documentId = DocumentsContract.getDocumentId(uri);
                // External storage document ids have the form "volume:relative path". For example,
                // "primary:DCIM/a.jpg" gives split[0] "primary" and split[1] "DCIM/a.jpg". An id
                // with no colon has no split[1].
                String[] split = documentId.split(":");
                String primary = split[0];
                // Only the primary volume is mapped to a path. Ids for other volumes fall through
                // to the final null.
                if ("primary".equalsIgnoreCase(primary)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                //下载的文件
                String id = DocumentsContract.getDocumentId(uri);
                if (!TextUtils.isEmpty(id)) {
                    try {
                        // The downloads id must be a numeric row id, which is appended to the
                        // public downloads table. A non-numeric id returns null instead of
                        // throwing. An empty id falls through to the final null.
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                        return queryDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
            } else if (isMediaDocument(uri)) {
                //其他媒体
                String documentId = DocumentsContract.getDocumentId(uri);
                // Media document ids look like "image:42". The prefix picks the MediaStore
                // collection, and the number is matched against _id.
                String[] split = documentId.split(":");
                //如果是图片、视频、音频
                String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                if (contentUri == null) {
                    return null;
                }
                String selection = "_id=?";
                String[] selectionArgs = new String[]{split[1]};
                return queryDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            //如果是其他需要进行数据库查询的content
            if (isGooglePhotosUri(uri)) {
                // Google Photos URIs are not queried. Their last path segment is returned as the
                // result.
                return uri.getLastPathSegment();
            }

            return queryDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            //如果是文件
            return uri.getPath();
        }
        // Reached for other document providers, non-primary volumes, empty download ids and
        // schemes other than content or file.
        return null;
    }

    /**
     * Returns the DATA column of the first row. Returns null when there is no cursor or no row, or
     * when an IllegalArgumentException is thrown. Any other exception propagates. The cursor is
     * closed in every case.
     */
    public static String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String data = null;
        String coloumn = MediaStore.Files.FileColumns.DATA;
        String[] projection = {coloumn};
        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // If the provider lacks the column, this throws IllegalArgumentException, which
                // the catch below turns into a null result.
                int index = cursor.getColumnIndexOrThrow(coloumn);
                data = cursor.getString(index);
            }
        } catch (IllegalArgumentException ex) {
            Logger2.error(FilePathResolver.class, "IllegalArgumentException.", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Check to see whether the URI belongs to ExternalStorageProvider.
     *
     * @param uri the Uri to check.
     * @return Whether the Uri authority is {@link ExternalStorageProvider}.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Check to see whether the URI belongs to DownloadsProvider.
     *
     * @param uri the Uri to check.
     * @return Whether the Uri authority is {@link DownloadsProvider}.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Check to see whether the URI belongs to MediaProvider.
     *
     * @param uri the Uri to check.
     * @return Whether the Uri authority is {@link MediaProvider}.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Check to see whether the URI belongs to Google Photos
     *
     * @param uri the Uri to check.
     * @return Whether the Uri is from Google Photos.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }
}
