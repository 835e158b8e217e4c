/*
 * Exposes native device, location, sharing and navigation operations to the Cordova web page.
 * execute dispatches on the action string, and each branch either replies at once, replies later,
 * or sends no reply at all. Later replies come from a location listener, a Runnable posted to a
 * handler, or onActivityResult after a picker activity returns. The CallbackContext of the latest
 * execute call is kept in a field, and onActivityResult and onEventMainThread answer through it,
 * so a newer call replaces the target of any reply still pending. Request codes 1, 264 and 272 tie
 * each launched picker to its result handling, and initialize/onDestroy pair the EventBus
 * registration and the removal of the continuous location listener.
 */
package com.solrodor.plugins;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.address.activity.AddressSelectActivity;
import com.ixvelor.sfim.address.model.MyAddressBean;
import com.ixvelor.sfim.cache2.ErrorToaster;
import com.ixvelor.sfim.cas.auth.CasUtils;
import com.ixvelor.sfim.cas.CasCookieUtil;
import com.ixvelor.sfim.cas.model.GrantServiceResp;
import com.ixvelor.sfim.cas.model.TicketStatus;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.eventbus.LabelEvent;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.DeviceUtils;
import com.ixvelor.sfim.notification.jump.NotificationUtil;
import com.ixvelor.sfim.common.util.sys.PermissionUtil;
import com.ixvelor.sfim.common.util.sys.StatusBarUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.location.geocode.LocationHelper;
import com.ixvelor.sfim.location.model.LocationListener2;
import com.ixvelor.sfim.location.model.NimLocation2;
import com.ixvelor.sfim.main.activity.WebviewCacheActivity;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.model.ServicesBean;
import com.ixvelor.sfim.microservice.MicroServiceHelper;
import com.ixvelor.sfim.microservice.ServiceExternalSiteActivity;
import com.ixvelor.sfim.servicenum.model.MicroServiceShareBean;
import com.ixvelor.sfim.sfcloud.SFCloudFileShareBean;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.utils.AppHelper;
import com.ixvelor.sfim.utils.ServiceUtils;
import com.ixvelor.sfim.utils.ShareUtil;
import com.ixvelor.sfim.utils.WeChatCardHelper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * Description : 接口类，有关于系统接口，都在这里
 * PackageName : com.solrodor.plugins
 */

