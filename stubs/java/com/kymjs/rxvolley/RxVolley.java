package com.kymjs.rxvolley;

import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;
import com.kymjs.rxvolley.http.HttpConnectStack;
import com.kymjs.rxvolley.http.RequestQueue;

import java.io.File;

/**
 * Stand-in for RxVolley: the shared request queue and the Builder that sends one request over
 * HttpURLConnection. No response caching.
 */
public final class RxVolley {

    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    public interface ContentType {
        int FORM = 0;
        int JSON = 1;
    }

    private static RequestQueue requestQueue;

    private RxVolley() {
    }

    public static synchronized void setRequestQueue(RequestQueue queue) {
        requestQueue = queue;
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = RequestQueue.newRequestQueue(
                    new File(System.getProperty("java.io.tmpdir"), "volley"), new HttpConnectStack());
        }
        return requestQueue;
    }

    public static class Builder {
        private String url;
        private int method = Method.GET;
        private int contentType = ContentType.FORM;
        private HttpParams params;
        private HttpCallback callback;
        /**
         * Fixed at 10000 ms; this Builder has no timeout(int) setter, which RxVolley's Builder
         * offers.
         */
        private int timeout = 10000;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder httpMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder contentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder params(HttpParams params) {
            this.params = params;
            return this;
        }

        public Builder callback(HttpCallback callback) {
            this.callback = callback;
            return this;
        }

        public void doTask() {
            getRequestQueue().add(url, method, contentType,
                    params == null ? new HttpParams() : params, timeout,
                    callback == null ? new HttpCallback() { } : callback);
        }
    }
}
