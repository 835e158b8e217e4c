package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 获取指派给我的任务结果
 */
public class TaskDataEvent extends TaskListEvent{
}
