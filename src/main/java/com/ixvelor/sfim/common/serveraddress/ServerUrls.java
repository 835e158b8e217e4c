/*
 * Builds endpoint URLs from the operator in CurrentOperatorHolder.current, and wraps AesHelper's
 * first-key encryption and decryption for request parameters.
 */
package com.ixvelor.sfim.common.serveraddress;

import com.ixvelor.sfim.account.AesHelper;

public class ServerUrls {

    /**
     * @return SFIM 基本访问地址
     */
    public static String getSfBaseServer() {
        // Reads the holder on each call, so an operator must be chosen first. If current is null,
        // this throws NullPointerException.
        return CurrentOperatorHolder.current.getSfBaseServer();
    }

    /**
     * 加密参数或查询id
     * {@link AesHelper}
     */
    public static String encodeParam(String data) {
        return AesHelper.encryptFirstKey(data);
    }

    /**
     * 获得路径前缀
     */
    public static String getEcsPath() {
        // Slashes at both ends let it sit between the base and an endpoint name without extra
        // separators, as in getUserPermissionsUrl.
        return "/sfimecsusts/";
    }

    /**
     * 解密参数或查询id
     * {@link AesHelper}
     */
    public static String decodeParam(String data) {
        return AesHelper.decryptFirstKey(data);
    }

    /**
     * @return 获取版本地址
     */
    public static String getVersionUrl() {
        String url = CurrentOperatorHolder.current.getXcBaseServer() + "/sfplat/services/http/remote/versionNew";
        // The suffix is appended directly to the path, giving ".../remote/versionNewAES" with no
        // separator.
        return url + "AES";
    }

    /**
     * @return 校验版本
     */
    public static String getVerifyVersionUrl() {
        return getSfBaseServer() + "/sfimupdate/fsplat/updateServer/verifyVersion";
    }


    /**
     * @return 获取用户权限
     */
    public static String getUserPermissionsUrl() {
        String url = getSfBaseServer() + getEcsPath() + "getUserPermissions";
        // Same suffixing: base + "/sfimecsusts/getUserPermissions" + "AES".
        return url + "AES";
    }

    /**
     * @return 搜索联系人
     */
    public static String getContactSearchUrl() {
        // The four search URLs use the current operator's sfBaseServer, while the version and
        // friend-apply URLs use xcBaseServer.
        return getSfBaseServer() + "/fsserver/search/contact";
    }

    /**
     * @return 全局搜索接口
     */
    public static String getGlobalSearchUrl() {
        return getSfBaseServer() + "/fsserver/search/bdp/global";
    }

    /**
     * @return 搜索日程
     */
    public static String getScheduleSearchUrl() {
        return getSfBaseServer() + "/fsserver/search/bdp/schedule";
    }

    /**
     * @return 搜索信息
     */
    public static String getInfoSearchUrl() {
        return getSfBaseServer() + "/fsserver/search/bdp/info";
    }

    /**
     * @return 获取好友申请通知
     */
    public static String getFriendApplyNotifyUrl() {
        // Uses xcBaseServer like getVersionUrl, but without the AES suffix.
        return CurrentOperatorHolder.current.getXcBaseServer() + "/sfplat/services/http/remote/getFriendApplyNotify";
    }
}
