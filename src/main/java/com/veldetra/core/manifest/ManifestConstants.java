/*
 * Shared keys, defaults and flags held as static fields; every field here except initialized is
 * public and can be reassigned by any code in the process.
 */
package com.veldetra.core.manifest;

public class ManifestConstants {

    protected static final String TAG = "e";

    public static boolean enableCache = true;
    private static boolean initialized;

    public static String cachePath = "";
    public static String cacheFolder = "_manifest_cache";

    public static String requestTimeKey = "request_time";
    public static String appVersionKey = "appversion";

    public static String defaultVersion = "0";
    public static String defaultAppVersion = "0";

    public static String manifestRootKey = "manifest_root";
    public static String wwwrootKey = "wwwroot";
    public static String wwwrootTempKey = "wwwroot_temp";
    public static String manifestCacheKey = "manifest_cache";

    public static String emptyValue = "";
}
