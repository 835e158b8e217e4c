package com.ixvelor.sfim.common.eventbus.pattern;

/**
 * 手势密码关闭事件
 */
public class PatternCloseEvent {

	/**
	 * 手势密码关闭事件
	 */
	public boolean flag;
}
