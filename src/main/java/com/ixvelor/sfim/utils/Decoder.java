/*
 * Two thin wrappers around android.util.Base64 with DEFAULT flags, so encoded text carries line
 * breaks and decoding accepts them.
 */
package com.ixvelor.sfim.utils;

import android.util.Base64;

/**
 * Base64 text coding: {@link Decoder} turns text back into bytes, {@link Encoder} bytes into
 * text.
 */
public class Decoder {

    public byte[] decode(String text) {
        // Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static class Encoder {

        public String encode(byte[] data) {
            return Base64.encodeToString(data, Base64.DEFAULT);
        }
    }
}
