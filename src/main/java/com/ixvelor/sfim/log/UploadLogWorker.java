/*
 * A WorkManager worker that uploads the part of each log file not yet sent, in pieces. For each
 * file, the byte offset already sent is kept in the "upload" SharedPreferences under the file name
 * plus "position". uploadFile works out how much lies past that offset. splitLogFile copies the
 * next piece from the offset into a temp file and sets lastPosition, and uploadPart posts it as
 * multipart form data. The offset is saved only after an HTTP success, so a failed post leaves it
 * in place for the next run and sets result to retry. doWork returns the shared result after all
 * files.
 */
package com.ixvelor.sfim.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.ApkUtil;
import com.ixvelor.sfim.xcbean.MeBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 日志上传（分包上传）
 */
public class UploadLogWorker extends Worker {

    private final String TAG = "UploadLogWorker";
    private Context context;
    /**
     * Numbers the temp files templog0, templog1 and so on in the log's directory, counting across
     * all files of this run.
     */
    private AtomicInteger tempFileIndex = new AtomicInteger(0);

    /**
     * Numbers uploaded parts across all files of this run, starting at 1; for a log named "a.log"
     * the first part is sent as "a.logpart1.txt".
     */
    private AtomicInteger partIndex = new AtomicInteger(1);


    /**
     * 1,047,552 bytes, which is 1023 reads of the 1024-byte buffer, so splitLogFile's equality
     * check can be met exactly.
     */
    private static final int defaultSplitLen = 1024 * 1024 - 1024;

    // 本次读取后的文件指针位置，上传成功后保存
    private long lastPosition;
    /**
     * Starts as success; failed reads or posts overwrite it with failure or retry, and a later
     * success never resets it.
     */
    private ListenableWorker.Result result = ListenableWorker.Result.success();

