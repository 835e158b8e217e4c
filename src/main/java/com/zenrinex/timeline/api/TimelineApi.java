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

/**
 * One method per timeline endpoint. Each one builds the full response type through TypeToken, so
 * the generic payload survives erasure, then sends the request with the wrapped params.
 */
public class TimelineApi extends BaseRequester {
    public TimelineApi(Activity activity) {
        super(activity);
    }

    public TimelineApi(Fragment fragment) {
        super(fragment);
    }

    /**
     * The payload type here is the timeline BaseModel, not the baselibrary interface of the same
     * name.
     */
    public evvirel.commons.c.a.d doMark(RequestWrapper<DotMarkParams> paramsWrapper, evvirel.commons.c.b<BaseResponse<BaseModel>> callback) {
        Type type = new TypeToken<BaseResponse<BaseModel>>() {
        }.getType();
        return request("/uuc-proxy/api/v1/timeline/doTmark", paramsWrapper, type, callback);
    }

    public evvirel.commons.c.a.d getLabels(RequestWrapper<GetLablesParams> paramsWrapper, evvirel.commons.c.b<BaseResponse<LablesResultModel>> callback) {
        Type type = new TypeToken<BaseResponse<LablesResultModel>>() {
        }.getType();
        return request("/uuc-proxy/api/v1/timeline/getTlabels", paramsWrapper, type, callback);
    }

    public evvirel.commons.c.a.d getMsgDaysList(RequestWrapper<MsgDaysListParams> paramsWrapper, evvirel.commons.c.b<BaseResponse<MsgDaysListResultModel>> callback) {
        Type type = new TypeToken<BaseResponse<MsgDaysListResultModel>>() {
        }.getType();
        return request("/uuc-proxy/api/v1/timeline/getMsgDaysList", paramsWrapper, type, callback);
    }

    public evvirel.commons.c.a.d getMsgByDay(RequestWrapper<MsgByDayParams> paramsWrapper, evvirel.commons.c.b<BaseResponse<MarkResultItemModel>> callback) {
        Type type = new TypeToken<BaseResponse<MarkResultItemModel>>() {
        }.getType();
        return request("/uuc-proxy/api/v1/timeline/getMsgByDay", paramsWrapper, type, callback);
    }

    /**
     * Both delete endpoints and recallMsg return a plain string payload.
     */
    public evvirel.commons.c.a.d doDelete(RequestWrapper<DoDeleteParams> paramsWrapper, evvirel.commons.c.b<BaseResponse<String>> callback) {
        Type type = new TypeToken<BaseResponse<String>>() {
        }.getType();
        return request("/uuc-proxy/api/v1/timeline/doDelete", paramsWrapper, type, callback);
    }

    public evvirel.commons.c.a.d doDelTlabel(RequestWrapper<DoDelTlabelParams> paramsWrapper, evvirel.commons.c.b<BaseResponse<String>> callback) {
        Type type = new TypeToken<BaseResponse<String>>() {
        }.getType();
        return request("/uuc-proxy/api/v1/timeline/doDelTlabel", paramsWrapper, type, callback);
    }

    public evvirel.commons.c.a.d recallMsg(RequestWrapper<ReCallParams> paramsWrapper, evvirel.commons.c.b<BaseResponse<String>> callback) {
        Type type = new TypeToken<BaseResponse<String>>() {
        }.getType();
        return request("/uuc-proxy/api/v1/timeline/recallMsg", paramsWrapper, type, callback);
    }

}
