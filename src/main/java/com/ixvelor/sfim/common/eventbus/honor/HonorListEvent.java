/*
 * Carries a list of honor medal beans, a text string and a success flag.
 */
package com.ixvelor.sfim.common.eventbus.honor;

import com.ixvelor.sfim.honor.model.HonorMedalBean;

import java.util.List;

public class HonorListEvent {

  public boolean success;
  public List<HonorMedalBean> medals;
  public String text;

}
