/*
 * Checked exception that carries the underlying reflection failure as its cause, so callers of
 * hidden framework members must catch or declare it.
 */
package evvirel.commons.telephony;

/**
 * Thrown when a hidden framework field or method cannot be reached by reflection.
 */
public class ReflectHiddenFuncException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReflectHiddenFuncException(Throwable cause) {
        super(cause);
    }
}
