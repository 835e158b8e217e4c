/*
 * Receives the finished response; HttpRequest.equals compares listeners by identity when the queue
 * checks for duplicates.
 */
package com.veldetra.core.manifest.http;

public interface ResponseCallback {
    void onResponse(HttpResponse2 response);
}
