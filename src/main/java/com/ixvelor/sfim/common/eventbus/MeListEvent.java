/*
 * Carries a list of content beans plus a success flag.
 */
package com.ixvelor.sfim.common.eventbus;

import com.ixvelor.sfim.me.model.ContentBean;

import java.util.List;

public class MeListEvent {

  public boolean success;
  public List<ContentBean> items;

}
