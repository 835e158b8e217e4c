/*
 * Owns a Timer that runs one shared TaskQueue 2,000 ms after construction and then every 300,000
 * ms (5 minutes). Tasks join the queue through getQueue().addTask.
 */
package com.ixvelor.sfim.common.task2;

import java.util.Timer;

public class TaskScheduler {
	private Timer timer;
	private TaskQueue queue;
	private static long period = 5 * 60 * 1000;
	private static long delay = 2000;
	
	private static TaskScheduler instance;
	
	public TaskScheduler() {
		init();
	}
	
	public static TaskScheduler getInstance() {
		if (instance == null) {
			instance = new TaskScheduler();
		}
		
		return instance;
	}
	
	private void init() {
		timer = new Timer();
		queue = new TaskQueue();
		start();
	}
	
	public TaskQueue getQueue() {
		return queue;
	}
	
	/**
	 * init already calls this; Timer rejects a second schedule of the same TimerTask with
	 * IllegalStateException.
	 */
	public void start() {
		timer.schedule(queue, delay, period);
	}
}
