/*
 * Decodes a local image on the calling thread and puts it in an ImageView, trying a file path
 * first and an asset of the same name otherwise. Also sets a view's background, ignoring null
 * views.
 */
package com.ixvelor.sfim.common.ui.listview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;

/**
 * Small helpers for list rows: show a local image (a file, or an asset path) in an ImageView and
 * restore a row background.
 */
public class ImageLoader {

    /** Shows the image at path: a file when one exists there, otherwise an asset of that name. */
    public static void load(ImageView imageView, String path) {
        if (imageView == null || path == null) {
            return;
        }
        Bitmap bitmap = null;
        // An existing file always wins over an asset with the same path.
        if (new File(path).isFile()) {
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            InputStream in = null;
            try {
                in = imageView.getContext().getAssets().open(path);
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // A missing or undecodable asset leaves bitmap null.
                bitmap = null;
            } finally {
                if (in != null) {
                    try {
                        // Closed in finally so the asset stream is released even when decoding
                        // fails.
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // A null bitmap clears whatever the view showed before, so a bad path blanks the image.
        imageView.setImageBitmap(bitmap);
    }

    public static void setBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackgroundDrawable(background);
        }
    }
}
