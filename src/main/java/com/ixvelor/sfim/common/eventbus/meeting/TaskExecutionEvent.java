package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 执行人列表查询结果
 */

public class TaskExecutionEvent extends TaskListEvent {

}
