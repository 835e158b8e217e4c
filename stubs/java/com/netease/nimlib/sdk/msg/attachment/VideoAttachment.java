package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the IM SDK: a video attachment (a file with duration, width and height). */
public class VideoAttachment extends FileAttachment {
    private long duration;
    private int width;
    private int height;

    public VideoAttachment() {
    }

    public VideoAttachment(String json) {
        super(json);
    }

    @Override
    protected void fromJson(JSONObject json) {
        super.fromJson(json);
        duration = json.optLong("dur");
        width = json.optInt("w");
        height = json.optInt("h");
    }

    @Override
    protected void putJson(JSONObject json) throws JSONException {
        super.putJson(json);
        json.put("dur", duration);
        json.put("w", width);
        json.put("h", height);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
