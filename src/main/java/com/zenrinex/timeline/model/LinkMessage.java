package com.zenrinex.timeline.model;

/**
 * 网页链接
 */
public class LinkMessage extends TimelineMessage {
}
