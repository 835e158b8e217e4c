package evvirel.commons.util;

/**
 * Short-named logger entry points used by callers; each one forwards to {@link Logger2}.
 */
public final class d {

    private d() {
    }

    /** Debug message. */
    public static void a(Class<?> tag, String msg) {
        Logger2.debug(tag, msg);
    }

    /** Error message with its cause. */
    public static void c(Class<?> tag, String msg, Throwable error) {
        Logger2.error(tag, msg, error);
    }
}
