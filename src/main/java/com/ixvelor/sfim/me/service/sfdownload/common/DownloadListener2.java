package com.ixvelor.sfim.me.service.sfdownload.common;

/**
 * 文件下载回调接口
 */
public interface DownloadListener2
{
    /**
     * 下载开始事件
     * 
     * @param fileName 下载文件的文件名
     * @param totalLength 下载文件的总长度
     */
    void onStart(String fileName, long totalLength);
    
    /**
     * 下载进度事件
     * 
     * @param receivedLength 下载已接收数据的累计总长度
     */
    void onProgress(long receivedLength);
    
    /**
     * 下载结束事件
     * 
     * @param resultCode 下载结果状态
     */
    void onFinish(int resultCode);
    
}
