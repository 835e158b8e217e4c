/*
 * Carries a service information bean, a text string and an enabled flag initialized false.
 */
package com.ixvelor.sfim.common.eventbus.information;

import com.ixvelor.sfim.information.model.ServiceInformationBean;

public class ServiceInfoEvent {

  public boolean enabled = false;
  public ServiceInformationBean service;
  public String text;

}
