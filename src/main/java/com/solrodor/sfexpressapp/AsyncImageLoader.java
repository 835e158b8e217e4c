/*
 * Loads images by URL into bitmaps for a listener, keeping an LRU cache in memory that is keyed by
 * the URL with its non-word characters removed. loadBitmap answers from the cache at once.
 * Otherwise it runs downloadBitmap on a small thread pool, built on first use, and posts the
 * result back through a Handler bound to the calling thread's Looper. Each downloaded image is
 * shrunk by an integer sample rate fitted to the screen. When usePhoneSize is set, the image is
 * also redrawn under a faint diagonal grid of the current account's text. shutdown stops the pool,
 * and a later getExecutor call builds a new one.
 */
package com.solrodor.sfexpressapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.aysnhttpclient.source.UrlRequest;
import com.ixvelor.sfim.common.util.image.BitmapCache;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.analytics.RequestMonitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

@SuppressLint("HandlerLeak")
public class AsyncImageLoader {

    private Context context;
    /**
     * When true the pool has one thread; when false it has two.
     */
    private boolean singleThread;

    /**
     * 为true时给下载的图片加水印
     */
    private boolean usePhoneSize;

    /**
     * Sized in kilobytes: both the capacity set in the constructor and sizeOf count KB, so they
     * compare directly.
     */
    private LruCache<String, Bitmap> bitmapCache;

    /**
     * Used as both the connect timeout and the socket timeout of each download, 20 seconds.
     */
    private final int timeoutMillis = 20 * 1000;

    /**
     * 是否显示加载失败的占位图
     */
    private boolean showFailedPlaceholder;

    /**
     * 异步请求图片的线程池
     */
    private ExecutorService executor = null;

    /**
     * 图片显示回调接口
     */
    public interface OnBitmapLoadedListener {
        /**
         * Called on the thread that called loadBitmap. key is the original URL, not the cache key.
         * bitmap is null when the download failed and no placeholder is shown.
         */
        public void onBitmapLoaded(Bitmap bitmap, String key);
    }

    /**
     * 构造函数，缓存大小为最大内存的1/16
     */
    public AsyncImageLoader(Context context, boolean singleThread) {
        // The two-argument form turns on both the failure placeholder and watermarking, through
        // the next constructor.
        this(context, singleThread, true);
    }

    /**
     * 构造函数，缓存大小为最大内存的1/16
     */
    public AsyncImageLoader(Context context, boolean singleThread, boolean usePhoneSize) {
        // Always turns on the failure placeholder; usePhoneSize is passed through unchanged.
        this(context, singleThread, true, usePhoneSize);
    }

