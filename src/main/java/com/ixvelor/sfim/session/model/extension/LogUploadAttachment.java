/*
 * Command attachment, code 115, that asks the receiving client to upload its log files. The JSON
 * carries an expiry time, a target platform, a log type, the log date and an id, stored in a
 * LogUploadBean. When handlerMessage runs, it checks expiry and platform, collects the requested
 * file paths through LogFileUtil and queues them as one upload with LogUploadScheduler.
 */
package com.ixvelor.sfim.session.model.extension;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.log.file.LogFileUtil;
import com.ixvelor.sfim.log.file.LogUploadScheduler;
import com.ixvelor.sfim.log.model.LogUploadBean;

import java.util.ArrayList;
import java.util.List;

public class LogUploadAttachment extends CustomAttachment {

    private static final String LOG_VALID_TIME = "logValidTime";
    private static final String LOG_PLATFORM = "platform";
    private static final String LOG_TYPE = "logType";
    private static final String LOG_TIME = "logTime";
    private static final String LOG_ID = "logCollection_id";

    private static final String TAG = "LogUploadAttachment";

    private LogUploadBean bean;

    public LogUploadAttachment() {
        super(115);
    }

    public LogUploadAttachment(LogUploadBean bean) {
        super(115);
        this.bean = bean;
    }

    @Override
    public void handlerMessage(Context context, IMMessage message) {
        // Without a parsed payload there is nothing to act on, so the message is only logged.
        if(bean == null){
            LogUtil.info(TAG,"日志上传失败,bean为null");
            return;
        }

        long validTime = bean.getLogValidTime();
        long currentTime = System.currentTimeMillis();
        // The request is honoured only while the current time in milliseconds is at or before
        // logValidTime. For example, validTime 5000 with now 5001 gives 1 > 0 and the message is
        // ignored, while now 5000 still proceeds.
        if(currentTime - validTime > 0){
            LogUtil.info(TAG,"日志上传消息已超过时间,validTime=" + validTime + " curTime=" + currentTime);
            return;
        }

        /**
         *
         * 当日志平台为ANDROID时，直接处理
         * 当日志平台不为ANDROID时，直接跳过
         *
         */
        String platform = bean.getPlaform();
        // TextUtils.equals treats a null platform as a mismatch, so only the exact string
        // "ANDROID" continues.
        if(!TextUtils.equals(platform,"ANDROID")){
            return;
        }

        /**
         *
         * 日志类型：1,操作日志，2,IM日志，3,操作日志和IM日志
         *
         */
        String logType = bean.getLogType();
        //日志路径集合
        List<String> filePathList = new ArrayList<>();

        // The list may end up empty, either for a logType other than "1", "2" or "3" or when no
        // file is found, and it is still passed to the scheduler.
        if("1".equals(logType) ||
                "3".equals(logType)){
            //操作日志
            String operateFilePath = LogFileUtil.getLogFilePath(bean.getLogTime());
            // A missing file is logged and skipped, so the other log type can still be uploaded.
            if(TextUtils.isEmpty(operateFilePath)){
                LogUtil.info(TAG,"操作日志文件获取出错,logTime=" + bean.getLogTime());
            }else{
                filePathList.add(operateFilePath);
            }
        }

        if("2".equals(logType) ||
                "3".equals(logType)){
            //IM日志
            String imFilePath = LogFileUtil.extractImLogForDate(bean.getLogTime());
            if(TextUtils.isEmpty(imFilePath)){
                LogUtil.info(TAG,"IM日志文件获取出错,logTime = " + bean.getLogTime());
            }else{
                filePathList.add(imFilePath);
            }
        }

        //多个日志一次性上传
        LogUploadScheduler.enqueueUpload(filePathList,LogFileUtil.formatLogDate(bean.getLogTime()));
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsonObject = new JSONObject();
        // Requires bean to be set; parseData reads the same five keys back.
        jsonObject.put(LOG_VALID_TIME,bean.getLogValidTime());
        jsonObject.put(LOG_PLATFORM,bean.getPlaform());
        jsonObject.put(LOG_TYPE,bean.getLogType());
        jsonObject.put(LOG_TIME,bean.getLogTime());
        jsonObject.put(LOG_ID,bean.getLogId());
        return jsonObject;
    }

    @Override
    protected void parseData(JSONObject data) {
        bean = new LogUploadBean();
        bean.setLogValidTime(data.getLong(LOG_VALID_TIME));
        bean.setPlaform(data.getString(LOG_PLATFORM));
        bean.setLogType(data.getString(LOG_TYPE));
        bean.setLogTime(data.getLong(LOG_TIME));
        bean.setLogId(data.getString(LOG_ID));
    }
}
