/*
 * Fetches full recorder information for a meeting, including participants and pending tasks, and
 * posts it as a RecorderInfoEvent. packData only sets the method code and the callback. The
 * callback reads the data object for the record content and the file and share flags, and builds a
 * ParticipantsBean from each users entry and a PendingTaskBean from each meetingTasks entry. It
 * attaches both lists to the event, and the finally block posts the event whatever happens during
 * parsing.
 */
package com.ixvelor.sfim.common.http.meeting;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.RecorderInfoEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.meeting.model.PendingTaskBean;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class RecorderInfoRequest extends BaseHttpRequest {

    public RecorderInfoRequest(String meetingId) {
        mUrl = CurrentOperatorHolder.current.getBamsBase() + "/rest/nmeeting/fs38/app/meeting/new/recorderinfo/" + meetingId;
    }

    @Override
    public void packData() {
        try {
            mMethod = 0;
            mCallback = new RecorderInfoCallback();

        } catch (Exception e) {
            Logger2.error(RecorderInfoRequest.class, "Exception.", e);
        }

    }

    public class RecorderInfoCallback extends HttpCallback {
        @Override
        public void onSuccessInAsync(byte[] bytes) {

            RecorderInfoEvent event = new RecorderInfoEvent();
            try {
                String str = new String(bytes);
                JSONObject jsonObject = JSON.parseObject(str);
                // 查询成功
                if (jsonObject != null && TextUtils.equals(jsonObject.getString("result"), "Y")) {
                    event.success = true;
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONArray participantArray = dataObject.getJSONArray("users");
                    event.recordContent = dataObject.getString("recordContent");
                    event.fileSign = dataObject.getString("fileSign");
                    // fileId is copied only when fileSign is exactly "Y"; a null or any other
                    // value leaves it unset.
                    if (TextUtils.equals(event.fileSign, "Y")) {
                        event.fileId = dataObject.getString("fileId");
                    }
                    event.shareSign = dataObject.getString("shareSign");

                    // The list is created up front but assigned to the event only when users is
                    // present and non-empty. Otherwise participants keeps the event's initial
                    // value.
                    List<ParticipantsBean> participants = new ArrayList<ParticipantsBean>();
                    // 参与人员
                    if (participantArray != null && !participantArray.isEmpty()) {
                        for (int i = 0; i < participantArray.size(); i++) {
                            JSONObject participantObject = participantArray.getJSONObject(i);
                            String workNumber = participantObject.getString("workNumber");
                            // sign and givenSign are reduced to booleans that are true only for
                            // "Y", while joinSign and cancelReason are copied as raw strings. For
                            // example, sign "N" with givenSign "Y" gives attendSign false and
                            // required true.
                            boolean attendSign = TextUtils.equals(participantObject.getString("sign"), "Y");
                            // The first constructor argument is the fixed value 1 for every
                            // participant built here.
                            ParticipantsBean participant = new ParticipantsBean(1, workNumber,
                                    attendSign);
                            participant.setRequired(TextUtils.equals(participantObject.getString("givenSign"), "Y"));
                            participant.setAttendStatus(participantObject.getString("joinSign"));
                            participant.setReason(participantObject.getString("cancelReason"));
                            participants.add(participant);
                        }
                        event.participants = participants;
                    }
                    // 会议待办事项
                    if (dataObject.containsKey("meetingTasks")) {
                        // containsKey guards the read, and a null or empty array is skipped too.
                        // So pendingTasks is set only when at least one task exists.
                        JSONArray pendingTaskArray = dataObject.getJSONArray("meetingTasks");
                        if (pendingTaskArray != null && !pendingTaskArray.isEmpty()) {
                            List<PendingTaskBean> pendingTasks = new ArrayList<PendingTaskBean>();
                            for (int i = 0; i < pendingTaskArray.size(); i++) {
                                JSONObject jsobTask = pendingTaskArray.getJSONObject(i);
                                PendingTaskBean task = new PendingTaskBean();
                                // Every task field is copied as a string with no conversion,
                                // including both status fields and the end date.
                                task.setMeetingId(jsobTask.getString("meetingId"));
                                task.setProjectId(jsobTask.getString("projectId"));
                                task.setTaskId(jsobTask.getString("taskId"));
                                task.setTaskName(jsobTask.getString("taskName"));
                                task.setTeambitionTaskId(jsobTask.getString("teambitionTaskId"));
                                task.setManagerName(jsobTask.getString("managerName"));
                                task.setManagerWorkNumber(jsobTask.getString("managerWorkNumber"));
                                task.setTaskStatus(jsobTask.getString("taskStatus"));
                                task.setStatus(jsobTask.getString("status"));
                                task.setTaskEndDate(jsobTask.getString("taskEndDate"));
                                task.setCreatorBy(jsobTask.getString("creatorBy"));
                                pendingTasks.add(task);
                            }
                            event.pendingTasks = pendingTasks;
                        }

                    }

                } else {
                    // A non-"Y" result, or a body that parses to null, only marks failure and
                    // leaves every other field unset.
                    event.success = false;
                }
            } catch (Exception e) {
                // Exceptions are logged and swallowed, and the finally block below still delivers
                // the event.
                Logger2.error(RecorderInfoRequest.class, "Exception.", e);
            } finally {
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            RecorderInfoEvent event = new RecorderInfoEvent();
            // A transport failure carries only the error text; success is not assigned here.
            event.msg = strMsg;
            EventBus.getDefault().post(event);
        }
    }

}
