/*
 * Calls CasUtils.exchangeTgt() when the stored expiry time, in epoch milliseconds, is missing
 * nothing and falls within 72 hours, but only for a signed-in account.
 */
package com.ixvelor.sfim.common.task2;

import android.text.TextUtils;

import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.cas.auth.CasUtils;
import com.ixvelor.sfim.utils.PreferenceUtil;

/**
 * 检查Service Ticket是否即将失效，如果距离失效时间不足3天，就自动调用交换Ticket的接口，更新失效时间
 *
 */
public class SessionExpiryTask implements Task {
	/**
	 * 72 * 60 * 60 * 1000 = 259,200,000, which still fits in an int.
	 */
	private final int expiryMillis = 72 * 60 * 60 * 1000;
	
	@Override
	public void execute() {
		String exp = PreferenceUtil.getString(NimApplication.getInstance(), "SFEXP", "expiredTime");
		
		if (TextUtils.isEmpty(exp)) return;
		
		String account = AccountManager.getAccount();
		
		if (TextUtils.isEmpty(account)) return;
		
		long expiryTime = Long.parseLong(exp);
		
		// An expiry already in the past gives a negative difference, so an exchange is attempted
		// then as well.
		if (expiryTime - System.currentTimeMillis() < expiryMillis) {
			CasUtils.exchangeTgt();
		}
	}
}
