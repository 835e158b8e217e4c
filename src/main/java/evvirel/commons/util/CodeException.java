/*
 * A checked exception that always carries a non-null string code, alongside the usual message and
 * cause. Each constructor passes the message and cause to Exception first, then throws
 * NullPointerException if the code is null. getCodeAndMessage appends the code in brackets to the
 * message, and toString builds on it.
 */
package evvirel.commons.util;

public class CodeException extends Exception {

    private static final long serialVersionUID = 1L;

    private String code = null;

    public CodeException(String code) {

        super();

        if (code == null) {
            throw new NullPointerException();
        }

        this.code = code;
    }

    public CodeException(String code, String message) {

        super(message);

        if (code == null) {
            throw new NullPointerException();
        }

        this.code = code;
    }

    public CodeException(String code, String message, Throwable cause) {

        super (message, cause);

        if (code == null) {
            throw new NullPointerException();
        }

        this.code = code;
    }

    public CodeException(String code, Throwable cause) {

        super (cause);

        if (code == null) {
            throw new NullPointerException();
        }

        this.code = code;
    }

    public String getCode() {

        return code;
    }
    
    public String getCodeAndMessage() {
        
        // A null message becomes empty, so message "Timeout" with code "E01" gives "Timeout[E01]",
        // and no message gives "[E01]".
        return StringUtil.toStringOrDefault(getLocalizedMessage(), "") + "[" + code + "]";
    }

    @Override
    public String toString() {

        return (getClass().getName() + ": " + getCodeAndMessage());
    }
}
