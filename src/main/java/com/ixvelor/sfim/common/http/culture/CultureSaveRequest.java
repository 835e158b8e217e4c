/*
 * Uploads a new culture item with its title, text, a JSON array of media entries and the comment
 * flag, and reports the result as a DickSaveContentEvent. The constructor stores the fields.
 * packData serializes medias to a JSON string before adding it to params, then creates the
 * callback. The callback posts success on status 1 or else the server's errorMessage, while
 * transport failures carry a message built from the error code and text.
 */
package com.ixvelor.sfim.common.http.culture;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.common.eventbus.DickSaveContentEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

/**
 * 保存热点时上传文字和内容
 *
 */
public class CultureSaveRequest extends BaseHttpRequest {
    private String title;

    private String content;

    /**
     * Must be non-null by the time packData runs, because it is serialized there with
     * toJSONString.
     */
    private JSONArray medias;

    private int commentFlag;


    public CultureSaveRequest(String title, String content, JSONArray medias, int commentFlag) {
        mUrl = CurrentOperatorHolder.current.getKmsBase()+"/culture/saveCulture";
        this.title = title;
        this.content = content;
        this.medias = medias;
        this.commentFlag = commentFlag;
    }


    @Override
    public void packData() {
        params.put("title", title);
        params.put("content", content);
        // Serialized to a string so the whole array travels as a single parameter value.
        params.put("medias", medias.toJSONString());
        params.put("commentFlag", commentFlag);
        mCallback = new CultureSaveCallback();
    }

    public class CultureSaveCallback extends com.kymjs.rxvolley.client.HttpCallback {
        @Override
        public void onFailure(int errNo, String errMsg) {
            //发出保存热点失败事件
            DickSaveContentEvent event = new DickSaveContentEvent(false);
            // For example, errNo 500 with errMsg "timeout" gives "错误码:500 错误消息timeout"; a null or
            // empty errMsg leaves only the code part.
            event.content = "错误码:" + errNo + " 错误消息" + (TextUtils.isEmpty(errMsg) ? "" : errMsg);
            de.greenrobot.event.EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] response) {
            String actionResult = new String(response);

            DickSaveContentEvent event = new DickSaveContentEvent();
            JSONObject jo = JSON.parseObject(actionResult);
            int status = jo.getIntValue("status");
            if (status == 1) {
                event.success = true;
                //发出保存热点成功事件
            } else {
                event.success = false;
                // Carries the server's errorMessage, which is null if absent.
                event.content = jo.getString("errorMessage");
                //发出保存热点失败事件
            }
            de.greenrobot.event.EventBus.getDefault().post(event);

        }
    }
}
