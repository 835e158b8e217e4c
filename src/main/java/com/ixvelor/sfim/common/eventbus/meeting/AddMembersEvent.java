/*
 * Reports the result of adding members, with the affected user ids as a list beside the success
 * flag and message.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import java.util.List;

/**
 * 增加参会人结果
 */

public class AddMembersEvent {
    public boolean success;
    public List<String> userIds;
    public String message;
}
