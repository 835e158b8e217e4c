/*
 * Carries the loaded participants as plain user id strings with a success flag and message.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import java.util.List;

/**
 * 获取会议参会人
 */

public class MemberLoadEvent {
    public boolean success;
    public List<String> userIds;
    public String message;
}
