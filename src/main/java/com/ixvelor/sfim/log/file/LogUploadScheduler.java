/*
 * Hands a list of log file paths and a log date to UploadLogWorker as a one-time WorkManager job.
 * The list is copied into a String array because WorkManager's Data holds arrays, not lists. The
 * worker gets them under the keys "fileList" and "logdate".
 */
package com.ixvelor.sfim.log.file;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ixvelor.sfim.log.UploadLogWorker;

import java.util.List;

/**
 * 上传日志调度器
 */

public class LogUploadScheduler {

    public static void enqueueUpload(List<String> logFileList, String logDate) {
        // A null or empty list enqueues no work at all.
        if (logFileList == null || logFileList.size() <= 0) {
            return;
        }

        String[] fileStr = new String[logFileList.size()];
        for (int i = 0; i < logFileList.size(); i++) {
            fileStr[i] = logFileList.get(i);
        }

        Data data = new Data.Builder()
                .putStringArray("fileList", fileStr)
                .putString("logdate", logDate)
                .build();

        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(UploadLogWorker.class)
                        .setInputData(data)
                        .build();
        // The request has no constraints, so WorkManager may run it as soon as it is able.
        WorkManager.getInstance().enqueue(request);
    }
}
