/*
 * Hosts a web app in a Cordova web view, set up from the intent extras host, smallpicfile,
 * loadurl, needupdate, sysname and syskey. onCreate exposes this activity to page scripts as "emm"
 * and installs a client that serves Cordova scripts from the app's assets. It also shows a loading
 * view with the service icon until the first page finishes, may clear caches, then loads the URL.
 * When syskey equals QUESTIONNAIRE, a title bar is added and element q4 is filled once with the
 * current user's email. Load errors go through errorHandler, which logs them and shows a toast.
 */
package com.ixvelor.sfim.main.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.cache2.ErrorToaster;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.actionbar.ServiceTitleBar;
import com.ixvelor.sfim.common.webview.CordovaWebviewBaseActivity;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.main.manager.AppManager;

import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class OnlineWebviewActivity extends CordovaWebviewBaseActivity {
    private static final String QUESTIONNAIRE = "sojump";
    /**
     * Removed from request URLs to get the path relative to the Cordova asset folder.
     */
    private static final String CORDOVA_PREFIX = "http://assets.cordova.example/";
    /**
     * Receives the text built in onReceivedError, saves it with ErrorToaster and shows a short
     * network error toast.
     */
    protected Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            new ErrorToaster(OnlineWebviewActivity.this).saveLog((String) msg.obj);
            Toast.makeText(OnlineWebviewActivity.this, "亲，网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    };
    private String sysname;
    private String syskey;
    /**
     * Cleared after the first fill, so later page loads in the same activity do not set the q4
     * field again.
     */
    private boolean isNeedJavaScript = true;

    /**
     * Inserted at index 0 of root so the title bar sits above the web view.
     */
    private void addTitleBar() {
        ServiceTitleBar titleBar = new ServiceTitleBar(this);
        titleBar.setTitle(sysname);
        root.addView(titleBar, 0);
    }

    @Override
    public String getSysName() {
        return sysname;
    }

    @Override
    public String getSyskey() {
        return syskey;
    }

    /**
     * Called from page scripts through the "emm" interface; it closes this activity.
     */
    @JavascriptInterface
    public void goBackExpress() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager appManager = AppManager.getInstance();
        ((WebView) appView.getView()).addJavascriptInterface(this, "emm");
        //设置自适应屏幕，两者合用
        ((WebView) appView.getView()).getSettings().setLoadWithOverviewMode(true);
        ((WebView) appView.getView()).getSettings().setUseWideViewPort(true);

        // The mixed content setting exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //https 页面仅允许加载 http 的图片等被动内容
            ((WebView) appView.getView()).getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        SystemWebViewClient cordovaWebViewClient = new SystemWebViewClient((SystemWebViewEngine) appView.getEngine()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                ((WebView) appView.getView()).removeAllViews();
                appView.getView().requestFocus();
                // The title is updated for each finished page, and only then does the base client
                // handle the event.
                setWebViewTitle(url);
                super.onPageFinished(view, url);
                if (isNeedJavaScript) {
                    if (QUESTIONNAIRE.equals(syskey)) {
                        isNeedJavaScript = false;
                        // A null email becomes an empty string, so the script always receives a
                        // string.
                        String value = (AccountManager.getCurrentUser().email == null) ? "" : AccountManager.getCurrentUser().email;
                        // 转义后再拼入 JS 字符串
                        value = value.replace("\\", "\\\\").replace("\"", "\\\"");
                        String valueFunctionMethod = ".value=(\"" + value + "\")";
                        String inputOne = "document.getElementById(\"q4\")" + valueFunctionMethod;
                        String onload = "window.onload=function(){" + "document.getElementById(\"q4\")" + valueFunctionMethod + "}";

                        // The first script sets the field now; the second sets it again from
                        // window.onload, in case the page's load event fires later.
                        appView.loadUrl("javascript:" + inputOne);
                        appView.loadUrl("javascript:" + onload);
                    }
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                String resourceWebPath = url.replaceAll(CORDOVA_PREFIX, "");
                // Only paths containing plugins, cordova.js or cordova_plugins.js are served from
                // assets under common/cordova/. If the asset is missing, open throws IOException
                // and the request goes to the default handling.
                if (!TextUtils.isEmpty(resourceWebPath) && (resourceWebPath.contains("plugins") || resourceWebPath.contains("cordova.js") || resourceWebPath.contains("cordova_plugins.js"))) {
                    try {
                        InputStream in = getAssets().open("common/cordova/" + resourceWebPath);
                        if (in != null) {
                            // No MIME type or encoding is given; the stream is returned as it is.
                            return new WebResourceResponse(null, null, in);
                        }
                        return super.shouldInterceptRequest(view, url);
                    } catch (IOException e) {
                        evvirel.commons.util.Logger2.error(OnlineWebviewActivity.class, "Exception.", e);
                        return super.shouldInterceptRequest(view, url);
                    }
                }

                return super.shouldInterceptRequest(view, url);
            }

        };

        ((WebView) appView.getView()).setWebViewClient(cordovaWebViewClient);

        // These extras are read after the client is installed but before the URL is loaded.
        Intent intent = getIntent();
        String host = intent.getStringExtra("host");
        String smallpicfile = intent.getStringExtra("smallpicfile");
        String loadurl = intent.getStringExtra("loadurl");
        String needupdate = intent.getStringExtra("needupdate");
        sysname = intent.getStringExtra("sysname");
        syskey = intent.getStringExtra("syskey");
        if (QUESTIONNAIRE.equals(syskey)) {
            addTitleBar();
        }
        // The loading view is added as a child of the web view; removeAllViews in onPageFinished
        // removes it when the first page is done.
        View view = getLayoutInflater().inflate(R.layout.view_common_loading, null);
        ImageView imageView = (ImageView) view.findViewById(com.zenrinex.timeline.R.id.webapp_image);
        ((WebView) appView.getView()).addView(view);
        appView.getView().setVisibility(View.VISIBLE);
        PickerImageLoader.loadServiceIcon(host + smallpicfile, imageView);

        // needupdate "1" clears the web view cache and the app cache kept under sysname before
        // loading.
        if ("1".equals(needupdate)) {
            //清空js的缓存及sp缓存
            appView.clearCache(true);
            appView.clearCache();
            appManager.clearAppCache(sysname);
        }

        loadUrl(loadurl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The views are removed from root before the web view is destroyed.
        root.removeAllViews();
        if (appView != null) {
            ((WebView) appView.getView()).destroy();
        }
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        // The error text is passed to errorHandler, which saves the log and shows the toast.
        Message msg = new Message();
        msg.obj = "错误码:" + errorCode + ",描述:" + description + "错误地址:" + failingUrl;
        errorHandler.sendMessage(msg);
    }
}
