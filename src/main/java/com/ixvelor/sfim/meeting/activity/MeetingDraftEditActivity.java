/*
 * Edits a saved meeting draft: it loads the draft by id, fills the form, and lets the user change
 * participants, times, recorder, room, meeting type and cycle settings before saving the draft
 * again or turning it into a meeting. onCreate must run initViews, then initData, then
 * bindListeners, because bindListeners attaches adapters that initData builds to grids that
 * initViews finds. Participant state lives in three lists: requiredParticipants and
 * optionalParticipants back the two grids, and mustParticipants is the combined list that gets
 * submitted. Background tasks are started with execute(), and results come back through the
 * EventBus onEventMainThread handlers at the end. Picker results from other activities come back
 * through onActivityResult, keyed by request code.
 */
package com.ixvelor.sfim.meeting.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.buddy.db.BuddyDao;
import com.ixvelor.sfim.common.adapter.HolderProvider;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.meeting.BoardroomUnlockEvent;
import com.ixvelor.sfim.common.eventbus.meeting.DraftEditEvent;
import com.ixvelor.sfim.common.eventbus.meeting.DraftTransferEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingDeleteEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingDetailEvent2;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingSaveEvent;
import com.ixvelor.sfim.common.task.FetchTask;
import com.ixvelor.sfim.common.task.MeetingSaveTask;
import com.ixvelor.sfim.common.task.MeetingUpdateTask;
import com.ixvelor.sfim.common.task.PublicStringTask;
import com.ixvelor.sfim.common.task.QuadIdTask;
import com.ixvelor.sfim.common.ui.dialog.ActionSheetDialog;
import com.ixvelor.sfim.common.ui.dialog.ConfirmDialog2;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.contactselector.activity.PersonSelectorActivity;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.meeting.item.ParticipantItem;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.meeting.ui.DateTimePickerDialog;
import com.ixvelor.sfim.meeting.ui.ExpandView;
import com.ixvelor.sfim.meeting.ui.MeetingPickerDialog;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;

import de.greenrobot.event.EventBus;

