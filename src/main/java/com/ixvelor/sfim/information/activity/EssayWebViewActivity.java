/*
 * Shows one information article in a progress web view and adds page bridging, link routing, image
 * tap and long-press actions, and share and favorite menus. onCreate reads the serialized beans
 * and option from the intent, binds the views, then configures the web view before loading the
 * detail URL. Page scripts call back through this activity, registered as "sfim": pushImgArray
 * fills the shared urls array that img and longclick search, and the touch listener stores the
 * coordinates that the injected click scripts use. Share and image-send flows open a contact
 * selector and finish in onActivityResult, and favorite results arrive as EventBus events only
 * while the activity is resumed.
 */
package com.ixvelor.sfim.information.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.Result;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.favor.FavorFlagEvent;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.media.picker.util.ImagePickerUtils;
import com.ixvelor.sfim.common.qrcode.QrDecodeTask;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.ui.dialog.ActionSheetDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.uri.FilePathResolver;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.image.QrcodePictureUtil;
import com.ixvelor.sfim.common.util.sys.DeviceUtils;
import com.ixvelor.sfim.common.util.sys.NetworkUtil;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.information.model.WebImageScripts;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.model.ServicesBean;
import com.ixvelor.sfim.notice.view.ProgressWebView;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.utils.CryptoUtil;
import com.ixvelor.sfim.utils.FavoriteUtil;
import com.ixvelor.sfim.utils.FileUriUtil;
import com.ixvelor.sfim.utils.ServiceUtils;
import com.ixvelor.sfim.utils.ShareUtil;
import com.ixvelor.sfim.utils.StatUtil;
import com.solrodor.sfexpressapp.AsyncImageLoader;
import com.solrodor.sfexpressapp.BitmapSaveTask;
import com.solrodor.sfexpressapp.PhotoViewActivity;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EssayWebViewActivity extends TActionBarActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

	private ProgressWebView	 mWebView;
	private ImageView mBackIV;
	private TextView mCloseIV;
	private TextView mTitleTV;
	private ImageView mMoreIV;
	private InformationItemContentBean mItemContentBean;
	private InformationBean mInformationBean;
	/**
	 * Created while the activity is constructed on the main thread, so posting to it moves bridge
	 * callbacks onto the UI thread.
	 */
	private Handler mEWebHandler = new Handler();
	/**
	 * Null when the intent carries no option; initPage then replaces it with a default, and
	 * onPageFinished and onBackPressed both rely on it being non-null afterwards.
	 */
	private EssayWebViewOption mOption;
	private GestureDetector mGestureDetector;
	/**
	 * Last touch position divided by screen density, e.g. a raw x of 450 at density 3 is stored as
	 * 150; the tap and long-press scripts read it.
	 */
	private float x, touchY;
	/**
	 * Image sources reported by the page, in page order; null until pushImgArray runs, and img and
	 * longclick ignore calls while it is null.
	 */
	private String[] urls;
	private String account;
	private AsyncImageLoader imageLoader;
	/**
	 * Local file of the image being sent, set just before the request 274 selector starts and read
	 * when that selector returns.
	 */
	private String path;

	/**
	 * Passes a null option, so the page runs with default flags (both false).
	 */
	public static void start(Context context, InformationItemContentBean itemContent, InformationBean informationBean){
		start(context, itemContent, informationBean,null);
	}

	/**
	 * The extra keys here must match the keys that parseIntent reads back.
	 */
	public static void start(Context context, InformationItemContentBean itemContent, InformationBean informationBean,EssayWebViewOption option){
		Intent intent = new Intent();
		intent.putExtra("information_bean", informationBean);
		intent.putExtra("itemcontent_bean", itemContent);
		intent.putExtra("external_option", option);
		intent.setClass(context, EssayWebViewActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progress_webview);
		// parseIntent and findViews must run before initPage, which dereferences both beans and
		// attaches listeners to the bound views.
		parseIntent();
		findViews();
		initPage();
		InformationTracker.trackArticleView(mInformationBean, mItemContentBean);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LinearLayout linear = (LinearLayout) findViewById(R.id.progress_webview_linear);
		linear.removeAllViews();
		if(mWebView != null){
			mWebView.destroy();
		}
	}

	private void findViews(){
		mWebView = (ProgressWebView) findViewById(R.id.webview_wb);
		mWebView.setVisibility(View.VISIBLE);
		mBackIV = (ImageView) findViewById(R.id.webview_back);
		mCloseIV = (TextView) findViewById(R.id.webview_close);
		mTitleTV = (TextView)findViewById(R.id.webview_title);
		mMoreIV = (ImageView) findViewById(R.id.webview_more);
	}

	private void initPage() {
		// The account is read once here and appended to qualifying URLs below.
		account = AccountManager.getAccount();
		if(mOption == null){
			mOption = new EssayWebViewOption();
		}
		initWebViewSetting();
		String src = mItemContentBean.getDetailurl();
		// Only URLs containing page_Id get the account, joined with "&", so an existing query
		// string is assumed; e.g. ...?page_Id=7 becomes ...?page_Id=7&empcode=<account>.
		if(src.contains("page_Id")){
			src += "&empcode="+account;
		}
		mWebView.loadUrl(src);
		mTitleTV.setText(mInformationBean.getName());
	}

	private void initWebViewSetting(){
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is required for the injected image scripts, anchorHrefClick and the "sfim"
		// bridge.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setMediaPlaybackRequiresUserGesture(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, HTTPS pages may not load HTTP subresources; older versions keep
			// the platform default.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		mWebView.addJavascriptInterface(this, "sfim");
		mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		// The gesture detector gets its events from the touch listener below and turns single taps
		// into image-click script calls.
		mGestureDetector = new GestureDetector(this, new TapGestureListener());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			//noinspection deprecation
			CookieSyncManager
					.createInstance(this);
		}
		// All cookies are cleared before the token cookie is set; the cookie string captures the
		// token as it is at setup time.
		CookieManager.getInstance().removeAllCookie();
		final String cookie = "token="+AccountManager.getToken()+"; path=/";
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// isNeedScroll is one-shot: after the first finished load, wait 300 ms, call the
				// page's anchorHrefClick, then clear the flag so later loads skip it.
				if (mOption.isNeedScroll) {
					DelayedHandlerHelper.getHandler(EssayWebViewActivity.this).postDelayed(new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl("javascript:anchorHrefClick()");
							mOption.isNeedScroll = false;
						}
					}, 300);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error hides the whole web view and shows a network toast.
				mWebView.setVisibility(View.GONE);
				ToastUtil.show(EssayWebViewActivity.this, R.string.network_is_not_available);
			}

			@Override
			public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
				// SSL errors have three outcomes: cancel for hosts other than the information
				// domain, proceed when the certificate's issued-to names match, otherwise record
				// the event and reload or cancel.
				String url = webView.getUrl();
				if (!isInformationUrl(url)) {
					handler.cancel();
					return;
				}

				SslCertificate certificate = error.getCertificate();
				SslCertificate.DName issuedTo = certificate.getIssuedTo();
				String issuedCname = issuedTo.getCName();
				String issuedOname = issuedTo.getOName();
				// Both the common name and the organization name must match exactly for the load
				// to proceed.
				boolean ok = TextUtils.equals(issuedCname, "*.parcel-portal.example") && TextUtils.equals(issuedOname, "Sample Organization");
				if (ok) {
					handler.proceed();
					return;
				}

				recordCertificateError(webView.getUrl());
				// With a limit of 1, the first mismatch raises the counter from 0 to 1 and
				// reloads; a second mismatch resets it to 0 and cancels.
				if (currentCertificateRetry < MAX_CERTIFICATE_RETRY) {
					currentCertificateRetry++;
					webView.reload();
				} else {
					currentCertificateRetry = 0;
					handler.cancel();
				}
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// The token cookie is set for each request to the information host only; other
				// hosts get no cookie from here.
				if (isInformationUrl(url)) {
					CookieManager.getInstance().setCookie(url, cookie);
				}
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http and https links either stay in this view (return false) or, for
				// micro-service links, open a native service; any other scheme is handed to the
				// system as ACTION_VIEW.
				if (url.startsWith("http")) {
					// Internal service links: http://micro-service/<parentCode>:<childCode>
					if (url.startsWith("http://micro-service/")) {
						String str = url.replaceAll("http://micro-service/", "");
						String[] split = str.split(":");
						String parentCode = "";
						String childCodes = "";

						try {
							if (split != null) {
								if (split.length > 1) {
									parentCode = split[0];
									childCodes = split[1];
								} else if (split.length > 0) {
									parentCode = split[0];
								}
							}

							AppManager appManager = AppManager.getInstance();
							ServicesBean.ServiceItem.DataItem item = ServiceUtils.findServiceByCode(parentCode);

							// A code with no matching service entry shows the no-permission toast
							// instead of opening anything.
							if (item == null) {
								ToastUtil.show(EssayWebViewActivity.this, getString(R.string.service_no_permission));
							} else {
								// Only serviceType "1" with a child code gets a sub-URL, built as
								// appRequestUrl + "/" + childCodes; every other case opens the
								// service with no URL.
								if ("1".equals(item.serviceType)) {
									if (!TextUtils.isEmpty(childCodes)) {
										String appUrl = item.appRequestUrl + "/";
										ServiceUtils.openServiceItem(EssayWebViewActivity.this, item, appManager, appUrl + childCodes);
									} else {
										ServiceUtils.openServiceItem(EssayWebViewActivity.this, item, appManager, null);
									}
								} else {
									ServiceUtils.openServiceItem(EssayWebViewActivity.this, item, appManager, null);
								}
							}
						} catch (Exception e) {
							Log.e("EssayWebViewActivity", Log.getStackTraceString(e));
						}

						// Returns true even after an exception, so the web view never tries to
						// load a micro-service URL itself.
						return true;
					} else {
						return false;
					}
				} else {
					// Failures such as no app handling the scheme are only logged, and the link is
					// still reported as handled.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} catch (Exception e) {
						LogUtil.error(TAG, Log.getStackTraceString(e));
					}
					return true;
				}
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads are not fetched here; the URL is passed to whichever app handles
				// ACTION_VIEW for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// When the page has not yet reported its images, the array script runs first,
				// because longclick matches against urls.
				if (urls == null || urls.length == 0) {
					mWebView.loadUrl("javascript:" + WebImageScripts.getImageArrayScript());
				}
				String img = WebImageScripts.getImageLongClickScript(x , touchY);
				mWebView.loadUrl("javascript:" + img);
				// Returning false leaves the web view's own long-press handling in place.
				return false;
			}
		});
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dividing by density converts view pixels to density-independent units, the same
				// units the click scripts take.
				float density = getResources().getDisplayMetrics().density;
				x = event.getX()/density;
				touchY = event.getY()/density;
				mGestureDetector.onTouchEvent(event);
				// Returning false lets the web view still receive every touch for scrolling and
				// links.
				return false;
			}
		});
		mBackIV.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mWebView.canGoBack()){
					mWebView.goBack();// 返回前一个页面
					// After a back step the close button appears, so leaving takes one tap however
					// deep the history is.
					mCloseIV.setVisibility(View.VISIBLE);
				} else {
					finish();
				}
			}
		});

		mCloseIV.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mMoreIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreDialog();
			}
		});

		// Used by the long-press dialog when an image is not already in the picker cache.
		imageLoader = new AsyncImageLoader(this, true, false, false);
	}

	/**
	 * Allows one reload per failed-certificate cycle before the request is cancelled.
	 */
	private static final int MAX_CERTIFICATE_RETRY = 1;
	private static final String TAG = EssayWebViewActivity.class.getSimpleName();
	private int currentCertificateRetry = 0;

	/**
	 * Matches the exact host against the current operator's domain, so a subdomain does not count;
	 * a URL that fails to parse gives false.
	 */
	private boolean isInformationUrl(String url) {
		try {
			URI uri = new URI(url);
			String host = uri.getHost();
			String imspDomain = CurrentOperatorHolder.current.getImspDomain();
			return TextUtils.equals(host, imspDomain);
		} catch (URISyntaxException e) {
			Log.e(TAG, Log.getStackTraceString(e));
			return false;
		}
	}

	/**
	 * Sends an analytics event with the failing URL and the phone model, using the network type
	 * when the model is empty.
	 */
	private void recordCertificateError(String url) {
		Map<String, String> eventMap = new HashMap<>();
		eventMap.put("src", url);
		String deviceModel = DeviceUtils.getPhoneModel();
		deviceModel = TextUtils.isEmpty(deviceModel) ? NetworkUtil.getNetworkType() : deviceModel;
		eventMap.put("trgt", deviceModel);
		Analytics.getInstance().sendEvent("information_certificate_error", eventMap);
	}

	/**
	 * Each extra is optional; a missing one leaves its field null, and only the option gets a
	 * default later.
	 */
	private void parseIntent(){
		Intent intent = getIntent();
		if(intent.hasExtra("itemcontent_bean")){
			mItemContentBean = (InformationItemContentBean) intent.getSerializableExtra("itemcontent_bean");
		}
		if(intent.hasExtra("information_bean")){
			mInformationBean = (InformationBean) intent.getSerializableExtra("information_bean");
		}
		if(intent.hasExtra("external_option")){
			mOption = (EssayWebViewOption) intent.getSerializableExtra("external_option");
		}
	}

	private void shareEssay() {
		// Request code 259 comes back to onActivityResult and is handled by
		// handleShareEssaySelector.
		ContactFrameActivity.startSelector(this, 259, getString(R.string.share_to), 4, true, true);
	}

	/**
	 * bitmap is a capture of the web view taken in longclick, and url is the pressed image's
	 * source; three actions appear at once and a QR action may be added later.
	 */
	private void showLongClickDialog(Bitmap bitmap, final String url) {
		final ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
		dialog.setCancelable(true).setCanceledOnTouchOutside(true);
		dialog.addSheetItem(getString(R.string.send_to_friend), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int i) {
				// Either branch stores the cached file path in the field before starting the
				// request 274 selector; cached images use an MD5-of-URL file name in the cache
				// folder, and others are downloaded and cached first.
				if (ImagePickerUtils.isCached(url)) {
					String path = new File(ImagePickerUtils.cacheDir,CryptoUtil.md5(url)).getAbsolutePath();
					EssayWebViewActivity.this.path = path;
					ContactFrameActivity.startSelector(EssayWebViewActivity.this, 274, getString(R.string.share_to), 4, true, true);
				} else {
					LoadingDialog.show(EssayWebViewActivity.this, null);
					imageLoader.loadBitmap(url, new AsyncImageLoader.OnBitmapLoadedListener() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap1, String imageUrl) {
							LoadingDialog.dismiss();
							if (bitmap1 != null) {
								String path = ImagePickerUtils.saveToCache(bitmap1, imageUrl);
								if (!TextUtils.isEmpty(path)) {
									EssayWebViewActivity.this.path = path;
									ContactFrameActivity.startSelector(EssayWebViewActivity.this, 274, getString(R.string.send_to), 4, true, true);
								} else {
									ToastUtil.show(EssayWebViewActivity.this, getString(R.string.picture_save_fail));
								}
							} else {
								ToastUtil.show(EssayWebViewActivity.this, getString(R.string.download_picture_fail));
							}
						}
					});
				}
				// Tracked on every tap, whether or not the image is ready yet.
				InformationTracker.trackSendPic("articlexq_pic_sed");
			}
		});
		dialog.addSheetItem(getString(R.string.collect_picture), ActionSheetDialog.SheetItemColor.Black,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						FavoriteUtil.favoritePicture(EssayWebViewActivity.this, url);
						InformationTracker.trackPicClt(mInformationBean, mItemContentBean, "articlexq_pic_clt");
					}
				});
		dialog.addSheetItem(getString(R.string.save_image), ActionSheetDialog.SheetItemColor.Black,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// A cached image is saved straight to the gallery; otherwise it is
						// downloaded, saved to the gallery and also passed to BitmapSaveTask.
						if (ImagePickerUtils.isCached(url)) {
							Bitmap bitmap = ImagePickerUtils.getCachedBitmap(url);
							ImagePickerUtils.saveToGallery(EssayWebViewActivity.this, bitmap, true, url);
						} else {
							imageLoader.loadBitmap(url, new AsyncImageLoader.OnBitmapLoadedListener() {
								@Override
								public void onBitmapLoaded(Bitmap bitmap1, String imageUrl) {
									ImagePickerUtils.saveToGallery(EssayWebViewActivity.this, bitmap1, true, url);
									new BitmapSaveTask().execute(bitmap1, url);
								}
							});
						}
						InformationTracker.trackPicSave(mInformationBean, mItemContentBean, "articlexq_pic_save");
					}
				});

		// Decodes the captured web view bitmap in the background; when it finds text it adds the
		// extract item and calls show again so the open sheet lists it.
		final QrDecodeTask qrTask = new QrDecodeTask(bitmap, new QrDecodeTask.DecodeCallback() {
			@Override
			public void onQrDecoded(final Result result) {
				if (result != null && !TextUtils.isEmpty(result.getText())) {

					dialog.addSheetItem(getString(R.string.extract_qr_code), ActionSheetDialog.SheetItemColor.Black,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int i) {
									QrcodePictureUtil.handleScanResult(EssayWebViewActivity.this, result.getText());
									InformationTracker.trackEwmShare("articlexq_sb_ewm");
								}
							});
					dialog.show();
				}
			}
		});

		// Cancelling a running decode on dismiss keeps the QR item from being added and the sheet
		// reshown after it was closed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (qrTask.getStatus() == AsyncTask.Status.RUNNING) {
					qrTask.cancel(true);
				}
			}
		});
		// The sheet is shown before decoding starts, so the three fixed actions are usable while
		// the decode runs.
		dialog.show();
		qrTask.execute();
	}

	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Same order as the long-press path: request the image array if it is missing, then
			// run the click script at the last touch point; returning true marks the tap handled.
			if (urls == null || urls.length == 0) {
				mWebView.loadUrl("javascript:" + WebImageScripts.getImageArrayScript());
			}
			String img = WebImageScripts.getImageClickScript(x , touchY);
			mWebView.loadUrl("javascript:" + img);
			return true;
		}
	}

	private void showMoreDialog(){
		ActionSheetDialog dialog = new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true);
		// Share appears only when the item's canShared flag is exactly "Y"; collect is always
		// offered.
		if(TextUtils.equals("Y",mItemContentBean.getCanShared())){
			dialog.addSheetItem(getResources().getString(R.string.share), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							shareEssay();
							StatUtil.onEvent(EssayWebViewActivity.this, "content-detail-share", "");
							InformationTracker.trackZxzxShare(mInformationBean, mItemContentBean, "article_xq_share");
						}
					});
		}
		dialog.addSheetItem(getResources().getString(R.string.collect), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						FavoriteUtil.favoriteArticle(EssayWebViewActivity.this, mItemContentBean, mInformationBean);
						InformationTracker.trackArticleClt(mInformationBean, mItemContentBean, "article_xq_clt");
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are routed by request code: 259 shares the article, 274 sends the stored image,
		// and 5001, 5 and 4 answer the web chrome client's pending upload callbacks.
		if(requestCode == 259) {
			handleShareEssaySelector(data);
			return;
		}
		if (requestCode == 274) {
			if (data != null) {
				if (data.hasExtra("RESULT_DATA_LIST")) {
					// The path stored before the selector started is sent to the chosen contacts.
					ShareUtil.shareImage(this, (ArrayList) data.getSerializableExtra("RESULT_DATA_LIST"), path);
				}
			}
			return;
		}
		if(requestCode == 5001){
			// Code 5001 answers with the chrome client's temp file; on N and above its URI comes
			// from FileUriUtil, on older versions from a plain file URI.
			if(mWebView.getWebChromeClient() == null || mWebView.getWebChromeClient().getUploadMsgArray() == null || mWebView.getWebChromeClient().getTempFile() == null){
				return;
			}
			Uri imageUri = null;
			if(mWebView.getWebChromeClient().getTempFile() != null && mWebView.getWebChromeClient().getTempFile().exists()){
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					imageUri = FileUriUtil.getFileUri(mWebView.getWebChromeClient().getTempFile());
				}else{
					imageUri = Uri.fromFile(mWebView.getWebChromeClient().getTempFile());
				}
			}
			if(imageUri != null){
				mWebView.getWebChromeClient().getUploadMsgArray().onReceiveValue(new Uri[]{imageUri});
			}else{
				// An empty array, not null, is passed when there is no file, and the chrome
				// client's pending message is cleared after each answer.
				mWebView.getWebChromeClient().getUploadMsgArray().onReceiveValue(new Uri[]{});
			}
			mWebView.getWebChromeClient().setEmptyUnploadMsg();
		}else if(requestCode == 5){
			if(mWebView.getWebChromeClient() == null || mWebView.getWebChromeClient().getUploadMsgArray() == null){
				return;
			}
			Uri res = null;
			// Code 5 passes the chosen URI only for RESULT_OK with data; a cancelled pick answers
			// with an empty array.
			if(data != null && resultCode == RESULT_OK){
				res = data.getData();
			}
			if(res != null){
				mWebView.getWebChromeClient().getUploadMsgArray().onReceiveValue(new Uri[]{res});
			}else{
				mWebView.getWebChromeClient().getUploadMsgArray().onReceiveValue(new Uri[]{});
			}
			mWebView.getWebChromeClient().setEmptyUnploadMsg();
		}else if(requestCode == 4){
			if(mWebView.getWebChromeClient() == null || mWebView.getWebChromeClient().getUploadMsg() == null){
				return;
			}
			Uri res = null;
			if(data != null && resultCode == RESULT_OK){
				res = data.getData();
			}
			if(res != null){
				String resultPath = FilePathResolver.getFilePathFromUri(this, res);
				if (!TextUtils.isEmpty(resultPath)) {
					if (!resultPath.startsWith("file:///")) {
						resultPath = "file:///" + resultPath;
					}
					res = Uri.parse(resultPath);
				}
			}
			mWebView.getWebChromeClient().getUploadMsg().onReceiveValue(res);
			mWebView.getWebChromeClient().setEmptyUnploadMsg();
		}
	}

	/**
	 * Does nothing when the selector returned no data or an empty recipient list.
	 */
	private void handleShareEssaySelector(Intent data) {
		if(data == null) {
			return;
		}
		
		final List recipientContacts = (List) data.getSerializableExtra("RESULT_DATA_LIST");
		if(recipientContacts == null || recipientContacts.size() <= 0) {
			return;
		}

		ShareUtil.shareArticle(this, mItemContentBean, mInformationBean, recipientContacts, mInformationBean.getInfoId(), mInformationBean.getName());
	}

	@JavascriptInterface
	public void pushImgArray(String json) {
		try {
			JSONArray array = JSONArray.parseArray(json);
			urls = new String[array.size()];
			for (int i = 0; i < array.size(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String src = obj.getString("src");
				urls[i] = src;
			}
		} catch (Exception e) {
			Logger2.error(EssayWebViewActivity.class, "json parse exception.", e);
		}
	}

	@JavascriptInterface
	public void img(final String src) {
		if (urls == null || TextUtils.isEmpty(src)) {
			return;
		}

		// The loop does not stop at a match, so the last match wins: with urls {a, b, a} and src
		// a, index is 2.
		int index = -1;
		for (int i = 0; i < urls.length; i++) {
			if (src != null && src.equals(urls[i])) {
				index = i;
			}
		}

		// A source not in the reported list opens nothing.
		if (index != -1) {
			PhotoViewActivity.startAt(this, urls, 1, index);
		}
	}

	@JavascriptInterface
	public void convergeInfoByTag(String tagId , String artistId , String informationName){
		InformationConvergeActivity.start(EssayWebViewActivity.this, artistId , tagId , informationName);
	}
	
	@JavascriptInterface
	public void showContactDetail(String sfid){
		MyContactDetail.start(this, sfid);
	}
	
	@JavascriptInterface
	public void showSubIntroducePage(String sfid){
		// The subscription page opens for any type code; only codes "3" and "2" are also tracked,
		// each with its own tracker call.
		String infoType = InformationConverter.informationTypeToCode(mInformationBean.getType());
		SubscriptionDetailActivity.start(this, sfid, infoType);
		
		if(TextUtils.equals("3", infoType)){
			InformationTracker.trackDataView(mInformationBean, "article_pro_tap");
		} else if (TextUtils.equals("2", infoType)) {
			InformationTracker.trackZzhDataView(mInformationBean, "article_pro_tap");
		}
	}

	@JavascriptInterface
	public void longclick(final String src) {
		if (urls == null || TextUtils.isEmpty(src)) {
			return;
		}
		int index = -1;
		for (int i = 0; i < urls.length; i++) {
			if (src != null && src.equals(urls[i])) {
				index = i;
			}
		}

		if (index != -1) {
			mEWebHandler.post(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = ScreenUtil.captureWebView(mWebView);
					showLongClickDialog(bitmap, src);
				}
			});
		}
	}

	/**
	 * Passed through the intent: isProcessBack makes back open the matching list screen, and
	 * isNeedScroll triggers the one-time anchor call after load.
	 */
	public static class EssayWebViewOption implements Serializable{
		public boolean isProcessBack = false;
		public boolean isNeedScroll = false;
	}

	@Override
	public void onBackPressed() {
		// With isProcessBack set, CHANNEL opens the main information screen and SUBSCRIPTION or
		// GROUPACCOUNT open the subscription list with code "3" or "2"; every type then finishes
		// this screen.
		if(mOption.isProcessBack){
			final InformationBean.InformationType type = mInformationBean.getType();
			if (type == InformationBean.InformationType.CHANNEL) {
				InformationMainActivity.start(this, false);
			} else if (type == InformationBean.InformationType.SUBSCRIPTION) {
				SubscriptionInfoListActivity.start(this, mInformationBean, "3");
			} else if (type == InformationBean.InformationType.GROUPACCOUNT) {
				SubscriptionInfoListActivity.start(this, mInformationBean, "2");
			}
			finish();
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the register call in onResume, so favorite results that arrive while paused
		// are not delivered here.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	/**
	 * EventBus delivers this on the main thread because of the onEventMainThread name; it closes
	 * the loading dialog and shows whether the favorite succeeded.
	 */
	public void onEventMainThread(FavorFlagEvent event) {
		LoadingDialog.dismiss();
		FavoriteUtil.showFavoriteResult(this, event.success);
	}
}
