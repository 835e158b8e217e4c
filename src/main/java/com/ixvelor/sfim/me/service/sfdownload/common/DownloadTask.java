/*
 * Downloads one URL into a file under savePath with an HTTP GET, writes each chunk to a
 * RandomAccessFile and reports start, progress and finish to a DownloadListener2. configure resets
 * the byte counters so the next run starts from zero. A run without configure reuses receivedBytes
 * to build its request headers. run passes through validation, request, naming, file creation,
 * stream opening and the read loop, turning any failure into a numeric errorCode that onFinish
 * receives. stop only clears the running flag, which the loop checks between chunks.
 */
package com.ixvelor.sfim.me.service.sfdownload.common;

import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.me.service.sfdownload.common.util.FileUtil2;
import com.ixvelor.sfim.me.service.sfdownload.common.util.HttpUtil;
import com.ixvelor.sfim.me.service.sfdownload.exception.HttpNetAuthException;
import com.ixvelor.sfim.me.service.sfdownload.exception.HttpRedirectException;
import com.ixvelor.sfim.me.service.sfdownload.exception.HttpRequestException;
import com.ixvelor.sfim.me.service.sfdownload.exception.HttpServerException;
import com.ixvelor.sfim.me.service.sfdownload.exception.HttpTempResponseException;
import com.ixvelor.sfim.me.service.sfdownload.exception.NoPathException;
import com.ixvelor.sfim.me.service.sfdownload.exception.NoSdcardException;
import com.ixvelor.sfim.me.service.sfdownload.exception.PathNoAuthException;
import com.ixvelor.sfim.me.service.sfdownload.exception.SdcardNoSpaceException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Map;

import evvirel.commons.util.Logger2;

/**
 * 下载任务类
 */
public class DownloadTask implements Runnable
{
    private String url;
    
    /**
     * This is read from Content-Length on a fresh run only; getContentLength returns -1 when the
     * header is absent.
     */
    private long totalLength;
    
    private String savePath;
    
    private String fileName;
    
    private DownloadListener2 listener;
    
    /**
     * Counts the bytes written across runs. Only configure resets it, so a later run sends headers
     * built from this count and skips the naming and length steps.
     */
    private long receivedBytes = 0;
    
    /**
     * Set true at the start of run and false only after onFinish. stop clears it early to end the
     * read loop.
     */
    private boolean running = false;
    
    /**
     * 0 means no failure. Each stage writes its own code, and 10000 marks a run ended by stop with
     * no other error.
     */
    private int errorCode = 0;
    
    /**
     * 获取文件下载路径
     * 
     * @return 下载文件路径
     */
    public String getFilePath()
    {
        // The name may be chosen during run, so this path is complete only once onStart has fired.
        return this.savePath + FileUtil2.separator + this.fileName;
    }
    
    /**
     * 设置下载监听
     * 
     * @param listener 下载监听器
     */
    public void setListener(DownloadListener2 listener)
    {
        this.listener = listener;
    }
    
    /**
     * 设置URL
     * 
     * @param url URL地址
     */
    public void setUrl(String url)
    {
        this.url = url;
    }
    
    /**
     * 配置下载参数
     * 
     * @param url URL地址
     * @param savePath 保存文件路径
     * @param fileName 保存文件名
     */
    public void configure(String url, String savePath, String fileName)
    {
        this.url = url;
        this.savePath = savePath;
        this.fileName = fileName;
        
        // Clearing receivedBytes makes the next run a fresh download, so it reads the length and
        // the name again.
        this.receivedBytes = 0;
        this.totalLength = 0;
        this.errorCode = 0;
    }
    
    /**
     * 判断是否正在下载
     * 
     * @return 是否正在下载
     */
    public boolean isRunning()
    {
        return this.running;
    }
    
    /**
     * 停止运行
     */
    public void stop()
    {
        this.running = false;
    }
    
