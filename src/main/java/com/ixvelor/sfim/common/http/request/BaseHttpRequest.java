/*
 * Each request is one object whose fields are read by execute(), so a subclass can set or change
 * the URL, method, content type and callback anywhere up to the end of packData.
 */
package com.ixvelor.sfim.common.http.request;

import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;

/**
 * Base of the RxVolley requests. A subclass sets mUrl (and mMethod, mContentType, mCallback,
 * either in its constructor or in packData) and fills params in packData; execute() packs and
 * sends. mMethod is an RxVolley.Method value (GET by default), mContentType an
 * RxVolley.ContentType value (form fields by default).
 */
public class BaseHttpRequest {

    protected String mUrl;
    protected int mMethod = RxVolley.Method.GET;
    protected int mContentType = RxVolley.ContentType.FORM;
    protected HttpCallback mCallback;
    /**
     * One params object per request; packData adds to it on every execute() call.
     */
    protected HttpParams params = new HttpParams();

    /** Fills params; subclasses add their fields after calling super. */
    public void packData() {
    }

    public void execute() {
        // Packing runs before the builder reads the fields, which is what lets packData still
        // adjust mUrl or mMethod.
        packData();
        new RxVolley.Builder()
                .url(mUrl)
                .httpMethod(mMethod)
                .contentType(mContentType)
                .params(params)
                .callback(mCallback)
                .doTask();
    }
}
