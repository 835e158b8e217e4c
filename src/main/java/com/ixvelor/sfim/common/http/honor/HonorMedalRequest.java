/*
 * Fetches the medal list for one account and reports it on the EventBus as a HonorListEvent. The
 * constructor fixes the endpoint from the current operator's service base. packData adds the
 * account and installs HonorMedalCallback, and the callback parses the reply in onSuccessInAsync.
 * Transport failures, bad replies and parse errors all end in a posted event, so listeners always
 * get an answer.
 */
package com.ixvelor.sfim.common.http.honor;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.http.information.AppSignedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.eventbus.honor.HonorListEvent;
import com.ixvelor.sfim.honor.model.HonorMedalBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HonorMedalRequest extends AppSignedRequest {

    private final String logTag = getClass().getSimpleName();

    private String account;

    public HonorMedalRequest(String account) {
        this.account = account;
        // The base address is read at construction, so a later operator switch does not change a
        // request that is already built.
        this.mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/mobileapp/getMedalUser.do";
    }

    @Override
    public void packData() {
        // The parent is called first, then the account is added. mCallback is assigned here rather
        // than in the constructor, so it exists only once packData has run.
        super.packData();
        this.params.put("account", account);
        mCallback = new HonorMedalCallback();
    }

    public class HonorMedalCallback extends HttpCallback{
        @Override
        public void onFailure(int errorNo, String strMsg) {
            HonorListEvent honorListEvent = new HonorListEvent();
            honorListEvent.success = false;
            EventBus.getDefault().post(honorListEvent);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            // Decoded with the platform default charset.
            String result = new String(t);
            HonorListEvent honorListEvent = new HonorListEvent();
            try {
                JSONObject jsonObject = JSON.parseObject(result);
                // Success needs a parsed object whose msgCode is the string 200. A missing msgCode
                // or an empty reply falls to the failure branch.
                if (jsonObject != null && TextUtils.equals("200",jsonObject.getString("msgCode"))) {
                    honorListEvent.success = true;
                    JSONArray jsonArray = jsonObject.getJSONArray("body");
                    // A successful reply with a missing or empty body array still posts success
                    // but never assigns medals, so listeners must allow for a null list.
                    if (jsonArray != null && !jsonArray.isEmpty()) {
                        int length = jsonArray.size();
                        honorListEvent.medals = new ArrayList<HonorMedalBean>();
                        for (int i = 0; i < length; i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            HonorMedalBean bean = new HonorMedalBean();
                            // Each array entry becomes one bean in server order, with the
                            // lowercase JSON keys copied onto the matching setters.
                            bean.setMedalKey(jo.getString("medalkey"));
                            bean.setMedalName(jo.getString("medalname"));
                            bean.setLevelKey(jo.getString("levelkey"));
                            bean.setLevelName(jo.getString("levelname"));
                            bean.setLevelOrder(jo.getString("levelorder"));
                            honorListEvent.medals.add(bean);
                        }
                    }
                }else{
                    honorListEvent.success = false;
                }
            }catch (Exception e) {
                honorListEvent.success = false;
                LogUtil.error(logTag, Log.getStackTraceString(e));
            }
            EventBus.getDefault().post(honorListEvent);
        }
    }
}
