/*
 * Queries one page of records for a red-packet batch and posts the outcome as a UserActionEvent
 * instead of calling a listener. It extends RedPacketSignedProtocol. packData adds the batch
 * number, an optional lastDetailId and the page size to extraJson, and sends it encrypted with the
 * user key as "data". On success the event has success=true and the reply body's JSON text in
 * name. On failure it has success=false and an error message in value. A raw code "666" on the
 * first attempt refreshes the key and re-executes, and in that case this response posts nothing.
 */
package com.ixvelor.sfim.common.http.redpacket;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.common.eventbus.UserActionEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;

import de.greenrobot.event.EventBus;

public class RedPacketLuckProtocol extends RedPacketSignedProtocol {
    private String batchNo;
    /**
     * 0 means no lastDetailId field is sent.
     */
    private long lastDetailId;

    private int pageSize;//每页条数，默认10

    public RedPacketLuckProtocol(String batchNo, long lastDetailId) {
        this(batchNo, lastDetailId, 10);
    }

    /**
     * limit is sent unchanged as pageSize, with no range check.
     */
    public RedPacketLuckProtocol(String batchNo, long lastDetailId, int limit) {
        this.batchNo = batchNo;
        this.lastDetailId = lastDetailId;
        this.pageSize = limit;
        mUrl = CurrentOperatorHolder.current.getRedPacketBase() + "/appRedpacket/queryLuckGuys";
        // This is set in the constructor because the base class's execute can fail through
        // mCallback before any request is made.
        mCallback = new RedPacketLuckCallback();
    }

    @Override
    public void packData() {
        super.packData();
        extraJson.put("reBatchNo", batchNo);
        // For example, (batch, 0) sends only reBatchNo and pageSize, while (batch, 57) also sends
        // lastDetailId 57.
        if (lastDetailId != 0) {
            extraJson.put("lastDetailId", lastDetailId);
        }
        extraJson.put("pageSize", pageSize);
        params.put("data", AesHelper.encryptWithUserKey(extraJson.toJSONString()));
    }

    public class RedPacketLuckCallback extends HttpCallback {
        @Override
        public void onFailure(int i, String s) {
            // A network failure posts the event straight from here; the posting at the end of
            // onSuccessInAsync is not reached on this path.
            LogUtil.error("RedPacketNativeLuckProtocol", "获取运气地址失败,msg=" + s);
            UserActionEvent event = new UserActionEvent();
            event.success = false;
            event.value = NimApplication.getInstance().getString(R.string.net_error);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] bytes) {
            String resultString = new String(bytes);
            // One event is created up front, so every branch below fills the same object and the
            // single post at the end sends it.
            UserActionEvent event = new UserActionEvent();
            try {
                // On an exception resultString stays the raw text, which is non-empty for a
                // non-empty reply, so it is parsed in the msgCode branch.
                resultString = AesHelper.decryptWithUserKey(resultString);
            } catch (Exception e) {
                LogUtil.error("RedPacketNativeLuckProtocol", "result=" + resultString + "exception=" + Log.getStackTraceString(e));
            }
            if (TextUtils.isEmpty(resultString)) {
                try {
                    JSONObject json = JSON.parseObject(new String(bytes));
                    String code = json.getString("code");
                    if (!TextUtils.isEmpty(code) && code.equals("666") && retryCount == 0) {
                        // 秘钥过期时重新获取秘钥并重试，结果由重试发出
                        retryWithKey();
                        return;
                    } else {
                        event.success = false;
                        event.value = NimApplication.getInstance().getString(R.string.net_error);
                    }
                } catch (Exception e) {
                    LogUtil.error("RedPacketNativeLuckProtocol", "获取运气地址失败,msg=" + Log.getStackTraceString(e));
                    event.success = false;
                    event.value = NimApplication.getInstance().getString(R.string.parse_data_error);
                }
            } else {
                try {
                    JSONObject json = JSON.parseObject(resultString);
                    String msgCode = json.getString("msgCode");
                    if (TextUtils.isEmpty(msgCode) || !msgCode.equals("200")) {
                        event.success = false;
                        // On failure the message goes in value; on success the body goes in name.
                        // Subscribers must check success before reading either field.
                        event.value = json.getString("msgString");
                    } else {
                        event.success = true;
                        // A missing body leaves body null, so the next line throws and the catch
                        // replaces the success with a parse error.
                        JSONObject body = json.getJSONObject("body");
                        event.name = body.toJSONString();
                    }
                } catch (Exception e) {
                    LogUtil.error("RedPacketNativeLuckProtocol", "获取运气地址失败,msg=" + Log.getStackTraceString(e));
                    event.success = false;
                    event.value = NimApplication.getInstance().getString(R.string.parse_data_error);
                }
            }

            // Posted on every path except the retry one, which returns above.
            EventBus.getDefault().post(event);
        }
    }
}
