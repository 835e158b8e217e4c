/*
 * Describes one queued HTTP call. It holds the target URL, method, body and fixed timeouts, plus
 * the callback to notify and a queue mode and priority that HttpRequestQueue uses to place and
 * schedule it. Optional flags, extra and tag also travel with it. equals defines what the queue
 * treats as a duplicate.
 */
package com.veldetra.core.manifest.http;

public final class HttpRequest {

    private String url;
    private String method = "POST";
    private String body;
    /**
     * Milliseconds. No setter changes these values, so every request uses 30 s to connect and 60 s
     * to read.
     */
    private int connectTimeout = 30000;
    private int readTimeout = 60000;
    private ResponseCallback listener;
    private int mode;
    private int priority;
    private int flags;
    private Object extra;
    private String tag;

    /**
     * queueMode selects the enqueue behaviour: 1 replaces pending requests of the same priority, 2
     * inserts at the front, and any other value appends. A priority of 1 or 2 selects the worker
     * pool.
     */
    public HttpRequest(String url,
                       String data,
                       ResponseCallback listener,
                       int queueMode,
                       int priority,
                       String method) {
        this.url = url;
        body = data;
        this.listener = listener;
        mode = queueMode;
        this.priority = priority;
        this.method = method;
    }

    public ResponseCallback getListener() {
        return listener;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getMode() {
        return mode;
    }

    public int getPriority() {
        return priority;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return this.method;
    }

    /**
     * Two requests are equal when URL, body, flags and extra match, with null treated as empty,
     * and they hold the same listener instance. Method, priority, mode and tag are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof HttpRequest) {
            HttpRequest request = (HttpRequest) o;
            // These assignments write to this object's own fields, so after equals runs, getBody,
            // getUrl and getExtra return empty values instead of null.
            body = body == null ? "" : body;
            url = url == null ? "" : url;
            extra = extra == null ? "" : extra;
            String data = request.getBody();
            data = data == null ? "" : data;
            Object otherExtra = request.getExtra();
            otherExtra = otherExtra == null ? "" : otherExtra;
            return (url.equals(request.getUrl())
                    && body.equals(data)
                    && flags == request.getFlags()
                    && extra.equals(otherExtra)
                    && listener == request.listener);
        }
        return super.equals(o);
    }

    public String getBody() {
        return body;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getTag() {
        return tag;
    }

    public int getFlags() {
        return flags;
    }

    public Object getExtra() {
        return extra;
    }
}
