package com.kymjs.rxvolley.client;

import java.util.Map;

/**
 * Stand-in for RxVolley's HttpCallback: the answer to one request. onSuccessInAsync runs on the
 * request's background thread; onSuccess, onFailure and onFinish run on the main looper.
 */
public abstract class HttpCallback {

    public void onSuccessInAsync(byte[] t) {
    }

    public void onSuccess(Map<String, String> headers, byte[] t) {
        onSuccess(new String(t));
    }

    public void onSuccess(String t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }
}
