/*
 * Launches services from two kinds of records, plus a few unrelated helpers. Typed ServicesBean
 * items come from ObjectCache via findServiceByCode, and JSON records come from
 * AppManager.getServiceList, where the callers shown take the first record. Both paths check a
 * gesture flag of "1" and, if it is set, open only from the pattern-verification callback.
 * Otherwise they build an Intent by type: "1" is the cached web view, "2" the online web view with
 * reflectively filled parameters, "3" the native fragment screens and "4" the CAS web view. The
 * other helpers filter JSON lists by a minimum Android version, round scores to halves, size
 * views, reset carousels and hold a shared static selector.
 */
package com.ixvelor.sfim.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.bossonline.fragment.BossOnlineMomentListFragment;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.ui.layout.CarouselView;
import com.ixvelor.sfim.common.util.image.QrcodePictureUtil;
import com.ixvelor.sfim.common.util.sys.DeviceUtils;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.information.fragment.InformationListFragment;
import com.ixvelor.sfim.main.activity.OnlineWebviewActivity;
import com.ixvelor.sfim.main.activity.OnlineWebviewWithCasActivity;
import com.ixvelor.sfim.main.activity.WebviewCacheActivity;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.model.PushMessageBean;
import com.ixvelor.sfim.main.model.ServicesBean;
import com.ixvelor.sfim.main.viewmodel.ServicesViewModel;
import com.ixvelor.sfim.pattern.activity.PatternVerifyActivity;
import com.ixvelor.sfim.pattern.model.PatternResultCallback;
import com.ixvelor.sfim.pattern.model.ScreenLockMonitor;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用打开、点击的公用方法
 */
public class ServiceUtils {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private ServiceUtils() {
    }

    /**
     * 取小数部分，按 [0,0.25] (0.25,0.75] (0.75,1) 区间分别取 0、0.5、1，再加回整数部分。
     *
     * @param score float
     * @return float
     */
    public static float roundToHalf(float score) {
        // The cast truncates toward zero, so 3.6 gives intPart 3, modV 0.6 and bonus 0.5, for 3.5;
        // 3.8 gives 4.0 and 3.2 gives 3.0.
        int intPart = (int) score;
        // Going through Float.toString and BigDecimal subtracts the printed decimal digits rather
        // than the binary float, so 2.75 yields exactly 0.75 and lands in the 0.5 bucket, giving
        // 2.5.
        BigDecimal decimal1 = new BigDecimal(Float.toString(score));
        BigDecimal decimal2 = new BigDecimal(Integer.toString(intPart));
        float modV = decimal1.subtract(decimal2).floatValue();

        float bonusV;
        if (modV <= 0.25F) {
            bonusV = 0.0F;
        } else if (modV <= 0.75F) {
            bonusV = 0.5F;
        } else {
            bonusV = 1.0F;
        }

        return intPart + bonusV;
    }

