/*
 * Wraps one information bean; it has no other fields or constructor logic.
 */
package com.ixvelor.sfim.common.eventbus.information;

import com.ixvelor.sfim.information.model.InformationBean;

public class InfoSelectEvent {

  public InformationBean information;
  
}
