/*
 * Holds only a success flag, defaulting to false.
 */
package com.ixvelor.sfim.common.eventbus.information;

public class InfoToggleEvent {

  public boolean success;

}
