/*
 * Shows custom stickers and adds new ones. Display goes through loadExpression, which marks the
 * view with the wanted url, asks the shared ImageLoader for the bytes, and drops results that come
 * back after the view was rebound. The bytes are decoded as an animated GIF when possible,
 * otherwise as a bitmap. prepareView sizes chat-bubble stickers to fit a square box. addExpression
 * checks that a picked file is an image, copies it locally, uploads it, and stores an
 * ExpressionBean through ExpressionDao, reporting a localized message to the callback.
 */
package com.ixvelor.sfim.expression.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.media.picker.util.ImagePickerUtils;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.storage.StorageType;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.expression.model.ExpressionBean;
import com.ixvelor.sfim.utils.CryptoUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.nos.NosService;
import com.solrodor.sfexpressapp.view.ImageLoader;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Loading, sizing and adding of custom expressions. Images come through one shared ImageLoader
 * (local copy first, then the image cache, then the network); GIF data is shown animated.
 */
public class ExpressionUtils {
    private static final String TAG = "ExpressionUtils";
    /** Longest side of a sticker shown in a chat bubble, in dp. */
    private static final int MAX_SIDE_DP = 120;

    /**
     * One loader for the whole process, created on first use by loader() and kept for the life of
     * the application.
     */
    private static ImageLoader loader;

    /**
     * Synchronized so that two threads asking at the same time cannot each create a loader. It is
     * built on the application context, so it does not hold on to any activity.
     */
    private static synchronized ImageLoader loader() {
        if (loader == null) {
            // No watermark and no downsampling for stickers.
            loader = new ImageLoader(NimApplication.getInstance(), false, false);
        }
        return loader;
    }

    /** Stops an animated drawable that is about to leave its view. */
    public static void recycleDrawable(Drawable drawable) {
        // instanceof is false for null, so passing a view's empty drawable is harmless; still
        // images are left alone.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    /** Sizes the view from the expression's pixel size, the longer side fitted to MAX_SIDE_DP. */
    public static void prepareView(ImageView view, ExpressionBean bean) {
        // Example: with 120 dp at 360 px and a 240×120 sticker, the width is at least the height.
        // The height becomes 120*360/240 = 180 and the width becomes 360. The height is computed
        // first because it needs the original width.
        int max = ScreenUtil.dpToPx(MAX_SIDE_DP);
        int width = bean.getWidth();
        int height = bean.getHeight();
        // Unknown or zero sizes, as in a bean built without dimensions, get the full square box.
        if (width <= 0 || height <= 0) {
            width = max;
            height = max;
        } else if (width >= height) {
            height = height * max / width;
            width = max;
        } else {
            width = width * max / height;
            height = max;
        }
        // A view not yet attached to a parent may have no layout params, so fresh ones are created
        // in that case.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, Math.max(height, 1)));
        } else {
            params.width = width;
            // Integer division can round a very flat sticker's height to 0, for example 1000×1
            // gives 360/1000 = 0. A height of at least 1 px keeps the view from collapsing.
            params.height = Math.max(height, 1);
            view.setLayoutParams(params);
        }
    }

    /** Sizes the view for the expression and clears the image the view showed before. */
    public static void showExpression(ImageView view, ExpressionBean bean) {
        prepareView(view, bean);
        // Sizing and clearing only. Nothing is loaded here, so the view stays empty until
        // loadExpression or another path fills it.
        view.setImageDrawable(null);
    }

    /** Loads the expression into a view whose size is already set (grid cells). */
    public static void displayExpression(ImageView view, ProgressBar progressBar, ExpressionBean bean) {
        // Passes stringFirst as false to the loader.
        loadExpression(view, progressBar, bean, false);
    }

