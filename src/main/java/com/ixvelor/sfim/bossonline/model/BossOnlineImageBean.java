/*
 * Plain field holder for one image: full and mini addresses, suffix and size.
 */
package com.ixvelor.sfim.bossonline.model;

import com.ixvelor.sfim.common.model.GsonObject;

/**
 * 朋友圈本地数据保存类
 */

public class BossOnlineImageBean implements GsonObject {

    public String miniUrl;
    public String suffix;
    public String url;
    public long size;
}
