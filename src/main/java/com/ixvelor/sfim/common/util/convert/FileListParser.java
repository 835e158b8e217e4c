/*
 * Converts server JSON arrays into the app's meeting, participant, task feedback, task record,
 * task file and material beans, and turns a NIM IMMessage into a JSON string. The message path
 * runs from toMessageJson into buildMessageAttachment, which picks a TimelineMessage subtype by
 * the numeric message type and fills its content JSON from the attachment. createMeetingEvent
 * picks an event object from two status strings, and mergeArrays concatenates arrays. All methods
 * are static and share no state. parseTaskFeedBacks is the only caller of parseTaskFiles. Empty
 * input yields null from most list parsers but an empty list from parseParticipants and
 * parseMaterials.
 */
package com.ixvelor.sfim.common.util.convert;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.sfim.common.eventbus.meeting.MyExecutionTaskEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MyPublishedTaskEvent;
import com.ixvelor.sfim.common.eventbus.meeting.SendMeCopyTaskEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskDataEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskExecutionEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskListEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskListFetchEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskListPageEvent;
import com.ixvelor.sfim.meeting.model.MaterialBean;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.meeting.model.TaskFeedBackBean;
import com.ixvelor.sfim.meeting.model.TaskFileBean;
import com.ixvelor.sfim.meeting.model.TaskRecorderBean;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.zenrinex.timeline.model.AttachMessage;
import com.zenrinex.timeline.model.CustomMessage;
import com.zenrinex.timeline.model.FileMessage;
import com.zenrinex.timeline.model.ImageMessage;
import com.zenrinex.timeline.model.LinkMessage;
import com.zenrinex.timeline.model.TextMessage;
import com.zenrinex.timeline.model.TimelineMessage;
import com.zenrinex.timeline.model.VideoMessage;
import com.zenrinex.timeline.model.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

public class FileListParser {

    /**
     * Concatenates in argument order with no deduplication, e.g. [a], [] and [b, c] give [a, b,
     * c]. Every argument must be non-null because isEmpty is called on each one.
     */
    public static JSONArray mergeArrays(JSONArray first, JSONArray second, JSONArray third) {
        JSONArray result = new JSONArray();

        if (!first.isEmpty()) {
            result.addAll(first);
        }
        if (!second.isEmpty()) {
            result.addAll(second);
        }
        if (!third.isEmpty()) {
            result.addAll(third);

        }
        return result;
    }


    /**
     * 新建一个状态监听对象
     *
     * @param typeStatus 类型标记
     * @param status     状态值
     * @return 监听对象
     */
    public static TaskListEvent createMeetingEvent(String status, String typeStatus) {

        // Stays null for combinations no branch matches, such as typeStatus "2" with status "3",
        // or any typeStatus other than "1" or "2".
        TaskListEvent event = null;
        // TextUtils.equals treats two nulls as equal and a single null as unequal, so null
        // arguments do not throw and simply fall through to the default.
        if (TextUtils.equals(typeStatus, "2")) {
            if (TextUtils.equals(status, "1")) {
                //执行中
                event = new TaskExecutionEvent();
            } else if (TextUtils.equals(status, "0")) {
                //接收者
                event = new TaskListFetchEvent();
            } else if (TextUtils.equals(status, "2")) {
                //发布者
                event = new TaskListPageEvent();
            }
        } else if (TextUtils.equals(typeStatus, "1")) {
            if (TextUtils.equals(status, "1")) {
                //执行中
                event = new MyExecutionTaskEvent();
            } else if (TextUtils.equals(status, "0")) {
                event = new SendMeCopyTaskEvent();
            } else if (TextUtils.equals(status, "2")) {
                event = new MyPublishedTaskEvent();
            }else{
                event = new TaskDataEvent();
            }
        }

        // Guarantees a non-null return. For example, typeStatus null or typeStatus "2" with status
        // "5" both produce a plain TaskListEvent.
        if (event == null) {
            event = new TaskListEvent();
        }
        return event;
    }


