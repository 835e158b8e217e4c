/*
 * Asks the server to delete the preview messages of one group for a source on behalf of the
 * signed-in account, then posts an InfoIndexEvent with the outcome. Both constructors build the
 * same endpoint. The four-argument one also lets the caller tag the result with an index, so a
 * listener can tell which delete a result belongs to.
 */
package com.ixvelor.sfim.common.http.information;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.information.InfoIndexEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;

import evvirel.commons.util.Logger2;

public class DeletePreviewRequest extends AppSignedRequest {

    private String sourceId;
    private String groupId;
    private String account;
    // When set, the caller's index is echoed back in the result event
    private boolean attachCode;
    /**
     * Stays 0 with the two-argument constructor, where attachCode is false, so it is never copied.
     */
    private int code;

    public DeletePreviewRequest(String sourceId, String groupId) {
        this.sourceId = sourceId;
        this.groupId = groupId;
        this.mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/app/mp/delpreviewmsgbygroupid.do";
        // The account is captured when the request is built, not when it is sent.
        this.account = AccountManager.getAccount();
    }

    public DeletePreviewRequest(String sourceId, String groupId, boolean attachCode, int code) {
        this.sourceId = sourceId;
        this.groupId = groupId;
        this.attachCode = attachCode;
        this.code = code;
        this.mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/app/mp/delpreviewmsgbygroupid.do";
        this.account = AccountManager.getAccount();
    }

    @Override
    public void packData() {
        super.packData();
        this.params.put("sourceId", this.sourceId);
        this.params.put("account", this.account);
        this.params.put("groupId", this.groupId);
        mCallback = new DeletePreviewCallback();
    }

    public class DeletePreviewCallback extends HttpCallback{
        @Override
        public void onFailure(int errorNo, String strMsg) {
            InfoIndexEvent event = new InfoIndexEvent();
            event.success = false;
            if (attachCode) {
                event.index = code;
            }
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] data) {
            String result = new String(data);
            InfoIndexEvent event = new InfoIndexEvent();
            try {
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    // This local shadows the code field only inside this block. The finally clause
                    // below still reads the field.
                    String code = jsonObject.getString("msgCode");
                    // Only msgCode 200 sets success true, and no other branch here ever sets it
                    // true.
                    if (TextUtils.equals(code, "200")) {
                        event.success = true;
                    }
                }
            } catch (Exception e) {
                Logger2.error(DeletePreviewRequest.class,"Exception", e);
                event.success = false;
            } finally {
                if (attachCode) {
                    event.index = code;
                }
                EventBus.getDefault().post(event);
            }
        }
    }
}
