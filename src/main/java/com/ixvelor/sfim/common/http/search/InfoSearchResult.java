/*
 * Result for an info-only search, posted as an event by SearchRequest.
 */
package com.ixvelor.sfim.common.http.search;

import com.ixvelor.sfim.search.model.InfoItem;

import java.util.List;

/**
 * 资讯搜索结果
 *
 */
public class InfoSearchResult {
    public int totalCount;
    public boolean success;
    public List<InfoItem> data;
}
