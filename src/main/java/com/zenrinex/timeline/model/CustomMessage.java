package com.zenrinex.timeline.model;

/**
 * 自定义消息
 */
public class CustomMessage extends TimelineMessage {

}
