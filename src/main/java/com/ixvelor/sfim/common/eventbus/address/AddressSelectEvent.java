/*
 * Carries an address id string and a success flag.
 */
package com.ixvelor.sfim.common.eventbus.address;

public class AddressSelectEvent {

  public boolean success;
  public String addressId;

}
