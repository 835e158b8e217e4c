/*
 * Decodes QR codes from a bitmap or an image path with ZXing, feeding the pixels through the
 * nested BitmapLuminanceSource, and routes a decoded string to the matching action.
 * handleScanResult checks the text in a fixed order: personal, team, service, subscription info,
 * and finally an ACTION_VIEW intent. Personal and team payloads are decrypted with
 * AesHelper.decryptSecondKey and split on "/" into optional domain, company or gtid segments plus
 * an id. Buddy and team lookups run asynchronously, and their callbacks show toasts or start
 * screens with the context passed in.
 */
package com.ixvelor.sfim.common.util.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.commoncontact.util.ContactSelectionUtil;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.information.activity.SubscriptionDetailActivity;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.model.ServicesBean;
import com.ixvelor.sfim.me.fragment.PersonalInfoFragment;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.team.model.CreateTeamResponse;
import com.ixvelor.sfim.team.model.ScanPullRequestParam;
import com.ixvelor.sfim.utils.ServiceUtils;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.util.Logger2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 识别二维码图片/通用操作工具类
 */
public class QrcodePictureUtil {

    /**
     * Tries a TRY_HARDER, QR-only decode of the bitmap, then retries once on a copy scaled by
     * 1/1.75, so 700x700 becomes 400x400. Returns null when both attempts fail. Only the scaled
     * copy is recycled here; the input bitmap stays with the caller.
     */
    public static Result decodeBitmap(Bitmap resized) {
        Result result = null;

        // 解码设置编码方式为：utf-8
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);


        BitmapLuminanceSource source = new BitmapLuminanceSource(resized);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();

        try {
            // A failed decode, including finding no code, arrives as an exception and is logged.
            // That leaves result null, so the smaller retry runs.
            result = reader.decode(binaryBitmap, hints);
        } catch (Exception e) {
            Logger2.error(QrcodePictureUtil.class, "parse Qrcode failed", e);
        }

        if (result == null) {
            try {
                // 缩小后再识别一次
                Bitmap smallerResized = BitmapCache.scaleBitmap(resized, resized.getWidth() / 1.75, resized.getHeight() / 1.75);

                source = new BitmapLuminanceSource(smallerResized);
                binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                result = reader.decode(binaryBitmap, hints);

                smallerResized.recycle();
            } catch (Exception e) {
                Logger2.error(QrcodePictureUtil.class, "parse Qrcode failed", e);
            }
        }

