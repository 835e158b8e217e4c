/*
 * Base for every timeline message kind. It holds the sender, time, cursor position, mark and label
 * state, and the raw content JSON, which getContent parses lazily into a Content object.
 * Subclasses such as AttachMessage read that Content from inside setContentJson.
 */
package com.zenrinex.timeline.model;

import com.google.gson.reflect.TypeToken;
import com.zenrinex.timeline.util.JsonParser;
import com.zenrinex.timeline.model.net.MarkResultItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 统一消息实体
 */
public abstract class TimelineMessage {

    private String senderId; //发送方

    private long timestamp; //时间戳

    private String contentJson; //消息内容 json

    /**
     * Filled by the first getContent call and never cleared, so a setContentJson made after that
     * call does not change what getContent returns.
     */
    private MarkResultItemModel.Content cachedContent; //解析后的消息内容

    private boolean marked;

    private List<MarkResultItemModel.Lable> labels;

    private boolean flagged; //是否标记

    private long position; //消息游标

    public String getContentJson() {
        return contentJson;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setContentJson(String contentJson) {
        this.contentJson = contentJson;
    }

    public void setLabels(List<MarkResultItemModel.Lable> labels) {
        this.labels = labels;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * Parses only while the cache is null; if a parse yields null, the next call parses again.
     */
    public MarkResultItemModel.Content getContent() {
        if (cachedContent == null) {

            cachedContent = JsonParser.fromJson(contentJson, new TypeToken<MarkResultItemModel.Content>() {
            });
        }
        return cachedContent;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isMarked() {
        return marked;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSenderId() {
        return senderId;
    }

    /**
     * With no labels set, returns a fresh empty list, so anything added to it is not stored on the
     * message.
     */
    public List<MarkResultItemModel.Lable> getLabels() {

        if (labels == null) {
            return new ArrayList<>();
        }
        return labels;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public long getPosition() {
        return position;
    }
}
