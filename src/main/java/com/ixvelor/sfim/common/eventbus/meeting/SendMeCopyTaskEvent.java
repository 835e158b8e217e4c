package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 抄送给我的任务结果
 */

public class SendMeCopyTaskEvent extends TaskListEvent {

}
