/*
 * Static helpers that each fill in more defaults and pass on to the next: showDefaultDialog,
 * showColoredDialog, showCenteredDialog and showCustomDialog, which ends in buildAlertDialog.
 * Every colour argument is a colour resource id resolved through getColor, not a colour value.
 * Each call builds and shows a new Dialog with a title, a message and two buttons. No handle is
 * returned, so the dialog closes through its buttons or by being cancelled.
 */
package com.ixvelor.sfim.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;

/**
 * 统一风格的提示框，只需要调用提供的静态方法即可
 */
public class MessageDialog {

    /**
     * onConfirm is called for the positive button and onCancel for the negative one; neither is
     * called when the dialog is closed by cancelling, such as with the back key.
     */
    public interface DialogActionListener {
        void onConfirm();
        void onCancel();
    }


    /**
     * Uses the app's cancel and confirm strings as the button labels and centres the message text.
     */
    public static final void showCenteredDialog(Context context, String titleContent, String content, int titleColor, int contentColor, int negativeTextColor, int positiveTextColor, final DialogActionListener listener) {
        MessageDialog.showCustomDialog(context, titleContent, content, titleColor, contentColor, context.getString(R.string.cancel), context.getString(R.string.confirm), negativeTextColor, positiveTextColor, Gravity.CENTER, listener);
    }


    /**
     * Fixes the negative and positive button colours, so only the title and message colours vary.
     */
    public static final void showColoredDialog(Context context, String titleContent, String content, int titleColor, int contentColor, final DialogActionListener listener) {
        MessageDialog.showCenteredDialog(context, titleContent, content, titleColor, contentColor, R.color.black_666666, R.color.red_FE555C, listener);
    }

    /**
     * contentGravity is a Gravity value, e.g. Gravity.CENTER as passed by showCenteredDialog, and
     * is applied to the message text.
     */
    public static final void showCustomDialog(Context context, String titleContent, String content, int titleColor, int contentColor, String negativeText, String positiveText, int negativeTextColor, int positiveTextColor, int contentGravity, final DialogActionListener listener) {
        buildAlertDialog(context, titleContent, content, titleColor, contentColor, negativeText, positiveText, negativeTextColor, positiveTextColor, contentGravity, listener);
    }

    /**
     * Supplies default title and message colours on top of the fixed button colours.
     */
    public static final void showDefaultDialog(Context context, String titleContent, String content, final DialogActionListener listener) {
        MessageDialog.showColoredDialog(context, titleContent, content, com.zenrinex.avchat.R.color.black, R.color.gray_9a9a9a, listener);
    }


    /**
     * Inflates the common alert layout, styles the title, message and buttons, hooks the buttons
     * to the listener, sets the width and shows the dialog.
     */
    private static void buildAlertDialog(Context context, String titleContent, String content, int titleColor, int contentColor, String negativeText, String positiveText, int negativeTextColor, int positiveTextColor, int contentGravity, final DialogActionListener listener) {
        //使用自定义样式创建Dialog
        final Dialog dialog = new Dialog(context, R.style.dialog_default_style);
        //去掉Dialog上面的标题，使得我的Dialog可以自定义弹出框样式外观，即背景颜色和圆角边框。
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //加载要显示的Dialog的样式
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_alert, null);
        //标题
        TextView dialog_common_dialog_title = (TextView) view.findViewById(R.id.tv_common_dialog_title);
        //内容
        TextView dialog_common_dialog_content = (TextView) view.findViewById(R.id.tv_common_dialog_content);
        //取消选择
        TextView dialog_negative_btn = (TextView) view.findViewById(R.id.tv_dialog_negative_btn);
        //确定选择
        TextView dialog_positive_btn = (TextView) view.findViewById(R.id.tv_dialog_positive_btn);
        //判断标题是否为空
        if (TextUtils.isEmpty(titleContent)) {
            //没有标题，隐藏标题
            dialog_common_dialog_title.setVisibility(View.GONE);
            //类型要和dialog_common_dialog_content一样
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialog_common_dialog_content.getLayoutParams();
            //设置上下间距
            params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_larger);
            // Applied only when there is no title; the message view's params are cast to
            // LinearLayout params, which holds only while its parent in the layout is a
            // LinearLayout.
            params.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_larger);
            //设置更改后的布局参数params
            dialog_common_dialog_content.setLayoutParams(params);
        } else {
            //显示标题
            dialog_common_dialog_title.setVisibility(View.VISIBLE);
            //设置标题文本
            dialog_common_dialog_title.setText(titleContent);
            // The title colour is resolved only when a title is shown, so titleColor goes unused
            // for an empty title.
            dialog_common_dialog_title.setTextColor(context.getResources().getColor(titleColor));
        }
        //设置文本内容
        dialog_common_dialog_content.setText(content);
        // contentColor must be a valid colour resource id, because getColor looks it up in the app
        // resources.
        dialog_common_dialog_content.setTextColor(context.getResources().getColor(contentColor));
        //设置内容的对齐方式
        dialog_common_dialog_content.setGravity(contentGravity);
        //设置取消选择文本
        dialog_negative_btn.setText(negativeText);
        dialog_negative_btn.setTextColor(context.getResources().getColor(negativeTextColor));

        //设置确定选择文本
        dialog_positive_btn.setTextColor(context.getResources().getColor(positiveTextColor));
        dialog_positive_btn.setText(positiveText);
        //让界面包含Dialog布局
        dialog.setContentView(view);
        //取消
        dialog_negative_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否有监听
                if(listener != null){
                    //隐藏Dialog
                    dialog.dismiss();
                    // With a null listener neither button does anything, so the dialog is closed
                    // only by cancelling; with a listener it starts closing before the callback
                    // runs.
                    listener.onCancel();
                }
            }
        });

        //确定
        dialog_positive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否有监听
                if(listener != null){
                    //隐藏Dialog
                    dialog.dismiss();
                    // Same order as the negative button: dismiss first, then onConfirm.
                    listener.onConfirm();
                }
            }
        });

        //获取Dialog中布局属性
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        //获得当前屏幕的宽度，并根据设置绘制弹出Dialog占比宽度大小
        layoutParams.width = ((int) (0.80D * ScreenUtil.getScreenWidth()));
        //设置布局参数
        dialog.getWindow().setAttributes(layoutParams);
        //设置Dialog可取消
        dialog.setCancelable(true);
        //显示Dialog
        dialog.show();
    }
}