        return result;
    }

    /**
     * Makes a single decode attempt with only the UTF-8 hint, on the bitmap that
     * BitmapLoader.loadBitmap returns for the path. Returns null when decoding throws.
     */
    public static Result decodePath(String path) {
        Result result = null;

        // 解码设置编码方式为：utf-8
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        // 解码的参数
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = opts.outHeight / 400;
        if (opts.inSampleSize <= 0) {
            opts.inSampleSize = 1;
        }

        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapLoader.loadBitmap(path);
        BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            result = reader.decode(binaryBitmap, hints);
        } catch (Exception e) {
            Logger2.error(QrcodePictureUtil.class, "parse Qrcode failed.", e);
        }

        return result;
    }

    /**
     * 根据扫码结果分发处理：个人、群、服务、订阅号二维码，其余交给系统打开
     *
     * @param context   上下文
     * @param resultStr 扫码结果
     */
    public static void handleScanResult(Context context, String resultStr) {
        int personIndex = resultStr.indexOf("/p/");
        if (personIndex != -1 || resultStr.startsWith("sfim://p/")) {
            String qrData = personIndex != -1 ? resultStr.substring(personIndex + "/p/".length()) : resultStr.replace("sfim://p/", "");
            handlePersonalScan(context, resultStr, qrData);
            return;
        }
        int teamIndex = resultStr.indexOf("/t/");
        if (teamIndex != -1 || resultStr.startsWith("sfim://t/")) {
            String qrData = teamIndex != -1 ? resultStr.substring(teamIndex + "/t/".length()) : resultStr.replace("sfim://t/", "");
            handleTeamScan(context, qrData);
            return;
        }
        if (resultStr.startsWith("sfim://service/")) {
            //格式为 sfim://service/应用编码:参数
            String paramStr = resultStr.replace("sfim://service/", "");
            handleServiceScan(context, paramStr);
            return;
        }

        int infoIndex = resultStr.indexOf("/showSubIntroducePage/");
        //二维码格式：.../showSubIntroducePage/infoId
        if (infoIndex != -1) {
            String qrData = resultStr.substring(infoIndex + "/showSubIntroducePage/".length());
            handleInfoScan(context, qrData);
            return;
        }

        openUri(context, resultStr);//使用系统自带的打开方式
    }

    //处理服务相关的二维码
    public static void handleServiceScan(Context context, String paramStr) {
        // Only the first two colon-separated parts are used, so in "a:b:c" the third part is
        // dropped.
        String[] split = paramStr.split(":");
        String appCode = "";
        String featureParam = "";
        ServicesBean.ServiceItem.DataItem service = null;
        try {
            if (split != null) {
                if (split.length > 1) {//fw_zb:某某地区
                    appCode = split[0];
                    featureParam = split[1];
                } else if (split.length > 0) {//fw_zb
                    appCode = split[0];
                }
            }
            service = ServiceUtils.findServiceByCode(appCode);
            //未找到相应应用的权限，不让使用
            AppManager appManager = AppManager.getInstance();
            if (service == null) {
                ToastUtil.show(context, context.getString(R.string.service_no_permission));
            } else {
                //传参数
                if (!TextUtils.isEmpty(featureParam)) {
                    // An empty parameter is passed on as null rather than as an empty string.
                    ServiceUtils.openServiceItem(context, service, appManager, featureParam);
                } else {
                    ServiceUtils.openServiceItem(context, service, appManager, null);
                }
            }
        } catch (Exception e) {
            // Any exception from the lookup or from opening the service is only logged; the user
            // sees nothing.
            Log.e("QrcodePictureUtil",
                    Log.getStackTraceString(e));
        }
    }

    /**
     * 展示用户的详情
     *
     * @param context 上下文
     * @param accid   用户的account
     */
    public static void showBuddyDetail(final Context context, String accid) {
        // Sends a one-condition query with the account id and no domain, using the application
        // context. The original context is used for the toast and for opening the first returned
        // buddy's detail screen.
        GetBuddyDetailByAccidParams params = new GetBuddyDetailByAccidParams();
        List<GetBuddyDetailByAccidParams.Conditions> conditions = new ArrayList<GetBuddyDetailByAccidParams.Conditions>();
        GetBuddyDetailByAccidParams.Conditions condition = new GetBuddyDetailByAccidParams.Conditions();
        condition.accid = accid;
        conditions.add(condition);
        params.data = conditions;

        CommonHelper.queryBuddyDetailByAccid(context.getApplicationContext(), params, new BuddyCallback<List<Buddy>>() {
            @Override
            public void onFailure(String code, String desc) {
                CommonHelper.showToast(context, desc);
            }

            @Override
            public void onSuccess(List<Buddy> result) {
                if (result == null || result.isEmpty()) {
                    CommonHelper.showToast(context, R.string.scan_member_not_found);
                    return;
                }

                Buddy buddy = result.get(0);
                MyContactDetail.start(context, buddy.accid);
            }
        });
    }

    private static void handlePersonalScan(final Context context, String resultStr, String encrypted) {
        // The decrypted payload is "accid", "companyId/accid" or "domain/companyId/accid"; for
        // example, "d/12/abc" yields domain d, company 12 and account abc. Four or more segments
        // clear accid, which sends the raw scan text to openUri below.
        String qrData = AesHelper.decryptSecondKey(encrypted);//解下密

        String accid = qrData;
        Long oldCompanyId = null;
        String domain = null;
        if (qrData.contains("/")) {
            String[] split = qrData.split("/");//3段时包含域名
            if (split.length == 3) {
                domain = split[0];
                oldCompanyId = Long.parseLong(split[1]);
                accid = split[2];
            } else if (split.length == 2) {
                oldCompanyId = Long.parseLong(split[0]);
                accid = split[1];
            } else if (split.length != 1) {//无法识别的格式
                accid = null;
            }
        }
        //记录二维码数据
        AccountManager.recordEvent("个人二维码数据", "domain: " + domain + "   , companyId: " + oldCompanyId + "  , accid: " + accid);

        if (TextUtils.isEmpty(accid)) {//解析不出accid时按普通链接处理
            openUri(context, resultStr);//使用系统自带的打开方式
            return;
        }

        //本公司的二维码
        if (!AccountManager.isOtherCompanyDomain(domain, oldCompanyId)) {
            //需要判断是否为自己的二维码
            if (AccountManager.getCurrentUser().accid.equals(accid)) {
                GenericFragmnetActivity.startFromContext(context, PersonalInfoFragment.class, null);
            } else {//跳到个人资料界面
                // Known contacts open directly, while anyone else needs a server lookup first.
                if (ContactSelectionUtil.isInContacts(accid)) {
                    MyContactDetail.start(context, accid);
                } else {
                    final String targetAccid = accid;
                    // Even with a delay of 0, the lookup is posted to the handler's queue, so it
                    // runs after the current call returns rather than inline.
                    DelayedHandlerHelper.getHandler(context).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showBuddyDetail(context, targetAccid);
                        }
                    }, 0);
                }
            }
        } else {
            // In the other-company branch the query also carries the domain. An empty result is
            // reported as a cross-company permission error rather than as a missing member.
            GetBuddyDetailByAccidParams params = new GetBuddyDetailByAccidParams();
            List<GetBuddyDetailByAccidParams.Conditions> conditions = new ArrayList<GetBuddyDetailByAccidParams.Conditions>();
            GetBuddyDetailByAccidParams.Conditions condition = new GetBuddyDetailByAccidParams.Conditions();
            condition.accid = accid;
            condition.domain = domain;
            conditions.add(condition);
            params.data = conditions;

            CommonHelper.queryBuddyDetailByAccid(context.getApplicationContext(), params, new BuddyCallback<List<Buddy>>() {
                @Override
                public void onFailure(String code, String desc) {
                    CommonHelper.showToast(context, desc);
                }

                @Override
                public void onSuccess(List<Buddy> result) {
                    if (result == null || result.isEmpty()) {
                        CommonHelper.showToast(context, R.string.scan_contact_no_cd_permission_error);
                        return;
                    }

                    Buddy buddy = result.get(0);
                    // The returned accid, not the scanned one, decides whether this is the current
                    // user.
                    if (buddy.accid != null && buddy.accid.equals(AccountManager.getCurrentUser().accid)) {
                        GenericFragmnetActivity.startFromContext(context, PersonalInfoFragment.class, null);
                    } else {
                        MyContactDetail.start(context, buddy.accid);
                    }

                }
            });
        }
    }

    /**
     * 群二维码数据解析、添加群
     *
     * @param resultStr 二维码解析出来的字符串
     */
    private static void handleTeamScan(final Context context, String resultStr) {
        String qrData = AesHelper.decryptSecondKey(resultStr);//解下密
        // The segment count picks the fields: "tid", "domain/tid" or "gtid/domain/tid". Any other
        // count leaves all three null, and the request is still sent.
        String[] split = qrData.split("/");//3段时包含gtid和域名

        String domain = null, gtid = null, tid = null;
        if (split.length == 3) {
            gtid = split[0];
            domain = split[1];
            tid = split[2];
        } else if (split.length == 2) {
            domain = split[0];
            tid = split[1];
        } else if (split.length == 1) {
            tid = split[0];
        }
        //记录二维码数据
        AccountManager.recordEvent("群二维码数据", qrData);

        // An Activity context is handed to ApiRequests when one is available; other contexts use
        // the no-argument constructor.
        ApiRequests request = context instanceof Activity ? new ApiRequests((Activity) context) : new ApiRequests();
        ScanPullRequestParam requestParam = new ScanPullRequestParam();
        requestParam.domain = domain;
        requestParam.gtid = gtid;
        requestParam.tid = tid;

        request.scanPullRequest(requestParam, new ResultCallback<BaseEntity<CreateTeamResponse>>() {
            @Override
            public void onSuccess(BaseEntity<CreateTeamResponse> createTeamResponseBaseEntity) {
                // The team id from the server response, not the scanned one, is queried and
                // opened.
                final String tid = createTeamResponseBaseEntity.obj.tid;
                NIMClient.getService(TeamService.class)
                        .queryTeam(tid)
                        .setCallback(new RequestCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                handleTeam((Team) o);
                            }

                            // Caches the team in TeamManager before starting TeamMessageActivity,
                            // so the session opens with the team already stored.
                            public void handleTeam(Team result) {
                                TeamManager.getInstance().updateTeam(result);
                                TeamMessageActivity.start(context, tid);
                            }

                            @Override
                            public void onFailed(int code) {
                                // Both failure paths show the same team-not-found toast.
                                ToastUtil.show(context, context.getString(R.string.team_not_exist));
                            }

                            @Override
                            public void onException(Throwable throwable) {
                                ToastUtil.show(context, context.getString(R.string.team_not_exist));
                            }
                        });
            }

            @Override
            public void onError(Throwable error) {
                Logger2.error(QrcodePictureUtil.class, "scan and pull team failed.", error);
                CommonHelper.showError(context, error);
            }
        });
    }

    private static void handleInfoScan(Context context, String infoId) {
        // An empty id does nothing: no screen opens and no tracking event is sent.
        if (!TextUtils.isEmpty(infoId)) {
            SubscriptionDetailActivity.start(context, infoId, "3");
            InformationBean informationBean = new InformationBean();
            informationBean.setInfoId(infoId);
            InformationTracker.trackDataView(informationBean, "sb_ewm_into");
        }
    }

    /**
     * Hands any other text to whatever app handles ACTION_VIEW for the parsed URI. If
     * startActivity throws, for example when no app handles the URI, the error is logged as a
     * warning and nothing is shown to the user.
     */
    private static void openUri(Context context, String resultStr) {
        try {
            //使用系统自带的打开方式
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = android.net.Uri.parse(resultStr);
            intent.setData(content_url);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.warn(QrcodePictureUtil.class, e);
        }
    }

    /**
     * Luminance source holding one byte per pixel in row-major order, width × height bytes in
     * total, each taken as the low byte of the packed ARGB int.
     */
    static class BitmapLuminanceSource extends LuminanceSource {
        private byte bitmapPixels[];

        protected BitmapLuminanceSource(Bitmap bitmap) {
            super(bitmap.getWidth(), bitmap.getHeight());

            // 首先，要取得该图片的像素数组内容
            int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
            this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
            // getPixels uses the width as the stride, so pixel (x, y) lands at index y * width +
            // x, which getRow relies on.
            bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());

            // 将int数组转换为byte数组，也就是取像素值中蓝色值部分作为辨析内容
            for (int i = 0; i < data.length; i++) {
                this.bitmapPixels[i] = (byte) data[i];
            }
        }

        @Override
        public byte[] getMatrix() {
            return bitmapPixels;
        }

        @Override
        public byte[] getRow(int y, byte[] row) {
            // 这里要得到指定行的像素数据
            System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
            return row;
        }
    }
}
