/*
 * Private fields for a file's URL, MD5 digest, suffix and size, each with a plain getter and
 * setter; the class implements GsonObject.
 */
package com.ixvelor.sfim.session.model;

import com.ixvelor.sfim.common.model.GsonObject;

/**
 * 获取共享储存保存图片路径 参数
 */
public class GetFileUrlParams implements GsonObject {

    private String fileUrl;
    private String fileMD5;
    private String suffix;
    /**
     * Boxed Long, so it stays null until set instead of defaulting to 0.
     */
    private Long fileSize;

    public String getFileMD5() {
        return fileMD5;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
