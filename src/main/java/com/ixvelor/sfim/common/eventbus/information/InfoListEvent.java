/*
 * Carries two lists of different bean types, articles and items, plus a text string and a success
 * flag.
 */
package com.ixvelor.sfim.common.eventbus.information;

import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemBean;

import java.util.List;

public class InfoListEvent {

  public boolean success;
  public List<InformationBean> articles;
  public List<InformationItemBean> items;
  public String text;

}
