/*
 * Hosts a web app in a Cordova activity, loading the "loadurl" extra with a loading view laid over
 * the web view until a page finishes. Navigations to URLs starting with "http" are handed to
 * ServiceExternalSiteActivity instead of loading in place. Page errors are logged and shown as a
 * toast through a Handler, and an InputBox can be added to root below the web view for replies.
 * getSyskey and getSysName return the intent's values to the base class.
 */
package com.ixvelor.sfim.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.cache2.ErrorToaster;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.util.sys.KeyboardUtil;
import com.ixvelor.sfim.common.webview.CordovaWebviewBaseActivity;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.microservice.MicroServiceManager;
import com.ixvelor.sfim.microservice.ServiceExternalSiteActivity;
import com.solrodor.Widget.InputBox;
import com.solrodor.Widget.PasteEditText;

import java.net.URL;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class WebviewCacheActivity extends CordovaWebviewBaseActivity{

    public static final String CAS_TOKEN_NAME="CASTGC";

    public static final String COOKIE_DEVICE_ID_KEY="deviceId";

    private static final int TEXT_ZOOM=100;

    private int mRetryLogin=0;

    private AppManager mAppManager;

    private String mSmallfile;//微应用图标小的文件路径
    private String mLoadurl;
    private String mLoginurl;
    private String mHost;
    private String mSyskey;
    //应用名称
    private String mSysname;

    private InputBox mBox;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, so the
     * toast runs there whatever thread reports the error.
     */
    private Handler errorHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ErrorToaster errorToaster=new ErrorToaster(WebviewCacheActivity.this);
            errorToaster.saveLog((String)msg.obj);
            Toast.makeText(WebviewCacheActivity.this,"亲，网络不给力，请稍后再试",Toast.LENGTH_SHORT).show();
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppManager = AppManager.getInstance();
        mBox=new InputBox(this);
        // Needs appView, which super.onCreate creates, so this must follow that call.
        mBox.setCordovaWebview(appView);

        ((WebView) appView.getView()).setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) appView.getEngine()) {
            //页面接收完成
            @Override
            public void onPageFinished(WebView webView, String url) {
                //页面加载完成后移除加载框
                ((WebView) WebviewCacheActivity.this.appView.getView()).removeAllViews();
                // removeAllViews just above drops the loading view on every page finish, along
                // with any other child views of the WebView.
                WebviewCacheActivity.this.appView.getView().requestFocus();
                setWebViewTitle(url);
                super.onPageFinished(webView, url);
            }

            //http链接交由外部站点页面打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // "http" also covers https; a malformed URL is logged and falls through to the
                // default handling.
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    try {
                        URL u = new URL(url);
                        // The external flag is passed on to the site activity unchanged.
                        boolean isExternal = MicroServiceManager.getInstance(WebviewCacheActivity.this).isExternalHost(u.getHost());
                        ServiceExternalSiteActivity.start(WebviewCacheActivity.this, url, isExternal);
                        return true;
                    } catch (Exception e) {
                       Log.e(CordovaActivity.TAG,Log.getStackTraceString(e));
                    }
                }
                // Other schemes go to the Cordova client's default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });


        Intent intent=getIntent();
        mSmallfile=intent.getStringExtra("smallpicfile");
        mLoadurl=intent.getStringExtra("loadurl");
        mLoginurl=intent.getStringExtra("loginurl");
        mHost=intent.getStringExtra("host");
        mSyskey=intent.getStringExtra("syskey");
        mSysname=intent.getStringExtra("sysname");



        //设置加载新页面时的loading页面
        View loadingView= getLayoutInflater().inflate(R.layout.view_common_loading,null);
        // The image id comes from another package's R, so it must exist in the inflated layout.
        ImageView loadingImageView=(ImageView)loadingView.findViewById(com.zenrinex.timeline.R.id.webapp_image);

        // 添加一个指示框
        ((WebView) appView.getView()).addView(loadingView);
        appView.getView().setVisibility(View.VISIBLE);//显示加载状态

        // The icon URL is host and file path joined with no separator added, the same value
        // getImageUrl returns.
        PickerImageLoader.loadServiceIcon(mHost+mSmallfile,loadingImageView);

        ((WebView) appView.getView()).getSettings().setTextZoom(TEXT_ZOOM);
        loadUrl(mLoadurl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // root comes from the base class; clearing it detaches the web view before the WebView
        // itself is destroyed.
        root.removeAllViews();
        if(appView!=null){
            ((WebView) appView.getView()).destroy();
        }
    }

    public String getImageUrl() {
        return mHost+mSmallfile;
    }

    /**
     * Builds the log text from code, description and URL, then posts it to errorHandler.
     */
    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        Message m=new Message();
        m.obj="错误码:"+errorCode+",描述:"+description+"错误地址:"+failingUrl;
        errorHandler.sendMessage(m);
    }

    @Override
    public String getSyskey() {
        return mSyskey;
    }

    @Override
    public String getSysName() {
        return mSysname;
    }

    public void addInputBox(String key,int rightBtvisible) {
        // The box is added only while root has exactly one child, so repeat calls do not add it
        // twice; url and type are set only on that add.
        if(root.getChildCount()==1){
            root.addView(mBox);

            mBox.setUrl(key);
            mBox.setType(rightBtvisible);
        }
    }

    public void removeInputBox() {
        // Removes the box only when root holds more than one child.
        if(root.getChildCount()>1){
            root.removeView(mBox);
        }
    }

    public void hideKeyBoard() {
        KeyboardUtil.toggleKeyboard(this,false);
    }

    /**
     * Sets the hint of the box's et_sendmessage field from the given name; mBox must contain that
     * field.
     */
    public void setFocusable(String name) {
        ((PasteEditText) mBox.findViewById(R.id.et_sendmessage)).setHint("回复 " + name + ":");
    }
}
