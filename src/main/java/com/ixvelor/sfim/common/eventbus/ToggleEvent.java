/*
 * Wraps a single enabled flag supplied through its only constructor.
 */
package com.ixvelor.sfim.common.eventbus;

public class ToggleEvent {

  public boolean enabled;

  public ToggleEvent(boolean enabled) {
    this.enabled = enabled;
  }

}
