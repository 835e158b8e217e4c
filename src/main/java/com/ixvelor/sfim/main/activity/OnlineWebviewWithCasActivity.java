/*
 * Loads the page given by loadurl in a Cordova web view and sends the user's token as a cookie to
 * that page's host. onCreate runs parseIntent, addJavaScriptInterface, setWebviewConfig and
 * loginAndLoad in that order, since the client set up in setWebviewConfig needs mLoadUrl to know
 * the host. Old cookies are cleared first. The client then sets the token cookie on each request
 * to the same host, and serves Cordova scripts from assets under either the http or the https
 * prefix.
 */
package com.ixvelor.sfim.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.webview.CordovaWebviewBaseActivity;
import com.ixvelor.sfim.account.AccountManager;

import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class OnlineWebviewWithCasActivity extends CordovaWebviewBaseActivity {
    private String mSysName;
    private String mSysKey;
    private String mLoginUrl;
    private String mLoadUrl;

    /**
     * Both prefixes are removed from request URLs, so Cordova script requests map to the same
     * asset path over http or https.
     */
    private static final String CORDOVA_PREFIX = "http://assets.cordova.example/";
    private static final String CORDOVA_PREFIX_S = "https://assets.cordova.example/";

    private void addJavaScriptInterface() {
        ((WebView) appView.getView()).addJavascriptInterface(this, "emm");
    }

    /**
     * Loads mLoadUrl through the base loadUrl.
     */
    private void loginAndLoad() {
        loadUrl(mLoadUrl);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        mSysName = intent.getStringExtra("sysname");
        mSysKey = intent.getStringExtra("syskey");
        mLoginUrl = intent.getStringExtra("loginurl");
        mLoadUrl = intent.getStringExtra("loadurl");
    }

    @SuppressWarnings("deprecation")
    private void setWebviewConfig() {
        // Before Lollipop, CookieSyncManager must be created before CookieManager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        // Cookies from earlier sessions are removed, so only the fresh token cookie below is sent.
        CookieManager.getInstance().removeAllCookie();
        // 每个请求都带上 token cookie
        final String cookie = "token=" + AccountManager.getToken() + "; path=/";
        // With no loadurl extra, tokenHost is null and the token cookie is never set.
        final String tokenHost = mLoadUrl == null ? null : Uri.parse(mLoadUrl).getHost();

        ((WebView) appView.getView()).setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) appView.getEngine()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                ((WebView) appView.getView()).removeAllViews();
                appView.getView().requestFocus();
                setWebViewTitle(url);
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(
                    WebView view, String url) {
                // Hosts are compared without regard to case; a URL with no host never matches.
                if (tokenHost != null && tokenHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    CookieManager.getInstance().setCookie(url, cookie);
                }
                String resourceWebPath = url.replaceAll(CORDOVA_PREFIX, "")
                        .replaceAll(CORDOVA_PREFIX_S, "");
                // Only Cordova plugin and script paths are served from assets under
                // common/cordova/; a missing asset makes open throw, and the request falls back to
                // default handling.
                if (!TextUtils.isEmpty(resourceWebPath)
                        && (resourceWebPath.contains("plugins")
                        || resourceWebPath.contains("cordova.js")
                        || resourceWebPath
                        .contains("cordova_plugins.js"))) {
                    try {
                        InputStream in = getAssets().open(
                                "common/cordova/" + resourceWebPath);
                        if (in != null) {
                            WebResourceResponse response = new WebResourceResponse(
                                    null, null, in);
                            return response;
                        }
                        return super.shouldInterceptRequest(view, url);
                    } catch (IOException e) {
                        Log.e(CordovaActivity.TAG,
                                Log.getStackTraceString(e));
                        return super.shouldInterceptRequest(view, url);
                    }

                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        // 设置自适应屏幕，两者合用
        ((WebView) appView.getView()).getSettings().setLoadWithOverviewMode(true);
        ((WebView) appView.getView()).getSettings().setUseWideViewPort(true);
        // The loading view is a child of the web view and is removed by removeAllViews in
        // onPageFinished.
        View view = getLayoutInflater().inflate(
                R.layout.view_common_loading, null);
        ((WebView) appView.getView()).addView(view);
        appView.getView().setVisibility(View.VISIBLE);
    }
    @Override
    public String getSysName() {
        return mSysName;
    }

    @Override
    public String getSyskey() {
        return mSysKey;
    }

    /**
     * Called from page scripts through the "emm" interface; it closes this activity.
     */
    @JavascriptInterface
    public void goBackExpress() {
        finish();
    }

    /**
     * The order matters: setWebviewConfig needs the fields from parseIntent, and the client must
     * be in place before loginAndLoad starts the first request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        addJavaScriptInterface();
        setWebviewConfig();
        loginAndLoad();
    }
}
