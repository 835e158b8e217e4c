/*
 * Plain field holder for one audio item: address, suffix, duration and size.
 */
package com.ixvelor.sfim.bossonline.model;

import com.ixvelor.sfim.common.model.GsonObject;

/**
 * 朋友圈本地数据保存类
 */

public class BossOnlineAudioBean implements GsonObject  {

    public String suffix;
    public String url;
    public long duration;
    public long size;
}
