/*
 * Requests a new AES key when the cached red-packet key has no expiry or expires within 15
 * minutes, as long as an account is signed in.
 */
package com.ixvelor.sfim.common.task2;

import android.text.TextUtils;

import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.http.redpacket.AesKeyProtocol;
import com.ixvelor.sfim.common.http.redpacket.RedPacketKeyCallback;
import com.ixvelor.sfim.redpacket.model.RedPacketCache;

public class RedPacketRefreshTask implements Task{
	/**
	 * 15 * 60 * 1000 = 900,000 ms.
	 */
	private static long refreshWindowMillis = 15 * 60 * 1000;
	
	@Override
	public void execute() {
		long currentTime = System.currentTimeMillis();
		String expiredTime = RedPacketCache.getExpireTime();
		
		if (!TextUtils.isEmpty(expiredTime)) {
			// A key that expires in 600,000 ms is not skipped, since 600,000 is not above 900,000.
			// An expiry already in the past gives a negative difference, so that key is refreshed
			// too.
			if (Long.parseLong(expiredTime) - currentTime > refreshWindowMillis)  return;
		}
		
		if (TextUtils.isEmpty(AccountManager.getAccount()))  return;
		
		// The callback ignores both outcomes, so this task neither retries nor reports a failed
		// fetch.
		new AesKeyProtocol(new RedPacketKeyCallback() {
			@Override
			public void onSuccess(String statusCode) {
				
			}

			@Override
			public void onFailure(String statusCode) {
				
			}
		}).execute();
	}
}
