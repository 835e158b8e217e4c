/*
 * Sends CAS requests as HTTP POSTs over one shared Apache HttpClient, built when the class loads.
 * post adds header pairs and an optional byte body, and returns the body only for status 200.
 * Every other outcome is logged, reported to RequestMonitor and turned into an unchecked
 * NetworkException.
 */
package com.ixvelor.sfim.cas.auth;

import android.util.Log;

import com.ixvelor.sfim.analytics.RequestMonitor;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.net.ConnectionManagerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class HttpClientUtil {

    /**
     * One client is shared by every caller for the life of the process.
     */
    private static HttpClient client = createHttpClient();


    public static HttpClient createHttpClient(){
        HttpParams httpParams = new BasicHttpParams();
        // 允许循环重定向
        httpParams.setBooleanParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        final ClientConnectionManager cm = ConnectionManagerFactory.createConnectionManager(httpParams);
        DefaultHttpClient client = new DefaultHttpClient(cm, httpParams);
        // HTTP 连接超时 20s
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
        // HTTP 请求超时 20s
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

        return client;
    }

    /**
     * Reads to the end of the stream in 1024-byte chunks and returns all bytes read; the input
     * stream itself is left open.
     */
    public static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len = buf.length;
        while ((len = is.read(buf, 0, len)) != -1) {
            bos.write(buf, 0, len);
            len = buf.length;
        }
        bos.close();
        return bos.toByteArray();
    }

    /**
     * query must hold an even number of strings, read as name, value pairs; ("keyid", id) adds one
     * keyid header.
     */
    public static byte[] post(String url,byte[] content,String ...query){
        HttpPost post = new HttpPost(url);
        try {
            // query holds header name/value pairs
            if (null != query && query.length > 0) {
                for (int i = 0; i < query.length;i++) {
                    // The inner i++ reads the name and moves i to the value, and the loop's own
                    // i++ then steps past the value.
                    post.addHeader(query[i++], query[i]);
                }
            }
            if(null != content){
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(content);
                post.setEntity(byteArrayEntity);
            }
            HttpResponse res =client.execute(post);
            int statusCode = res.getStatusLine().getStatusCode();
            RequestMonitor.report(url, statusCode, "");
            if(statusCode == 200) {
                return HttpClientUtil.readAll(res.getEntity().getContent());
            }else{
                LogUtil.error("HttpClientUtil","CAS请求出错，返回码"+statusCode);
                if (res.getEntity() != null) {
                    // The unread body is consumed so the connection can go back to its manager
                    // before the throw.
                    res.getEntity().consumeContent();
                }
                // The catch below also catches this exception, so a non-200 reply is reported
                // twice, once with its status code and once with 0. The caller gets a
                // NetworkException that wraps this one.
                throw new NetworkException("network error");
            }
        } catch (Exception e) {
            LogUtil.error("HttpClientUtil","CAS请求出错，error"+Log.getStackTraceString(e));
            RequestMonitor.report(url, 0, e.getMessage());
            throw new NetworkException(e);
        }
    }

    static class NetworkException extends RuntimeException {
        public NetworkException(String message) {
            super(message);
        }

        public NetworkException(Throwable cause) {
            super(cause);
        }
    }
}
