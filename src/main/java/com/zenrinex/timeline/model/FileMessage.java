package com.zenrinex.timeline.model;

/**
 * 文件消息
 */
public class FileMessage extends TimelineMessage {
}
