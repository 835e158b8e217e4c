package com.ixvelor.sfim.common.eventbus.pattern;

/**
 * 手势密码保存结果（设置、修改）
 */
public class GesturePwdSaveEvent {

	/**
	 * 服务端返回成功
	 */
	public boolean flag;
}
