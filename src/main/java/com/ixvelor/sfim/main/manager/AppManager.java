/*
 * Keeps one process-wide instance bound to the current account. Its database access object is
 * opened lazily on first use and is dropped with the instance by release or clear. Lists come from
 * the dao on each call, and the filters by add status, new mark or order parse each row's extend1
 * again. Changes to local state go back through updateExtend as a whole new extend1 text. Feature
 * settings bypass the table and go straight to the preference file.
 */
package com.ixvelor.sfim.main.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.utils.PreferenceUtil;
import com.veldetra.core.manifest.appdb.AppDao;
import com.veldetra.core.manifest.appdb.AppDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import evvirel.commons.util.Logger2;

/**
 * Micro services (apps) of the current account and the account's feature settings.
 * <p>
 * Services live in the per-account "applist" table ({@link AppDao}); each row's extend1 is a JSON
 * text holding the local state: addstatus ("1" default, "2" added by the user, "0" not added),
 * localsort (position among the added services), localnew ("1" while the service is marked new)
 * and isnew (server flag). category1 "1" rows are services, category1 "2" rows are the
 * information (office) accounts.
 * <p>
 * Settings are kept in the account's encrypted setting file; a feature counts as enabled unless
 * its setting is "0" or "false".
 */
public class AppManager {

    private static final String CATEGORY_SERVICE = "1";
    private static final String CATEGORY_OFFICE = "2";

    /**
     * Only touched through synchronized static methods, so creating and dropping it do not race.
     */
    private static AppManager instance;

    private final Context context;
    /**
     * Created on the first dao() call, so constructing the manager opens no database.
     */
    private AppDao dao;

