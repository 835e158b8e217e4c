/*
 * Maps a country ISO code to a region code, and a network operator string to a carrier code, using
 * only string checks.
 */
package com.ixvelor.sfim.common.net;

import android.text.TextUtils;

/**
 * 网络运营商工具类
 */

public class CarrierUtils {
    /**
     * 获取服务器标识
     * @param countryIso 国家ISO代码
     */
    public static String getRegionCode(String countryIso){
    	// Null or empty input defaults to CN; cn in any case gives CN, and any other code, for
    	// example us, gives HK.
    	if(TextUtils.isEmpty(countryIso)){
    		return "CN";
    	}
    	
        if(!"CN".equalsIgnoreCase(countryIso)){
            return "HK";
        }
        return "CN";
    }

    public static String getCarrierName(String networkOperator) {
        return parseCarrier(networkOperator);
    }

    /**
     * 解析网络运营商
     *
     * @param networkOp 网络运营商
     */
    public static String parseCarrier(String networkOp) {
        // The first three characters are the country part and the rest is the network part: 46001
        // gives CUCC, 46000 gives CMCC, 46003 gives CTCC, and 460001 falls through to OTHER
        // because its network part is 001.
        if (TextUtils.isEmpty(networkOp) || networkOp.length() < 5) {
            return "OTHER";
        }
        String mobile = networkOp.substring(0, 3);
        if (mobile.equalsIgnoreCase("460")) {
            String mnc = networkOp.substring(3);
            if ("01".equalsIgnoreCase(mnc) || "06".equalsIgnoreCase(mnc)) {
                return "CUCC"; // 联通
            }
            if ("00".equalsIgnoreCase(mnc) || "02".equalsIgnoreCase(mnc)
                    || "07".equalsIgnoreCase(mnc) || "20".equalsIgnoreCase(mnc)) {
                return "CMCC"; // 移动
            }

            if ("03".equalsIgnoreCase(mnc) || "05".equalsIgnoreCase(mnc)
                    || "11".equalsIgnoreCase(mnc)) {
                return "CTCC"; // 电信
            }
        }

        return "OTHER";
    }
    
}
