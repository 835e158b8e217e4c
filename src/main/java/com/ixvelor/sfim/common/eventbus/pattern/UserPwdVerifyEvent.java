package com.ixvelor.sfim.common.eventbus.pattern;

/**
 * 账号密码校验结果（找回手势密码）
 */
public class UserPwdVerifyEvent {

	/**
	 * 服务端返回成功
	 */
	public boolean flag;
}
