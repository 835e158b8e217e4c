/*
 * Wraps a single information bean, null until assigned.
 */
package com.ixvelor.sfim.common.eventbus.information;

import com.ixvelor.sfim.information.model.InformationBean;

public class InfoHeaderEvent {

  public InformationBean information;
}
