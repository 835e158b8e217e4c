/*
 * Runs one file download at a time on a single background thread and reports each stage to an
 * Android Handler as a Message. startDownload checks its arguments, resets the shared counters and
 * submits the reused DownloadTask. The task calls back into the inner listener, which records the
 * lengths, starts a 500 ms Timer that posts progress, and on a successful finish checks the file's
 * md5 before posting the result. Every message carries arg1 = 1 and a stage code in arg2: 1 for
 * start, 3 for progress, 5 for success and 6 for failure. No message is posted unless setHandler
 * has supplied a handler.
 */
package com.ixvelor.sfim.me.service.sfdownload.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvelor.sfim.common.util.string.FileNameHelper;
import com.ixvelor.sfim.me.service.sfdownload.exception.DownloadingException;
import com.ixvelor.sfim.me.service.sfdownload.exception.ParameterException;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 下载管理类, 使用单例模式, 通过setHandler设置的handler接收下载消息.
 */
public class DownloadManager
{
    /**
     * 单例对象
     */
    private static class SingletonHolder
    {
        /**
         * Created once, through class initialization, on the first getInstance call, so every
         * caller shares the one executor, task and set of counters.
         */
        private static final DownloadManager instance = new DownloadManager();
    }
    
    /**
     * 获取 DownloadManager 实例
     * 
     * @return {@link DownloadManager}实例
     */
    public static final DownloadManager getInstance()
    {
        return SingletonHolder.instance;
    }
    
    /**
     * 缓存md5字符串
     */
    private String md5;
    
    /**
     * 缓存总的文件长度.
     */
    private long totalLength;
    
    /**
     * 缓存已下载的文件长度.
     */
    private long receivedLength;
    
    /**
     * 下载百分比
     */
    private int percent;
    
    /**
     * 缓存下载文件名称, 含后缀
     */
    private String fileName;
    
    /**
     * 下载线程管理, 保证始终只能有1个线程.
     */
    private ExecutorService executor = null;
    
    /**
     * 下载任务
     */
    private DownloadTask task = null;
    
    /**
     * 最近一次提交的下载任务
     */
    private Future<?> future = null;
    
    /**
     * 下载进度的延时器, 持续更新下载进度
     */
    private Timer timer = null;
    
    /**
     * 下载进度的延时器任务
     */
    private ProgressTimerTask progressTask = null;
    
    /**
     * 处理线程消息的handler实例 {@link Message}
     */
    private Handler handler;
    
    /**
     * 下载回调对象{@link DownloadListener2}
     */
    private DownloadListener2 listener = new DownloadListener2()
    {
        @Override
        public void onFinish(int resultCode)
        {
            // Cancelling the timer stops further periodic ticks; the final progress is then sent
            // explicitly below, just before the result.
            this.stopProgressTimer();
            
            if (resultCode == 0)
            {
                // Only a successful run is checked. The saved file's md5 is compared, ignoring
                // case, with the md5 given to startDownload, and a missing, empty or different
                // value turns the result into 13001.
                String realMd5 = FileNameHelper.md5File(task.getFilePath());
                if (realMd5 == null || realMd5.isEmpty() || !md5.equalsIgnoreCase(realMd5))
                {
                    // md5校验失败
                    resultCode = 13001;
                }
            }
            
            if (handler != null)
            {
                // Progress is posted before the result so the receiver sees the final byte count,
                // e.g. 1048576 of 1048576, which gives 100 percent.
                sendProgress(totalLength, receivedLength);
                sendResult(resultCode);
            }
        }
        
        @Override
        public void onProgress(long receivedLength)
        {
            // This runs on the download thread, while the timer thread reads the value every 500
            // ms. Apart from the reset in startDownload, this is the only place receivedLength
            // changes.
            DownloadManager.this.receivedLength = receivedLength;
        }
        
        @Override
        public void onStart(String fileName, long totalLength)
        {
            this.startProgressTimer();
            
            DownloadManager.this.totalLength = totalLength;
            DownloadManager.this.fileName = fileName;
            if (handler != null)
            {
                sendStart(fileName, totalLength);
            }
        }
        
        private void startProgressTimer()
        {
            if (timer == null)
            {
                timer = new Timer();
            }
            
            if (progressTask == null)
            {
                progressTask = new ProgressTimerTask();
            }
            
            // The first tick fires at once, and later ticks follow every 500 ms on the Timer's own
            // thread until stopProgressTimer cancels it.
            timer.schedule(progressTask, 0, 500);
        }
        
        private void stopProgressTimer()
        {
            if (timer != null)
            {
                // A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped
                // here and recreated by the next startProgressTimer.
                timer.cancel();
                timer = null;
            }
            if (progressTask != null)
            {
                progressTask.cancel();
                progressTask = null;
            }
        }
    };
    
    // 构造函数
    private DownloadManager()
    {
        // The single-thread executor runs tasks one after another. The same DownloadTask instance
        // serves every download and keeps its received byte count between runs, which is what lets
        // a run resume.
        this.executor = Executors.newSingleThreadExecutor();
        this.task = new DownloadTask();
    }
    
