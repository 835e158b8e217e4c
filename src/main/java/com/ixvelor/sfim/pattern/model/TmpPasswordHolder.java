/*
 * Static slot for one pattern string, written by saveTmpPassword and compared by checkPassword in
 * the pattern view.
 */
package com.ixvelor.sfim.pattern.model;

public class TmpPasswordHolder {

    private static String tmpPassword;

    public static String getTmpPassword() {
        return tmpPassword;
    }

    public static void setTmpPassword(String pwd) {
        tmpPassword = pwd;
    }

}
