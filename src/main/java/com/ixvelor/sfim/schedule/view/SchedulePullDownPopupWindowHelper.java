/*
 * Builds and toggles a drop-down menu from a shared, lazily created instance. A call while its
 * PopupWindow is showing dismisses it. Otherwise, with a non-empty list, it inflates one row per
 * item into a container, pre-selects rows whose type equals selectType, and shows the popup below
 * the anchor. Tapping a row dismisses and reports the item; a touch on the content root or the
 * back key also dismisses, and every dismissal calls the callback's onDismiss. The instance keeps
 * only the latest PopupWindow, so one menu is managed at a time.
 */
package com.ixvelor.sfim.schedule.view;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.schedule.item.SchedulePullDownItem;

import java.util.List;

public class SchedulePullDownPopupWindowHelper {
    private PopupWindow mPopupWindow;
    private static SchedulePullDownPopupWindowHelper mSchedulePullDownPopupWindowHelper;

    /**
     * Creates the shared instance on the first call and returns it afterwards.
     */
    public static SchedulePullDownPopupWindowHelper getInstance() {
        if (mSchedulePullDownPopupWindowHelper == null) {
            synchronized (SchedulePullDownPopupWindowHelper.class) {
                if (mSchedulePullDownPopupWindowHelper == null)
                    mSchedulePullDownPopupWindowHelper = new SchedulePullDownPopupWindowHelper();
            }
        }
        return mSchedulePullDownPopupWindowHelper;
    }

    public void createPopupWindow(Context context, View anchor, View root, List<SchedulePullDownItem> pullItems, SchedulePullDownCallBack callBack, int selectType) {
        // Calling again while the menu is open acts as a toggle and closes it without building
        // anything.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else if (pullItems == null || pullItems.isEmpty()) {
            return;
        } else {
            View popupWindow = LayoutInflater.from(context).inflate(R.layout.schedule_pull_down_menu_layout, null);
            LinearLayout llPullDown = (LinearLayout) popupWindow.findViewById(R.id.ll_schedule_pull_down);
            View popupItemView;
            TextView tvPullDown;
            for (int i = 0, size = pullItems.size(); i < size; i++) {
                SchedulePullDownItem menuItem = pullItems.get(i);
                popupItemView = LayoutInflater.from(context).inflate(R.layout.schedule_pull_down_menu_item, llPullDown, false);
                tvPullDown = (TextView) popupItemView.findViewById(R.id.tv_pull_down_menu_text);
                tvPullDown.setText(menuItem.getText());
                // Rows are matched by type, so several rows sharing the selected type are all
                // marked selected.
                if (menuItem.getType() == selectType) {
                    popupItemView.setSelected(true);
                }
                popupItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a null callback a row tap does nothing and the menu stays open.
                        if (callBack != null) {
                            mPopupWindow.dismiss();
                            // Dismissal runs first, so the callback's onDismiss is called before
                            // onTextClick receives the item.
                            callBack.onTextClick(menuItem);
                        }

                    }
                });
                llPullDown.addView(popupItemView);
            }
            // The last argument makes the popup focusable, so it takes key events such as the back
            // key below.
            mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setFocusableInTouchMode(true);

            mPopupWindow.setAnimationStyle(R.style.popupWindowUpAnim);

            // Only touches that reach the content root itself land here; returning false leaves
            // them unconsumed.
            popupWindow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    return false;
                }
            });

            popupWindow.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            mPopupWindow.dismiss();
                        }
                    }
                    // Every key event is consumed, not just the back key.
                    return true;
                }
            });
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (callBack != null) {
                        callBack.onDismiss();
                    }
                }
            });
            // Below API 24 the popup is anchored as a drop-down; from 24 on it is placed at the
            // anchor's screen position plus its height, so an anchor at y=200 and 48 px tall puts
            // the menu at y=248.
            if (Build.VERSION.SDK_INT < 24) {
                mPopupWindow.showAsDropDown(anchor);
            } else {
                int[] arr = new int[2];
                anchor.getLocationOnScreen(arr);
                mPopupWindow.showAtLocation(root, Gravity.NO_GRAVITY, arr[0], arr[1] + anchor.getHeight());
            }
        }
    }

    public interface SchedulePullDownCallBack {
        void onDismiss();

        void onTextClick(SchedulePullDownItem schedulePullDownItem);
    }

}
