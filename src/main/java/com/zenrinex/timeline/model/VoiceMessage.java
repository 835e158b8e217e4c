package com.zenrinex.timeline.model;

/**
 * 语音消息
 */
public class VoiceMessage extends TimelineMessage {
}
