/*
 * Loops until interrupted: it takes the next request from its scheduler, runs it through
 * HttpRequestQueue.execute, tells the scheduler the request is finished, then passes the response
 * to the request's listener on this same thread. When nothing is queued it calls waitThread and
 * then asks again.
 */
package com.veldetra.core.manifest.http;

import com.sf.gather.log.Logger2;

import java.io.IOException;

/**
 * Worker of one scheduler: runs its requests one after another and parks on the scheduler when
 * there is none; HttpRequestQueue wakes it with notify.
 */
class RequestThread extends Thread {

    private static final String TAG = "RequestThread";

    private final RequestScheduler scheduler;

    RequestThread(RequestScheduler scheduler) {
        super("manifest-http");
        this.scheduler = scheduler;
    }

    RequestScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            HttpRequest request = scheduler.nextRequest();
            if (request == null) {
                scheduler.waitThread(this);
                continue;
            }
            HttpResponse2 response;
            try {
                response = HttpRequestQueue.execute(request);
            } catch (IOException e) {
                Logger2.error(TAG, request.getUrl(), e);
                // An IOException still produces a response, with status -1 and the exception text
                // as its message, so the listener learns of failures too.
                response = new HttpResponse2(request);
                response.setStatusCode(-1);
                response.setMessage(e.toString());
            } finally {
                // finishRequest runs before the listener, and also when execute throws something
                // other than IOException, which then ends this thread.
                scheduler.finishRequest(request);
            }
            if (request.getListener() != null) {
                request.getListener().onResponse(response);
            }
        }
    }
}
