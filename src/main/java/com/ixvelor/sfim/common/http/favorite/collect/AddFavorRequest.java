/*
 * Sends one favorite to the server and reports whether it was stored. The constructor keeps the
 * FavoriteBean and fixes the endpoint from the current operator's base server. packData reads the
 * bean, the logged-in account and the company id, encrypts the JSON and installs AddFavorCallback.
 * The callback decrypts the reply and reports one success flag twice: as a FavorFlagEvent on the
 * default EventBus and as a refresh broadcast.
 */
package com.ixvelor.sfim.common.http.favorite.collect;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.common.eventbus.favor.FavorFlagEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.main.model.FavoriteBean;

import evvirel.commons.ui.GenericActivity;
import evvirel.commons.util.Logger2;

public class AddFavorRequest extends BaseHttpRequest {
    private FavoriteBean favorite;

    public AddFavorRequest(
            FavoriteBean favorite
    ) {
        this.favorite = favorite;
        mUrl = CurrentOperatorHolder.current.getSfBaseServer() + "/sfimecsusts/addCollectAES";
    }

    @Override
    public void packData() {
        super.packData();
        //自定义参数
        JSONObject jsonObject = new JSONObject();
        // Account and company id are read when packData runs, not when the request is constructed.
        jsonObject.put("favorAccount", AccountManager.getAccount());
        jsonObject.put("sourceType", favorite.getSourceType());
        jsonObject.put("favorType", favorite.getFavorType());
        jsonObject.put("clientType", favorite.getClientType());
        jsonObject.put("contentId", favorite.getContentId());
        jsonObject.put("params", favorite.getFavorParams());
        jsonObject.put("extend", favorite.getExtend());
        jsonObject.put("companyId", AccountManager.getCurrentCompanyId());
        params.putJsonParams(AesHelper.encryptFirstKey(jsonObject.toJSONString()));
        mMethod = 1;
        mContentType = 1;
        mCallback = new AddFavorCallback();
    }

    public class AddFavorCallback extends com.kymjs.rxvolley.client.HttpCallback {

        /**
         * Sends the outcome as a refresh broadcast named fav_information_success, with the flag in
         * the success extra.
         */
        private void notifySuccess(boolean success) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("success", success);
            GenericActivity.sendRefreshBroadcast(NimApplication.getInstance(), "fav_information_success", bundle);
        }

        @Override
        public void onFailure(int i, String s) {
            // A transport failure gives the same two notifications as a rejected reply, both with
            // success false.
            FavorFlagEvent event = new FavorFlagEvent();
            event.success = false;
            de.greenrobot.event.EventBus.getDefault().post(event);

            notifySuccess(false);
        }

        @Override
        public void onSuccessInAsync(byte[] response) {
            String source = new String(response);
            source = AesHelper.decryptFirstKey(source);
            FavorFlagEvent event = new FavorFlagEvent();
            try {
                JSONObject body = JSON.parseObject(source);
                // getIntValue yields 0 when msgCode is missing, so such a reply counts as a
                // failure.
                if (body.getIntValue("msgCode") == 200) {
                    // 成功
                    event.success = true;
                } else {
                    // 失败
                    event.success = false;
                }
            } catch (Exception e) {
                // A malformed or null body ends up here and is reported as a failure instead of
                // propagating.
                Logger2.error(AddFavorRequest.class, "Exception", e);
                event.success = false;
            } finally {
                // Posting from finally sends exactly one event and one broadcast for every reply
                // that decrypted.
                de.greenrobot.event.EventBus.getDefault().post(event);

                notifySuccess(event.success);
            }
        }
    }
}
