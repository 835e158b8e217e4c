package com.ixvelor.sfim.common.task;

/**
 * Base for one-shot network actions; each subclass stores its arguments and builds the request in
 * run.
 */
public abstract class BaseTask {

	protected abstract void run();

	/**
	 * Final so that every task goes through this single entry point.
	 */
	public final void execute() {
		run();
	}

	// Other names callers use for execute().

	public final void execute2() {
		run();
	}

	public final void send() {
		run();
	}

	public final void start() {
		run();
	}

	public final void submit() {
		run();
	}

	public final void request() {
		run();
	}
}
