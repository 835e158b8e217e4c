/*
 * Carries an integer page number and a success flag.
 */
package com.ixvelor.sfim.common.eventbus.information;

public class InfoPageEvent {

  public boolean success;
  public int page;

}
