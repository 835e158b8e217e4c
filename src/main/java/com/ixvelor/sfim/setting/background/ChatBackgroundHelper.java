/*
 * Static helpers over the app's preference stores: editors for the per-chat background and draft
 * stores, setting beans built from AppPreferences defaults, draft restore, background selection
 * and font size lookup. applyBackground reads the global background index from the remark of
 * defaultFontSetting and maps indices 1 to 8 to bundled drawables through backgroundResId.
 */
package com.ixvelor.sfim.setting.background;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.PrefsStore;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.setting.activity.ChatBackgroundSettingActivity;
import com.ixvelor.sfim.setting.model.CountLabelBean;
import com.ixvelor.sfim.setting.model.SettingStatusBean;

import java.io.File;

import evvirel.commons.util.Logger2;

public class ChatBackgroundHelper {

    /**
     * Index 1 gives chat_background_01, up to 8 giving chat_background_08; any other index, 0 and
     * 9 included, gives -1, which callers treat as no bundled image.
     */
    private static int backgroundResId(int index) {
        switch (index) {
            case 1:
                return R.drawable.chat_background_01;
            case 2:
                return R.drawable.chat_background_02;
            case 3:
                return R.drawable.chat_background_03;
            case 4:
                return R.drawable.chat_background_04;
            case 5:
                return R.drawable.chat_background_05;
            case 6:
                return R.drawable.chat_background_06;
            case 7:
                return R.drawable.chat_background_07;
            case 8:
                return R.drawable.chat_background_08;
        }
        return -1;
    }

    /**
     * Changes made on the returned editor reach the store read by applyBackground only once the
     * caller commits or applies them.
     */
    public static SharedPreferences.Editor editPreferences() {
        SharedPreferences sp = PrefsStore.getInstance().getPersonalBgPrefs();
        return sp.edit();
    }

    /**
     * Each getter receives its fallback: 1 for level, rank and count, 0 for extra and depth, and
     * an empty string for title and subtitle.
     */
    public static SettingStatusBean defaultBackgroundSetting(Context context) {
        SettingStatusBean statusBean = new SettingStatusBean();
        statusBean.setLevel(AppPreferences.getMsgToggle(1));
        statusBean.setRank(AppPreferences.getShock(1));
        statusBean.setCount(AppPreferences.getSound(1));
        statusBean.setExtra(AppPreferences.getShowDetail(0));
        statusBean.setDepth(AppPreferences.getUnborher(0));
        statusBean.setTitle(AppPreferences.getBeginTime(""));
        statusBean.setSubtitle(AppPreferences.getEndTime(""));

        return statusBean;
    }