    public AsyncImageLoader(Context context, boolean singleThread, boolean showFailedPlaceholder, boolean usePhoneSize) {
        this.context = context;
        this.singleThread = singleThread;
        this.usePhoneSize = usePhoneSize;
        this.showFailedPlaceholder = showFailedPlaceholder;
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Capacity is one sixteenth of the heap limit, in KB. For example, a 256 MB limit gives
        // 262144 KB / 16 = 16384 KB.
        int cacheSize = (int) (maxMemory / 1024 / 16);
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                // Each entry weighs its pixel bytes in KB. A 1080x1920 ARGB_8888 bitmap has 4320
                // row bytes, so it weighs 4320*1920/1024 = 8100, and two of them fill the 16384 KB
                // example.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }
        };
    }

    /**
     * 按屏幕大小进行压缩
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int screenWidth, int screenHegiht) {
        // The bitmap is re-encoded as JPEG at quality 100 so that BitmapFactory can first read
        // only its bounds and then decode it again with a sample rate.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(out.toByteArray());

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int be = 1;// be=1表示不缩放
        // Only the longer side is checked: a landscape image against the screen width, a portrait
        // one against the height, and a square one is never scaled. For example, 3000x2000 on a
        // 1080-wide screen gives be = 3000/1080 = 2 by integer division.
        if (w > h && w > screenWidth) {// 如果宽度大的话根据宽度固定大小缩放
            be = newOpts.outWidth / screenWidth;
        }
        else if (w < h && h > screenHegiht) {// 如果高度高的话根据高度固定大小缩放
            be = newOpts.outHeight / screenHegiht;
        }
        if (be <= 0) {
            be = 1;
        }
        // A rate of 1 returns the caller's own bitmap, not the JPEG copy. For example, a 1500-wide
        // image on a 1080-wide screen gives 1500/1080 = 1 and stays at full size.
        if (be == 1) {
            return bitmap;
        }
        // With rate 2, the 3000x2000 example decodes to about 1500x1000.
        newOpts.inSampleSize = be;// 设置采样率
        // A new stream over the same bytes is needed because the bounds pass has already read the
        // first one.
        ByteArrayInputStream oldinputStream = new ByteArrayInputStream(out.toByteArray());
        bitmap = BitmapFactory.decodeStream(oldinputStream, null, newOpts);

        return bitmap;
    }

    /**
     * Each call uses a new HttpClient that carries the shared cookies. Returns null only if
     * nothing was decoded, which includes any exception. Otherwise the result goes through
     * addWatermark or scaleBitmap.
     */
    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        HttpResponse response = null;

        try {
            List<Cookie> cookies = com.kymjs.rxvolley.http.CookieHolder.getCookies();
            HttpParams httpParams = new BasicHttpParams();
            httpParams.setBooleanParameter("http.protocol.allow-circular-redirects", true);
            ClientConnectionManager connectionManager = com.ixvelor.sfim.net.ConnectionManagerFactory.createConnectionManager(httpParams);
            DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, httpParams);
            UrlRequest request = new UrlRequest(url);
            for (Cookie cookie : cookies) {
                httpClient.getCookieStore().addCookie(cookie);
            }
            httpClient.getParams().setParameter("http.connection.timeout", timeoutMillis);
            httpClient.getParams().setParameter("http.socket.timeout", timeoutMillis);
            response = httpClient.execute(request);

            // A body that is not a decodable image falls back to the empty_photo resource, so a
            // non-image response still yields a bitmap, and loadBitmap caches it.
            bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
            if (null == bitmap) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
            }
            //在这里上报资源类访问类API请求错误,调用方无需处理
            RequestMonitor.report(url, response.getStatusLine().getStatusCode(), "");
        } catch (Exception e) {
            // Any failure, including a timeout, is reported with status 0 and leaves bitmap null.
            Log.e("AsyncImageLoader", Log.getStackTraceString(e));
            //在这里上报资源类访问类API请求错误,调用方无需处理
            RequestMonitor.report(url, 0, e.getMessage());
        }
        if (bitmap == null) {
            return null;
        }
        //压缩图片
        if (usePhoneSize) {
            // The watermark path scales too, inside addWatermark.
            return addWatermark(bitmap, AccountManager.getAccount());
        }
        return scaleBitmap(bitmap, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
    }

    /**
     * src is scaled to the screen first, then copied onto an RGB_565 canvas, which drops alpha.
     * The text is laid over it in gray at alpha 30, in rows rotated by -45 degrees.
     */
    public Bitmap addWatermark(Bitmap src, String watermark) {
        src = scaleBitmap(src, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas cv = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setAlpha(255);
        paint.setTextSize(30);
        cv.drawBitmap(src, 0, 0, paint);
        paint.setAlpha(30);
        int step = 200;
        int size = 0;
        // The row count covers twice the longer side in 200 px steps, plus 5. For example,
        // 1080x1920 gives 3840/200 + 5 = 24 rows, and row i draws 24 + i copies.
        if (h > w) {
            size = ((h * 2) / step) + 5;
        } else {
            size = ((w * 2) / step) + 5;
        }
        cv.save();
        cv.rotate(-45);
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size + i; j++) {
                // In the rotated frame each copy sits at x = (j - i) * 200 and y = i * 100 + 49,
                // so each lower row starts 200 px further left.
                cv.drawText(watermark, i * -step + j * step, i * step / 2 - 1 + step / 4, paint);
            }
        }
        cv.rotate(45);
        cv.restore();

        return newBitmap;
    }

    // read bitmap from cache
    public Bitmap getBitmapFromCache(String sourceUrl) {
        // Called from putBitmapToCache and getCachedBitmap with the sanitized key built in
        // loadBitmap.
        return bitmapCache.get(sourceUrl);
    }

    public ExecutorService getExecutor() {
        // The pool is created on first use, under a lock on the ExecutorService class object.
        // shutdown clears the field, so the next call builds a new pool.
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(singleThread ? 1 : 2);
                }
            }
        }

        return executor;
    }

    // write bitmap to cache
    public void putBitmapToCache(String sourceUrl, Bitmap bitmap) {
        // The first bitmap stored for a key stays: later puts for that key and null bitmaps are
        // ignored.
        if (getBitmapFromCache(sourceUrl) == null && bitmap != null) {
            bitmapCache.put(sourceUrl, bitmap);
        }
    }

    // read Bitmap from cache or download
    public void loadBitmap(String imgUrl, OnBitmapLoadedListener loadedListener) {
        final OnBitmapLoadedListener loadCallback = loadedListener;
        final String sourceUrl = imgUrl;
        final String key = imgUrl.replaceAll("[^\\w]", "");
        Bitmap bitmap = this.getCachedBitmap(key);

        // The Handler is built here so it binds to the calling thread's Looper. loadBitmap must
        // therefore run on a thread that has a Looper, and the callback runs on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                loadCallback.onBitmapLoaded((Bitmap) msg.obj, sourceUrl);
            }
        };

        // load from cache
        if (bitmap != null) {
            // A cache hit is answered synchronously, before loadBitmap returns.
            loadCallback.onBitmapLoaded(bitmap, sourceUrl);
            return;
        }

        //load from uri
        getExecutor().execute(new Runnable() {
            public void run() {
                Bitmap bitmap = downloadBitmap(sourceUrl);
                // A failed download is never cached, so the next call tries again. The placeholder
                // is delivered only when showFailedPlaceholder is set; otherwise the listener gets
                // null.
                if (bitmap == null) {
                    if (showFailedPlaceholder) {
                        bitmap = BitmapCache.getBitmap(R.drawable.watch_image_download_failed);
                    }
                } else {
                    putBitmapToCache(key, bitmap);
                }

                Message msg = handler.obtainMessage();
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }
        });
    }

    public Bitmap getCachedBitmap(String sourceUrl) {
        if (this.getBitmapFromCache(sourceUrl) != null) {
            return this.getBitmapFromCache(sourceUrl);
        }
        return null;
    }

    /**
     * shut down exector
     */
    public synchronized void shutdown() {
        if (executor != null) {
            // shutdownNow interrupts running downloads and drops queued ones, whose listeners are
            // then never called.
            executor.shutdownNow();
            executor = null;
        }
    }
}
