/*
 * Request body for publishing: text plus images, where each Picture has the same four fields as
 * BossOnlineImageBean (miniUrl, suffix, url, size).
 */
package com.ixvelor.sfim.bossonline.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

public class PublishMsgRequest implements GsonObject {

    public String text;
    public List<Picture> imageList;

    public static class Picture implements GsonObject {
        public String miniUrl;
        public String suffix;
        public String url;
        public long size;
    }
}
