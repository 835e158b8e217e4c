package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.meeting.model.PendingTaskBean;

import java.util.List;

/**
 * 获取记录人信息结果
 */

public class RecorderInfoEvent {
    public boolean success;
    /** Transport failure text. */
    public String msg;
    /** Summary text (HTML). */
    public String recordContent;
    /** "Y" when the summary has an attachment, whose id is fileId. */
    public String fileSign;
    public String fileId;
    /** "Y" when the summary may be shared. */
    public String shareSign;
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
