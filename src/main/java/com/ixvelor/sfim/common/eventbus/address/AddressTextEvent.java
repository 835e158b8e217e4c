/*
 * Carries one text string and a success flag in the address package.
 */
package com.ixvelor.sfim.common.eventbus.address;

public class AddressTextEvent {

  public boolean success;
  public String text;

}
