/*
 * One unit of periodic work that TaskQueue runs on each timer tick.
 */
package com.ixvelor.sfim.common.task2;

/**
 * 抽象任务
 *
 */
public interface Task {
	public void execute();
}
