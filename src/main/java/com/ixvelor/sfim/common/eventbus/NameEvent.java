/*
 * Carries a name string and a success flag.
 */
package com.ixvelor.sfim.common.eventbus;

public class NameEvent {

  public boolean success;
  public String  name;

}
