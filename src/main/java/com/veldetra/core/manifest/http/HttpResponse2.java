/*
 * Carries the result of HttpRequestQueue.execute together with the request that produced it: the
 * status code, the body stream and metadata taken from the headers. Fields are filled through
 * setters after construction, and none is validated.
 */
package com.veldetra.core.manifest.http;

import java.io.InputStream;

public final class HttpResponse2 {

    private HttpRequest request;

    /**
     * -1 means no status has been recorded yet.
     */
    private int statusCode = -1;

    /**
     * execute sets this only when the status is 200, so it is null for every other code.
     */
    private InputStream stream;

    private String message = null;

    private String contentType;

    private String contentEncoding;

    private String location;

    /**
     * Copied from getContentLength, which gives -1 when the server sends no length.
     */
    private int contentLength;

    public HttpResponse2(HttpRequest request) {
        this.request = request;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public InputStream getStream() {
        return stream;
    }

    public HttpRequest getRequest() {
        return request;
    }
}