    public UploadLogWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        this.context = appContext;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        try {
            // getRunAttemptCount is 0 on the first run, so runs 1 to 4 proceed and the fifth gives
            // up.
            if (getRunAttemptCount() > 3) {
                LogUtil.error(TAG, "Tried more than 3 times all fail.");
                return ListenableWorker.Result.failure();
            }

            Data inputData = getInputData();

            // "fileList" holds full paths; "logdate" is sent to the server as the logTime field.
            String[] fileList = inputData.getStringArray("fileList");
            logDate = inputData.getString("logdate");

            if (fileList != null) {
                for (String fileName : fileList) {
                    if (!TextUtils.isEmpty(fileName)) {
                        File file = new File(fileName);
                        uploadFile(file);
                    } else {
                        LogUtil.error(TAG, "log path null or '' ");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(TAG, e.toString());
        }
        return result;
    }

    private String logDate = "";

    private long getSavedPosition(final String fileName) {
        SharedPreferences save = context.getSharedPreferences("upload", Context.MODE_PRIVATE);
        // Defaults to 0, so a file never uploaded is read from its start; the key uses only the
        // file name, not the directory.
        return save.getLong(fileName + "position", 0);
    }

    private long getRemainingLength(File logFile) {
        long pos = getSavedPosition(logFile.getName());
        // Negative when the file is now shorter than the saved offset, which uploadFile reports as
        // no new logs.
        return logFile.length() - pos;
    }

    private void uploadFile(File logFile) {
        String errorInfo = null;
        if (logFile == null || !logFile.exists()) {
            errorInfo = "log file or last log file null";
        } else {
            String fileName = logFile.getName();
            LogUtil.info(TAG, "log file name:" + fileName);
            int remaining = (int) getRemainingLength(logFile);
            OkHttpClient client = new OkHttpClient();
            if (remaining > 1024 * 1024 - 1024) { // 多余平均片的大小

                // For example, remaining 2,500,000 gives partCount 2, that is two pieces of
                // 1,047,552, then a final piece of the other 404,896 bytes.
                int partCount = remaining / (1024 * 1024 - 1024);

                for (int i = 0; i < partCount; i++) { // 均分
                    // Each piece starts at the saved offset, so the next piece moves forward only
                    // if this upload succeeded and saved lastPosition.
                    File partFile = splitLogFile(logFile, true);
                    uploadPart(partFile, client, fileName);
                    partFile.delete();
                }

                // Reads from the saved offset to the end of the file.
                File partFile = splitLogFile(logFile, false); // 剩余部分
                uploadPart(partFile, client, fileName);
                partFile.delete();
            } else if (remaining > 0) {// 小于平均片的单片
                File partFile = splitLogFile(logFile, false);
                uploadPart(partFile, client, fileName);
            } else {
                errorInfo = "no new added logs found";
            }
        }
        if (errorInfo != null) {
            LogUtil.error(TAG, errorInfo);
        }
    }

    private void uploadPart(File part, OkHttpClient client, String fileName) {

        MeBean user = AccountManager.getCurrentUser();

        String accid = "", companyId = "", userId = "";

        // With no signed-in user, the three ids are sent as empty strings.
        if (user != null) {
            accid = user.accid;
            companyId = String.valueOf(user.currentCompanyId);
            userId = String.valueOf(user.userId);
        }

        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName + "part" + partIndex.getAndIncrement() + ".txt",
                        RequestBody.create(MediaType.parse("text/plain"), part))
                .addFormDataPart("accid", accid).addFormDataPart("companyId", companyId)
                .addFormDataPart("appVersion", "" + ApkUtil.getVersionName(context)).addFormDataPart("logTime", logDate)
                .addFormDataPart("channel", "android").addFormDataPart("logType", "info")
                .addFormDataPart("userId", userId).build();
        // The upload address comes from a string resource.
        Request request = new Request.Builder().url(context.getString(R.string.log_upload_url)).post(requestBody).build();
        // A derived client with a 50-second write timeout; execute blocks, which is fine on the
        // Worker's background thread.
        Call call = client.newBuilder().writeTimeout(50, TimeUnit.SECONDS).build().newCall(request);

        try {
            Response response = call.execute();
            LogUtil.info(TAG, "message" + response.message());
            if (response.isSuccessful()) {
                // Only here does the offset move forward, to the end of the piece just sent.
                savePosition(fileName, lastPosition);
                LogUtil.info(TAG, "response:" + response.body().string());
            } else {
                // A non-2xx reply keeps the old offset and asks WorkManager to run the worker
                // again.
                result = ListenableWorker.Result.retry();
                LogUtil.error(TAG, "fail:" + response.code());
            }

        } catch (Exception e) {
            result = ListenableWorker.Result.retry();
            e.printStackTrace();
            LogUtil.error(TAG, e.toString());
        }

    }

    private void savePosition(String filename, long last) {

        SharedPreferences saved = context.getSharedPreferences("upload", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saved.edit();

        // Same key scheme that getSavedPosition reads.
        editor.putLong(filename + "position", last);
        editor.apply();
        editor.commit();
    }

    /**
     * 分片方式读取 log文件
     *
     * @param file
     * @param isLast 为true时只读取一个分片长度，为false时读取剩余全部内容
     * @return 临时分片文件
     */
    public File splitLogFile(File file, boolean isLast) {

        RandomAccessFile raf;
        // Each call gets a new name from tempFileIndex, so pieces of one run never clash.
        File libPath = new File(file.getParent() + "/templog" + tempFileIndex.getAndIncrement());
        FileOutputStream fout = null;
        // Starts from the persisted offset, not from lastPosition, so an unsaved piece is read
        // again.
        long startPosition = getSavedPosition(file.getName());

        try {
            // A leftover file with this name from an earlier run is replaced.
            if (libPath.exists())
                libPath.delete();
            libPath.createNewFile();
            raf = new RandomAccessFile(file, "r");
            raf.seek(startPosition); // 指针指向上次读取的位置

            LogUtil.info("UploadLogWorker", "seeking file from start:" + startPosition);
            int buffer = 1024;
            byte[] buff = new byte[buffer];
            int temp, len = 0;

            fout = new FileOutputStream(libPath);

            while ((temp = raf.read(buff, 0, buff.length)) != -1) {
                fout.write(buff, 0, temp);
                len += temp;

                if (isLast) {
                    // With full 1024-byte reads, len equals 1,047,552 after exactly 1023 blocks.
                    if (len == defaultSplitLen) {
                        LogUtil.info("UploadLogWorker", "reached Split length");
                        break;
                    }
                }
            }
            fout.flush();

            // 上传成功后才会保存lastPosition

            if (isLast)
                lastPosition = startPosition + defaultSplitLen;
            else
                lastPosition = startPosition + len;

            LogUtil.info(TAG, "position cursor point to:" + lastPosition + ", before request.");

        } catch (FileNotFoundException ex) {
            // Marks the whole run as failed; the temp file is still returned and the caller
            // uploads whatever it holds.
            result = ListenableWorker.Result.failure();
            ex.printStackTrace();
            LogUtil.error(TAG, ex.toString());
        } catch (IOException e) {
            result = ListenableWorker.Result.failure();
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    result = ListenableWorker.Result.failure();
                    e.printStackTrace();
                }
            }
        }

        // Returned even after an exception; the caller uploads it, then deletes it in the
        // multi-piece path.
        return libPath;
    }


}
