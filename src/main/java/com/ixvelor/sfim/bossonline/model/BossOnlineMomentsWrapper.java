/*
 * Wraps one batch of moments; total is a separate field, not derived from data's size.
 */
package com.ixvelor.sfim.bossonline.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

/**
 * 朋友圈本地数据保存类
 */

public class BossOnlineMomentsWrapper implements GsonObject {

    public int total;
    public List<BossOnlineMomentBean> data;

}
