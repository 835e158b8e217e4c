/*
 * Loads image bytes for URLs, with an in-memory LRU cache in front of a fixed thread pool.
 * loadImage and loadExpression check the cache first and answer at once on a hit. Otherwise they
 * run a background task and deliver the bytes through a Handler created on the calling thread.
 * fetchFromNetwork supplies the network data; when compressBitmap is set, it re-encodes still
 * images as JPEG with the value of AccountManager.getAccount() drawn over them as a diagonal
 * watermark. Expressions are looked for in local files before the network is used. getExecutor
 * builds the pool lazily and shutdown discards it.
 */
package com.solrodor.sfexpressapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.RequestMonitor;
import com.ixvelor.sfim.common.aysnhttpclient.source.HttpSourceRequest;
import com.ixvelor.sfim.common.media.picker.util.ImagePickerUtils;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.expression.model.ExpressionBean;
import com.ixvelor.sfim.net.ConnectionManagerFactory;
import com.solrodor.sfexpressapp.SaveImageTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageLoader {
    public static final String TAG = "b";
    /**
     * Used as both the connect timeout and the socket read timeout, in milliseconds.
     */
    private final int connectTimeout = 20000;
    /**
     * Keyed by the URL with every non-word character stripped; holds the raw or re-encoded image
     * bytes.
     */
    private LruCache<String, byte[]> memoryCache;

    private boolean cacheEnabled;
    /**
     * Selects 3 instead of 4 threads when the pool is created.
     */
    private boolean lowConcurrency; //低
    /**
     * When true, fetched still images are decoded, watermarked and re-encoded before they are
     * cached.
     */
    private boolean compressBitmap;

    private ExecutorService executor;
    private Context context;

    public ImageLoader(Context context, boolean lowConcurrency, boolean compressBitmap) {
        this(context, lowConcurrency, true, compressBitmap);
    }

    public ImageLoader(Context context, boolean lowConcurrency, boolean cacheEnabled, boolean compressBitmap) {
        executor = null;
        this.context = context;
        this.lowConcurrency = lowConcurrency;
        this.compressBitmap = compressBitmap;
        this.cacheEnabled = cacheEnabled;

        final long maxMemory = Runtime.getRuntime().maxMemory();
        // maxMemory is in bytes, so this is one sixteenth of the heap in kilobytes, matching
        // sizeOf below. With a 256 MB heap, 262144 KB / 16 gives a 16384 KB budget.
        final int cacheSize = (int) (maxMemory / 1024 / 16);  //取1/16作缓存

        memoryCache = new LruCache<String, byte[]>(cacheSize) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                // Integer division counts entries under 1024 bytes as 0 KB, so they do not use up
                // the budget.
                return value.length / 1024;//value的大小按kb算
            }
        };
    }

    //按指定宽度和高度对图片二次采样，以较长的边为基准
    private Bitmap sampleBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        // The bitmap is JPEG-encoded at quality 100 so BitmapFactory can read its size from a
        // stream and, if needed, decode it again at a lower sample size.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream boundsInput = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(boundsInput, null, options);
        options.inJustDecodeBounds = false;
        int fitWidth = options.outWidth;
        int fitHeight = options.outHeight;
        // The sample size is the longer side divided by its requested limit: a 4000x3000 image
        // with reqWidth 1080 gets 4000 / 1080 = 3. Square images and images within the limit keep
        // 1.
        int inSampleSize = 1;
        if (fitWidth > fitHeight) {
            if (fitWidth > reqWidth)
                inSampleSize = options.outWidth / reqWidth;
        } else if (fitWidth < fitHeight) {
            if (fitHeight > reqHeight)
                inSampleSize = options.outHeight / reqHeight;
        }
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        // With a sample size of 1, the passed-in bitmap is returned unchanged, without a second
        // decode.
        if (inSampleSize != 1) {
            options.inSampleSize = inSampleSize;
            InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        }
        return bitmap;
    }

    //给图片添加水印
    private Bitmap addWatermark(Bitmap src,
                                String watermark) {
        // The image is downsampled against the screen size first, so the watermark canvas is no
        // larger than needed.
        src = sampleBitmap(src, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        int w = src.getWidth();
        int h = src.getHeight();
        // RGB_565 has no alpha channel, so the result is opaque.
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setAlpha(255); // 注意，文字的透明度是255
        paint.setTextSize(30); // 设置文字大小

        // 画图片
        canvas.drawBitmap(src, 0, 0, paint);

        // Only the text uses this low alpha; the source image above was drawn at 255.
        paint.setAlpha(30); // 注意,这里文字的透明度修改为30
        int count = 0;
        // 按较长的边计算水印行数
        if (h > w) {
            // Rows cover the longer side with a margin: a 1920-pixel height gives 1920 * 2 / 200 +
            // 5 = 24 rows.
            count = h * 2 / 200 + 5;
        } else {
            count = w * 2 / 200 + 5;
        }

        canvas.save();
        // 文字起点即原始点为左上角，逆时针旋转45度使文字正方向+水平线的的夹角为45度
        canvas.rotate(-45);
        // Row i draws count + i copies at x = (j - i) * 200 and y = i * 100 + 49 in the rotated
        // frame. Each row therefore starts 200 pixels further left than the one above and carries
        // one more copy.
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < count + i; j++) { // x增加，点从左到右，y增加，点从上到下，以i=0,j=0为起始点画出一条逆时针旋转45度的文字
                canvas.drawText(watermark, j * 200
                        - i * 200, i * 100 - 1 + 50, paint);
            }
        }
        canvas.rotate(45);
        canvas.restore();
        return bm;
    }

    //访问网络
    private byte[] fetchFromNetwork(String url) {
        byte[] bytes = null;
        InputStream inputStream = null;
        try {
            //获取本地已经有的cookie
            List<Cookie> cookies = com.kymjs.rxvolley.http.CookieHolder.getCookies();
            HttpParams httpParameters = new BasicHttpParams();
            httpParameters.setBooleanParameter("http.protocol.allow-circular-redirects", true);
            // A new client and connection manager are built on every call; circular redirects are
            // allowed.
            ClientConnectionManager connectionManager = ConnectionManagerFactory.createConnectionManager(httpParameters);
            DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, httpParameters);
            HttpSourceRequest httpRequestBase = new HttpSourceRequest(url);
            for (Cookie cookie : cookies) {
                httpClient.getCookieStore().addCookie(cookie);
            }
            httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, connectTimeout);
            httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, connectTimeout);
            HttpResponse httpResponse = httpClient.execute(httpRequestBase);
            inputStream = httpResponse.getEntity().getContent();
            // Every attempt is reported: the HTTP status on a response, or 0 with the exception
            // message on failure.
            RequestMonitor.report(url, httpResponse.getStatusLine().getStatusCode(), "");
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            RequestMonitor.report(url, 0, e.getMessage());
        }
        // Null on any failure to get a response body, so callers must handle null.
        if (inputStream == null) {
            return null;
        }

        bytes = com.kymjs.rxvolley.toolbox.FileUtils.input2byte(inputStream);
        // Data that Movie can decode, such as a GIF, is returned untouched so it stays animated.
        // Other data is re-encoded only when compressBitmap is set.
        if (Movie.decodeByteArray(bytes, 0, bytes.length) == null && compressBitmap) {//如果是gif动态图的话直接返回
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Bytes that decode neither as a Movie nor as a Bitmap yield null instead of the raw
            // data.
            if (bitmap == null) {
                return null;
            }
            //压缩图片并加水印
            bitmap = addWatermark(bitmap, AccountManager.getAccount());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // The watermarked JPEG replaces the downloaded bytes, so callers and the cache get the
            // re-encoded image, not the original file.
            bytes = baos.toByteArray();
        }

        return bytes;
    }

    public ExecutorService getExecutor() {//懒加载
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    // Up to 3 or 4 downloads run at once; further tasks wait in the pool's queue.
                    executor = Executors.newFixedThreadPool(lowConcurrency ? 3 : 4);
                }
            }
        }
        return executor;
    }

    /**
     * Receives the image bytes together with the URL they were requested for. On the background
     * path it runs on the thread that created the Handler.
     */
    public interface LoadCallback {
        void onImageLoaded(byte[] imageBytes, String url);
    }

    //加载表情图片加载
    public void loadExpression(final ExpressionBean expression, boolean stringFirst, final LoadCallback callback) {
        // Every non-word character is removed for the key, so a/b-c.png becomes abcpng.
        final String cacheKey = expression.getUrl().replaceAll("[^\\w]", "");
        final byte[] cachedBytes = getCachedOrNull(cacheKey);
        // new Handler() binds to the calling thread's Looper, so these methods must be called from
        // a thread that has one, such as the main thread.
        final Handler callbackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                callback.onImageLoaded((byte[]) msg.obj, expression.getUrl());
            }
        };
        // A cache hit calls back synchronously, before this method returns.
        if (cachedBytes != null) {
            callback.onImageLoaded(cachedBytes, expression.getUrl());
        } else {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    //从本地获取
                    File localFile = null;
                    //首先从localPath读取
                    if (!TextUtils.isEmpty(expression.getLocalPath()) && new File(expression.getLocalPath()).exists()) {
                        localFile = new File(expression.getLocalPath());
                        //其次从内部存储的无痕缓存区去读取
                    } else if (ImagePickerUtils.isCached(expression.getUrl(), StorageUtils.getImageCacheDir())) {
                        String path = ImagePickerUtils.getCachedPath(expression.getUrl(), StorageUtils.getImageCacheDir());
                        localFile = new File(path);
                    }
                    // A readable local file answers from disk and the task returns without using
                    // the network. If opening the file throws FileNotFoundException, the task ends
                    // without calling back.
                    if (localFile != null && localFile.exists()) {
                        try {
                            byte[] downloaded = com.kymjs.rxvolley.toolbox.FileUtils.input2byte(new FileInputStream(localFile));
                            cacheBytes(cacheKey, downloaded);
                            Message message = callbackHandler.obtainMessage();
                            message.obj = downloaded;
                            callbackHandler.sendMessage(message);
                            return;
                        } catch (FileNotFoundException e) {
                            LogUtil.info("OverAllAsyncImageLoader", Log.getStackTraceString(e));
                            return;
                        }
                    }
                    //如果本地获取不到，则替换为当前图片服务器地址后去网络获取
                    String httpUrl = expression.getUrl().replaceAll("http://img-origin.example", CurrentOperatorHolder.current.getImgHost());
                    byte[] downloaded = fetchFromNetwork(httpUrl);
                    // When the download fails nothing is sent, so the callback never runs for this
                    // expression.
                    if (downloaded != null) {
                        cacheBytes(cacheKey, downloaded);
                        //发送消息准备更新bitmap
                        Message message = callbackHandler.obtainMessage();
                        message.obj = downloaded;
                        callbackHandler.sendMessage(message);
                        //存到内部的无痕缓存区
                        new SaveImageTask().execute(downloaded, expression.getUrl(), StorageUtils.getImageCacheDir());
                    }
                }
            });
        }
    }



    //图片加载
    public void loadImage(final String url, final LoadCallback callback) {
        final String cacheKey = url.replaceAll("[^\\w]", "");//去掉非单词字符作为缓存key
        //去内存寻找缓存，找到直接返回
        final byte[] cachedBytes = getCachedOrNull(cacheKey);
        final Handler callbackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                callback.onImageLoaded((byte[]) msg.obj, url);
            }
        };
        // A hit is delivered synchronously on the calling thread.
        if (cachedBytes != null) {
            callback.onImageLoaded(cachedBytes, url);
        } else {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    byte[] downloaded = fetchFromNetwork(url);
                    //缓存
                    if (downloaded != null) {
                        cacheBytes(cacheKey, downloaded);
                    }
                    //发送消息准备更新bitmap
                    Message message = callbackHandler.obtainMessage();
                    message.obj = downloaded;
                    callbackHandler.sendMessage(message);
                }
            });
        }
    }


    /**
     * Stores only when the key is absent and the bytes are non-null. A second value for an
     * existing key is ignored, so the first stored bytes stay.
     */
    public void cacheBytes(String key, byte[] bytes) {
        if ((this.getFromCache(key) == null) && (bytes != null)) {
            memoryCache.put(key, bytes);
        }
    }

    public byte[] getFromCache(String key) {
        return memoryCache.get(key);
    }

    /**
     * Interrupts running downloads and drops pending ones. Setting the field to null lets a later
     * getExecutor call build a new pool.
     */
    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Gives the same result as getFromCache; each LruCache get also marks the entry as most
     * recently used.
     */
    public byte[] getCachedOrNull(String key) {
        if (getFromCache(key) != null) {
            return getFromCache(key);
        }
        return null;
    }


}
