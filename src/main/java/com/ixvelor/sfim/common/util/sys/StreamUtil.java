/*
 * Converts between streams and byte arrays. toByteArray copies a stream in 4096-byte chunks until
 * read returns -1. toInputStream wraps an array and treats a null array as empty.
 */
package com.ixvelor.sfim.common.util.sys;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream into bytes and wraps bytes as a stream.
 */
public class StreamUtil {

    /** Reads the stream to its end (it is not closed). */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read may return fewer bytes than the buffer holds, so only the n bytes read are written
        // each time.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static InputStream toInputStream(byte[] data) {
        return new ByteArrayInputStream(data == null ? new byte[0] : data);
    }
}
