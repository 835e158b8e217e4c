package com.ixvelor.sfim.common.eventbus.pattern;

/**
 * 控制手势密码入口界面显示
 */
public class PatternEntryEvent {

	/**
	 * 控制手势密码入口界面显示
	 */
	public boolean flag;
}
