/*
 * Carries enabled and success flags plus a text string.
 */
package com.ixvelor.sfim.common.eventbus.information;

public class InfoStateEvent {

  public boolean success;
  public boolean enabled;
  public String text;

}
