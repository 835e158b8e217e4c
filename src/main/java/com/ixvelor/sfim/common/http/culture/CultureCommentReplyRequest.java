/*
 * Sends a reply to an existing comment on a culture item and posts the outcome as a
 * DickReplyCommentEvent. It calls the same endpoint as CultureCommentPostRequest and adds
 * parentId, receiverId and receiverName to the parameters. The constructor only stores values.
 * packData fills params and creates the callback, which reports success when status is 1 and
 * otherwise forwards errorMessage as the event content.
 */
package com.ixvelor.sfim.common.http.culture;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.common.eventbus.DickReplyCommentEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

/**
 * 热点回复评论
 *
 */

public class CultureCommentReplyRequest extends BaseHttpRequest {

    private int cultureId;
    private String content;
    /**
     * Id of the comment being answered, sent as parentId.
     */
    private int parentId;
    private String receiverId;
    private String receiverName;


    public CultureCommentReplyRequest(int cultureId, int parentId, String content, String receiverId, String receiverName) {
        mUrl = CurrentOperatorHolder.current.getKmsBase()+"/KMS-MSERVER/cultureComment/comment";
        this.cultureId = cultureId;
        this.content = content;
        this.parentId = parentId;
        this.receiverId = receiverId;
        this.receiverName = receiverName;
    }


    @Override
    public void packData() {
        params.put("cultureId", cultureId);
       params.put("content", content);
        params.put("parentId", parentId);
       params.put("receiverId", receiverId);
        params.put("receiverName", receiverName);
        // Nothing in the constructor assigns mCallback, so it exists only once packData has run.
        mCallback = new CultureCommentReplyCallback();
    }


    public class CultureCommentReplyCallback extends com.kymjs.rxvolley.client.HttpCallback {
        @Override
        public void onFailure(int errNo, String errMsg) {
            //发出回复热点评论失败事件
            DickReplyCommentEvent event = new DickReplyCommentEvent(false);
            de.greenrobot.event.EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] response) {
            JSONObject jo = JSON.parseObject(new String(response));
            DickReplyCommentEvent event = new DickReplyCommentEvent();
            int status = jo.getIntValue("status");
            if (status == 1) {
                event.success = true;
            } else {
                event.success = false;
                // Holds the server's errorMessage, or null when the reply carries none.
                event.content = jo.getString("errorMessage");
            }
            //发出回复热点评论，无论成功失败
            de.greenrobot.event.EventBus.getDefault().post(event);
        }

    }
}
