/*
 * Plain public-field holder for the record that describes one uploaded media file. It has no
 * behavior of its own, so every value is whatever the code filling it assigns.
 */
package com.ixvelor.sfim.bossonline.model;

import com.ixvelor.sfim.common.model.GsonObject;

/**
 * 上传云媒体的结构
 */
public class UploadMediaResult implements GsonObject {
        /**
         * 0-其他 1-图片 2-音频 3-视频
         */
        public int type;
        public String url;
        public long id;
        public long length;
        public long createUser;
        public long updateUser;
        public int state;
        public String absolutePath;
        public String content;
        public String md5;
        public String name;
        public String originalName;
        public String path;
        public String suffix;
        public String miniUrl;
        public long createTime;
        public long updateTime;


    }
