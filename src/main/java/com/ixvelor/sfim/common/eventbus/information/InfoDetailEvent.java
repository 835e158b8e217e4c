/*
 * Carries a title, a liked flag and a success flag.
 */
package com.ixvelor.sfim.common.eventbus.information;

public class InfoDetailEvent {

  public boolean success;
  public String title;
  public boolean liked;

}
