/*
 * Builds and shows dialogs that display a QR code for a team or for the signed-in user. Both
 * dialogs inflate a layout, fill in name and avatar views, render the code with createQrBitmap and
 * size the window to 80% of the screen width. The team dialog fetches member avatars
 * asynchronously and forwards save and share taps to a QrCodeActionListener along with the code
 * body layout. The personal dialog derives its URL by encrypting a path built from the current
 * user and appending it to the download host.
 */
package com.ixvelor.sfim.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.ui.imageview.GroupHeadImageView;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.xcbean.MeBean;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.ui.async.AsyncTaskRunner;
import evvirel.commons.util.Logger2;

public class QrCodeUtils {

    public static final String TAG = "u";

    /**
     * Returns the shown dialog so the caller can dismiss it; memberCount must parse as an integer,
     * since Integer.valueOf throws NumberFormatException for null or non-numeric text before the
     * dialog is shown.
     */
    public static Dialog showTeamQrCodeDialog(Activity activity, String teamName,
                                              String memberCount,
                                              String mBitmap, String url ,
                                              final QrCodeActionListener listener) {
        final Dialog dialog = new Dialog(activity);
        View view = dialog.getLayoutInflater().inflate(R.layout.qrcode_team_alert, null);

        final View codeBodyLayout = view.findViewById(R.id.code_body_layout);
        // Both avatar views are cast to GroupHeadImageView because the default-avatar and
        // member-loading calls below need that type.
        ImageView imageView = (GroupHeadImageView) view.findViewById(R.id.qrcode_team_alert_img);
        ImageView imageMidView = (GroupHeadImageView) view.findViewById(R.id.qrcode_alert_team_mid_img);
        TextView nameText = (TextView) view.findViewById(R.id.qrcode_alert_team_name);
        TextView detailText = (TextView) view.findViewById(R.id.qrcode_alert_team_detail);
        TextView noteText = (TextView) view.findViewById(R.id.qrcode_alert_team_note);
        ImageView qrCodeImage = (ImageView) view.findViewById(R.id.qrcode_alert_team_img);
        TextView saveCode = (TextView) view.findViewById(R.id.saveCode);
        TextView shareCard = (TextView) view.findViewById(R.id.shareCard);

        saveCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the taps do nothing and the dialog stays open; with a
                // listener it receives the layout around the code, then the dialog closes.
                if (listener != null) {
                    listener.onSaveCode(codeBodyLayout);
                    dialog.dismiss();
                }
            }
        });
        shareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareCard(codeBodyLayout);
                    dialog.dismiss();
                }
            }
        });

        nameText.setText(teamName);
        String total_person = String.format(activity.getString(R.string.total_person), Integer.valueOf(memberCount));
        detailText.setText(total_person);
        // A null mBitmap shows default avatars; otherwise that string is passed as the team id for
        // the member lookup, once per avatar view, so two queries run.
        if (mBitmap == null) {
            ((GroupHeadImageView) imageView).showDefaultAvatars();
            ((GroupHeadImageView) imageMidView).showDefaultAvatars();
        } else {
            loadTeamMemberAvatars(activity, ((GroupHeadImageView) imageView), mBitmap);
            loadTeamMemberAvatars(activity, ((GroupHeadImageView) imageMidView), mBitmap);
        }
        noteText.setText(activity.getResources().getString(R.string.qrcode_note_team));


        Bitmap bitmap = null;
        // Any encoding failure is only logged, leaving the code image empty while the dialog still
        // opens.
        try {
            bitmap = createQrBitmap(url);
            qrCodeImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            LogUtil.warn(TAG, Log.getStackTraceString(e));
        }

        // The no-title feature has to be requested before setContentView, since Android rejects
        // window features once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // 80% of the screen width, e.g. a 1080 px wide screen gives an 864 px dialog.
        layoutParams.width =  (int) (ScreenUtil.getScreenWidth() * 0.8);
        dialog.getWindow().setAttributes(layoutParams);

        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /**
     * Encodes url as a QR code into an ARGB bitmap the size of the encoder's matrix.
     */
    private static Bitmap createQrBitmap(String url) throws WriterException {

        //二维码的宽和高
        int textWith = 400;
        int textHeight = 400;

        //设置参数
        Map<EncodeHintType, Object> his = new Hashtable<>();
        //设置字符编码
        his.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        //设置容错等级，H是最高的
        his.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // Margin 0 removes the quiet zone the encoder would otherwise add around the code.
        his.put(EncodeHintType.MARGIN, 0);


        //生成二维矩阵,编码时要指定大小,不要生成了图片以后再进行缩放,以防模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, textWith, textHeight, his);

        //二维矩阵的宽高
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        //新建一个和原来矩阵大小一样的画布
        int[] pixels = new int[width * height];

        //按照二维矩阵进行填充颜色，
        for (int y = 0; y < height; y++) {
            // Pixels are row-major at index y * width + x; cells left unset stay 0, which in ARGB
            // is fully transparent, so only dark modules become opaque black and the layout behind
            // shows through the light ones.
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    //给指定位置填充像素点颜色值
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }

        //新建图片
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //设置图片的像素
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }


    /**
     * 加载群成员头像
     */
    private static void loadTeamMemberAvatars(Activity activity,
                                              final GroupHeadImageView avatars,final String teamId) {
        // The member query runs off the main thread; an error, a null result or an empty list all
        // fall back to default avatars, and only a non-empty list is handed to the view.
        AsyncTaskRunner.launch(activity, new AsyncCallback<List<TeamMember>>() {
            @Override
            public Object doInBackground(AsyncProgress<List<TeamMember>> asyncProgress) {
                return NimServices.queryMembers(teamId, asyncProgress);
            }

            @Override
            public void onError(Throwable e) {
                Logger2.error(QrCodeUtils.class, "query member list failed.", e);
                avatars.showDefaultAvatars();
            }

            @Override
            public void onSuccess(List<TeamMember> members) {
                if (members != null && !members.isEmpty()) {
                    avatars.setMembers(members);
                } else {
                    avatars.showDefaultAvatars();
                }

            }
        });
    }

    /**
     * Does nothing when there is no current user, before any view is inflated or shown.
     */
    public static void showPersonalQrCodeDialog(Context activity) {
        final Dialog dialog = new Dialog(activity);
        String url ;
        StringBuffer sb = new StringBuffer();
        MeBean meBean = AccountManager.getCurrentUser();
        if (meBean == null) {
            return;
        }
        String userId = meBean.accid;
        // The plain path is domain/company/accid, or company/accid when domain is empty; e.g.
        // domain d, company c1 and accid u1 give d/c1/u1, which is encrypted and appended after
        // /p/ on the download host.
        if (!TextUtils.isEmpty(meBean.domain)) {
            sb.append(meBean.domain);
            sb.append("/");
        }
        sb.append(meBean.currentCompanyId);
        sb.append("/");
        sb.append(userId);
        String encrypt = AesHelper.encrypt(sb.toString());
        StringBuffer sb2 = new StringBuffer(CurrentOperatorHolder.current.getDownloadHost() + "/p/");
        sb2 .append(encrypt);
        url = sb2.toString();

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.qrcode_alert, null);
        XCRoundImageView imageView = (XCRoundImageView) view.findViewById(R.id.qrcode_alert_img);
        XCRoundImageView midImgView = (XCRoundImageView) view.findViewById(R.id.qrcode_alert_mid_img);
        TextView nameText = (TextView) view.findViewById(R.id.qrcode_alert_name);
        TextView companyNameText = (TextView) view.findViewById(R.id.company_name);
        TextView noteText = (TextView) view.findViewById(R.id.qrcode_alert_note);
        ImageView qrCodeImage = (ImageView) view.findViewById(R.id.qrcode_alert);

        // Avatars load from userId, while the encoded path uses accid.
        PickerImageLoader.loadAvatar(meBean.userId, imageView);
        PickerImageLoader.loadAvatar(meBean.userId, midImgView);
        nameText.setText(meBean.name);
        if(!TextUtils.isEmpty(meBean.companyName)){
            companyNameText.setText(meBean.companyName);
            companyNameText.setVisibility(View.VISIBLE);
        }else{
            companyNameText.setVisibility(View.GONE);
        }
        noteText.setText(activity.getResources().getString(R.string.qrcode_note_ming));

        Bitmap bitmap = null;
        // Only WriterException is caught here; when it occurs the code image stays empty and the
        // dialog still opens.
        try {
            bitmap = createQrBitmap(url);
            qrCodeImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            LogUtil.warn(TAG, Log.getStackTraceString(e));
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width =  (int) (ScreenUtil.getScreenWidth() * 0.8);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCancelable(true);
        // Unlike the team dialog, this one is shown but not returned, so callers cannot dismiss it
        // themselves.
        dialog.show();
    }


    /**
     * Callbacks for the team dialog's save and share buttons; both receive the layout that holds
     * the code, not the generated bitmap.
     */
    public interface QrCodeActionListener {

        void onSaveCode(View view);

        void onShareCard(View view);
    }

}
