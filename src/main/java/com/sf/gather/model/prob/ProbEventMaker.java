/*
 * Builds the same analytics events as the JSON maker, but as protobuf messages. getCommonParam
 * starts a Message builder with a fresh signature, user ids, time, location and network data, and
 * each public method adds its event fields. The built message is then Base64-encoded into the
 * EventEntity data. ProbModelCache decodes these strings and gathers them into a Messages batch
 * whose envelope comes from getBatchParam. Optional strings are set only when non-empty, because
 * protobuf setters throw on null.
 */
package com.sf.gather.model.prob;

import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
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
import java.util.Map;

public class ProbEventMaker implements EventMaker {
    private Gather gather;
    private QueryModelCache queryModelCache;

    public ProbEventMaker(Gather gather) {
        this.gather = gather;
        appVersion = AppUtil.getAppVersion(gather.getContext());
        queryModelCache = new ProbModelCache(gather.getAppId(), this);
    }

    /**
     * Writes device data onto the batch envelope only, never onto single messages; os_v joins API
     * level and release name, for example "30,11".
     */
    private void addDeviceInfo(MessageOuterClass.Messages.Builder result) {
        result.setAppV(appVersion);
        result.setSdk("android");
        result.setSdkV("2.2.0");
        result.setManu(Build.MANUFACTURER);
        result.setModel(Build.MODEL);
        result.setOs("android");
        result.setOsV(Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE);
        Point screenSize = DeviceInfo.getScreenSize(gather.getContext());
        result.setSH(screenSize.y);
        result.setSW(screenSize.x);
    }

