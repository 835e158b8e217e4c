/*
 * Fetches one subscribed account's details by id and reports the outcome as an InfoItemEvent on
 * the default EventBus. The constructor fixes the URL and callback, and packData adds the id
 * before delegating to the inherited app parameters. The callback turns the response into a
 * followed GROUPACCOUNT InformationBean. Failure and success each post one event, with success
 * false when the HTTP call fails, msgCode is not "200", or parsing throws.
 */
package com.ixvelor.sfim.common.http.information;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.information.InfoItemEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.information.model.InformationBean;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class AccountDetailRequest extends AppSignedRequest {

    private String mpId;

    public AccountDetailRequest(String mpId) {
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/mp/getMyMpDetail.do";
        this.mpId = mpId;
        // The callback is assigned in the constructor rather than in packData, so it is already
        // set before parameters are packed.
        mCallback = new AccountDetailCallback();
    }

    @Override
    public void packData() {
        params.put("mpid", mpId);
        super.packData();
    }

    public class AccountDetailCallback extends HttpCallback {

        @Override
        public void onFailure( int errorNo, String strMsg) {
            InfoItemEvent event = new InfoItemEvent();
            // Unlike the success path, the failure event carries the transport's error message in
            // text.
            event.text = strMsg;
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {

            InfoItemEvent event = new InfoItemEvent();
            try {
                // Decoded with the platform default charset, since no charset is passed.
                String result = new String(t);
                JSONObject object = JSON.parseObject(result);
                if (object != null && TextUtils.equals(object.getString("msgCode"), "200")) {
                    event.success = true;
                    InformationBean information = new InformationBean();
                    // If data is absent, the reads below throw, and the catch turns that into
                    // success false.
                    JSONObject itemObj = object.getJSONObject("data");

                    information.setInfoId(itemObj.getString("mpId"));
                    information.setName(itemObj.getString("name"));
                    information.setIntro(itemObj.getString("intro"));
                    information.setHeadImgUrl(itemObj.getString("imgurl"));
                    information.setType(InformationBean.InformationType.GROUPACCOUNT);
                    information.setFollowed(true);
                    String state = itemObj.getString("state");
                    // State "1" maps to COMMON and "2" to BAN; any other value leaves the mark
                    // type unset.
                    if (TextUtils.equals(state, "1")) {
                        information.setmType(InformationBean.MarkType.COMMON);
                    } else if (TextUtils.equals(state, "2")) {
                        information.setmType(InformationBean.MarkType.BAN);
                    }

                    event.information = information;
                } else {
                    event.success = false;
                }
            } catch (Exception e) {
                Logger2.error(AccountDetailRequest.class, "Exception.", e);
                event.success = false;
            } finally {
                // Posting in finally means the success path posts one event whether parsing
                // finished, was rejected or threw.
                EventBus.getDefault().post(event);
            }
        }
    }

}
