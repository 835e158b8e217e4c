package com.ixvelor.sfim.common.net;

/**
 * 网络变化时使用
 */

public interface NetworkChangeCallback {
    /**
     * @param countryIso     国家ISO代码
     * @param networkOperator 网络运营商代码
     */
    void onNetworkChanged(String countryIso, String networkOperator);
}
