/*
 * Shows a small delete popup centred above an anchor view and reports a tap on it to a
 * DeleteListener. show caches one static PopupWindow per context. It drops the cache when the
 * context changes, builds a new popup through showDeletePopup when none exists, closes it when it
 * is already showing, and otherwise shows the cached one again at the new anchor. Every call
 * replaces the stored anchor and listener, and the click handler reads them at tap time.
 * Exceptions from both methods are caught and logged rather than thrown.
 */
package com.ixvelor.sfim.dickonline.popup;

import android.content.Context;
import android.util.Log;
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

public class CommentPopup {

    /**
     * Log tag used only for the exceptions caught in show and showDeletePopup.
     */
    public static final String TAG = "a";

    /**
     * Static, so the popup is reused while the same context is passed in; the delete listener is
     * the one passed on the latest call.
     */
    private static PopupWindow deletePopup;
    private static View anchorView;
    /**
     * Compared by reference, so only the exact same Context object allows the cached popup to be
     * reused.
     */
    private static Context popupContext;
    private static DeleteListener currentDeleteListener;

    public static void show(Context context, View anchor, DeleteListener deleteListener) {

        try {

            anchorView = anchor;
            currentDeleteListener = deleteListener;

            // Clears the field before dismissing, so the null check below builds a new popup for
            // the new context.
            if (deletePopup != null && popupContext != context) {
                PopupWindow stale = deletePopup;
                deletePopup = null;
                if (stale.isShowing()) {
                    stale.dismiss();
                }
            }
            popupContext = context;

            if (deletePopup == null) {
                showDeletePopup(context, anchor, deleteListener);
                return;
            }

            // A call made while the popup is showing only closes it, so a second tap on the anchor
            // acts as a close.
            if (deletePopup.isShowing()) {
                deletePopup.dismiss();
                return;
            }

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            View contentView = deletePopup.getContentView();
            int contentWidth = contentView.getMeasuredWidth();
            int contentHeight = contentView.getMeasuredHeight();
            // Centres the popup horizontally on the anchor. Example: an anchor at x=100 with width
            // 200 and content width 80 gives 100 + 100 - 40 = 160.
            int offsetX = location[0] + anchor.getWidth() / 2 - contentWidth / 2;
            // Puts the popup's bottom edge on the anchor's top edge. Example: an anchor at y=500
            // with content height 60 gives 440.
            int offsetY = location[1] - contentHeight;
            deletePopup.showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX, offsetY);

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    private static void showDeletePopup(final Context context, View anchor, final DeleteListener deleteListener) {

        try {
            View view = LayoutInflater.from(context).inflate(R.layout.dickonline_delete_comment, null, false);
            deletePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Measuring with 0 for both specs means unspecified size, so the content's natural
            // width and height are known before the first show. The reuse path in show also relies
            // on these values.
            view.measure(0, 0);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);

            //监听触屏事件
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if ((deletePopup != null) && (deletePopup.isShowing())) {
                        deletePopup.dismiss(); //点击空白处时，隐藏掉pop窗口
                    }
                    return false;
                }
            });

            //监听返回按钮事件
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            deletePopup.dismiss();
                        }
                    }
                    // Returns true for every key, so all key events are consumed while the content
                    // view has focus; back dismisses only on key down.
                    return true;
                }
            });

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            View contentView = deletePopup.getContentView();
            int contentWidth = contentView.getMeasuredWidth();
            int contentHeight = contentView.getMeasuredHeight();
            int offsetX = location[0] + anchor.getWidth() / 2 - contentWidth / 2;
            int offsetY = location[1] - contentHeight;
            deletePopup.showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX, offsetY);

            TextView delete = (TextView) view.findViewById(R.id.tv_delete);
            ImageView arrow = (ImageView) view.findViewById(R.id.iv_arrow);

            // A single handler serves both the text and the arrow, so tapping either one deletes.
            // It passes the popup's content view and the latest anchor, then dismisses.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is the one passed on the most recent call.
                    currentDeleteListener.onDelete(deletePopup.getContentView(), anchorView);
                    deletePopup.dismiss();
                }
            };
            delete.setOnClickListener(listener);
            arrow.setOnClickListener(listener);

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

    }

    public interface DeleteListener {
        void onDelete(View deletePopup, View anchor);
    }
}