    /**
     * 逐级查找dataList中的item.code
     *
     * @param dataList 每级data
     * @param code     服务code
     * @return item
     */
    private static ServicesBean.ServiceItem.DataItem findDataItemByCode(List<ServicesBean.ServiceItem.DataItem> dataList,
            String code) {
        // A null list yields null, the same as no match.
        if (dataList == null) {
            return null;
        }
        for (int i = 0; i < dataList.size(); i++) {
            ServicesBean.ServiceItem.DataItem item = dataList.get(i);
            // Items with a null or empty code are skipped and the first match wins; a null code
            // argument never matches because equals(null) is false.
            if (item != null && !TextUtils.isEmpty(item.code) && item.code.equals(code)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds a query with userId, a fixed syscode, a millisecond timestamp and lang, plus
     * hashCode: the upper-cased MD5 of the upper-cased URL-encoded concatenation of user id,
     * syscode, timestamp and a constant. The same timestamp string goes into both the hash and the
     * query, so the receiver can recompute the hash.
     */
    public static String buildSignedQuery() {
        String userId = AccountManager.getAccount();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String str = userId + "SFIM" + timestamp + "<HASH_SALT>";

        try {
            String query = "userId=" + userId +
                    "&syscode=SFIM" +
                    "&hashCode=" + Md5Util.md5(URLEncoder.encode(str, "UTF-8").toUpperCase()).toUpperCase() +
                    "&timestamp=" + timestamp +
                    "&lang=zh_CN";
            // The whole query is encoded again, so '&' and '=' become %26 and %3D and the result
            // fits as a single parameter value.
            return URLEncoder.encode(query, "UTF-8");
        } catch (Exception e) {
            evvirel.commons.util.Logger2.error(ServiceUtils.class, "micro service failed.", e);
            // On any failure the caller gets an empty string, not null.
            return "";
        }
    }

    /**
     * Each query value is treated as the name of a public no-argument method on
     * OnlineWebviewUtils, and the pair is rewritten with the URL-encoded String that the method
     * returns. For "u?a=foo&b=bar", "a" gets the encoded result of foo(); if no method bar exists,
     * "&b=bar" is copied unchanged.
     */
    public static String resolveUrlParams(String loadurl) {
        OnlineWebviewUtils utils = new OnlineWebviewUtils();
        StringBuilder builder = new StringBuilder();
        try {
            // Only the part before the first '?' and the segment right after it are used.
            String[] urlParams = loadurl.split("[?]");

            builder.append(urlParams[0]);
            builder.append("?");
            // A URL without '?' throws here; the outer catch then returns the original URL
            // unchanged.
            String[] paramsArray = urlParams[1].split("&");
            for (int j = 0; j < paramsArray.length; j++) {
                try {
                    StringBuilder pairBuilder = new StringBuilder();
                    // A pair without '=' throws on index 1 and goes to the inner catch. A value
                    // that contains '=' keeps only its text up to the next '='.
                    String keyStr = paramsArray[j].split("=")[0];
                    String valueTemp = paramsArray[j].split("=")[1];
                    // The first pair gets no '&' because '?' has already been appended.
                    if (j == 0) {
                        pairBuilder.append(keyStr);
                        pairBuilder.append("=");
                        // If the method is missing, is not public, or returns null, the call or
                        // the encode throws and the raw pair is kept instead.
                        pairBuilder.append(URLEncoder.encode(((String) utils.getClass().getMethod(valueTemp).invoke
                                (utils)), "UTF-8"));
                    } else {
                        pairBuilder.append("&");
                        pairBuilder.append(keyStr);
                        pairBuilder.append("=");
                        pairBuilder.append(URLEncoder.encode(((String) utils.getClass().getMethod(valueTemp).invoke
                                (utils)), "UTF-8"));
                    }
                    builder.append(pairBuilder.toString());
                } catch (Exception e) {
                    //如果是key对应数据有问题则跳过
                    builder.append(j == 0 ? "" : "&");
                    // The failing pair is copied verbatim with its separator, so one bad value
                    // does not affect the others.
                    builder.append(paramsArray[j]);
                    evvirel.commons.util.Logger2.error(ServiceUtils.class, "Exception.", e);
                }
            }
        } catch (Exception e) {
            Log.d("ServiceUtils", Log.getStackTraceString(e));
            // Any outer failure discards the partial builder and falls back to the input URL.
            builder = new StringBuilder(loadurl);
        }

        return builder.toString();
    }

    /**
     * An empty code is ignored; otherwise this goes through the JSON record path with no postfix.
     */
    public static void openServiceByCode(Context context, String code) {
        if (!TextUtils.isEmpty(code)) {
            openCachedService(context, code, null);
        }
    }

    /**
     * Typed-cache path: an empty postfix becomes null before the direct open. The gesture-verified
     * open passes null, so a postfix only applies when no verification is needed.
     */
    public static void openServiceByCodeWithParam(Context context, String code, final String postfix) {
        ServicesBean.ServiceItem.DataItem dataItem = findServiceByCode(code);
        if (dataItem != null) {
            AppManager appManager = AppManager.getInstance();
            String gesture = dataItem.gesture;
            if (!TextUtils.isEmpty(gesture) && "1".equals(gesture)) {
                verifyGestureThenOpen(context, dataItem, appManager);
            } else {
                startServiceItem(context, dataItem, appManager, TextUtils.isEmpty(postfix) ? null : postfix);
            }
        } else {
            // If no cached item has this code, a no-permission toast is shown instead of opening
            // anything.
            ToastUtil.show(context, context.getString(R.string.service_no_permission));
        }
    }

    /**
     * 获取code对应的应用，没有返回null
     *
     * @param code 服务code
     */
    public static ServicesBean.ServiceItem.DataItem findServiceByCode(String code) {
        // Reads the whole ServicesBean stored under the view model's cache key; nothing is cached
        // before it has been saved there.
        final String cacheKey = ServicesViewModel.cacheKey();
        ServicesBean bean = (ServicesBean) ObjectCache.get(NimApplication.getInstance()).getAsObject(cacheKey);
        if (bean == null) {
            return null;
        }

        if (bean.services == null) {
            return null;
        }

        // Groups are scanned in list order, and only those with categorySub "1", "2" or "3" are
        // searched. The first matching item across groups is returned.
        for (int i = 0; i < bean.services.size(); i++) {
            ServicesBean.ServiceItem item = bean.services.get(i);
            if ("1".equals(item.categorySub)) {
                ServicesBean.ServiceItem.DataItem dataItem = findDataItemByCode(item.data, code);
                if (dataItem != null) {
                    return dataItem;
                }
            } else if ("2".equals(item.categorySub)) {
                ServicesBean.ServiceItem.DataItem dataItem = findDataItemByCode(item.data, code);
                if (dataItem != null) {
                    return dataItem;
                }
            } else if ("3".equals(item.categorySub)) {
                ServicesBean.ServiceItem.DataItem dataItem = findDataItemByCode(item.data, code);
                if (dataItem != null) {
                    return dataItem;
                }
            }
        }

        return null;
    }

    /**
     * Sets syskey, sysname and isNavigation extras, then picks the target activity from
     * serviceType. Analytics and statistics are recorded before dispatch, even when nothing ends
     * up starting.
     */
    private static void startServiceItem(Context context, ServicesBean.ServiceItem.DataItem item,
            AppManager appManager, final String postfix) {
        try {
            Intent intent = new Intent();

            final String type = item.serviceType;
            intent.putExtra("syskey", item.code);
            intent.putExtra("sysname", item.name);
            intent.putExtra("sysname", item.name);
            intent.putExtra("isNavigation", item.isNavigationBar);

            String syskey = item.code;
            if (!TextUtils.isEmpty(syskey)) {
                // The analytics event needs a non-empty code; the statistics report below runs
                // regardless.
                Analytics.onEventParam("wfw_tap", "type", syskey);
            }

            ServiceStatistics.report(context, "click", item.code, item.name);

            // A null serviceType throws here; the outer catch only logs it, so the user sees
            // nothing.
            if (type.equals("1")) {
                if (TextUtils.isEmpty(postfix)) {
                    intent.putExtra("loadurl", item.appRequestUrl);
                } else {
                    intent.putExtra("loadurl", String.format("file:///android_asset/webcache/%1$s/%2$s", syskey, postfix));
                }
                intent.setClass(context, WebviewCacheActivity.class);
            } else if (type.equals("2")) {
                String loadurl = item.appRequestUrl;
                // Type 2 resolves the reflective parameters before the postfix is appended, so the
                // postfix itself is never rewritten.
                loadurl = resolveUrlParams(loadurl);
                if (!TextUtils.isEmpty(postfix)) {
                    StringBuilder builder;
                    // The postfix joins with '&' when a query already exists, otherwise with '?':
                    // "h/p?a=1" plus "b=2" gives "h/p?a=1&b=2", and "h/p" gives "h/p?b=2".
                    if (loadurl.contains("?")) {
                        builder = new StringBuilder();
                        builder.append(loadurl);
                        builder.append("&");
                        builder.append(postfix);
                    } else {
                        builder = new StringBuilder();
                        builder.append(loadurl);
                        builder.append("?");
                        builder.append(postfix);
                    }
                    loadurl = builder.toString();
                }

                intent.putExtra("loadurl", loadurl);
                intent.setClass(context, OnlineWebviewActivity.class);
                // Usage is recorded only for types 2 and 3.
                appManager.recordUsage(item.code);
            } else if (type.equals("3")) {
                // Two codes open native fragment screens and return early. Any other type-3 code
                // leaves the intent without a component, so it falls through to the unreachable
                // toast.
                appManager.recordUsage(item.code);
                if ("lbzx".equals(item.code)) {
                    GenericFragmnetActivity.startFromContext(context, BossOnlineMomentListFragment.class, null);
                    return;
                } else if ("qyzx".equals(item.code)) {
                    GenericFragmnetActivity.startFromContext(context, InformationListFragment.class, null);
                    return;
                }
            } else if (TextUtils.equals(type, "4")) {
                // Type 4 uses the URL without parameter resolution, joining the postfix the same
                // way as type 2.
                String loadurl = item.appRequestUrl;
                if (!TextUtils.isEmpty(postfix)) {
                    StringBuilder builder;
                    if (loadurl.contains("?")) {
                        builder = new StringBuilder();
                        builder.append(loadurl);
                        builder.append("&");
                        builder.append(postfix);
                    } else {
                        builder = new StringBuilder();
                        builder.append(loadurl);
                        builder.append("?");
                        builder.append(postfix);
                    }
                    loadurl = builder.toString();
                }

                intent.setClass(context, OnlineWebviewWithCasActivity.class);
                intent.putExtra("loadurl", loadurl);
            }

            // A missing component means the type matched nothing or a type-3 code had no screen.
            if (intent.getComponent() != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, context.getString(R.string.service_unreachable), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Failures are only logged; no toast is shown.
            Log.d("ServiceUtils", Log.getStackTraceString(e));
        }
    }

    /**
     * For a typed item already in hand. Unlike openServiceByCodeWithParam, the postfix is passed
     * through without normalizing empty to null.
     */
    public static void openServiceItem(Context context, ServicesBean.ServiceItem.DataItem item, AppManager appManager,
            final String postfix) {
        String gesture = item.gesture;

        if (!TextUtils.isEmpty(gesture) && "1".equals(gesture)) {
            verifyGestureThenOpen(context, item, appManager);
        } else {
            startServiceItem(context, item, appManager, postfix);
        }
    }

    /**
     * Enables ScreenLockMonitor before launching verification. The service opens from the callback
     * with a null postfix, and cancelling only logs a warning.
     */
    private static void verifyGestureThenOpen(final Context context, final ServicesBean.ServiceItem.DataItem item,
            final AppManager appManager) {
        ScreenLockMonitor.enabled = true;
        PatternVerifyActivity.startVerifyForReset(context, new PatternResultCallback() {

            @Override
            public void onPatternResult(String passwd, boolean loginSuccess) {
                // 第二个参数为 true 时不打开服务
                if (loginSuccess) {
                    return;
                }

                startServiceItem(context, item, appManager, null);
            }

            @Override
            public void onCancel() {
                LogUtil.warn("ServiceUtils", "取消或手势密码验证错误");
            }
        });
    }

    /**
     * The key selects the JSON service list, and only its first record is used. A non-empty
     * postfix is expanded into the full asset path under webcache/<key>/ before being passed on.
     */
    public static void openCachedService(Context context, String key, String postfix) {
        if (!TextUtils.isEmpty(key)) {
            AppManager appManager = AppManager.getInstance();
            List<JSONObject> services = appManager.getServiceList(key);
            if (services == null || services.isEmpty()) {
                ToastUtil.show(context, context.getString(R.string.service_no_permission));
            } else {
                JSONObject item = services.get(0);
                openFromExtend(context, item, appManager, null, null, TextUtils.isEmpty(postfix) ? null : String
                        .format("file:///android_asset/webcache/%1$s/%2$s", key, postfix));
            }
        }
    }

    /**
     * extend1 is read as a JSON string. A missing value gives an empty string and opens directly,
     * while malformed JSON throws, is logged, and nothing opens.
     */
    public static void openFromExtend(Context context, JSONObject item,
            AppManager appManager, PushMessageBean notifyContent, Class<?> classPath, final String postfix) {
        String extend = item.optString("extend1");
        try {
            if (!TextUtils.isEmpty(extend)) {
                JSONObject extendJson = new JSONObject(extend);

                // Only a gesture value of "1" requires pattern verification; any other value or a
                // missing key opens directly.
                if (extendJson.has("gesture") && extendJson.getString("gesture").equals("1")) {
                    verifyPatternThenOpenJson(context, item, appManager, notifyContent, classPath, postfix);
                } else {
                    startActivityFromJson(context, item, appManager, notifyContent, classPath, postfix);
                }
            } else {
                startActivityFromJson(context, item, appManager, notifyContent, classPath, postfix);
            }
        } catch (JSONException e) {
            Log.d("ServiceUtils", Log.getStackTraceString(e));
        }
    }

    /**
     * getString throws for any missing key in this list, so a record lacking one of them opens
     * nothing and the exception is only logged.
     */
    private static void startActivityFromJson(Context context, JSONObject item,
            AppManager appManager, PushMessageBean notifyContent, Class<?> classPath, final String postfix) {
        try {
            Intent intent = new Intent();

            final String type = item.getString("type");
            intent.putExtra("syskey", item.getString("syskey"));
            intent.putExtra("sysname", item.getString("sysname"));
            intent.putExtra("accessfile", item.getString("accessfile"));
            intent.putExtra("bigpicfile", item.getString("bigpicfile"));
            intent.putExtra("smallpicfile", item.getString("smallpicfile"));
            intent.putExtra("loginurl", item.getString("loginurl"));
            intent.putExtra("permversion", item.getString("permversion"));
            intent.putExtra("visiturl", item.getString("visiturl"));
            intent.putExtra("host", item.getString("host"));
            intent.putExtra("needupdate", item.getString("needupdate"));
            // extend1 is optional; when present it is forwarded as the raw string under the
            // "extend" extra.
            if (item.has("extend1")) {
                intent.putExtra("extend", item.getString("extend1"));
            }
            if (notifyContent != null) {
                // The push content is attached only when a notification triggered this open.
                intent.putExtra("com.ixvelor.sfim.EXTRA.NOTIFY_CONTENT", notifyContent);
            }

            String syskey = item.getString("syskey");
            if (!TextUtils.isEmpty(syskey)) {
                Analytics.onEventParam("wfw_tap", "type", syskey);
            }

            ServiceStatistics.report(context, "click", item.getString("syskey"), item.getString("sysname"));

            if (type.equals("1")) {
                if (TextUtils.isEmpty(postfix)) {
                    // Without a postfix, type 1 joins loadurl and accessfile directly, with no
                    // separator added.
                    intent.putExtra("loadurl", item.getString("loadurl") + item.getString("accessfile"));
                } else {
                    intent.putExtra("loadurl", String.format("file:///android_asset/webcache/%1$s/%2$s", syskey,
                            postfix));
                }
                intent.setClass(context, WebviewCacheActivity.class);
            } else if (type.equals("2")) {
                // isNeedReplace defaults to true; a record can set it to false to skip reflective
                // parameter resolution.
                boolean isNeedReplace = true;
                if (item.has("isNeedReplace")) {
                    isNeedReplace = item.getBoolean("isNeedReplace");
                }

                String loadurl = item.getString("loadurl");
                if (isNeedReplace) {
                    loadurl = resolveUrlParams(loadurl);
                }
                if (!TextUtils.isEmpty(postfix)) {
                    StringBuilder builder;
                    if (loadurl.contains("?")) {
                        builder = new StringBuilder();
                        builder.append(loadurl);
                        builder.append("&");
                        builder.append(postfix);
                    } else {
                        builder = new StringBuilder();
                        builder.append(loadurl);
                        builder.append("?");
                        builder.append(postfix);
                    }
                    loadurl = builder.toString();
                }

                intent.putExtra("loadurl", loadurl);
                intent.setClass(context, OnlineWebviewActivity.class);
                appManager.recordUsage(item.getString("syskey"));
            } else if (type.equals("3")) {
                // Same native-screen handling as the typed path, keyed by syskey.
                appManager.recordUsage(item.getString("syskey"));
                if ("lbzx".equals(item.getString("syskey"))) {
                    GenericFragmnetActivity.startFromContext(context, BossOnlineMomentListFragment.class, null);
                    return;
                } else if ("qyzx".equals(item.getString("syskey"))) {
                    GenericFragmnetActivity.startFromContext(context, InformationListFragment.class, null);
                    return;
                }
            } else if (TextUtils.equals(type, "4")) {
                intent.setClass(context, OnlineWebviewWithCasActivity.class);

                String loadUrl = item.getString("loadurl");
                if (!TextUtils.isEmpty(postfix)) {
                    StringBuilder builder;
                    if (loadUrl.contains("?")) {
                        builder = new StringBuilder();
                        builder.append(loadUrl);
                        builder.append("&");
                        builder.append(postfix);
                    } else {
                        builder = new StringBuilder();
                        builder.append(loadUrl);
                        builder.append("?");
                        builder.append(postfix);
                    }
                    loadUrl = builder.toString();
                }

                intent.putExtra("loadurl", loadUrl);
            }

            // A non-null classPath overrides the activity chosen by type, and also supplies a
            // component when the type matched nothing, so the intent still starts.
            if (classPath != null) {
                intent.setClass(context, classPath);
            }

            if (intent.getComponent() != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, context.getString(R.string.service_unreachable), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Log.d("ServiceUtils", Log.getStackTraceString(e));
        }
    }

    /**
     * Passes a full form URL as the postfix, e.g. loadurl "h", moduleId "m" and paramValue "c"
     * give "h/index.html#/form?moduleId=m&contentId=c". The values are appended without URL
     * encoding.
     */
    public static void openFeedbackForm(Context context, String moduleId, String paramValue) {
        AppManager appManager = AppManager.getInstance();
        List<JSONObject> list = appManager.getServiceList("SFIMFeedback");
        if (list != null && !list.isEmpty()) {
            JSONObject json = list.get(0);

            StringBuilder builder = new StringBuilder();
            try {
                builder.append(json.getString("loadurl"));
                builder.append("/index.html#/form");
                builder.append("?moduleId=");
                builder.append(moduleId);
                builder.append("&");

                builder.append("contentId=");
                builder.append(paramValue);
            } catch (JSONException e) {
                // If loadurl is missing, the first append throws and the builder stays empty, so
                // the record opens with a null postfix.
                Log.e("ServiceUtils", LogUtil.getStackTrace(e));
            }

            String postfix = builder.toString();
            ServiceUtils.openFromExtend(context, json, appManager, null, null,
                    TextUtils.isEmpty(postfix) ? null : postfix);
        } else {
            ToastUtil.show(context, context.getString(R.string.service_no_permission));
        }
    }

    /**
     * Opens the same first feedback record without any form postfix.
     */
    public static void openFeedback(Context context) {
        AppManager appManager = AppManager.getInstance();
        List<JSONObject> list = appManager.getServiceList("SFIMFeedback");
        if (list != null && !list.isEmpty()) {
            JSONObject json = list.get(0);

            ServiceUtils.openFromExtend(context, json, appManager, null, null, null);
        } else {
            ToastUtil.show(context, context.getString(R.string.service_no_permission));
        }
    }

    /**
     * The JSON counterpart of verifyGestureThenOpen; it keeps the postfix, push content and
     * classPath for the open after verification.
     */
    private static void verifyPatternThenOpenJson(final Context context, final JSONObject item,
            final AppManager appManager, final PushMessageBean notifyContent, final Class<?> classPath,
            final String postfix) {
        ScreenLockMonitor.enabled = true;
        PatternVerifyActivity.startVerifyForReset(context, new PatternResultCallback() {

            @Override
            public void onPatternResult(String passwd, boolean loginSuccess) {
                // 第二个参数为 true 时不打开服务
                if (loginSuccess) {
                    return;
                }

                startActivityFromJson(context, item, appManager, notifyContent, classPath, postfix);
            }

            @Override
            public void onCancel() {
                LogUtil.warn("ServiceUtils", "取消或手势密码验证错误");
            }
        });
    }

    /**
     * A null or empty input returns null rather than an empty array. Items are kept when they have
     * no extend1.limitVersion.android, or when that version is not newer than the installed app.
     * With app version 2.3.0, a limit of "2.4" is dropped and "2.3" is kept.
     */
    public static JSONArray filterByLimitVersion(JSONArray input) throws JSONException {
        if (input == null || input.length() <= 0) {
            return null;
        }

        JSONArray filteredArray = new JSONArray();
        final int size = input.length();
        for (int i = 0; i < size; i++) {
            // A non-object element throws JSONException out of the whole call.
            JSONObject itemTemp = input.getJSONObject(i);
            boolean result = true;
            // optJSONObject returns null when extend1 is stored as a string, so such items are
            // kept.
            JSONObject extend = itemTemp.optJSONObject("extend1");
            if (extend != null) {
                JSONObject limitVersion = extend.optJSONObject("limitVersion");
                if (limitVersion != null) {
                    String version = limitVersion.optString("android");
                    if (!TextUtils.isEmpty(version) && !isVersionNotNewer(version)) {
                        result = false;
                    }
                }
            }
            if (result) {
                filteredArray.put(input.getJSONObject(i));
            }
        }

        return filteredArray;
    }

    /**
     * Returns true when the given version is lower than or equal to the installed version name,
     * e.g. "2.3" against "2.3.0" compares equal and returns true.
     */
    public static boolean isVersionNotNewer(String version) {
        // Dot-separated components are compared numerically, so "1.10" is newer than "1.9".
        int r = compareVersions(version, DeviceUtils.getVersionName(NimApplication.getInstance()));
        return r <= 0;
    }

    /**
     * Returns the sign of the first differing component. Missing trailing components count as "0",
     * so "1.2" equals "1.2.0". A non-numeric component falls back to string order: "2a" against
     * "10" fails to parse and compares greater.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String ca = i < pa.length ? pa[i] : "0";
            String cb = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(ca), Long.parseLong(cb));
            } catch (NumberFormatException e) {
                c = ca.compareTo(cb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Sets the height to a third of the screen width using integer math: 1080 gives 360, and 1440
     * gives 480. The view must already have layout params.
     */
    public static void adjustHeightToScreen(View componentView) {
        int screenWidth = ScreenUtil.getScreenWidth();
        // 按 1080:360 的宽高比设置高度
        int adjustedHeight = screenWidth * 360 / 1080;
        ViewGroup.LayoutParams layoutParams = componentView.getLayoutParams();
        layoutParams.height = adjustedHeight;
        componentView.setLayoutParams(layoutParams);
    }

    /**
     * Process-wide holder shared through setSelector and getSelector; it is null until something
     * sets it.
     */
    private static SelectorBean selector;

    /**
     * Hands the raw scanned text straight to the scan handler without checking it.
     */
    public static void openLink(Context context, String sourceData) {
        QrcodePictureUtil.handleServiceScan(context, sourceData);
    }

    public static void setSelector(SelectorBean selector) {
        ServiceUtils.selector = selector;
    }

    public static SelectorBean getSelector() {
        return selector;
    }

    /**
     * Opens the first evaluation record with a postfix of loadurl +
     * "/index.html?sysCode=SFIM&resourceCode=…&resourceName=…"; the values are not URL-encoded.
     * Any error is logged and nothing opens.
     */
    public static void openMicroServiceEval(Context context, String sysTypeCode, String sysType) {
        AppManager appManager = AppManager.getInstance();
        try {
            List<JSONObject> list = appManager.getServiceList("micro-service-eval");
            if (list != null && !list.isEmpty()) {
                JSONObject json = list.get(0);
                String loadURL = json.getString("loadurl") + "/";

                StringBuilder builder = new StringBuilder();
                builder.append("index.html");
                builder.append("?sysCode=");
                builder.append("SFIM");
                builder.append("&resourceCode=");
                builder.append(sysTypeCode);
                builder.append("&resourceName=");
                builder.append(sysType);

                loadURL += builder.toString();

                ServiceUtils.openFromExtend(context, json, appManager, null, null, loadURL);
            } else {
                ToastUtil.show(context, context.getString(R.string.service_no_permission));
            }
        } catch (Exception e) {
            LogUtil.error("ServiceUtils", Log.getStackTraceString(e));
        }
    }

    /**
     * Tries the "sfim-ecp" service first, then "ecp"; if the app has neither, it shows the
     * no-permission toast.
     */
    public static void openEcpService(Context context) {
        final AppManager appManager = AppManager.getInstance();
        String ecpCode = "sfim-ecp";
        if (appManager.hasService(ecpCode)) {
            openServiceByCode(context, ecpCode);
        } else if (appManager.hasService("ecp")) {
            openServiceByCode(context, "ecp");
        } else {
            ToastUtil.show(context, context.getString(R.string.service_no_permission));
        }
    }

    /**
     * Returns false only for an empty detailID or a missing or empty service list. It returns true
     * even when loadurl is absent and nothing opens. loadurl "h" with detailID "42" opens
     * "h/index.html#/docDetail/42".
     */
    public static boolean openDocDetail(Context context, String code, String detailID) {
        if (TextUtils.isEmpty(detailID)) {
            return false;
        }

        final AppManager appManager = AppManager.getInstance();
        List<JSONObject> services = appManager.getServiceList(code);
        if (services == null) {
            return false;
        }

        if (services.isEmpty()) {
            return false;
        }

        JSONObject miniTarget = services.get(0);
        try {
            String loadURL = miniTarget.getString("loadurl")
                    + "/index.html#/docDetail/" + detailID;
            openFromExtend(context, miniTarget, appManager, null, null, loadURL);
        } catch (JSONException e1) {
            LogUtil.error("ServiceUtils", Log.getStackTraceString(e1));
        }
        return true;
    }

    /** Opens a "sfim://service/code[:param]" link as a service scan of "code[:param]". */
    public static void openServiceUrl(Context context, String url) {
        String prefix = "sfim://service/";
        // A URL without the prefix is passed through whole; a null URL leaves the payload null, so
        // nothing happens.
        String payload = url != null && url.startsWith(prefix) ? url.substring(prefix.length()) : url;
        if (!TextUtils.isEmpty(payload)) {
            QrcodePictureUtil.handleServiceScan(context, payload);
        }
    }

    /** Stops the carousel and goes back to its first page, before new slides are set. */
    public static void resetCarousel(CarouselView carousel) {
        if (carousel == null) {
            return;
        }
        carousel.stopAutoScroll();
        // The page reset is skipped when the carousel has no adapter yet; auto-scroll is stopped
        // either way.
        if (carousel.getAdapter() != null) {
            carousel.setCurrentItem(0, false);
        }
    }
}
