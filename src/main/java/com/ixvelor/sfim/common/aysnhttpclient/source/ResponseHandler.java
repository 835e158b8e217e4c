package com.ixvelor.sfim.common.aysnhttpclient.source;

import org.apache.http.Header;

/**
 * Result callbacks of one {@link HttpRequestClient} request; all of them run on the main thread.
 */
public abstract class ResponseHandler {

    /** Bytes sent (upload) or received (download) so far; bytesTotal is -1 when unknown. */
    public void onProgress(int bytesWritten, int bytesTotal) {
    }

    /** Status below 300; responseBody is the whole body. */
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    /** Status 300 or above, or an I/O error (then statusCode is 0 and headers and body are null). */
    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    /** The request is sent again; retryNo counts from 1. */
    public void onRetry(int retryNo) {
    }
}
