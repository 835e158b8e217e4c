/*
 * Builds analytics events as JSON text. Each public event method starts from getCommonParam, which
 * puts a fresh signature, user ids, time, location and network data onto a new Message. The method
 * then fills in its own event fields and has fastjson serialize the Message into an EventEntity,
 * keyed by the app id and the event time. The JsonModelCache made in the constructor later joins
 * these JSON strings into an array and asks getBatchParam for the signed envelope around it. The
 * self-count query is not batched, so it puts the envelope fields directly onto its single
 * Message.
 */
package com.sf.gather.model.json;

import android.graphics.Point;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.sf.gather.EventMaker;
import com.sf.gather.QueryModelCache;
import com.sf.gather.core.Gather;
import com.sf.gather.model.EventEntity;
import com.sf.gather.model.QueryModel;
import com.sf.gather.util.AppUtil;
import com.sf.gather.util.DeviceInfo;
import com.sf.gather.util.NetUtil;
import com.sf.gather.util.SignUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class JsonEventMaker implements EventMaker {
    private Gather gather;
    private QueryModelCache queryModelCache;

    public JsonEventMaker(Gather gather) {
        this.gather = gather;
        // Read once here and reused by addDeviceInfo for every batch envelope and self-count
        // message this maker builds.
        appVersion = AppUtil.getAppVersion(gather.getContext());
        // The cache keeps this maker so that, whenever it closes a batch, it can call
        // getBatchParam for a newly signed envelope.
        queryModelCache = new JsonModelCache(gather.getAppId(), this);
    }

    /**
     * Map form used by the batch envelope; the Message overload below writes the same keys as
     * fields. os_v joins API level and release name, so 30 and "11" give "30,11".
     */
    private void addDeviceInfo(Map<String, Object> result) {
        result.put("app_v", appVersion);
        result.put("sdk", "android");
        result.put("sdk_v", "2.2.0");
        result.put("manu", Build.MANUFACTURER);
        result.put("model", Build.MODEL);
        result.put("os", "android");
        result.put("os_v", Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE);
        Point screenSize = DeviceInfo.getScreenSize(gather.getContext());
        result.put("s_h", screenSize.y);
        result.put("s_w", screenSize.x);
    }

    /**
     * Used only by makeSelfCountQuery, where one Message must carry the device data that batched
     * events get from their envelope.
     */
    private void addDeviceInfo(Message message) {
        message.app_v = appVersion;
        message.sdk = "android";
        message.sdk_v = "2.2.0";
        message.manu = Build.MANUFACTURER;
        message.model = Build.MODEL;
        message.os = "android";
        message.os_v = Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
        Point screenSize = DeviceInfo.getScreenSize(gather.getContext());
        message.s_h = screenSize.y;
        message.s_w = screenSize.x;
    }

    /**
     * One timestamp feeds both the signature and the time field, so the signed time and the
     * reported time match; each call signs anew, so every event has its own signature.
     */
    private Message getCommonParam() {
        Message msg = new Message();
        long now = System.currentTimeMillis();
        String sign = SignUtil.sign(now, gather);
        msg.app_key = sign;
        msg.uid = gather.getUid();
        msg.sec_uid = gather.getSecUid();
        msg.login_type = gather.getLoginType();
        msg.time = now;
        // The location array is read as latitude at index 0 and longitude at index 1.
        double[] position = gather.getLocation();
        msg.latitude = position[0];
        msg.longitude = position[1];
        msg.carrier = NetUtil.getCarrier(gather.getContext());
        msg.net_type = NetUtil.getNetType(gather.getContext());

        return msg;
    }

    /**
     * 获得批量查询时的公共参数
     */
    public Map<String, Object> getBatchParam() {
        // JsonModelCache calls this when a batch closes, so the signature and time reflect the
        // moment the batch is built rather than any event in it. The map is new on each call, so
        // the event_id, type and properties the cache adds never carry over to the next batch.
        long now = System.currentTimeMillis();
        String sign = SignUtil.sign(now, gather);
        Map<String, Object> map = new HashMap<>();
        map.put(APP_ID, gather.getAppId());
        map.put(APP_KEY, sign);
        map.put(PLATFORM, "android");
        map.put(UID, gather.getUid());
        map.put(DEVICE_ID, gather.getDeviceId());
        map.put(TIME, now);

        addDeviceInfo(map);
        return map;
    }

    private final String appVersion;

    @Override
    public QueryModelCache getQueryModelCache() {
        return queryModelCache;
    }


    @Override
    public EventEntity deviceInfo(boolean upgrade) {
        Message deviceInfo = getCommonParam();
        // The flag picks the same word for both event_id and type: "update" or "install".
        deviceInfo.event_id = upgrade ? "update" : "install";
        deviceInfo.type = upgrade ? "update" : "install";
        return new EventEntity(gather.getAppId(), JSONObject.toJSONString(deviceInfo), deviceInfo.time);
    }

    @Override
    public EventEntity onAutoEventInfo(String page, String eventName, Map<String, String> properties) {
        Message event = getCommonParam();
        event.event_id = eventName;
        event.type = "event";
        event.page_url = page;
        event.setProperties(properties);
        return new EventEntity(gather.getAppId(), JSONObject.toJSONString(event), event.time);
    }

    @Override
    public EventEntity recordEvent(String eventName, String type, String page, String ref, Map<String,
            String> properties) {
        // Unlike the other builders, the caller chooses type here; page goes into page_name and
        // ref into page_url.
        Message event = getCommonParam();
        event.event_id = eventName;
        event.type = type;
        event.page_name = page;
        event.page_url = ref;
        event.setProperties(properties);
        return new EventEntity(gather.getAppId(), JSONObject.toJSONString(event), event.time);
    }

    @Override
    public EventEntity pageVisitInfo(boolean appStart, String pageName, String pageUrl, String pageRef,
            Map<String, String> properties) {
        Message view = getCommonParam();
        // appStart turns the view into an app_start event; otherwise it is a plain view_page.
        view.event_id = appStart ? "app_start" : "view_page";
        view.type = "event";
        view.page_name = pageName;
        view.page_url = pageUrl;
        view.page_ref = pageRef;
        view.setProperties(properties);

        return new EventEntity(gather.getAppId(), JSONObject.toJSONString(view), view.time);
    }

    /**
     * 构造自统计查询 msg
     *
     * @param extraParam 自统计参数
     */
    @Override
    public QueryModel makeSelfCountQuery(Map<String, String> extraParam) {
        // Self-count is sent on its own, so this Message itself carries the app id, device id,
        // platform and device data that a batch envelope would otherwise hold.
        Message msg = getCommonParam();
        msg.app_id = gather.getAppId();
        msg.device_id = gather.getDeviceId();
        msg.platform = "android";

        msg.event_id = "self_count";
        msg.type = "event";

        addDeviceInfo(msg);

        msg.setProperties(extraParam);

        return new QueryModel(gather.getAppId(), msg.time, JSONObject.toJSONString(msg), queryModelCache.getHeader(),
                msg.time, msg.time, 1, 1);
    }

    @Override
    public EventEntity errorInfo(boolean fatal, Throwable throwable, String error_level, String page_name, String
            page_url) {
        Message errorInfo = getCommonParam();
        errorInfo.event_id = fatal ? "fatal" : "error";
        errorInfo.type = "error";
        errorInfo.page_name = page_name;
        errorInfo.page_url = page_url;
        // The full stack trace, including any causes, is printed into an in-memory writer and
        // stored as error_log text.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        String sStackTrace = sw.toString(); // stack trace as a string
        errorInfo.error_log = sStackTrace;
        errorInfo.error_level = error_level;

        return new EventEntity(gather.getAppId(), JSONObject.toJSONString(errorInfo), errorInfo.time);
    }


    /**
     * Key names shared with JsonModelCache, which uses EVENT_ID, EVENT_TYPE and PROPERTIES to
     * complete the batch envelope.
     */
    public static final String APP_ID = "app_id";
    public static final String APP_KEY = "app_key";
    public static final String PLATFORM = "platform";
    public static final String UID = "uid";
    public static final String DEVICE_ID = "device_id";
    public static final String TIME = "time";
    public static final String EVENT_ID = "event_id";
    public static final String EVENT_TYPE = "type";
    public static final String PROPERTIES = "properties";
}