    /**
     * The draft key is account + "content"; an empty or missing draft leaves the EditText's
     * current text in place.
     */
    public static void loadDraftText(EditText editText, String account) {
        SharedPreferences sp = PrefsStore.getInstance().getDraftPrefs();
        String content = sp.getString(account + "content", "");
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
        }
    }

    /**
     * Tries, in order, the per-chat value under key, then the global index, then the file at
     * ChatBackgroundSettingActivity.customBackgroundPath. One key may hold an int index or a
     * string path, so both reads are tried; the one whose stored type differs throws, is logged
     * and keeps its default.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void applyBackground(ImageView imageView, String key) {
        // 从sp中获取是否保存了设置，是的话就读取
        SharedPreferences sp = PrefsStore.getInstance().getPersonalBgPrefs();
        int resId = -1;
        try {
            resId = sp.getInt(key, -1);
        } catch (Exception e) {
            Logger2.error(ChatBackgroundHelper.class, "Exception.", e);
        }
        String backgroundPath = "";
        try {
            backgroundPath = sp.getString(key, "");
        } catch (Exception e) {
            Logger2.error(ChatBackgroundHelper.class, "Exception.", e);
        }
        // Returning here also skips the global and custom fallbacks below, leaving the view as it
        // is.
        if (resId == 9) {
            return;
        } // 首先是个性化设置背景，选择无背景
        // A stored 3, for example, sets chat_background_03 with minimums of screen height + 5 by
        // screen width and returns; 0 or another unmapped index falls through to the path check.
        if (resId != -1 && resId < 10) { // 说明设置了公共背景
            int backId = backgroundResId(resId);
            if (backId != -1) {
                imageView.setBackgroundResource(backId);
                int mMiniHeight = ScreenUtil.getScreenHeight() + 5;
                int mMiniWidth = ScreenUtil.getScreenWidth();
                imageView.setMinimumHeight(mMiniHeight);
                imageView.setMinimumWidth(mMiniWidth);
                return;
            }
        }
        // The path is used only if it is non-empty and the file exists; it becomes the image
        // drawable, not the background.
        if (!TextUtils.isEmpty(backgroundPath) && new File(backgroundPath).exists()) {
            Bitmap mBitmap = BitmapFactory.decodeFile(backgroundPath);
            BitmapDrawable drawable = new BitmapDrawable(mBitmap);
            int mMiniHeight = ScreenUtil.getScreenHeight();
            int mMiniWidth = ScreenUtil.getScreenWidth();
            imageView.setImageDrawable(drawable);
            imageView.setMinimumHeight(mMiniHeight);
            imageView.setMinimumWidth(mMiniWidth);
            return;
        }
        // 未单独设置时，使用全局背景设置
        int currentIndex = Integer.parseInt(ChatBackgroundHelper.defaultFontSetting(NimApplication.getInstance()).getRemark());
        // This branch does not return, so if the custom file below exists it is then set as the
        // image drawable over the bundled background.
        if (currentIndex != 0 && currentIndex != 9 && currentIndex < 10) { // 说明设置了公共背景
            int backId = backgroundResId(currentIndex);
            if (backId != -1) {
                imageView.setBackgroundResource(backId);
                int mMiniHeight = ScreenUtil.getScreenHeight() + 5;
                int mMiniWidth = ScreenUtil.getScreenWidth();
                imageView.setMinimumHeight(mMiniHeight);
                imageView.setMinimumWidth(mMiniWidth);
            }
        }
        if (new File(ChatBackgroundSettingActivity.customBackgroundPath).exists()) {
            Bitmap mBitmap = BitmapFactory.decodeFile(ChatBackgroundSettingActivity.customBackgroundPath);
            BitmapDrawable drawable = new BitmapDrawable(mBitmap);
            int mMiniHeight = ScreenUtil.getScreenHeight();
            int mMiniWidth = ScreenUtil.getScreenWidth();
            imageView.setImageDrawable(drawable);
            imageView.setMinimumHeight(mMiniHeight);
            imageView.setMinimumWidth(mMiniWidth);
        }
    }

    /**
     * Edits the draft store, not the per-chat background store.
     */
    public static SharedPreferences.Editor editDraftPreferences() {
        SharedPreferences sp = PrefsStore.getInstance().getDraftPrefs();
        return sp.edit();
    }

    /**
     * Defaults are type 3, count 1, the R.string.standard text as label and "0" as remark; the
     * label is what getFontSize reads.
     */
    public static CountLabelBean defaultFontSetting(Context context) {
        CountLabelBean countLabelBean = new CountLabelBean();
        countLabelBean.setType(AppPreferences.getReceiver(3));
        countLabelBean.setCount(AppPreferences.getRecord(1));
        countLabelBean.setLabel(AppPreferences.getTextSize(context.getResources().getString(R.string.standard)));
        countLabelBean.setRemark(AppPreferences.getImgSrc("0"));
        return countLabelBean;
    }

    /**
     * For example "大" gives 20; a label other than the four listed, including the standard default
     * unless it equals one of them, gives 16. A null context falls back to the application
     * instance.
     */
    public static float getFontSize(Context mContext) {
        String fontSetting = defaultFontSetting(mContext == null ? NimApplication.getInstance() : mContext)
                .getLabel();
        float mTextSizeValue;
        if (TextUtils.equals(fontSetting, "小")) {
            mTextSizeValue = 12;
        } else if (TextUtils.equals(fontSetting, "中")) {
            mTextSizeValue = 16;
        } else if (TextUtils.equals(fontSetting, "大")) {
            mTextSizeValue = 20;
        } else if (TextUtils.equals(fontSetting, "超大")) {
            mTextSizeValue = 24;
        } else {
            mTextSizeValue = 16;
        }
        return mTextSizeValue;
    }
}
