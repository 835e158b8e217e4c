/*
 * Carries an integer count together with a success flag.
 */
package com.ixvelor.sfim.common.eventbus.information;

public class InfoCountEvent {

  public int count;
  public boolean success;

}