    /**
     * Loads the expression bytes and shows them; the progress bar is visible until the image
     * arrives. A view rebound to another expression meanwhile ignores the late result.
     */
    public static void loadExpression(final ImageView view, final ProgressBar progressBar,
                                      ExpressionBean bean, boolean stringFirst) {
        // Entries without a url, such as the add entry, return before the view tag or progress bar
        // are touched.
        if (bean == null || bean.getUrl() == null) {
            return;
        }
        final String url = bean.getUrl();
        // The tag records which url this view now expects. It is what lets the callback recognise
        // a result meant for an earlier binding in a recycled cell.
        view.setTag(R.id.expression_img, url);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        loader().loadExpression(bean, stringFirst, new ImageLoader.LoadCallback() {
            @Override
            public void onImageLoaded(byte[] imageBytes, String loadedUrl) {
                // A stale result is dropped before touching the progress bar, which now belongs to
                // the newer load.
                if (!url.equals(view.getTag(R.id.expression_img))) {
                    return;
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // The bar is hidden even when the bytes are empty, in which case showBytes leaves
                // the old image in place.
                showBytes(view, imageBytes);
            }
        });
    }

    private static void showBytes(ImageView view, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        // Stops a running GIF before it is replaced, so it does not keep animating off screen.
        recycleDrawable(view.getDrawable());
        if (ImagePickerUtils.isGifData(bytes)) {
            try {
                // A GIF that fails to decode as an animation falls through to the still decode
                // below rather than showing nothing.
                view.setImageDrawable(new GifDrawable(bytes));
                return;
            } catch (IOException e) {
                LogUtil.error(TAG, Log.getStackTraceString(e));
            }
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Bytes that BitmapFactory cannot decode give null, and the view keeps its current
        // drawable.
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    /** MIME type of picked content, or "image/*" when the provider does not tell it. */
    public static String resolveUri(Context context, Uri uri) {
        String type = null;
        if (uri != null) {
            type = context.getContentResolver().getType(uri);
        }
        return type != null ? type : "image/*";
    }

    /**
     * Keeps a local copy of the picked image, uploads it and stores the expression. The callback
     * gets a message to show; it runs on the thread the upload reports on.
     */
    public static void addExpression(final File file, String mimeType, final AddExpressionCallback callback) {
        final Context context = NimApplication.getInstance();
        // A missing file fails at once on the calling thread, before any copy or upload starts.
        if (file == null || !file.exists()) {
            callback.onFailure(context.getString(R.string.add_failed));
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the header without allocating pixels. A file that is not a
        // readable image leaves outWidth and outHeight at -1 and is rejected.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            callback.onFailure(context.getString(R.string.add_failed));
            return;
        }
        final int width = options.outWidth;
        final int height = options.outHeight;
        // The local name is the MD5 of path plus modification time. Re-adding the unchanged file
        // reuses the same path, while an edited file gets a new one.
        final String localPath = StorageUtils.getWritePath(context,
                CryptoUtil.md5(file.getAbsolutePath() + file.lastModified()), StorageType.TYPE_IMAGE);
        // The copy runs in the background and is not awaited. The upload below starts straight
        // away, and the bean records localPath whether or not the copy has finished.
        new CopyFileAsyncTask().execute(file, localPath, false);

        // The original file is uploaded, not the local copy, and the returned url becomes the
        // bean's url.
        NIMClient.getService(NosService.class).upload(file, mimeType).setCallback(new RequestCallback<String>() {
            @Override
            public void onSuccess(String url) {
                ExpressionBean bean = new ExpressionBean(url, width, height);
                bean.setLocalPath(localPath);
                // The DAO's false result, for example when the expression is not stored, is
                // reported as the same failure message as an upload error.
                if (ExpressionDao.getInstance(context).addExpression(bean)) {
                    callback.onSuccess(context.getString(R.string.add_success));
                } else {
                    callback.onFailure(context.getString(R.string.add_failed));
                }
            }

            @Override
            public void onFailed(int code) {
                // The error code is not passed on; every upload failure shows the same message.
                callback.onFailure(context.getString(R.string.add_failed));
            }

            @Override
            public void onException(Throwable exception) {
                LogUtil.error(TAG, Log.getStackTraceString(exception));
                callback.onFailure(context.getString(R.string.add_failed));
            }
        });
    }

    /**
     * Both methods receive a localized message ready to show to the user.
     */
    public interface AddExpressionCallback {
        void onSuccess(String message);

        void onFailure(String message);
    }
}