    /**
     * Reverses encodeToStr; ProbModelCache uses it to recover a message from EventEntity data, and
     * both sides use the DEFAULT flag so they match.
     */
    public static byte[] decodeToBytes(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static String encodeToStr(AbstractMessageLite data) {
        return Base64.encodeToString(data.toByteArray(), Base64.DEFAULT);
    }

    public static String encodeToStr(ByteString data) {
        return Base64.encodeToString(data.toByteArray(), Base64.DEFAULT);
    }

    /**
     * One timestamp serves both the signature and the time field; callers later read it back
     * through getTime for the EventEntity and query times.
     */
    private MessageOuterClass.Message.Builder getCommonParam() {
        MessageOuterClass.Message.Builder msg = MessageOuterClass.Message.newBuilder();
        long now = System.currentTimeMillis();
        String sign = SignUtil.sign(now, gather);
        msg.setAppKey(sign);
        String uid = gather.getUid();
        if (!TextUtils.isEmpty(uid)) {
            msg.setUid(uid);
        }
        String loginType = gather.getLoginType();
        if (!TextUtils.isEmpty(loginType)) {
            msg.setLoginType(loginType);
        }
        String secUid = gather.getSecUid();
        if (!TextUtils.isEmpty(secUid)) {
            msg.setSecUid(secUid);
        }
        msg.setTime(now);
        // Index 0 is read as latitude and index 1 as longitude.
        double[] position = gather.getLocation();
        msg.setLatitude(position[0]);
        msg.setLongitude(position[1]);
        msg.setCarrier(NetUtil.getCarrier(gather.getContext()));
        msg.setNetType(NetUtil.getNetType(gather.getContext()));

        return msg;
    }

    /**
     * Returns the builder unbuilt so callers can still set event id and type and add messages. It
     * signs with the current time, so a batch from ProbModelCache is signed when its first event
     * arrives.
     */
    public MessageOuterClass.Messages.Builder getBatchParam() {
        MessageOuterClass.Messages.Builder msg = MessageOuterClass.Messages.newBuilder();
        long now = System.currentTimeMillis();
        String sign = SignUtil.sign(now, gather);
        msg.setAppId(gather.getAppId());
        msg.setAppKey(sign);
        msg.setPlatform("android");
        String uid = gather.getUid();
        if (!TextUtils.isEmpty(uid)) {
            msg.setUid(uid);
        }
        msg.setDeviceId(gather.getDeviceId());
        msg.setTime(now);
        addDeviceInfo(msg);
        return msg;
    }

    private final String appVersion;

    @Override
    public QueryModelCache getQueryModelCache() {
        return queryModelCache;
    }

    @Override
    public EventEntity deviceInfo(boolean upgrade) {
        MessageOuterClass.Message.Builder deviceInfo = getCommonParam();
        deviceInfo.setEventId(upgrade ? "update" : "install");
        deviceInfo.setType(upgrade ? "update" : "install");
        MessageOuterClass.Message message = deviceInfo.build();
        return new EventEntity(gather.getAppId(), encodeToStr(message), deviceInfo.getTime());
    }

    @Override
    public EventEntity errorInfo(boolean fatal, Throwable throwable, String error_level, String page_name, String page_url) {
        MessageOuterClass.Message.Builder errorInfo = getCommonParam();
        errorInfo.setEventId(fatal ? "fatal" : "error");
        errorInfo.setType("error");
        if (!TextUtils.isEmpty(page_name)) {
            errorInfo.setPageName(page_name);
        }
        if (!TextUtils.isEmpty(page_url)) {
            errorInfo.setPageUrl(page_url);
        }
        // The full stack trace, including any causes, is printed into memory and stored only if
        // non-empty.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        String sStackTrace = sw.toString(); // stack trace as a string
        if (!TextUtils.isEmpty(sStackTrace)) {
            errorInfo.setErrorLog(sStackTrace);
        }
        if (!TextUtils.isEmpty(error_level)) {
            errorInfo.setErrorLevel(error_level);
        }
        return new EventEntity(gather.getAppId(), encodeToStr(errorInfo.build()), errorInfo.getTime());
    }

    @Override
    public QueryModel makeSelfCountQuery(Map<String, String> extraParam) {
        // Self-count is wrapped in its own one-message batch envelope, so the encoded data has the
        // same Messages shape that ProbModelCache produces, with all three times set to this
        // event's time.
        MessageOuterClass.Message.Builder msg = getCommonParam();
        msg.setEventId("self_count");
        msg.setType("event");
        long time = msg.getTime();
        // Entries are not filtered here as they are in the other builders, so extraParam and all
        // its keys and values must be non-null.
        for (Map.Entry<String, String> entry : extraParam.entrySet()) {
            msg.putProperties(entry.getKey(), entry.getValue());
        }
        MessageOuterClass.Message mm = msg.build();

        MessageOuterClass.Messages.Builder mb = getBatchParam();
        mb.setEventId("batch");
        mb.setType("batch");
        mb.addProperties(mm);
        MessageOuterClass.Messages mmb = mb.build();

        return new QueryModel(gather.getAppId(), time, encodeToStr(mmb),
                queryModelCache.getHeader(), time, time, 1, 1);
    }

    @Override
    public EventEntity onAutoEventInfo(String page, String eventName, Map<String, String> properties) {
        MessageOuterClass.Message.Builder event = getCommonParam();
        event.setEventId(eventName);
        event.setType("event");
        if (!TextUtils.isEmpty(page)) {
            event.setPageUrl(page);
        }
        // Entries with a null or empty key or value are skipped, so a map holding only such
        // entries adds nothing.
        if (properties != null && !properties.isEmpty()) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    event.putProperties(entry.getKey(), entry.getValue());
                }
            }
        }
        return new EventEntity(gather.getAppId(), encodeToStr(event.build()), event.getTime());
    }

    @Override
    public EventEntity pageVisitInfo(boolean appStart, String pageName, String pageUrl, String pageRef, Map<String,
            String> properties) {
        MessageOuterClass.Message.Builder view = getCommonParam();
        view.setEventId(appStart ? "app_start" : "view_page");
        view.setType("event");
        if (!TextUtils.isEmpty(pageName)) {
            view.setPageName(pageName);
        }
        if (!TextUtils.isEmpty(pageUrl)) {
            view.setPageUrl(pageUrl);
        }
        if (!TextUtils.isEmpty(pageRef)) {
            view.setPageRef(pageRef);
        }
        if (properties != null && !properties.isEmpty()) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    view.putProperties(entry.getKey(), entry.getValue());
                }
            }
        }
        return new EventEntity(gather.getAppId(), encodeToStr(view.build()), view.getTime());
    }

    @Override
    public EventEntity recordEvent(String eventName, String type, String page, String ref, Map<String,
            String> properties) {
        MessageOuterClass.Message.Builder event = getCommonParam();
        event.setEventId(eventName);
        event.setType(type);
        // page becomes the page name and ref the page URL, each only when non-empty.
        if (!TextUtils.isEmpty(page)) {
            event.setPageName(page);
        }
        if (!TextUtils.isEmpty(ref)) {
            event.setPageUrl(ref);
        }
        if (properties != null && !properties.isEmpty()) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    event.putProperties(entry.getKey(), entry.getValue());
                }
            }
        }
        MessageOuterClass.Message message = event.build();
        return new EventEntity(gather.getAppId(), encodeToStr(message), event.getTime());
    }

}
