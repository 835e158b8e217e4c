package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 获取指派给我的任务的结果
 */

public class TaskListPageEvent extends TaskListEvent{

}