    /**
     * 消息转JSON
     */
    public static String toMessageJson(IMMessage message) {
        JSONObject object = new JSONObject();

        // This numeric value is the same one buildMessageAttachment switches on, so the two stay
        // consistent.
        int msgType = message.getMsgType().getValue();
        String from = message.getFromAccount();
        // The timestamp is stored as a decimal string rather than a JSON number.
        String time = String.valueOf(message.getTime());
        TimelineMessage attach = buildMessageAttachment(message);

        object.put("msg_type", msgType);
        object.put("from_id", from);
        object.put("time", time);
        // The value is the content JSON that buildMessageAttachment set on the chosen
        // TimelineMessage.
        object.put("msg_attach", attach.getContentJson());

        return object.toJSONString();
    }

    /**
     * The array must be non-null, and each element must be a JSON object.
     */
    public static List<ParticipantsBean> parseParticipants(JSONArray participants) {
        List<ParticipantsBean> tempList = new ArrayList<>();
        int participantsSize = participants.size();
        for (int i = 0; i < participantsSize; i++) {
            JSONObject userData = participants.getJSONObject(i);
            ParticipantsBean bean = new ParticipantsBean(1);
            bean.setName(userData.getString("userName"));
            bean.setAccount(userData.getString("workNumber"));
            bean.setUserSign(userData.getString("userSign"));
            String attendStatus = userData.getString("joinSign");
            // A missing or empty joinSign defaults to "P". Otherwise the original value is kept as
            // is.
            bean.setAttendStatus(TextUtils.isEmpty(attendStatus)?"P":userData.getString("joinSign"));
            bean.setConfirmed(false);
            String required = userData.getString("givenSign");
            // A participant is required only when givenSign is exactly "Y". Values such as "y",
            // "N" or null give false.
            bean.setRequired(!TextUtils.isEmpty(required) && TextUtils.equals("Y", required));
            String mail = userData.getString("userEmail");
            // The email is set only when it is non-empty, so otherwise the bean keeps whatever
            // default it was constructed with.
            if(!TextUtils.isEmpty(mail)){
                bean.setEmail(mail);
            }
            tempList.add(bean);
        }
        return tempList;
    }

    public static List<TaskFeedBackBean> parseTaskFeedBacks(JSONArray feedBacks, String taskId) {
        // Returns null rather than an empty list for null or empty input, so callers must
        // null-check the result.
        if (null == feedBacks || feedBacks.isEmpty()) {
            return null;
        }
        List<TaskFeedBackBean> tempList = new ArrayList<>();
        int feedBackSize = feedBacks.size();
        for (int i = 0; i < feedBackSize; i++) {
            TaskFeedBackBean bookBean = new TaskFeedBackBean();
            JSONObject jsonObject = feedBacks.getJSONObject(i);
            bookBean.setTaskID(taskId);
            bookBean.setFeedBack(jsonObject.getString("feedback"));
            String feedDate = jsonObject.getString("feedbackDate");
            if (!TextUtils.isEmpty(feedDate)) {
                // The date string is parsed as a long and formatted with the pattern MM月dd日. A
                // non-numeric value throws NumberFormatException.
                bookBean.setFeedBackTime(TimeUtils.format(Long.parseLong(feedDate),"MM月dd日"));
            }
            bookBean.setFeedBackPeopleAccount(jsonObject.getString("feedbacker"));
            bookBean.setFeedBackName(jsonObject.getString("feedbackName"));
            // A missing or empty files array leaves the feedback's file list null, because
            // parseTaskFiles returns null in that case.
            bookBean.setFeedBackFiles(parseTaskFiles(jsonObject.getJSONArray("files")));
            tempList.add(bookBean);
        }
        return tempList;
    }