public class ExpressPlugin extends CordovaPlugin {
  private static final String TAG = "ExpressPlugin";
  /**
   * Overwritten on every execute call; onActivityResult and onEventMainThread reply through it, so
   * their answer always goes to whichever call came last.
   */
  private CallbackContext callbackContext = null;
  /**
   * Filled by the shareMicroService branch and read by handleShareResult when the contact picker
   * returns with request code 264; one instance is reused and overwritten on each share.
   */
  private MicroServiceShareBean microServiceShareBean;
  /**
   * Static, so shared by every plugin instance in the process: -1 means not yet checked, 1 rooted,
   * 0 not rooted; isDeviceRooted sets it once and then always answers from it.
   */
  private static int rootCheckCache = -1;

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);
    // Needed for onEventMainThread to receive LabelEvent posts; onDestroy undoes it.
    EventBus.getDefault().register(this); // 注册EventBus事件
  }

  /**
   * Matches the action with TextUtils.equals in a single if/else chain; a true return tells
   * Cordova the action was recognised, and an action no branch matches falls through to the final
   * return false.
   */
  @Override
  public boolean execute(String action, org.json.JSONArray args, final CallbackContext callbackContext)
      throws JSONException {
    // Stored before dispatch so that replies sent later from activity results or EventBus events
    // reach this call.
    this.callbackContext = callbackContext;
    if (TextUtils.equals("BackExpress", action)) {
      // Closes the hosting activity; no reply is sent.
      AppHelper.closeActivity(cordova.getActivity());
      return true;
    } else if (TextUtils.equals("errorLog", action)) {
      // The first argument is handed to ErrorToaster.saveLog; no reply is sent.
      new ErrorToaster(cordova.getActivity()).saveLog(args.getString(0));
      return true;
    } else if (TextUtils.equals("getUserId", action)) {
      String userId = AccountManager.getAccount();;
      callbackContext.success(userId);
      return true;
    } else if (TextUtils.equals("showToast", action)) {
      AppHelper.showToast(cordova.getActivity(), args.getString(0));
      return true;
    } else if (TextUtils.equals("refreshWidget", action)) {
      // Sends an app-specific broadcast with no extras; no reply is sent.
      cordova.getActivity().sendBroadcast(new Intent("com.ixvelor.sfim.widget_update"));
      return true;
    } else if (TextUtils.equals("deviceChangeToHorizontal",
        action)) {
      Activity activity = cordova.getActivity();
      // Requests landscape only when a different orientation is currently requested; success is
      // replied in both cases.
      if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
      callbackContext.success();
      return true;
    } else if (TextUtils.equals("deviceChangeToVertital",
        action)) {
      Activity activity = cordova.getActivity();
      // Same pattern as the landscape branch, for portrait.
      if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      callbackContext.success();
      return true;
    } else if (TextUtils.equals("getDeviceId", action)) {
      String deviceId = DeviceUtils.getDeviceId(cordova.getActivity());
      callbackContext.success(deviceId);
      return true;
    } else if (TextUtils.equals("getOSVersion", action)) {
      String version = DeviceUtils.getOSVersion();
      callbackContext.success(version);
      return true;
    } else if (TextUtils.equals("getAppVersionCode", action)) {
      int appVersionCode = DeviceUtils.getAppVersionCode(cordova.getActivity());
      // The int version code is turned into a string so it is sent as a plain string message.
      callbackContext.success(String.valueOf(appVersionCode));
      return true;
    } else if (TextUtils.equals("getAppVersionName", action)) {
      String appVersionName = DeviceUtils.getVersionName(cordova.getActivity());
      callbackContext.success(appVersionName);
      return true;
    } else if (TextUtils.equals("getPhoneMode", action)) {
      String mode = DeviceUtils.getPhoneModel();
      callbackContext.success(mode);
      return true;
    } else if (TextUtils.equals("getPhoneInfo", action)) {
      String phoneInfo = DeviceUtils.getPhoneInfo(cordova.getActivity());
      callbackContext.success(phoneInfo);
      return false;
    } else if (TextUtils.equals("setLocalNotification", action)) {
      // Arguments are, in order: notification id, displayed title, and start time as a UTC
      // timestamp in seconds.
      int id = args.getInt(0);        //唯一标识
      String title = args.getString(1);       //通知外显标题
      long start = args.getLong(2);   //UTC时间戳(秒)
      //计算离开始时间还剩多少时间毫秒
      long offset = start * 1000 - System.currentTimeMillis();
      Log.e(":离开始时间剩余毫秒数", String.valueOf(offset));
      Activity activity = cordova.getActivity();
      Boolean result = NotificationUtil.setLocalNotification(activity, activity.getIntent(), offset, id, title);

      if (result) {
        callbackContext.success();
      } else {
        callbackContext.error("闹钟设置失败");
      }
      return false;
    } else if (TextUtils.equals("cancelLocalNotification", action)) {
      int id = args.getInt(0);
      String title = args.getString(1);
      Activity activity = cordova.getActivity();
      // Takes the same id and title pair that setLocalNotification received.
      Boolean result = NotificationUtil.cancelLocalNotification(activity, activity.getIntent(), id, title);
      if (result) {
        callbackContext.success();
      } else {
        callbackContext.error("取消闹钟失败");
      }
      return false;
    } else if (TextUtils.equals("getCasLoginResponse", action)) {
      // Replies with the stored CAS login response string.
      String loginResponse = CasCookieUtil.getLoginResponse();
      callbackContext.success(loginResponse);
      return true;
    } else if (TextUtils.equals("openInnerLink", action)) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      String url = args.getString(0);
      try {
        if (!url.startsWith("http")) {
          url = "http://" + url;
        }
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        // Uses an implicit ACTION_VIEW intent; if no activity handles it, startActivity throws and
        // the error reply carries the stack trace.
        cordova.getActivity().startActivity(intent);
        callbackContext.success();
      } catch (Exception e) {
        callbackContext.error(Log.getStackTraceString(e));
      }
      return true;
    } else if (TextUtils.equals("getLocation",
        action))
    {
      // The dialog is shown only after the provider and permission checks pass, and is dismissed
      // in the listener's finally block.
      final ProgressDialog progressDialog = new ProgressDialog(cordova.getActivity());
      progressDialog.setMessage("正在定位...");
      progressDialog.setCancelable(true);
      final LocationManager locationManager = (LocationManager) cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
      //判断GPS或者网络定位有没有开启
      if ((locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null && locationManager.isProviderEnabled(
              LocationManager.NETWORK_PROVIDER))
              || (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null && locationManager.isProviderEnabled(
              LocationManager.GPS_PROVIDER))) {

        // The permission is checked only after a provider is known to be enabled; a denial toasts
        // and replies with an error, without requesting the permission.
        boolean hasLocationPermission = PermissionUtil.checkPermission(cordova.getActivity(),
                                                                       Manifest.permission.ACCESS_FINE_LOCATION);

        if (!hasLocationPermission) {
          ToastUtil.show(cordova.getActivity(), "未开启定位权限");
          callbackContext.error("未开启定位权限");
          return true;
        }

        // Handles only the first fix: onLocationChanged replies with {longitude, latitude} as a
        // JSON string, then removes itself so no second reply follows. The other three callbacks
        // are intentionally empty.
        LocationListener locationListener = new LocationListener() {
          @Override
          public void onLocationChanged(Location location) {
            try {
              //获取到经纬度之后关闭定位监听
              JSONObject jsonObject = new JSONObject();
              jsonObject.put("longitude", location.getLongitude());
              jsonObject.put("latitude", location.getLatitude());
              callbackContext.success(jsonObject.toString());
            } catch (Exception e) {
              callbackContext.error(Log.getStackTraceString(e));
            } finally {
              // Placed in finally so the listener is removed and the dialog closed even when
              // building the JSON throws.
              locationManager.removeUpdates(this);
              if (progressDialog != null) {
                progressDialog.dismiss();
              }
            }
          }

          @Override
          public void onStatusChanged(String provider, int status, Bundle extras) {
          }

          @Override
          public void onProviderEnabled(String provider) {
          }

          @Override
          public void onProviderDisabled(String provider) {
          }
        };
        progressDialog.show();
        // Asks the network provider for updates at most every 1000 ms or 1 m of movement; the
        // listener removes itself after the first delivery.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, locationListener);
      } else {
        // Neither provider is enabled: the branch replies with an error, shows a toast, then opens
        // the system location settings screen.
        callbackContext.error("无法定位，请确认已开启网络和位置服务");
        ToastUtil.show(cordova.getActivity(), "无法定位，请确认已开启网络和位置服务");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        cordova.getActivity().startActivity(intent);
      }
      return true;
    } else if (TextUtils.equals("chooseWeChatCard", action)) {
      String cardFormat = args.getString(0);
      // The card format string is passed unchanged; this branch sends no reply.
      WeChatCardHelper.chooseCard(cordova.getActivity(), cardFormat);
      return true;
    } else if (TextUtils.equals("getCountlyInfos", action)) {
      // Replies with the same value as getDeviceId.
      String deviceId = DeviceUtils.getDeviceId(cordova.getActivity());
      callbackContext.success(deviceId);
      return true;
    } else if (TextUtils.equals("selectAddress", action)) {
      Intent intent = new Intent();
      intent.setClass(cordova.getActivity().getApplicationContext(), AddressSelectActivity.class);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // Request code 1 routes the picker result to onActivityResult, which replies with the chosen
      // address as JSON.
      cordova.startActivityForResult(ExpressPlugin.this, intent, 1);
      return true;
    } else if (TextUtils.equals("contactDetail", action)) {
      String account = args.getString(0);
      // Opens the detail screen for the given account; no reply is sent.
      MyContactDetail.start(cordova.getActivity(), account);
      return true;
    } else if (TextUtils.equals("js2WeShareSDKData",
        action)) {
      // Only logs and returns false.
      Log.d(TAG, "JS_WESHARE_SDK_DATA WeShareSDKH5");
      return false;
    } else if (TextUtils.equals("shareMicroService", action)) {  // 微服务页面点击分享按钮
      // Sharing is set up only when the host is a WebviewCacheActivity, since the syskey and the
      // fallback image URL come from it.
      if (cordova.getActivity() instanceof WebviewCacheActivity) {
        if (microServiceShareBean == null) {
          microServiceShareBean = new MicroServiceShareBean();
        }
        microServiceShareBean.setSyskey(((WebviewCacheActivity) cordova.getActivity()).getSyskey());
        // Arguments are, in order: url, content, title, picture URL and share word.
        String pcUrl = args.getString(0);
        microServiceShareBean.setUrl(pcUrl);
        String content = args.getString(1);
        microServiceShareBean.setContent(content);
        String title = args.getString(2);
        microServiceShareBean.setTitle(title);
        String logoUrl = args.getString(3);
        microServiceShareBean.setPicUrl(logoUrl);
        String shareWord = args.getString(4);
        microServiceShareBean.setShareWord(shareWord);

        // An empty or null picture URL is replaced with the host activity's image URL.
        if (TextUtils.isEmpty(microServiceShareBean.getPicUrl())) {
          microServiceShareBean.setPicUrl(((WebviewCacheActivity) cordova.getActivity()).getImageUrl());
        }

        // Opens the contact picker in type 4, multi-select mode with a selection limit; request
        // code 264 sends the chosen contacts to handleShareResult, which sends no reply.
        final Intent intent = new Intent(cordova.getActivity().getApplicationContext(),
            ContactFrameActivity.class);
        intent.putExtra("title", cordova.getActivity().getString(R.string.share_to));
        intent.putExtra("type", 4);
        intent.putExtra("select_mul", true);
        intent.putExtra("limit_max", true);
        cordova.startActivityForResult(ExpressPlugin.this,
            intent,
            264);
        return true;
      }
    } else if (TextUtils.equals("openMicroService", action)) {  // 打开对应服务
      // Arguments are the service code and a parameter string; the literal string "null" is
      // treated the same as empty.
      String appName = args.getString(0);
      String params = args.getString(1);

      AppManager appManager = AppManager.getInstance();
      ServicesBean.ServiceItem.DataItem service = ServiceUtils.findServiceByCode(appName);
      // An unknown service code shows a toast and sends no reply.
      if (service == null) {
        ToastUtil.show(cordova.getActivity(),
            cordova.getActivity().getString(R.string.service_no_permission));
        return true;
      }
      // For serviceType "1" with parameters, the URL is appRequestUrl + "/" + params; for example,
      // base "svc" and params "a?b=1" give "svc/a?b=1". All other cases open the service with a
      // null URL.
      if ("1".equals(service.serviceType)) {
        if (!TextUtils.isEmpty(params) && !"null".equals(params)) {
          String urls = service.appRequestUrl + "/";
          ServiceUtils.openServiceItem(cordova.getActivity(), service, appManager, urls + params);
          return true;
        }
      } else if ("2".equals(service.serviceType)) {
      }
      ServiceUtils.openServiceItem(cordova.getActivity(), service, appManager, null);
      return true;
    } else if (TextUtils.equals("openWebView", action)) {
      String url = args.getString(0);
      if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
        try {
          // The host name is extracted to look it up in the MicroServiceHelper whitelist, and the
          // result is passed to ServiceExternalSiteActivity. A malformed URL is only logged;
          // non-http or empty URLs open nothing, and success is replied in every case.
          String host = new URL(url).getHost();
          boolean isInWhiteList = MicroServiceHelper.getInstance(cordova.getActivity()).isInWhiteList(
              host);
          ServiceExternalSiteActivity.openSite(cordova.getActivity(), url, isInWhiteList);
        } catch (Exception e) {
          Log.e(TAG, Log.getStackTraceString(e));
        }
      }
      callbackContext.success();

      return true;
    } else if (TextUtils.equals("getAppReleaseVersion", action)) {
      // Replies with a fixed literal string.
      callbackContext.success("V1.9.4");
      return true;
    } else if (TextUtils.equals("getNavigationBarColor", action)) {
      // Replies with a fixed colour string.
      callbackContext.success("#44444E");
      return true;
    } else if (TextUtils.equals("setWebViewBackgroundColor", action)) { // #调整H5模块的状态栏背景颜色

      // The work runs in a Runnable posted to the handler from DelayedHandlerHelper, and the reply
      // is sent from there rather than from execute.
      DelayedHandlerHelper.getHandler(cordova.getActivity())
          .post(new Runnable() {
            @Override
            public void run() {
              try {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse;
                // the catch turns that into the error reply.
                String color = args.getString(0);
                // API 21 and up colours the status bar directly, API 19 and 20 use a translucent
                // status bar with the colour, and anything older replies with an error.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0以上
                  StatusBarUtil.setStatusBarColor(cordova.getActivity(), Color.parseColor(color));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4以上
                  StatusBarUtil.setTranslucentStatus(cordova.getActivity(), Color.parseColor(color));
                } else { // 4.4以下
                  callbackContext.error("仅支持Android4.4以上手机设置标题栏颜色");
                  return;
                }
                callbackContext.success();
              } catch (Exception e) {
                callbackContext.error("设置状态栏颜色出错");
                Logger2.error(ExpressPlugin.class, "Exception.", e);
              }
            }
          });

      return true;
    } else if (TextUtils.equals("getMacAddress", action)) {
      String macAddress = DeviceUtils.getMacAddress();
      callbackContext.success(macAddress);
      return true;
    } else if (TextUtils.equals("getAmapLocation", action)) {
      // One-shot listener: it unregisters itself on its first callback, so exactly one fix answers
      // this call.
      final LocationHelper locationHelper = LocationHelper.getInstance();
      locationHelper.registerListener(new LocationListener2() {
        @Override
        public void onLocation(NimLocation2 location) {
          locationHelper.unregisterListener(this);
          try {
            // Error code 0 means success. Latitude and longitude are sent as strings and accuracy
            // as a number, and the JSONObject itself is passed to success.
            if (location.getErrorCode() == 0) { // 定位成功回调信息，设置相关消息
              String latitude = String.valueOf(location.getLatitude());//纬度
              String longtitude = String.valueOf(location.getLongitude());//经度
              String address = location.getAddress();//获取详细地址信息
              float accuracy = location.getAccuracy();//获取精度信息

              JSONObject jsonObject = new JSONObject();
              jsonObject.put("latitude", latitude);
              jsonObject.put("longitude", longtitude);
              jsonObject.put("address", address);
              jsonObject.put("accuracy", accuracy);
              jsonObject.put("country", location.getCountry());
              jsonObject.put("province", location.getProvince());
              jsonObject.put("city", location.getCity());
              jsonObject.put("district", location.getDistrict());
              jsonObject.put("street", location.getStreet());
              jsonObject.put("number", location.getStreetNumber());
              jsonObject.put("POIName", location.getPoiName());
              jsonObject.put("AOIName", location.getAoiName());
              callbackContext.success(jsonObject);
            } else {
              // 显示错误信息ErrCode是错误码，errInfo是错误信息
              String[] msgs = cordova.getActivity().getResources().getStringArray(R.array.location_info);
              JSONObject jsonObject = new JSONObject();
              jsonObject.put("errorCode", String.valueOf(location.getErrorCode()));
              jsonObject.put("errorInfo", msgs[location.getErrorCode()]);
              jsonObject.put("platform", "Android");
              callbackContext.error(jsonObject);
            }
          } catch (JSONException e) {
            // A JSONException is only logged; in that case no reply is sent.
            Logger2.error(ExpressPlugin.class, "JSONException.", e);
          }
        }
      });
      return true;
    } else if (TextUtils.equals("getAmapDistance", action)) {
      boolean hasLocationPermission = PermissionUtil.checkPermission(cordova.getActivity(),
                                                                     Manifest.permission.ACCESS_FINE_LOCATION);
      if (!hasLocationPermission) {
        // Without fine location permission, it requests the permission with code 100 and
        // immediately replies with the error "0", without waiting for the user's decision.
        PermissionUtil.requestPermissions(cordova.getActivity(),
                                          100,
                                          Manifest.permission.ACCESS_FINE_LOCATION);
        callbackContext.error("0");
        return true;
      }
      LocationHelper locationHelper = LocationHelper.getInstance();
      // init is called on the singleton before getDistance; the two arguments are JSON objects,
      // and the distance comes back as a string.
      locationHelper.init(cordova.getActivity());

      JSONObject homeJson = args.getJSONObject(0);
      JSONObject companyJson = args.getJSONObject(1);
      String disdistance = locationHelper.getDistance(homeJson, companyJson);
      callbackContext.success(disdistance);
      return true;
    } else if (TextUtils.equals("getServiceList", action)) {
      // 获取可用服务列表
      org.json.JSONArray serviceList = new org.json.JSONArray(AppManager.getInstance().getServiceList());
      callbackContext.success(serviceList);
      return true;
    } else if (TextUtils.equals("hasGpsPermission", action)) {
      boolean hasLocationPermission = PermissionUtil.checkPermission(cordova.getActivity(),
                                                                     Manifest.permission.ACCESS_FINE_LOCATION);
      // Without permission it requests it with code 100 and replies "no" at once.
      if (!hasLocationPermission) {
        PermissionUtil.requestPermissions(cordova.getActivity(),
                                          100,
                                          Manifest.permission.ACCESS_FINE_LOCATION);
        callbackContext.success("no");
        return true;
      }

      final LocationHelper locationHelper = LocationHelper.getInstance();
      locationHelper.registerListener(new LocationListener2() {
        @Override
        public void onLocation(NimLocation2 location) {
          locationHelper.unregisterListener(this);
          // One-shot listener: a non-empty address counts as "yes" and anything else as "no"; both
          // answers go through success.
          if (!TextUtils.isEmpty(location.getAddress())) { // 有地址，说明GPS开启，不考虑定位失败情况
            callbackContext.success("yes");
          } else {
            callbackContext.success("no");
          }
        }
      });
      return true;
    } else if (TextUtils.equals("requestGpsPermission", action)) {
      // Opens the settings screen and replies success immediately, without waiting for the user to
      // return.
      openPermissionSettings();
      callbackContext.success();
      return true;
    } else if (TextUtils.equals("startAmapLocationService", action)) {
      // Starts continuous updates through the shared amapLocationListener. Fixes are pushed to the
      // page by calling the JS function onAmapLocationChange, not through the callback, and every
      // path in this branch returns false.
      boolean hasLocationPermission = PermissionUtil.checkPermission(cordova.getActivity(),
                                                                     Manifest.permission.ACCESS_FINE_LOCATION);
      if (!hasLocationPermission) {
        PermissionUtil.requestPermissions(cordova.getActivity(),
                                          100,
                                          Manifest.permission.ACCESS_FINE_LOCATION);
        return false;
      }

      LocationHelper.getInstance().registerListener(amapLocationListener);

      return false;
    } else if (TextUtils.equals("stopAmapLocationService", action)) {

      // Removes the same listener instance that the start branch registered.
      LocationHelper.getInstance().unregisterListener(amapLocationListener);

      return false;
    } else if (TextUtils.equals("isOpenMockLocation", action)) {

      // Replies with "yes" or "no" as a string.
      callbackContext.success(isMockLocationEnabled() ? "yes" : "no");

      return true;
    } else if (TextUtils.equals("isRoot", action)) {

      callbackContext.success(isDeviceRooted() ? "yes" : "no");

      return true;
    } else if (TextUtils.equals("setNavigationBarTitle", action)) {
      // The title is captured as a final variable for the posted Runnable. It is applied only when
      // the host is a WebviewCacheActivity, and success is replied either way.
      final String title = args.getString(0);
      DelayedHandlerHelper.getHandler(cordova.getActivity())
          .post(new Runnable() {
            @Override
            public void run() {
              if (cordova.getActivity() instanceof WebviewCacheActivity) {
                ((WebviewCacheActivity) cordova.getActivity()).setNavigationBarTitle(title);
              }
              callbackContext.success();
            }
          });
      return true;
    } else if (TextUtils.equals("shareSFCloudFile", action)) {
      // The raw JSON string is parsed in shareSFCloudFiles; success is replied once that method
      // returns.
      String fileJson = args.getString(0);
      shareSFCloudFiles(fileJson);
      callbackContext.success();
      return true;
    } else if (TextUtils.equals("isWifiEnable", action)) {
      JSONObject json = new JSONObject();
      // Reply shape is {isWifiEnable: "yes"/"no", platform: "Android"}.
      json.put("isWifiEnable", isWifiEnabled() ? "yes" : "no");
      json.put("platform", "Android");
      callbackContext.success(json);
    } else if (TextUtils.equals("selectContact", action)) {
      // Same picker setup as the share branch, but request code 272 makes onActivityResult reply
      // with the chosen sessions as JSON.
      final Intent intent = new Intent();
      intent.setClass(cordova.getActivity().getApplicationContext(), ContactFrameActivity.class);
      intent.putExtra("title", cordova.getActivity().getString(R.string.share_to));
      intent.putExtra("type", 4);
      intent.putExtra("select_mul", true);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("limit_max", true);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      cordova.startActivityForResult(ExpressPlugin.this,
          intent,
          272);
      return true;
    }
    else if (TextUtils.equals("sendMicroServiceMessage", action))
    {
      // The JSON string is parsed and sent in sendMicroServiceMessage; success is replied after it
      // returns.
      String bean = args.getString(0);
      sendMicroServiceMessage(bean);
      callbackContext.success();
      return true;
    } else if (TextUtils.equals("getCasTicket", action)) {
      String url = args.getString(0);
      // Only a URL equal to the literal picked by this conditional is accepted; any other URL gets
      // an error reply without a ticket being requested.
      if (!TextUtils.equals(url, "Prd".startsWith("Prd")
          ? "http://portal.example/sap/scanlogin/toProvePrint.ht"
          : "http://portal-test.example/sap/scanlogin/toProvePrint.ht")) {
        callbackContext.error("暂不支持该url");
        return true;
      }
      GrantServiceResp ret = CasUtils.getTicketBySystemUrl(url);
      // SUCCESS replies with the service ticket; any other status replies with the status name, or
      // "error" when the status is null.
      TicketStatus status = ret.getStatus();
      if (status == TicketStatus.SUCCESS) {
        callbackContext.success(ret.getSt());
        return true;
      } else {
        callbackContext.error(status != null ? status.toString() : "error");
        return true;
      }
    }


    // Reached by any unmatched action and by branches that do not return inside their own block.
    return false;
  }

  /**
   * 检查常见目录下是否存在su文件
   */
  private boolean isDeviceRooted() {
    // Answers from the static cache when a previous check already ran, so the file-system probe
    // happens at most once per process per result.
    if (rootCheckCache == 1) { // 1代表已Root
      return true;
    }
    if (rootCheckCache == 0) { // 0代表未Root
      return false;
    }
    // Looks for a file named "su" in each of five system directories, stopping at the first match.
    String[] paths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
    try {
      for (String path : paths) {
        if (new File(path + "su").exists()) {
          rootCheckCache = 1;
          return true;
        }
      }
    } catch (Exception e) {
      Logger2.error(ExpressPlugin.class, "Exception.", e);
    }
    rootCheckCache = 0;
    return false;
  }

  /**
   * Matches Build.BRAND exactly and case-sensitively against five brand strings; each match opens
   * that vendor's own permission editor for this app's package, and any other brand opens the
   * general Settings screen.
   */
  private void openPermissionSettings() {
    String brand = android.os.Build.BRAND;
    try {
      Intent intent;
      if (TextUtils.equals("Xiaomi", brand)) { // 小米
        intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
        intent.putExtra("extra_pkgname", "com.ixvelor.fslinker");
        cordova.getActivity().startActivity(intent);
      } else if (TextUtils.equals("Huawei", brand)) { // 华为
        intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", "com.ixvelor.fslinker");
        intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
        cordova.getActivity().startActivity(intent);
      } else if (TextUtils.equals("Meizu", brand)) { // 魅族
        intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", "com.ixvelor.fslinker");
        cordova.getActivity().startActivity(intent);
      } else if (TextUtils.equals("vivo", brand)) { // vivo
        intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", "com.ixvelor.fslinker");
        intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.safeguard.PurviewTabActivity"));
        cordova.getActivity().startActivity(intent);
      } else if (TextUtils.equals("oppo", brand)) { // oppo
        intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", "com.ixvelor.fslinker");
        intent.setComponent(new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity"));
        cordova.getActivity().startActivity(intent);
      } else { // 其他手机
        intent = new Intent(Settings.ACTION_SETTINGS);
        cordova.getActivity().startActivity(intent);
      }
    } catch (android.content.ActivityNotFoundException e) {
      Log.e(TAG, Log.getStackTraceString(e));
      Intent intent = new Intent(Settings.ACTION_SETTINGS);
      cordova.getActivity().startActivity(intent);
    } catch (Exception e) {
      LogUtil.error(TAG, Log.getStackTraceString(e));
    }

  }

  private boolean isWifiEnabled() {
    // Uses the application context from NimApplication rather than the activity.
    WifiManager wifiManager = (WifiManager) NimApplication.getInstance()
        .getSystemService(Context.WIFI_SERVICE);
    int wifiState = wifiManager.getWifiState();
    // The ENABLING state counts as enabled, so Wi-Fi that is still turning on reports "yes".
    return wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING;
  }

  private boolean isMockLocationEnabled() {
    String enableMockLocation;
    // Above API 22 it returns false without reading any setting; on API 22 and below a non-zero
    // ALLOW_MOCK_LOCATION value means enabled, converted through the "true"/"false" string below.
    if (android.os.Build.VERSION.SDK_INT > 22) {
      return false;
    } else {
      enableMockLocation = android.provider.Settings.Secure.getInt(cordova.getActivity()
                                                                       .getContentResolver(),
                                                                   android.provider.Settings.Secure.ALLOW_MOCK_LOCATION,
                                                                   0) != 0 ? "true" : "false";
    }
    if (TextUtils.equals("true", enableMockLocation)) {

      return true;
    }
    return false;
  }

  /**
   * Long-lived listener used by startAmapLocationService and stopAmapLocationService. Each fix
   * builds the same fields as getAmapLocation, or an errorCode/errorInfo/platform object on
   * failure, and pushes the result to the page.
   */
  private LocationListener2 amapLocationListener = new LocationListener2() {
    @Override
    public void onLocation(NimLocation2 location) {
      try {
        JSONObject jsonObject = new JSONObject();
        if (location.getErrorCode() == 0) { // 定位成功回调信息，设置相关消息
          String latitude = String.valueOf(location.getLatitude());//纬度
          String longtitude = String.valueOf(location.getLongitude());//经度
          String address = location.getAddress();//获取详细地址信息

          jsonObject.put("latitude", latitude);
          jsonObject.put("longitude", longtitude);
          jsonObject.put("address", address);
          jsonObject.put("accuracy", location.getAccuracy());
          jsonObject.put("country", location.getCountry());
          jsonObject.put("province", location.getProvince());
          jsonObject.put("city", location.getCity());
          jsonObject.put("district", location.getDistrict());
          jsonObject.put("street", location.getStreet());
          jsonObject.put("number", location.getStreetNumber());
          jsonObject.put("POIName", location.getPoiName());
          jsonObject.put("AOIName", location.getAoiName());

        } else {
          // 显示错误信息ErrCode是错误码，errInfo是错误信息
          String[] msgs = cordova.getActivity().getResources().getStringArray(R.array.location_info);
          jsonObject.put("errorCode", String.valueOf(location.getErrorCode()));
          jsonObject.put("errorInfo", msgs[location.getErrorCode()]);
          jsonObject.put("platform", "Android");
        }

        // 以转义后的JS字符串传入，避免地址中的引号破坏脚本
        ((WebviewCacheActivity) cordova.getActivity()).loadUrl("javascript:onAmapLocationChange(" + JSONObject.quote(jsonObject.toString()) + ")");
      } catch (JSONException e) {
        Logger2.error(ExpressPlugin.class, "JSONException.", e);
      }
    }
  };

  /**
   * 将微服务消息发送给指定会话
   */
  private void sendMicroServiceMessage(String postJson)
  {
    // Empty or null input returns without sending anything.
    if(TextUtils.isEmpty(postJson))
    {
      return;
    }

    // Reads title, content, pcurl, url, picurl and syskey into a new share bean; this is separate
    // from the field that the picker-based share uses.
    com.alibaba.fastjson.JSONObject customData = com.alibaba.fastjson.JSONObject.parseObject(postJson);
    MicroServiceShareBean shareBean = new MicroServiceShareBean();
    shareBean.setTitle(customData.getString("title"));
    shareBean.setContent(customData.getString("content"));
    shareBean.setPcUrl(customData.getString("pcurl"));
    shareBean.setUrl(customData.getString("url"));
    shareBean.setPicUrl(customData.getString("picurl"));
    shareBean.setSyskey(customData.getString("syskey"));
    com.alibaba.fastjson.JSONArray array = customData.getJSONArray("sessionList");
    List<SelectorBean> receivers = new ArrayList<>();
    for (int i = 0; i < array.size(); i++) {
      SelectorBean sharedBean = new SelectorBean();
      com.alibaba.fastjson.JSONObject receiver = array.getJSONObject(i);
      sharedBean.setAccount(receiver.getString("sessionId"));
      String sessionType = receiver.getString("sessionType");
      // Only the exact value "team" maps to a Team session; any other value, including null, maps
      // to P2P.
      sharedBean.setSessionType(TextUtils.equals(sessionType,
          "team") ? SessionTypeEnum.Team : SessionTypeEnum.P2P);
      receivers.add(sharedBean);
    }
    shareBean.setSessionList(receivers);
    // Sends the message to every listed session at once, with no picker involved.
    ShareUtil.shareMicroServiceToSessions(shareBean);
  }

  /**
   * 根据选择的联系人分享微服务
   *
   * @param intent 选择的聊天对象
   */
  private void handleShareResult(Intent intent) {
    // A null intent or an empty or missing selection list returns silently; no reply goes back to
    // the page.
    if (intent == null) {
      return;
    }
    List<SelectorBean> selector = (List<SelectorBean>) intent.getSerializableExtra(
        "RESULT_DATA_LIST");

    if (selector == null || selector.isEmpty()) {
      return;
    }
    // Relies on microServiceShareBean having been filled by the shareMicroService branch before
    // the picker was launched.
    ShareUtil.shareMicroServiceCard(cordova.getActivity(), microServiceShareBean, selector);
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result other than RESULT_OK returns without replying, so the pending call gets no
    // answer.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    if (requestCode == 264) { // 处理微服务分享
      handleShareResult(data);
    } else if (requestCode == 1) {
      try {
        // Converts the picked address into JSON with the keys name, mobile, province, city, area,
        // detailAddr and postcode, sent as a string; any exception, such as a missing extra,
        // replies with an empty error message.
        MyAddressBean addressBean = (MyAddressBean) data.getSerializableExtra(
            "addressBean");
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("name", addressBean.getName());
        json.put("mobile", addressBean.getMobile());
        json.put("province", addressBean.getProvince());
        json.put("city", addressBean.getCity());
        json.put("area", addressBean.getArea());
        json.put("detailAddr", addressBean.getDetailAddress());
        json.put("postcode", addressBean.getPostCode());
        callbackContext.success(json.toJSONString());
      } catch (Exception e) {
        LogUtil.error(TAG,
            "神秘件获取地址失败,error=" + Log.getStackTraceString(e));
        callbackContext.error("");
      }
    } else if (requestCode == 272) {
      // An empty or missing selection replies success with an empty string; otherwise the reply is
      // an array of {sessionId, sessionType}.
      List<SelectorBean> selectorBeans = (ArrayList<SelectorBean>) data.getSerializableExtra(
          "RESULT_DATA_LIST");
      if (selectorBeans == null || selectorBeans.isEmpty()) {
        callbackContext.success("");
      } else {
        try {
          org.json.JSONArray jsonArray = new org.json.JSONArray();
          for (int i = 0; i < selectorBeans.size(); i++) {
            JSONObject json = new JSONObject();
            SelectorBean selector = selectorBeans.get(i);
            json.put("sessionId", selector.getAccount());
            // The reverse of the mapping in sendMicroServiceMessage: P2P becomes "p2p" and every
            // other type becomes "team".
            json.put("sessionType", selector.getSessionType() == SessionTypeEnum.P2P ? "p2p" : "team");
            jsonArray.put(json);
          }
          callbackContext.success(jsonArray);
        } catch (Exception e) {
          Log.e(TAG, LogUtil.getStackTrace(e));
          callbackContext.error(e.getMessage());
        }
      }
    }
  }

  /**
   * 分享私有云文件
   */
  private void shareSFCloudFiles(String fileJson)
  {
    // Empty input, or a JSON array with no elements, returns without sharing.
    if(TextUtils.isEmpty(fileJson))
    {
      return;
    }
    JSONArray ary = JSON.parseArray(fileJson);
    if(ary == null || ary.isEmpty())
    {
      return;
    }
    int size = ary.size();
    List<SFCloudFileShareBean> fileBeans = new ArrayList<>();
    for(int i = 0; i < size; ++i)
    {
      SFCloudFileShareBean bean = new SFCloudFileShareBean();
      // Each element supplies title, content, logoUrl, invalidTime, externalPath and pcUrl; keys
      // that are missing come through as null.
      com.alibaba.fastjson.JSONObject jsonObject = ary.getJSONObject(i);
      bean.setTitle(jsonObject.getString("title"));
      bean.setContent(jsonObject.getString("content"));
      bean.setLogoUrl(jsonObject.getString("logoUrl"));
      bean.setInvalidTime(jsonObject.getString("invalidTime"));
      bean.setExternalPath(jsonObject.getString("externalPath"));
      bean.setPcUrl(jsonObject.getString("pcUrl"));
      fileBeans.add(bean);
    }
    // Recipients come from ServiceUtils.getSelector(), not from the JSON input.
    ShareUtil.shareCloudFiles(ServiceUtils.getSelector(), fileBeans);
  }

  @Override
  public void onDestroy() {
    // Pairs with the register call in initialize; leaving it out would keep this plugin and its
    // activity referenced by EventBus.
    EventBus.getDefault().unregister(this); // 不能忘，否则内存泄露
    // Detaches the continuous listener so the singleton LocationHelper stops pushing fixes into
    // this plugin's activity.
    LocationHelper.getInstance().unregisterListener(amapLocationListener);
  }

  /**
   * greenrobot EventBus calls this on the main thread for each posted LabelEvent, matching by
   * method name. The label is sent as the success or error message to the most recently stored
   * callback context.
   */
  public void onEventMainThread(LabelEvent event) {
    if (event.success) {
      callbackContext.success(event.label);
    } else {
      callbackContext.error(event.label);
    }
  }
}
