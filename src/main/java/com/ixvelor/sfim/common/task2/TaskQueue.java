/*
 * A TimerTask that holds at most one task per concrete class and runs them in insertion order on
 * each tick.
 */
package com.ixvelor.sfim.common.task2;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class TaskQueue extends TimerTask {
	private List<Task> tasks;
	
	public TaskQueue() {
		tasks = new ArrayList<Task>();
	}
	
	private boolean containsTaskType(Task task) {
		for (int index = 0; index < tasks.size(); ++index)
		{
			Task tmp = tasks.get(index);
			// Exact runtime classes are compared, so two instances of one class never both queue,
			// but a subclass counts as a different type.
			if (task.getClass() == tmp.getClass())
				return true;
		}
		
		return false;
	}
	
	public void addTask(Task task) {
		if (containsTaskType(task)) return;
		
		tasks.add(task);
	}

	@Override
	public void run() {
		Task task;

		// Tasks run one after another on the Timer's single thread, so a slow task delays the
		// rest.
		for (int index = 0; index < tasks.size(); ++index) {
			task = tasks.get(index);
			task.execute();
		}
	}
}
