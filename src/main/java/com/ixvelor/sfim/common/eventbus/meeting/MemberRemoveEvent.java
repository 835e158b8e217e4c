/*
 * Reports removal of one participant, named by userId, with success and message fields.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 删除参会人结果
 */

public class MemberRemoveEvent {
    public boolean success;
    public String userId;
    public String message;
}
