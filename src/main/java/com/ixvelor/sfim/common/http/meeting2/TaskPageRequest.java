/*
 * Fetches one page of the current user's tasks, filtered by role, status and an all-tasks flag,
 * and publishes the parsed list in a TaskListEvent. The constructor stores raw string arguments.
 * packData converts them into the numbers the endpoint expects, applying defaults and the
 * all-tasks override. The callback parses each entry with parseTask. The event object comes from
 * FileListParser.createMeetingEvent, keyed by role type and status, on failure as well as success,
 * so subscribers can tell which list a reply belongs to.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.TaskListEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.convert.FileListParser;
import com.ixvelor.sfim.meeting.model.TaskDetailBean;
import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

import java.util.ArrayList;

/**
 * 分页查询任务列表
 * 
 */
public class TaskPageRequest extends BaseHttpRequest {

    private String pageNum;        //当前页数
    private String pageSize;       //每页数据条数
    private String taskRoleType;   //0-创建的任务 1-执行的任务  2-参与的任务
    private String isAll;          //是否展示全部
    private String taskStatus;     //状态
    
    public TaskPageRequest(String taskRoleType, String pageSize, String pageNum, 
            String isAll, String taskStatus) {
        this.taskRoleType = taskRoleType;
        this.pageSize = pageSize;
        this.pageNum = pageNum;
        this.isAll = isAll;
        this.taskStatus = taskStatus;
        
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() 
                + "/mtask/page/list";
    }
    
    /**
     * Copies only the summary fields of a list entry. A taskStatus of "1" means finished, and
     * urgent is read as an Integer rather than parsed from a string.
     */
    private TaskDetailBean parseTask(JSONObject json) {
        TaskDetailBean task = new TaskDetailBean();
        task.setTaskID(json.getString("taskId"));
        task.setTaskBeginTime(json.getString("beginDate"));
        task.setTaskEndTime(json.getString("endDate"));
        task.setTaskTitle(json.getString("taskTitle"));
        task.setFinished(TextUtils.equals("1",
                json.getString("taskStatus")));
        task.setTaskExigenceLevel(json.getInteger("urgent"));
        task.setTaskCreator(json.getString("creator"));
        task.setCreatorName(json.getString("creatorName"));
        task.setExecutorName(json.getString("executorName"));
        task.setTaskExecutorAccount(json.getString("executor"));
        return task;
    }


    @Override
    public void packData() {
        JSONObject json = new JSONObject();

        // When pageSize is empty, the first page of 20 is requested and pageNum is ignored.
        // Otherwise pageNum must be a numeric string, or Integer.parseInt throws here before any
        // request is sent.
        String size;
        if(TextUtils.isEmpty(this.pageSize)){
        	json.put("pageNum", Integer.parseInt("1"));
        	size = "20";
        }else{
        	json.put("pageNum", Integer.parseInt(pageNum));
        	size = pageSize;
        }
        json.put("pageSize", Integer.parseInt(size));
        json.put("isAll", isAll);// 是否展示全部
        json.put("taskStatus", taskStatus);// 状态
        // Maps the caller's role codes to the server's: "0" to 1, "1" to 2 and "2" to 3. Any other
        // value sends 99.
        int role = 99;
        if(TextUtils.equals("1", taskRoleType)) {
            role = 2;//执行人
        } else if(TextUtils.equals("0", taskRoleType)) {
            role = 1;//创建人
        } else if(TextUtils.equals("2", taskRoleType)) {
            role = 3;//参与人
        }
        json.put("taskRole", role);
        // This check runs after the paging values are set, so it overrides them. For example,
        // taskRoleType "0", pageSize "" and isAll "true" give pageNum 1, pageSize 10000 and
        // taskRole 1.
        if(TextUtils.equals("true", isAll)) {
        	//展示全部时一次取回所有数据
        	json.put("pageNum", Integer.parseInt("1"));
        	json.put("pageSize", 10000);
        }
        params.putJsonParams(json.toJSONString());
        mMethod = 1;// POST
        mContentType = 1;// JSON
        mCallback = new TaskPageCallback();
    }
    

    class TaskPageCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            TaskListEvent event = FileListParser.createMeetingEvent(taskRoleType, taskStatus);
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String result = new String(t);
            TaskListEvent event = FileListParser.createMeetingEvent(taskRoleType, taskStatus);
            try {
                JSONObject json = JSONObject.parseObject(result);
                boolean success = TextUtils.equals("Y", json.getString("result"));
                if (success) {
                    event.success = true;
                    JSONObject data = json.getJSONObject("data");
                    // dataTotal is optional. Without it event.count keeps whatever value
                    // createMeetingEvent gave it.
                    if(data.containsKey("dataTotal")) {
                        event.count = data.getIntValue("dataTotal");
                    }
                    JSONArray array = data.getJSONArray("taskDatas");
                    // A new list replaces any list already in the event. Entries are added in the
                    // order the server returned them.
                    event.tasks = new ArrayList<TaskDetailBean>();
                    for(int i = 0; i < array.size(); i++){
                        JSONObject taskJson = array.getJSONObject(i);
                        event.tasks.add(parseTask(taskJson));
                    }
                } else {
                    event.success = false;
                }
            } catch (Exception e) {
                Logger2.error(TaskPageRequest.class, "Exception.", e);
                // A parse error posts the event as a failure; the tasks list may already have been
                // replaced.
                event.success = false;
            } finally {
                EventBus.getDefault().post(event);
            }
        }
    }
}