    /**
     * 取文件名中最后一段, 去掉目录部分
     * 
     * @param name 文件名
     * @return 不含目录的文件名
     */
    private static String baseName(String name)
    {
        if (name == null)
        {
            return null;
        }
        // Keeps the text after the last / or \, so "dl/v2\app.apk" gives "app.apk". With no
        // separator, lastIndexOf returns -1 and the whole name is kept; a trailing separator gives
        // an empty string.
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        // "." and ".." become empty strings, so the caller falls through to its next name source.
        if (base.equals(".") || base.equals(".."))
        {
            return "";
        }
        return base;
    }
    
    @Override
    public void run()
    {
        // Each stage below except the final cleanup runs only while errorCode is 0 and running is
        // still true, so stop() or any failure skips the rest but still reaches cleanup and onFinish.
        boolean isFirstTime = false;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        RandomAccessFile accessFile = null;
        // The flag is set before any check so that isRunning reports true for the whole run,
        // including the failure paths.
        this.running = true;
        this.errorCode = 0;
        
        // 参数验证
        if (this.url == null || this.url.isEmpty() || this.savePath == null || this.savePath.isEmpty())
        {
            this.errorCode = 10001;
        }
        
        // 发起网络请求
        if (this.errorCode == 0 && this.running)
        {
            // The headers are built from receivedBytes, which is 0 for a fresh download and the
            // count of written bytes when resuming.
            Map<String, String> headers = HttpUtil.getRangeHeaders(this.receivedBytes);
            try
            {
                // Each HTTP failure type maps to its own code from 12504 to 12508. A null
                // connection without an exception becomes 12502.
                connection = HttpUtil.request(this.url, headers, "GET");
            }
            catch (HttpTempResponseException e)
            {
                Logger2.error(DownloadTask.class, "HttpTempResponseException.", e);
                this.errorCode = 12504;
            }
            catch (HttpServerException e)
            {
                Logger2.error(DownloadTask.class, "HttpServerException.", e);
                this.errorCode = 12505;
            }
            catch (HttpRequestException e)
            {
                Logger2.error(DownloadTask.class, "HttpRequestException.", e);
                this.errorCode = 12506;
            }
            catch (HttpRedirectException e)
            {
                Logger2.error(DownloadTask.class, "HttpRedirectException.", e);
                this.errorCode = 12507;
            }
            catch (HttpNetAuthException e)
            {
                Logger2.error(DownloadTask.class, "HttpNetAuthException.", e);
                this.errorCode = 12508;
            }
            
            if (this.errorCode == 0 && connection == null)
            {
                this.errorCode = 12502;
            }
        }
        
        // 是第一次下载操作, 配置文件名和文件大小.
        if (this.errorCode == 0 && this.running)
        {
            // Only a fresh download (receivedBytes == 0) reads the length and may pick a name; a
            // resumed run keeps both from the earlier run.
            if (this.receivedBytes == 0 && connection != null)
            {
                if (connection != null)
                {
                    this.totalLength = connection.getContentLength();
                }
                
                if (this.fileName == null || this.fileName.isEmpty())
                {
                    this.fileName = "unknownfile";
                    
                    String charset = HttpUtil.getCharset(connection);
                    // The name comes first from the response header, then from the URL's path and
                    // query, each cut to its last segment, and finally falls back to
                    // "unknownfile".
                    this.fileName = baseName(HttpUtil.getFileNameFromHeader(connection, charset));
                    if (this.fileName == null || this.fileName.isEmpty())
                    {
                        // 如果上面都没有获取到，就从url尝试获取文件名
                        this.fileName = baseName(HttpUtil.getFileNameFromUrl(connection.getURL().getFile(), charset));
                    }
                    if (this.fileName == null || this.fileName.isEmpty())
                    {
                        this.fileName = "unknownfile";
                    }
                }
                
                // isFirstTime is passed to createRandomAccessFile so that it can tell a fresh file
                // from a resumed one.
                isFirstTime = true;
            }
        }
        
        // 创建文件
        if (this.errorCode == 0 && this.running)
        {
            try
            {
                // Each failure while creating the file maps to its own code between 11001 and
                // 11006.
                accessFile = FileUtil2.createRandomAccessFile(this.savePath, this.fileName, totalLength, isFirstTime);
            }
            catch (NoSdcardException e)
            {
                Logger2.error(DownloadTask.class, "NoSdcardException.", e);
                this.errorCode = 11001;
            }
            catch (IOException e)
            {
                Logger2.error(DownloadTask.class, "IOException.", e);
                this.errorCode = 11006;
            }
            catch (NoPathException e)
            {
                Logger2.error(DownloadTask.class, "NoPathException.", e);
                this.errorCode = 11002;
            }
            catch (PathNoAuthException e)
            {
                Logger2.error(DownloadTask.class, "PathNoAuthException.", e);
                this.errorCode = 11004;
            }
            catch (SdcardNoSpaceException e)
            {
                Logger2.error(DownloadTask.class, "SdcardNoSpaceException.", e);
                this.errorCode = 11005;
            }
        }
        
        // 准备接收数据
        if (this.errorCode == 0 && this.running)
        {
            if (connection != null)
            {
                try
                {
                    inputStream = new BufferedInputStream(connection.getInputStream());
                }
                catch (IOException e)
                {
                    Logger2.error(DownloadTask.class, "IOException.", e);
                    this.errorCode = 12503;
                }
            }
        }
        
        // 进入下载阶段
        if (this.errorCode == 0 && this.running)
        {
            // 通知下载开始
            if (this.listener != null)
            {
                // onStart fires only after the file and the stream are ready, so the manager's
                // progress timer starts only for runs that can transfer data.
                this.listener.onStart(this.fileName, this.totalLength);
            }
            
            int len = 0;
            byte[] buffer = null;
            
            while (this.running)
            {
                // A new 16384-byte buffer is allocated on each pass. A read returning -1 ends the
                // loop with errorCode still 0, which reports success.
                buffer = new byte[16 * 1024];
                
                if (inputStream != null)
                {
                    try
                    {
                        len = inputStream.read(buffer);
                        if (len == -1)
                        {
                            break;
                        }
                    }
                    catch (IOException e)
                    {
                        // A read failure uses the same code, 12503, as a failure to open the
                        // stream.
                        this.errorCode = 12503;
                        LogUtil.error("SFHttpDownload", android.util.Log.getStackTraceString(e));
                        break;
                    }
                    
                }
                
                if (accessFile != null)
                {
                    try
                    {
                        accessFile.write(buffer, 0, len);
                        // receivedBytes advances only after write returns, so it counts bytes
                        // actually written to the file.
                        this.receivedBytes += len;
                    }
                    catch (IOException e)
                    {
                        Logger2.error(DownloadTask.class, "IOException.", e);
                        this.errorCode = 11006;
                        break;
                    }
                }
                
                // 通知进度
                if (this.listener != null)
                {
                    // This is reported after every chunk; the manager only stores the value and
                    // leaves posting it to its timer.
                    this.listener.onProgress(this.receivedBytes);
                }
            }
            
        }
        
        // 关闭文件和输入流
        FileUtil.closeAll(accessFile, inputStream);
        
        // 断开网络连接
        if (connection != null)
        {
            try
            {
                connection.disconnect();
            }
            catch (Exception e)
            {
                Logger2.error(DownloadTask.class, "Exception.", e);
            }
        }
        
        // 停止下载
        if (this.errorCode == 0 && !this.running)
        {
            // A run that was stopped with no other error reports 10000, which lets the listener
            // tell a cancel apart from a completed run (0).
            this.errorCode = 10000;
        }
        
        // 通知下载结束
        if (this.listener != null)
        {
            this.listener.onFinish(this.errorCode);
        }
        
        // The flag is cleared only after onFinish, so isRunning is still true inside the
        // listener's onFinish, and a startDownload called from there is rejected.
        this.running = false;
    }
}
