/*
 * Loads the full record of one meeting and posts it as a single MeetingDetailEvent: the headline
 * details, the attendees, the topics with their decisions, and the files. packData sends the
 * meeting id and resets the accounts array, and the callback passes the reply to handleResponse,
 * which runs the parse helpers in turn. While parsing attendees and decision assignees,
 * parseParticipant adds to that shared array each work number that BuddyManager does not have, so
 * the event also lists those accounts. packData has to run before a reply is handled, because
 * accounts starts out null.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingDetailEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.string.FileNameHelper;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.meeting.model.MaterialBean;
import com.ixvelor.sfim.meeting.model.MeetingIssueBean;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.model.MeetingResolutionBean;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.kymjs.rxvolley.client.HttpCallback;
import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议记录详细内容
 */
public class MeetingRecordRequest extends BaseHttpRequest {

    private String meetingId;
    /**
     * Work numbers from the reply that have no local buddy entry, each listed once. Every
     * participant parse shares this array, and it is handed to the event by reference.
     */
    private JSONArray accounts;

    public MeetingRecordRequest(String meetingId) {
        this.meetingId = meetingId;
        this.mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/scheduleMeetingRecoder/get/recoder";
    }

    @Override
    public void packData() {
        super.packData();
        JSONObject jobj = new JSONObject();
        jobj.put("meetingId", meetingId);
        params.putJsonParams(jobj.toJSONString());
        this.mMethod = 1;
        this.mContentType = 1;
        this.mCallback = new RecordCallback();
        // Recreated for each request, so reusing this object does not carry accounts over from an
        // earlier reply.
        accounts = new JSONArray();
    }


    class RecordCallback extends HttpCallback {

        @Override
        public void onSuccessInAsync(byte[] t) {
            String str = new String(t);
            handleResponse(str);
        }

        @Override
        public void onFailure(int errorNo, String errorMessage) {
            MeetingDetailEvent event = new MeetingDetailEvent();
            // Only the message is set here; success keeps whatever default MeetingDetailEvent
            // gives it.
            event.message = errorMessage;
            EventBus.getDefault().post(event);
        }
    }

