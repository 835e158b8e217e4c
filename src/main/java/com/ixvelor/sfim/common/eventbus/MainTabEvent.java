/*
 * Carries a main tab value along with a success flag.
 */
package com.ixvelor.sfim.common.eventbus;

import com.ixvelor.sfim.main.model.MainTab;

public class MainTabEvent {

  public boolean success;
  public MainTab tab;

}
