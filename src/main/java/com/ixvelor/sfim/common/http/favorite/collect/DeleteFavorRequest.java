/*
 * Deletes one favorite by its id and tells EventBus subscribers the result. packData encrypts the
 * account, favorId and company id and installs DeleteFavorCallback. Both callback paths post a
 * FavorPageEvent that carries requestTag back, so the receiver can tell which entry the answer
 * belongs to.
 */
package com.ixvelor.sfim.common.http.favorite.collect;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.common.eventbus.favor.FavorPageEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import evvirel.commons.util.Logger2;

public class DeleteFavorRequest extends BaseHttpRequest {
    private String favorId;
    /**
     * The request only echoes this value back in the event's position field and never sends it to
     * the server.
     */
    private int requestTag;

    public DeleteFavorRequest(
            String favorId,
            int requestTag
    ) {
        this.favorId = favorId;
        this.requestTag = requestTag;
        mUrl = CurrentOperatorHolder.current.getSfBaseServer() + "/sfimecsusts/deleteTabCollectAES";
    }

    @Override
    public void packData() {
        super.packData();
        //自定义参数
        JSONObject jsonParams = new JSONObject();
        jsonParams.put("favorAccount", AccountManager.getAccount());
        jsonParams.put("favorId", favorId);
        jsonParams.put("companyId", AccountManager.getCurrentCompanyId());
        params.putJsonParams(AesHelper.encryptFirstKey(jsonParams.toJSONString()));
        mMethod = 1;
        mContentType = 1;
        mCallback = new DeleteFavorCallback();
    }

    public class DeleteFavorCallback extends com.kymjs.rxvolley.client.HttpCallback {

        @Override
        public void onFailure(int i, String s) {
            FavorPageEvent event = new FavorPageEvent();
            event.position = requestTag;
            event.success = false;
            // Only the failure path fills text, with the transport message; a rejected or
            // malformed reply leaves it unset.
            event.text = s;
            de.greenrobot.event.EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] response) {
            String source = new String(response);
            source = AesHelper.decryptFirstKey(source);
            FavorPageEvent event = new FavorPageEvent();
            // Position is set before parsing so that the event carries it on every success and
            // failure path.
            event.position = requestTag;
            try {
                JSONObject body = JSON.parseObject(source);
                // A missing msgCode reads as 0 and so counts as a failure.
                if (body.getIntValue("msgCode") == 200) {
                    // 成功
                    event.success = true;
                } else {
                    // 失败
                    event.success = false;
                }
            } catch (Exception e) {
                Logger2.error(DeleteFavorRequest.class, "Exception", e);
                event.success = false;
            } finally {
                // Unlike adding a favorite, deletion posts only the EventBus event and sends no
                // broadcast.
                de.greenrobot.event.EventBus.getDefault().post(event);
            }
        }
    }
}
