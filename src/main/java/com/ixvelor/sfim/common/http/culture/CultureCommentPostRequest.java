/*
 * Posts a new top-level comment on a culture item and reports the result as a DickCommentEvent on
 * the global EventBus. The constructor sets the URL and callback, and packData sends the culture
 * id and text. The callback marks success only when status is 1; otherwise it puts the server's
 * errorMessage in the event's content so it can be shown.
 */
package com.ixvelor.sfim.common.http.culture;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.common.eventbus.DickCommentEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

/**
 * 热点发布评论
 *
 */

public class CultureCommentPostRequest extends BaseHttpRequest {
    private int cultureId;
    private String content;


    public CultureCommentPostRequest(int cultureId, String content) {
        mUrl = CurrentOperatorHolder.current.getKmsBase()+"/KMS-MSERVER/cultureComment/comment";
        this.cultureId = cultureId;
        this.content = content;
        // Created in the constructor, whereas the list and reply requests create theirs in
        // packData.
        mCallback = new CultureCommentPostCallback();
    }


    @Override
    public void packData() {
        params.put("cultureId", cultureId);
        params.put("content", content);
    }


    public class CultureCommentPostCallback extends com.kymjs.rxvolley.client.HttpCallback {
        @Override
        public void onFailure(int errNo, String errMsg) {
            //发出更新失败事件
            DickCommentEvent event = new DickCommentEvent(false);
            de.greenrobot.event.EventBus.getDefault().post(event);

        }

        @Override
        public void onSuccessInAsync(byte[] response) {
            JSONObject jo = JSON.parseObject(new String(response));
            DickCommentEvent event = new DickCommentEvent();
            int status = jo.getIntValue("status");
            if (status == 1) {
                event.success = true;

            } else {
                event.success = false;
                // errorMessage may be absent, in which case content is null.
                event.content = jo.getString("errorMessage");
            }
            de.greenrobot.event.EventBus.getDefault().post(event);
        }
    }
}
