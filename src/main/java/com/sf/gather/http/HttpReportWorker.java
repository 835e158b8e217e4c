/*
 * Uploads stored events over HTTP with OkHttp, one row per attempt, and adjusts the delay between
 * attempts according to failures. Each WHAT_REPORT message on the inherited worker thread runs
 * reportOnce. reportOnce loads the first row ReportDao returns for the app id, sends it through
 * buildRequest and doUpload, and then recomputes currentInterval from failCount. The base class
 * uses that interval to decide whether to queue the next attempt and when. A network-change
 * receiver clears pending messages and restarts scheduling when connectivity comes back.
 */
package com.sf.gather.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.sf.gather.EventMaker;
import com.sf.gather.log.Logger2;
import com.sf.gather.model.QueryModel;
import com.sf.gather.model.json.JsonEventMaker;
import com.sf.gather.model.prob.ProbEventMaker;
import com.sf.gather.store.ReportDao;
import com.ixvelor.sfim.common.util.sys.NetworkUtil;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpReportWorker extends ReportWorker {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient client;

    /**
     * Reset to 0 by any response with a status from 200 to 499; raised by server errors,
     * exceptions, an empty queue and skipped attempts.
     */
    private int failCount;

    private EventMaker eventMaker;

    private String url;

    public HttpReportWorker(Context context, String appid,
                            ReportDao store, boolean gatherable,
                            ReportConfig config, String url, EventMaker eventMaker) {
        super(context.getApplicationContext(), appid, store, gatherable);
        this.url = url;
        this.eventMaker = eventMaker;
        configure(config);
        NetworkUtil.registerReceiver(context.getApplicationContext(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null token removes every pending message and callback on this worker's
                // handler, including any queued report.
                threadHandler.removeCallbacks(null);
                if (NetworkUtil.isNetworkAvailable(context)) {
                    // A value of 1 is above zero, so schedule() takes its repost branch even when
                    // the loop is already marked as scheduled.
                    currentInterval = 1;
                    schedule();
                }
            }
        });
    }

    private void configure(ReportConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(config.connectTimeoutSec, TimeUnit.SECONDS);
        builder.readTimeout(config.readTimeoutSec, TimeUnit.SECONDS);
        builder.writeTimeout(config.writeTimeoutSec, TimeUnit.SECONDS);
        // The interceptor retries non-2xx responses before doUpload sees the final status.
        builder.addInterceptor(new RetryInterceptor(config.maxRetries, config.retryDelayMs));
        configureSsl(builder, config.verifyCertificates);
        this.client = builder.build();
    }

    private void configureSsl(OkHttpClient.Builder builder, boolean verify) {
        // the builder keeps the platform's default trust store and host-name verification
        if (!verify) {
            Logger2.warn("HttpReportWorker", "using platform certificate verification");
        }
    }

    private void doUpload(QueryModel model) {
        Response response = null;
        try {
            Request request = buildRequest(model);
            response = client.newCall(request).execute();
            // 2xx, 3xx and 4xx all count as delivered; for example, a 404 deletes the row and
            // resets failCount, while a 503 keeps the row for a later attempt.
            boolean success = response.code() < 500 && response.code() >= 200;
            if (success) {
                failCount = 0;
            } else {
                failCount++;
            }
            if (model.type == 0) {
                if (success) {
                    this.store.deleteById(model.id);
                    // Only 2xx counts as a normal report; a delivered 3xx or 4xx is passed on as
                    // abnormal.
                    if(response.isSuccessful()) {
                        if (gather != null) {
                            gather.onEventReportNormal(model.count, model.toTime);
                        }
                    }else{
                        if (gather != null) {
                            gather.onEventReportAbnormal(model.count, model.toTime);
                        }
                    }
                }
                String resp = response.body().string();
                Logger2.errorMessage("HttpReportWorker", model.appId +
                        "; code=" + response.code() +
                        "; upload=" + (success ? "success" : "failure") +
                        "; response=" + resp);

            } else if (model.type == 1) {
                // Self-count rows are deleted whatever the status, so they are never retried.
                this.store.deleteById(model.id);
                String resp = response.body().string();
                Logger2.errorMessage("HttpReportWorker", model.appId + "; selfcount code=" +
                        response.code() + "; response=" + resp);
            }
        } catch (Exception e) {
            // A network or parsing exception keeps the row and counts as one failure.
            failCount++;
            Logger2.error("HttpReportWorker", "", e);
        } finally {
            // Closes the body on every path, including after an exception thrown before the body
            // was read.
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }

    private void updateInterval() {
        if (failCount == 0) {
            currentInterval = 0;
        } else {
            // The delay doubles per failure: 1 failure gives 10,000 ms, 5 give 160,000 ms, and 9
            // give 2,560,000 ms, which is capped to maxInterval (1,800,000 by default).
            Double nextInterval = 5000 * Math.pow(2, failCount);
            currentInterval = Math.min(maxInterval, Math.max(0, nextInterval.longValue()));
            // The clamp is applied after the delay is computed, so failCount stops growing at 24
            // and 2^failCount stays bounded.
            failCount = Math.min(failCount, 24);
        }
        Logger2.debug("HttpReportWorker", "appid=" + appId +
                "; failCount=" + failCount + "; interval=" + (baseInterval + currentInterval));
    }

    public Request buildRequest(QueryModel model) {
        RequestBody body;
        if (eventMaker instanceof JsonEventMaker) {
            body = RequestBody.create(JSON_MEDIA_TYPE, model.body);
            Logger2.debug("HttpReportWorker", "upload size=" + model.body.length());
        } else {
            // Non-JSON event makers store the body in an encoded form, which is decoded back to
            // raw bytes before sending.
            byte[] bytes = ProbEventMaker.decodeToBytes(model.body);
            body = RequestBody.create(JSON_MEDIA_TYPE, bytes);
        }
        Request.Builder requestBuilder = new Request.Builder();
        // The header column holds a JSON object of header names to values; an empty column sends
        // no extra headers.
        if (!TextUtils.isEmpty(model.header)) {
            HashMap<String, String> headerMap = JSON.parseObject(model.header, new TypeReference<HashMap<String, String>>() {
            });
            if (headerMap != null) {
                requestBuilder.headers(Headers.of(headerMap));
            }
        }
        requestBuilder.url(this.url).post(body);
        return requestBuilder.build();
    }

    @Override
    protected boolean isBackingOff() {
        // True until the delay reaches the cap; once currentInterval equals maxInterval,
        // handleMessage stops queuing attempts until schedule() is called again.
        return this.currentInterval < this.maxInterval;
    }

    @Override
    protected void reportOnce() {
        // Being outside the hour window, having no network and having an empty queue all count as
        // failures, so idle polling backs off like errors do.
        if (isInTimeWindow() && NetworkUtil.isNetworkAvailable(context)) {
            QueryModel model = this.store.loadFirst(appId);
            if (model != null) {
                doUpload(model);
            } else {
                Logger2.debug("HttpReportWorker", "no more data");
                failCount++;
            }
        } else {
            Logger2.debug("HttpReportWorker", "can't report");
            failCount++;
        }
        updateInterval();
    }

    @Override
    public void schedule() {
        // The first call queues an attempt after baseInterval. Later calls only shorten a pending
        // backoff, and only when the network is up and currentInterval is above 0.
        if (!scheduled) {
            threadHandler.removeMessages(WHAT_REPORT);
            scheduled = threadHandler.sendDelayed(WHAT_REPORT, this.baseInterval);
        } else {
            if (NetworkUtil.isNetworkAvailable(context) && this.currentInterval > 0) {
                threadHandler.removeMessages(WHAT_REPORT);
                threadHandler.sendDelayed(WHAT_REPORT, baseInterval);
            }
        }
    }
}
