/*
 * Carries one page of recalled article beans, its page number and success.
 */
package com.ixvelor.sfim.common.eventbus.information;

import com.ixvelor.sfim.information.model.RecalledArticleBean;

import java.util.List;

public class RecalledListEvent {

  public boolean success;
  public int page;
  public List<RecalledArticleBean> articles;

}
