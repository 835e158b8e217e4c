/*
 * Shows a one-time full-screen guide overlay over an Activity. Each method builds a preference
 * name from the account plus "setting" and reads the entry under the guide key. Only when that
 * entry is empty does it attach a UserGuideView or UserPicGuideView that fills the window's decor
 * view. It then stores "2" under the same key, so later calls for that account and key find a
 * value and skip. The Context must be an Activity, because it is cast to reach the window.
 */
package com.ixvelor.sfim.meeting.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.utils.PreferenceUtil;

/**显示蒙版*/

public class UserGuideHelper {

    /**
     * 提示绑定一个view
     */
    public static void showGuide(Context context, String guideKey, UserGuideView.GuideConfig option) {
        String account = AccountManager.getAccount();
        String userName = account + "setting";
        String userTip2 = PreferenceUtil.getString(context, userName, guideKey);
        if (TextUtils.isEmpty(userTip2)) {
            ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            if (decorView == null) return;

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            UserGuideView guideView = new UserGuideView(context);
            // The option is applied before the view is attached, so the first draw already uses
            // it.
            guideView.setOption(option);
            guideView.setLayoutParams(lp);
            decorView.addView(guideView);

            // Written right after attaching, so the guide counts as shown even if the user
            // dismisses it at once.
            PreferenceUtil.putString(context, userName, guideKey, "2");
        }
    }


    /**
     * 单图片
     */
    public static void showPicGuide(Context context, String funcTab,
                                    UserPicGuideView.PicGuideOption picOption) {
        String account = AccountManager.getAccount();
        String userName = account + "setting";
        String userTip2 = PreferenceUtil.getString(context, userName, funcTab);

        if (TextUtils.isEmpty(userTip2)) {
            ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            if (decorView == null) return;

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            UserPicGuideView guideView = new UserPicGuideView(context);
            // Same flow as showGuide, but with the picture-guide view and its option type.
            guideView.setOption(picOption);
            guideView.setLayoutParams(lp);
            decorView.addView(guideView);

            PreferenceUtil.putString(context, userName, funcTab, "2");
        }
    }
}
