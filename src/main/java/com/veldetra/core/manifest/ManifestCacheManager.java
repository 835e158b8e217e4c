/*
 * Process-wide singleton that picks a writable cache root on external storage and maps a URL to
 * the registered app that serves it. attach must run first: it stores the Context and calls init,
 * which records the package name, resolves cacheRoot and creates the app list. getAppConfig
 * rebuilds that list from ManifestConfig on each call and returns the first app whose webroot
 * covers the URL, as judged by isUrlUnderHost. AppConfig.getCachePath reads cacheRoot and the
 * package name from this instance.
 */
package com.veldetra.core.manifest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.sf.gather.log.Logger2;
import com.veldetra.core.manifest.util.FileSizeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class ManifestCacheManager {

    private static final String TAG = "a";

    private static ManifestCacheManager instance;
    private Context context;

    private String packageName = ""; //包名
    private String cacheFolderName = "_manifest_cache"; //缓存文件夹名称
    private String rootFolderName = "manifest_root";     //缓存在 loadUrl 中的 manifest 文件夹
    private String cacheRoot = ""; //总缓存路径

    private boolean ready = false;

    /**
     * 所有注册的应用列表
     */
    public List<AppConfig> appConfigs;

    /**
     * 当前app的访问主机名
     */
    private static String currentHost = "";

    private ManifestCacheManager() {
    }

    /**
     * Lazy creation, locked on the class only while the instance is still null; every later call
     * returns the same object.
     */
    public static ManifestCacheManager getInstance() {
        if (instance == null) {
            synchronized (ManifestCacheManager.class) {
                if (instance == null) {
                    instance = new ManifestCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Requires the Context from attach. Roots are tried in this order: the app's external files
     * dir, then the external storage root if it is writable, then the writable sibling with the
     * most free space. When none can be written, ready is false and appConfigs stays null, so
     * getAppConfig retries init and returns null.
     */
    private void init() {

        packageName = context.getPackageName();

        // 保存在外部目录下，应用删除或者被覆盖安装时，会自动删除对应的目录下的内容
        // SDCardRoot/Android/data/<application package>/files/...
        File file = context.getExternalFilesDir(null);

        ready = true;
        if (file == null) {
            cacheRoot = Environment.getExternalStorageDirectory().toString();

            if (!new File(cacheRoot).canWrite()) {
                cacheRoot = findWritableRoot();
                if (cacheRoot == null) {
                    ready = false;

                    Logger2.info(TAG, "没有可写入的sdcard控件，关闭离线缓存");

                    return;
                } else {
                    Logger2.debug(TAG, "通过非正常渠道获取sdcard存储路径： " + cacheRoot);
                }
            }

        } else {
            cacheRoot = file.getAbsolutePath();
        }

        appConfigs = new ArrayList<>();
    }

    /**
     * Scans the children of the external storage directory's parent and returns the writable one
     * with the most free space; free sizes 10, 40 and 25 pick the second. Returns null when the
     * listing fails, when none is writable, or when every writable one reports 0, since only sizes
     * above 0 replace the starting value.
     */
    private static String findWritableRoot() {
        String dir = null;
        long maxSize = 0;

        File file = Environment.getExternalStorageDirectory().getParentFile();
        File[] files = file.listFiles();
        if (files == null) {
            return null;
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].canWrite()) {
                String path = files[i].getAbsolutePath();
                long freeSize = FileSizeUtils.getAvailableSize(path);
                Logger2.debug(TAG, "目录：" + path + "可用大小：" + freeSize);

                if (freeSize > maxSize) {
                    maxSize = freeSize;
                    dir = path;
                }
            }
        }

        return dir;
    }

    /**
     * 获取当前url对应的应用信息
     */
    public AppConfig getAppConfig(String url) {

        // Retries init for callers that arrive after init found no root; this still needs the
        // Context from attach.
        if (appConfigs == null) {
            init();
        }
        if (appConfigs == null) {
            return null;
        }

        // The list is rebuilt from ManifestConfig on every call, so AppConfig objects handed out
        // earlier are not refreshed.
        appConfigs.clear();

        ManifestConfig config = new ManifestConfig();
        config.init(context);
        ArrayList<HashMap<String, String>> apps = config.getAppList("apps");

        Logger2.info(TAG, "获取应用配置信息列表：" + apps.size());

        for (HashMap<String, String> app : apps) {

            AppConfig application = new AppConfig();
            application.setAppId(app.get("APP_ID"));
            // A flag is true only for the exact string "true"; a missing key gives false.
            application.setOpenCache("true".equals(app.get("IS_OPEN_CACHE")));
            application.setHostWebroot(app.get("HOST_WEBROOT"));
            application.setVersion(app.get("VERSION"));
            application.setManifestFile(app.get("MANIFEST"));
            application.setResUrl(app.get("RES_URL"));
            application.setInterceptRequestFiles(app.get("INTERCEPT_REQUEST_FILES"));
            application.setReplaceLocalPath("true".equals(app.get("IS_REPLACE_LOCALPATH")));
            application.setJavascriptInterfaceName(app.get("JAVASCRIPT_INTERFACE_NAME"));
            application.setOfflineEnable("true".equals(app.get("IS_OFFLINE_ENABLE")));
            application.setSupportUnder30Api("true".equals(app.get("IS_SUPPORT_UNDER_30API")));

            // These three values come from the global configMap, not from the per-app map, so
            // every app gets the same ones.
            application.setSdcardRoot(config.getConfig("SDCARD_ROOT"));
            application.setAssetsCacheFolder(config.getConfig("ASSETS_CACHE_FOLDER"));
            String loadTimeout = config.getConfig("LOAD_TIMEOUT");
            // A missing or non-numeric LOAD_TIMEOUT throws NumberFormatException, which is
            // swallowed, and the timeout stays 0.
            try {
                application.setLoadTimeout(Integer.parseInt(loadTimeout));
            } catch (Exception ignore) {
            }
            appConfigs.add(application);

            if (!TextUtils.isEmpty(application.getHostWebroot())) {
                currentHost = application.getHostWebroot();
            }

            Logger2.info(TAG, "设置当前app访问主机名：" + currentHost);
        }

        // The first match wins, so when two webroots cover one URL, the earlier entry in the list
        // decides.
        for (AppConfig appConfig : appConfigs) {

            if (appConfig == null) {
                continue;
            }

            String url1 = appConfig.getHostWebroot();
            if (TextUtils.isEmpty(url1)) {
                continue;
            }

            if (isUrlUnderHost(url, url1)) {
                return appConfig;
            }
        }

        return null;
    }

    /**
     * @param context 上下文
     */
    public void attach(Context context) {
        this.context = context;
        init();
    }

    /**
     * 判断url是否属于指定主机
     *
     * @param url 完整的url
     * @param hostWebroot 通用的url，用主机名/webroot表示
     * @return true为符合要求
     */
    public boolean isUrlUnderHost(String url, String hostWebroot) {

        String url1 = "";
        String pre = "";

        // 剥离出主机名
        if (url.startsWith("https:")) {
            pre = "https:";
            url1 = url.replace(pre, "");
        } else if (url.startsWith("http:")) {
            pre = "http:";
            url1 = url.replace(pre, "");
        } else if (url.startsWith("file:")) {
            pre = "file:";
            url1 = url.replace(pre, "");
        }

        String url2 = "";

        // 剥离出主机名
        if (hostWebroot.startsWith("https:")) {
            pre = "https:";
            url2 = hostWebroot.replace(pre, "");
        } else if (hostWebroot.startsWith("http:")) {
            pre = "http:";
            url2 = hostWebroot.replace(pre, "");
        } else if (hostWebroot.startsWith("file:")) {
            pre = "file:";
            url2 = (hostWebroot + "/").replace(pre, "");
        }
        if (!TextUtils.isEmpty(url2) && url.startsWith(pre) && url1.startsWith(url2)
                && (url1.length() == url2.length() || url2.endsWith("/")
                || "/?#".indexOf(url1.charAt(url2.length())) >= 0)) {
            return true;
        } else {
            return false;
        }
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCacheRoot() {
        return cacheRoot;
    }

    public boolean isReady() {
        return ready;
    }
}
