/*
 * Adds a 3 dp horizontal ProgressBar as a child at the WebView's top-left and keeps it in step
 * with page loading through its own chrome client. That client holds at most one pending file
 * callback of each kind and starts the picker or camera from the hosting activity. The activity
 * takes the answer, reads the callback and temp file through the getters, then calls
 * setEmptyUnploadMsg(). A camera capture may first need a permission request, whose result the
 * activity must forward to onRequestPermissionsResult.
 */
package com.ixvelor.sfim.notice.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ixvelor.sfim.utils.FileUriUtil;

import java.io.File;

/**
 * WebView with a thin loading bar along its top edge. Its chrome client also serves the page's file
 * inputs: the hosting activity receives the chooser result under request code 5 (4 for the old
 * single-file callback) and a camera capture under 5001, and hands it back through
 * getUploadMsgArray()/getUploadMsg() and getTempFile().
 */
public class ProgressWebView extends WebView {

    private static final int REQUEST_FILE = 5;
    private static final int REQUEST_SINGLE_FILE = 4;
    private static final int REQUEST_CAMERA = 5001;
    /**
     * Request code for the camera permission; the activity must forward this result to the chrome
     * client.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 5002;

    private final ProgressBar progressBar;
    /**
     * Set only when the installed client is this class's WebChromeClient; otherwise null.
     */
    private WebChromeClient chromeClient;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        // WebView lays out children with AbsoluteLayout parameters, so the bar sits at x 0, y 0
        // across the full width.
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        // Installed in the constructor, so the bar and file inputs work without further setup; a
        // client set later replaces it.
        setWebChromeClient(new WebChromeClient(context));
    }

    @Override
    public void setWebChromeClient(android.webkit.WebChromeClient client) {
        super.setWebChromeClient(client);
        // Any other client type clears the field, so getWebChromeClient() returns null and the
        // upload getters are out of reach.
        chromeClient = client instanceof WebChromeClient ? (WebChromeClient) client : null;
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return chromeClient;
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {

        private final Context context;
        private ValueCallback<Uri> uploadMsg;
        private ValueCallback<Uri[]> uploadMsgArray;
        private File tempFile;

        public WebChromeClient(Context context) {
            this.context = context;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar hides at 100 and reappears as soon as a new load reports less.
            progressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
            super.onProgressChanged(view, newProgress);
        }

        /**
         * A capture input opens the camera (after asking for the permission if needed); any other
         * input opens the system file picker.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Without an activity nothing can be started, so false hands the input back to
            // WebView's default handling.
            if (!(context instanceof Activity)) {
                return false;
            }
            // An older callback still waiting is answered with null before it is replaced, so no
            // request is left open.
            if (uploadMsgArray != null) {
                uploadMsgArray.onReceiveValue(null);
            }
            uploadMsgArray = filePathCallback;
            Activity activity = (Activity) context;
            // A capture input returns true even while the permission dialog is up. The callback is
            // answered later, from the camera result or from onRequestPermissionsResult.
            if (fileChooserParams != null && fileChooserParams.isCaptureEnabled()) {
                if (Build.VERSION.SDK_INT >= 23
                        && activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                } else {
                    startCamera(activity);
                }
                return true;
            }
            // The params' own intent carries the page's accept types; with no params, a picker for
            // any type is built.
            Intent intent = fileChooserParams != null ? fileChooserParams.createIntent() : pickIntent("*/*");
            activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE);
            return true;
        }

        /**
         * Old single-file callback, reached on WebViews before Android 5.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            if (!(context instanceof Activity)) {
                // Answered at once with no file, since no activity can return a pick.
                uploadFile.onReceiveValue(null);
                return;
            }
            uploadMsg = uploadFile;
            ((Activity) context).startActivityForResult(Intent.createChooser(pickIntent(acceptType), null), REQUEST_SINGLE_FILE);
        }

        /**
         * To be forwarded from the activity: a granted camera permission starts the capture, a
         * refused one answers the page with no file.
         */
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Other request codes are ignored, as is a result that arrives when no array callback
            // is waiting.
            if (requestCode != REQUEST_CAMERA_PERMISSION || uploadMsgArray == null) {
                return;
            }
            // Only the camera was requested, so the first grant result decides.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && context instanceof Activity) {
                startCamera((Activity) context);
            } else {
                uploadMsgArray.onReceiveValue(null);
                setEmptyUnploadMsg();
            }
        }

        private Intent pickIntent(String acceptType) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // An empty or missing accept type means any file type.
            intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
            return intent;
        }

        private void startCamera(Activity activity) {
            // The external cache is used when available, else the internal cache.
            File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
            // A timestamped name gives each capture its own file; the activity reads it back
            // through getTempFile() when request 5001 returns.
            tempFile = new File(dir, "webview_capture_" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full picture to this file, and the write
            // flag lets the camera app write to that URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtil.getFileUri(tempFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        }

        public ValueCallback<Uri> getUploadMsg() {
            return uploadMsg;
        }

        public ValueCallback<Uri[]> getUploadMsgArray() {
            return uploadMsgArray;
        }

        public File getTempFile() {
            return tempFile;
        }

        /**
         * Forgets the pending callbacks once the page has had its answer.
         */
        public void setEmptyUnploadMsg() {
            uploadMsg = null;
            uploadMsgArray = null;
        }
    }
}
