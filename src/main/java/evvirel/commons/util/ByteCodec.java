/*
 * Encodes bytes as one line of Base64 and decodes it back with the same NO_WRAP flag; invalid
 * Base64 text makes decode throw IllegalArgumentException.
 */
package evvirel.commons.util;

import android.util.Base64;

/**
 * Bytes to a single-line text form and back (Base64, no line breaks).
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
