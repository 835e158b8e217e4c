/*
 * Holds only a success flag, false unless assigned.
 */
package com.ixvelor.sfim.common.eventbus.favor;

public class FavorFlagEvent {

  public boolean success;

}
