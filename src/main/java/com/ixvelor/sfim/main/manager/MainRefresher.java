package com.ixvelor.sfim.main.manager;

import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.utils.PreferenceUtil;

import evvirel.commons.ui.GenericActivity;

/**
 * Reloads the main screen's server data after an account or company switch.
 */
public class MainRefresher {

    /**
     * Syncs the services (and carousel) of the account now and records the time, so the periodic
     * MicroServiceRefreshTask counts its 24 hours from here; the screens showing the personal info
     * (the Me tab's company among it) reload it.
     */
    public static void refresh() {
        CarouselStore.refresh(true);
        PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(),
                "MICRO_SERVICE_REFRESH", String.valueOf(System.currentTimeMillis()));
        GenericActivity.sendRefreshBroadcast(NimApplication.getInstance(), "update_personal_info", null);
    }
}
