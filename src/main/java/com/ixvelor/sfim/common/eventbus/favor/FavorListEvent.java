/*
 * Carries a page of favor items with keyword, paging numbers, total, type code and success.
 */
package com.ixvelor.sfim.common.eventbus.favor;

import com.ixvelor.sfim.favor.item.AbsFavorItem;

import java.util.List;

/** 收藏列表 */
public class FavorListEvent {

  public boolean success;
  public String keyword;
  public int page;
  public int pageSize;
  public int total;
  public int type;
  public List<AbsFavorItem> items;

}
