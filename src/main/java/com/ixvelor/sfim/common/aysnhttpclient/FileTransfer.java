/*
 * Uploads a local file by POST and downloads a URL's body to a local path, both through one shared
 * HTTP client, and reports progress, success or failure to a TransferCallback. Before each
 * request, the session cookies held by CookieHolder are copied into that client's cookie store.
 * The cookie named CASTGC is also copied under the current operator's micro-service domain. Upload
 * responses are parsed as JSON, and the first string of their data array comes back as the result
 * URL. Downloads skip the network when the target file already exists, and readFileBytes
 * separately loads a whole file into memory.
 */
package com.ixvelor.sfim.common.aysnhttpclient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kymjs.rxvolley.http.CookieHolder;
import com.ixvelor.sfim.analytics.RequestMonitor;
import com.ixvelor.sfim.common.aysnhttpclient.source.HttpRequestClient;
import com.ixvelor.sfim.common.aysnhttpclient.source.RequestParams;
import com.ixvelor.sfim.common.aysnhttpclient.source.ResponseHandler;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evvirel.commons.util.Logger2;

/**
 * Holder-idiom singleton: the JVM initialises InstanceHolder only when getInstance first runs, so
 * one HttpRequestClient and its cookie store are shared by every upload, download and setDebugMode
 * call.
 */
