/*
 * Adds participants to a task on the server and posts a TaskAddParticipatorsEvent with the
 * outcome. The constructor keeps the task id and the participant list. packData does not call
 * super.packData first. It builds a body with the signed-in account as operator, the task id, and
 * one object per participant. The callback sets success from the result flag, and event.message
 * carries the server's msg or the transport's error text.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.TaskAddParticipatorsEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import java.util.List;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class TaskAddParticipatorsRequest extends BaseHttpRequest {

    private String taskId;
    /**
     * Each entry becomes its own participator object, and the list must be non-null when packData
     * runs.
     */
    private List<String> participators;

    public TaskAddParticipatorsRequest(String taskId, List<String> participators) {
        this.taskId = taskId;
        this.participators = participators;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/mtask/add/participators";
    }

    /**
     * 打包请求参数
     */
    @Override
    public void packData() {
        // Example body for task T1 and participants [A, B]: {"operator": <account>, "taskId":
        // "T1", "participators": [{"userWorkNumber": "A"}, {"userWorkNumber": "B"}]}. An empty
        // list sends an empty participators array.
        JSONObject jo = new JSONObject();
        jo.put("operator", AccountManager.getAccount());
        jo.put("taskId", taskId);
        JSONArray array = new JSONArray();
        int len = participators.size();
        for (int i = 0; i < len; i++) {
            JSONObject item = new JSONObject();
            item.put("userWorkNumber", participators.get(i));
            array.add(item);
        }
        jo.put("participators", array);
        params.putJsonParams(jo.toJSONString());

        mMethod = 1;
        mContentType = 1;
        mCallback = new TaskAddParticipatorsCallback();
    }

    class TaskAddParticipatorsCallback extends HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            TaskAddParticipatorsEvent event = new TaskAddParticipatorsEvent();

            event.success = false;
            // The transport's error text is forwarded as is, unlike the localized messages in the
            // share requests.
            event.message = strMsg;

            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            // Base success handling runs before this class parses the body.
            super.onSuccessInAsync(t);
            String str = new String(t);
            TaskAddParticipatorsEvent event = new TaskAddParticipatorsEvent();
            try {
                JSONObject jo = JSONObject.parseObject(str);

                // jo is not null-checked, so a null parse throws here and the catch reports
                // failure with no message set.
                if (TextUtils.equals("Y", jo.getString("result"))) {
                    event.success = true;
                } else {
                    event.success = false;
                    event.message = jo.getString("msg");
                }
            } catch (Exception e) {
                Logger2.error(TaskAddParticipatorsRequest.class, "Exception.", e);
                event.success = false;
            } finally {
                EventBus.getDefault().post(event);
            }
        }
    }
}
