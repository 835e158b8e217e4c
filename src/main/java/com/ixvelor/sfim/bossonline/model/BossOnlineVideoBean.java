/*
 * Plain field holder for one video: address, first-frame picture, duration and size.
 */
package com.ixvelor.sfim.bossonline.model;

import com.ixvelor.sfim.common.model.GsonObject;

/**
 * 朋友圈本地数据保存类
 */

public class BossOnlineVideoBean implements GsonObject {

    public String firstFramePic;
    public String url;
    public long duration;
    public long size;
}
