package com.ixvelor.sfim.common.eventbus.pattern;

/**
 * 忘记手势密码后重新设置的结果
 */
public class ForgetGesturePwdEvent {

	/**
	 * 服务端返回成功
	 */
	public boolean flag;
}
