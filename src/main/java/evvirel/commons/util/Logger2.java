/*
 * Static logging facade that sends each message to either BuglyLog or android.util.Log, and can
 * also copy it to CallerLog. Each method first compares its severity with the shared level
 * threshold and turns a null message into an empty string. It then uses the simple name of the tag
 * class as the log tag. The three public static fields are read on every call without
 * synchronization, so changes made at runtime take effect on the next call.
 */
package evvirel.commons.util;

import android.util.Log;

import com.tencent.bugly.crashreport.BuglyLog;

import evvirel.commons.util.log.CallerLog;

public final class Logger2 {

    /**
     * When true, each accepted message is also passed to CallerLog as "Tag:message".
     */
    public static boolean fileLogging = false;

    /**
     * When true, messages go to BuglyLog instead of Log. Throwables may still be passed to Log,
     * depending on the method.
     */
    public static boolean buglyEnabled = false;

    /**
     * The minimum severity to emit, compared against the android.util.Log priority constants. For
     * example, level = Log.WARN (5) drops debug (3) and info (4) calls but keeps warn and error.
     */
    public static int level = Log.VERBOSE;

    private Logger2() {
    }

    public static void debug(Class<? extends Object> tag, String msg) {

        // With the default level of VERBOSE, every severity passes this check.
        if (Log.DEBUG >= level) {

            if (msg == null) {
                msg = "";
            }

            // A null tag class throws NullPointerException here, because only the message is
            // null-checked.
            String tagString = tag.getSimpleName();

            if (buglyEnabled) {
                
                BuglyLog.d(tagString, msg);
            }
            else {

                Log.d(tagString, msg);
            }

            if (fileLogging) {
                CallerLog.debug(tagString.concat(":").concat(msg));
                
            }
        }
    }

    public static void debug(Class<? extends Object> tag, String msg, Throwable informations) {

        if (Log.DEBUG >= level) {

            if (msg == null) {
                msg = "";
            }

            String tagString = tag.getSimpleName();

            // With no throwable, this behaves exactly like the two-argument debug.
            if (informations == null) {
                
                if (buglyEnabled) {

                    BuglyLog.d(tagString, msg);
                }
                else {

                    Log.d(tagString, msg);
                }

                if (fileLogging) {
                    CallerLog.debug(tagString.concat(":").concat(msg));
                }
            }
            else {

                // BuglyLog gets only the message text. The throwable goes to Log with an empty
                // message, so its stack trace still reaches logcat.
                if (buglyEnabled) {

                    BuglyLog.d(tagString, msg);
                    Log.d(tagString, "", informations);
                }
                else {

                    Log.d(tagString, msg, informations);
                }

                if (fileLogging) {
                    // Debug output with a throwable goes to CallerLog.config, not CallerLog.debug.
                    CallerLog.config(tagString.concat(":").concat(msg), informations);
                }
            }
        }
    }

    public static void info(Class<? extends Object> tag, String msg) {

        if (Log.INFO >= level) {

            if (msg == null) {
                msg = "";
            }

            String tagString = tag.getSimpleName();

            if (buglyEnabled) {

                BuglyLog.i(tagString, msg);
            }
            else {

                Log.i(tagString, msg);
            }

            if (fileLogging) {
                CallerLog.info(tagString.concat(":").concat(msg));
            }
        }
    }

    public static void warn(Class<? extends Object> tag, String msg, Throwable informations) {

        if (Log.WARN >= level) {

            if (msg == null) {
                msg = "";
            }

            String tagString = tag.getSimpleName();

            if (informations == null) {

                if (buglyEnabled) {

                    BuglyLog.w(tagString, msg);
                }
                else {

                    Log.w(tagString, msg);
                }

                if (fileLogging) {
                    CallerLog.warn(tagString.concat(":").concat(msg));
                }
            }
            else {

                // This uses the same split as debug: the message goes to Bugly and the stack trace
                // goes to logcat under the same tag.
                if (buglyEnabled) {

                    BuglyLog.w(tagString, msg);
                    Log.w(tagString, "", informations);
                }
                else {

                    Log.w(tagString, msg, informations);
                }

                if (fileLogging) {
                    CallerLog.warn(tagString.concat(":").concat(msg), informations);
                }
            }
        }
    }

    public static void warn(Class<? extends Object> tag, String msg) {

        if (Log.WARN >= level) {

            if (msg == null) {
                msg = "";
            }

            String tagString = tag.getSimpleName();

            if (buglyEnabled) {

                BuglyLog.w(tagString, msg);
            }
            else {

                Log.w(tagString, msg);
            }

            if (fileLogging) {
                CallerLog.warn(tagString.concat(":").concat(msg));
            }
        }
    }


    /**
     * This overload has no message, so an empty string is logged with the tag and any throwable.
     */
    public static void warn(Class<? extends Object> tag, Throwable informations) {

        if (Log.WARN >= level) {

            String tagString = tag.getSimpleName();

            if (informations == null) {

                if (buglyEnabled) {

                    BuglyLog.w(tagString, "");
                }
                else {

                    Log.w(tagString, "");
                }

                if (fileLogging) {
                    CallerLog.warn(tagString.concat(":").concat(""));
                }
            }
            else {

                if (buglyEnabled) {

                    BuglyLog.w(tagString, "");
                    Log.w(tagString, "", informations);
                }
                else {

                    // Log.w has a tag-and-throwable overload, so no empty message is needed when
                    // Bugly is off.
                    Log.w(tagString, informations);
                }

                if (fileLogging) {
                    CallerLog.warn(tagString.concat(":").concat(""), informations);
                }
            }
        }
    }

    public static void error(Class<? extends Object> tag, String msg, Throwable informations) {

        if (Log.ERROR >= level) {

            if (msg == null) {
                msg = "";
            }

            String tagString = tag.getSimpleName();

            if (informations == null) {

                if (buglyEnabled) {

                    BuglyLog.e(tagString, msg);
                }
                else {

                    Log.e(tagString, msg);
                }

                if (fileLogging) {
                    CallerLog.error(tagString.concat(":").concat(msg));
                }
            }
            else {

                // Unlike the debug and warn methods, error passes the throwable directly to
                // BuglyLog.e, so nothing extra is written to Log.
                if (buglyEnabled) {

                    BuglyLog.e(tagString, msg, informations);
                }
                else {

                    Log.e(tagString, msg, informations);
                }

                if (fileLogging) {
                    CallerLog.error(tagString.concat(":").concat(msg), informations);
                }
            }
        }
    }

    public static void error(Class<? extends Object> tag, String msg) {

        if (Log.ERROR >= level) {

            if (msg == null) {
                msg = "";
            }

            String tagString = tag.getSimpleName();

            if (buglyEnabled) {

                BuglyLog.e(tagString, msg);
            }
            else {

                Log.e(tagString, msg);
            }

            if (fileLogging) {
                CallerLog.error(tagString.concat(":").concat(msg));
            }
        }
    }
}
