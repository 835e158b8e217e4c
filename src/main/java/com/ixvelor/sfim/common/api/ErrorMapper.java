/*
 * Serves as the retryWhen handler in ApiClient: apply receives the stream of failures and flatMaps
 * each through ErrorResumeFunction, so the request ends with a CodeException.
 */
package com.ixvelor.sfim.common.api;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.IOException;

import retrofit2.HttpException;

import evvirel.commons.util.CodeException;

/**
 * 处理错误类型转化
 */
final class ErrorMapper implements Function {

    /**
     * HTTP status failures get S_ plus the status, so 503 becomes "S_503"; I/O failures such as
     * timeouts get -1 and anything else -2, each with a string-resource message and the original
     * as cause.
     */
    CodeException toCodeException(Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException httpError = (HttpException) throwable;
            String msg  = NimApplication.getInstance().getString(R.string.error_http_server);


            return new CodeException(ApiClient.formatErrorCode(httpError.code()), msg, throwable);
        } else if (throwable instanceof IOException) {
            return new CodeException("-1",NimApplication.getInstance().getString(R.string.error_http_io), throwable);
        } else {
            return new CodeException("-2",NimApplication.getInstance().getString(R.string.error_http_default), throwable);
        }
    }


    public ObservableSource<?> mapErrors(Observable<Throwable> errors) throws Exception {
        return errors.flatMap(new ErrorResumeFunction(this));
    }

    @Override
    public Object apply(Object o) throws Exception {
        return mapErrors((Observable<Throwable>)o);
    }


}
