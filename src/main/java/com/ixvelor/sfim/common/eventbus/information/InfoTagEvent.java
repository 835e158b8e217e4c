/*
 * Carries a tag string and a success flag.
 */
package com.ixvelor.sfim.common.eventbus.information;

public class InfoTagEvent {

  public boolean success;
  public String tag;
  
}
