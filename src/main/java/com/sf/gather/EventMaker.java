/*
 * Declares what SfGather needs from an event encoder. Each method that returns an EventEntity
 * builds one kind of event, which the caller then feeds into getQueryModelCache.
 * makeSelfCountQuery returns a ready QueryModel without going through that cache.
 */
package com.sf.gather;

import com.sf.gather.model.EventEntity;
import com.sf.gather.model.QueryModel;

import java.util.Map;

/**
 * Encodes events in one wire format; its QueryModelCache packs the encoded events into batches.
 */
public interface EventMaker {

    QueryModelCache getQueryModelCache();

    /**
     * SfGather.init passes false for the first start after install and true after the app version
     * has changed.
     */
    EventEntity deviceInfo(boolean upgrade);

    EventEntity onAutoEventInfo(String page, String eventName, Map<String, String> properties);

    EventEntity recordEvent(String eventName, String type, String page, String ref, Map<String, String> properties);

    EventEntity pageVisitInfo(boolean appStart, String pageName, String pageUrl, String pageRef,
            Map<String, String> properties);

    QueryModel makeSelfCountQuery(Map<String, String> extraParam);

    EventEntity errorInfo(boolean fatal, Throwable throwable, String errorLevel, String pageName, String pageUrl);
}
