package com.ixvelor.sfim.redpacket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.KeyboardUtil;
import com.ixvelor.sfim.notice.view.ProgressWebView;
import com.ixvelor.sfim.utils.UriUtil;

public class RedPacketWebViewActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private ProgressWebView webView;
    /**
     * Only ever set to true here, by the error callbacks. Once set, onBackPressed finishes
     * directly instead of asking a page that may not have loaded.
     */
    private boolean loadFailed;

    private String tag = getClass().getSimpleName();


    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the back-key script that onBackPressed injects through
        // loadUrl.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        //设置  DOM  storage 已启用
        webSettings.setDomStorageEnabled(true);


        // setMixedContentMode exists only from API 21. On older versions this step is skipped and
        // the WebView default applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadFailed = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load instead of proceeding past the certificate error, and
                // marking the failure lets the back key close the screen.
                handler.cancel();
                loadFailed = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The page, or the back-key script, navigates to this scheme to close the screen.
                // Returning true stops the WebView from trying to load it, while any other URL
                // returns false and loads normally.
                if (url.startsWith("sfim://closeWebView")) {
                    if (view != null) {
                        KeyboardUtil.toggleKeyboard(RedPacketWebViewActivity.this, false);
                    }
                    finish();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * The URL is stored under the key "url", which is the key loadUrlFromIntent reads.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, RedPacketWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    private void loadUrlFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("url");
            LogUtil.debug(tag, "加载URL--" + url);
            webView.loadUrl(url);
        }
    }

    private void findViews() {
        webView = (ProgressWebView) findViewById(R.id.redpacket_webview);
    }

    /**
     * Request code 5 answers the Uri-array callback, 4 answers the single-Uri callback, and 5001
     * answers the array callback with the chooser's temp file. Any other code returns before
     * setEmptyUnploadMsg runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ProgressWebView.WebChromeClient mWebChromeClient = webView.getWebChromeClient();
        switch (requestCode) {
            case 5: {
                if (mWebChromeClient == null) {
                    return;
                }
                if (mWebChromeClient.getUploadMsgArray() == null) {
                    return;
                }

                // A cancelled result or missing data gives null. It is then delivered as an empty
                // array, so the page's callback is still answered.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

                if (result != null) {
                    mWebChromeClient.getUploadMsgArray().onReceiveValue(new Uri[]{result});
                } else {
                    mWebChromeClient.getUploadMsgArray().onReceiveValue(new Uri[]{});
                }
                break;
            }

            case 4: {


                if (mWebChromeClient == null) {
                    return;
                }
                if (mWebChromeClient.getUploadMsg() == null) {
                    return;
                }

                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

                if (result != null) {
                    String path = FileUtil.getPath(this, result);
                    if (!TextUtils.isEmpty(path)) {
                        if (!path.startsWith("file:///")) {
                            path = "file:///" + path;
                        }
                        result = Uri.parse(path);
                    }
                }
                mWebChromeClient.getUploadMsg().onReceiveValue(result);
                break;
            }
            case 5001: {
                if (mWebChromeClient == null) {
                    return;
                }
                if (mWebChromeClient.getUploadMsgArray() == null) {
                    return;
                }

                Uri result = null;
                if (mWebChromeClient.getTempFile() != null) {
                    if (mWebChromeClient.getTempFile().exists()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            result = UriUtil.getFileUri(mWebChromeClient.getTempFile());
                        } else {
                            result = Uri.fromFile(mWebChromeClient.getTempFile());
                        }
                    }

                }

                if (result != null) {
                    mWebChromeClient.getUploadMsgArray().onReceiveValue(new Uri[]{result});
                } else {
                    mWebChromeClient.getUploadMsgArray().onReceiveValue(new Uri[]{});
                }
                break;
            }

            default: {
                return;
            }
        }

        // This is reached only after one of the three cases has delivered a value; each early
        // return above skips it.
        mWebChromeClient.setEmptyUnploadMsg();

    }

    @Override
    public void onBackPressed() {
        if (loadFailed) {
            finish();
            return;
        }
        String doBackCmd = "javascript:if(typeof(window.doKeyBack)==\"function\"){window.doKeyBack();}else{window.location.href=\"sfim://closeWebView\";}";
        webView.loadUrl(doBackCmd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_webview_layout);
        // findViews must run first because initWebView and loadUrlFromIntent both use webView.
        findViews();
        initWebView();
        loadUrlFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view's children are removed before destroy, so the WebView is detached from the
        // hierarchy when it is destroyed.
        LinearLayout red_packet_parent = (LinearLayout) findViewById(R.id.red_packet_linear);
        red_packet_parent.removeAllViews();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The chrome client receives the permission result so it can continue whatever it
        // requested.
        if (webView != null && webView.getWebChromeClient() != null) {
            webView.getWebChromeClient().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
