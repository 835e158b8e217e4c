package com.ixvelor.sfim.common.http.search;

import com.ixvelor.sfim.search.model.InfoItem;
import com.ixvelor.sfim.search.model.ScheduleItem;

import java.util.List;

/**
 * 协同搜索结果
 *
 */
public class SearchResult {
    public boolean success;
    /**
     * Null when the schedule module has no schedules or an empty array, not an empty list.
     */
    public List<ScheduleItem> schedules;
    public List<InfoItem> infos;
}
