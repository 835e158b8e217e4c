/*
 * Turns commenting on or off for a culture item and reports the result as a ToggleEvent. The
 * constructor stores the culture id and flag, and packData sends both and creates the callback.
 * The callback posts ToggleEvent(true) only when the server answers status 1, and false otherwise.
 */
package com.ixvelor.sfim.common.http.culture;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.common.eventbus.ToggleEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

/**
 * 控制热点开启关闭评论
 *
 */

public class CultureOpenCloseRequest extends BaseHttpRequest {

    /**
     * Passed through as given; this class places no limits on its value.
     */
    private int commentFlag;


    private int cultureId;

    public CultureOpenCloseRequest(int cultureId, int commentFlag) {
        mUrl = CurrentOperatorHolder.current.getKmsBase()+"/KMS-MSERVER/culture/openOrClose";
        this.cultureId = cultureId;
        this.commentFlag = commentFlag;
    }


    @Override
    public void packData() {
        params.put("cultureId", cultureId);
        params.put("commentFlag", commentFlag);
        mCallback = new CultureOpenCloseCallback();
    }


    public class CultureOpenCloseCallback extends com.kymjs.rxvolley.client.HttpCallback {
        @Override
        public void onFailure(int errNo, String errMsg) {
            //发出控制评论列表显示/隐藏失败事件
            ToggleEvent event = new ToggleEvent(false);
            de.greenrobot.event.EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] response) {
            JSONObject jo = JSON.parseObject(new String(response));
            //发出控制评论列表显示/隐藏结果事件
            boolean on = jo.getIntValue("status") == 1;
            ToggleEvent event = new ToggleEvent(on);
            de.greenrobot.event.EventBus.getDefault().post(event);
        }

    }
}
