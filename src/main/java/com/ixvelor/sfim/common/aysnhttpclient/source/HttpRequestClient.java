/*
 * get and post build a request and pass it to execute, which runs it on a worker thread. The
 * worker reads the whole body into memory and then posts exactly one onSuccess or onFailure to the
 * main looper. Retry and progress notices are posted to the same looper as they happen, so a
 * handler sees them before the final result. The ResponseHandler travels as an attribute of each
 * request's HttpContext, which is how the one retry handler shared by all requests knows whom to
 * tell.
 */
package com.ixvelor.sfim.common.aysnhttpclient.source;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs GET and POST requests on a thread pool with one shared {@link DefaultHttpClient} (and so one
 * cookie store), and reports progress and results to a {@link ResponseHandler} on the main thread.
 */
public class HttpRequestClient {

    private static final String TAG = "HttpRequestClient";
    /**
     * The key under which execute stores each request's handler in its HttpContext. retryRequest
     * reads the handler back with the same key.
     */
    private static final String HANDLER_KEY = "response.handler";

    private final DefaultHttpClient httpClient;
    /**
     * A cached pool reuses idle threads and creates new ones as needed, with no cap on concurrent
     * requests.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile, so a change made on any thread is seen by the worker threads.
     */
    private volatile boolean debug;

    public HttpRequestClient() {
        // The pooling connection manager lets several worker threads use this one client at the
        // same time.
        httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
        final DefaultHttpRequestRetryHandler retry = new DefaultHttpRequestRetryHandler();
        httpClient.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
            @Override
            public boolean retryRequest(IOException exception, final int executionCount, HttpContext context) {
                // The default retry handler makes the decision. This wrapper only adds a notice to
                // the handler when a retry will happen.
                boolean again = retry.retryRequest(exception, executionCount, context);
                final ResponseHandler handler = (ResponseHandler) context.getAttribute(HANDLER_KEY);
                // A retry is announced only when it will happen and a handler is stored in the
                // context.
                if (again && handler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onRetry(executionCount);
                        }
                    });
                }
                return again;
            }
        });
    }

    /**
     * Anything changed on this client applies to every request run afterwards.
     */
    public HttpClient getHttpClient() {
        return httpClient;
    }

    /** When on, each request and its status are logged. */
    public void setDebugMode(boolean state) {
        debug = state;
    }

    /**
     * The context argument is not used.
     */
    public void get(Context context, String url, ResponseHandler handler) {
        execute(new HttpGet(url), handler);
    }

    public void post(Context context, String url, RequestParams params, final ResponseHandler handler) {
        HttpPost post = new HttpPost(url);
        if (params != null) {
            // Wraps the params entity so that the bytes the client streams can be counted as they
            // are sent.
            post.setEntity(new HttpEntityWrapper(params.toEntity()) {
                @Override
                public void writeTo(OutputStream out) throws IOException {
                    // A negative length means unknown, and that value is passed through as the
                    // total.
                    final long total = getContentLength();
                    super.writeTo(new FilterOutputStream(out) {
                        private long written;

                        @Override
                        public void write(byte[] b, int off, int len) throws IOException {
                            // out here is FilterOutputStream's own field, the wrapped stream, so
                            // each chunk goes through in one call instead of FilterOutputStream's
                            // byte-by-byte default.
                            out.write(b, off, len);
                            written += len;
                            // One progress message per chunk. For example, a 20000-byte body
                            // written in 8192-byte chunks reports 8192, 16384 and then 20000.
                            progress(handler, written, total);
                        }

                        @Override
                        public void write(int b) throws IOException {
                            out.write(b);
                            // Single-byte writes are counted but do not post a progress message.
                            written++;
                        }
                    });
                }
            });
        }
        execute(post, handler);
    }

    private void execute(final HttpUriRequest request, final ResponseHandler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpContext context = new BasicHttpContext();
                context.setAttribute(HANDLER_KEY, handler);
                // Status stays 0, and headers and body stay null, when the request fails before
                // any response arrives.
                int status = 0;
                Header[] headers = null;
                byte[] body = null;
                Throwable error = null;
                try {
                    if (debug) {
                        Log.d(TAG, request.getMethod() + " " + request.getURI());
                    }
                    HttpResponse response = httpClient.execute(request, context);
                    StatusLine line = response.getStatusLine();
                    status = line.getStatusCode();
                    headers = response.getAllHeaders();
                    // Only downloads report the body as progress; an upload's progress is the bytes sent.
                    body = readBody(response.getEntity(), request instanceof HttpGet ? handler : null);
                    if (debug) {
                        Log.d(TAG, request.getURI() + " -> " + status);
                    }
                    // Any status of 300 or more is a failure, including redirects that reach this
                    // point. Headers and body are still delivered alongside the error.
                    if (status >= 300) {
                        error = new HttpResponseException(status, line.getReasonPhrase());
                    }
                } catch (IOException | RuntimeException e) {
                    // Catching runtime exceptions as well ensures deliver is reached and the
                    // handler hears back.
                    error = e;
                }
                deliver(handler, status, headers, body, error);
            }
        });
    }

    private byte[] readBody(HttpEntity entity, ResponseHandler handler) throws IOException {
        if (entity == null) {
            return null;
        }
        // -1 when the length is unknown, and it is reported that way.
        long total = entity.getContentLength();
        InputStream in = entity.getContent();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            long read = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                if (handler != null) {
                    progress(handler, read, total);
                }
            }
            // The entire body is held in memory before delivery.
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void progress(final ResponseHandler handler, final long done, final long total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both counts are cast to int, so an unknown total arrives as -1.
                handler.onProgress((int) done, (int) total);
            }
        });
    }

    private void deliver(final ResponseHandler handler, final int status, final Header[] headers,
                         final byte[] body, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // On failure, status may be 0 and headers and body may be null.
                if (error == null) {
                    handler.onSuccess(status, headers, body);
                } else {
                    handler.onFailure(status, headers, body, error);
                }
            }
        });
    }
}
