package com.ixvelor.sfim.common.eventbus;

import com.ixvelor.sfim.me.model.AppUpdateBean;

/**
 * Carries the outcome of an app update request; updateBean may be null when success is false.
 */
public class AppUpdateEvent {

  public boolean success;
  public AppUpdateBean updateBean;

}
