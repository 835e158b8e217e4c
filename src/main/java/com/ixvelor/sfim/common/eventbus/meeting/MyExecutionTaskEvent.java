package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 协办任务列表结果
 */

public class MyExecutionTaskEvent extends TaskListEvent {

}
