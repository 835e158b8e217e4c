/*
 * Carries one text string and a success flag.
 */
package com.ixvelor.sfim.common.eventbus;

public class TextEvent {

  public String text;
  public boolean success;

}
