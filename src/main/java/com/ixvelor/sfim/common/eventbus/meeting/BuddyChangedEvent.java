package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 通讯录更新事件
 */
public class BuddyChangedEvent {
}
