package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 我发布的任务列表结果
 */

public class MyPublishedTaskEvent extends TaskListEvent {

}
