/*
 * Base for one-shot tasks: the final execute() always hands off to the subclass's run().
 */
package com.ixvelor.sfim.common.task;

public abstract class BaseTask {

	protected abstract void run();

	public final void execute() {
		run();
	}
}
