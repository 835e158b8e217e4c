/*
 * Field-less event in the address package; only its type signals.
 */
package com.ixvelor.sfim.common.eventbus.address;

public class AddressRefreshEvent {}
