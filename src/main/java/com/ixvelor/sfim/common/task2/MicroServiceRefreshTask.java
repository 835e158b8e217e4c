/*
 * Refreshes the carousel store at most once a day for a signed-in user, tracking the last run as a
 * millisecond timestamp string in the settings preferences.
 */
package com.ixvelor.sfim.common.task2;

import android.text.TextUtils;

import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.main.manager.CarouselStore;
import com.ixvelor.sfim.utils.PreferenceUtil;

public class MicroServiceRefreshTask implements Task {
	@Override
	public void execute() {
		long currentTime = System.currentTimeMillis();
		String lastRefreshTime = PreferenceUtil.getString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), "MICRO_SERVICE_REFRESH");
		String account = AccountManager.getAccount();
		
		if (TextUtils.isEmpty(account))  return;
		
		// 24 * 60 * 60 * 1000 = 86,400,000 ms. With a last run at 1,000,000, a refresh happens
		// only once now exceeds 87,400,000. The timestamp is stored right after refresh() is
		// called, without checking its outcome.
		if (TextUtils.isEmpty(lastRefreshTime) || currentTime - Long.parseLong(lastRefreshTime) > 24 * 60 * 60 * 1000) {
			CarouselStore.refresh(true);
			PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), "MICRO_SERVICE_REFRESH", String.valueOf(currentTime));
		}
	}
}