    /**
     * 创建IMMessage对应的自定义消息
     */
    private static TimelineMessage buildMessageAttachment(IMMessage message) {
        // Cases handled: 0 text, 1 image, 2 audio, 3 video, 4 location, 6 file and 100 custom. Any
        // other value goes to the default branch.
        int type = message.getMsgType().getValue();
        JSONObject attachJson = null;
        JSONObject content = new JSONObject();

        if (null != message.getAttachment()) {
            // The raw attachment JSON is used only by the custom case (100). The other cases read
            // typed getters instead.
            attachJson = JSONObject.parseObject(message.getAttachment().toJson(true));
        }

        TimelineMessage attachment;
        switch (type) {
            case 0:
                attachment = new TextMessage();
                content.put("text", message.getContent());
                break;
            case 1:
                // The cast assumes the attachment class matches the message type. A mismatch
                // throws ClassCastException.
                ImageAttachment imgAttach = (ImageAttachment) message.getAttachment();
                attachment = new AttachMessage();
                // With no attachment, content stays empty and the message ends up with content
                // "{}".
                if (null != imgAttach) {
                    content.put("url", imgAttach.getUrl());
                    content.put("md5", imgAttach.getMd5());
                }
                break;
            case 2:
                AudioAttachment audioAttach = (AudioAttachment) message.getAttachment();
                attachment = new ImageMessage();
                if (null != audioAttach) {
                    content.put("url", audioAttach.getUrl());
                    content.put("dur", audioAttach.getDuration());
                    content.put("md5", audioAttach.getMd5());
                }
                break;
            case 3:
                attachment = new VideoMessage();
                VideoAttachment videoAttach = (VideoAttachment) message.getAttachment();
                if (null != videoAttach) {
                    content.put("dur", videoAttach.getDuration());
                    content.put("md5", videoAttach.getMd5());
                    content.put("url", videoAttach.getUrl());
                    content.put("size", videoAttach.getSize());
                    content.put("ext", videoAttach.getExtension());
                    content.put("title", videoAttach.getDisplayName());
                }
                break;
            case 4:
                attachment = new VoiceMessage();
                LocationAttachment locAttach = (LocationAttachment) message.getAttachment();
                if (null != locAttach) {
                    content.put("lat", locAttach.getLatitude());
                    content.put("lng", locAttach.getLongitude());
                    content.put("title", locAttach.getAddress());
                }
                break;
            case 6:
                attachment = new FileMessage();
                FileAttachment fileAttach = (FileAttachment) message.getAttachment();
                if (null != fileAttach) {
                    content.put("md5", fileAttach.getMd5());
                    content.put("ext", fileAttach.getExtension());
                    content.put("size", fileAttach.getSize());
                    fileAttach.getExtension();
                    content.put("name", fileAttach.getDisplayName());
                    content.put("url", fileAttach.getUrl());
                }
                break;

            // Returns early so that the generic content below does not replace the raw attachment
            // JSON. With no attachment, the content JSON is left unset.
            case 100:
                attachment = new CustomMessage();
                if (null != attachJson) {
                    attachment.setContentJson(attachJson.toJSONString());
                }
                return attachment;

            // Unlisted types, such as 5, get an empty "{}" content.
            default:
                attachment = new LinkMessage();
                break;
        }
        // Every case except custom reaches this line, so the fields collected in content become
        // the message's content JSON.
        attachment.setContentJson(content.toJSONString());
        return attachment;
    }

    /**
     * The array must be non-null, and an empty one yields an empty list.
     */
    public static List<MaterialBean> parseMaterials(JSONArray files) {
        List<MaterialBean> tempList = new ArrayList<>();
        int fileSize = files.size();
        for (int i = 0; i < fileSize; i++) {
            JSONObject fileJson = files.getJSONObject(i);
            // The id is read as an Integer and passed through String.valueOf(Object), so a missing
            // id becomes the string "null" rather than throwing.
            MaterialBean materialBean = new MaterialBean(
                    fileJson.getString("fileName"),
                    String.valueOf(fileJson.getInteger("id"))
            );
            materialBean.setFileToken(fileJson.getString("fileToken"));
            tempList.add(materialBean);
        }
        return tempList;
    }

