/*
 * Request body that names a task by taskId and lists its new executors. Each executor carries an
 * account, a name and a Long timestamp that may be null.
 */
package com.ixvelor.sfim.meeting.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

/**
 * Body that replaces the executors of a task.
 */
public class UpdateTaskOperatorParams implements GsonObject {
    public String taskId;
    public List<ExecutorInfo> executors;

    public static class ExecutorInfo implements GsonObject {
        public String account;
        public String name;
        /** The buddy's company id. */
        public Long timestamp;
    }
}
