/*
 * Carries an integer position, a text string and a success flag.
 */
package com.ixvelor.sfim.common.eventbus.favor;

public class FavorPageEvent {

  public boolean success;
  public int     position;
  public String  text;

}
