/*
 * Reports whether the current account, or a given id, equals the fixed id "000001", using exact
 * string equality on that id.
 */
package com.ixvelor.sfim.dickonline.model;

import com.ixvelor.sfim.account.AccountManager;

public class AdminChecker {
  public static boolean isAdmin() {
    return AccountManager.getAccount().equals("000001");
  }


  public static boolean isAdminId(String other) {
    return other.equals("000001");
  }
}