    /**
     * Returns null for an empty array, and a null array throws. The list allocated above is
     * discarded in the empty case.
     */
    public static List<MeetingListBean> parseMeetingList(JSONArray meetingList) {
        List<MeetingListBean> tempList = new ArrayList<>();
        if (meetingList.isEmpty()) {
            return null;
        }
        for (int i = 0; i < meetingList.size(); i++) {
            JSONObject meetJson = meetingList.getJSONObject(i);
            MeetingListBean bean = new MeetingListBean();
            bean.setMeetingId(meetJson.getString("meetingId"));
            bean.setMeetingName(meetJson.getString("meetingName"));
            bean.setExpectedStartTime(meetJson.getLong("expectedStartTime"));
            bean.setExpectedEndTime(meetJson.getLong("expectedEndTime"));
            bean.setMeetingType(meetJson.getString("meetingType"));
            bean.setMeetingRoom(meetJson.getString("meetingRoom"));
            bean.setCreatorWorkNumber(meetJson.getString("creatorWorkNumber"));
            // Type 1 tags rows from this parser. parseMeetingSchedules uses 2 and
            // parseTaskMeetings uses 3, so callers can tell sources apart in one merged list.
            bean.setType(1);
            String recoderFlag = meetJson.getString("recordSign");
            bean.setJoinSign(meetJson.getString("joinSign"));
            // This flag and the two below are set only when the key is present. An absent key
            // leaves the bean's default, while any value other than "Y" sets false.
            if (!TextUtils.isEmpty(recoderFlag)) {
                bean.setRecordSign(TextUtils.equals(recoderFlag, "Y"));
            }
            String fileFlag = meetJson.getString("fileSign");
            if (!TextUtils.isEmpty(fileFlag)) {
                bean.setFileSign(TextUtils.equals(fileFlag, "Y"));
            }
            String forceAttend = meetJson.getString("givenSign");
            if (!TextUtils.isEmpty(forceAttend)) {
                bean.setRequired(TextUtils.equals(forceAttend, "Y"));
            }

            //参与人列表置为空的JSONArray
            bean.attendeeUser = new JSONArray();

            String cycleFlag = meetJson.getString("cycleSign");
            // isCycle stays false when cycleSign is absent, which skips the cycleInfo block below.
            boolean isCycle = false;
            if (!TextUtils.isEmpty(cycleFlag)) {
                isCycle = TextUtils.equals(cycleFlag, "Y");
                bean.setCycle(isCycle);
            }

            String draftFlag = meetJson.getString("draftFlag");
            if (!TextUtils.isEmpty(draftFlag)) {
                bean.setDraft(TextUtils.equals(draftFlag, "Y"));
            }

            //如果是周期性会议,使用cycleInfo更新周期数据
            if (isCycle) {
                // cycleInfo must exist whenever cycleSign is "Y". Otherwise the getString calls
                // below are made on null and throw.
                JSONObject cycleInfo = meetJson.getJSONObject("cycleInfo");

                bean.setCycleId(cycleInfo.getString("cycleId"));
                bean.setCycleValue(cycleInfo.getString("cycleType"));
                bean.setCycleDuration(cycleInfo.getString("cycleLength"));

                //以逗号分隔的管理者工号
                String managersList = cycleInfo.getString("managerWorkernumbers");
                if (!TextUtils.isEmpty(managersList)) {
                    // String.split drops trailing empty strings. So "A01,B02" gives two managers,
                    // "A01," gives one, and "," gives an empty array that the length check then
                    // skips.
                    String[] managers = managersList.split(",");
                    if (managers.length > 0) {
                        List<String> cycleManager = new ArrayList<>();
                        for (int k = 0; k < managers.length; k++) {
                            cycleManager.add(managers[k]);
                        }
                        bean.setCycleManager(cycleManager);
                    }
                }

            }

            // This key is snake_case, unlike the camelCase keys read above.
            bean.setMeetingRoomId(meetJson.getString("meeting_room_id"));
            tempList.add(bean);
        }
        return tempList;
    }

