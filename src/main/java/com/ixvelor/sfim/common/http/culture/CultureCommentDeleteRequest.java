/*
 * Deletes one comment from a culture item and reports the outcome as a PageStateEvent on the
 * global EventBus. The constructor fixes the URL and callback, and packData then copies the two
 * ids into params. The callback posts an empty event on failure, or one carrying the success flag
 * plus both ids so subscribers can tell which comment was removed.
 */
package com.ixvelor.sfim.common.http.culture;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.common.eventbus.PageStateEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

/**
 * 热点删除评论
 *
 */

public class CultureCommentDeleteRequest extends BaseHttpRequest {

    /**
     * Sent under the key "id", not "commentId".
     */
    private int commentId;
    private int cultureId;

    public CultureCommentDeleteRequest(int cultureId, int commentId) {
        mUrl = CurrentOperatorHolder.current.getKmsBase()+"/KMS-MSERVER/cultureComment/delete";
        this.cultureId = cultureId;
        this.commentId = commentId;

        // The callback is created in the constructor, so it is already set before packData runs.
        mCallback = new CultureCommentDeleteCallback();
    }

    @Override
    public void packData() {
        params.put("cultureId", cultureId);
        params.put("id", commentId);
    }


    public class CultureCommentDeleteCallback extends com.kymjs.rxvolley.client.HttpCallback {

        @Override
        public void onFailure(int errNo, String errMsg) {
            //发出删除热点评论失败事件
            PageStateEvent event = new PageStateEvent();
            de.greenrobot.event.EventBus.getDefault().post(event);
        }


        @Override
        public void onSuccessInAsync(byte[] response) {
            JSONObject jo = JSON.parseObject(new String(response));
            // Only a status of exactly 1 counts as success; a missing status reads as 0 through
            // getIntValue and so counts as failure.
            boolean success = jo.getIntValue("status") == 1;
            //发出删除热点评论结果事件
            PageStateEvent event = new PageStateEvent(success, cultureId, commentId);
            de.greenrobot.event.EventBus.getDefault().post(event);

        }
    }

}
