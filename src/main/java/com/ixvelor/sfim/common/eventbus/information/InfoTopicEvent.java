/*
 * Carries a titled list of information beans with a success flag.
 */
package com.ixvelor.sfim.common.eventbus.information;

import com.ixvelor.sfim.information.model.InformationBean;

import java.util.List;

public class InfoTopicEvent {

  public boolean success;
  public String title;
  public List<InformationBean> items;
}
