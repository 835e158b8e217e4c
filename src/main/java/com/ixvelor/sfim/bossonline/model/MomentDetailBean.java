/*
 * Parsed body of a moment, reached through MomentDetailWrapper.content: text together with image
 * list, video and audio parts.
 */
package com.ixvelor.sfim.bossonline.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

/**
 * 朋友圈本地数据保存类
 */

public class MomentDetailBean implements GsonObject {

    public String text;
    public List<BossOnlineImageBean> imageList;
    public BossOnlineVideoBean video;
    public BossOnlineAudioBean audio;

}
