/*
 * Holds the settings of one registered web app and answers whether a URL belongs to it.
 * ManifestCacheManager.getAppConfig builds each instance from the string map produced by
 * ManifestConfig, turning "true" strings into booleans, and then picks the first app whose webroot
 * covers a URL. The intercept suffixes are parsed once, when the raw pipe-separated string is set,
 * and matchesInterceptSuffix reads only that parsed array. getCachePath reads the cache root and
 * package name from the ManifestCacheManager singleton, so that singleton must be initialised
 * before it is called.
 */
package com.veldetra.core.manifest;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public class AppConfig {

    /** 应用标识 */
    private String appId;

    /** 是否开启缓存 */
    private boolean openCache;

    /** 访问主机名(完整的webroot), 例：http://www.app.example/test/new/ */
    private String hostWebroot;

    /** 资源地址 */
    private String resUrl;

    /** 版本文件名 */
    private String version;

    /** manifest文件名 */
    private String manifestFile;

    /** 只拦截这些后缀的文件 */
    private String interceptRequestFiles;
    /**
     * Parsed form of interceptRequestFiles. It stays null until a non-empty value is set, and
     * while it is null every non-null URL counts as intercepted.
     */
    private String[] interceptSuffixes = null;

    /** 是否替换本地localPath */
    private boolean replaceLocalPath;

    /** sdcard下的根目录 */
    private String sdcardRoot;

    /** 缓存目录 */
    private String assetsCacheFolder;

    /** API注册名称 */
    private String javascriptInterfaceName;

    /** 请求网络超时时长 */
    private int loadTimeout;

    /** 是否允许离线 */
    private boolean offlineEnable;

    /** 是否支持 api 低于3.0，默认不支持 */
    private boolean supportUnder30Api;

    /**
     * Passed in whole by setExtras and returned by reference from getExtras; the match and path
     * methods here never read it.
     */
    private HashMap<String, String> extras;

    /**
     * Stored and returned by reference; the match methods here go only by the suffixes and the
     * webroot.
     */
    private Set<String> interceptPaths;

    public Set<String> getInterceptPaths() {
        return interceptPaths;
    }

    public void setInterceptPaths(Set<String> excludedPaths) {
        this.interceptPaths = excludedPaths;
    }

    public void setOpenCache(boolean openCache) {
        this.openCache = openCache;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setReplaceLocalPath(boolean replaceLocalPath) {
        this.replaceLocalPath = replaceLocalPath;
    }

    public void setHostWebroot(String hostWebroot) {
        this.hostWebroot = hostWebroot;
    }

    public void setOfflineEnable(boolean offlineEnable) {
        this.offlineEnable = offlineEnable;
    }

    public boolean isOpenCache() {
        return openCache;
    }

    public String getHostWebroot() {
        return hostWebroot;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSupportUnder30Api(boolean supportUnder30Api) {
        this.supportUnder30Api = supportUnder30Api;
    }

    public String getVersion() {
        return version;
    }

    public void setManifestFile(String manifestFile) {
        this.manifestFile = manifestFile;
    }

    public String getManifestFile() {
        return manifestFile;
    }

    /**
     * @param interceptRequestFiles 需要拦截的文件后缀格式如：.js|.map|.svg ...
     */
    public void setInterceptRequestFiles(String interceptRequestFiles) {
        this.interceptRequestFiles = interceptRequestFiles;

        // Splitting on the escaped pipe turns ".js|.map|.svg" into [".js", ".map", ".svg"],
        // because a bare | would be regex alternation. A null or empty value skips the split, so
        // any array set by an earlier call stays in place.
        if (!TextUtils.isEmpty(interceptRequestFiles)) {
            interceptSuffixes = interceptRequestFiles.split("\\|");
        }
    }

    public void setSdcardRoot(String sdcardRoot) {
        this.sdcardRoot = sdcardRoot;
    }

    public boolean isReplaceLocalPath() {
        return replaceLocalPath;
    }

    public String getSdcardRoot() {
        return sdcardRoot;
    }

    public void setAssetsCacheFolder(String assetsCacheFolder) {
        this.assetsCacheFolder = assetsCacheFolder;
    }

    public String getAssetsCacheFolder() {
        return assetsCacheFolder;
    }

    public void setJavascriptInterfaceName(String javascriptInterfaceName) {
        this.javascriptInterfaceName = javascriptInterfaceName;
    }

    public int getLoadTimeout() {
        return loadTimeout;
    }

    public void setLoadTimeout(int loadTimeout) {
        this.loadTimeout = loadTimeout;
    }

    /**
     * 判断路径是否被拦截
     *
     * @return true 被拦截
     */
    public boolean matchesInterceptSuffix(String url) {

        // A null URL never matches, while a missing suffix list makes every other URL match.
        if (url == null) {
            return false;
        }

        if (interceptSuffixes == null) {
            return true;
        }

        int length = interceptSuffixes.length;
        for (int i = 0; i < length; i++) {
            String suffix = interceptSuffixes[i];
            if (suffix == null) {
                continue;
            }
            // Plain, case-sensitive endsWith that also sees any query string: "a/app.js" matches
            // ".js", but "a/app.js?v=2" and "a/APP.JS" do not.
            if (url.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    public String getJavascriptInterfaceName() {
        return javascriptInterfaceName;
    }

    /**
     * 判断是否访问 符合要求的url
     */
    public boolean matchesHost(String url) {

        if (url == null) {
            return false;
        }

        String url1 = "";
        String pre = "";

        // 剥离出主机名
        if (url.startsWith("https:")) {
            pre = "https:";
            url1 = url.replace(pre, "");
        } else if (url.startsWith("http:")) {
            pre = "http:";
            url1 = url.replace(pre, "");
        }

        String url2 = "";

        // hostWebroot must be set before this is called. A webroot without an http: or https:
        // prefix leaves url2 empty, and every non-null URL then matches; a URL without such a
        // prefix leaves url1 empty and matches only in that same case.
        String str = hostWebroot;

        // 剥离出主机名
        if (str.startsWith("https:")) {
            pre = "https:";
            url2 = str.replace(pre, "");
        } else if (str.startsWith("http:")) {
            pre = "http:";
            url2 = str.replace(pre, "");
        }

        if (url1.startsWith(url2)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOfflineEnable() {
        return offlineEnable;
    }

    /**
     * 获取当前app在sdcard上缓存路径
     */
    public String getCachePath() {
        // Example: cache root "/s/files", sdcardRoot "r", package "p" and appId "7" give
        // "/s/files/r/p/7" when the separator is "/".
        return ManifestCacheManager.getInstance().getCacheRoot() + File.separator + sdcardRoot
                + File.separator + ManifestCacheManager.getInstance().getPackageName() + File.separator + appId;
    }

    /**
     * 获取当前app在assets中的缓存路径
     */
    public String getWebcachePath() {
        // A relative assets path built from a fixed folder name, e.g. "webcache/7" for appId "7".
        return "webcache" + File.separator + appId;
    }

    /**
     * 是否支持 api 低于3.0，默认不支持
     */
    public boolean isSupportUnder30Api() {
        return supportUnder30Api;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    @Override
    public String toString() {
        return "AppConfig [appId=" + appId + ", isOpenCache=" + openCache + ", hostWebroot=" + hostWebroot + ", version="
                + version + ", manifest=" + manifestFile + ", interceptRequestFiles=" + interceptRequestFiles
                + ", isReplaceLocalpath=" + replaceLocalPath + ", sdcardRoot=" + sdcardRoot + ", assetsCacheFolder="
                + assetsCacheFolder + ", loadTimeout=" + loadTimeout + ", javascriptInterfaceName="
                + javascriptInterfaceName + ", isOfflineEnable=" + offlineEnable + "]";
    }
}
