/*
 * Carries a list of information beans with a success flag.
 */
package com.ixvelor.sfim.common.eventbus.information;

import com.ixvelor.sfim.information.model.InformationBean;

import java.util.List;

public class InfoBannerEvent {

  public boolean success;
  public List<InformationBean> items;

}
