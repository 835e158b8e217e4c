/*
 * Logs messages to logcat and, once init sets a folder, also appends them to a daily file in that
 * folder. Every public method goes through write. write puts in the default tag for a null tag and
 * the text "null" for a null message, prints to logcat at any level, then calls appendToFile. Only
 * appendToFile checks the folder and the minimum level. init and appendToFile are synchronized on
 * the class, so appends never interleave and a new folder or level applies to later lines.
 */
package com.ixvelor.sfim.common.util.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App log: writes to logcat and, once {@link #init(String, int)} has set a folder, appends each line
 * at or above the set level to that folder's yyyyMMdd.log file.
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "sfim";

    private static String logDir;
    /**
     * VERBOSE is the lowest Android level, so by default every line reaches the file once a folder
     * is set.
     */
    private static int minLevel = Log.VERBOSE;

    public static synchronized void init(String dir, int level) {
        // Passing a null folder turns file logging off again.
        logDir = dir;
        minLevel = level;
        if (dir != null) {
            // The result of mkdirs is not checked; if the folder cannot be made, the FileWriter
            // below fails and the IOException is swallowed.
            new File(dir).mkdirs();
        }
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void log(String msg) {
        write(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void error(Class<?> cls, String msg, Throwable t) {
        // A null class falls back to the default tag in write, and a null throwable adds only an
        // empty line after the message.
        write(Log.ERROR, cls == null ? null : cls.getSimpleName(), msg + "\n" + getStackTrace(t));
    }

    public static String getStackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private static void write(int level, String tag, String msg) {
        if (tag == null) {
            tag = DEFAULT_TAG;
        }
        if (msg == null) {
            msg = "null";
        }
        Log.println(level, tag, msg);
        appendToFile(level, tag, msg);
    }

    private static synchronized void appendToFile(int level, String tag, String msg) {
        if (logDir == null || level < minLevel) {
            return;
        }
        Date now = new Date();
        // The file name and the line's time come from the same Date, so a line always goes to the
        // file of the day stamped on it, one yyyyMMdd.log file per day.
        String name = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log";
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        FileWriter writer = null;
        try {
            // The file is opened in append mode and closed again for every line.
            writer = new FileWriter(new File(logDir, name), true);
            writer.write(time + " " + levelChar(level) + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
            // logging must never break the caller
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * ERROR and any level not listed above are written as 'E'.
     */
    private static char levelChar(int level) {
        switch (level) {
            case Log.VERBOSE: return 'V';
            case Log.DEBUG: return 'D';
            case Log.INFO: return 'I';
            case Log.WARN: return 'W';
            default: return 'E';
        }
    }
}
