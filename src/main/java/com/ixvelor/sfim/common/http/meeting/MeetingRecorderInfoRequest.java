/*
 * Retrieves the recorder details of one meeting and posts them as a MeetingRecorderInfoEvent.
 * packData sets the method code and the callback. On a "Y" result the callback copies the record
 * content, file flag, meeting id, name and start time from data. On any other result it copies msg
 * when the body parsed.
 */
package com.ixvelor.sfim.common.http.meeting;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingRecorderInfoEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class MeetingRecorderInfoRequest extends BaseHttpRequest {

    public MeetingRecorderInfoRequest(String meetingId){
     mUrl = CurrentOperatorHolder.current.getBamsBase()+"/rest/nmeeting/fsh/recorder/meeting/recorderinfo/"+meetingId;
    }

    @Override
    public void packData() {
        mMethod= 0;
        mCallback=new MeetingRecorderInfoCallback();
    }

    public class MeetingRecorderInfoCallback extends HttpCallback{
        @Override
        public void onSuccessInAsync(byte[] bytes) {
            MeetingRecorderInfoEvent event=new MeetingRecorderInfoEvent();
            try {
                String str=new String(bytes);
                JSONObject object=JSON.parseObject(str);
                // A body that parses to null falls to the else branch, which then skips reading
                // msg.
                if(object!=null&&"Y".equals(object.getString("result"))){
                    event.success=true;

                    JSONObject data=object.getJSONObject("data");
                    event.recordContent=data.getString("recordContent");
                    event.fileSign=data.getString("fileSign");
                    // fileId is read only when fileSign is "Y". For example, fileSign "N" leaves
                    // event.fileId unset even if data contains a fileId.
                    if(event.fileSign!=null&&TextUtils.equals(event.fileSign,"Y")){
                        event.fileId=data.getString("fileId");
                    }
                    event.meetingId=data.getString("meetingId");
                    event.meetingName=data.getString("meetingName");
                    event.meetingStartTime=data.getString("meetingStartTime");
                }else{
                    event.success=false;
                    if(object!=null){
                        event.msg=object.getString("msg");
                    }
                }
            }catch (Exception e){
                Logger2.error(MeetingRecorderInfoRequest.class, "Exception.", e);
                event.success = false;
            }finally {
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            MeetingRecorderInfoEvent event = new MeetingRecorderInfoEvent();
            event.success = false;
            EventBus.getDefault().post(event);
        }
    }
}
