/*
 * Loads the full detail of one task, converts it into a TaskDetailBean and publishes it in a
 * GetTaskEvent. The event also carries the caller's role on the task and the participant accounts
 * missing from the local contact cache. packData builds the body and also resets the per-request
 * state in participantAccounts and myRole. The callback then fills that state through
 * buildParticipants and addParticipant while it parses. Because that state lives on the request
 * object, packData has to run before the reply is parsed, and one instance serves one call at a
 * time.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.GetTaskEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.convert.FileListParser;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.meeting.model.TaskDetailBean;
import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询任务详情
 * 
 */
public class GetTaskRequest extends BaseHttpRequest {

    private String taskId;
    /**
     * Holds the accounts named on the task that BuddyManager does not know, with no duplicates or
     * empty values. It is handed to the event so the caller can look them up.
     */
    private JSONArray participantAccounts;//参与人帐号
    /**
     * Starts at "4" in packData and is overwritten as buildParticipants finds the current account.
     */
    private String myRole;//参与角色  1-创建人  2-执行人 3-参与人  4-非相关人员
    
    public GetTaskRequest(String taskId) {
        this.taskId = taskId;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() 
                + "/mtask/getTask";
    }
    
    /**
     * Returns the raw string unchanged when it is a non-negative number, and null when it is empty
     * or negative. For example "1500" stays "1500" and "-1" becomes null. A non-numeric value
     * throws NumberFormatException, which the callback's catch turns into a failed event.
     */
    private String parseTaskTime(String time) {
        if(TextUtils.isEmpty(time)) {
            return null;
        }
        long l = Long.parseLong(time);
        if(l < 0) {
            return null;
        }
        return time;
    }
    
    /**
     * Builds the participant list in a fixed order. The creator comes first, flagged as creator.
     * Next comes the executor if different from the creator, then each listed participator that is
     * neither. myRole takes the last match. If the current account is the executor and someone
     * else is the creator, the role becomes "2". If the current account is both creator and
     * executor, the executor branch is skipped and the role stays "1".
     */
    private List<ParticipantsBean> buildParticipants(JSONArray ns, 
            String creator, String executor) {
        List<ParticipantsBean> beans = new ArrayList<>();
        ParticipantsBean pb = new ParticipantsBean(1, creator, false);
        pb.setCreator(true);
        beans.add(pb);
        String myAccount = AccountManager.getAccount();
        if(TextUtils.equals(myAccount, creator)) {
            myRole = "1";
        }
        if(!TextUtils.equals(creator, executor)) {
            beans.add(new ParticipantsBean(1, executor, false));
            if(TextUtils.equals(myAccount, executor)) {
                myRole = "2";
            }
        }
        
        // Both accounts are offered to the cache check even when they are equal. The contains
        // check in addParticipant keeps the collected list free of duplicates.
        addParticipant(creator);
        addParticipant(executor);
        int size = ns.size();
        for(int i = 0; i < size; i++) {
            String worknumber = ns.getString(i);
            // Participators equal to the creator or executor are skipped, so those two are never
            // listed twice.
            if(!TextUtils.equals(creator, worknumber) 
                    && !TextUtils.equals(executor, worknumber)) {
                if(TextUtils.equals(myAccount, worknumber)) {
                    myRole = "3";
                }
                beans.add(new ParticipantsBean(1, worknumber, false));
                addParticipant(worknumber);
            }
        }
        return beans;
    }
  //账号不在本地联系人中时才加入列表
    private void addParticipant(String value) {
        if(TextUtils.isEmpty(value)) {
            return;
        }
        if(participantAccounts.contains(value)) {
            return;
        }
        if(!BuddyManager.getInstance().hasBuddy(value)) {
            participantAccounts.add(value);
        }
    }


    @Override
    public void packData() {
        JSONObject json = new JSONObject();
        json.put("taskId", taskId);
        
        params.putJsonParams(json.toJSONString());
        mMethod = 1;// POST
        mContentType = 1;// JSON
        mCallback = new GetTaskCallback();
        
        // These resets make the collected accounts and the role reflect only the reply to this
        // request. Without them a reused instance would carry the previous task's participants and
        // role.
        participantAccounts = new JSONArray();
        myRole = "4";
    }
    

    class GetTaskCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            GetTaskEvent event = new GetTaskEvent();
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String result = new String(t);
            GetTaskEvent event = new GetTaskEvent();
            try {
                JSONObject json = JSONObject.parseObject(result);
                boolean success = TextUtils.equals("Y", json.getString("result"));
                if (success) {
                    event.success = true;
                    TaskDetailBean task = new TaskDetailBean();
                    JSONObject data = json.getJSONObject("data");
                    task.setTaskID(data.getString("taskId"));
                    // A taskStatus of "1" marks the task finished. Any other value, including a
                    // missing one, leaves it unfinished.
                    task.setFinished(TextUtils.equals(
                            "1", data.getString("taskStatus")));
                    task.setTaskTitle(data.getString("taskTitle"));
                    //TODO 此处设值了执行人账号但未设值姓名
                    task.setTaskExecutorAccount(data.getJSONArray("executors").isEmpty() ? "0": 
                            data.getJSONArray("executors").getString(0));//执行人 
                    // The executor account set just above is the first entry of executors, or "0"
                    // when the array is empty. buildParticipants compares against that single
                    // value, not against the full array stored here.
                    task.setExecutors(data.getJSONArray("executors"));//执行人
                    task.setTaskBeginTime(parseTaskTime(data.getString("beginDate")));//开始时间
                    // The end date is stored as received, while the begin and remind dates go
                    // through parseTaskTime.
                    task.setTaskEndTime(data.getString("endDate"));//结束时间
                    // urgent and remindType must be numeric strings. A missing or non-numeric
                    // value throws, and the whole task is reported as a failure.
                    task.setTaskExigenceLevel(Integer.parseInt(data.getString("urgent")));//紧急程度
                    task.setTaskRemark(data.getString("taskContent"));
                    task.setTaskRemindType(Integer.parseInt(data.getString("remindType")));//提醒Type
                    task.setTaskRemindTime(parseTaskTime(data.getString("remindDate")));//提醒时间
                    task.setTaskCreator(data.getString("creator"));//创建人
                    task.setCreatorName(data.getString("creatorName"));
                    //参与人            后台返回的数据！！！
                    task.setTaskParticipants(buildParticipants(data.getJSONArray("participators"), 
                            data.getString("creator"), task.getTaskExecutorAccount()));
                    // The feedback list is parsed with this request's taskId, not with the id from
                    // the reply.
                    task.setTaskReplyList(FileListParser.parseTaskFeedBacks(
                            data.getJSONArray("feedbacks"), taskId));//回复列表
                    task.setTaskRecorderList(FileListParser.parseTaskRecorders(
                            data.getJSONArray("optHistorys")));
                    event.task = task;
                    // The event gets the same array that buildParticipants filled during this
                    // parse.
                    event.participantAccounts = participantAccounts;
                    event.role = myRole;
                } else {
                    event.success = false;
                }
            } catch (Exception e) {
                Logger2.error(GetTaskRequest.class, "Exception.", e);
                event.success = false;
            } finally {
                EventBus.getDefault().post(event);
            }
        }
    }
}
