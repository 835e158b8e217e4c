/*
 * Requests one page of meeting authorizations. queryAuth hands a producer and the caller's
 * callback to the inherited execute and returns its Handle. When the producer starts, it wraps the
 * page number and size in MeetingAuthParams inside a RequestWrapper's content field. It then
 * passes the authMeeting call and the emitter to subscribeWithCallback, and returns that result as
 * the producer's Cancellable.
 */
package com.ixvelor.sfim.avchat.meeting;

import com.ixvelor.sfim.avchat.model.MeetingAuthBean;
import com.ixvelor.sfim.avchat.model.MeetingAuthParams;
import com.ixvelor.sfim.common.api.ApiClient;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.model.RequestWrapper;

import java.util.List;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.task.LifecycleTask.Cancellable;
import evvirel.commons.task.LifecycleTask.Emitter;
import evvirel.commons.task.LifecycleTask.Handle;
import evvirel.commons.task.LifecycleTask.Producer;

public class MeetingAuthQuery extends ApiClient {

    public Handle queryAuth(final Integer pageNo, final Integer pageSize, final ResultCallback<BaseEntity<List<MeetingAuthBean>>> callback) {
        return execute(new Producer() {
            @Override
            protected Cancellable start(Emitter emitter) {
                // The request is built inside start, so each start of the producer builds a fresh
                // wrapper; pageNo and pageSize are Integer and may reach the request as null.
                MeetingAuthParams params = new MeetingAuthParams();
                params.pageNo = pageNo;
                params.pageSize = pageSize;

                RequestWrapper<MeetingAuthParams> wrapper = new RequestWrapper<>();
                wrapper.content = params;
                // The Cancellable from subscribeWithCallback is what start hands back to the task
                // machinery.
                return subscribeWithCallback(MeetingAuthQuery.sfApiService.authMeeting(wrapper), emitter);
            }
        }, callback);
    }
}
