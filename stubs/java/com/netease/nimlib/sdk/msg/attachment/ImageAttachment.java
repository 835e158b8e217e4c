package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the IM SDK: an image attachment (a file with width and height). */
public class ImageAttachment extends FileAttachment {
    private int width;
    private int height;

    public ImageAttachment() {
    }

    public ImageAttachment(String json) {
        super(json);
    }

    @Override
    protected void fromJson(JSONObject json) {
        super.fromJson(json);
        width = json.optInt("w");
        height = json.optInt("h");
    }

    @Override
    protected void putJson(JSONObject json) throws JSONException {
        super.putJson(json);
        json.put("w", width);
        json.put("h", height);
    }

    /** No thumbnails in memory: the thumbnail is the image itself. */
    public String getThumbUrl() {
        return url;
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
