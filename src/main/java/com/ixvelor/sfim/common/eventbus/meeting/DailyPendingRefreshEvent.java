package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 刷新日程待办页面
 */

public class DailyPendingRefreshEvent {
}
