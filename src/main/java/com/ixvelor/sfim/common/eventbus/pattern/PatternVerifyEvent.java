package com.ixvelor.sfim.common.eventbus.pattern;

/**
 * 手势密码校验事件
 */
public class PatternVerifyEvent {
	
	/**
	 * 校验是否正确（废弃）
	 */
	public boolean valid;
	/**
	 * 密码返回状态
	 */
	public Status status;
	
	/**
	 * Status supersedes the deprecated valid flag, so listeners should branch on status rather
	 * than valid.
	 */
	public enum Status {
		/**
		 * 锁定
		 */
		LOCK,
		/**
		 * 密码输错误
		 */
		PWD_ERROR,
		/**
		 * 成功
		 */
		SUCCESS,
		/**
		 * 未设置手势密码
		 */
		NO_PWD
	}
	
	/**
	 * 错误信息
	 */
	public String message;
}