    private AppManager(Context context) {
        // The application context outlives any screen, so holding it keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager(NimApplication.getInstance());
        }
        return instance;
    }

    /**
     * Drops the instance; the next getInstance opens the then current account's data.
     */
    public static synchronized void release() {
        // Unlike clear, this keeps the database helper.
        instance = null;
    }

    /**
     * Called when the company data is cleared: the instance and the account-bound app database
     * helper are dropped, so nothing of the old account stays open.
     */
    public static synchronized void clear() {
        instance = null;
        AppDbHelper.clearInstance();
    }

    private synchronized AppDao dao() {
        if (dao == null) {
            dao = new AppDao(context);
        }
        return dao;
    }

    public List<JSONObject> getServiceList() {
        return dao().queryAllSorted();
    }

    public List<JSONObject> getServiceList(String syskey) {
        return dao().queryApp(syskey);
    }

    public boolean hasService(String syskey) {
        // An empty syskey gives false without a query.
        return !TextUtils.isEmpty(syskey) && dao().hasApp(syskey);
    }

    public List<JSONObject> getAllServices() {
        return dao().queryByCategory(CATEGORY_SERVICE);
    }

    /**
     * Services the server marks as new (extend1 isnew "1").
     */
    public List<JSONObject> getServices() {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject service : getAllServices()) {
            // The server flag lives in extend1, so an unreadable extend1 leaves the service out.
            if ("1".equals(extendOf(service).optString("isnew"))) {
                result.add(service);
            }
        }
        return result;
    }

    /**
     * Services shown on the user's service page (default or added), in localsort order.
     */
    public List<JSONObject> getAddedServices() {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject service : getAllServices()) {
            String status = addStatusOf(service);
            // Status "0", a missing status and an unreadable extend1 all leave the service out.
            if ("1".equals(status) || "2".equals(status)) {
                result.add(service);
            }
        }
        // Collections.sort is stable, so services with the same localsort keep the query's order.
        sortByLocalSort(result);
        return result;
    }

    /**
     * Default services (addstatus "1").
     */
    public List<JSONObject> getOfficeApps() {
        return servicesWithStatus("1");
    }

    /**
     * Services the user added (addstatus "2").
     */
    public List<JSONObject> getSubscribedApps() {
        return servicesWithStatus("2");
    }

    /**
     * Information (office) accounts, category1 "2".
     */
    public List<JSONObject> getAllOfficeApps() {
        return dao().queryByCategory(CATEGORY_OFFICE);
    }

    public boolean isNewService(String syskey) {
        List<JSONObject> found = getServiceList(syskey);
        // Only the first matching row is checked; no row means the service is not new.
        return !found.isEmpty() && "1".equals(extendOf(found.get(0)).optString("localnew"));
    }

    /**
     * Only services the user added himself can be removed; default ones stay.
     */
    public boolean canRemove(JSONObject service) {
        // null and default services give false.
        return service != null && "2".equals(addStatusOf(service));
    }

    /**
     * True when the tapped default service still carries the new mark.
     */
    public boolean shouldRemoveOften(String syskey) {
        // Both conditions must hold: it must be a default service whose localnew is "1", so a
        // user-added service gives false here.
        return containsKey(getOfficeApps(), syskey) && isNewService(syskey);
    }

    /**
     * True when the tapped user-added service still carries the new mark.
     */
    public boolean shouldRemoveOther(String syskey) {
        return containsKey(getSubscribedApps(), syskey) && isNewService(syskey);
    }

    public void updateService(String syskey, String extend1) {
        dao().updateExtend(syskey, extend1);
    }

    /**
     * Makes the stored services match the server list (see AppDao.addOrUpdateApps).
     */
    public void saveAll(JSONArray services, String host) {
        // A null array leaves the stored services unchanged.
        if (services == null) {
            return;
        }
        dao().addOrUpdateApps(services, host);
    }

    /**
     * Stores a user-arranged order: position i becomes sort and localsort i + 1.
     */
    public void saveItems(List<JSONObject> items) {
        if (items == null) {
            return;
        }
        dao().updateSortOrder(items);
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.get(i);
            String syskey = item.optString("syskey");
            // Rows without a syskey are skipped but still use up their index, so a skipped second
            // row, for example, leaves localsort "2" unused.
            if (TextUtils.isEmpty(syskey)) {
                continue;
            }
            try {
                JSONObject extend = extendOf(item);
                extend.put("localsort", String.valueOf(i + 1));
                // The item's own extend1 is updated too, so the caller's list matches the table
                // without a new query.
                item.put("extend1", extend.toString());
                dao().updateExtend(syskey, extend.toString());
            } catch (Exception e) {
                Logger2.error(AppManager.class, "save order failed.", e);
            }
        }
    }

    /**
     * Called after the web view dropped the cached pages of a service flagged needupdate "1":
     * the flag is cleared for the service with this name.
     */
    public void clearAppCache(String sysname) {
        if (TextUtils.isEmpty(sysname)) {
            return;
        }
        // All rows are scanned, so every row with this name is cleared, whatever its category.
        for (JSONObject service : dao().queryAll()) {
            if (sysname.equals(service.optString("sysname"))) {
                dao().markNotNeedUpdate(service.optString("syskey"));
            }
        }
    }

    public void recordUsage(String syskey) {
        if (!TextUtils.isEmpty(syskey)) {
            dao().recordClick(syskey);
        }
    }

    public List<JSONObject> getClickRecords() {
        return dao().queryClickCounts();
    }

    public void clearClickRecords() {
        dao().clearClickCounts();
    }

    public void putSetting(String key, String value) {
        // Setting names are keys in the account's setting file named by AppPreferences.
        PreferenceUtil.putString(context, AppPreferences.getSettingFileName(), key, value);
    }

    public boolean isEnabled(String feature) {
        String value = PreferenceUtil.getString(context, AppPreferences.getSettingFileName(), feature);
        // An unset setting (null) counts as enabled; "FALSE" disables because case is ignored,
        // while "no" enables.
        return !("0".equals(value) || "false".equalsIgnoreCase(value));
    }

    private List<JSONObject> servicesWithStatus(String status) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject service : getAllServices()) {
            if (status.equals(addStatusOf(service))) {
                result.add(service);
            }
        }
        return result;
    }

    public void clearNewMark(String syskey) {
        // No row for the syskey leaves everything as it is.
        List<JSONObject> found = getServiceList(syskey);
        if (found.isEmpty()) {
            return;
        }
        try {
            JSONObject extend = extendOf(found.get(0));
            // Only localnew changes; the other extend1 fields are written back as they were read.
            extend.put("localnew", "0");
            dao().updateExtend(syskey, extend.toString());
        } catch (Exception e) {
            Logger2.error(AppManager.class, "clear new mark failed.", e);
        }
    }

    private static boolean containsKey(List<JSONObject> services, String syskey) {
        for (JSONObject service : services) {
            // A null syskey matches no row, since optString never returns null.
            if (TextUtils.equals(syskey, service.optString("syskey"))) {
                return true;
            }
        }
        return false;
    }

    private static String addStatusOf(JSONObject service) {
        return extendOf(service).optString("addstatus");
    }

    private static JSONObject extendOf(JSONObject service) {
        // A missing or empty extend1, and text that fails to parse, all give an empty object.
        String extend = service.optString("extend1");
        if (!TextUtils.isEmpty(extend)) {
            try {
                return new JSONObject(extend);
            } catch (Exception e) {
                Logger2.error(AppManager.class, "bad extend1.", e);
            }
        }
        // Callers can then call optString on the result without checking for null.
        return new JSONObject();
    }

    private static void sortByLocalSort(List<JSONObject> services) {
        Collections.sort(services, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // Integer.compare avoids the overflow that a subtraction would hit with MAX_VALUE.
                return Integer.compare(localSortOf(a), localSortOf(b));
            }
        });
    }

    private static int localSortOf(JSONObject service) {
        try {
            return Integer.parseInt(extendOf(service).optString("localsort"));
        } catch (NumberFormatException e) {
            // A missing or non-numeric localsort puts the service last.
            return Integer.MAX_VALUE;
        }
    }
}
