/*
 * Sends each line from OkHttp's HttpLoggingInterceptor to LogUtil.info with the tag "okhttp".
 */
package com.ixvelor.sfim.log;

import com.ixvelor.sfim.common.util.log.LogUtil;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * OkHttp日志输出
 */
public class HttpLogger implements HttpLoggingInterceptor.Logger {


    @Override
    public void log(String s) {
        LogUtil.info("okhttp", s);
    }
}
