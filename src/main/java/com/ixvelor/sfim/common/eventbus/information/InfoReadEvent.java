/*
 * Wraps one information bean, left null until the poster assigns it.
 */
package com.ixvelor.sfim.common.eventbus.information;

import com.ixvelor.sfim.information.model.InformationBean;

public class InfoReadEvent {

  public InformationBean information;

}
