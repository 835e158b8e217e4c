/*
 * Per-priority strategy for handing out pending requests, retiring finished ones and parking idle
 * worker threads.
 */
package com.veldetra.core.manifest.http;

interface RequestScheduler {

    HttpRequest nextRequest();

    void finishRequest(HttpRequest request);

    void waitThread(RequestThread thread);
}
