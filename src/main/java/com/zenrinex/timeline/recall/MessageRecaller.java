/*
 * Sends a recall request and does not wait for its outcome. It copies the message identifiers into
 * ReCallParams, wraps them in a RequestWrapper, and sends them through TimelineApi.recallMsg, tied
 * to the given activity's lifecycle. A successful reply is ignored and a failure is only logged,
 * so the caller gets no result either way.
 */
package com.zenrinex.timeline.recall;

import android.app.Activity;

import com.zenrinex.baselibrary.model.net.BaseResponse;
import com.zenrinex.timeline.api.TimelineApi;
import com.zenrinex.timeline.model.net.RequestWrapper;
import com.zenrinex.timeline.model.net.params.ReCallParams;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.util.Logger2;

public class MessageRecaller {

    public static void recall(Activity activity, String from, String tid, String groupType, String msgid, String timetag) {
        // A new TimelineApi is created per call, so the request follows the lifecycle of this
        // activity.
        TimelineApi api = new TimelineApi(activity);

        ReCallParams params = new ReCallParams();
        params.from = from;
        params.groupType = groupType;
        params.msgid = msgid;
        params.tid = tid;
        params.timetag = timetag;

        RequestWrapper<ReCallParams> paramsWrapper = new RequestWrapper<ReCallParams>();
        paramsWrapper.content = params;

        api.recallMsg(paramsWrapper, new ResultCallback<BaseResponse<String>>() {
            // The response body is not inspected, so a reply with success false is handled the
            // same as any other reply.
            @Override public void onSuccess(BaseResponse<String> entity) {
            }

            @Override public void onError(Throwable throwable) {
                Logger2.error(MessageRecaller.class, "Exception.", throwable);
            }
        });
    }

}
