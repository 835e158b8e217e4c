/*
 * Requests one page of schedule tasks, filtered by role, status and scope, and posts them as a
 * TaskListEvent. The constructor keeps the filter and paging values as strings. packData turns
 * them into a JSON body and sets the method and content type codes. Both callback paths build the
 * event through FileListParser from taskRole and taskStatus. On success the callback maps each
 * taskDatas entry to a TaskDetailBean and copies dataTotal into count when present.
 */
package com.ixvelor.sfim.common.http.meeting;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.TaskListEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.convert.FileListParser;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.meeting.model.TaskDetailBean;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class TaskPageListRequest extends BaseHttpRequest {

    private final String tag = TaskPageListRequest.class.getSimpleName();

    private String taskRole;

    private String pageSize;

    private String pageNum;

    private String isAll;

    private String taskStatus;

    public TaskPageListRequest(String taskRole, String pageSize, String pageNum, String isAll, String taskStatus) {
        this.taskRole = taskRole;
        this.pageSize = pageSize;
        this.pageNum = pageNum;
        this.isAll = isAll;
        this.taskStatus = taskStatus;
        mUrl = CurrentOperatorHolder.current.getBamsBase()+"/rest/schedule/task/page/list";
    }

    @Override
    public void packData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("taskRole", taskRole);
        jsonObject.put("isAll", isAll);
        jsonObject.put("taskStatus", taskStatus);
        // A local copy is used so the stored pageNum is never changed and repeated packData calls
        // send the same values.
        String pageNum = this.pageNum;
        // An empty pageSize resets paging to the first page of 20, ignoring the given pageNum. For
        // example, pageSize "" with pageNum "3" sends pageSize "20" and pageNum "1", while
        // pageSize "10" with pageNum "3" sends both unchanged.
        if (TextUtils.isEmpty(pageSize)) {
            jsonObject.put("pageSize", "20");
            pageNum = "1";
        } else {
            jsonObject.put("pageSize", pageSize);
        }
        jsonObject.put("pageNum", pageNum);
        // All values travel as strings inside a single JSON body rather than as separate form
        // parameters.
        params.putJsonParams(jsonObject.toJSONString());

        mMethod = 1;
        mContentType = 1;

        mCallback = new TaskPageListCallback();
    }

    class TaskPageListCallback extends HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            TaskListEvent event = FileListParser.createMeetingEvent(taskRole, taskStatus);
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] bytes) {
            String res = new String(bytes);
            // The event is created before parsing, so the success path and the error path both
            // post an event of the type chosen from taskRole and taskStatus.
            TaskListEvent event = FileListParser.createMeetingEvent(taskRole, taskStatus);
            try {
                JSONObject jsonObject = JSONObject.parseObject(res);
                // 查询成功
                if (TextUtils.equals(jsonObject.getString("result"), "Y")) {
                    // A non-"Y" result skips this block, so success keeps whatever value the event
                    // was created with.
                    event.success = true;
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONArray taskDataList = dataObject.getJSONArray("taskDatas");
                    // On a "Y" result, tasks is always a non-null list, empty when taskDatas is
                    // missing or empty.
                    event.tasks = new ArrayList<>();
                    if (taskDataList != null && !taskDataList.isEmpty()) {
                        int size = taskDataList.size();
                        for (int i = 0; i < size; i++) {
                            JSONObject jsobTaskData = taskDataList.getJSONObject(i);
                            // Only a taskStatus of "1" marks a task finished; any other value,
                            // including null, counts as unfinished. Urgency is read as an Integer,
                            // and the other fields are copied as strings.
                            TaskDetailBean task = new TaskDetailBean();
                            // 待办id
                            task.setTaskID(jsobTaskData.getString("id"));
                            // 开始时间
                            task.setTaskBeginTime(jsobTaskData.getString("beginDate"));
                            // 结束时间
                            task.setTaskEndTime(jsobTaskData.getString("endDate"));
                            // 待办标题
                            task.setTaskTitle(jsobTaskData.getString("taskTitle"));
                            // 待办状态
                            task.setFinished(TextUtils.equals("1", jsobTaskData.getString("taskStatus")));
                            // 待办紧急程度
                            task.setTaskExigenceLevel(jsobTaskData.getInteger("urgent"));
                            // 待办创建人
                            task.setTaskCreator(jsobTaskData.getString("creator"));
                            // 待办创建人名称
                            task.setCreatorName(jsobTaskData.getString("creatorName"));
                            // 待办执行人名称
                            task.setExecutorName(jsobTaskData.getString("executorName"));
                            // 待办执行人工号
                            task.setTaskExecutorAccount(jsobTaskData.getString("executor"));
                            event.tasks.add(task);
                        }
                    }
                    // count is set only when dataTotal is present; otherwise it keeps the event's
                    // initial value.
                    if (dataObject.containsKey("dataTotal")) {
                        event.count = dataObject.getInteger("dataTotal");
                    }
                }
            } catch (Exception e) {
                // A parse error, including a body that parses to null, is logged and marks
                // failure. The post below follows the catch, so it runs on every path that does
                // not rethrow.
                LogUtil.error(tag, LogUtil.getStackTrace(e));
                event.success = false;
            }
            EventBus.getDefault().post(event);
        }
    }
}
