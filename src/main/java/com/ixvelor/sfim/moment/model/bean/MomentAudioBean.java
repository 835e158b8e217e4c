/*
 * Serializable holder for a moment audio clip: its remote url, its duration and the local path
 * where it is saved.
 */
package com.ixvelor.sfim.moment.model.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class MomentAudioBean implements Serializable{

    private String url;
    private long duration;
    private String savePath;

    /**
     * Reads the url and duration keys through fastjson; the save path comes from the caller, not
     * from the JSON.
     */
    public MomentAudioBean(JSONObject json, String path){
        this.url = json.getString("url");
        this.duration = json.getLong("duration");
        this.savePath = path;
    }

    public MomentAudioBean(String url, long duration, String path){
        this.url = url;
        this.duration = duration;
        this.savePath = path;
    }

    public Long getDuration() {
        return duration;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getUrl() {
        return url;
    }
}
