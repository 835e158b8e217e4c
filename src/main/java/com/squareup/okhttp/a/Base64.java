/*
 * Static encoder and decoder for the standard Base64 alphabet with '+' and '/'. encode produces
 * padded output with no line breaks. decode skips whitespace anywhere, uses the count of trailing
 * '=' to finish the last group, rejects any other character by returning null, and trims its
 * buffer to the bytes actually written.
 */
package com.squareup.okhttp.a;

import java.io.UnsupportedEncodingException;

/**
 * Base64 encoding and decoding.
 */
public final class Base64 {

    /**
     * The 64 valid Base64 values.
     */
    private static final byte[] ALPHABET = {(byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H',
            (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P',
            (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
            (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
            (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
            (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v',
            (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2', (byte) '3',
            (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '+', (byte) '/'};

    /**
     * Decodes Base64 data; returns null on an invalid character.
     */
    public static byte[] decode(byte[] source) {
        // A null source throws NullPointerException when its length is read.
        return decode(source, source.length);
    }

    /**
     * Decodes the first {@code limit} bytes of Base64 data; returns null on an invalid character.
     */
    public static byte[] decode(byte[] source, int limit) {
        // For example, 8 input bytes give room for 6 output bytes. Fewer than 4 returns an empty array
        // without reading source.
        int capacity = limit / 4 * 3;
        if (capacity == 0) {
            return new byte[0];
        }
        byte[] outBuff = new byte[capacity];
        // Number of trailing '=' seen; well-formed input has 0, 1 or 2.
        int padding = 0;

        // Skip trailing whitespace and count the '=' padding characters.
        while (limit > 0) {
            // Trailing whitespace and '=' both shorten limit, and only '=' is counted as padding.
            byte last = source[limit - 1];
            if (last != '\n' && last != '\r' && last != ' ' && last != '\t') {
                if (last != '=') {
                    break;
                }
                padding++;
            }
            limit--;
        }

        // word gathers 6-bit values, outIndex counts bytes written, and inCount counts alphabet
        // characters only, so whitespace never shifts the four-character grouping.
        int word = 0;
        int outIndex = 0;
        int inCount = 0;
        for (int pos = 0; pos < limit; pos++) {
            int c = source[pos];
            if (c == '\n' || c == '\r' || c == ' ' || c == '\t') {
                continue;
            }
            int bits;
            if (c >= 'A' && c <= 'Z') {
                // 'A'..'Z' map to 0..25 ('A' is 65), 'a'..'z' to 26..51, and '0'..'9' to 52..61.
                bits = c - 65;
            } else if (c >= 'a' && c <= 'z') {
                // 'a' is 97, so 97 - 71 = 26; on the next branch '0' is 48, and 48 + 4 gives 52.
                bits = c - 71;
            } else if (c >= '0' && c <= '9') {
                bits = c + 4;
            } else if (c == '+') {
                bits = 62;
            } else if (c == '/') {
                bits = 63;
            } else {
                // An '=' anywhere but at the end, or any other symbol, makes the whole call return
                // null, so "QQ==QQ==" gives null.
                return null;
            }
            // Each character adds 6 bits. Only the low 24 bits are read, so older bits shifted
            // higher are ignored.
            word = (word << 6) | (byte) bits;

            // Every fourth character completes three output bytes.
            if (inCount % 4 == 3) {
                // For "TWFu" the values 19, 22, 5 and 46 build word 0x4D616E, which is written as
                // the bytes 77, 97 and 110.
                outBuff[outIndex++] = (byte) (word >> 16);
                outBuff[outIndex++] = (byte) (word >> 8);
                outBuff[outIndex++] = (byte) word;
            }
            inCount++;
        }

        // Characters left after the last full group with no '=' after them are dropped, so
        // "QUJDQQ" decodes to three bytes.
        if (padding > 0) {
            // Shifts the partial group into place. One '=' leaves 18 bits, which are shifted by 6
            // and yield two bytes. Two '=' leave 12 bits, which are shifted by 12 and yield one
            // byte.
            int lastWord = word << (padding * 6);
            outBuff[outIndex++] = (byte) (lastWord >> 16);
            if (padding == 1) {
                outBuff[outIndex++] = (byte) (lastWord >> 8);
            }
        }

        // capacity is an upper bound once whitespace and padding are skipped, so the result is
        // trimmed to outIndex.
        byte[] out = new byte[outIndex];
        System.arraycopy(outBuff, 0, out, 0, outIndex);
        return out;
    }

    /**
     * Encodes bytes to a padded Base64 string.
     *
     * @param bytes the bytes
     * @return A String with the Base64 encoded data
     */
    public static String encode(byte[] bytes) {
        // Upper bound on output length. For example, 4 bytes need exactly 8 characters, and 5
        // bytes reserve 9 but use 8.
        byte[] output = new byte[(bytes.length + 2) * 4 / 3];
        // An empty array gives end 0 and no loop pass, so the result is the empty string.
        int outIndex = 0;
        // end is the last multiple of 3. For example, 7 bytes give end 6 with one byte left over.
        int end = bytes.length - bytes.length % 3;
        // Worked example: "Man" (77, 97, 110) gives the indexes 19, 22, 5 and 46, which is "TWFu".
        for (int i = 0; i < end; i += 3) {
            // Splits each 3 bytes into four 6-bit indexes into the alphabet table.
            output[outIndex++] = ALPHABET[(bytes[i] & 0xff) >> 2];
            output[outIndex++] = ALPHABET[((bytes[i] & 0x03) << 4) | ((bytes[i + 1] & 0xff) >> 4)];
            output[outIndex++] = ALPHABET[((bytes[i + 1] & 0x0f) << 2) | ((bytes[i + 2] & 0xff) >> 6)];
            output[outIndex++] = ALPHABET[(bytes[i + 2] & 0x3f)];
        }
        switch (bytes.length % 3) {
            // The single byte 77 gives the indexes 19 and 16 and so "TQ=="; the bytes 77 and 97
            // give "TWE=".
            case 1:
                // One leftover byte yields two characters plus "==", and two leftover bytes yield
                // three characters plus "=".
                output[outIndex++] = ALPHABET[(bytes[end] & 0xff) >> 2];
                output[outIndex++] = ALPHABET[(bytes[end] & 0x03) << 4];
                output[outIndex++] = (byte) '=';
                output[outIndex++] = (byte) '=';
                break;
            case 2:
                output[outIndex++] = ALPHABET[(bytes[end] & 0xff) >> 2];
                output[outIndex++] = ALPHABET[((bytes[end] & 0x03) << 4) | ((bytes[end + 1] & 0xff) >> 4)];
                output[outIndex++] = ALPHABET[((bytes[end + 1] & 0x0f) << 2)];
                output[outIndex++] = (byte) '=';
                break;
            default:
                break;
        }
        try {
            // Every Java platform must support US-ASCII, so the catch is not reached in practice.
            return new String(output, 0, outIndex, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
