/*
 * Loads one meeting by id with a GET request and turns the data object of a successful reply into
 * a MeetingListBean, including files, online info, recurrence details and participants. The result
 * goes out as a GetMeetingEvent on the default EventBus and also, when the second constructor was
 * used, to the Callback passed in. The first constructor tags the event with a caller-chosen
 * request code; the second always uses 0. Parsing runs inside a try whose finally does the
 * delivery, so callers get an event whichever step fails.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.task.StringIntCallbackTask.Callback;
import com.ixvelor.sfim.common.eventbus.meeting.GetMeetingEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.convert.FileListParser;
import com.ixvelor.sfim.meeting.model.MeetingListBean;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class GetMeetingRequest2 extends BaseHttpRequest {
    private String meetingId;
    /**
     * Copied into event.type by onSuccessInAsync so a subscriber can tell which caller asked;
     * onFailure does not set it.
     */
    private int requestCode;
    /**
     * Null unless the listener constructor was used, which is why each delivery checks it first.
     */
    private Callback listener;

    public GetMeetingRequest2(String meetingId, int requestCode) {
        this.meetingId = meetingId;
        this.requestCode = requestCode;
        // The id goes into the query string as given.
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meeting/getMeetingById?meetingId=" + meetingId;
    }

    public GetMeetingRequest2(String meetingId, Callback listener) {
        this.meetingId = meetingId;
        this.requestCode = 0;
        this.listener = listener;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meeting/getMeetingById?meetingId=" + meetingId;
    }

    @Override
    public void packData() {
        mMethod = 0; // GET
        mCallback = new GetMeetingCallback();
    }

    class GetMeetingCallback extends HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            GetMeetingEvent event = new GetMeetingEvent();
            event.success = false;
            // In both callbacks the EventBus post comes before the direct listener call.
            EventBus.getDefault().post(event);
            if (listener != null) {
                listener.onResult(event);
            }
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            super.onSuccessInAsync(t);
            GetMeetingEvent event = new GetMeetingEvent();
            event.type = requestCode;
            String res = new String(t);
            try {
                JSONObject jsonObject = JSONObject.parseObject(res);
                // A result other than "Y" leaves success and meeting untouched on the new event,
                // and no msg is read.
                if (TextUtils.equals(jsonObject.getString("result"), "Y")) {
                    event.success = true;
                    MeetingListBean bean = new MeetingListBean();

                    JSONObject jsonInfo = jsonObject.getJSONObject("data");
                    bean.setMeetingId(jsonInfo.getString("meetingId"));
                    bean.setMeetingName(jsonInfo.getString("meetingName"));
                    bean.setExpectedEndTime(jsonInfo.getLong("expectedEndTime"));
                    bean.setExpectedStartTime(jsonInfo.getLong("expectedStartTime"));
                    bean.setMeetingType(jsonInfo.getString("meetingType"));
                    bean.setMeetingRoom(jsonInfo.getString("meetingRoom"));
                    bean.setMeetingRoomId(jsonInfo.getString("meetingRoomId"));
                    bean.setMemo(jsonInfo.getString("memo"));
                    bean.setRecorderWorkNumber(jsonInfo.getString("recorderWorkNumber"));
                    bean.setCreatorWorkNumber(jsonInfo.getString("creatorWorkNumber"));
                    bean.setRecordSign(TextUtils.equals("Y", jsonInfo.getString("recordSign")));
                    // hasFiles depends only on whether the key exists, while the file list depends
                    // on fileSign. For example, a present meetingFileDto with fileSign "N" gives
                    // hasFiles true and no file list.
                    if (jsonInfo.containsKey("meetingFileDto")) {
                        event.hasFiles = true;
                    } else {
                        event.hasFiles = false;
                    }
                    // Only an exact "Y" makes the parser read meetingFileDto; otherwise the bean
                    // gets no file list.
                    if (TextUtils.equals("Y", jsonInfo.getString("fileSign"))) {
                        bean.setFileSign(true);
                        bean.setFileList(FileListParser.parseMaterials(jsonInfo.getJSONArray("meetingFileDto")));

                    } else {
                        bean.setFileSign(false);
                    }
                    // 会议模式
                    bean.setMeetingAction(jsonInfo.getString("meetingMode"));
                    // 线上会议
                    if (!TextUtils.isEmpty(jsonInfo.getString("meetingOnline"))) {
                        // The value is first read as a string, so a missing or empty meetingOnline
                        // leaves the field unset. A value that is not a JSON object would make
                        // getJSONObject throw.
                        bean.setMeetingOnline(jsonInfo.getJSONObject("meetingOnline"));
                    }
                    String cycleSign = jsonInfo.getString("cycleSign");
                    boolean cycle = TextUtils.equals("Y", cycleSign);
                    // setCycle is only ever called with true; for one-off meetings the bean keeps
                    // its own default.
                    if (cycle) {
                        bean.setCycle(cycle);
                        // 周期性会议
                        JSONObject jsonCycle = jsonInfo.getJSONObject("cycleInfo");
                        bean.setCycleInfo(jsonCycle);
                        // cycleInfo is stored whole and also split into id, type, length and
                        // remind time. A missing cycleInfo throws on this line and the reply is
                        // reported as a failure.
                        bean.setCycleId(jsonCycle.getString("cycleId"));
                        bean.setCycleValue(jsonCycle.getString("cycleType"));
                        bean.setCycleDuration(jsonCycle.getString("cycleLength"));
                        bean.setRemindTime(jsonCycle.getString("remindTime"));

                        String cycleManager = jsonCycle.getString("managerWorkernumbers");
                        if (!TextUtils.isEmpty(cycleManager)) {
                            // Manager work numbers arrive as one comma-separated string: "a,b"
                            // gives [a, b], and so does "a,b," because split drops trailing empty
                            // pieces. A string of only commas gives an empty array, so no list is
                            // set.
                            String[] cycleManagerArray = cycleManager.split(",");
                            if (cycleManagerArray.length > 0) {
                                List<String> managerList = new ArrayList<>();
                                for (int i = 0; i < cycleManagerArray.length; i++) {
                                    String item = cycleManagerArray[i];
                                    managerList.add(item);
                                }
                                bean.setCycleManager(managerList);
                            }
                        }
                    }

                    // The raw users array is passed to FileListParser.parseParticipants as is; it
                    // is null when the key is missing.
                    bean.setJoiners(FileListParser.parseParticipants(jsonInfo.getJSONArray("users")));

                    // The bean is attached only after every field has been read, so a throw
                    // anywhere above leaves meeting null while the catch sets success to false.
                    event.meeting = bean;
                }
            } catch (Exception e) {
                Logger2.error(GetMeetingRequest2.class, "Exception.", e);
                event.success = false;
            } finally {
                // Runs for every outcome of onSuccessInAsync, so both the bus and the listener
                // also see replies that failed to parse.
                EventBus.getDefault().post(event);
                if (listener != null) {
                    listener.onResult(event);
                }
            }
        }
    }
}
