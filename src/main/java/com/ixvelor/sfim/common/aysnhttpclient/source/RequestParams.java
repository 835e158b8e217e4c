/*
 * Collects text fields and files in insertion-ordered maps, and toEntity turns them into a body.
 * With no file added the body is a url-encoded form. Otherwise it is a browser-compatible
 * multipart body with every text field placed before every file.
 */
package com.ixvelor.sfim.common.aysnhttpclient.source;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Form fields and files of a POST. With at least one file the body is multipart/form-data,
 * otherwise it is url-encoded.
 */
public class RequestParams {

    /**
     * LinkedHashMap keeps the put order on the wire; putting an existing key again replaces its
     * value but keeps its first position.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    public void put(String key, String value) {
        // A null key or null value is dropped silently rather than failing.
        if (key != null && value != null) {
            fields.put(key, value);
        }
    }

    /** Fails at once when the file does not exist, so no request is made for it. */
    public void put(String key, File file) throws FileNotFoundException {
        // The existence check runs before the key check, so a missing file always throws, while a
        // real file with a null key is silently ignored.
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(file == null ? null : file.getAbsolutePath());
        }
        if (key != null) {
            files.put(key, file);
        }
    }

    HttpEntity toEntity() {
        Charset utf8 = Charset.forName("UTF-8");
        // With nothing added at all, this yields an empty url-encoded body.
        if (files.isEmpty()) {
            List<NameValuePair> pairs = new ArrayList<>();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
            return new UrlEncodedFormEntity(pairs, utf8);
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(utf8);
        for (Map.Entry<String, String> e : fields.entrySet()) {
            builder.addTextBody(e.getKey(), e.getValue(), ContentType.create("text/plain", utf8));
        }
        for (Map.Entry<String, File> e : files.entrySet()) {
            // Every file is sent as application/octet-stream and named by its own file name, not
            // by the key.
            builder.addBinaryBody(e.getKey(), e.getValue(), ContentType.APPLICATION_OCTET_STREAM,
                    e.getValue().getName());
        }
        return builder.build();
    }
}
