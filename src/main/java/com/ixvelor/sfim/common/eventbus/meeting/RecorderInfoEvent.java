package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.meeting.model.PendingTaskBean;

import java.util.List;

/**
 * 获取记录人信息结果
 */

public class RecorderInfoEvent {
    public String id;
    public String name;
    public String phone;
    public String email;
    public String department;
    /**
     * Null by default, so receivers must check before iterating either list.
     */
    public List<ParticipantsBean> participants = null;
    public List<PendingTaskBean> pendingTasks = null;
    /**
     * Has no success flag; absent lists are the only failure sign.
     */
    public boolean isRecorder;
}
