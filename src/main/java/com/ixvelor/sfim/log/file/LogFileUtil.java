/*
 * Helpers for the app's log files under external storage, in the folder named after the package.
 * getLogFilePath finds a day's operator log by a yyyyMMdd file name and returns null if that file
 * is missing. extractImLogForDate cuts one day out of nim_sdk.log into a fresh im.log and returns
 * the path of im.log. Every path is rebuilt on each call from the external storage root and
 * NimApplication's package name.
 */
package com.ixvelor.sfim.log.file;

import android.os.Environment;
import android.util.Log;

import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.common.util.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志文件
 */

public class LogFileUtil {

    public static String getLogFilePath(long time) {

        // The time is formatted in the device's default time zone, so the name is the local day's
        // yyyyMMdd stamp plus ".log".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String logFileName = sdf.format(new Date(time)) + ".log";
        String sdCard = Environment.getExternalStorageDirectory().toString();
        String path = sdCard + "/" + NimApplication.getInstance().getPackageName() + "/log/" + logFileName;
        File logFile = new File(path);
        // Callers get null, not a path, when no log was written that day.
        if (logFile.exists()) {
            return path;
        }

        return null;
    }

    /**
     * Gives the same yyyyMMdd stamp used in log file names, without building a path.
     */
    public static String formatLogDate(long time) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(new Date(time));
    }


    public  static String extractImLogForDate(long time) {

        // The day is matched by an MM-dd prefix at the start of each log line, with no year in it.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");

        String startDate = sdf.format(new Date(time));
        // The end prefix is the next day: 24 * 3600 * 1000 = 86,400,000 ms is added to the given
        // time.
        String endDate = sdf.format(new Date(time + 24 * 3600 * 1000));

        String sdCard = Environment.getExternalStorageDirectory().toString();
        String path = sdCard + "/" + NimApplication.getInstance().getPackageName() + "/sfim/log/nim_sdk.log";

        File fileNim = new File(path);
        // Without the source log there is nothing to cut, so null is returned and no im.log is
        // made.
        if (!fileNim.exists()) {
            return null;
        }

        FileInputStream is = null;
        FileOutputStream fos = null;
        String logPath = sdCard + "/" + NimApplication.getInstance().getPackageName() + "/sfim/log/im.log";
        try {
            is = new FileInputStream(fileNim);
            BufferedReader in = new BufferedReader(new InputStreamReader(is));

            File fileLog = new File(logPath);
            if (fileLog.exists()) {
                // Any earlier im.log is removed first, so the output holds only this call's day.
                fileLog.delete();
            }
            fileLog.createNewFile();

            fos = new FileOutputStream(fileLog);

            String line = null;
            boolean isPrintLog = false;
            StringBuffer sb = new StringBuffer();
            while ((line = in.readLine()) != null) {
                // Copying starts at the first line with the day's prefix. Once started, lines with
                // neither prefix, such as continuation lines, are kept too. If the next day's
                // prefix turns up before any start line, nothing is copied.
                if (line.startsWith(startDate)) {
                    isPrintLog = true;
                } else if (line.startsWith(endDate)) {
                    break;
                }

                if (isPrintLog) {
                    sb.append(line);
                    sb.append("\n");
                }
            }

            // The whole slice is built in memory and written in one go, using the platform's
            // default charset.
            fos.write(sb.toString().getBytes());

        } catch (Exception e) {
            // Errors are only logged. The method still returns logPath, and the file there may be
            // empty or partly written.
            LogUtil.error("LogFileUtil", Log.getStackTraceString(e));
        } finally {
            FileUtil.closeAll(is, fos);
        }

        return logPath;
    }
}
