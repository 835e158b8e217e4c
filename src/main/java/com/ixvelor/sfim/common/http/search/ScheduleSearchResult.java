/*
 * Result for a schedule-only search, posted as an event by SearchRequest.
 */
package com.ixvelor.sfim.common.http.search;

import com.ixvelor.sfim.search.model.ScheduleItem;

import java.util.List;

/**
 * 日程搜索结果
 *
 */
public class ScheduleSearchResult {
	/**
	 * 搜索结果条数
	 */
	public int totalCount;
	
	/**
	 * 请求结果是否成功
	 */
	public boolean success;
	
	/**
	 * Null when the reply had no schedules array or the array was empty.
	 */
	public List<ScheduleItem> data;
}
