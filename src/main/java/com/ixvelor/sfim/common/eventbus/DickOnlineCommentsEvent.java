/*
 * One page of comments, its page number and whether more pages follow; comments starts null.
 */
package com.ixvelor.sfim.common.eventbus;

import com.ixvelor.sfim.dickonline.model.DickOnlineCommentBean;

import java.util.List;

public class DickOnlineCommentsEvent {

  public List<DickOnlineCommentBean> comments = null;
  public int                            page;
  public boolean                        hasMore;
}
