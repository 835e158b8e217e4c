package com.zenrinex.timeline.model;

/**
 * 视频消息
 */
public class VideoMessage extends TimelineMessage {
}
