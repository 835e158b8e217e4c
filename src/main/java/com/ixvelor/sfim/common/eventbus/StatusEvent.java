/*
 * Carries a success flag, an integer code and a message string.
 */
package com.ixvelor.sfim.common.eventbus;

public class StatusEvent {

  public boolean success;
  public int code;
  public String message;

}
