package com.zenrinex.timeline.model;

/**
 * 图片消息
 */
public class ImageMessage extends TimelineMessage {
}
