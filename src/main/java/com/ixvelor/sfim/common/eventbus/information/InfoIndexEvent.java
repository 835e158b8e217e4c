/*
 * Carries an integer index with a success flag.
 */
package com.ixvelor.sfim.common.eventbus.information;

public class InfoIndexEvent {

  public boolean success;
  public int index;

}
