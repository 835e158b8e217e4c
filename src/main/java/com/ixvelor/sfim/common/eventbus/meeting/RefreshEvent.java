package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 刷新待办信息事件
 */

public class RefreshEvent {
}
