/*
 * Null-tolerant toString helper that returns the given default for a null value or a null toString
 * result.
 */
package evvirel.commons.util;

public abstract class StringUtil {

    public static String toStringOrDefault(Object value, String defaultValue) {
    
        if (value == null) {
            return defaultValue;
        }
    
        String ret = value.toString();
        
        // A toString override can return null, so this case is handled too.
        if (ret == null) {
            return defaultValue;
        }
    
        return ret;
    }
}