import evvirel.commons.ui.StateRestorable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingDraftEditActivity extends TActionBarActivity implements HolderProvider, ParticipantItem.OnParticipantClickListener {
    private final static String TAG = MeetingDraftEditActivity.class.getSimpleName();
    private View mustLayout;
    private View shouldLayout;
    private TeamInfoGridView mustGrid;
    private TeamInfoGridView shouldGrid;

    private EditText nameEdit;
    private TextView joinerText;
    private TextView startDateText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView endDateText;
    private EditText addressEdit;
    private EditText remarkEdit;
    /**
     * Epoch milliseconds for the meeting start; 0 means no start has been picked, and the end-time
     * picker checks for that before it accepts an end.
     */
    private long startTime;
    private long endTime;
    private TextView meetingTypeText;
    private LinearLayout saveDraftLayout;
    private LinearLayout createLayout;
    private TextView totalCountText;
    private TextView selectableCountText;
    private View chooseJoinerLayout;
    private View chooseSelectableLayout;
    private View startTimeLayout;
    private View endTimeLayout;
    /**
     * Reminder offset in milliseconds that is sent as the meeting's remind time; the default is 15
     * × 60 × 1000 = 900,000 ms, and setRemindOffset overwrites it.
     */
    private long remindTime = 15 * 60 * 1000;
    /**
     * mustParticipants is the combined participant list used for submission; initData seeds it
     * with only the creator, and selector results rebuild it as requiredParticipants followed by
     * optionalParticipants.
     */
    private ArrayList<ParticipantsBean> mustParticipants;
    private ArrayList<ParticipantsBean> requiredParticipants;
    private ArrayList<ParticipantsBean> optionalParticipants;
    private TeamMemberAdapter mustAdapter;
    private TeamMemberAdapter shouldAdapter;
    /**
     * Draft id read from the "draft" intent extra; it is sent as the meeting id on save and
     * create, and it is the id passed to deleteDraft.
     */
    private String draftId;

    private View recorderLayout;
    /**
     * Recorder's user id; it defaults to the current user's userId and is submitted in string
     * form, so 1024 becomes "1024".
     */
    private Long recorderUserId;
    private TextView recorderText;
    /**
     * One fifth of the screen width in pixels, so a 1080 px wide screen gives 216; setGridSize
     * uses it for each avatar column.
     */
    private int columnWidth;


    /**
     * Account ids of the cycle managers; initData seeds it with the current user's accid, and
     * buildCycleInfo joins the ids into one comma-separated string.
     */
    private List<String> cycleManagers;
    private TextView cycleSwitch;
    private View cycleLayout;
    private TextView roomSelectText;
    private View meetingTypeLayout;
    /**
     * Mirrors the selected state of cycleSwitch; it decides whether submissions carry cycle info
     * and whether the meeting-type picker is blocked.
     */
    private boolean cycleEnabled = false;
    private String cycleId;
    private ExpandView expandView;
    private View cycleItemLayout;
    private TextView cycleText;

    /**
     * Cycle code; showCycleSheet pairs "1" with the once_a_week label and "4" with the
     * once_two_week label.
     */
    private String cycleType;

    private View durationLayout;
    private TextView durationText;
    /**
     * One-based position in the duration_time array, kept as a string; setCycleLength stores index
     * + 1 and bindMeeting subtracts 1 to find the label again.
     */
    private String cycleLength;

    private View notificationLayout;
    private TextView notificationText;


    private String meetingRoomId;
    /**
     * True while a room is held; it blocks both time pickers, locks the address field and routes
     * saving and leaving through confirmation dialogs.
     */
    private boolean roomBooked = false;


    /**
     * Reminder offset that goes only into the cycle info; it stays 0 until setRemindOffset runs.
     */
    private long remindMillis = 0;
    /**
     * "1" or "2", matching items 0 and 1 of the meeting_action array; it stays null until a draft
     * or picker sets it.
     */
    private String meetingAction;

    /**
     * Latest success dialog; the event handlers attach their dismiss listener to it right after
     * showSuccessDialog assigns it, and onDestroy dismisses it if it is still showing.
     */
    private Dialog dialog;


    /**
     * Joins the ids with commas, so ["a", "b"] builds "a,b," and returns "a,b". An empty list
     * first gets the current user's accid added to that same list, so the caller's list, such as
     * cycleManagers, keeps that entry afterwards.
     */
    private String joinWorkNumbers(List<String> employeeNumbers) {
        StringBuffer workNumbers = new StringBuffer();
        if (employeeNumbers.size() == 0) {
            employeeNumbers.add(AccountManager.getCurrentUser().accid);
        }
        for (String workNumber : employeeNumbers) {
            workNumbers.append(workNumber);
            workNumbers.append(",");
        }
        // Drops the trailing comma. The list is never empty at this point, so len is at least 2 and
        // the substring cannot go negative.
        int len = workNumbers.toString().length();
        return workNumbers.toString().substring(0, len - 1);
    }

    /*
     * 弹出提醒菜单
     */
    private void showRemindPicker(int itemsId, final TextView textView) {
        // Shows the notification_time options; the chosen label is written to textView and its
        // index goes to setRemindOffset, which maps it to milliseconds.
        new MeetingPickerDialog(this,
                new MeetingPickerDialog.OnRemindTimeSelectedListener() {

                    @Override
                    public boolean onRemindTimeSelected(String text, int index) {
                        textView.setText(text);
                        setRemindOffset(index);
                        return false;
                    }
                }, itemsId, 2);
    }

    /**
     * 入口
     *
     * @param context
     */
    public static void start(Context context, String draftId) {
        // Puts the draft id under the "draft" extra, which initData reads back; a null or empty id
        // opens the form without loading anything.
        Intent intent = new Intent();
        intent.setClass(context, MeetingDraftEditActivity.class);
        intent.putExtra("draft", draftId);
        context.startActivity(intent);
    }

    private void bindMeeting(MeetingListBean meeting) {
        // Fills every form field from a fetched draft; the MeetingDetailEvent2 handler calls it
        // once the load succeeds.
        startTime = meeting.getExpectedStartTime();
        endTime = meeting.getExpectedEndTime();
        // Long.valueOf throws NumberFormatException when the recorder work number is null or not
        // numeric, so the server value must be a plain number.
        recorderUserId = Long.valueOf(meeting.getRecorderWorkNumber());
        nameEdit.setText(meeting.getMeetingName() != null ? meeting.getMeetingName() : "");
        // Puts the cursor at the end of the loaded text; addressEdit gets the same treatment
        // below.
        nameEdit.setSelection(nameEdit.getText().toString().length());
        addressEdit.setText(meeting.getMeetingRoom() != null ? meeting.getMeetingRoom() : "");
        addressEdit.setSelection(addressEdit.getText().toString().length());
        Date start = new Date(startTime);
        Date end = new Date(endTime);
        startDateText.setText(new SimpleDateFormat("yyyy-MM-dd E").format(start));
        startTimeText.setText(new SimpleDateFormat("HH:mm").format(start));
        endDateText.setText(new SimpleDateFormat("yyyy-MM-dd E").format(end));
        endTimeText.setText(new SimpleDateFormat("HH:mm").format(end));
        remarkEdit.setText(meeting.getMemo() != null ? meeting.getMemo() : "");
        // Action "1" shows the first meeting_action label and "2" shows the second; any other
        // value changes no label but is still stored by setMeetingAction.
        if (meeting.getMeetingAction() != null) {
            String[] actions = this.getResources().getStringArray(R.array.meeting_action);
            if (TextUtils.equals(meeting.getMeetingAction(), "1")) {
                meetingTypeText.setText(actions[0]);
            } else if (TextUtils.equals(meeting.getMeetingAction(), "2")) {
                meetingTypeText.setText(actions[1]);
            }
            setMeetingAction(meeting.getMeetingAction());
        }
        // The participant lists are replaced only when the draft has joiners; otherwise the
        // creator-only list from initData stays. The current account is marked attending ("Y") and
        // flagged as creator, other non-empty accounts get "P", and beans with an empty account
        // keep their status. Every bean goes into mustParticipants in server order while being
        // split into required and optional.
        if (meeting.joiners != null && meeting.joiners.size() > 0) {
            mustParticipants.clear();
            requiredParticipants.clear();
            optionalParticipants.clear();
            for (int i = 0; i < meeting.joiners.size(); i++) {
                ParticipantsBean bean = meeting.joiners.get(i);

                if (!TextUtils.isEmpty(bean.getAccount())) {
                    if (bean.getAccount().equals(AccountManager.getAccount())) {
                        bean.setAttendStatus("Y");
                        bean.setCreator(true);
                    } else {
                        bean.setAttendStatus("P");
                    }
                }

                if (bean.isRequired()) {
                    requiredParticipants.add(bean);
                } else {
                    optionalParticipants.add(bean);
                }
                mustParticipants.add(bean);
            }

            refreshJoinerCounts();
            loadRecorderName();
        }
        // For a cycle draft the switch and the expanded panel are turned on and the stored values
        // replace the defaults from initViews. A cycle type other than "1" or "4" is kept, but the
        // label is not changed.
        if (meeting.isCycle()) {
            cycleId = meeting.getCycleId();
            cycleEnabled = true;
            cycleSwitch.setSelected(true);
            expandView.setVisibility(View.VISIBLE);
            String cycleType = meeting.getCycleValue();
            String cycleLength = meeting.getCycleDuration();
            List<String> cycleManager = meeting.getCycleManager();
            if (!TextUtils.isEmpty(cycleType)) {
                this.cycleType = cycleType;
                if (TextUtils.equals(this.cycleType, "1")) {
                    cycleText.setText(getResources().getString(R.string.once_a_week));
                } else if (TextUtils.equals(this.cycleType, "4")) {
                    cycleText.setText(getResources().getString(R.string.once_two_week));
                }
            }
            if (!TextUtils.isEmpty(cycleLength)) {
                this.cycleLength = cycleLength;
                // A duration of "3" selects duration_time[2]; the stored value must lie between 1
                // and the array length, or the lookup throws.
                int time = Integer.valueOf(this.cycleLength) - 1;
                String[] duration_time = getResources().getStringArray(R.array.duration_time);
                durationText.setText(duration_time[time]);
            }
            // Managers are replaced only by a non-empty list, so an empty list from the server
            // keeps the current user that initData added.
            if (cycleManager != null && cycleManager.size() > 0) {
                cycleManagers.clear();
                cycleManagers.addAll(cycleManager);
            }
        } else {
            cycleSwitch.setSelected(false);
        }
        // A null room id or "0" leaves the form unbooked; any other id marks the room as held,
        // offers the cancel-booking label and locks the address field.
        meetingRoomId = meeting.getMeetingRoomId();
        if (meetingRoomId != null) {
            if (!meetingRoomId.equals("0")) {
                roomBooked = true;
                roomSelectText.setText(getString(R.string.cancle_book));
                addressEdit.setEnabled(false);
            }
        }
    }

    private void setGridSize(TeamMemberAdapter tAdapter, int columnWidth) {
        // Picks the grid by adapter identity and sizes it as a single row. The width is
        // columnWidth × count + 55 px, so 3 avatars at 216 px give 703 px. Every caller passes the
        // field columnWidth, which is also what setColumnWidth uses.
        TeamInfoGridView gridView = null;
        if (tAdapter == mustAdapter) {
            gridView = mustGrid;
        } else {
            gridView = shouldGrid;
        }
        if (gridView.getVisibility() != View.VISIBLE) {
            gridView.setVisibility(View.VISIBLE);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth * tAdapter.getCount() + 11 * 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(this.columnWidth);
        gridView.setStretchMode(GridView.NO_STRETCH);
        //noinspection ResourceType
        gridView.setNumColumns(tAdapter.getCount());
    }

    private void showDateTimePicker(final boolean startOrEnd) {
        // Opens the picker seeded with the current start time; both the start and end buttons use
        // the same seed.
        new DateTimePickerDialog(MeetingDraftEditActivity.this,
                new DateTimePickerDialog.OnConfirmListener() {

                    @Override
                    public boolean onConfirm(String date, String hour, String minute) {
                        long temp = 0;
                        // The first 11 characters must be the "yyyy年MM月dd日" part (4+1+2+1+2+1 = 11
                        // characters). If parsing fails, temp stays 0 and is used as the picked
                        // time.
                        String formattedHourTime = date.substring(0, 11);
                        formattedHourTime += " " + hour + ":" + minute;
                        try {
                            temp = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(formattedHourTime).getTime();
                        } catch (ParseException e) {
                            Log.e(TAG, e.getMessage());
                        }
                        if (startOrEnd) {
                            // Picking a start also resets the end to exactly one hour later
                            // (3,600,000 ms), so 09:30 gives 10:30 and any earlier end choice is
                            // discarded.
                            startTime = temp;
                            Date start = new Date(startTime);
                            startDateText.setText(new SimpleDateFormat("yyyy-MM-dd E").format(start));
                            startTimeText.setText(new SimpleDateFormat("HH:mm").format(start));
                            endTime = startTime + 60 * 60 * 1000;
                            Date end = new Date(endTime);
                            endDateText.setText(new SimpleDateFormat("yyyy-MM-dd E").format(end));
                            endTimeText.setText(new SimpleDateFormat("HH:mm").format(end));
                            Analytics.onEvent("sched_starttime_tap");
                        } else {
                            // An end time is refused while no start exists, and the toast asks for
                            // the start first.
                            if (startTime == 0) {
                                ToastUtil.show(MeetingDraftEditActivity.this,
                                        getResources().getString(R.string.select_meeting_start_time));
                                return false;
                            }
                            endTime = temp;
                            Date end = new Date(endTime);
                            endDateText.setText(new SimpleDateFormat("yyyy-MM-dd E").format(end));
                            endTimeText.setText(new SimpleDateFormat("HH:mm").format(end));
                        }
                        return false;
                    }
                }).setTimestamp(startTime);
    }

    /**
     * 判断结束时间是不是比开始时间大一天
     *
     * @param endTime
     * @return
     */
    private boolean isCrossDay(long endTime) {
        // Only the DAY_OF_YEAR values in the default time zone are compared. A start on day 100 at
        // 23:00 and an end on day 101 at 00:30 give 1, so the result is true. Any nonzero
        // difference, negative ones included, counts as a different day.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startTime);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(endTime);
        int dateCount = end.get(Calendar.DAY_OF_YEAR) - start.get(Calendar.DAY_OF_YEAR);
        if (dateCount != 0) {
            return true;
        } else {
            return false;
        }
    }

    private void setCycleLength(int index) {
        // Index 0 from the duration picker becomes "1", which bindMeeting maps back to index 0.
        this.cycleLength = String.valueOf(index + 1);
    }

    /**
     * 弹出会议类型菜单
     *
     * @param itemsId
     * @param textView
     */
    private void showActionPicker(int itemsId, final TextView textView) {
        // Picker index 1 stores action "2"; every other index stores "1".
        new MeetingPickerDialog(this,
                new MeetingPickerDialog.OnRemindTimeSelectedListener() {

                    @Override
                    public boolean onRemindTimeSelected(String text, int index) {
                        textView.setText(text);
                        String action = "1";
                        if (index == 1) {
                            action = "2";
                        }
                        setMeetingAction(action);
                        return false;
                    }
                }, itemsId, 0);
    }

    /*
     * 选择参会人员
     */
    private void selectParticipants(String alreadyType) {
        // "M" collects the required accounts with module type 4, and "O" collects the optional
        // accounts with module type 5, skipping the current user's accid. Any other value leaves
        // type 0 and an empty list. The type is passed to startSelector, and onActivityResult
        // handles the required and optional results under codes 4 and 5.
        int moduletype = 0;
        List<String> accountList = new ArrayList<String>();

        if (alreadyType.equals("M")) {
            moduletype = 4;
            if (requiredParticipants.size() > 0) {
                for (int i = 0; i < requiredParticipants.size(); i++) {
                    String account = requiredParticipants.get(i).getAccount();
                    if (!account.equals(AccountManager.getCurrentUser().accid)) {
                        accountList.add(account);
                    }
                }
            }
        } else if (alreadyType.equals("O")) {

            moduletype = 5;
            if (optionalParticipants.size() > 0) {
                for (int i = 0; i < optionalParticipants.size(); i++) {
                    String account = optionalParticipants.get(i).getAccount();
                    if (!account.equals(AccountManager.getCurrentUser().accid)) {
                        accountList.add(account);
                    }
                }
            }
        }
        PersonSelectorActivity.PersonSelectorOption option = new PersonSelectorActivity.PersonSelectorOption();
        option.alreadySelectedAccounts = (ArrayList<String>) accountList;
        int num = 500;
        option.maxNum = num - accountList.size();
        option.filterType = 1;
        option.memo = String.valueOf(moduletype);
        ContactFrameActivity.startSelector(this, moduletype, getString(R.string.select_contact), 3, true, false);
    }

    private void bindDeleteClick() {
        // Adds a delete action to the action bar; after confirmation it sends the draft_ccl_tap
        // analytics event with its two parameters and then deletes the draft id.
        ActionBarRightViews.addRightTextView(this, getString(R.string.del)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogHelper.showSimpleTipDialog(MeetingDraftEditActivity.this, getString(R.string.draft_confim_delete), new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        Map<String, String> map = new HashMap<>();
                        map.put("trgt", "yes_ccl");
                        map.put("src", "modify_ccl");
                        Analytics.getInstance().sendEvent("draft_ccl_tap", map);
                        deleteDraft(draftId);
                    }
                });
            }
        });
    }

    private void showSuccessDialog(int hint) {
        // Half the screen width is used both as the dialog's minimum width and as its window
        // height, so a 1080 px screen gives 540 × 540.
        int height = (int) (ScreenUtil.getScreenWidth() * 0.5);
        dialog = new Dialog(this, R.style.finished_dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.sharefinished_dialog, null);
        view.setMinimumWidth(height);
        ImageView tipIv = (ImageView) view.findViewById(R.id.tipIv);
        tipIv.setImageResource(R.drawable.finished);
        TextView tipTv = (TextView) view.findViewById(R.id.tipTv);
        tipTv.setText(getString(hint));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = height;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCancelable(true);
        dialog.show();
        // 1.5秒后自动关闭
        DelayedHandlerHelper.getHandler(this).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 1500);
    }

    private void showDurationPicker(int itemsId, final TextView textView) {
        // Shows the duration_time options; the label goes to textView and the index is stored
        // one-based through setCycleLength.
        new MeetingPickerDialog(this,
                new MeetingPickerDialog.OnRemindTimeSelectedListener() {

                    @Override
                    public boolean onRemindTimeSelected(String text, int index) {
                        textView.setText(text);
                        setCycleLength(index);
                        return false;
                    }
                }, itemsId, 0);
    }

    private void setMeetingAction(String meetingAction) {
        this.meetingAction = meetingAction;
    }

    private void bindListeners() {
        // Both participant rows behave the same way. With more than the creator in
        // mustParticipants, the full list, recorder and cycle managers go to
        // AttendeeCatogeryActivity; with only the creator, the selector opens directly for the
        // tapped group.
        chooseJoinerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mustParticipants.size() > 1) {
                    AttendeeCatogeryActivity.start(MeetingDraftEditActivity.this, mustParticipants, draftId,
                            AccountManager.getCurrentUser().userId, recorderUserId, buildCycleParticipants(),
                            "draft_edit", cycleEnabled);
                } else {
                    selectParticipants("M");
                }
            }
        });
        startTimeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // While a room is held, the times come from the booking, so tapping either time
                // row only shows a tip.
                if (roomBooked) {
                    DialogHelper.showFinishedToast(MeetingDraftEditActivity.this, getString(R.string.cancel_reserve_room_tip), null);
                } else {
                    showDateTimePicker(true);
                }

            }
        });
        chooseSelectableLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mustParticipants.size() > 1) {
                    AttendeeCatogeryActivity.start(MeetingDraftEditActivity.this, mustParticipants, draftId,
                            AccountManager.getCurrentUser().userId, recorderUserId, buildCycleParticipants(),
                            "draft_edit", cycleEnabled);
                } else {
                    selectParticipants("O");
                }

            }
        });
        endTimeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (roomBooked) {
                    DialogHelper.showFinishedToast(MeetingDraftEditActivity.this, getString(R.string.cancel_reserve_room_tip), null);
                } else {
                    showDateTimePicker(false);
                }

            }
        });
        // 创建会议
        createLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createMeeting();
            }
        });

        saveDraftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });
        // 设置会议类型
        meetingTypeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cycle meetings support only action "1", so the type picker is blocked while the
                // cycle switch is on.
                if (cycleEnabled) {
                    ToastUtil.show(MeetingDraftEditActivity.this, R.string.unsupport_cycle_net_meeting);
                } else {
                    showActionPicker(R.array.meeting_action, meetingTypeText);
                }
            }
        });
        // The type row stays enabled, so its listener fires on the first tap.
        meetingTypeLayout.setEnabled(true);
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        remarkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        mustGrid.setSelector(com.zenrinex.avchat.R.color.transparent);
        mustGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the adapter is told to redraw so the visible avatars are
                // rebound.
                if (scrollState == SCROLL_STATE_IDLE) {
                    mustAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        mustGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions index straight into requiredParticipants because mustAdapter
                // wraps that list.
                ParticipantsBean bean = requiredParticipants.get(position);
                MyContactDetail.start(MeetingDraftEditActivity.this, bean.getAccount());
            }
        });
        mustAdapter.setDeptSelectListener(this);
        mustGrid.setAdapter(mustAdapter);

        shouldGrid.setSelector(com.zenrinex.avchat.R.color.transparent);
        shouldGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    shouldAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        shouldGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map into optionalParticipants, the list shouldAdapter wraps.
                ParticipantsBean bean = optionalParticipants.get(position);
                MyContactDetail.start(MeetingDraftEditActivity.this, bean.getAccount());
            }
        });
        shouldAdapter.setDeptSelectListener(this);
        shouldGrid.setAdapter(shouldAdapter);

        cycleSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the cycle state and the expanded panel, and hides the room button while
                // cycle is on. Turning cycle on with a held room runs queryRoomSchedule for that
                // room. Turning it on also forces action "1" through resetMeetingAction, matching
                // the rule in submitMeeting.
                if (v.isSelected()) {
                    v.setSelected(false);
                    cycleEnabled = false;
                    expandView.collapse();
                    roomSelectText.setVisibility(View.VISIBLE);
                    expandView.setVisibility(View.GONE);
                } else {
                    v.setSelected(true);
                    cycleEnabled = true;
                    expandView.expand();
                    roomSelectText.setVisibility(View.GONE);
                    if (roomBooked) {
                        queryRoomSchedule();
                    }
                    expandView.setVisibility(View.VISIBLE);
                }
                if (cycleEnabled) {
                    resetMeetingAction();
                }
            }
        });

        cycleItemLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the two-option cycle sheet, which sets cycleType and its label together.
                showCycleSheet();
            }
        });

        durationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the cycle length changes here; the duration label is updated by the picker
                // callback.
                showDurationPicker(R.array.duration_time, durationText);
            }
        });

        notificationLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reminder chosen here updates both remindTime and remindMillis through
                // setRemindOffset.
                showRemindPicker(R.array.notification_time,
                        notificationText);
            }
        });
        recorderLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Long> list = new ArrayList<>();
                if (recorderUserId != null) {
                    list.add(recorderUserId);
                }
                // The recorder selector is started with 3, the request code that
                // onActivityResult's recorder branch handles.
                ContactFrameActivity.startSelector(MeetingDraftEditActivity.this, 3, getString(R.string.select_contact),
                        1, false, false);
            }
        });

        roomSelectText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a held room, confirming runs queryRoomSchedule for that room. Without one,
                // the booking screen opens at startTime with a 30-minute span (1,800,000 ms), and
                // its result comes back under request code 272.
                if (roomBooked) {
                    ConfirmDialog2.OnActionListener listener = new ConfirmDialog2.OnActionListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            queryRoomSchedule();
                        }
                    };
                    ConfirmDialog2 confirm = ConfirmDialog2.build(MeetingDraftEditActivity.this, null, getString(R.string.confirm_cancle_bool), true, listener);
                    confirm.show();
                } else {
                    Analytics.onEvent("sched_room_tap");
                    MeetingRoomBookActivity.start(MeetingDraftEditActivity.this, startTime, 30 * 60 * 1000);
                }

            }
        });
    }

    private void setRemindOffset(int index) {
        // Maps the picker index to milliseconds: 0 → 0, 1 → 900,000, 2 → 3,600,000, 3 →
        // 86,400,000, 4 → 172,800,000, 5 → 259,200,000. Every product fits in an int, whose
        // maximum is 2,147,483,647. An unknown index returns early and leaves both fields
        // unchanged.
        long remindOffset = 0;
        switch (index) {
            case 0:
                remindOffset = 0;
                break;
            case 1://15分钟
                remindOffset = 15 * 60 * 1000;
                break;
            case 2:
                remindOffset = 60 * 60 * 1000;
                break;
            case 3://1天
                remindOffset = 24 * 60 * 60 * 1000;
                break;
            case 4://2天
                remindOffset = 2 * 24 * 60 * 60 * 1000;
                break;
            case 5://3天
                remindOffset = 3 * 24 * 60 * 60 * 1000;
                break;
            default:
                return;
        }
        this.remindMillis = remindOffset;
        this.remindTime = remindOffset;
    }

    private void deleteDraft(String meetingId) {
        // Shows the loading dialog and starts FetchTask with the id; the MeetingDeleteEvent
        // handler dismisses that dialog.
        LoadingDialog.show(this, "");
        new FetchTask(meetingId).execute();
    }

    private void initData() {
        // The adapters wrap requiredParticipants and optionalParticipants directly, so later code
        // changes the lists and calls notifyDataSetChanged instead of building new adapters.
        // mustParticipants starts with the creator alone, which is why the participant rows
        // compare its size against 1.
        mustParticipants = new ArrayList<>();
        requiredParticipants = new ArrayList<>();
        optionalParticipants = new ArrayList<>();
        // 默认创建人
        cycleManagers = new ArrayList<>();
        cycleManagers.add(AccountManager.getCurrentUser().accid);
        ParticipantsBean creator = new ParticipantsBean(1, AccountManager.getCurrentUser().accid, false);
        mustParticipants.add(creator);
        mustAdapter = new TeamMemberAdapter(this, requiredParticipants, this, null, null);
        shouldAdapter = new TeamMemberAdapter(this, optionalParticipants, this, null, null);
        recorderUserId = AccountManager.getCurrentUser().userId;

        draftId = getIntent().getStringExtra("draft");
        // The draft is loaded only when an id was passed; the MeetingDetailEvent2 handler
        // dismisses the loading dialog and binds the result.
        if (!TextUtils.isEmpty(draftId)) {
            LoadingDialog.show(this, getString(R.string.loading));
            new PublicStringTask(draftId).execute();
        }
    }

    private void initViews() {
        // Sets the cycle defaults (type "1", length "1", with their labels) that bindMeeting may
        // later replace. The room button starts hidden, and the cycle switch shows it when cycle
        // is turned off.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        columnWidth = dm.widthPixels / 5;
        nameEdit = (EditText) findViewById(R.id.meeting_name);
        joinerText = (TextView) findViewById(R.id.meeting_joiner);
        startDateText = (TextView) findViewById(R.id.tv_meeting_start_time);
        startTimeText = (TextView) findViewById(R.id.tv_meeting_start_time_hour);
        endDateText = (TextView) findViewById(R.id.tv_meeting_end_time);
        endTimeText = (TextView) findViewById(R.id.tv_meeting_end_time_hour);
        addressEdit = (EditText) findViewById(R.id.meeting_addr);
        remarkEdit = (EditText) findViewById(R.id.meeting_remark);
        meetingTypeText = (TextView) findViewById(R.id.meeting_type_text);
        saveDraftLayout = (LinearLayout) findViewById(R.id.ll_save_draft);
        createLayout = (LinearLayout) findViewById(R.id.ll_meeting_create);
        totalCountText = (TextView) findViewById(R.id.meeting_joiner_total_count);
        selectableCountText = (TextView) findViewById(R.id.meeting_joiner_selectable_count);
        chooseJoinerLayout = findViewById(R.id.choose_joiner);
        chooseSelectableLayout = findViewById(R.id.choose_joiner_selectable);
        startTimeLayout = findViewById(R.id.ll_meeting_start_time);
        recorderLayout = findViewById(R.id.choose_joiner_recorder);
        meetingTypeLayout = findViewById(R.id.meeting_type);
        endTimeLayout = findViewById(R.id.ll_meeting_end_time);
        mustLayout = findViewById(R.id.meeting_create_must_layout);
        shouldLayout = findViewById(R.id.meeting_create_should_layout);
        mustGrid = (TeamInfoGridView) findViewById(R.id.meeting_create_must);
        shouldGrid = (TeamInfoGridView) findViewById(R.id.meeting_create_should);
        cycleSwitch = (TextView) findViewById(R.id.meeting_cycle_tv);

        expandView = (ExpandView) findViewById(R.id.expand_layout);
        cycleItemLayout = expandView.findViewById(R.id.expand_meeting_cycle_layout);
        durationLayout = expandView.findViewById(R.id.expand_meeting_duration_layout);
        notificationLayout = findViewById(R.id.meeting_notification_layout);

        cycleText = (TextView) expandView.findViewById(R.id.meeting_cycle_text);

        cycleText.setText(getResources().getText(R.string.once_a_week));
        cycleType = "1";
        durationText = (TextView) expandView.findViewById(R.id.meeting_duration_text);
        durationText.setText(getResources().getText(
                R.string.cycle_meeting_defalultlen));
        cycleLength = "1";

        notificationText = (TextView) findViewById(R.id.meeting_notification_tv);

        recorderText = (TextView) findViewById(R.id.meeting_joiner_recorder);
        DisplayMetrics dp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dp);
        columnWidth = dp.widthPixels / 5;
        cycleLayout = findViewById(R.id.cycle_layout);
        roomSelectText = (TextView) findViewById(R.id.meeting_room_select_tv);

        roomSelectText.setVisibility(View.GONE);
        mustLayout = findViewById(R.id.meeting_create_must_layout);
        shouldLayout = findViewById(R.id.meeting_create_should_layout);
        mustGrid = (TeamInfoGridView) findViewById(R.id.meeting_create_must);
        shouldGrid = (TeamInfoGridView) findViewById(R.id.meeting_create_should);
    }

    /**
     * 提交会议信息
     */
    private void submitMeeting() {
        // Saves the draft. A blank address is sent as the meeting_undetermined text, and the
        // meeting type and source values are fixed.
        MeetingListBean meeting = new MeetingListBean();
        String remark = remarkEdit.getText().toString();
        meeting.setMeetingId(draftId);
        meeting.setMeetingName(nameEdit.getText().toString().trim());
        meeting.setMeetingRoom(TextUtils.isEmpty(addressEdit.getText().toString()) ? getString(R.string.meeting_undetermined) : addressEdit.getText().toString());
        meeting.setExpectedStartTime(startTime);
        meeting.setExpectedEndTime(endTime);
        meeting.setMeetingType("QI_TA_HUI_YI");
        meeting.setMemo(remark);
        meeting.setCycle(cycleEnabled);
        // Sends remindTime, 15 minutes unless a reminder was picked; the pick also goes into the
        // cycle info, as remindMillis.
        meeting.setRemindTime(String.valueOf(remindTime));
        meeting.setMeetingMethodSource("3");
        meeting.setMeetingAction(meetingAction);
        if (cycleEnabled) {
            meeting.setCycleId(cycleId);
            JSONObject cycleInfo = buildCycleInfo();
            if (cycleId != null) {
                cycleInfo.put("cycleId", cycleId);
            }
            meeting.setCycleInfo(cycleInfo);
        }
        meeting.attendeeUser = new JSONArray();

        // The recorder must be a required joiner. A participant whose account equals the recorder
        // id as a string is marked required; otherwise a new required bean with status "P" is
        // appended. A null recorderUserId becomes the string "null". The marking changes the
        // shared beans even if the checks below then stop the save.
        List<ParticipantsBean> joiners = new ArrayList<>();
        boolean have = false;
        for (int i = 0; i < mustParticipants.size(); i++) {
            ParticipantsBean bean = mustParticipants.get(i);
            if (bean.getAccount() != null && bean.getAccount().equals("" + recorderUserId)) {
                have = true;
                bean.setRequired(true);
            }

            joiners.add(bean);
        }
        if (!have) {
            ParticipantsBean copy = new ParticipantsBean(1, "" + recorderUserId, false);
            copy.setAttendStatus("P");
            copy.setRequired(true);
            joiners.add(copy);
        }
        meeting.joiners = joiners;

        meeting.setRecorderWorkNumber("" + recorderUserId);
        if (meetingRoomId != null) {
            meeting.setMeetingRoomId(meetingRoomId);
        }

        // The save needs a non-empty trimmed name, must not combine cycle with action "2", and
        // needs the start before the end. The save button stays disabled until a failed
        // DraftEditEvent re-enables it.
        if (meeting.getMeetingName() != null && !"".equals(meeting.getMeetingName())) {
            if (cycleEnabled && TextUtils.equals("2", meetingAction)) {
                ToastUtil.show(MeetingDraftEditActivity.this, R.string.unsupport_cycle_net_meeting);
                return;
            }
            if (startTime < endTime) {
                LoadingDialog.show(this, null);
                saveDraftLayout.setEnabled(false);
                new MeetingUpdateTask(meeting).execute();
            } else {
                ToastUtil.show(MeetingDraftEditActivity.this, R.string.start_time_tip);
            }
        } else {
            ToastUtil.show(MeetingDraftEditActivity.this,
                    getString(R.string.enter_meeting_name));
        }
    }

    private void onSaveClick() {
        // With a held room, the user confirms through a dialog before the draft is saved; without
        // one, the draft is saved at once.
        if (roomBooked) {
            DialogHelper.showSaveDraftDialog(this, getString(R.string.meeting_save_draft), "",
                    new DialogHelper.TwoButtonListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            submitMeeting();
                        }
                    });
        } else {
            submitMeeting();
        }
    }

    /**
     * 创建会议信息
     */
    private void createMeeting() {
        // Creates the meeting. Unlike submitMeeting, it runs validateInput first and sends the
        // trimmed address without a placeholder. The create button is disabled until a failed
        // DraftTransferEvent re-enables it. Recorder handling matches submitMeeting.
        if (!validateInput()) {
            return;
        }
        String remark = remarkEdit.getText().toString();
        MeetingListBean meeting = new MeetingListBean();

        meeting.setMeetingId(draftId);
        meeting.setMeetingName(nameEdit.getText().toString().trim());
        meeting.setMeetingRoom(addressEdit.getText().toString().trim());
        meeting.setExpectedStartTime(startTime);
        meeting.setExpectedEndTime(endTime);
        meeting.setMeetingType("QI_TA_HUI_YI");
        meeting.setMemo(remark);
        meeting.setCycle(cycleEnabled);
        meeting.setRemindTime(String.valueOf(remindTime));
        meeting.setMeetingMethodSource("3");
        meeting.setMeetingAction(meetingAction);
        if (cycleEnabled) {
            meeting.setCycleId(cycleId);
            JSONObject cycleInfo = buildCycleInfo();
            if (cycleId != null) {
                cycleInfo.put("cycleId", cycleId);
            }
            meeting.setCycleInfo(cycleInfo);
        }
        meeting.attendeeUser = new JSONArray();

        List<ParticipantsBean> joiners = new ArrayList<>();
        boolean have = false;
        for (int i = 0; i < mustParticipants.size(); i++) {
            ParticipantsBean bean = mustParticipants.get(i);
            if (bean.getAccount().equals("" + recorderUserId)) {
                have = true;
                bean.setRequired(true);
            }

            joiners.add(bean);
        }
        if (!have) {
            ParticipantsBean copy = new ParticipantsBean(1, "" + recorderUserId, false);
            copy.setAttendStatus("P");
            copy.setRequired(true);
            joiners.add(copy);
        }
        meeting.joiners = joiners;

        meeting.setRecorderWorkNumber("" + recorderUserId);
        if (meetingRoomId != null) {
            meeting.setMeetingRoomId(meetingRoomId);
        }
        LoadingDialog.show(this, null);
        createLayout.setEnabled(false);
        new MeetingSaveTask(meeting).execute();
    }

    /**
     * 提交循环参会信息
     *
     * @return
     */
    private JSONObject buildCycleInfo() {
        // Builds the cycle payload. The managers are joined, so ["a", "b"] gives "a,b", and an
        // empty list becomes the current user through joinWorkNumbers. The reminder here comes
        // from remindMillis, which is 0 until a reminder is picked.
        JSONObject obj = new JSONObject();
        obj.put("managerWorkernumbers", joinWorkNumbers(cycleManagers));
        obj.put("cycleType", cycleType);
        obj.put("cycleLength", cycleLength);
        obj.put("remindTime", String.valueOf(remindMillis));
        return obj;
    }

    /**
     * 检验是否全部填写
     *
     * @return
     */
    private boolean validateInput() {
        // Checks run in a fixed order and the first failure shows its toast. With cycle on, the
        // cycle and duration labels must be non-empty; those labels start non-empty from
        // initViews. Then the name, start date, end date, same day, a future start and start
        // before end are checked in turn.
        String nameStr = nameEdit.getText().toString().trim();
        String startDateStr = startDateText.getText().toString();
        String endDateStr = endDateText.getText().toString();
        String Str = addressEdit.getText().toString();
        String endTimeStr = cycleText.getText().toString();
        String durationTimeStr = durationText.getText().toString();

        boolean flagName = nameStr != null && !"".equals(nameStr) ? true : false;
        boolean flagStartTime = startDateStr != null && !"".equals(startDateStr) ? true : false;
        boolean flagEndTime = endDateStr != null && !"".equals(endDateStr) ? true : false;
        boolean flagCircle = endTimeStr != null && !"".equals(endTimeStr) ? true : false;
        boolean flagDurationTime = durationTimeStr != null && !"".equals(durationTimeStr) ? true : false;
        if (cycleEnabled) {
            if (!flagCircle) {
                Toast.makeText(MeetingDraftEditActivity.this,
                        getString(R.string.select_cyclemeeting_value), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!flagDurationTime) {
                Toast.makeText(MeetingDraftEditActivity.this,
                        getString(R.string.select_cyclemeeting_duration), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        String text = "";
        if (!flagName) {
            text = getString(R.string.enter_meeting_name);
        } else if (!flagStartTime) {
            text = getString(R.string.select_meeting_start_time);
        } else if (!flagEndTime) {
            text = getString(R.string.select_meeting_end_time);
        } else if (isCrossDay(endTime)) {
            text = getString(R.string.meeting_over_day);
        } else if (isStartInPast()) {
            text = getString(R.string.start_time_limit);
        } else if (isEndBeforeStart()) {
            text = getString(R.string.start_time_tip);
        } else {
            return true;
        }
        Toast.makeText(MeetingDraftEditActivity.this, text, Toast.LENGTH_SHORT).show();
        return false;
    }


    private boolean isEndBeforeStart() {
        // Equal times count as invalid, so a zero-length meeting is rejected.
        if (startTime >= endTime) {
            return true;
        }
        return false;
    }


    private boolean isStartInPast() {
        // A start equal to the current time already counts as past.
        if (startTime <= System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    private void showCycleSheet() {
        // The weekly item stores "1" and the every-two-weeks item stores "4", each together with
        // its label; cancelling changes nothing.
        new ActionSheetDialog(MeetingDraftEditActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem(getResources().getString(R.string.once_a_week),
                        ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                cycleText.setText(getResources().getString(R.string.once_a_week));
                                cycleType = "1";
                            }
                        })
                .addSheetItem(getResources().getString(R.string.once_two_week),
                        ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                cycleText.setText(getResources().getString(R.string.once_two_week));
                                cycleType = "4";
                            }
                        }).show();

    }

    private void refreshJoinerCounts() {
        // Both counts use the total_person format. A group with members becomes visible and is
        // resized to its count, and an empty group's section is hidden.
        int must = requiredParticipants.size();
        int should = optionalParticipants.size();
        totalCountText.setText(String.format(getString(R.string.total_person), must));
        selectableCountText.setText(String.format(getString(R.string.total_person), should));
        if (must > 0) {
            mustLayout.setVisibility(View.VISIBLE);
            mustAdapter.notifyDataSetChanged();
            setGridSize(mustAdapter, columnWidth);
        } else {
            mustLayout.setVisibility(View.GONE);
        }
        if (should > 0) {
            shouldLayout.setVisibility(View.VISIBLE);
            shouldAdapter.notifyDataSetChanged();
            setGridSize(shouldAdapter, columnWidth);
        } else {
            shouldLayout.setVisibility(View.GONE);
        }
    }

    private void loadRecorderName() {
        // The local BuddyDao is tried first. On a miss, the remote query fills the name only when
        // the first result has a non-empty accid, and a failed query shows the raw id. A null
        // recorder leaves the label unchanged.
        if (recorderUserId != null) {
            Buddy buddy = BuddyDao.getInstance().getByFriendId("" + recorderUserId);
            if (buddy == null) {
                CommonHelper.queryBuddyDetailByUserId(this, recorderUserId, new BuddyCallback<List<Buddy>>() {
                    @Override
                    public void onSuccess(List<Buddy> data) {
                        if (data == null || data.isEmpty()) {
                            return;
                        }
                        Buddy item = data.get(0);
                        if (item == null || TextUtils.isEmpty(item.accid)) {
                            return;
                        }
                        recorderText.setText(BuddyManager.getInstance().getDisplayName(recorderUserId));
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        recorderText.setText("" + String.valueOf(recorderUserId));
                    }
                });
            } else {
                recorderText.setText(BuddyManager.getInstance().getDisplayName(buddy.getUserId()));
            }
        }
    }

    private ArrayList<ParticipantsBean> buildCycleParticipants() {
        // Wraps each cycle manager account in a bean with status "V" for the attendee screen; a
        // null or empty list gives an empty result.
        ArrayList<ParticipantsBean> managerBeans = new ArrayList<>();
        if (cycleManagers != null && !cycleManagers.isEmpty()) {
            for (int i = 0; i < cycleManagers.size(); i++) {
                ParticipantsBean manager = new ParticipantsBean(1, cycleManagers.get(i), false);
                manager.setAttendStatus("V");
                managerBeans.add(manager);
            }
        }
        return managerBeans;
    }

    private void resetMeetingAction() {
        // Sets action "1" and shows the first meeting_action label, keeping the stored code and
        // the label in step.
        setMeetingAction("1");
        meetingTypeText.setText(getResources().getStringArray(R.array.meeting_action)[0]);
    }

    private void queryRoomSchedule() {
        // One Date object is reused: it is formatted for the start's date and time, then moved to
        // endTime with setTime. A start of 09:00 and an end of 10:30 send "09:00" and "10:30" on
        // the start's date. Only the start's date is sent.
        Date date = new Date(startTime);
        String queryDate = new SimpleDateFormat("yyyy-MM-dd")
                .format(date);
        String queryFrom = new SimpleDateFormat("HH:mm").format(date);
        date.setTime(endTime);
        String queryTo = new SimpleDateFormat("HH:mm").format(date);
        new QuadIdTask(queryDate, queryFrom, queryTo, meetingRoomId).execute();
    }


    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position, Object obj) {
        return 0;
    }


    @Override
    public boolean isItemEnabled(int position) {
        return false;
    }

    @Override
    public ItemHolder createHolder(int position, Object type) {
        return new ParticipantItem(this);
    }

    @Override
    public void onParticipantSelected(String account) {
        // Accounts prefixed "external_" show a tip instead of opening a contact page.
        if (account.startsWith("external_")) {
            DialogHelper.showFinishedToast(this, getString(R.string.external_member), null);
        } else {
            MyContactDetail.start(this, account);
        }
    }

    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> stateRestores) {
        super.bindRefreshTypes(stateRestores);
        // On BUDDY_INFO_UPDATE both grids redraw so changed names and avatars show; the null
        // checks cover adapters that do not exist yet.
        stateRestores.put("BUDDY_INFO_UPDATE", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                if (mustAdapter != null) {
                    mustAdapter.notifyDataSetChanged();
                }

                if (shouldAdapter != null) {
                    shouldAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored before any branch reads data.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 6) {
            // Code 6 replaces mustParticipants with the returned beans whose persontype is 1. It
            // leaves the required and optional lists and the counts as they were.
            ArrayList<ParticipantsBean> beanList = (ArrayList<ParticipantsBean>) data.getSerializableExtra("beanList");
            mustParticipants.clear();
            for (int i = 0; i < beanList.size(); i++) {
                ParticipantsBean bean = beanList.get(i);
                if (bean.getPersontype() == 1) {
                    mustParticipants.add(bean);
                }
            }
        } else if (requestCode == 4) {
            ArrayList<SelectorBean> list = (ArrayList<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");
            ArrayList<ParticipantsBean> externalList = (ArrayList<ParticipantsBean>) data.getSerializableExtra("RESULT_EXT");
            // An empty result in both lists keeps the current required group. Otherwise the group
            // is rebuilt with the creator first (status "Y"), then the selected users and the
            // externals from RESULT_EXT, all required with status "P". mustParticipants is then
            // rebuilt as required followed by optional.
            if (list == null || list.size() <= 0) {
                if (externalList == null || externalList.size() <= 0) {
                    return;
                }
            }
            requiredParticipants.clear();
            ParticipantsBean creator = new ParticipantsBean(1, AccountManager.getAccount(), false);
            creator.setRequired(true);
            creator.setAttendStatus("Y");
            requiredParticipants.add(creator);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    String account = list.get(i).getUserId() + "";
                    if (!TextUtils.isEmpty(account)) {
                        ParticipantsBean bean = new ParticipantsBean(1, account, false);
                        bean.setAttendStatus("P");
                        bean.setRequired(true);
                        requiredParticipants.add(bean);
                    }
                }
            }
            if (externalList != null && externalList.size() > 0) {
                for (int i = 0; i < externalList.size(); i++) {
                    ParticipantsBean bean = externalList.get(i);
                    bean.setRequired(true);
                    bean.setAttendStatus("P");
                    requiredParticipants.add(bean);
                }
            }
            mustParticipants.clear();
            mustParticipants.addAll(requiredParticipants);
            mustParticipants.addAll(optionalParticipants);
            refreshJoinerCounts();
        } else if (requestCode == 5) {
            ArrayList<SelectorBean> list = (ArrayList<SelectorBean>) data
                    .getSerializableExtra("RESULT_DATA_LIST");
            ArrayList<ParticipantsBean> externalList = (ArrayList<ParticipantsBean>) data
                    .getSerializableExtra("EXTERNAL_MEMBER");
            // Same rebuild for the optional group, without the creator; here the externals come
            // from EXTERNAL_MEMBER. Empty results keep the old group.
            if ((list == null || list.size() <= 0)
                    && (externalList == null || externalList.size() <= 0)) {
                return;
            }
            optionalParticipants.clear();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    String account = list.get(i).getUserId() + "";
                    if (!TextUtils.isEmpty(account)) {
                        ParticipantsBean bean = new ParticipantsBean(1, account, false);
                        bean.setRequired(false);
                        bean.setAttendStatus("P");
                        optionalParticipants.add(bean);
                    }
                }
            }
            if (externalList != null && externalList.size() > 0) {
                for (int i = 0; i < externalList.size(); i++) {
                    ParticipantsBean bean = externalList.get(i);
                    bean.setRequired(false);
                    bean.setAttendStatus("P");
                    optionalParticipants.add(bean);
                }
            }
            mustParticipants.clear();
            mustParticipants.addAll(requiredParticipants);
            mustParticipants.addAll(optionalParticipants);
            refreshJoinerCounts();
        } else if (requestCode == 3) {
            SelectorBean selected = (SelectorBean) data
                    .getSerializableExtra("RESULT_ACCOUNT_DATA");
            // A result without a user id leaves the recorder unchanged.
            if (selected.getUserId() == null) {
                return;
            }
            recorderUserId = selected.getUserId();
            loadRecorderName();
        } else if (requestCode == 8) {
            ArrayList<String> account = data.getStringArrayListExtra("RESULT_DATA");
            // The manager list is replaced by the returned accounts; an empty or missing result
            // clears it.
            if (account != null && account.size() > 0) {
                cycleManagers.clear();
                for (int i = 0; i < account.size(); i++) {
                    cycleManagers.add(account.get(i));
                }
            } else {
                cycleManagers.clear();
            }
        } else if (requestCode == 272) {
            // A booking returns the room name, room id and booked times, which overwrite the form;
            // missing times read as 0. The address is then locked and the room counts as held.
            String meetingRoom = data.getStringExtra("meeting_room_name");
            meetingRoomId = data.getStringExtra("meeting_room_id");
            addressEdit.setText(meetingRoom);
            startTime = data.getLongExtra("start_time", 0);
            endTime = data.getLongExtra("end_time", 0);
            Date start = new Date(startTime);
            Date end = new Date(endTime);
            startDateText.setText(new SimpleDateFormat("yyyy-MM-dd E").format(start));
            startTimeText.setText(new SimpleDateFormat("HH:mm").format(start));
            endDateText.setText(new SimpleDateFormat("yyyy-MM-dd E").format(end));
            endTimeText.setText(new SimpleDateFormat("HH:mm").format(end));
            roomSelectText.setText(getString(R.string.cancle_book));
            addressEdit.setEnabled(false);
            roomBooked = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: a dialog always asks first. With a held room, cancelling
        // runs queryRoomSchedule for the room and closes the screen. Without one, cancelling just
        // closes it. Confirming in either case saves, and DraftEditEvent closes the screen after
        // success.
        if (roomBooked) {
            DialogHelper.showSaveDraftDialog(this, getString(R.string.meeting_save_draft), "", new DialogHelper.TwoButtonListener() {
                @Override
                public void onConfirm() {
                    submitMeeting();
                }

                @Override
                public void onCancel() {
                    queryRoomSchedule();
                    finish();
                }
            });
        } else {
            DialogHelper.showWordTipDialog(this, getString(R.string.meeting_draft_save_tip), new DialogHelper.TwoButtonListener() {
                @Override
                public void onConfirm() {
                    submitMeeting();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_create);
        // Registers before any task starts so no onEventMainThread result is missed; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        setTitle(getString(R.string.meeting_edit_draft));
        initViews();
        initData();
        bindListeners();
        bindDeleteClick();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a success dialog that is still showing before the window goes away, then stops
        // receiving events.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(DraftTransferEvent event) {
        LoadingDialog.dismiss();
        // On success, the detail screen for the returned meeting id opens once the success dialog
        // closes, and this screen finishes. On failure, the create button is enabled again.
        if (event.success) {
            showSuccessDialog(R.string.draft_transfer_sucess);
            final String meetingId = event.meetingId;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    MeetingDetailActivity.start(MeetingDraftEditActivity.this, meetingId, null, null, null);
                    finish();
                }
            });
        } else {
            ToastUtil.show(MeetingDraftEditActivity.this, getString(R.string.request_failure));
            createLayout.setEnabled(true);
        }
    }

    public void onEventMainThread(BoardroomUnlockEvent event) {
        // On success the room state is reset: the select label returns, the time rows and address
        // field are enabled again, and the address and room id are cleared.
        if (event.success) {
            //重置会议室
            roomSelectText.setText(getString(R.string.meeting_room_select));
            roomBooked = false;
            startTimeLayout.setEnabled(true);
            endTimeLayout.setEnabled(true);
            addressEdit.setEnabled(true);
            addressEdit.setText("");
            meetingRoomId = null;
        } else {
            ToastUtil.show(MeetingDraftEditActivity.this, TextUtils.isEmpty(event.message) ? getString(R.string.unlock_failed) : event.message);
        }
    }

    public void onEventMainThread(MeetingSaveEvent event) {
        // Replaces both groups with the lists from the event and rebuilds mustParticipants.
        // refreshJoinerCounts then hides any group that ended up empty. The recorder is updated
        // only when the event carries one, and Long.valueOf needs a numeric id.
        if (event.success) {
            requiredParticipants.clear();
            requiredParticipants.addAll(event.mustList);
            optionalParticipants.clear();
            optionalParticipants.addAll(event.optionalList);
            mustAdapter.notifyDataSetChanged();
            setGridSize(mustAdapter, columnWidth);
            shouldAdapter.notifyDataSetChanged();
            setGridSize(shouldAdapter, columnWidth);
            mustParticipants.clear();
            mustParticipants.addAll(requiredParticipants);
            mustParticipants.addAll(optionalParticipants);
            refreshJoinerCounts();

            if (!TextUtils.isEmpty(event.recorderId)) {
                recorderUserId = Long.valueOf(event.recorderId);
                loadRecorderName();
            }
        }
    }

    public void onEventMainThread(MeetingDeleteEvent event) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        // After the finished dialog reports completion, the screen closes; on failure it stays
        // open with a toast.
        if (event.success) {
            DialogHelper.showFinishedDialog(this, R.drawable.finished, getString(R.string.delete_success), new DialogHelper.FinishListener() {
                @Override
                public void onFinished() {
                    finish();
                }
            });
        } else {
            ToastUtil.show(MeetingDraftEditActivity.this, R.string.delete_failed);
        }
    }

    public void onEventMainThread(MeetingDetailEvent2 event) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        // Binds the loaded draft into the form; on failure the form keeps its defaults and a toast
        // explains.
        if (event.success) {
            bindMeeting(event.meeting);
        } else {
            ToastUtil.show(MeetingDraftEditActivity.this, getString(R.string.get_data_failed));
        }
    }

    public void onEventMainThread(DraftEditEvent event) {
        LoadingDialog.dismiss();
        // On success the screen closes when the success dialog is dismissed; on failure the save
        // button is enabled again for a retry.
        if (event.success) {
            showSuccessDialog(R.string.draft_edit_sucess);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        } else {
            ToastUtil.show(MeetingDraftEditActivity.this, getString(R.string.request_failure));
            saveDraftLayout.setEnabled(true);
        }
    }
}
