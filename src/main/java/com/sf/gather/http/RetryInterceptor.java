/*
 * Retries an HTTP request in place until it gets a 2xx response or exhausts its retry budget,
 * sleeping between attempts. With the defaults of 2 retries and a 5000 ms delay, a failing request
 * is sent 3 times with up to 10 s of sleep on the calling thread.
 */
package com.sf.gather.http;

import com.sf.gather.log.Logger2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    private int retryCount = 0;

    private int maxRetries = 0;

    private long retryDelayMs;

    public RetryInterceptor(int maxRetries, long retryDelayMs) {
        this.maxRetries = maxRetries;
        this.retryDelayMs = retryDelayMs;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        // each request gets its own retry budget
        retryCount = 0;
        while (true) {
            response = chain.proceed(request);
            // The last response is returned even if it failed, so the caller still sees its
            // status; an IOException from proceed ends the loop without a retry.
            if (response.isSuccessful() || retryCount >= maxRetries) {
                break;
            }
            // Each discarded response is closed before the next attempt so its connection can be
            // released.
            response.close();
            retryCount++;
            try {
                // An interruption is only logged, and the loop goes on to the next attempt.
                Thread.sleep(retryDelayMs);
            } catch (Exception e) {
                Logger2.error("Tag.SfGather", null, e);
            }
            Logger2.debug("RetryInterceptor", request.url() + "; num：" + retryCount);
        }
        return response;
    }

}