    private void handleResponse(String response) {
        MeetingDetailEvent event = new MeetingDetailEvent();
        try {
            if (TextUtils.isEmpty(response)) {
                event.success = false;
            } else {
                JSONObject jsonObject = JSON.parseObject(response);
                // Success needs both "result" equal to "Y" and a non-null "data" object. Every
                // other shape fails, and so does any exception thrown by the helpers.
                if (jsonObject != null && TextUtils.equals("Y", jsonObject.getString("result"))) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data != null) {
                        event.success = true;
                        // parseMeeting adds attendees to accounts before parseIssues adds decision
                        // assignees, so accounts lists attendees first.
                        event.meeting = parseMeeting(data);
                        event.issues = parseIssues(data);
                        event.materials = parseMaterials(data);
                        // true only when "shareFlag" is exactly "Y"; a missing flag or any other
                        // value gives false.
                        event.shared = TextUtils.equals("Y", data.getString("shareFlag"));
                        event.accounts = accounts;
                    } else {
                        event.success = false;
                    }
                } else {
                    event.success = false;
                }
            }
        } catch (Exception e) {
            Logger2.error(MeetingRecordRequest.class, "Exception.", e);
            event.success = false;
        }
        // Outside the try, so exactly one event is posted for every reply, including replies that
        // threw.
        EventBus.getDefault().post(event);
    }

    private MeetingListBean parseMeeting(JSONObject data) {
        MeetingListBean bean = new MeetingListBean();
        // The id comes from the request, not from the reply.
        bean.setMeetingId(meetingId);
        bean.setMeetingName(data.getString("meetingTitle"));
        bean.setMeetingRoom(data.getString("meetingRoom"));
        // Every bean built here has the record flag set.
        bean.setRecordSign(true);
        bean.setExpectedStartTime(data.getLong("expectedStartTime"));
        bean.setExpectedEndTime(data.getLong("expectedEndTime"));

        JSONArray joinerArray = data.getJSONArray("recoderUsers");
        // When "recoderUsers" is missing or empty, setJoiners is never called and the bean keeps
        // its default joiner list.
        if (joinerArray != null && !joinerArray.isEmpty()) {
            List<ParticipantsBean> joinerList = new ArrayList<>();
            for (int i = 0; i < joinerArray.size(); i++) {
                ParticipantsBean joiner = parseParticipant(joinerArray.getJSONObject(i), true);
                if (joiner != null) {
                    joinerList.add(joiner);
                }
            }
            bean.setJoiners(joinerList);
        }

        return bean;
    }

    /**
     * Builds one participant from an attendee or assignee entry, branching on "userSign". For "0"
     * and "3" the work number becomes the account, and for "2" the account is derived from the
     * guest's name and email. Any other value gives a bean with no account. For attendees it also
     * checks attendance, and it records work numbers unknown to BuddyManager in accounts.
     */
    private ParticipantsBean parseParticipant(JSONObject jobj, boolean isJoiner) {
        if (jobj == null) {
            return null;
        }
        ParticipantsBean participant = new ParticipantsBean(1);
        String userSign = jobj.getString("userSign");
        // Stays empty for guests and for unknown signs, which keeps them out of accounts.
        String account = "";
        if (TextUtils.equals("0", userSign)) {
            account = jobj.getString("workNumber");
            participant.setUserSign("0");
            participant.setAccount(account);
        } else if (TextUtils.equals("3", userSign)) {
            account = jobj.getString("workNumber");
            participant.setUserSign("3");
            participant.setAccount(account);
        } else if (TextUtils.equals("2", userSign)) {
            // 外部参会人
            participant.setUserSign("2");
            String name = jobj.getString("userName");
            String email = jobj.getString("userEmail");
            participant.setName(jobj.getString("userName"));
            participant.setEmail(email);
            // user id生成规则: external_加编码后的name+email
            participant.setAccount("external_" + FileNameHelper.md5Hex(name + email));
        }
        if (isJoiner) {
            String joinSign = jobj.getString("joinSign");
            // Any joinSign other than "Y", including a missing one, marks the attendee absent.
            if (!TextUtils.equals("Y", joinSign)) {
                // 未参加
                participant.setAbsent(true);
            }
        }
        // The contains check keeps accounts free of repeats when one person is both an attendee
        // and an assignee, or is assigned to several decisions.
        if (!TextUtils.isEmpty(account) && !BuddyManager.getInstance().hasBuddy(account) && !accounts.contains(account)) {
            accounts.add(account);
        }
        return participant;
    }

    /**
     * From handleResponse, data is never null here. A missing or empty "topics" array gives an
     * empty list, not null.
     */
    private List<MeetingIssueBean> parseIssues(JSONObject data) {
        if (data == null) {
            return null;
        }
        List<MeetingIssueBean> issues = new ArrayList<>();
        JSONArray issueArray = data.getJSONArray("topics");
        if (issueArray != null && !issueArray.isEmpty()) {
            for (int i = 0; i < issueArray.size(); i++) {
                MeetingIssueBean issue = parseIssue(issueArray.getJSONObject(i));
                if (issue != null) {
                    issues.add(issue);
                }
            }
        }

        return issues;
    }

    private MeetingIssueBean parseIssue(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        MeetingIssueBean issue = new MeetingIssueBean();
        issue.setIssueTopic(jobj.getString("meetingTopicTitle"));
        // Without "decisions", the issue's resolution list is never set.
        JSONArray resolutionArray = jobj.getJSONArray("decisions");
        if (resolutionArray != null && !resolutionArray.isEmpty()) {
            List<MeetingResolutionBean> resolutions = new ArrayList<>();
            for (int i = 0; i < resolutionArray.size(); i++) {
                MeetingResolutionBean resolution = parseResolution(resolutionArray.getJSONObject(i));
                if (resolution != null) {
                    resolutions.add(resolution);
                }
            }
            issue.setResolutionBeanList(resolutions);
        }
        return issue;
    }

    private MeetingResolutionBean parseResolution(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        MeetingResolutionBean resolution = new MeetingResolutionBean();
        resolution.setResolutionTopic(jobj.getString("content"));
        resolution.setReviewDate(jobj.getLong("reviewTime"));
        JSONArray executorArray = jobj.getJSONArray("decisionUsers");
        if (executorArray != null && !executorArray.isEmpty()) {
            List<ParticipantsBean> executors = new ArrayList<>();
            for (int i = 0; i < executorArray.size(); i++) {
                // Assignees pass false, so they are never marked absent, but their accounts are
                // still collected.
                ParticipantsBean executor = parseParticipant(executorArray.getJSONObject(i), false);
                if (executor != null) {
                    executors.add(executor);
                }
            }
            resolution.setExecutorList(executors);
        }
        return resolution;
    }

    /**
     * Static because, unlike participant parsing, material parsing touches no instance state.
     */
    private static List<MaterialBean> parseMaterials(JSONObject data) {
        if (data == null) {
            return null;
        }
        List<MaterialBean> materials = new ArrayList<>();
        JSONArray materialArray = data.getJSONArray("meetingFiles");
        if (materialArray != null && !materialArray.isEmpty()) {
            for (int i = 0; i < materialArray.size(); i++) {
                MaterialBean material = parseMaterial(materialArray.getJSONObject(i));
                if (material != null) {
                    materials.add(material);
                }
            }
        }
        return materials;
    }

    private static MaterialBean parseMaterial(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        String fileName = jobj.getString("fileName");
        // "fileId" is passed to MaterialBean as its source argument.
        String fileSource = jobj.getString("fileId");
        String fileType = jobj.getString("fileType");
        String fileToken = jobj.getString("fileToken");
        MaterialBean material = new MaterialBean(fileName, fileSource);
        material.setMaterialType(fileType);
        material.setFileToken(fileToken);
        return material;
    }
}
