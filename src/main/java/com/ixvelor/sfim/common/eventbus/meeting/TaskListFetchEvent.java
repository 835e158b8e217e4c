/*
 * Adds nothing to TaskListEvent; its own class lets a receiver tell this result from the other
 * task list results.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

public class TaskListFetchEvent extends TaskListEvent{

}
