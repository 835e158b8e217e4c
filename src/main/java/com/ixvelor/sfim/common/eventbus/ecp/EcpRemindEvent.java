/*
 * Nests reminder data two levels deep: a success flag and one data block, which holds a total
 * count and an array of items, each with a subject and a creation time.
 */
package com.ixvelor.sfim.common.eventbus.ecp;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.Date;

/**
 * OA待办事件
 */

public class EcpRemindEvent implements GsonObject {
    public boolean success;
    public EcpRemindData data;

    /**
     * totalCount is its own field, so nothing here keeps it equal to taskList.length; loop over
     * the array length, not the count.
     */
    public static class EcpRemindData implements GsonObject {
        public int totalCount;
        public EcpRemindData.DataItem[] taskList;

        public static class DataItem implements GsonObject {
            public String subject;
            public Date createTime;
        }
    }
}
