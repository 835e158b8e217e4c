/*
 * Builds static, process-wide configuration: fixed global settings in configMap and, under the key
 * "apps", one string map for each row returned by AppDao.queryAll. Each row map starts from fixed
 * defaults and adds the webroot, app id and resource URL taken from that row's JSON.
 * ManifestCacheManager calls init and then reads both maps through the static getters.
 */
package com.veldetra.core.manifest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.veldetra.core.manifest.appdb.AppDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ManifestConfig {

    protected static final String TAG = "d";

    public static String CONFIG_NAME = "config_manifest";

    private static HashMap<String, String> configMap = new HashMap<String, String>();
    private static HashMap<String, ArrayList<HashMap<String, String>>> listMap = new HashMap<String, ArrayList<HashMap<String, String>>>();

    private static String tempkey;

    public static String getConfig(String key) {
        return configMap.get(key);
    }

    @SuppressLint("NewApi")
    public static void init(Context cxt) {

        // With no Context nothing is filled, so getAppList returns null until a later init
        // succeeds.
        if (cxt == null) {
            Log.i(TAG, "There is no Context. Is this on the lock screen?");
            return;
        }

        // Each init call overwrites these keys and replaces the "apps" list with a new one, so a
        // list obtained earlier keeps its old contents.
        configMap.put("LOG_DEBUG", "true");
        configMap.put("ASSETS_CACHE_FOLDER", "webcache");
        configMap.put("SDCARD_ROOT", "examplecorp_manifest");
        configMap.put("LOG_LEVEL", "v");
        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        listMap.put("apps", items);

        List<JSONObject> result = new AppDao(cxt).queryAll();
        for(int i = 0;i < result.size();i++){
            try {

                JSONObject app = result.get(i);
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("IS_OFFLINE_ENABLE", "false");//是否开启离线缓存
                map.put("MANIFEST", "manifest.json");//资源清单文件
                map.put("VERSION", "webVersion.json");//版本信息文件
                map.put("IS_OPEN_CACHE", "true");//是否开启缓存
                // getString throws JSONException when loadurl, syskey, host or visiturl is absent,
                // and the catch below then skips only that row. RES_URL is the plain concatenation
                // of host and visiturl.
                map.put("HOST_WEBROOT", app.getString("loadurl"));
                map.put("JAVASCRIPT_INTERFACE_NAME", "manifestAndroid");
                map.put("APP_ID", app.getString("syskey"));//业务编号
                map.put("RES_URL", app.getString("host")+app.getString("visiturl"));//服务主机名和路径

                items.add(map);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        System.out.println("configMap==" + configMap.toString());
        System.out.println("listMap==" + listMap.toString());

        Log.i(TAG, "init " + TAG + " end =======================");
    }

    public static ArrayList<HashMap<String, String>> getAppList(String key) {
        return listMap.get(key);
    }

}
