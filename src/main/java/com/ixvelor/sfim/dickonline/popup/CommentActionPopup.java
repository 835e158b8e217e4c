/*
 * Shows a single shared PopupWindow with two item actions, forbid or open comment and delete, each
 * forwarded to an ActionListener. show chooses placement by API level and sends devices below N to
 * showDropDown. Both entry points follow the same toggle rule: a showing popup is dismissed, a
 * hidden popup is shown again when the anchor id and mode match, and otherwise a new popup is
 * built by createPopup. All state lives in static fields, so every caller shares one popup, and
 * reset forces the next call to build a new one.
 */
package com.ixvelor.sfim.dickonline.popup;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvelor.fslinker.R;

public class CommentActionPopup {

    /**
     * These three statics together decide reuse. popup is the window itself, and anchorView and
     * mode record what it was last built for.
     */
    private static PopupWindow popup;
    private static View anchorView;
    private static int mode;

    /**
     * Clears only popup. anchorView and mode keep their old values, but the null popup makes the
     * next show or showDropDown build a new one.
     */
    public static void reset(){
        popup = null;
    }

    public static void show(Context context, View parent, View anchor, ActionListener listener, int model){
        // Below API 24 the popup hangs off the anchor as a drop-down. From API 24 on it is placed
        // at absolute screen coordinates inside parent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            showDropDown(context,anchor,listener,model);
            return;
        }
        if (popup != null) {
            // A call made while the popup is showing only dismisses it, which makes a second tap
            // on the anchor a close.
            if (popup.isShowing()) {
                popup.dismiss();
                return;
            }
            // Compares view ids rather than instances, so two distinct views that share an id
            // count as the same anchor. A reused popup keeps the listener and the mode-1 label it
            // was given when it was built.
            if (anchorView.getId() == anchor.getId() && mode == model) {
                // Example: an anchor whose top-left is at screen (40, 300) gets the popup at (40,
                // 360), 60 pixels below the anchor's top edge.
                int[] location = new int[2];

                /*获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值*/
                anchor.getLocationOnScreen(location);

                // 设置popupWindow显示位置(parent中的某个控件对齐方式,相对x偏移,相对y偏移)
                popup.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]+60);
                return;
            }
        }
        // Records the new anchor and mode before building, so the next call can check whether this
        // popup can be reused.
        anchorView = anchor;
        mode = model;
        createPopup(context,parent, anchor, listener ,model);
    }

    public static void showDropDown(Context context, View anchor, ActionListener listener,int mode){
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
                return;
            }
            // Same reuse rule as in show, applied to the drop-down path.
            if (anchorView.getId() == anchor.getId() && CommentActionPopup.mode == mode) {
                // 默认在anchor下方显示(view,相对x,相对y)
                popup.showAsDropDown(anchor,0,-15);
                return;
            }
        }
        // Passing a null parent is what tells createPopup to use the drop-down placement.
        anchorView = anchor;
        CommentActionPopup.mode = mode;
        createPopup(context, null,anchor, listener, mode);

    }

    private static void createPopup(Context context, View parent, View anchor,
                                    final ActionListener listener,int mode) {
        // The layout is inflated with no parent; the PopupWindow below becomes its container.
        View view = LayoutInflater.from(context).inflate(R.layout.dickonline_popup, null, false);

        // Mode 1 swaps the first action's text and icon to the open-comment variants. Other modes
        // keep the layout's defaults, but both modes call onForbidComment.
        if(mode==1){
            TextView textView = view.findViewById(R.id.dickonline_item_forbidden_tv);
            textView.setText(context.getString(R.string.open_comment));
            ImageView imageView = view.findViewById(R.id.dickonline_item_forbidden_img);
            imageView.setImageResource(R.drawable.open_comment);
        }


        // The last argument makes the window focusable, which the key listener below needs in
        // order to receive the back key.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        //监听触屏事件
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((popup != null) && (popup.isShowing())) {
                    popup.dismiss(); //点击空白处时，隐藏掉pop窗口
                }
                // Returning false leaves the touch unconsumed after the dismiss.
                return false;
            }
        });

        //监听返回按钮事件
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key down, so a back press dismisses once rather than on both down
                // and up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popup.dismiss();
                    }
                }
                // Returns true for every key, so the content view consumes all key events while it
                // has focus, not only back.
                return true;
            }
        });
        // Parent is null only when the call came from showDropDown, which gives the drop-down 15
        // pixels up from the anchor's bottom edge. Otherwise the same screen-coordinate placement
        // as in show is used.
        if(parent==null){
            popup.showAsDropDown(anchor,0,-15);
        }else {
            int[] location = new int[2];

            /*获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值*/
            anchor.getLocationOnScreen(location);

            // 设置popupWindow显示位置(parent中的某个控件对齐方式,相对x偏移,相对y偏移)
            popup.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]+60);
        }



        // The click handlers are attached after the window is shown. Each one calls the listener
        // first and then dismisses.
        view.findViewById(R.id.dickonline_item_forbidden_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onForbidComment();
                popup.dismiss();
            }
        });

        view.findViewById(R.id.dickonline_item_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteItem();
                popup.dismiss();
            }
        });
    }

    /**
     * item操作接口
     */
    public interface ActionListener {

        // 禁止/开启评论
        void onForbidComment();

        void onDeleteItem();
    }
}
