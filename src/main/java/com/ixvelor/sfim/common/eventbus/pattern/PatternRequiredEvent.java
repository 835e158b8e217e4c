package com.ixvelor.sfim.common.eventbus.pattern;

/**
 * 是否需要手势密码
 */
public class PatternRequiredEvent {

	/**
	 * 是否需要手势密码
	 */
	public boolean flag;
}
