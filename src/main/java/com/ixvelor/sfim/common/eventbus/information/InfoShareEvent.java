/*
 * Carries a title, the information bean to share and a success flag.
 */
package com.ixvelor.sfim.common.eventbus.information;

import com.ixvelor.sfim.information.model.InformationBean;

public class InfoShareEvent {

  public boolean success;
  public String title;
  public InformationBean information;

}
