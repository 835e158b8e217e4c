/*
 * Holds one stored moment. The tweet field carries URL-encoded JSON that getTweetObject turns into
 * a MomentDetailWrapper. showState tracks how the text is shown, starting at STATE_INIT.
 */
package com.ixvelor.sfim.bossonline.model;

import com.ixvelor.sfim.common.db.GsonUtils;
import com.ixvelor.sfim.common.model.GsonObject;

import java.net.URLDecoder;

/**
 * 朋友圈本地数据保存类
 */

public class BossOnlineMomentBean implements GsonObject {
    public static final int STATE_INIT = -1;
    public static final int STATE_EXPANDED = 1;//展开
    public static final int STATE_COLLAPSED = 0;//非展开
    public static final int STATE_NOT_OVERFLOW = 2;//不需要展开

    public String companyId;
    public String uuid;
    public String userId;
    public String tweet;
    public Long publishTime;
    public int showState = STATE_INIT;//0-折叠1-展开2-文本没溢出不需要展开

    /**
     * URL-decodes with the platform default charset before parsing, so '+' becomes a space; tweet
     * must be non-null or URLDecoder throws.
     */
    public MomentDetailWrapper getTweetObject() {
        return GsonUtils.fromJson(URLDecoder.decode(tweet), MomentDetailWrapper.class);
    }


    public static class MomentDetailWrapper implements GsonObject {
        public MomentDetailBean content;

    }


}
