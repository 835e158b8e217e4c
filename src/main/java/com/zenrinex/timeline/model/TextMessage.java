package com.zenrinex.timeline.model;

/**
 * 文本消息
 */
public class TextMessage extends TimelineMessage {
}
