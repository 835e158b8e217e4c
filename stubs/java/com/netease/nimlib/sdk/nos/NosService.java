package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.DoneFuture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the IM SDK: file storage. Upload "stores" a local file by giving its file:// URL;
 * download copies the file a file:// URL names to the given path.
 */
public class NosService {

    public AbortableFuture<String> upload(File file, String mimeType) {
        if (file == null || !file.exists()) {
            return DoneFuture.failed(404);
        }
        return DoneFuture.success("file://" + file.getAbsolutePath());
    }

    /** thumbParam is not used (no thumbnails in memory); the app passes null. */
    public AbortableFuture<Void> download(String url, Object thumbParam, String path) {
        if (url == null || !url.startsWith("file://")) {
            return DoneFuture.failed(414);
        }
        File source = new File(url.substring("file://".length()));
        if (!source.exists()) {
            return DoneFuture.failed(404);
        }
        File target = new File(path);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return DoneFuture.failed(500);
        }
        return DoneFuture.success(null);
    }
}
