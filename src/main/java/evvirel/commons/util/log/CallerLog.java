/*
 * Sends records to the java.util.logging logger through seven level methods that all funnel into
 * one private log method. That method finds the calling class and method by walking the stack and
 * skipping its own frames and those of Logger2. Debug maps to FINE, config to CONFIG, info to
 * INFO, warn to WARNING and error to SEVERE.
 */
package evvirel.commons.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * File-side log of {@link evvirel.commons.util.Logger2}: records go to the java.util.logging
 * logger "evvirel.commons" (where the app attaches its file handler), tagged with the class and
 * method that called Logger2.
 */
public final class CallerLog {

    private static final Logger LOGGER = Logger.getLogger("evvirel.commons");

    private CallerLog() {
    }

    public static void debug(String msg) {
        log(Level.FINE, msg, null);
    }

    public static void config(String msg, Throwable error) {
        log(Level.CONFIG, msg, error);
    }

    public static void info(String msg) {
        log(Level.INFO, msg, null);
    }

    public static void warn(String msg) {
        log(Level.WARNING, msg, null);
    }

    public static void warn(String msg, Throwable error) {
        log(Level.WARNING, msg, error);
    }

    public static void error(String msg) {
        log(Level.SEVERE, msg, null);
    }

    public static void error(String msg, Throwable error) {
        log(Level.SEVERE, msg, error);
    }

    private static void log(Level level, String msg, Throwable error) {
        // Checking the level first saves the cost of building a stack trace for records the logger
        // would drop anyway.
        if (!LOGGER.isLoggable(level)) {
            return;
        }
        // The caller is the first frame outside this class and Logger2.
        String sourceClass = null;
        String sourceMethod = null;
        // The trace starts with log itself and the public level method, and then Logger2's frames
        // when the call came through it, so the first other frame is the real caller. If no such
        // frame is found, both names stay null and logp receives nulls.
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            String cls = e.getClassName();
            if (!cls.equals(CallerLog.class.getName()) && !cls.equals("evvirel.commons.util.Logger2")) {
                sourceClass = cls;
                sourceMethod = e.getMethodName();
                break;
            }
        }
        // logp attaches the explicit source class and method instead of letting the logger infer
        // them, which would point at this class.
        LOGGER.logp(level, sourceClass, sourceMethod, msg, error);
    }
}
