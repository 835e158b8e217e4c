/*
 * Handle returned by launch for cancelling a task or asking whether it still runs. cancel marks
 * the subscription even when the task has already finished, where the task's own cancel does
 * nothing, so isCancelled only reports that cancel was called.
 */
package evvirel.commons.ui.async;

/**
 * AsyncTaskRunner.launch返回的订阅,用于取消任务或查询任务是否仍在运行.
 */
public class Subscription {
	
	private AsyncProgress<?> task;
	private boolean cancelled;

	Subscription(AsyncProgress<?> task) {
		if(task==null){
			throw new NullPointerException();
		}
		this.task = task;
	}
	
	public void cancel(){
		cancelled=true;
		task.cancel();
	}

	public boolean isCancelled(){
		return cancelled;
	}
	
	public boolean isRunning(){
		return task.isRunning();
	}
}