    public static List<MeetingListBean> parseTaskMeetings(JSONArray meetingList) {
        List<MeetingListBean> tempList = new ArrayList<>();
        if (meetingList.isEmpty()) {
            return null;
        }
        for (int i = 0; i < meetingList.size(); i++) {
            JSONObject taskJson = meetingList.getJSONObject(i);
            String taskStatus = taskJson.getString("taskStatus");
            // Only tasks whose taskStatus is "2" are kept, so a non-empty input can still produce
            // an empty list.
            if (TextUtils.equals(taskStatus, "2")) {
                MeetingListBean bean = new MeetingListBean();
                bean.setType(3);
                // The task's identifier is read from the key "task" and stored as the meeting id.
                bean.setMeetingId(taskJson.getString("task"));
                bean.setMeetingName(taskJson.getString("tasktitle"));
                bean.setStatus(taskStatus);
                String beginTime = taskJson.getString("beginDate");
                // A missing beginDate becomes 0. endDate has no such guard, so a null or
                // non-numeric value there throws NumberFormatException.
                bean.setExpectedStartTime(TextUtils.isEmpty(beginTime) ? 0 : Long.parseLong(beginTime));
                bean.setExpectedEndTime(Long.parseLong(taskJson.getString("endDate")));
                tempList.add(bean);
            }
        }
        return tempList;
    }

    public static List<MeetingListBean> parseMeetingSchedules(JSONArray meetingList) {
        List<MeetingListBean> tempList = new ArrayList<>();
        if (meetingList.isEmpty()) {
            return null;
        }
        for (int i = 0; i < meetingList.size(); i++) {
            JSONObject taskJson = meetingList.getJSONObject(i);
            MeetingListBean bean = new MeetingListBean();
            bean.setType(2);
            // Schedule entries read startDate and endDate as JSON numbers via getLong, unlike the
            // string dates used for tasks.
            bean.setExpectedStartTime(taskJson.getLong("startDate"));
            bean.setExpectedEndTime(taskJson.getLong("endDate"));
            bean.setMeetingName(taskJson.getString("content"));
            bean.setMeetingId(taskJson.getString("id"));
            tempList.add(bean);
        }
        return tempList;
    }

    public static List<TaskRecorderBean> parseTaskRecorders(JSONArray recordlist) {
        // Returns null for null or empty input, the same convention as parseTaskFeedBacks.
        if (null == recordlist || recordlist.isEmpty()) {
            return null;
        }
        List<TaskRecorderBean> tempList = new ArrayList<>();
        int recoderSize = recordlist.size();
        for (int j = 0; j < recoderSize; j++) {
            TaskRecorderBean bookBean = new TaskRecorderBean();
            // Each field calls getJSONObject(j) again, and every call reads the same element.
            bookBean.setRecoderStatus(recordlist.getJSONObject(j).getString("operationType"));
            String recoderTime = recordlist.getJSONObject(j).getString("operationDate");
            if (!TextUtils.isEmpty(recoderTime)) {
                // The operation date uses the same MM月dd日 formatting as feedback dates.
                // Non-numeric input throws NumberFormatException.
                bookBean.setRecorderTime(TimeUtils.format(Long.parseLong(recoderTime),"MM月dd日"));
            }
            bookBean.setRecorderContent(recordlist.getJSONObject(j).getString("operationDescribe"));
            bookBean.setRecorderName(recordlist.getJSONObject(j).getString("operatorName"));
            bookBean.setRecorderAccount(recordlist.getJSONObject(j).getString("operator"));
            tempList.add(bookBean);
        }
        return tempList;
    }

    /**
     * Returns null for null or empty input, which parseTaskFeedBacks stores directly as the
     * feedback's file list.
     */
    private static List<TaskFileBean> parseTaskFiles(JSONArray files) {
        if (null == files || files.isEmpty()) {
            return null;
        }
        List<TaskFileBean> tempList = new ArrayList<>();
        int fileSize = files.size();
        for (int i = 0; i < fileSize; i++) {
            TaskFileBean fileBean = new TaskFileBean();
            JSONObject jsonObject = files.getJSONObject(i);
            fileBean.setFileID(jsonObject.getString("fileId"));
            fileBean.setFileName(jsonObject.getString("fileName"));
            fileBean.setFileToken(jsonObject.getString("fileToken"));
            tempList.add(fileBean);
        }
        return tempList;
    }


}
