/*
 * Carries a room list as a fastjson JSONArray, so its elements are untyped and receivers read each
 * entry's keys themselves.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import com.alibaba.fastjson.JSONArray;

public class BoardroomListEvent {
    public boolean success;
    public String message;
    public JSONArray rooms;
}
