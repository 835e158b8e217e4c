/*
 * Runs the screen for creating a new meeting or editing an existing one: text fields, start and
 * end times, required and optional participant grids, recorder, recurrence options, reminder, room
 * booking and draft saving. onCreate calls findViews, setupBackButton, readIntentExtras,
 * initDefaults, setupListeners and initData in that order, and each step relies on fields set by
 * the steps before it. State shared across the screen lives in fields: startTime and endTime in
 * epoch milliseconds, allJoiners (rebuilt as mustJoiners followed by shouldJoiners), recurrence
 * settings and room booking. Results of picker screens come back through onActivityResult, while
 * results of background tasks and other screens come back as EventBus events handled on the main
 * thread.
 */
package com.ixvelor.sfim.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.adapter.HolderProvider;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.meeting.BoardroomUnlockEvent;
import com.ixvelor.sfim.common.eventbus.meeting.CreateDraftEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingModifyEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingSubmitEvent;
import com.ixvelor.sfim.common.task.MeetingFetchTask;
import com.ixvelor.sfim.common.task.MeetingListCacheTask;
import com.ixvelor.sfim.common.task.MeetingListSyncTask;
import com.ixvelor.sfim.common.task.MeetingListTask;
import com.ixvelor.sfim.common.task.QuadIdTask;
import com.ixvelor.sfim.common.ui.dialog.ActionSheetDialog;
import com.ixvelor.sfim.common.ui.dialog.ConfirmDialog2;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ActivityChecker;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.meeting.item.ParticipantItem;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.ixvelor.sfim.meeting.ui.DateTimePickerDialog;
import com.ixvelor.sfim.meeting.ui.ExpandView;
import com.ixvelor.sfim.meeting.ui.MeetingPickerDialog;
import com.ixvelor.sfim.schedule.bean.CalendarBean;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;
import com.ixvelor.sfim.utils.EventTracker;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 新建会议Activity
 */
public class MeetingCreateActivity extends TActionBarActivity implements HolderProvider, ParticipantItem.OnParticipantClickListener {

    /**
     * Used only as the log tag when the time picker's text fails to parse.
     */
    private static final String TAG = "MeetingCreateActivity";


    /**
     * The four date and time labels show startTime and endTime. Every place that changes those
     * fields reformats the labels with "yyyy-MM-dd E" for the date and "HH:mm" for the time, so
     * the labels and the fields stay in step. validateInput checks only whether the date labels
     * are empty.
     */
    private TextView startDateText;
    private TextView startTimeText;
    private TextView endDateText;
    private TextView endTimeText;
    /**
     * Shows a label from R.array.meeting_action. Index 0 goes with meetingAction "1" and index 1
     * with "2", in initDefaults, initData, resetMeetingType and the action picker alike.
     */
    private TextView meetingTypeText;
    private EditText meetingNameEdit;
    private TextView joinerText;
    private EditText remarkEdit;
    private EditText addressEdit;

    /**
     * Tapping this row runs saveMeeting, which validates the form and then submits or modifies the
     * meeting.
     */
    private LinearLayout createLayout;
    private View verticalLine;
    /**
     * Hidden in modify mode. It is disabled while a draft request is running and enabled again
     * only when a CreateDraftEvent reports failure.
     */
    private LinearLayout saveDraftLayout;
    private View startTimeLayout;
    private View endTimeLayout;
    private View chooseJoinerLayout;
    private View chooseSelectableLayout;
    private View meetingTypeLayout;
    /**
     * Its text is changed to R.string.save when an existing meeting is being edited.
     */
    private TextView submitText;

    /**
     * mustLayout and shouldLayout wrap the two participant grids. refreshJoinerViews hides each
     * one while its list is empty.
     */
    private View mustLayout;
    private View shouldLayout;
    private TeamInfoGridView mustGridView;
    private TeamInfoGridView shouldGridView;
    private TeamMemberAdapter mustAdapter;
    private TeamMemberAdapter shouldAdapter;
    /**
     * Both count labels use the R.string.total_person format, filled with the size of mustJoiners
     * and of shouldJoiners.
     */
    private TextView totalCountText;
    private TextView selectableCountText;
    /**
     * One fifth of the screen width in pixels, set in findViews. On a 1080-pixel-wide screen each
     * grid column is 216 pixels.
     */
    private int gridColumnWidth;

    /**
     * Holds the recurrence frequency and duration rows. It is visible only while isCycle is true.
     */
    private ExpandView expandLayout;

    private View cycleLayout;

    /**
     * Its selected state mirrors isCycle. initData disables it in modify mode, so recurrence
     * cannot be switched on or off while editing.
     */
    private TextView cycleToggleText;
    private View cycleOptionLayout;
    private TextView cycleText;

    private View durationOptionLayout;
    private TextView durationText;

    private View notificationLayout;
    private TextView notificationText;

    private View recorderLayout;
    private TextView recorderNameText;

    /**
     * Its text switches between the select-room and cancel-booking strings. findViews hides it,
     * and both branches of the recurrence toggle hide it again.
     */
    private TextView roomSelectText;

    /**
     * Read only once, in findViews, to compute gridColumnWidth.
     */
    DisplayMetrics displayMetrics;


    /**
     * Filled from the "curdate" extra. When present, initDefaults derives the default start time
     * from it instead of from the current time.
     */
    private CalendarBean calendarBean;
    /**
     * Epoch milliseconds, where 0 means not set. showTimePicker will not accept an end time while
     * startTime is still 0.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * findViews defaults this to "1". showCycleFrequencyDialog sets either "1" or "4" together
     * with the matching label, and buildCycleInfo sends it as cycleType.
     */
    private String cycleValue;
    /**
     * A 1-based index into R.array.duration_time. setCycleLength stores the picker row plus one,
     * and initData subtracts one to choose the label. For example, picker row 2 is stored as "3"
     * and shown again as label 2.
     */
    private String cycleDuration;
    /**
     * Account strings of recurrence managers. initDefaults seeds it with the current account,
     * onActivityResult code 8 replaces it, and joinAccounts joins it with commas for
     * managerWorkernumbers.
     */
    private List<String> cycleManagers;
    /**
     * Tracks the selected state of cycleToggleText. It decides whether validateInput checks the
     * recurrence rows and whether a cycleInfo object is attached on save.
     */
    private boolean isCycle = false;
    /**
     * Always rebuilt as mustJoiners followed by shouldJoiners after either list changes.
     * initDefaults seeds it with one entry for the current account, so a size above 1 means other
     * people were added. The joiner rows and hasUnsavedInput test that condition.
     */
    private ArrayList<ParticipantsBean> allJoiners;
    /**
     * mustJoiners and shouldJoiners back mustAdapter and shouldAdapter, so they are only cleared
     * and refilled in place, never replaced with new lists.
     */
    private ArrayList<ParticipantsBean> mustJoiners;
    private ArrayList<ParticipantsBean> shouldJoiners;

    /**
     * Defaults to the current user's id. In modify mode it is parsed from the bean. It marks the
     * creator among loaded joiners and is skipped when required participants come back from the
     * contact picker.
     */
    private Long creatorWorkNumber;
    /**
     * Defaults to the current user's id. Every save makes sure this account appears in the
     * participant list as required, adding it if it is absent.
     */
    private Long recorderWorkNumber;

    /**
     * Set to CREATE or MODIFY in initData. It selects the analytics events, the start-time expiry
     * rule, the submit path and the back-navigation prompt.
     */
    private MeetingModifyEvent.ModifyType modifyType;

    /**
     * Launches with no extras, so the form opens as a new meeting that starts at the default next
     * time from TimeUtils.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MeetingCreateActivity.class);
        context.startActivity(intent);
    }

    /**
     * The bean travels as a Serializable extra under "bean". Its presence is what puts the screen
     * into modify mode.
     */
    public static void startForModify(Context context, MeetingListBean bean) {
        Intent i = new Intent(context, MeetingCreateActivity.class);
        i.putExtra("bean", bean);
        context.startActivity(i);
    }

    /**
     * Passes the chosen calendar day under "curdate", which initDefaults uses to seed the start
     * time.
     */
    public static void startForDate(Context context, CalendarBean bean) {
        Intent intent = new Intent();
        intent.putExtra("curdate", bean);
        intent.setClass(context, MeetingCreateActivity.class);
        context.startActivity(intent);
    }

    /**
     * The accounts under "account_list" become required participants. initData first removes the
     * current user from the list because initNewMeeting always adds that user itself.
     */
    public static void startWithAccounts(Context context, ArrayList<String> accountlist) {
        Intent intent = new Intent();
        intent.setClass(context, MeetingCreateActivity.class);
        intent.putStringArrayListExtra("account_list", accountlist);
        context.startActivity(intent);
    }

    public static void startWithAccountsFlag(Context context, ArrayList<String> accountlist, boolean from) {
        startWithAccounts(context, accountlist);
    }

