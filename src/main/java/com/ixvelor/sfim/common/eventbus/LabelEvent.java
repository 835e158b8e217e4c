/*
 * Carries a label string and whether producing it succeeded.
 */
package com.ixvelor.sfim.common.eventbus;

public class LabelEvent {

  public boolean success;
  public String label;
  
}
