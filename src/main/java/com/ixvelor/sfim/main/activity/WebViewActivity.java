/*
 * Shows a URL in an in-app web view under a custom action bar, and can attach the account token as
 * a cookie for requests to the start URL's host. Callers launch it through the two static
 * starters, which pack the URL, a cookie flag and an optional Options object into the intent.
 * onCreate reads Options first because the action bar, the right-hand buttons and the web view
 * setup all read its flags. The chrome client caches each page's title in urlTitles, and
 * onPageLoaded, driven by onPageFinished, applies that title and rebuilds the right-hand buttons
 * for the page. Sharing opens a contact picker whose result returns through onActivityResult under
 * request code 289.
 */
package com.ixvelor.sfim.main.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.DataLoadTasks;
import com.ixvelor.sfim.common.model.NewInformation;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.ui.dialog.ActionSheetDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.information.model.NewInformationBean;
import com.ixvelor.sfim.notice.view.ProgressWebView;
import com.ixvelor.sfim.pattern.activity.PatternVerifyActivity;
import com.ixvelor.sfim.pattern.model.PatternResultCallback;
import com.ixvelor.sfim.pattern.model.ScreenLockMonitor;
import com.ixvelor.sfim.utils.FavoriteUtil;
import com.ixvelor.sfim.utils.ShareUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.StateRestorable;
import evvirel.commons.util.Logger2;

public class WebViewActivity extends TActionBarActivity {

    private ProgressWebView webView;
    private DataLoadTasks presenter;

    /**
     * Set only in initActionBar; it stays null when there is no support action bar, so every title
     * write checks it first.
     */
    TextView titleView;

    /**
     * Maps the URL reported by view.getUrl() to the page's title; created in setupWebView, so
     * onPageLoaded depends on setupWebView having run.
     */
    Map<String, String> urlTitles;

    /**
     * Filled by loadOptions; when the intent has no "optons" extra a default Options is used, so
     * later reads need no null check.
     */
    private Options options;

    /**
     * The right-hand views added for the current page; onPageLoaded removes and clears both before
     * adding new ones, so buttons do not pile up across navigations.
     */
    private TextView helpTextView;

    private TextView rightShareView;

