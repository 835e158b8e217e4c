/*
 * Looks up one installed package by name and, if it requests the INTERNET permission, fills an
 * AppTrafficInfo with its label and the sent and received byte counts for its uid from
 * TrafficStats.
 */
package com.ixvelor.sfim.common.traffic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.text.TextUtils;

import java.util.List;

/**
 * 查询本应用的流量消耗
 */

public class AppTrafficQuery {
    /**
     * 上下文
     */
    private Context context;

    private PackageManager packageManager;

    /**
     * 构造方法
     */
    public AppTrafficQuery(Context xContext) {
        context = xContext;
        packageManager = context.getPackageManager();
    }

    /**
     * 查询指定应用程序的流量消耗
     */
    public AppTrafficInfo queryTraffic(String packageName) {
        // GET_PERMISSIONS is needed so requestedPermissions is filled for each package.
        List<PackageInfo> packagesInfo = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);//获得手机上所有APP的信息
        // Returned even when nothing matches, with null names and zero byte counts.
        AppTrafficInfo appInfo = new AppTrafficInfo();
        for (PackageInfo packageInfo : packagesInfo) {
            String[] permissions = packageInfo.requestedPermissions;//获得该APP的所有权限
            if (permissions != null && permissions.length > 0) {
                //只记录有“android.permission.INTERNET”权限的APP的流量信息
                for (String permission : permissions) {
                    if ("android.permission.INTERNET".equals(permission) && TextUtils.equals(packageName, packageInfo.packageName)) {
                        appInfo.setPackageName(packageInfo.packageName);
                        appInfo.setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                        int uid = packageInfo.applicationInfo.uid;
                        // TrafficStats counts per uid, so every package sharing that uid is
                        // included in the totals.
                        appInfo.setTxBytes(TrafficStats.getUidTxBytes(uid));
                        appInfo.setRxBytes(TrafficStats.getUidRxBytes(uid));
                        // Leaves only the permission loop; the remaining packages are still
                        // scanned.
                        break;
                    }
                }
            }
        }
        return appInfo;
    }

}
