package com.kymjs.rxvolley.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stand-in for RxVolley's FileUtils: reads a stream to its end. */
public final class FileUtils {

    /** Returns the stream's bytes and closes it; null for a null stream or a read error. */
    public static byte[] input2byte(InputStream in) {
        if (in == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
