package com.ixvelor.sfim.main.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.http.request.ServiceUserRequest;
import com.ixvelor.sfim.main.model.ServiceCarouselBean;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.util.Logger2;

/**
 * Carousel slides of the services tab, and the trigger of the service sync that delivers them.
 * <p>
 * ServiceUserRequest stores the slide list (a JSON array text) and the default image in the
 * account's setting file through saveDataList/saveDefaultImage. A refresh sends that request
 * again, at most once per {@link #MIN_INTERVAL} unless forced.
 */
public class CarouselStore {

    private static final String KEY_DATA_LIST = "carousel_data_list";
    private static final String KEY_DEFAULT_IMAGE = "carousel_default_image";
    /** 30 minutes. */
    private static final long MIN_INTERVAL = 30 * 60 * 1000;

    private static long lastRefreshTime;

    public static void saveDataList(String dataList) {
        put(KEY_DATA_LIST, dataList);
    }

    public static void saveDefaultImage(String imageUrl) {
        put(KEY_DEFAULT_IMAGE, imageUrl);
    }

    /**
     * The stored slides; with none stored but a default image, one slide showing that image.
     */
    public static List<ServiceCarouselBean> getCarousels() {
        List<ServiceCarouselBean> result = new ArrayList<>();
        String dataList = get(KEY_DATA_LIST);
        if (!TextUtils.isEmpty(dataList)) {
            try {
                result.addAll(JSON.parseArray(dataList, ServiceCarouselBean.class));
            } catch (Exception e) {
                Logger2.error(CarouselStore.class, "bad carousel data.", e);
            }
        }
        if (result.isEmpty()) {
            String defaultImage = get(KEY_DEFAULT_IMAGE);
            if (!TextUtils.isEmpty(defaultImage)) {
                ServiceCarouselBean bean = new ServiceCarouselBean();
                bean.setImgUrl(defaultImage);
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * Removes the stored slides and default image of the current account.
     */
    public static void clear() {
        put(KEY_DATA_LIST, "");
        put(KEY_DEFAULT_IMAGE, "");
    }

    /**
     * Forgets the last refresh, so the next refresh() syncs at once.
     */
    public static synchronized void reset() {
        lastRefreshTime = 0;
    }

    public static void onServiceTabShown() {
        refresh(false);
    }

    public static void refresh() {
        refresh(false);
    }

    /**
     * Sends the service sync; without force only when the last one is older than 30 minutes.
     * Nothing is sent while no account is stored.
     */
    public static void refresh(boolean force) {
        if (TextUtils.isEmpty(AccountManager.getAccount())) {
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (CarouselStore.class) {
            if (!force && lastRefreshTime != 0 && now - lastRefreshTime < MIN_INTERVAL) {
                return;
            }
            lastRefreshTime = now;
        }
        new ServiceUserRequest(true).execute();
    }

    private static void put(String key, String value) {
        PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), key, value);
    }

    private static String get(String key) {
        return PreferenceUtil.getString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), key);
    }
}
