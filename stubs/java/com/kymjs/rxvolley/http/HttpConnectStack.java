package com.kymjs.rxvolley.http;

import com.kymjs.rxvolley.client.HttpParams;
import com.kymjs.rxvolley.toolbox.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for RxVolley's HttpConnectStack: performs one request with HttpURLConnection. */
public class HttpConnectStack {
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    /** Status, first value of each response header, and body (never null). */
    public static class Response {
        public final int status;
        public final Map<String, String> headers;
        public final byte[] body;

        Response(int status, Map<String, String> headers, byte[] body) {
            this.status = status;
            this.headers = headers;
            this.body = body;
        }
    }

    /** method: RxVolley.Method value; contentType: RxVolley.ContentType value (1 = JSON). */
    public Response perform(String url, int method, int contentType, HttpParams params, int timeout)
            throws IOException {
        String verb = method >= 0 && method < METHODS.length ? METHODS[method] : "GET";
        boolean json = contentType == 1;
        boolean hasBody = verb.equals("POST") || verb.equals("PUT");
        byte[] body = null;
        String form = encode(params.getUrlParams());
        if (json && hasBody) {
            body = params.getJsonParams() == null ? new byte[0] : params.getJsonParams().getBytes("UTF-8");
        } else if (hasBody) {
            body = form.getBytes("UTF-8");
        } else if (!form.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + form;
        }

        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        try {
            conn.setRequestMethod(verb);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            for (Map.Entry<String, String> h : params.getHeaders().entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            String cookie = CookieHolder.cookieHeader(u.getHost());
            if (!cookie.isEmpty()) conn.setRequestProperty("Cookie", cookie);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", json ? "application/json; charset=UTF-8"
                        : "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                if (h.getKey() == null || h.getValue().isEmpty()) continue;
                headers.put(h.getKey(), h.getValue().get(0));
                if (h.getKey().equalsIgnoreCase("Set-Cookie")) {
                    CookieHolder.received(u.getHost(), h.getValue());
                }
            }
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] data = FileUtils.input2byte(in);
            return new Response(status, headers, data == null ? new byte[0] : data);
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(Map<String, String> fields) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(f.getValue() == null ? "" : f.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
