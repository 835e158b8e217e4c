/*
 * Deletes a whole culture item by id and reports the outcome as a FlagEvent on the global
 * EventBus. The constructor stores the id, and packData sends it and creates the callback. Both
 * the failure and the success path post a FlagEvent whose flag is true only when the server
 * returns status 1.
 */
package com.ixvelor.sfim.common.http.culture;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.common.eventbus.FlagEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

/**
 * 删除热点
 *
 */
public class CultureDeleteRequest extends BaseHttpRequest {
    private int cultureId;

    public CultureDeleteRequest(int cultureId) {
        mUrl = CurrentOperatorHolder.current.getKmsBase()+"/culture/delete";
        this.cultureId = cultureId;
    }


    @Override
    public void packData() {
        // The culture id goes out under the generic key "id".
        params.put("id", cultureId);
        mCallback = new CultureDeleteCallback();
    }


    public class CultureDeleteCallback extends com.kymjs.rxvolley.client.HttpCallback {
        @Override
        public void onFailure(int errNo, String errMsg) {
            //发出删除热点失败事件
            FlagEvent event = new FlagEvent(false);
            de.greenrobot.event.EventBus.getDefault().post(event);
        }


        @Override
        public void onSuccessInAsync(byte[] response) {
            JSONObject jo = JSON.parseObject(new String(response));
            //发出删除热点结果事件
            boolean success = jo.getIntValue("status") == 1;
            FlagEvent event = new FlagEvent(success);
            de.greenrobot.event.EventBus.getDefault().post(event);

        }
    }
}
