/*
 * Applied to each failure in ErrorMapper's stream: it converts the failure with the mapper's
 * toCodeException and returns an Observable that only emits that error.
 */
package com.ixvelor.sfim.common.api;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import evvirel.commons.util.CodeException;
import evvirel.commons.util.Logger2;

/**
 * 将错误转化为CodeException后以error形式发出
 */
class ErrorResumeFunction implements Function {

    final ErrorMapper mapper;

    ErrorResumeFunction(ErrorMapper mapper) {
        this.mapper = mapper;
    }

    public ObservableSource<?> toErrorObservable(Throwable throwable) throws Exception{

        Observable<?> result;
        final CodeException exception = mapper.toCodeException(throwable);
        try {
            result = Observable.error(exception);
        } catch (Exception e) {
            Logger2.error(ApiClient.class,"inner exception handling failed,would return the original exception.",e);
            result =  Observable.error(exception);
        }
        return result;
    }

    @Override
    public Object apply(Object o) throws Exception {
        // The cast relies on the error stream emitting only Throwables, which retryWhen provides.
        return toErrorObservable((Throwable) o);
    }


}
