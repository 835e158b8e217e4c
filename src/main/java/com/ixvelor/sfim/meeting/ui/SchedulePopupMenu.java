/*
 * Inflates a focusable menu popup that opens below an anchor view, offering a share-calendar entry
 * and a feedback entry, and returns the popup so the caller can dismiss it. Below Android N it
 * uses showAsDropDown; on N and later it reads the anchor's screen position and places the popup
 * at the anchor's left edge, directly under its bottom. Each entry starts its action and then
 * dismisses the popup.
 */
package com.ixvelor.sfim.meeting.ui;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.meeting.activity.ScheduleSharedActivity;
import com.ixvelor.sfim.utils.ServiceUtils;

public class SchedulePopupMenu {
    public static PopupWindow showMorePopup(final Activity activity, View rootView, View anchorView) {

        View view = LayoutInflater.from(activity).inflate(R.layout.pop_schedule_more, null, false);
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                true);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Touches that no clickable entry takes reach this listener and dismiss the popup;
        // returning false lets the event carry on.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        // The popup is focusable, so it receives key events here: back dismisses it, and every key
        // returns true, so no key passes through while the popup is open.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            popupWindow.dismiss();
                            return true;
                    }

                }
                return true;
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(anchorView, 0, 0);
        } else {
            int[] temp = new int[2];
            anchorView.getLocationOnScreen(temp);
            popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, temp[0], temp[1] + anchorView.getHeight() + 0);
        }
        view.findViewById(R.id.ll_schedule_share_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleSharedActivity.start(activity);
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.ll_schedule_advise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("Sc_feedback_tap");
                ServiceUtils.openFeedbackForm(activity, "schedule", "");
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }


}