    /**
     * Must run after findViews and initDefaults, because it writes to views and lists created
     * there. A non-null meetingBean copies the stored meeting into the form; otherwise a new
     * meeting is prepared. Any "account_list" extra is applied afterwards.
     */
    private void initData() {
        if (meetingBean != null) {
            modifyType = MeetingModifyEvent.ModifyType.MODIFY;
            saveDraftLayout.setVisibility(View.GONE);
            verticalLine.setVisibility(View.GONE);
            // The stored creator and recorder numbers must be numeric strings, because
            // Long.valueOf throws NumberFormatException for anything else.
            creatorWorkNumber = Long.valueOf(meetingBean.getCreatorWorkNumber());
            meetingId = meetingBean.getMeetingId();
            recorderWorkNumber = Long.valueOf(meetingBean.getRecorderWorkNumber());

            submitText.setText(getString(R.string.save));
            remarkEdit.setText(meetingBean.getMemo());
            meetingNameEdit.setText(meetingBean.getMeetingName());
            // Moves the cursor to the end of the restored name.
            meetingNameEdit.setSelection(meetingNameEdit.getText().toString().length());
            addressEdit.setText(meetingBean.getMeetingRoom());
            startTime = meetingBean.getExpectedStartTime();
            endTime = meetingBean.getExpectedEndTime();
            final Date startDate = new Date(startTime);
            final Date endDate = new Date(endTime);
            SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd E");
            SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
            startDateText.setText(dateSdf.format(startDate));
            startTimeText.setText(timeSdf.format(startDate));
            endDateText.setText(dateSdf.format(endDate));
            endTimeText.setText(timeSdf.format(endDate));

            // The participant lists are rebuilt only when the bean has joiners. Otherwise the
            // single current-user entry from initDefaults stays in allJoiners.
            if (meetingBean.joiners != null && !meetingBean.joiners.isEmpty()) {
                allJoiners.clear();
                mustJoiners.clear();
                shouldJoiners.clear();
                for (int i = 0; i < meetingBean.joiners.size(); i++) {
                    ParticipantsBean joiner = meetingBean.joiners.get(i);
                    // The creator is found by comparing the account string with creatorWorkNumber.
                    // That entry is forced to status "Y" and flagged as creator, whatever status
                    // was stored.
                    if (!TextUtils.isEmpty(joiner.getAccount()) && joiner.getAccount().equals(Long.toString(creatorWorkNumber))) {
                        joiner.setAttendStatus("Y");
                        joiner.setCreator(true);
                    }
                    (joiner.isRequired() ? mustJoiners : shouldJoiners).add(joiner);
                    allJoiners.add(joiner);
                }
                refreshJoinerViews();
                refreshRecorderName();
            }

            // "1" shows the first type label and "2" the second. Any other value keeps the default
            // label but is still stored in meetingAction.
            if (meetingBean.getMeetingAction() != null) {
                String[] meetingTypes = getResources().getStringArray(R.array.meeting_action);
                if (meetingBean.getMeetingAction().equals("1")) {
                    meetingTypeText.setText(meetingTypes[0]);
                } else if (meetingBean.getMeetingAction().equals("2")) {
                    meetingTypeText.setText(meetingTypes[1]);
                }
                setMeetingAction(meetingBean.getMeetingAction());
            }
            // For a recurring meeting, the toggle and the expanded options are restored and the
            // stored recurrence id is kept so that saves refer to the same series.
            if (meetingBean.isCycle()) {
                cycleId = meetingBean.getCycleId();
                isCycle = true;
                cycleToggleText.setSelected(true);
                expandLayout.setVisibility(View.VISIBLE);
                roomSelectText.setVisibility(View.GONE);

                String meetingCycleValue = meetingBean.getCycleValue();
                String meetingCycleDuration = meetingBean.getCycleDuration();
                List<String> list = meetingBean.getCycleManager();

                if (!TextUtils.isEmpty(meetingCycleValue)) {
                    cycleValue = meetingCycleValue;
                    if (cycleValue != null && cycleValue.equals("1")) {
                        cycleText.setText(getResources().getString(R.string.once_a_week));
                    } else if (cycleValue != null && cycleValue.equals("4")) {
                        cycleText.setText(getResources().getString(R.string.once_two_week));
                    }
                }
                if (!TextUtils.isEmpty(meetingCycleDuration)) {
                    cycleDuration = meetingCycleDuration;
                    // For example, a stored duration of "3" shows duration label 2. The stored
                    // value must lie between 1 and the length of the array, or the lookup fails.
                    int index = Integer.valueOf(cycleDuration) - 1;
                    String[] duration = getResources().getStringArray(R.array.duration_time);
                    durationText.setText(duration[index]);
                }
                // Stored managers replace the current-account seed only when the bean has at least
                // one.
                if (list != null && list.size() > 0) {
                    cycleManagers.clear();
                    cycleManagers.addAll(list);
                }
            } else {
                cycleToggleText.setVisibility(View.GONE);
                cycleLayout.setVisibility(View.GONE);
            }
            cycleToggleText.setEnabled(false);
            meetingRoomId = meetingBean.getMeetingRoomId();
            // A room id that is null or "0" means no room is booked. Any other id marks the room
            // as booked, locks the address field, and makes the time rows show a tip instead of
            // the picker.
            if (meetingRoomId != null && !meetingRoomId.equals("0")) {
                roomBooked = true;
                roomSelectText.setText(getString(R.string.cancle_book));
                addressEdit.setEnabled(false);
            }
            setTitle(getString(R.string.modify_meeting));
        } else {
            initNewMeeting(null);
        }

        // The iterator removes only the first entry equal to the current account, then
        // initNewMeeting resets all three lists from the remaining accounts. This runs in either
        // mode whenever the extra is present.
        if (getIntent().getStringArrayListExtra("account_list") != null) {
            ArrayList<String> accounts = getIntent().getStringArrayListExtra("account_list");
            Iterator<String> iter = accounts.iterator();

            while (iter.hasNext()) {
                String account = iter.next();
                if (TextUtils.equals(AccountManager.getAccount(), account)) {
                    iter.remove();
                    break;
                }
            }
            initNewMeeting(accounts);
        }
    }

    /**
     * Resets all three lists. The current user is placed first as required with status "Y", then
     * each passed account is added as required with status "P". A null or empty list leaves only
     * the current user, and duplicate accounts are not merged.
     */
    private void initNewMeeting(ArrayList<String> account) {
        modifyType = MeetingModifyEvent.ModifyType.CREATE;
        allJoiners.clear();
        mustJoiners.clear();
        shouldJoiners.clear();
        ParticipantsBean my = new ParticipantsBean(1, AccountManager.getAccount(), false);
        my.setRequired(true);
        my.setAttendStatus("Y");
        my.setName(AccountManager.getCurrentUser().name);
        mustJoiners.add(my);
        allJoiners.add(my);
        if (account != null && account.size() > 0) {
            int size = account.size();
            for (int i = 0; i < size; i++) {
                String accountStr = account.get(i);
                ParticipantsBean bean = new ParticipantsBean(1, accountStr, false);
                bean.setRequired(true);
                bean.setAttendStatus("P");
                mustJoiners.add(bean);
                allJoiners.add(bean);
            }
        }
        refreshJoinerViews();
        setTitle(getString(R.string.create_meeting));
        saveDraftLayout.setVisibility(View.VISIBLE);
        verticalLine.setVisibility(View.VISIBLE);
    }

