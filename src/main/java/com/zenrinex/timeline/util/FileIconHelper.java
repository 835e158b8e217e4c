/*
 * Maps a file extension to one of the timeline file-type drawables and sets it on the given
 * ImageView.
 */
package com.zenrinex.timeline.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.zenrinex.timeline.R;

public class FileIconHelper {

    public static void setFileIcon(ImageView imageView, String extension) {
        // A null or empty extension becomes a placeholder that matches no case, so it falls
        // through to the default icon.
        if (TextUtils.isEmpty(extension)) {
            extension = "invalid";
        }
        int icon;
        // Matching ignores case, so PDF and pdf get the same icon. The extension must have no
        // leading dot: .pdf matches no case and gets the default icon.
        switch (extension.toLowerCase()) {
            case "txt":
                icon = R.drawable.time_line_file_upload_txt;
                break;
            case "doc":
            case "docx":
                icon = R.drawable.time_line_file_upload_docx;
                break;
            case "ppt":
            case "pptx":
                icon = R.drawable.time_line_file_upload_pptx;
                break;
            case "xls":
            case "xlsx":
                icon = R.drawable.time_line_file_upload_xlsx;
                break;
            case "pdf":
                icon = R.drawable.time_line_file_upload_pdf;
                break;
            // All of these audio and video formats share one media icon.
            case "mp4":
            case "mp3":
            case "mpg":
            case "avi":
            case "rm":
            case "rmvb":
            case "mov":
            case "wmv":
            case "amr":
                icon = R.drawable.time_line_file_upload_mp4;
                break;
            case "gif":
            case "jpeg":
            case "jpg":
            case "png":
                icon = R.drawable.time_line_file_upload_jpg;
                break;
            // Archive formats and apk share the archive icon.
            case "rar":
            case "zip":
            case "7zip":
            case "apk":
                icon = R.drawable.time_line_file_upload_zip;
                break;
            // Any other extension, for example bmp, gets the default icon.
            default:
                icon = R.drawable.time_line_file_upload_default;
        }
        imageView.setImageResource(icon);
    }
}
