/*
 * Carries a search keyword string together with a success flag.
 */
package com.ixvelor.sfim.common.eventbus.information;

public class InfoSearchEvent {

  public boolean success;
  public String keyword;

}