    /**
     * Besides binding views, this sets the weekly recurrence and first duration as defaults, hides
     * the room selector, and computes gridColumnWidth. It must run before initDefaults, which
     * writes to meetingTypeText.
     */
    private void findViews() {
        verticalLine = findViewById(R.id.verti_line);

        meetingNameEdit = (EditText) findViewById(R.id.meeting_name);

        meetingTypeText = (TextView) findViewById(R.id.meeting_type_text);

        joinerText = (TextView) findViewById(R.id.meeting_joiner);

        startDateText = (TextView) findViewById(R.id.tv_meeting_start_time);

        startTimeText = (TextView) findViewById(R.id.tv_meeting_start_time_hour);

        endDateText = (TextView) findViewById(R.id.tv_meeting_end_time);

        endTimeText = (TextView) findViewById(R.id.tv_meeting_end_time_hour);

        remarkEdit = (EditText) findViewById(R.id.meeting_remark);

        createLayout = (LinearLayout) findViewById(R.id.ll_meeting_create);

        totalCountText = (TextView) findViewById(R.id.meeting_joiner_total_count);

        selectableCountText = (TextView) findViewById(R.id.meeting_joiner_selectable_count);

        chooseJoinerLayout = findViewById(R.id.choose_joiner);

        chooseSelectableLayout = findViewById(R.id.choose_joiner_selectable);

        startTimeLayout = findViewById(R.id.ll_meeting_start_time);

        recorderLayout = findViewById(R.id.choose_joiner_recorder);

        meetingTypeLayout = findViewById(R.id.meeting_type);

        endTimeLayout = findViewById(R.id.ll_meeting_end_time);

        addressEdit = (EditText) findViewById(R.id.meeting_addr);

        mustLayout = findViewById(R.id.meeting_create_must_layout);

        shouldLayout = findViewById(R.id.meeting_create_should_layout);

        mustGridView = (TeamInfoGridView) findViewById(R.id.meeting_create_must);

        shouldGridView = (TeamInfoGridView) findViewById(R.id.meeting_create_should);

        cycleToggleText = (TextView) findViewById(R.id.meeting_cycle_tv);

        expandLayout = (ExpandView) findViewById(R.id.expand_layout);

        // The recurrence option rows and their labels are looked up inside expandLayout rather
        // than in the whole window.
        cycleOptionLayout = expandLayout.findViewById(R.id.expand_meeting_cycle_layout);

        durationOptionLayout = expandLayout.findViewById(R.id.expand_meeting_duration_layout);

        notificationLayout = findViewById(R.id.meeting_notification_layout);

        cycleText = (TextView) expandLayout.findViewById(R.id.meeting_cycle_text);
        cycleText.setText(getResources().getText(R.string.once_a_week));
        cycleValue = "1";

        durationText = (TextView) expandLayout.findViewById(R.id.meeting_duration_text);
        durationText.setText(getResources().getText(R.string.cycle_meeting_defalultlen));
        cycleDuration = "1";

        notificationText = (TextView) findViewById(R.id.meeting_notification_tv);

        recorderNameText = (TextView) findViewById(R.id.meeting_joiner_recorder);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division, so a 1082-pixel-wide screen still gives 216-pixel columns.
        gridColumnWidth = displayMetrics.widthPixels / 5;

        cycleLayout = findViewById(R.id.cycle_layout);

        roomSelectText = (TextView) findViewById(R.id.meeting_room_select_tv);
        // Hidden at start; neither branch of the recurrence toggle shows it again.
        roomSelectText.setVisibility(View.GONE);

        saveDraftLayout = (LinearLayout) findViewById(R.id.ll_save_draft);

        submitText = (TextView) findViewById(R.id.tv_meeting_create);

    }

    /**
     * Shows the choices from the given array. The chosen text goes to the label and the row index
     * goes to setRemindInterval, so an index outside 0 to 5 changes the label but leaves both
     * reminder values unchanged.
     */
    private void showNotificationPicker(int resId, final TextView editText) {
        new MeetingPickerDialog(this, new MeetingPickerDialog.OnRemindTimeSelectedListener() {
            @Override
            public boolean onRemindTimeSelected(String result, int id) {
                editText.setText(result);
                setRemindInterval(id);
                return false;
            }
        }, resId, 2);
    }

    /**
     * The chosen row goes through setCycleLength, which stores row plus one and sets modified.
     * Rows 0 to 3 each log their own analytics event, and other rows log nothing.
     */
    private void showCycleLengthPicker(int resId, final TextView editText) {
        new MeetingPickerDialog(this, new MeetingPickerDialog.OnRemindTimeSelectedListener() {
            @Override
            public boolean onRemindTimeSelected(String result, int id) {
                editText.setText(result);
                setCycleLength(id);
                switch (id) {
                    case 0:
                        Analytics.onEvent("circle_keeptime_three_month");
                        break;
                    case 1:
                        Analytics.onEvent("circle_keeptime_six_month");
                        break;
                    case 2:
                        Analytics.onEvent("circle_keeptime_nine_month");
                        break;
                    case 3:
                        Analytics.onEvent("circle_keeptime_one_year");
                        break;
                }
                return false;
            }
        }, resId, 0);
    }

    /**
     * Row 1 stores action "2". Every other row, including row 0, stores "1".
     */
    private void showMeetingActionPicker(int resId, final TextView editText) {
        new MeetingPickerDialog(this, new MeetingPickerDialog.OnRemindTimeSelectedListener() {
            @Override
            public boolean onRemindTimeSelected(String result, int id) {
                editText.setText(result);
                String meetingAction = id == 1 ? "2" : "1";
                setMeetingAction(meetingAction);
                return false;
            }
        }, resId, 0);
    }

    /**
     * "M" opens the contact selector with request code 4 and "O" with code 5, each tagged with its
     * own source string. Any other type returns without opening anything. onActivityResult handles
     * the reply under the same code.
     */
    private void openContactPicker(String type) {
        List<Long> selected = new ArrayList<>();
        int requestCode;
        String title;
        String source;
        if (type.equals("M")) {
            requestCode = 4;
            if (mustJoiners.size() > 0) {
                for (int i = 0; i < mustJoiners.size(); i++) {
                    String account = mustJoiners.get(i).getAccount();
                    if (!TextUtils.isEmpty(account) && account.equals(AccountManager.getAccount())) {
                        selected.add(Long.parseLong(account));
                    }
                }
            }
            title = getString(R.string.select_contact);
            source = "meeting_man_bx";
        } else if (type.equals("O")) {
            requestCode = 5;
            if (shouldJoiners.size() > 0) {
                for (int i = 0; i < shouldJoiners.size(); i++) {
                    String account = shouldJoiners.get(i).getAccount();
                    if (!TextUtils.isEmpty(account) && account.equals(AccountManager.getAccount())) {
                        selected.add(Long.parseLong(account));
                    }
                }
            }
            title = getString(R.string.select_contact);
            source = "meeting_man_kx";
        } else {
            return;
        }
        ContactFrameActivity.startSelector(this, requestCode, title, 3, true, false, source);
    }

