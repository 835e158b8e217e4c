/*
 * Loads one meeting in the background and hands the answer to the main thread. There it closes the
 * loading dialog, then shows a failure toast or opens MeetingDetailActivity with the join state
 * and the required flag. Every outcome, including a finishing activity, passes through the dismiss
 * first.
 */
package com.ixvelor.sfim.meeting.util;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.GetMeetingEvent;
import com.ixvelor.sfim.common.task.StringIntCallbackTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.meeting.activity.MeetingDetailActivity;
import com.ixvelor.sfim.meeting.model.MeetingListBean;

/**
 * Opens a meeting's detail screen after loading the meeting, so the screen gets the user's join
 * state. Closes the loading dialog a caller may have shown.
 */
public class MeetingNavigator {

    public static void openMeeting(final FragmentActivity activity, final String meetingId) {
        // Bound to the main looper, so the posted runnable may touch views and start activities
        // even though the callback runs off the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new StringIntCallbackTask(meetingId, new StringIntCallbackTask.Callback() {
            @Override
            public void onResult(final GetMeetingEvent event) {
                // The request answers on its background thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before any early return, so no outcome leaves the dialog open.
                        LoadingDialog.dismiss();
                        // A finishing activity gets neither a toast nor a new screen.
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (!event.success || event.meeting == null) {
                            ToastUtil.show(activity, activity.getString(R.string.get_data_failed));
                            return;
                        }
                        MeetingListBean meeting = event.meeting;
                        // The meeting's own join sign is used unless the current account is the
                        // meeting's creator.
                        String joinState = meeting.getJoinSign();
                        // The creator has always joined.
                        if (TextUtils.equals(AccountManager.getAccount(), meeting.getCreatorWorkNumber())) {
                            joinState = "Y";
                        }
                        // The id passed in, not one read from the response, opens the screen, and
                        // the required flag becomes "Y" or "N".
                        MeetingDetailActivity.start(activity, meetingId, joinState,
                                meeting.isRequired() ? "Y" : "N", "");
                    }
                });
            }
        }).execute();
    }
}
