/*
 * Loads the file list behind one id and posts it as a FileListEvent holding MaterialBean items.
 * packData sets the method code and the callback. For a "Y" result, the callback maps each entry
 * of data to a MaterialBean carrying its name, id and file token.
 */
package com.ixvelor.sfim.common.http.meeting;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.FileListEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.meeting.model.MaterialBean;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class FileListRequest extends BaseHttpRequest {

    private String fileListId;

    public FileListRequest(String fileListId) {
        this.fileListId = fileListId;
        mUrl = CurrentOperatorHolder.current.getBamsBase() + "/rest/nmeeting/fs38/app/filelist/" + fileListId;
    }

    @Override
    public void packData() {
        mMethod = 0;
        mCallback = new FileListCallback();

    }

    public class FileListCallback extends HttpCallback {
        @Override
        public void onSuccessInAsync(byte[] bytes) {

            FileListEvent event = new FileListEvent();
            String str = new String(bytes);
            try {
                JSONObject jsonObject = JSON.parseObject(str);
                String result = jsonObject.getString("result");
                // A missing result makes this call throw. The catch logs it and sets success
                // false, and the finally block still posts the event.
                if (result.equals("Y")) {
                    event.success = true;
                    // The list is created before data is checked, so a successful reply with no
                    // data yields an empty, non-null files list.
                    event.files = new ArrayList<MaterialBean>();
                    if (!TextUtils.isEmpty(jsonObject.getString("data"))) {
                        JSONArray fileInfoJsonArr = jsonObject.getJSONArray("data");
                        for (int i = 0; i < fileInfoJsonArr.size(); i++) {
                            JSONObject fileInfoJson = fileInfoJsonArr.getJSONObject(i);
                            String fileName = fileInfoJson.getString("fileName");

                            // The numeric id is turned into text. An entry without an id gives the
                            // string "null", because String.valueOf receives a null Integer.
                            MaterialBean fileInfo = new MaterialBean(fileName, String.valueOf(fileInfoJson.getInteger("id")));
                            fileInfo.setFileToken(fileInfoJson.getString("fileToken"));
                            event.files.add(fileInfo);
                        }
                    }
                } else {
                    event.success = false;
                    // For a non-"Y" result, the server msg is passed on to subscribers.
                    event.message = jsonObject.getString("msg");
                }

            } catch (Exception e) {
                Logger2.error(FileListRequest.class, "Exception.", e);
                event.success = false;
            } finally {
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {

            // On a transport failure only success false is set; no message is copied.
            FileListEvent event = new FileListEvent();
            event.success = false;
            EventBus.getDefault().post(event);
        }
    }
}
