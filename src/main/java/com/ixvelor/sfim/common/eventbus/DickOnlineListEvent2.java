/*
 * Delivers a list bean, null until set, plus a has-more flag.
 */
package com.ixvelor.sfim.common.eventbus;

import com.ixvelor.sfim.dickonline.model.DickOnlineListBean;

public class DickOnlineListEvent2 {

  public DickOnlineListBean list     = null;
  public boolean            hasMore;
}
