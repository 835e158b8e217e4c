package com.ixvelor.sfim.main.manager;

import org.json.JSONObject;

import java.util.List;

/**
 * The account's micro services as message sources: a service push names its system by syskey,
 * and the stored service rows of that syskey give its name (sysname) and logo (host +
 * smallpicfile).
 */
public class ServiceListManager {

    private static final ServiceListManager instance = new ServiceListManager();

    private ServiceListManager() {
    }

    public static ServiceListManager getInstance() {
        return instance;
    }

    /** The stored service rows of syskey; empty when the account has no such service. */
    public List<JSONObject> getNotificationsByType(String syskey) {
        return AppManager.getInstance().getServiceList(syskey);
    }
}
