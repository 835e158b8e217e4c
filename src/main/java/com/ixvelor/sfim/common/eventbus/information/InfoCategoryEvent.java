/*
 * Carries category items together with loading and refreshing flags.
 */
package com.ixvelor.sfim.common.eventbus.information;

import com.ixvelor.sfim.information.model.InformationBean;

import java.util.List;

public class InfoCategoryEvent {

  public boolean loading;
  public boolean refreshing;
  public List<InformationBean> items;

  /**
   * Both flags already default to false; this constructor only sets them explicitly.
   */
  public InfoCategoryEvent() {
    loading = false;
    refreshing = false;
  }

}