    /**
     * Detaches the view from its parent; a null or detached view is ignored, so this can run on
     * the first page load while both fields are still null.
     */
    private void removeRightView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Must run after loadOptions because it reads options.showCloseBtn; without a support action
     * bar it returns before titleView is set.
     */
    private void initActionBar() {
        View mCustomView = getLayoutInflater().inflate(R.layout.action_bar_common_online_webview, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar = getSupportActionBar();
        if (null == actionBar) return;
        actionBar.setCustomView(mCustomView, lp);

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        // Replaces all display flags with DISPLAY_SHOW_CUSTOM alone, so only the inflated custom
        // view appears.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        ImageView mImageView = (ImageView) mCustomView.findViewById(R.id.iv_title_bar_back);
        ImageView mCloseView = (ImageView) mCustomView.findViewById(R.id.iv_title_bar_close);
        this.titleView= (TextView) mCustomView.findViewById(R.id.tv_title_bar_title);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A view keeps one click listener, so this replaces the one set just above; both call
        // onBackPressed.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close ends the activity at once, unlike back, which first walks the web history.
                finish();
            }
        });

        if(options.showCloseBtn){
            mCloseView.setVisibility(View.VISIBLE);
        }else{
            mCloseView.setVisibility(View.GONE);
        }

        //初始化标题为空
        updateTitle("");


    }

    /**
     * Launches without Options, so the activity uses defaults: close button shown, no share,
     * collect or right buttons, jumpFrom 0.
     */
    public static void startWebView(Context context, String url, boolean isAttachCookies) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("ATTACH_COOKIE", isAttachCookies);
        context.startActivity(intent);
    }

    /**
     * options must be non-null because options.data is read here; it travels as a Serializable
     * extra, and its data is also stored under its own key.
     */
    public static void startWebViewWithOptions(Context context, String url, boolean isAttachCookies, Options options) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("optons", options);
        intent.putExtra("ATTACH_COOKIE", isAttachCookies);
        intent.putExtra("information_bean",options.data);
        context.startActivity(intent);
    }

    /**
     * Handles the picker result; it shares only when the result list is non-empty and options.data
     * is a NewInformationBean, and any null or empty input returns silently.
     */
    private void handleSelectedData(Intent data) {
        if (data == null) return;
        List contactList = (List) data.getSerializableExtra("RESULT_DATA_LIST");
        if (options.data == null) return;
        if (contactList == null) return;
        if (contactList.isEmpty()) return;
        if(options.data instanceof NewInformationBean){
            ShareUtil.shareNewInformation(this, (NewInformationBean) options.data, contactList);
        }


    }

    /**
     * Closes the loading dialog and shows the favorite result; reached from the
     * "fav_information_success" binding or when the news load returns null.
     */
    private void updateCollectState(boolean collectSuccess){
        LoadingDialog.dismiss();
        FavoriteUtil.showFavoriteResult(this,collectSuccess);
    }


    /**
     * Items are added only for enabled flags, so with both flags off an empty sheet is shown; the
     * item actions do something only when jumpFrom is 1.
     */
    private void showActionSheet() {
        ActionSheetDialog dialog= new ActionSheetDialog(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        if(options.canShare){
          dialog.addSheetItem(getResources().getString(R.string.share),ActionSheetDialog.SheetItemColor.Black,new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if(options.jumpFrom==1){
                           shareToContact();
                        }
                    }
                });
        }
        if(options.canCollect){
            dialog.addSheetItem(getResources().getString(R.string.collect),ActionSheetDialog.SheetItemColor.Black,new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            if(options.jumpFrom==1){
                                collectInformation();

                            }
                        }
                    });
        }

        dialog.show();
    }

    /**
     * Loads the "news" information, then favorites options.data with it; this assumes options.data
     * holds a NewInformationBean, and a load error is only logged.
     */
    private void collectInformation() {
        presenter.loadInformation(false, "news", new ResultCallback<NewInformation>() {
            @Override
            public void onSuccess(NewInformation information) {
                if (information == null) {
                    updateCollectState(false);
                    return;
                }
               FavoriteUtil.favoriteNewInformation(WebViewActivity.this,(NewInformationBean)options.data,information);
            }

            @Override
            public void onError(Throwable throwable) {
               Logger2.error(WebViewActivity.class,"collection of failure.",throwable);
            }
        });
    }

    /**
     * Opens the contact selector under request code 289, the value onActivityResult checks before
     * handling the result.
     */
    private void shareToContact() {
        ContactFrameActivity.startSelector(this, 289,
                getString(R.string.share_to),
                4,
                true,
                true);
    }

    /**
     * Adds a "more" image on the right whose tap opens the action sheet; called from onCreate only
     * when showRightBtn is set.
     */
    private void showRightButton() {
        ActionBarRightViews.addRightImageView(this, R.drawable.icon_more_selector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionSheet();
            }
        });
    }


    private void loadOptions() {
        Intent intent = getIntent();
        if (intent == null) return;
        this.options = (Options) intent.getSerializableExtra("optons");
        if (this.options == null) {
            this.options = new Options();
        }
    }

    /**
     * Runs after setupWebView so the clients and the cookie rule are in place before the first
     * request; with no "URL" extra nothing loads.
     */
    private void loadUrlFromIntent() {
        Intent intent = getIntent();
        if (intent == null) return;
        if (!intent.hasExtra("URL")) return;
        String url = intent.getStringExtra("URL");
        webView.loadUrl(url);
    }

    private void setupWebView() {
        this.urlTitles=new HashMap<>();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Mixed content mode exists only from API 21.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        String cookieValue = null;
        // A cookie is prepared only when ATTACH_COOKIE is true and the token is non-empty;
        // otherwise cookieValue stays null and the request hook never sets a cookie.
        if (getIntent().getBooleanExtra("ATTACH_COOKIE", false)) {
            String token = AccountManager.getToken();
            if (!TextUtils.isEmpty(token)) {
                // Below API 21 the CookieSyncManager must be created before CookieManager is used.
                if (Build.VERSION.SDK_INT < 21) {
                    CookieSyncManager.createInstance(this);
                }
                // Clears every stored cookie before the token cookie is applied.
                CookieManager.getInstance().removeAllCookie();
                // For a token abc the value is "token=abc; path=/".
                cookieValue = "token=" + token + "; path=/";
            }
        }
        // An effectively final copy, so the anonymous client below can capture it.
        String tempCookieValue = cookieValue;
        String startUrl = getIntent().getStringExtra("URL");
        // The cookie goes only to the start URL's host; a null start URL gives a null host, which
        // turns the cookie off.
        final String cookieHost = startUrl == null ? null : Uri.parse(startUrl).getHost();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.requestFocus();
                onPageLoaded(url);

            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                // On a load error the whole web view is hidden, and nothing in this class shows it
                // again.
                WebViewActivity.this.webView.setVisibility(View.GONE);
                Toast.makeText(WebViewActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The host match ignores case, so requests to hosts other than the start host get
                // no cookie; the default handling still runs afterwards.
                if (tempCookieValue != null && cookieHost != null
                        && url != null && cookieHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    CookieManager.getInstance().setCookie(url, tempCookieValue);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Whether the WebView loads the URL itself depends entirely on
                // FileUtil.openLink's return value.
                return FileUtil.openLink(WebViewActivity.this, url);
            }
        });

        // The chrome client is ProgressWebView's own inner class, so the super call keeps that
        // class's behavior.
        webView.setWebChromeClient(webView.new WebChromeClient(this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Only non-empty titles are cached, keyed by view.getUrl(); onPageLoaded looks
                // them up by the onPageFinished url, so a different URL string finds no title.
                if(TextUtils.isEmpty(title)||WebViewActivity.this.titleView==null) return;
                urlTitles.put(view.getUrl(), title);
            }
        });

        //下载链接交给外部应用打开
        webView.setDownloadListener(new DownloadListener() {

            // Downloads are not saved here; the URL is handed to any app that can view it.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // Fixes the page text zoom at 100 percent.
        webView.getSettings().setTextZoom(100);
    }

    /**
     * Called on each page finish; it applies a cached title, then rebuilds the help and share
     * buttons for the new URL.
     */
    protected void onPageLoaded(String url) {
        if (urlTitles.containsKey(url)&&titleView!=null) {
            updateTitle(urlTitles.get(url));
            Log.i("webviewActivity", "title:" + this.urlTitles.get(url));
        }
        if(!TextUtils.isEmpty(url)){
            removeRightView(helpTextView);
            helpTextView=null;
            removeRightView(rightShareView);
            rightShareView=null;
            // Matches "/suggest" at the end of the URL or followed by a part starting with / or ?;
            // "/suggest?x=1" and "/suggest/list" match, "/suggestion" does not.
            String regex="/suggest([/?]+.*)*$";
            String regex2="/reporting([/?]+.*)*$";
            Pattern pattern= Pattern.compile(regex);
            Pattern pattern2= Pattern.compile(regex2);
            Matcher matcher= pattern.matcher(url);
            Matcher matcher2= pattern2.matcher(url);
            // When both patterns match, suggest wins; both branches add the same label and differ
            // only in the fragment they open.
            if(matcher.find()){
                TextView textView=ActionBarRightViews.addRightTextView(this,getString(R.string.help_my_suggestion));
                helpTextView=textView;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // CurrentOperatorHolder.current must be set by the time of the tap.
                        webView.loadUrl(CurrentOperatorHolder.current.getHoneyBase()+"/static-mconsole/report/index.html#/my-suggest");
                    }
                });
            }else if(matcher2.find()){
                TextView textView=ActionBarRightViews.addRightTextView(this,getString(R.string.help_my_suggestion));
                helpTextView=textView;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.loadUrl(CurrentOperatorHolder.current.getHoneyBase()+"/static-mconsole/report/index.html#/my-reporting");
                    }
                });
            }
            // The share button is added on every page load, alongside any help button.
            if(options.shareRight){
                TextView shareTextView= ActionBarRightViews.addRightTextView(this, getString(R.string.share));
                rightShareView=shareTextView;
                shareTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap builds a new bean from this page's URL and the title text shown
                        // at that moment.
                        final NewInformationBean newInformationBean=new NewInformationBean();
                        newInformationBean.setDetailUrl(url);
                        newInformationBean.setTitle(titleView.getText().toString());
                        newInformationBean.setId("customer_service");
                        if(url.contains("/handbook")){
                            newInformationBean.setIntro("企业丰声使用指南，帮助管理员高效管理企业");
                        }else if(url.contains("/report/index")){
                            newInformationBean.setIntro("点击查看详情");
                        }
                        // The script result arrives later, after options.data is set and the
                        // picker opens; it changes the same bean object, so a late intro is still
                        // seen by a later share.
                        webView.evaluateJavascript("javascript:document.querySelector('.p-detail h3').innerText", new ValueCallback<String>() {
                            public void handleValue(String value) {
                                // The result is a JSON string, and the text "null" when no element
                                // matches; the quotes are stripped before use.
                                if(!TextUtils.isEmpty(value)&&!"null".equals(value)){
                                    value=value.replace("\"","");
                                    newInformationBean.setIntro(value);
                                }
                            }

                            @Override
                            public void onReceiveValue(String value) {
                                handleValue(value);
                            }
                        });
                        // handleSelectedData reads options.data when the picker returns, so the
                        // bean is stored before the picker opens.
                        options.data=newInformationBean;
                        shareToContact();
                    }
                });

            }
        }else{
            // With an empty URL the old buttons are not removed; the right text view is only
            // hidden.
            ActionBarRightViews.hideRightTextView(this);
        }

    }

    /**
     * With jumpFrom 1 the given title is ignored and the loaded news title is used; otherwise an
     * empty title leaves the current text unchanged.
     */
    protected void updateTitle(String title) {
        Log.i("webviewActivity", "setLocaleTitle:" + title);
        if (options.jumpFrom ==1) {
            presenter.loadInformation(false, "news", new ResultCallback<NewInformation>() {
                @Override
                public void onSuccess(NewInformation information) {
                    if (WebViewActivity.this.titleView != null) {
                        if (information != null) {
                            if (StringUtil.isNotEmpty(information.title)) {
                                WebViewActivity.this.titleView.setText(information.title);
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    Logger2.error(WebViewActivity.class, "load informean of failure.", throwable);
                }
            });
        } else {
            if(titleView!=null&&StringUtil.isNotEmpty(title)){
                titleView.setText(title);
            }
        }

    }

    /**
     * Registers a handler for "fav_information_success"; the bundle's "success" flag defaults to
     * false when absent.
     */
    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> bindTypes) {
        super.bindRefreshTypes(bindTypes);
        bindTypes.put("fav_information_success",new StateRestorable() {
            @Override
            public void restoreState(Bundle bundle) {
                boolean success=bundle.getBoolean("success");
                updateCollectState(success);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the share picker's code is handled, and resultCode is not checked;
        // handleSelectedData ignores null data.
        if (requestCode ==289) {
            handleSelectedData(data);
        }
    }

    /**
     * Serializable so it can travel as an intent extra, which means data must be Serializable too.
     */
    public static class Options<T extends Serializable> implements Serializable {

        public T data;

        /**
         * Only the value 1 turns on the news title, the sheet actions and screen-lock checks.
         */
        public int jumpFrom;

        public boolean canShare = false;

        public boolean canCollect = false;

        public boolean showRightBtn = false;;

        public boolean showCloseBtn=true;

        /**
         * Adds a share text button on each page load.
         */
        public boolean shareRight =false;
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first and leaves the activity only when no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        presenter=new DataLoadTasks(this);
        loadOptions();
        // Monitoring starts only for jumpFrom 1, while onDestroy unregisters in every case.
        if(this.options.jumpFrom ==1){
            ScreenLockMonitor.startMonitoring(this);
        }
        webView = (ProgressWebView) findViewById(R.id.webview_wb);
        initActionBar();
        if (options.showRightBtn) {
            showRightButton();
        }

        setupWebView();
        loadUrlFromIntent();

    }

    @Override
    protected void onDestroy() {
        ScreenLockMonitor.unregisterReceiver(this);
        super.onDestroy();
    }

    /**
     * On each start with jumpFrom 1, pattern verification opens when the monitor asks for it;
     * cancelling marks the monitor locked and finishes, and a pattern result does nothing here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(this.options.jumpFrom ==1){
            if(ScreenLockMonitor.shouldVerify()){
                PatternVerifyActivity.startVerifyForReset(this, new PatternResultCallback() {
                    @Override
                    public void onPatternResult(String pattern, boolean cancel) {

                    }

                    @Override
                    public void onCancel() {
                        ToastUtil.show(WebViewActivity.this,"取消或手势密码验证错误");
                        ScreenLockMonitor.locked=true;
                        WebViewActivity.this.finish();
                    }
                });
            }


        }

    }
}
