/*
 * Gives the schedule tab fragments shared long-press actions for meetings and drafts. A meeting
 * long-press offers cancel; a recurring meeting then offers this occurrence or the whole series,
 * and both paths open MeetingCancelReasonActivity with "meetingid", "iscycle" and, for a series,
 * "cycleid". A draft long-press runs through a delete item and a confirm dialog to
 * deleteDraftRequest, which shows a loading dialog, runs FetchTask and logs analytics.
 * isScheduleTab tells a tab whether the schedule screen is in front.
 */
package com.ixvelor.sfim.schedule.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.task.FetchTask;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.dialog.ActionSheetDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.meeting.activity.MeetingCancelReasonActivity;

import java.util.HashMap;
import java.util.Map;

public class ScheduleTabBaseFragment extends TFragment {

    /**
     * Cancels a single meeting with "iscycle" false and no "cycleid" extra.
     */
    private void cancelMeeting(String meetingID) {
        Intent intent = new Intent();
        intent.putExtra("meetingid", meetingID);
        intent.putExtra("iscycle", false);
        MeetingCancelReasonActivity.start(getActivity(), intent);
    }

    private void cancleCycleMeeting(String meetingID, String cycleID) {
        Intent intent = new Intent();
        intent.putExtra("meetingid", meetingID);
        intent.putExtra("iscycle", true);
        intent.putExtra("cycleid", cycleID);
        MeetingCancelReasonActivity.start(getActivity(), intent);
    }

    /**
     * Both sheet items use the same meetingID. "This meeting" cancels it without the cycle ID,
     * while "all meetings" passes the cycleID with "iscycle" true.
     */
    protected void cancelCycleMeetingOption(final String meetingID, final String cycleID) {
        ActionSheetDialog dialog = new ActionSheetDialog(
                getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.addSheetItem(getResources().getString(R.string.delete_this_meeting),
                ActionSheetDialog.SheetItemColor.Black,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        cancelMeeting(meetingID);
                    }
                });
        dialog.addSheetItem(getResources().getString(R.string.delete_all_meeting),
                ActionSheetDialog.SheetItemColor.Black,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        cancleCycleMeeting(meetingID, cycleID);
                    }
                });
        dialog.show();
    }

    /**
     * The loading dialog is shown before FetchTask starts; analytics records the confirmed cancel
     * from the left-slide source.
     */
    protected void deleteDraftRequest(String id){
        LoadingDialog.show(getActivity(),getString(R.string.meeting_draft_delete));
        FetchTask fetchTask = new FetchTask(id);
        fetchTask.execute();
        Map<String,String> columns = new HashMap<>();
        columns.put("trgt","yes_ccl");
        columns.put("src","leftslide_ccl");
        Analytics.getInstance().sendEvent("draft_ccl_tap",columns);
    }

    /**
     * Deletion happens only after the user confirms the tip dialog; the string given to onConfirm
     * is not used.
     */
    protected void deleteDraftTip(final String id){

        DialogHelper.showSimpleTipDialog(getActivity(), getString(R.string.draft_confim_delete),new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String string) {
                // 草稿箱 删除草稿箱 点击删除
                deleteDraftRequest(id);
            }
        });
    }

    protected void handleDraftLongClick(final String id){
        ActionDialog dialog = new ActionDialog(getActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.addItem(getString(R.string.del), new ActionDialog.ActionCallback() {
                @Override
                public void onClick() {
                    deleteDraftTip(id);
                    Analytics.onEvent("clt_del_view");
                }
            });
        dialog.show();
    }

    /**
     * A recurring meeting with an empty cycleID falls back to a single cancel, since the series
     * choice needs an ID. The "clt_del_view" event is logged once the cancel item is tapped,
     * before any later choice.
     */
    protected void handleMeetingLongClick(final boolean isCycle, final String meeingID, final String cycleID) {

        ActionDialog dialog = new ActionDialog(getActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.addItem(getString(R.string.cancel),
                new ActionDialog.ActionCallback() {
                    @Override
                    public void onClick() {
                        if (isCycle && !TextUtils.isEmpty(cycleID)) {
                            cancelCycleMeetingOption(meeingID, cycleID);
                        } else {
                            cancelMeeting(meeingID);
                        }
                        Analytics.onEvent("clt_del_view");
                    }
                });
        dialog.show();

    }

    /**
     * Always true inside ScheduleCalendarActivity. Inside MainActivity it is true only when the
     * parent is a ScheduleMainFragment whose isCurrent() is true, and any other host or parent
     * gives false.
     */
    protected boolean isScheduleTab() {
        if ( getActivity() instanceof  ScheduleCalendarActivity) {
            return true;
        } else if ( getActivity() instanceof  MainActivity){
            Fragment parent = getParentFragment();
            if (parent instanceof  ScheduleMainFragment) {
                return ((ScheduleMainFragment) parent).isCurrent();
            }
        }
        return false;
    }
}
