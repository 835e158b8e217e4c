/*
 * Carries a list of address beans, a success flag and a selected id string.
 */
package com.ixvelor.sfim.common.eventbus.address;

import com.ixvelor.sfim.address.model.MyAddressBean;

import java.util.List;

/**
 * 地址夹列表
 *
 */
public class AddressListEvent {

  public List<MyAddressBean> addresses;
  public boolean success;
  public String selectedId;

}
