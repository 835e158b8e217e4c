/*
 * Carries one information bean, a text string and a success flag.
 */
package com.ixvelor.sfim.common.eventbus.information;

import com.ixvelor.sfim.information.model.InformationBean;

public class InfoItemEvent {

  public boolean success;
  public String text;
  public InformationBean information;
  
}