    /**
     * 定时器任务, 等间隔更新下载进度信息到消息队列
     */
    private class ProgressTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            if (handler != null)
            {
                sendProgress(totalLength, receivedLength);
            }
        }
    }
    
    private void sendResult(int resultCode)
    {
        int msgWhat = 0;
        Bundle data = null;
        
        // Code 0 goes out as stage 5 with no Bundle. Any other code goes out as stage 6, with the
        // code stored under com_sf_download_errorcode.
        if (resultCode == 0)
        {
            msgWhat = 5;
        }
        else
        {
            data = new Bundle();
            data.putInt("com_sf_download_errorcode", resultCode);
            msgWhat = 6;
        }
        
        sendMessage(msgWhat, data);
    }
    
    private void sendMessage(int msgWhat, Bundle data)
    {
        Message msg = new Message();
        if (data != null)
        {
            msg.setData(data);
        }
        // The stage is carried in arg2 and what is left at 0, so a receiver must switch on arg2.
        msg.arg1 = 1;
        msg.arg2 = msgWhat;
        handler.sendMessage(msg);
    }
    
    private void sendProgress(long totalLength, long receivedLength)
    {
        // An unknown or zero length (totalLength <= 0) sends nothing, which also avoids dividing
        // by zero. Multiplying before dividing keeps precision: 3145728 received of 10485760 gives
        // 314572800 / 10485760 = 30 percent.
        if (totalLength > 0)
        {
            this.percent = (int)(receivedLength * 100 / totalLength);
            Bundle data = new Bundle();
            data.putLong("com_sf_download_received", receivedLength);
            data.putInt("com_sf_download_received_percent", percent);
            sendMessage(3, data);
        }
    }
    
    private void sendStart(String fileName, long totalLength)
    {
        Bundle data = new Bundle();
        data.putString("com_sf_download_filename", fileName);
        data.putLong("com_sf_download_filelength", totalLength);
        sendMessage(1, data);
    }
    
    /**
     * 设置{@link Handler}实例
     * 
     * @param handler 接收处理消息的handler实例，{@link Message}
     */
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }
    
    /**
     * 恢复下载, 中断的下载根据已下载的部分继续下载
     * 
     * @param url 下载地址
     */
    public void resumeDownload(String url)
    {
        // Only the address changes. The save path, file name, md5 and counters stay as the
        // previous startDownload left them, so the partial file is continued.
        this.task.setUrl(url);
        this.resumeIfIdle();
    }
    
    /**
     * 指定地址，下载文件。
     * 
     * @param url URL地址
     * @param md5 文件的md5值
     * @param savePath 要保存的文件路径
     * @param toFileName 保存的文件名称, apk 格式不知道的情况下，可以传空
     * 
     * @throws ParameterException 参数异常
     * @throws DownloadingException 下载异常
     */
    public synchronized void startDownload(String url, String md5, String savePath, String toFileName)
        throws ParameterException, DownloadingException
    {
        if (url == null || url.isEmpty() || savePath == null || savePath.isEmpty() || md5 == null || md5.isEmpty())
        {
            throw new ParameterException("parameters error!");
        }
        
        // The running check comes before the state is reset, so a rejected call leaves the md5
        // and counters of the download in progress untouched.
        if (this.task.isRunning() || (this.future != null && !this.future.isDone()))
        {
            // Checking the future as well catches a task that has been submitted but whose run has
            // not yet set the running flag.
            throw new DownloadingException("program is downloading!");
        }
        
        // toFileName may be null or empty. The task then takes a name from the response and passes
        // it back through onStart.
        this.fileName = toFileName;
        this.md5 = md5;
        this.totalLength = 0;
        this.receivedLength = 0;
        
        this.task.configure(url, savePath, this.fileName);
        this.task.setListener(this.listener);
        // The Future is kept so that a later call can tell when a queued run has not finished.
        this.future = this.executor.submit(this.task);
    }
    
    /**
     * 取消下载
     */
    public void cancelDownload()
    {
        if (this.task.isRunning())
        {
            // stop only clears the task's flag. The task leaves its read loop at the next check,
            // closes its streams and reports 10000 through onFinish unless another error occurred.
            this.task.stop();
            // A stopped run may still be finishing; it must not block the next startDownload.
            this.future = null;
        }
    }
    
    /**
     * 判断原文件md5值与入参md5值是否相同
     * 
     * @param md5 另一个文件的md5值
     * @return true 不是同一文件或无法判断； false md5值相同
     */
    public boolean isOtherFile(String md5)
    {
        // 只表示不是同一文件, 不能用来表示下载是否完成
        if (this.md5 == null || this.md5.isEmpty() || md5 == null)
        {
            // When either md5 is null or empty, no comparison is possible, so the answer is true.
            return true;
        }
        if (md5.isEmpty())
        {
            return true;
        }
        
        // Case is ignored, so "ABC" and "abc" count as the same file.
        return !this.md5.equalsIgnoreCase(md5);
    }
    
    /**
     * 判断下载是否进行中
     * 
     * @return true 下载进行中，false 下载已结束
     */
    public boolean isDownloading()
    {
        // This mirrors the task's own flag, which becomes true only once run begins and stays true
        // until after onFinish has returned.
        return this.task.isRunning();
    }
    
    /**
     * 恢复下载
     */
    public void resumeIfIdle()
    {
        if (!this.task.isRunning())
        {
            // Equal lengths are taken as complete, and success is only reported if the file's md5
            // matches; 0 == 0 also lands here when no download has ever started.
            if (this.receivedLength == this.totalLength)
            {
                // 文件已下载完成, 直接通知结果
                if (handler != null)
                {
                    // The md5 check and both messages happen only when a handler exists. With no
                    // md5 recorded, realMd5 stays null and the result is 13001.
                    String realMd5 = this.md5 == null ? null : FileNameHelper.md5File(task.getFilePath());
                    sendProgress(totalLength, receivedLength);
                    sendResult(realMd5 != null && realMd5.equalsIgnoreCase(md5) ? 0 : 13001);
                }
            }
            else
            {
                // 文件不完整, 继续下载
                executor.execute(this.task);
            }
        }
    }
}
