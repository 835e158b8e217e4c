/*
 * Pulls new information entries from the service and stores each one locally through MessageStore.
 * The constructor fixes the sync URL and reads the current account. packData must run before the
 * request is sent: it adds the account and the last saved sync time to params and installs the
 * callback. The callback parses the reply in the background, walks the data array, saves a new
 * sync time and turns each entry into an InformationBean.
 */
package com.ixvelor.sfim.common.http.information;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.model.InformationBean;

public class InformationSyncRequest extends AppSignedRequest {

    private Context context;

    private String account;

    public InformationSyncRequest(Context context) {
        this.context = context;
        // The URL is built once, at construction, from whichever operator CurrentOperatorHolder
        // holds at that moment; a later operator change does not affect this instance.
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/mp/syncSingle.do";
        account = AccountManager.getAccount();
    }

    @Override
    public void packData() {
        super.packData();
        // The stored sync time is read with "0" passed as the argument. It is sent as serverTime,
        // and the callback overwrites it after each successful reply.
        String lastTime = AppPreferences.getSyncInformationLastTime("0");
        params.put("account", account);
        params.put("serverTime", lastTime);
        mCallback = new InformationSyncCallback();
    }

    public class InformationSyncCallback extends com.kymjs.rxvolley.client.HttpCallback {
        @Override
        public void onSuccessInAsync(byte[] bytes) {

            String str = new String(bytes);
            JSONObject jsonObject;
            try {
                jsonObject = JSON.parseObject(str);
            } catch (JSONException e) {
                jsonObject = null;
            }
            if (jsonObject != null && TextUtils.equals(jsonObject.getString("msgCode"), "200")) {
                JSONArray sonArray = JSON.parseArray(jsonObject.getString("data"));
                if (sonArray != null && !sonArray.isEmpty()) {
                    // The array is walked from the last element down to index 0. Entries are
                    // therefore stored in reverse array order, and the sync time is written during
                    // the final iteration.
                    for (int i = sonArray.size() - 1; i >= 0; i--) {
                        JSONObject data = sonArray.getJSONObject(i);
                        // the first entry's publish time is stored as the next sync point
                        if (i == 0) {
                            // If pubtime is missing, the empty string is saved as the next sync
                            // time.
                            String time = "";
                            if (data.getLong("pubtime") != null) {
                                time = String.valueOf(data.getLong("pubtime"));
                            }
                            AppPreferences.setSyncInformationLastTime(time);
                        }

                        InformationBean informationBean = new InformationBean();
                        informationBean.setInfoId(data.getString("sourceId"));
                        informationBean.setLastMessage(data.getString("title"));
                        informationBean.setLastMessageTime(data.getLong("pubtime"));
                        informationBean.setType(InformationConverter.toInformationType(data.getString("type")));
                        MessageStore.getInstance(context).receiveInformation(informationBean);
                    }
                }
            }
        }

    }

}
