/*
 * Carries its users as an untyped fastjson JSONArray beside success and message, so receivers read
 * each entry themselves.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import com.alibaba.fastjson.JSONArray;

/**
 * 会议查看人员列表
 */
public class FollowUserListEvent {

    public boolean success;
    public String message;
    public JSONArray userIds; // 会议查看人员列表
}
