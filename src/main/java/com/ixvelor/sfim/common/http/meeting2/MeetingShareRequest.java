/*
 * Loads the content of one shared meeting by id and delivers it as a MeetingLoadedEvent. The
 * constructor records the meeting id and fixes the URL, and packData sends that id in a JSON body.
 * On a "Y" result the callback maps the data object's fields onto a new MeetingListBean stored in
 * event.meeting. The user list is converted through FileListParser.parseParticipants. Network
 * failures and parse exceptions both post the event with success false.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingLoadedEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.convert.FileListParser;
import com.ixvelor.sfim.meeting.model.MeetingListBean;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class MeetingShareRequest extends BaseHttpRequest{
    /**
     * Sent as the meetingId JSON value without any local check.
     */
    private String meetingId;

    public MeetingShareRequest(String meetingId){
        this.meetingId = meetingId;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meetingShare/getShareMeetingContent";
    }
    @Override
    public void packData() {
        super.packData();
        JSONObject jo = new JSONObject();
        jo.put("meetingId", meetingId);
        params.putJsonParams(jo.toJSONString());

        mMethod = 1;
        mContentType = 1;
        mCallback = new MeetingShareCallback();

    }

    class MeetingShareCallback extends HttpCallback{
        @Override
        public void onFailure(int errorNo, String strMsg) {
            MeetingLoadedEvent event = new MeetingLoadedEvent();
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            // super.onSuccessInAsync(t) runs before parsing, so any base-class handling of the raw bytes happens
            // first.
            super.onSuccessInAsync(t);

            MeetingLoadedEvent event = new MeetingLoadedEvent();

            String str = new String(t);

            try{
                JSONObject result = JSONObject.parseObject(str);

                // There is no else branch. When result is not "Y", the event is posted with
                // success and meeting left at the event's defaults.
                if(result!=null && TextUtils.equals("Y", result.getString("result"))){

                    event.success = true;
                    MeetingListBean meetingBean = new MeetingListBean();

                    // A missing data object makes the next call throw. The catch then sets success
                    // to false, even though it was set to true above.
                    JSONObject jsonObject = result.getJSONObject("data");
                    meetingBean.setMeetingId(jsonObject.getString("meetingId"));
                    meetingBean.setMeetingName(jsonObject.getString("meetingName"));
                    meetingBean.setExpectedStartTime(jsonObject.getLong("expectedStartTime"));
                    meetingBean.setExpectedEndTime(jsonObject.getLong("expectedEndTime"));
                    meetingBean.setMeetingRoom(jsonObject.getString("meetingRoom"));
                    // The room id is read from the snake_case key meeting_room_id, while the other
                    // keys are camelCase.
                    meetingBean.setMeetingRoomId(jsonObject.getString("meeting_room_id"));
                    meetingBean.setMemo(jsonObject.getString("memo"));
                    meetingBean.setCreatorWorkNumber(jsonObject.getString("creatorWorkNumber"));
                    meetingBean.setRecorderWorkNumber(jsonObject.getString("recorderWorkNumber"));

                    JSONArray users = jsonObject.getJSONArray("users");
                    // Participant parsing is delegated, and a throw inside it is caught below like
                    // any other parse error.
                    meetingBean.setJoiners(FileListParser.parseParticipants(users));

                    event.meeting = meetingBean;
                }
            }catch(Exception e){
                Logger2.error(MeetingShareRequest.class, "parseObject Exception.", e);
                event.success = false;
            }finally{
                // Posted in finally, so every outcome of the try block reaches subscribers.
                EventBus.getDefault().post(event);
            }

        }
    }
}
