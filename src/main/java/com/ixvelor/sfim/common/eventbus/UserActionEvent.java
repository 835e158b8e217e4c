/*
 * Carries a name and value string pair with a success flag.
 */
package com.ixvelor.sfim.common.eventbus;

public class UserActionEvent {

  public boolean success;
  public String  name;
  public String  value;

}
