/*
 * Keeps the operator that is currently in use in a static field, which must be set before
 * getServiceBase or ServerUrls read it.
 */
package com.ixvelor.sfim.common.serveraddress;

/**
 * 保存当前正在使用的运营商信息
 */
public class CurrentOperatorHolder {

    public static OperatorBean current;

    public static String getServiceBase() {
        return current.getServiceBase();
    }
}