public class FileTransfer {
    HttpRequestClient requestClient = null;
    private FileTransfer() {
        requestClient = new HttpRequestClient();
    }
    public static FileTransfer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final FileTransfer INSTANCE = new FileTransfer();
    }

    public static final String TAG = "a";

    /**
     * The degree is sent as its decimal string, so 90 becomes rotation "90"; unlike the overload
     * below, which passes null, any int including 0 adds the rotation parameter.
     */
    public static void uploadFile(final Context context, final String url, final String path, int degree, final
    TransferCallback callback) {
        uploadFileWithRotation(context, url, path, String.valueOf(degree), callback);
    }

    public static void uploadFile(final Context context, final String url, final String path, final
    TransferCallback callback) {
        uploadFileWithRotation(context, url, path, null, callback);
    }

    /**
     * The path must name an existing file, or the callback gets onFailure and no request is made.
     * The degree is sent only when it is non-null and non-empty, and the callback may be null.
     */
    public static void uploadFileWithRotation(final Context context, final String url, final String path, final String
            degree, final TransferCallback callback) {
        final RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(degree)) {
            params.put("rotation", degree);
        }
        try {
            params.put("file", new File(path));
        } catch (FileNotFoundException e) {
            if (callback != null) {
                callback.onFailure();
            }
            Logger2.error(FileTransfer.class, "FileNotFoundException.", e);
            return;
        }
        final HttpRequestClient requestClient = getInstance().getRequestClient();
        DefaultHttpClient defaultHttpClient = (DefaultHttpClient) requestClient.getHttpClient();
        // Cookies are added to the shared client's store rather than to this request alone, so
        // they remain there for later uploads and downloads as well.
        List<Cookie> cookies = CookieHolder.getResponseCookies();
        if (cookies != null && !cookies.isEmpty()) {
            for (Cookie cookie : cookies) {
                defaultHttpClient.getCookieStore().addCookie(cookie);
                // The CAS ticket cookie is also sent to the micro-service domain
                if (cookie.getName().equals("CASTGC")) {
                    BasicClientCookie basicClientCookie = new BasicClientCookie(cookie.getName(), cookie.getValue());
                    // The copy keeps only the name and value under the new domain; path, expiry
                    // and the secure flag of the original are not carried over.
                    basicClientCookie.setDomain(CurrentOperatorHolder.current.getMicroServiceDomin());
                    defaultHttpClient.getCookieStore().addCookie(basicClientCookie);
                }
            }
        }
        List<Cookie> heldCookies = CookieHolder.getCookies();
        if (heldCookies != null && !heldCookies.isEmpty()) {
            for (Cookie cookie : heldCookies) {
                defaultHttpClient.getCookieStore().addCookie(cookie);
            }
        }

        requestClient.post(context, url, params, new ResponseHandler() {
            @Override
            public void onProgress(int bytesWritten, int bytesTotal) {
                Log.i(TAG, "upload onProgress bytesWritten = " + bytesWritten +
                        " , bytesTotal = " + bytesTotal);
                if (callback != null) {
                    callback.onProgress(bytesWritten, bytesTotal);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // HTTP success is not enough: the body must be JSON with a non-zero status, and
                // status 0, unparsable JSON or a missing data array leads to onFailure. Otherwise,
                // for example, {"status":1,"data":["u"]} yields "u" as the url, and an empty data
                // array yields null.
                String responseString = null;
                try {
                    responseString = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logger2.error(FileTransfer.class, "UnsupportedEncodingException.", e);
                    if (callback != null) {
                        callback.onFailure();
                        return;
                    }
                }
                String netDiskURL = null;
                if (responseString != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        int status = jsonObject.getInt("status");
                        if (status == 0) {
                            if (callback != null) {
                                callback.onFailure();
                                return;
                            }
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                netDiskURL = jsonArray.getString(0);
                            }
                        }
                    } catch (JSONException e1) {
                        Log.e(TAG, Log.getStackTraceString(e1));
                        if (callback != null) {
                            callback.onFailure();
                            return;
                        }
                    }
                }
                if (callback != null) {
                    // Code 0 and an empty message are fixed values; only the url argument carries
                    // the upload result.
                    callback.onSuccess(0, "", netDiskURL);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, final Throwable error) {
                Log.i(TAG, "upload onFailure");
                // The URL, status and error message go to RequestMonitor before the caller's
                // callback runs.
                RequestMonitor.report(url, statusCode, error.getMessage());
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Applies to the one shared client, so the setting affects every later upload and download.
     */
    public static void setDebugMode(boolean state) {
        getInstance().getRequestClient().setDebugMode(state);
    }

    /**
     * Reads the file in 1024-byte chunks and returns all of its bytes, giving an empty array for
     * an empty file and null if it cannot be opened or read. Both streams are closed in the
     * finally block on every path.
     */
    public static byte[] readFileBytes(String path) {
        File file = null;
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            file = new File(path);
            fileInputStream = new FileInputStream(file);
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n = 0;
            while ((n = fileInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
            return outputStream.toByteArray();
        } catch (FileNotFoundException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        return null;

    }

    private HttpRequestClient getRequestClient() {
        return requestClient;
    }

    /**
     * A file already at filePath counts as done: the callback gets onSuccess with that path and
     * nothing is fetched, so an existing file there is never refreshed.
     */
    public static void downloadFile(final Context context, final String url, final String filePath, final
    TransferCallback callback) {
        File file = new File(filePath);
        if (file.exists()) {
            if (callback != null) {
                callback.onSuccess(0, "", filePath);
            }
            return;
        }
        final HttpRequestClient requestClient = getInstance().getRequestClient();
        DefaultHttpClient defaultHttpClient = (DefaultHttpClient) requestClient.getHttpClient();
        // Same cookie copying as in uploadFileWithRotation, so downloads carry the same session
        // cookies as uploads.
        List<Cookie> cookies = CookieHolder.getResponseCookies();
        if (cookies != null && !cookies.isEmpty()) {
            for (Cookie cookie : cookies) {
                defaultHttpClient.getCookieStore().addCookie(cookie);
                // The CAS ticket cookie is also sent to the micro-service domain
                if (cookie.getName().equals("CASTGC")) {
                    BasicClientCookie basicClientCookie = new BasicClientCookie(cookie.getName(), cookie.getValue());
                    basicClientCookie.setDomain(CurrentOperatorHolder.current.getMicroServiceDomin());
                    defaultHttpClient.getCookieStore().addCookie(basicClientCookie);
                }
            }
        }
        List<Cookie> heldCookies = CookieHolder.getCookies();
        if (heldCookies != null && !heldCookies.isEmpty()) {
            for (Cookie cookie : heldCookies) {
                defaultHttpClient.getCookieStore().addCookie(cookie);
            }
        }
        requestClient.get(context, url, new ResponseHandler() {

            @Override
            public void onProgress(int bytesWritten, int bytesTotal) {
                Log.i(TAG, "upload onProgress bytesWritten = " + bytesWritten +
                        " , bytesTotal = " + bytesTotal);
                if (callback != null) {
                    callback.onProgress(bytesWritten, bytesTotal);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The whole body is already in memory and is written in one go. On any failure the
                // partial file is deleted, because downloadFile would otherwise treat it as a
                // finished download on the next call.
                File storeFile = null;
                FileOutputStream fos = null;
                BufferedOutputStream bos = null;
                try {
                    storeFile = new File(filePath);
                    // A file may have appeared at filePath since the existence check in
                    // downloadFile, so it is replaced rather than appended to.
                    if (storeFile.exists()) {
                        storeFile.delete();
                    }
                    storeFile.createNewFile();
                    fos = new FileOutputStream(storeFile);
                    bos = new BufferedOutputStream(fos);
                    bos.write(responseBody);
                    bos.flush();
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    if (storeFile != null) {
                        storeFile.delete();
                    }
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                } finally {
                    // Closing bos also closes fos, so the second close has no further effect.
                    try {
                        if (bos != null) {
                            bos.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                if (callback != null) {
                    // Reached only after the write and flush succeeded; the url argument here is
                    // the local file path, not the remote URL.
                    callback.onSuccess(0, "", filePath);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, final Throwable error) {
                Log.i(TAG, "onFailure");
                if (callback != null) {
                    callback.onFailure();
                }
            }

            // Retries are only logged, and the callback is not told about them.
            @Override
            public void onRetry(int tryNum) {
                Log.i(TAG, "onRetry");
            }
        });
    }


}