    /**
     * Must run after initDefaults, because the grid setup hands the adapters created there to the
     * grid views.
     */
    private void setupListeners() {
        chooseJoinerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(MeetingCreateActivity.this, "selectattendee-create-meeting", "");
                Analytics.onEvent("meeting_man_bx");
                if (modifyType == MeetingModifyEvent.ModifyType.MODIFY) {
                    Analytics.onEvent("modify_bxr_tap");
                }
                Analytics.onEvent("sched_bxr_tap");
                // While only the seed participant exists, the contact picker opens directly for
                // required people. Once others exist, the attendee category screen opens instead;
                // it edits both lists and reports back through MeetingSubmitEvent.
                if (allJoiners.size() > 1) {
                    openAttendeeSelector();
                } else {
                    openContactPicker("M");
                }
            }
        });

        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(MeetingCreateActivity.this, "meetingtime-create-meeting", "");
                // While a room is booked the times come from the booking, so a tip is shown and
                // the picker does not open.
                if (roomBooked) {
                    DialogHelper.showFinishedToast(MeetingCreateActivity.this, getString(R.string.cancel_reserve_room_tip), null);
                    return;
                }
                if (modifyType == MeetingModifyEvent.ModifyType.MODIFY) {
                    Analytics.onEvent("modify_starttime_tap");
                }
                // The picker opens positioned at the current startTime.
                showTimePicker(true, startTime);
            }
        });
        // Follows the same rule as the required row, but the direct picker fills the optional
        // list.
        chooseSelectableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(MeetingCreateActivity.this, "selectcce-create-meeting", "");
                Analytics.onEvent("meeting_man_kx");
                if (modifyType == MeetingModifyEvent.ModifyType.MODIFY) {
                    Analytics.onEvent("modify_kxr_tap");
                }
                Analytics.onEvent("sched_kxr_tap");
                if (allJoiners.size() > 1) {
                    openAttendeeSelector();
                } else {
                    openContactPicker("O");
                }
            }
        });
        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(MeetingCreateActivity.this, "meetinglong-create-meeting", "");
                Analytics.onEvent("overtime");
                if (roomBooked) {
                    DialogHelper.showFinishedToast(MeetingCreateActivity.this, getString(R.string.cancel_reserve_room_tip), null);
                    return;
                }
                if (modifyType == MeetingModifyEvent.ModifyType.MODIFY) {
                    Analytics.onEvent("modify_duration_tap");
                }
                // Opens at the current endTime. The confirm handler refuses the choice if no start
                // time has been set yet.
                showTimePicker(false, endTime);
            }
        });
        createLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveMeeting();
            }
        });
        saveDraftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDraftWithConfirm();
            }
        });

        meetingTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While recurrence is on, the type cannot change. In modify mode it can never
                // change, and a tip is shown instead of the picker.
                if (cycleToggleText.isSelected()) {
                    ToastUtil.show(MeetingCreateActivity.this, getString(R.string.unsupport_cycle_net_meeting));
                } else {
                    if (modifyType != MeetingModifyEvent.ModifyType.MODIFY) {
                        showMeetingActionPicker(R.array.meeting_action, meetingTypeText);
                    } else {
                        ToastUtil.show(MeetingCreateActivity.this, getString(R.string.uneditable_meeting_modify));
                    }
                }
                if (modifyType == MeetingModifyEvent.ModifyType.CREATE) {
                    Analytics.onEvent("sched_mode_tap");
                } else if (modifyType == MeetingModifyEvent.ModifyType.MODIFY) {
                    Analytics.onEvent("modify_mode_tap");
                }
            }
        });
        // The meeting type row starts enabled. enableMeetingType turns it on again when the
        // cycle toggle is switched off.
        meetingTypeLayout.setEnabled(true);
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    EventTracker.trackEvent(MeetingCreateActivity.this, "meetingplace-create-meeting", "");
                    if (modifyType == MeetingModifyEvent.ModifyType.MODIFY) {
                        Analytics.onEvent("modify_location_tap");
                    }
                }

            }
        });

        remarkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    EventTracker.trackEvent(MeetingCreateActivity.this, "remarks-create-meeting", "");
                }
            }
        });

        // On idle scroll each grid re-notifies its adapter, so the visible participant cells are
        // rebound.
        mustGridView.setSelector(com.zenrinex.avchat.R.color.transparent);
        mustGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int j) {

            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    mustAdapter.notifyDataSetChanged();
                }
            }
        });
        mustGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The position indexes mustJoiners directly, because mustAdapter is built over
                // that same list.
                ParticipantsBean joiner = mustJoiners.get(pos);
                MyContactDetail.start(MeetingCreateActivity.this, joiner.getAccount());
            }
        });
        mustAdapter.setDeptSelectListener(this);
        mustGridView.setAdapter(mustAdapter);
        shouldGridView.setSelector(com.zenrinex.avchat.R.color.transparent);
        shouldGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int j) {

            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    shouldAdapter.notifyDataSetChanged();
                }
            }
        });
        shouldGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The position indexes shouldJoiners directly, because shouldAdapter is built over
                // it.
                MyContactDetail.start(MeetingCreateActivity.this, shouldJoiners.get(pos).getAccount());
            }
        });
        shouldAdapter.setDeptSelectListener(this);
        shouldGridView.setAdapter(shouldAdapter);

        // In create mode, action "2" blocks any change to recurrence and shows a tip. Otherwise
        // the toggle flips isCycle and the options panel. Turning recurrence on also releases any
        // booked room.
        cycleToggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (modifyType == MeetingModifyEvent.ModifyType.CREATE) {
                    if (meetingAction.equals("2")) {
                        ToastUtil.show(MeetingCreateActivity.this, R.string.unsupport_cycle_net_meeting);
                        return;
                    }
                }
                if (view.isSelected()) {
                    view.setSelected(false);
                    isCycle = false;
                    expandLayout.collapse();
                    Analytics.onEvent("shutdown_circle_meeting");

                    roomSelectText.setVisibility(View.GONE);
                    expandLayout.setVisibility(View.GONE);

                } else {
                    view.setSelected(true);
                    isCycle = true;
                    expandLayout.expand();
                    Analytics.onEvent("open_circle_meeting");

                    roomSelectText.setVisibility(View.GONE);
                    if (roomBooked) {
                        releaseRoomBooking();
                    }
                    expandLayout.setVisibility(View.VISIBLE);
                }

                // Turning recurrence on forces the meeting type back to action "1" with its label.
                // Turning it off only re-enables the type row.
                if (isCycle) {
                    resetMeetingType();
                } else {
                    enableMeetingType();
                }
            }
        });

        cycleOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCycleFrequencyDialog();
                Analytics.onEvent("sched_circle_tap");
            }
        });
        durationOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent("circle_keeptime");
                showCycleLengthPicker(R.array.duration_time, durationText);
            }
        });
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNotificationPicker(R.array.notification_time, notificationText);
                if (modifyType == MeetingModifyEvent.ModifyType.MODIFY) {
                    Analytics.onEvent("modify_notify_tap");
                }
            }
        });
        // Opens a single-contact selector with request code 3. onActivityResult asks for
        // confirmation before replacing the recorder.
        recorderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactFrameActivity.startSelector(MeetingCreateActivity.this, 3, MeetingCreateActivity.this.getString(R.string.choose_recorder), "");
            }
        });
        roomSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a room booked, a confirmation dialog opens whose onCancel callback releases
                // the booking and whose onConfirm does nothing. Without a booking, the room
                // booking screen opens with startTime and a 1800000 ms value, and its reply
                // returns under request code 272.
                if (roomBooked) {
                    ConfirmDialog2.Listener listener = new ConfirmDialog2.Listener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {
                            releaseRoomBooking();
                        }
                    };
                    ConfirmDialog2.build(MeetingCreateActivity.this, null, MeetingCreateActivity.this.getString(R.string.confirm_cancle_bool), true, listener).show();
                } else {
                    Analytics.onEvent("sched_room_tap");
                    MeetingRoomBookActivity.start(MeetingCreateActivity.this, startTime, 1800000L);
                }
            }
        });
    }

    /**
     * When a room is booked, the draft is saved only after the user confirms in a dialog.
     * Otherwise it is saved at once.
     */
    private void saveDraftWithConfirm() {
        Analytics.onEventParam("sched_draft_tap", "src", "new_draft");
        if (roomBooked) {
            DialogHelper.TwoButtonListener listener = new DialogHelper.TwoButtonListener() {
                @Override
                public void onConfirm() {
                    Analytics.onEvent("draft_confirm_tap");
                    saveDraft();
                }

                @Override
                public void onCancel() {
                }
            };
            DialogHelper.showSaveDraftDialog(this, getString(R.string.meeting_save_draft), "", listener);
        } else {
            saveDraft();
        }

    }

    /**
     * Builds the same bean as saveMeeting but skips validateInput; only an empty trimmed name
     * stops the save. The result of MeetingFetchTask arrives as a CreateDraftEvent.
     */
    private void saveDraft() {
        MeetingListBean stepBean = new MeetingListBean();
        boolean hasRecorder = false;
        String remark = remarkEdit.getText().toString();

        stepBean.setMeetingName(meetingNameEdit.getText().toString().trim());
        // An empty address is replaced by the "meeting undetermined" label, so the saved room is
        // never blank.
        stepBean.setMeetingRoom(TextUtils.isEmpty(addressEdit.getText().toString()) ? getString(R.string.meeting_undetermined) : addressEdit.getText().toString());
        stepBean.setExpectedStartTime(startTime);
        stepBean.setExpectedEndTime(endTime);
        stepBean.setMeetingType("QI_TA_HUI_YI");
        stepBean.setMemo(remark);
        stepBean.setCycle(isCycle);
        stepBean.setRemindTime(String.valueOf(remindTime));
        stepBean.setMeetingMethodSource("3");
        stepBean.setMeetingAction(meetingAction);

        // Recurring drafts carry the recurrence id and a cycleInfo JSON object. The id is also
        // added inside that object when known.
        if (isCycle) {
            stepBean.setCycleId(cycleId);
            JSONObject cycleObject = buildCycleInfo();
            if (cycleId != null) {
                cycleObject.put("cycleId", cycleId);
            }
            stepBean.setCycleInfo(cycleObject);
        }
        stepBean.attendeeUser = new JSONArray();
        List<ParticipantsBean> participants = new ArrayList<>();
        for (int i = 0; i < allJoiners.size(); i++) {
            ParticipantsBean joiner = allJoiners.get(i);
            // The recorder is matched by comparing the account string with recorderWorkNumber. A
            // matching participant is forced to required even if it sat in the optional list.
            if (joiner.getAccount() != null && joiner.getAccount().equals(recorderWorkNumber + "")) {
                hasRecorder = true;
                joiner.setRequired(true);
            }
            participants.add(joiner);
        }
        // If the recorder was not among the participants, a new required entry with status "P" is
        // appended, so the list sent always contains the recorder.
        if (!hasRecorder) {
            ParticipantsBean recorder = new ParticipantsBean(1, recorderWorkNumber + "", false);
            recorder.setAttendStatus("P");
            recorder.setRequired(true);
            participants.add(recorder);
        }
        stepBean.joiners = participants;
        stepBean.setRecorderWorkNumber(recorderWorkNumber + "");

        if (meetingRoomId != null) {
            stepBean.setMeetingRoomId(meetingRoomId);
        }
        // The name was trimmed above, so a name of only spaces counts as missing.
        if (stepBean.getMeetingName() == null || "".equals(stepBean.getMeetingName())) {
            ToastUtil.show(this, getString(R.string.enter_meeting_name));
        } else {
            LoadingDialog.show(this, null);
            // The draft row stays disabled until the CreateDraftEvent arrives. Success finishes
            // the screen, and failure enables the row again.
            saveDraftLayout.setEnabled(false);
            MeetingFetchTask task = new MeetingFetchTask(stepBean);
            task.execute();
        }
    }

    /**
     * Updates both count labels. Each non-empty section is shown and resized to fit one row per
     * list, and each empty section is hidden.
     */
    private void refreshJoinerViews() {
        int count = mustJoiners.size();
        int selectableCount = shouldJoiners.size();
        totalCountText.setText(String.format(this.getString(R.string.total_person), new Object[]{count}));
        selectableCountText.setText(String.format(this.getString(R.string.total_person), new Object[]{selectableCount}));
        if (count > 0) {
            mustLayout.setVisibility(View.VISIBLE);
            mustAdapter.notifyDataSetChanged();
            adjustGridSize(mustGridView, mustAdapter);
        } else {
            mustLayout.setVisibility(View.GONE);
        }
        if (selectableCount > 0) {
            shouldLayout.setVisibility(View.VISIBLE);
            shouldAdapter.notifyDataSetChanged();
            adjustGridSize(shouldGridView, shouldAdapter);
        } else {
            shouldLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A buddy already in the cache shows its display name at once. Otherwise the buddy is queried,
     * the display name is shown on success and the raw number on failure. A null recorder leaves
     * the label unchanged.
     */
    private void refreshRecorderName() {
        if (recorderWorkNumber != null) {
            if (!BuddyManager.getInstance().containsBuddy(recorderWorkNumber)) {
                CommonHelper.queryBuddyDetailByUserId(this, recorderWorkNumber.longValue(), new BuddyCallback<List<Buddy>>() {
                    @Override
                    public void onFailure(String code, String message) {
                        recorderNameText.setText("" + String.valueOf(recorderWorkNumber));
                    }

                    @Override
                    public void onSuccess(List<Buddy> buddies) {
                        recorderNameText.setText(BuddyManager.getInstance().getDisplayName(recorderWorkNumber));
                    }
                });
                return;
            }
            recorderNameText.setText(BuddyManager.getInstance().getDisplayName(recorderWorkNumber));
        }
    }

    /**
     * Passes the full participant list, the ids, the manager entries and a source tag that depends
     * on the mode. The other screen returns its result as a MeetingSubmitEvent rather than through
     * onActivityResult.
     */
    private void openAttendeeSelector() {
        if (modifyType == MeetingModifyEvent.ModifyType.CREATE) {
            AttendeeCatogeryActivity.start(this, allJoiners, meetingId, creatorWorkNumber, recorderWorkNumber, buildManagerList(), "meeting_create", isCycle);
        } else if (modifyType == MeetingModifyEvent.ModifyType.MODIFY) {
            AttendeeCatogeryActivity.start(this, allJoiners, meetingId, creatorWorkNumber, recorderWorkNumber, buildManagerList(), "meeting_modify", isCycle);
        }
    }

    /**
     * Maps the picker row to a reminder offset in milliseconds: 0, 15 minutes, 1 hour, 24 hours,
     * 48 hours and 72 hours for rows 0 to 5. For example, row 2 gives 3600000. Both fields get the
     * same value: remindTime goes on the bean and remindInterval into cycleInfo.
     */
    private void setRemindInterval(int type) {
        long interval;
        switch (type) {
            case 0:
                interval = 0;
                break;
            case 1:
                interval = 900000L;
                break;
            case 2:
                interval = 3600000L;
                break;
            case 3:
                interval = 86400000L;
                break;
            case 4:
                interval = 172800000L;
                break;
            case 5:
                interval = 259200000L;
                break;
            // Unknown rows return before assignment, so both fields keep their previous values.
            default:
                return;
        }
        remindInterval = interval;
        remindTime = interval;
    }

    /**
     * Offers two choices. Each sets the label and the stored cycleValue and marks the recurrence
     * as modified.
     */
    private void showCycleFrequencyDialog() {
        new ActionSheetDialog(this).init().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem(getResources().getString(R.string.once_a_week), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        cycleText.setText(getResources().getString(R.string.once_a_week));
                        setCycleValue("1");
                        Analytics.onEvent("circle_per_week");
                    }
                })
                .addSheetItem(getResources().getString(R.string.once_two_week), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        cycleText.setText(getResources().getString(R.string.once_two_week));
                        Analytics.onEvent("circle_per_two_week");
                        setCycleValue("4");
                    }
                }).show();
    }

    /**
     * Collects the recurrence settings under the keys the save paths send. The callers add cycleId
     * afterwards when it is known.
     */
    private JSONObject buildCycleInfo() {
        JSONObject json = new JSONObject();
        // If cycleManagers is empty, joinAccounts adds the current account to it here, so the list
        // is no longer empty after a save.
        json.put("managerWorkernumbers", joinAccounts(cycleManagers));
        json.put("cycleType", cycleValue);
        json.put("cycleLength", cycleDuration);
        // Sent as text. It stays "0" until a reminder is picked, even though remindTime on the
        // bean defaults to 900000.
        json.put("remindTime", String.valueOf(remindInterval));
        return json;
    }

    private void setMeetingAction(String action) {
        this.meetingAction = action;
    }

    /**
     * In create mode with unsaved input, this offers to save a draft, the same as onBackPressed.
     * In modify mode the toolbar back button falls through to finish without the give-up prompt
     * that onBackPressed shows.
     */
    private void setupBackButton() {
        ((ImageView) actionBar.getCustomView().findViewById(R.id.iv_nav_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasUnsavedInput()) {
                    Analytics.onEventParam("sched_draft_tap", "src", "back_draft");
                    if (modifyType == MeetingModifyEvent.ModifyType.CREATE) {
                        DialogHelper.TwoButtonListener listener = new DialogHelper.TwoButtonListener() {
                            @Override
                            public void onConfirm() {
                                Analytics.onEventParam("draft_confirm_tap", "trgt", "yes_draft");
                                saveDraft();
                            }

                            @Override
                            public void onCancel() {
                                Analytics.onEventParam("draft_confirm_tap", "trgt", "no_draft");
                                finish();
                            }
                        };
                        DialogHelper.showSaveDraftDialog(MeetingCreateActivity.this, getString(R.string.meeting_draft_save_tip), "", listener);
                        return;
                    }
                }
                finish();
            }
        });
    }

    /**
     * Stores the picker row plus one, for example row 0 as "1". Setting modified removes the "this
     * meeting only" choice from showModifyOptions.
     */
    private void setCycleLength(int length) {
        cycleDuration = String.valueOf(length + 1);
        modified = true;
    }

    /**
     * Marks the recurrence as changed, which limits a later modify of a recurring meeting to the
     * all-occurrences option.
     */
    private void setCycleValue(String value) {
        cycleValue = value;
        modified = true;
    }

    /**
     * Builds a string from the first 11 characters of the picker date plus hour and minute, then
     * parses it with the year-month-day pattern below. A parse failure logs and uses 0. A new
     * start always resets the end to one hour later. A new end is stored without checks here;
     * validateInput checks the range later.
     */
    private void showTimePicker(final boolean isStartTime, long time) {
        new DateTimePickerDialog(this, new DateTimePickerDialog.OnConfirmListener() {
            @Override
            public boolean onConfirm(String date, String hour, String minute) {
                long currentDateTime;
                // The date text from the picker must start with the year-month-day part of the
                // pattern, or substring and parse fail.
                String dateTime = date.substring(0, 11) + " " + hour + ":" + minute;
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                try {
                    currentDateTime = format.parse(dateTime).getTime();
                } catch (ParseException e) {
                    Log.e(TAG, e.getMessage());
                    currentDateTime = 0;
                }
                SimpleDateFormat dateSdf;
                SimpleDateFormat timeSdf;
                if (isStartTime) {
                    startTime = currentDateTime;
                    final Date startDate = new Date(startTime);
                    dateSdf = new SimpleDateFormat("yyyy-MM-dd E");
                    timeSdf = new SimpleDateFormat("HH:mm");
                    startDateText.setText(dateSdf.format(startDate));
                    startTimeText.setText(timeSdf.format(startDate));
                    // For example, a start of 10:00 moves the end to 11:00 the same day,
                    // overwriting any end chosen before.
                    endTime = startTime + 3600000;
                    Date endDate = new Date(endTime);
                    endDateText.setText(dateSdf.format(endDate));
                    endTimeText.setText(timeSdf.format(endDate));

                    Analytics.onEvent("sched_starttime_tap");
                } else if (startTime == 0) {
                    ToastUtil.show(MeetingCreateActivity.this, getResources().getString(R.string.select_meeting_start_time));
                } else {
                    endTime = currentDateTime;
                    Date endDate = new Date(endTime);
                    dateSdf = new SimpleDateFormat("yyyy-MM-dd E");
                    timeSdf = new SimpleDateFormat("HH:mm");
                    endDateText.setText(dateSdf.format(endDate));
                    endTimeText.setText(timeSdf.format(endDate));
                }
                return false;
            }
        }).setTimestamp(time);
    }

    /**
     * The id of the booked room. It is set by the code 272 booking result, restored in modify
     * mode, and cleared to null by a successful BoardroomUnlockEvent.
     */
    private String meetingRoomId;
    /**
     * Non-null only when the screen was opened for modification. initData uses it to choose modify
     * mode, and isStartTimeExpired compares against its stored start time.
     */
    private MeetingListBean meetingBean;
    private String meetingId;
    /**
     * Becomes true when the recurrence frequency, duration or managers change. It then hides the
     * single-occurrence choice in showModifyOptions.
     */
    private boolean modified = false;
    /**
     * The id of the recurring series, copied from the bean in modify mode. It stays null for new
     * meetings.
     */
    private String cycleId;
    /**
     * True while a room booking holds the times. Time edits are blocked, turning on recurrence
     * releases the booking, and saving a draft asks for confirmation first.
     */
    private boolean roomBooked = false;
    /**
     * initDefaults sets "1" before setupListeners runs, so the recurrence toggle's equals check
     * never reads null when the screen was created through onCreate.
     */
    private String meetingAction;
    /**
     * The reminder offset sent inside cycleInfo. It starts at 0, while remindTime starts at
     * 900000.
     */
    private long remindInterval = 0;
    /**
     * 900000 ms, 15 minutes, is the default remindTime sent on save. The picker sets it together
     * with remindInterval.
     */
    private long remindTime = 900000L;

    /**
     * Must run before initDefaults, which reads calendarBean, and before initData, which reads
     * meetingBean.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("curdate")) {
            calendarBean = (CalendarBean) intent.getSerializableExtra("curdate");
        }
        if (intent.hasExtra("bean")) {
            meetingBean = (MeetingListBean) intent.getSerializableExtra("bean");
        }
    }

    /**
     * Runs validateInput first. A new meeting is sent with MeetingListSyncTask. An edited one-off
     * meeting is sent with MeetingListTask, and an edited recurring meeting goes through
     * showModifyOptions. Every path reports back through a MeetingModifyEvent.
     */
    private void saveMeeting() {
        boolean hasRecorder;
        if (!validateInput()) {
            return;
        }
        hasRecorder = false;
        String remark = remarkEdit.getText().toString();
        if (!TextUtils.isEmpty(remark)) {
            Analytics.onEvent("meeting_intro");
        }

        MeetingListBean stepBean = new MeetingListBean();
        stepBean.setMeetingName(meetingNameEdit.getText().toString().trim());
        if (!TextUtils.isEmpty(addressEdit.getText().toString())) {
            Analytics.onEvent("meeting_address");
        }
        // An empty address is replaced by the "meeting undetermined" label, the same as in
        // saveDraft.
        stepBean.setMeetingRoom(TextUtils.isEmpty(addressEdit.getText().toString()) ? getString(R.string.meeting_undetermined) : addressEdit.getText().toString());
        stepBean.setExpectedStartTime(startTime);
        stepBean.setExpectedEndTime(endTime);
        stepBean.setMeetingType("QI_TA_HUI_YI");
        stepBean.setMemo(remark);
        stepBean.setCycle(isCycle);
        stepBean.setRemindTime(String.valueOf(remindTime));
        stepBean.setMeetingMethodSource("3");
        stepBean.setMeetingAction(meetingAction);
        if (isCycle) {
            stepBean.setCycleId(cycleId);
            JSONObject cycleObject = buildCycleInfo();
            if (cycleId != null) {
                cycleObject.put("cycleId", cycleId);
            }
            stepBean.setCycleInfo(cycleObject);
        }

        stepBean.attendeeUser = new JSONArray();
        List<ParticipantsBean> participants = new ArrayList<>();
        for (int i = 0; i < allJoiners.size(); i++) {
            ParticipantsBean bean = allJoiners.get(i);
            // Unlike saveDraft, this compares with Long.toString, so every participant must have a
            // non-null account here.
            if (bean.getAccount().equals(Long.toString(recorderWorkNumber))) {
                bean.setRequired(true);
                hasRecorder = true;
            }
            participants.add(bean);
        }
        // Adds the recorder as a required participant with status "P" when it is not already
        // listed.
        if (!hasRecorder) {
            ParticipantsBean recorder = new ParticipantsBean(1, recorderWorkNumber + "", false);
            recorder.setAttendStatus("P");
            recorder.setRequired(true);
            participants.add(recorder);
        }
        stepBean.joiners = participants;
        stepBean.setRecorderWorkNumber(recorderWorkNumber + "");

        if (meetingRoomId != null) {
            stepBean.setMeetingRoomId(meetingRoomId);
        }

        if (modifyType == MeetingModifyEvent.ModifyType.CREATE) {
            LoadingDialog.show(this, getString(R.string.loading), false);
            MeetingListSyncTask task = new MeetingListSyncTask(stepBean);
            task.execute();
        } else {
            // Edits must carry the existing meeting id so the request refers to the stored
            // meeting.
            stepBean.setMeetingId(meetingId);
            if (stepBean.isCycle()) {
                showModifyOptions(stepBean);
            } else {
                EventTracker.trackEvent(this, "save-modify-meeting", "");
                LoadingDialog.show(this, getString(R.string.loading), false);
                MeetingListTask task = new MeetingListTask(stepBean);
                task.execute();
            }
        }
    }

    /**
     * The "this meeting only" choice appears only while the recurrence settings are unchanged, and
     * it sends MeetingListTask. The "all meetings" choice is always offered and sends
     * MeetingListCacheTask.
     */
    private void showModifyOptions(final MeetingListBean bean) {
        ActionSheetDialog dialog = new ActionSheetDialog(this).init().setCancelable(true).setCanceledOnTouchOutside(true);
        if (!modified) {
            dialog.addSheetItem(getResources().getString(R.string.modify_this_meeting), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    EventTracker.trackEvent(MeetingCreateActivity.this, "single-save-modify-meeting", "");
                    LoadingDialog.show(MeetingCreateActivity.this, MeetingCreateActivity.this.getString(R.string.loading), false);
                    bean.setCycle(true);
                    MeetingListTask task = new MeetingListTask(bean);
                    task.execute();
                }
            });
        }
        dialog.addSheetItem(getResources().getString(R.string.modify_all_meeting), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                EventTracker.trackEvent(MeetingCreateActivity.this, "all-save-modify-meeting", "");
                LoadingDialog.show(MeetingCreateActivity.this, MeetingCreateActivity.this.getString(R.string.loading), false);
                MeetingListCacheTask task = new MeetingListCacheTask(bean);
                task.execute();
            }
        });

        dialog.show();
    }

    /**
     * The grid adapters use a single view type. Every cell is a ParticipantItem that reports taps
     * through onParticipantSelected.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Returns false for every position, so the cells are not enabled as list items. The
     * ParticipantItem holders handle taps through onParticipantSelected.
     */
    @Override
    public boolean isItemEnabled(int position) {
        return false;
    }

    @Override
    public int getItemViewType(int position, Object item) {
        return 0;
    }

    @Override
    public ItemHolder createHolder(int position, Object item) {
        return new ParticipantItem(this);
    }

    /**
     * Turns each manager account into a participant entry with status "V". It returns an empty
     * list when there are no managers.
     */
    private ArrayList<ParticipantsBean> buildManagerList() {
        ArrayList<ParticipantsBean> list = new ArrayList<>();
        if (cycleManagers != null && !cycleManagers.isEmpty()) {
            for (int i = 0; i < cycleManagers.size(); i++) {
                ParticipantsBean bean = new ParticipantsBean(1, cycleManagers.get(i), false);
                bean.setAttendStatus("V");
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Lays the grid out as one row with one column per item. The width is count times
     * gridColumnWidth plus 55 pixels, the height is wrap-content (-2), and stretching is off (0).
     * For example, 3 items with 216-pixel columns give a width of 703 pixels.
     */
    private void adjustGridSize(TeamInfoGridView infoGridView, TeamMemberAdapter adapter) {
        if (infoGridView.getVisibility() != View.VISIBLE) {
            infoGridView.setVisibility(View.VISIBLE);
        }
        infoGridView.setLayoutParams(new LinearLayout.LayoutParams(adapter.getCount() * gridColumnWidth + 55, -2));
        infoGridView.setColumnWidth(gridColumnWidth);
        infoGridView.setStretchMode(0);
        infoGridView.setNumColumns(adapter.getCount());
    }

    /**
     * Joins the accounts with commas and cuts the trailing comma; for example ["11","12"] becomes
     * "11,12". An empty list first gets the current account added to the caller's own list, so the
     * result always has at least one account.
     */
    private String joinAccounts(List<String> managers) {
        StringBuffer buffer = new StringBuffer();
        if (managers.size() == 0) {
            managers.add(AccountManager.getAccount());
        }
        for (String account : managers) {
            buffer.append(account).append(",");
        }
        int len = buffer.toString().length();
        return buffer.toString().substring(0, len - 1);
    }

    //提交前先验证输入
    private boolean validateInput() {
        // Checks run in a fixed order and the first failure shows its toast. Recurrence frequency
        // and duration labels come first, then name, start date label, end date label, same-day
        // range, start expiry and end after start. It returns true only when every check passes.
        String meetingName = meetingNameEdit.getText().toString().trim();
        String startDate = startDateText.getText().toString();
        String endDate = endDateText.getText().toString();
        String location = addressEdit.getText().toString();
        String cycle = cycleText.getText().toString();
        String duration = durationText.getText().toString();

        boolean nameEmpty = meetingName == null || "".equals(meetingName);//会议名字没填
        boolean startDateEmpty = startDate == null || "".equals(startDate);//开始时间没填
        boolean endDateEmpty = endDate == null || "".equals(endDate);//结束时间没填
        boolean cycleEmpty = cycle == null || "".equals(cycle);
        boolean durationEmpty = duration == null || "".equals(duration);

        int toast = 0;
        // The recurrence checks return early with their own toast, before the general checks run.
        if (isCycle) {
            if (cycleEmpty) {
                toast = R.string.select_cyclemeeting_value;
                Toast.makeText(this, getString(toast), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (durationEmpty) {
                toast = R.string.select_cyclemeeting_duration;
                Toast.makeText(this, getString(toast), Toast.LENGTH_SHORT).show();
                return false;
            }
            Analytics.onEvent("meeting_circle");
        }
        if (nameEmpty) {
            toast = R.string.enter_meeting_name;
        } else if (startDateEmpty) {
            toast = R.string.select_meeting_start_time;
        } else if (endDateEmpty) {
            toast = R.string.select_meeting_end_time;
        } else if (isDifferentDay()) {
            toast = R.string.meeting_over_day;
        } else if (isStartTimeExpired()) {
            toast = R.string.start_time_limit;
        } else if (isTimeRangeInvalid()) {
            toast = R.string.start_time_tip;
        }

        if (toast != 0) {
            Toast.makeText(this, getString(toast), Toast.LENGTH_SHORT).show();
            return false;
        }

        Analytics.onEvent("meeting_name");
        return true;
    }

    /**
     * TimeUtils decides whether the two timestamps fall on different days; validateInput rejects
     * such meetings.
     */
    private boolean isDifferentDay() {
        return TimeUtils.isDifferentDay(startTime, endTime);
    }

    /**
     * A new meeting must start after the current time. An edited meeting is checked only when its
     * start time was changed, so an already started meeting can still be saved with its original
     * time.
     */
    private boolean isStartTimeExpired() {
        if (modifyType == MeetingModifyEvent.ModifyType.CREATE) {
            return startTime <= System.currentTimeMillis();
        } else if (modifyType == MeetingModifyEvent.ModifyType.MODIFY) {
            if (meetingBean != null && meetingBean.getExpectedStartTime() != startTime) {
                return startTime <= System.currentTimeMillis();
            }
            return false;
        }
        return false;
    }

    /**
     * An end equal to the start also counts as invalid, so a meeting must last more than zero
     * milliseconds.
     */
    private boolean isTimeRangeInvalid() {
        return startTime >= endTime;
    }

    /**
     * 判断用户是否已输入一些数据
     */
    private boolean hasUnsavedInput() {
        // Any text in name, address or remark, or more than the seed participant, counts as
        // unsaved input. The name is not trimmed here, so spaces alone still count.
        String meetingName = meetingNameEdit.getText().toString();
        String location = addressEdit.getText().toString();
        String remark = remarkEdit.getText().toString();
        int mSize = allJoiners.size();

        boolean nameEmpty = meetingName == null || "".equals(meetingName);
        boolean locationEmpty = location == null || "".equals(location);
        boolean remarkEmpty = remark == null || "".equals(remark);

        // 有参会人
        return !nameEmpty || !locationEmpty || !remarkEmpty || mSize > 1;
    }

    /**
     * Sets action "1" and its label; called when recurrence is switched on.
     */
    private void resetMeetingType() {
        setMeetingAction("1");
        meetingTypeText.setText(getResources().getStringArray(R.array.meeting_action)[0]);
    }

    private void enableMeetingType() {
        meetingTypeLayout.setEnabled(true);
    }

    // 取消会议室预定
    private void releaseRoomBooking() {
        // Sends the booking's day and its start and end times as "HH:mm", with the room id, to
        // QuadIdTask. The outcome arrives as a BoardroomUnlockEvent, which clears the booking
        // state on success. The same Date object is reused for the end time after formatting the
        // start.
        Date date = new Date(startTime);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
        String start = new SimpleDateFormat("HH:mm").format(date);
        date.setTime(endTime);
        String end = new SimpleDateFormat("HH:mm").format(date);
        new QuadIdTask(day, start, end, meetingRoomId).execute();
    }


    /**
     * With unsaved input in create mode, the user can save a draft or leave. In modify mode the
     * user must confirm giving up the changes. With nothing entered, the screen closes at once.
     */
    @Override
    public void onBackPressed() {
        if (hasUnsavedInput()) {
            Analytics.onEventParam("sched_draft_tap", "src", "back_draft");
            if (modifyType == MeetingModifyEvent.ModifyType.CREATE) {
                DialogHelper.TwoButtonListener listener = new DialogHelper.TwoButtonListener() {

                    @Override
                    public void onConfirm() {
                        Analytics.onEventParam("draft_confirm_tap", "trgt", "yes_draft");
                        saveDraft();
                    }

                    @Override
                    public void onCancel() {
                        Analytics.onEventParam("draft_confirm_tap", "trgt", "no_draft");
                        finish();
                    }
                };
                DialogHelper.showSaveDraftDialog(this, getString(R.string.meeting_draft_save_tip), "", listener);
                return;
            }
            if (modifyType == MeetingModifyEvent.ModifyType.MODIFY) {
                DialogHelper.showWordTipDialog(this, getString(R.string.give_up_modify), new DialogHelper.TwoButtonListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        }
                );
                return;
            }
        }
        finish();
    }

    /**
     * The call order matters: views first, then extras, then defaults and adapters, then listeners
     * that use those adapters, then initData, which may overwrite the defaults. Registering with
     * EventBus last means events are handled only once the form is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_create);
        findViews();
        setupBackButton();
        readIntentExtras();
        initDefaults();
        setupListeners();
        initData();
        EventBus.getDefault().register(this);
    }

    /**
     * Creates the participant lists and adapters and seeds the current user as recorder and
     * recurrence manager. The start time is set from TimeUtils, based on the calendar day when one
     * was passed, and the end time is one hour later.
     */
    private void initDefaults() {
        creatorWorkNumber = AccountManager.getCurrentUser().userId;
        allJoiners = new ArrayList<>();
        mustJoiners = new ArrayList<>();
        shouldJoiners = new ArrayList<>();
        cycleManagers = new ArrayList<>();
        cycleManagers.add(AccountManager.getAccount());

        allJoiners.add(new ParticipantsBean(1, AccountManager.getAccount(), false));
        mustAdapter = new TeamMemberAdapter(this, mustJoiners, this, null, null);
        shouldAdapter = new TeamMemberAdapter(this, shouldJoiners, this, null, null);

        recorderWorkNumber = AccountManager.getCurrentUser().userId;
        refreshRecorderName();

        String[] meetingTypes = getResources().getStringArray(R.array.meeting_action);
        meetingTypeText.setText(meetingTypes[0]);
        setMeetingAction("1");

        if (calendarBean != null) {
            startTime = TimeUtils.nextHalfHourOf(calendarBean);
        } else {
            startTime = TimeUtils.nextHalfHour();
        }
        final Date startDate = new Date(startTime);
        SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd E");
        SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
        startDateText.setText(dateSdf.format(startDate));
        startTimeText.setText(timeSdf.format(startDate));

        // For example, a default start of 14:30 gives an end of 15:30.
        endTime = startTime + 3600000;
        Date endDate = new Date(endTime);
        endDateText.setText(dateSdf.format(endDate));
        endTimeText.setText(timeSdf.format(endDate));

    }

    /**
     * Unregisters to match the registration in onCreate, so events stop arriving after the screen
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 提交会议_onEventBus
     */
    public void onEventMainThread(MeetingModifyEvent event) {
        // Create success shows a toast, opens the new meeting's detail when an id came back, and
        // closes the screen. Create failure shows the server title when there is one. Both modify
        // outcomes show a toast, and only success closes the screen. The loading dialog is
        // dismissed in every case.
        if (event.type == MeetingModifyEvent.ModifyType.CREATE) {
            if (event.success) {
                Toast.makeText(this, getString(R.string.create_meeting_success), Toast.LENGTH_SHORT).show();
                Analytics.onEvent("send_meeting");
                if (!TextUtils.isEmpty(event.meetingId)) {
                    MeetingDetailActivity.start(this, event.meetingId, "Y", "Y", "");
                }
                finish();
            } else {
                if (!TextUtils.isEmpty(event.title)) {
                    ToastUtil.show(MeetingCreateActivity.this, event.title);
                } else {
                    Toast.makeText(this, getString(R.string.create_meeting_failed), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (event.type == MeetingModifyEvent.ModifyType.MODIFY) {
            if (event.success) {
                Toast.makeText(this, getString(R.string.modify_meeting_success), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, getString(R.string.modify_meeting_failed), Toast.LENGTH_SHORT).show();
            }
        }

        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Accounts with the "external_" prefix only show a tip; other accounts open the contact detail
     * screen.
     */
    @Override
    public void onParticipantSelected(String account) {
        if (account.startsWith("external_")) {
            DialogHelper.showFinishedToast(MeetingCreateActivity.this, getString(R.string.external_member), null);
        } else {
            MyContactDetail.start(this, account);
        }
    }

    /**
     * On each touch-down while the input method is active, the keyboard is hidden unless the touch
     * lands inside one of the three edit fields. The event is always passed on to the normal
     * dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            boolean active = imm.isActive();
            if (active) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (!ScreenUtil.isPointInView(meetingNameEdit, x, y)
                        && !ScreenUtil.isPointInView(addressEdit, x, y)
                        && !ScreenUtil.isPointInView(remarkEdit, x, y)) {
                    ActivityChecker.hideSoftInput(this);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Handles results by request code. Codes 4 and 5 replace the required or optional list and
     * fall through to rebuild allJoiners. Codes 3, 8 and 272 update the recorder, the managers or
     * the room booking and return early. Any other code, or any result that is not OK, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 4) {
            Analytics.onEvent("meeting_man_bx_confirm");
            final ArrayList<SelectorBean> selectorData = (ArrayList<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");
            ArrayList<ParticipantsBean> externalData = (ArrayList<ParticipantsBean>) data.getSerializableExtra("RESULT_EXT");

            // A result with no internal and no external contacts leaves the existing list
            // unchanged.
            if ((selectorData == null || selectorData.size() <= 0) && (externalData == null || externalData.size() <= 0)) {
                return;
            }

            // The current user is put back first as required with status "Y", because the selector
            // result replaces the whole required list.
            mustJoiners.clear();
            ParticipantsBean my = new ParticipantsBean(1, AccountManager.getAccount(), false);
            my.setRequired(true);
            my.setAttendStatus("Y");
            my.setName(AccountManager.getCurrentUser().name);
            mustJoiners.add(my);

            if (selectorData != null && selectorData.size() > 0) {
                for (int i = 0; i < selectorData.size(); i++) {
                    String account = selectorData.get(i).getUserId() + "";
                    if (!TextUtils.isEmpty(account)) {
                        ParticipantsBean joiner = new ParticipantsBean(1, account, false);
                        joiner.setAttendStatus("P");
                        joiner.setUserSign("0");    //0判断为内部联系人
                        joiner.setRequired(true);
                        joiner.setName(selectorData.get(i).getName());
                        // Skips the creator's id so that, in create mode where the creator is the
                        // current user, that person is not listed twice.
                        if (!account.equals(creatorWorkNumber + "")) {
                            mustJoiners.add(joiner);
                        }
                    }

                }
            }
            if (externalData != null && externalData.size() > 0) {
                for (int i = 0; i < externalData.size(); i++) {
                    ParticipantsBean bean = externalData.get(i);
                    bean.setRequired(true);
                    bean.setAttendStatus("P");
                    bean.setUserSign("2");    //2判断为外部联系人
                    mustJoiners.add(bean);
                }
            }
        } else if (requestCode == 5) {
            Analytics.onEvent("meeting_man_kx_confirm");
            ArrayList<SelectorBean> selectorData = (ArrayList<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");
            ArrayList<ParticipantsBean> externalData = (ArrayList<ParticipantsBean>) data.getSerializableExtra("RESULT_EXT");

            if ((selectorData == null || selectorData.size() <= 0) && (externalData == null || externalData.size() <= 0)) {
                return;
            }

            // The optional list is replaced entirely by the selection; the current user is not
            // added here.
            shouldJoiners.clear();

            if (selectorData != null && selectorData.size() > 0) {
                for (int i = 0; i < selectorData.size(); i++) {
                    SelectorBean forder = selectorData.get(i);
                    String
                            account = forder.getUserId() + "";
                    if (!TextUtils.isEmpty(account)) {
                        ParticipantsBean joiner = new ParticipantsBean(1, account, false);
                        joiner.setRequired(false);
                        joiner.setAttendStatus("P");
                        joiner.setUserSign("0");    //0判断为内部联系人
                        joiner.setName(forder.getName());
                        shouldJoiners.add(joiner);
                    }
                }
            }
            if (externalData != null && externalData.size() > 0) {
                for (int i = 0; i < externalData.size(); i++) {
                    ParticipantsBean bean = externalData.get(i);
                    bean.setRequired(false);
                    bean.setAttendStatus("P");
                    bean.setUserSign("2");    //2判断为外部联系人
                    shouldJoiners.add(bean);
                }
            }
        } else if (requestCode == 3) {
            // The new recorder is applied only after the user confirms. A selection without a user
            // id is ignored.
            final SelectorBean forder = (SelectorBean) data.getSerializableExtra("RESULT_ACCOUNT_DATA");
            if (forder.getUserId() == null) {
                return;
            } else {
                DialogHelper.TwoButtonListener listener = new DialogHelper.TwoButtonListener() {
                    @Override
                    public void onConfirm() {
                        recorderWorkNumber = forder.getUserId();
                        refreshRecorderName();
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                DialogHelper.showWordTipDialog(this, String.format(getString(R.string.set_recorder), new Object[]{forder.getName()}), listener);
            }
            return;
        } else if (requestCode == 8) {
            // An empty or missing result clears the managers. joinAccounts later falls back to the
            // current account when saving. Either way the recurrence counts as modified.
            ArrayList<String> managers = data.getStringArrayListExtra("RESULT_DATA");
            modified = true;
            if (managers != null && managers.size() > 0) {
                cycleManagers.clear();
                for (int i = 0; i < managers.size(); i++) {
                    cycleManagers.add(managers.get(i));
                }
            } else {
                cycleManagers.clear();
            }
            return;
        } else if (requestCode == 272) {
            // A booking fills the address and both times from the result and locks the address
            // field. The start and end default to 0 when the extras are missing.
            String roomName = data.getStringExtra("meeting_room_name");
            meetingRoomId = data.getStringExtra("meeting_room_id");
            addressEdit.setText(roomName);
            startTime = data.getLongExtra("start_time", 0);
            endTime = data.getLongExtra("end_time", 0);
            final Date startDate = new Date(startTime);
            Date endDate = new Date(endTime);

            SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd E");
            SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
            startDateText.setText(dateSdf.format(startDate));
            startTimeText.setText(timeSdf.format(startDate));
            endDateText.setText(dateSdf.format(endDate));
            endTimeText.setText(timeSdf.format(endDate));
            roomSelectText.setText(getString(R.string.cancle_book));
            addressEdit.setEnabled(false);
            roomBooked = true;
            return;
        } else {
            return;
        }

        // Rebuilt only for codes 4 and 5, keeping the required-then-optional order that allJoiners
        // always follows.
        allJoiners.clear();
        allJoiners.addAll(mustJoiners);
        allJoiners.addAll(shouldJoiners);
        refreshJoinerViews();
    }

    /**
     * On success the room booking state is cleared: the time rows and address are re-enabled and
     * the address is emptied. On failure the server message is shown, or a generic unlock-failed
     * text when there is none.
     */
    public void onEventMainThread(BoardroomUnlockEvent event) {
        if (event.success) {
            roomSelectText.setText(getString(R.string.meeting_room_select));
            roomBooked = false;
            startTimeLayout.setEnabled(true);
            endTimeLayout.setEnabled(true);
            addressEdit.setEnabled(true);
            addressEdit.setText("");
            meetingRoomId = null;
        } else {
            ToastUtil.show(this, !TextUtils.isEmpty(event.message) ? event.message : getString(R.string.unlock_failed));
        }
    }

    /**
     * Replaces both lists with what the attendee screen returned and rebuilds allJoiners in the
     * required-then-optional order. A non-empty recorder id replaces the recorder and refreshes
     * its name.
     */
    public void onEventMainThread(MeetingSubmitEvent event) {
        if (event.success) {
            this.mustJoiners.clear();
            this.mustJoiners.addAll(event.mustList);
            this.shouldJoiners.clear();
            this.shouldJoiners.addAll(event.optionalList);

            mustAdapter.notifyDataSetChanged();
            adjustGridSize(mustGridView, mustAdapter);
            shouldAdapter.notifyDataSetChanged();
            adjustGridSize(shouldGridView, shouldAdapter);

            allJoiners.clear();
            allJoiners.addAll(mustJoiners);
            allJoiners.addAll(shouldJoiners);
            refreshJoinerViews();
            if (!TextUtils.isEmpty(event.recorderId)) {
                // The recorder id must be numeric, because Long.parseLong throws
                // NumberFormatException for anything else.
                recorderWorkNumber = event.recorderId == null ? null : Long.valueOf(Long.parseLong(event.recorderId));
                refreshRecorderName();
            }
        }
    }

    /**
     * Always dismisses the loading dialog. Success shows a finished dialog that closes the screen
     * when done, and failure shows a toast and enables the draft row again.
     */
    public void onEventMainThread(CreateDraftEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            Analytics.onEvent("meeting_save");
            DialogHelper.showFinishedDialog(this, R.drawable.finished, getString(R.string.update_success), new DialogHelper.FinishListener() {

                @Override
                public void onFinished() {
                    finish();
                }
            });
        } else {
            ToastUtil.show(this, getString(R.string.request_failure));
            saveDraftLayout.setEnabled(true);
        }
    }
}
