/*
 * One lazily created singleton owns a cached thread pool and a main-looper handler. post queues a
 * runnable that opens an HttpURLConnection, writes the body and reads the reply. It then posts
 * exactly one callback to the main thread. Calls run in parallel, so responses can arrive in a
 * different order than the posts.
 */
package com.ixvelor.sfim.common.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts a ready-made body (plain JSON or the hex cipher text of AesHelper) to a URL on a background
 * thread and hands the response text to the callback on the main thread. Code 0 means success;
 * otherwise the code is the HTTP status (or -1 for a transport error) and the response is null.
 */
public class NimHttpClient {

    public interface ResponseCallback {
        void onResponse(String response, int code, String errorMsg);
    }

    /**
     * In milliseconds, used for the connect and for each read separately, so a slow reply can take
     * longer than 15 s overall.
     */
    private static final int TIMEOUT = 15000;

    private static NimHttpClient instance;

    /**
     * A cached pool starts a new thread when none is idle, so a burst of posts is not queued one
     * behind another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized NimHttpClient getInstance() {
        if (instance == null) {
            instance = new NimHttpClient();
        }
        return instance;
    }

    /**
     * callback must not be null, because it is invoked unconditionally on the main thread.
     */
    public void post(final String url, final Map<String, String> headers, final String body,
                     final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                int code;
                String errorMsg = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setDoOutput(true);
                    // This is set before the caller's headers, so a Content-Type in headers
                    // replaces it.
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    if (headers != null) {
                        for (Map.Entry<String, String> e : headers.entrySet()) {
                            conn.setRequestProperty(e.getKey(), e.getValue());
                        }
                    }
                    OutputStream out = conn.getOutputStream();
                    // A null body is sent as an empty body.
                    out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
                    out.close();
                    int status = conn.getResponseCode();
                    // Only 200 counts as success. A 201 or 204 comes back as its status with a
                    // null response, and error bodies are never read.
                    if (status == HttpURLConnection.HTTP_OK) {
                        response = read(conn.getInputStream());
                        code = 0;
                    } else {
                        code = status;
                        errorMsg = conn.getResponseMessage();
                    }
                } catch (IOException e) {
                    // MalformedURLException is an IOException, so a bad url also ends here with
                    // code -1.
                    code = -1;
                    errorMsg = e.toString();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final String r = response;
                final int c = code;
                final String m = errorMsg;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(r, c, m);
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8 whatever charset the server declares, and the stream is
        // closed once it has been read to the end.
        return out.toString("UTF-8");
    }
}
