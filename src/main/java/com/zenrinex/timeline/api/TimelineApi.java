/*
 * Typed entry points to the timeline endpoints. Each method builds a Gson TypeToken for
 * BaseResponse of its payload type, because a plain generic class would lose its type argument at
 * runtime. It then calls BaseRequester.request with a fixed path and the wrapped params. The
 * returned Handle belongs to the lifecycle of the activity or fragment given to the constructor.
 * The TypeToken and the callback's generic type are not checked against each other, so a method's
 * signature and its token must be changed together.
 */
package com.zenrinex.timeline.api;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.zenrinex.baselibrary.request.BaseRequester;
import com.zenrinex.baselibrary.model.net.BaseResponse;
import com.zenrinex.timeline.model.net.BaseModel;
import com.zenrinex.timeline.model.net.LablesResultModel;
import com.zenrinex.timeline.model.net.MarkResultItemModel;
import com.zenrinex.timeline.model.net.MsgDaysListResultModel;
import com.zenrinex.timeline.model.net.RequestWrapper;
import com.zenrinex.timeline.model.net.params.DoDelTlabelParams;
import com.zenrinex.timeline.model.net.params.DoDeleteParams;
import com.zenrinex.timeline.model.net.params.DotMarkParams;
import com.zenrinex.timeline.model.net.params.GetLablesParams;
import com.zenrinex.timeline.model.net.params.MsgByDayParams;
import com.zenrinex.timeline.model.net.params.MsgDaysListParams;
import com.zenrinex.timeline.model.net.params.ReCallParams;

import java.lang.reflect.Type;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;

public class TimelineApi extends BaseRequester {
    public TimelineApi(Activity activity) {
        super(activity);
    }

    public TimelineApi(Fragment fragment) {
        super(fragment);
    }

    /**
     * Sends the mark params to doTmark. The payload is parsed as the timeline package's BaseModel,
     * not the baselibrary one.
     */
    public LifecycleTask.Handle doMark(RequestWrapper<DotMarkParams> paramsWrapper, ResultCallback<BaseResponse<BaseModel>> callback) {
        // The anonymous subclass captures the full generic type BaseResponse<BaseModel>, so Gson
        // can build the nested payload.
        Type type = new TypeToken<BaseResponse<BaseModel>>() {
        }.getType();
        return request("/uuc-proxy/api/v1/timeline/doTmark", paramsWrapper, type, callback);
    }

    /**
     * Fetches from getTlabels and parses the payload into LablesResultModel.
     */
    public LifecycleTask.Handle getLabels(RequestWrapper<GetLablesParams> paramsWrapper, ResultCallback<BaseResponse<LablesResultModel>> callback) {
        Type type = new TypeToken<BaseResponse<LablesResultModel>>() {
        }.getType();
        return request("/uuc-proxy/api/v1/timeline/getTlabels", paramsWrapper, type, callback);
    }

    /**
     * Fetches from getMsgDaysList and parses the payload into MsgDaysListResultModel.
     */
    public LifecycleTask.Handle getMsgDaysList(RequestWrapper<MsgDaysListParams> paramsWrapper, ResultCallback<BaseResponse<MsgDaysListResultModel>> callback) {
        Type type = new TypeToken<BaseResponse<MsgDaysListResultModel>>() {
        }.getType();
        return request("/uuc-proxy/api/v1/timeline/getMsgDaysList", paramsWrapper, type, callback);
    }

    /**
     * Fetches from getMsgByDay and parses the payload into a single MarkResultItemModel.
     */
    public LifecycleTask.Handle getMsgByDay(RequestWrapper<MsgByDayParams> paramsWrapper, ResultCallback<BaseResponse<MarkResultItemModel>> callback) {
        Type type = new TypeToken<BaseResponse<MarkResultItemModel>>() {
        }.getType();
        return request("/uuc-proxy/api/v1/timeline/getMsgByDay", paramsWrapper, type, callback);
    }

    /**
     * Posts to doDelete. The payload is read as a plain String.
     */
    public LifecycleTask.Handle doDelete(RequestWrapper<DoDeleteParams> paramsWrapper, ResultCallback<BaseResponse<String>> callback) {
        Type type = new TypeToken<BaseResponse<String>>() {
        }.getType();
        return request("/uuc-proxy/api/v1/timeline/doDelete", paramsWrapper, type, callback);
    }

    /**
     * Posts to doDelTlabel. The payload is read as a plain String.
     */
    public LifecycleTask.Handle doDelTlabel(RequestWrapper<DoDelTlabelParams> paramsWrapper, ResultCallback<BaseResponse<String>> callback) {
        Type type = new TypeToken<BaseResponse<String>>() {
        }.getType();
        return request("/uuc-proxy/api/v1/timeline/doDelTlabel", paramsWrapper, type, callback);
    }

    /**
     * Posts to recallMsg. The payload is read as a plain String; MessageRecaller is one caller.
     */
    public LifecycleTask.Handle recallMsg(RequestWrapper<ReCallParams> paramsWrapper, ResultCallback<BaseResponse<String>> callback) {
        Type type = new TypeToken<BaseResponse<String>>() {
        }.getType();
        return request("/uuc-proxy/api/v1/timeline/recallMsg", paramsWrapper, type, callback);
    }

}
