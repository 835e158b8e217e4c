/*
 * Carries a list of information beans as articles, a text string and success.
 */
package com.ixvelor.sfim.common.eventbus.information;

import com.ixvelor.sfim.information.model.InformationBean;

import java.util.List;

public class InfoArticleListEvent {

  public boolean success;
  public List<InformationBean> articles;
  public String text;

}
