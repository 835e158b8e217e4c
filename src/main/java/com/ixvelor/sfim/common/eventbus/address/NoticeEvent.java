/*
 * Carries a notice string together with a success flag.
 */
package com.ixvelor.sfim.common.eventbus.address;

public class NoticeEvent {

  public boolean success;
  public String notice;

}
