/*
 * Carries a search keyword string and a success flag.
 */
package com.ixvelor.sfim.common.eventbus.address;

public class SearchResultEvent {

  public boolean success;
  public String keyword;

}
