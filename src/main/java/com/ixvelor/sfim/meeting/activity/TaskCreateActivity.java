/*
 * Runs the screen for creating a new to-do task or editing an existing one, and submits it. A
 * caller launches it through one of the static start methods, which pass their values as intent
 * extras. onCreate then reads the intent, builds the views and the action bar, fills the form and
 * binds listeners, in that order, because each step uses what the previous one set. Form state
 * lives in fields shared by the listeners, pickers and activity results: the participant list, the
 * executor account, the start and end millis, the remind type and time, and the priority. On
 * submit the fields are copied into a ScheduleInfoBean and run as a background task; the outcome
 * comes back as an EventBus event, which opens the task detail page and closes this screen.
 */
package com.ixvelor.sfim.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.adapter.HolderProvider;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.meeting.CreateTaskEvent;
import com.ixvelor.sfim.common.eventbus.meeting.ParticipantsUpdateEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskUpdateEvent;
import com.ixvelor.sfim.common.task.MeetingItemDeleteTask;
import com.ixvelor.sfim.common.task.MeetingItemTask;
import com.ixvelor.sfim.common.ui.dialog.ActionSheetDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.ActivityChecker;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.meeting.item.ParticipantsMemberItem;
import com.ixvelor.sfim.meeting.model.PairBean;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.meeting.model.ScheduleInfoBean;
import com.ixvelor.sfim.meeting.model.SelectorDataStatisticsBean;
import com.ixvelor.sfim.meeting.model.TaskDetailBean;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.ixvelor.sfim.meeting.ui.DateTimePickerDialog;
import com.ixvelor.sfim.schedule.bean.CalendarBean;
import com.ixvelor.sfim.tabcontact.MyContactDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Also acts as the holder provider for participant rows, and handles taps on their avatars.
 */
public class TaskCreateActivity extends TActionBarActivity implements HolderProvider, ParticipantsMemberItem.OnAvatarClickListener {
    private static boolean enabled = true;
    private static final String TAG = TaskCreateActivity.class.getSimpleName();

    private EditText titleEdit;
    private TextView titleLimitView;
    private RelativeLayout executorLayout;
    private TextView executorNameView;
    private EditText noteEdit;
    private TextView startDateView, endDateView;
    private TextView startTimeView, endTimeView;
    private LinearLayout startTimeLayout, endTimeLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout priorityLayout;
    private LinearLayout addActorLayout;
    private TextView priorityView;
    private TextView participantCountView;
    private LinearLayout expandLayout, expandDetailLayout;
    private TextView expandHintView;
    private ImageView arrowView;
    private String title;

    /**
     * Participants shown in the count label; in create mode the first entry is the creating user,
     * and entries are deduplicated by account when added one by one.
     */
    private ArrayList<ParticipantsBean> participants;
    /**
     * One fifth of the screen width in pixels, computed once in initViews.
     */
    private int columnWidth;
    private DisplayMetrics displayMetrics;

    /**
     * Zero means no start time was chosen; collectFormData then sends an empty string instead of a
     * number.
     */
    private long startMillis = 0;
    /**
     * Zero means no deadline; validateInput rejects the form in that case.
     */
    private long endMillis = 0;
    /**
     * Built from yearPrefix plus the end date label when the form is collected.
     */
    private String endTimeText;
    /**
     * The first five characters of the day string returned by the date-time picker; it is set only
     * after a picker is confirmed.
     */
    private String yearPrefix;
    /**
     * Task source type from the launching intent, sent in the creator-name field of the request.
     */
    private String taskType = "1";

    // 是否为创建待办事项
    private boolean isCreate = true;
    /**
     * Request bean filled by initData and collectFormData. Its setters hold task values under
     * unrelated names: the remark holds the creator account, summary the creator name, priority
     * the executor account and status the executor name.
     */
    private ScheduleInfoBean taskRequest;
    private String actionBarTitle;
    /**
     * Remind mode: 1 shows the no-remind text, 2 shows the remind-until-finished text (which
     * initViews shows by default), 3 uses the custom time in remindTime, and any other value hides
     * the label.
     */
    private int remindType = 2;
    /**
     * For remind type 3 this holds a millisecond timestamp as a string, which is parsed when the
     * feedback screen is opened or an edited task is loaded.
     */
    private String remindTime = "";
    private TextView feedbackView;
    /**
     * Urgency level "1", "2" or "3", matching the three entries of the priority sheet.
     */
    private String priority = "1";
    /**
     * User ids returned by the multi-contact selector (request 277); the list is rebuilt on each
     * result before the ids are merged into participants.
     */
    private ArrayList<Object> selectedIds;
    /**
     * Numeric account string; it is parsed with Long.parseLong to look up the display name, so it
     * must hold digits.
     */
    private String executorAccount = null;
    private String noteText = "";
    /**
     * Account of the chat peer the task was started from; collectFormData replaces null or empty
     * with an empty string.
     */
    private String p2pAccount = null;
    /**
     * Day chosen by the caller; it anchors the default start and end days and the picker defaults.
     */
    private CalendarBean calendarBean;
    /**
     * Entry point label passed to the success analytics event.
     */
    private String fromSource;
    private IMMessage message;

    /**
     * Create-mode launch with only a type; title and peer stay null and no day is given.
     */
    public static void start(Context context, String type) {
        start(context, type, null, null);
    }

    public static void start(Context context, String type, CalendarBean curDate) {
        start(context, type, null, null, curDate);
    }

    public static void start(Context context, String type, String title, String p2pAccount) {
        start(context, type, title, p2pAccount, null);
    }

    /**
     * Maps the type to an analytics source: "2" and "5" mean chat, "3" means schedule and "1"
     * means home, and any other type leaves the source empty.
     */
    public static void start(Context context, String type, String title, String p2pAccount, CalendarBean curDate) {
        Intent intent = new Intent();
        String from = "";
        if (TextUtils.equals("2", type) || TextUtils.equals("5", type)) {
            from = "fr_chat_add";
        } else if (TextUtils.equals("3", type)) {
            from = "fr_schedule_add";
        } else if (TextUtils.equals("1", type)) {
            from = "fr_home_add";
        }
        intent.setClass(context, TaskCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("p2paccount", p2pAccount);
        intent.putExtra("curdate", curDate);
        intent.putExtra("from", from);
        // This flag switches readIntent into create mode.
        intent.putExtra("isStartFromCreate", true);
        context.startActivity(intent);
    }

    /**
     * Edit-mode launch; only the detail bean is passed, so type, title, peer and source stay
     * unset.
     */
    public static void start(Context context, TaskDetailBean detail) {
        Intent intent = new Intent();
        intent.setClass(context, TaskCreateActivity.class);
        intent.putExtra("isStartFromCreate", false);
        intent.putExtra("detail", detail);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_create);
        // readIntent must run first because initViews calls initActionBar, which reads
        // actionBarTitle; initViews must run before initData, which writes into the views.
        readIntent();
        initViews();
        initData();
        bindListeners();
        // Registration is needed for the onEventMainThread handlers; onDestroy removes it.
        EventBus.getDefault().register(this);
    }

    private void readIntent() {
        Intent intent = getIntent();
        // With no intent every field keeps its default, so the screen behaves as a create form
        // with no title.
        if (intent != null) {
            isCreate = intent.getBooleanExtra("isStartFromCreate", true);
            if (isCreate) {
                fromSource = intent.getStringExtra("from");
                actionBarTitle = getString(R.string.new_task);
                taskType = intent.getStringExtra("type");
                title = intent.getStringExtra("title");
                p2pAccount = intent.getStringExtra("p2paccount");
                if (intent.hasExtra("message")) {
                    message = (IMMessage) intent.getSerializableExtra("message");
                }
            } else {
                taskDetail = (TaskDetailBean) intent.getSerializableExtra("detail");
                actionBarTitle = getString(R.string.edit_task);
            }
            // The day extra is read in both modes, but only the create path and the picker
            // defaults use it.
            if (intent.hasExtra("curdate")) {
                calendarBean = (CalendarBean) intent.getSerializableExtra("curdate");
            }
        }
    }

    /**
     * Formats the time with the year and then drops the first five characters, which are the
     * four-digit year and its suffix character, so the result starts at the month, as in "MM月dd日
     * HH:mm".
     */
    private String formatTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date date = new Date(millis);
        String dateStr = sdf.format(date);
        return dateStr.substring(5);
    }

    /**
     * Fills the form from defaults (create) or from taskDetail (edit), then updates the executor
     * name, priority, participant count and title cursor that both modes share.
     */
    private void initData() {
        taskRequest = new ScheduleInfoBean();
        // 1º清空添加的人
        if (participants != null) {
            participants.clear();
        } else {
            participants = new ArrayList<>();
        }

        // 创建待办
        if (isCreate) {
            // 初始化标题
            if (!TextUtils.isEmpty(title)) {
                String textStr;
                // A preset title over 140 characters is still filled in, but the limit label shows
                // the excess; a 150-character title shows "超出10字".
                if (title.length() > 140) {
                    titleLimitView.setVisibility(View.VISIBLE);
                    textStr = "超出" + (title.length() - 140) + "字";
                    titleLimitView.setText(textStr);
                } else {
                    titleLimitView.setVisibility(View.GONE);
                }
                titleEdit.setText(title);
            }

            // In create mode the current user is both creator and default executor.
            executorAccount = AccountManager.getAccount();
            taskRequest.setRemark(AccountManager.getAccount());

            String creatorName = AccountManager.getCurrentUser().name;
            taskRequest.setSummary(creatorName);
            // The executor account goes into the priority field and the creator name into status,
            // which the edit path uses for the executor name.
            taskRequest.setPriority(executorAccount);
            taskRequest.setStatus(creatorName);
            // The creator is added first, which is why addActorLayout treats a list of size one as
            // "only the creator".
            ParticipantsBean creator = new ParticipantsBean(1, taskRequest.getRemark(), false);
            creator.setCreator(true);
            participants.add(creator);
            if (!TextUtils.isEmpty(p2pAccount)) {
                // The peer is skipped when it is the current user, so chatting with oneself does
                // not create a duplicate entry.
                if (!TextUtils.equals(AccountManager.getAccount(), p2pAccount)) {
                    ParticipantsBean peer = new ParticipantsBean(1, p2pAccount, false);
                    participants.add(peer);
                }
            }
            Calendar calStart = Calendar.getInstance();
            Calendar calEnd = Calendar.getInstance();
            // Setting MINUTE to currentMin + 5 relies on Calendar's lenient mode to roll over: at
            // 10:58 the minute becomes 63, which gives 11:03. Seconds and milliseconds keep their
            // current values.
            int currentHour = calStart.get(Calendar.HOUR_OF_DAY);
            int currentMin = calStart.get(Calendar.MINUTE);
            // 当前时间 + 5 分钟
            calStart.set(Calendar.MINUTE, currentMin + 5);
            if (calendarBean != null) {
                calStart.set(Calendar.YEAR, calendarBean.year);
                // Months in CalendarBean count from 1, while Calendar counts from 0, hence the
                // minus one.
                calStart.set(Calendar.MONTH, calendarBean.month - 1);
                calStart.set(Calendar.DAY_OF_MONTH, calendarBean.day);
                calEnd.set(Calendar.YEAR, calendarBean.year);
                calEnd.set(Calendar.MONTH, calendarBean.month - 1);
                // 当前时间在18:00以前
                if (currentHour < 18) {
                    calEnd.set(Calendar.DAY_OF_MONTH, calendarBean.day);
                } else {
                    // From 18:00 on the deadline moves to the next day; a day past the month's end
                    // rolls into the next month because Calendar is lenient.
                    calEnd.set(Calendar.DAY_OF_MONTH, calendarBean.day + 1);
                }
            } else {
                // 当前时间在18:00以前
                if (currentHour < 18) {
                    // Sets the day to its own value, so before 18:00 the deadline stays on today.
                    calEnd.set(Calendar.DAY_OF_MONTH, calEnd.get(Calendar.DAY_OF_MONTH));
                } else {
                    calEnd.set(Calendar.DAY_OF_MONTH, calEnd.get(Calendar.DAY_OF_MONTH) + 1);
                }
            }

            startDateView.setText(new SimpleDateFormat("yyyy年MM月dd日").format(calStart.getTime()));
            startTimeView.setText(new SimpleDateFormat("HH:mm").format(calStart.getTime()));
            startMillis = calStart.getTime().getTime();
            // 设置成当天的18:00
            calEnd.set(Calendar.MINUTE, 0);
            // The deadline is set to 18:00 after the day is chosen; minute and hour are set, but
            // seconds and milliseconds keep the current time's values.
            calEnd.set(Calendar.HOUR_OF_DAY, 18);

            endDateView.setText(new SimpleDateFormat("yyyy年MM月dd日").format(calEnd.getTime()));
            endTimeView.setText(new SimpleDateFormat("HH:mm").format(calEnd.getTime()));
            endMillis = calEnd.getTime().getTime();
        } else {
            // Without a detail bean the method returns early, which also skips the shared tail
            // below, including the executor name parse.
            if (taskDetail == null) {
                return;
            }
            // 初始化标题，内容等
            executorAccount = taskDetail.getTaskExecutorAccount();

            taskRequest.setPriority(taskDetail.getTaskExecutorAccount());                       // 执行人账号
            taskRequest.setRemark(taskDetail.getTaskCreator());                                // 创建人账号
            taskRequest.setSummary(taskDetail.getCreatorName());                               // 创建人名称
            taskRequest.setId(taskDetail.getTaskID());                                         // 当前待办任务Id
            taskRequest.setStatus(taskDetail.getExecutorName());                               // 执行人名称

            titleEdit.setText(taskDetail.getTaskTitle());

            // With no note the detail section starts hidden and expanded is set to true, which
            // here means the next tap on expandLayout shows it.
            if (TextUtils.isEmpty(taskDetail.getTaskRemark())) {
                expandDetailLayout.setVisibility(View.GONE);
                expandHintView.setVisibility(View.VISIBLE);
                arrowView.setImageResource(R.drawable.arrow_down);
                expanded = true;
            } else {
                expandDetailLayout.setVisibility(View.VISIBLE);
                arrowView.setImageResource(R.drawable.arrow_up);
                expandHintView.setVisibility(View.GONE);
                expanded = false;
            }

            noteEdit.setText(taskDetail.getTaskRemark());
            // The numeric level becomes its string form, such as "2", so updatePriorityText can
            // match it.
            priority = "" + taskDetail.getTaskExigenceLevel();
            updatePriorityText();
            // Needs taskDetail to be set; the begin time is optional, but the end time is parsed
            // without a check and so must be a numeric string.
            initTimeFields();
            // Replaces the creator-only defaults with the stored participant list and updates the
            // count label.
            setParticipants((ArrayList<ParticipantsBean>) taskDetail.getTaskParticipants());
            applyRemindState();
        }
        // Parses the executor account as a number to look up the display name, so a non-numeric
        // account throws here.
        executorNameView.setText(BuddyManager.getInstance().getDisplayName(Long.parseLong(executorAccount)));
        updatePriorityText();
        String multiText = String.format(getString(R.string.total_person), participants.size());
        participantCountView.setText(multiText);
        // Puts the cursor at the end of any prefilled title.
        Editable titleText = titleEdit.getText();
        if (titleText != null) {
            Selection.setSelection(titleText, titleText.length());
        }
    }

    private void initTimeFields() {
        // An empty begin time leaves startMillis at 0 and the start labels as they are.
        if (!TextUtils.isEmpty(taskDetail.getTaskBeginTime())) {
            startMillis = Long.parseLong(taskDetail.getTaskBeginTime());
            startDateView.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(startMillis)));
            startTimeView.setText(new SimpleDateFormat("HH:mm").format(new Date(startMillis)));
        }
        endMillis = Long.parseLong(taskDetail.getTaskEndTime());
        endDateView.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(endMillis)));
        endTimeView.setText(new SimpleDateFormat("HH:mm").format(new Date(endMillis)));
    }

    private void initViews() {
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // With a 1080-pixel wide screen this gives 216 pixels per column.
        columnWidth = displayMetrics.widthPixels / 5;

        titleEdit = (EditText) findViewById(R.id.et_mission_title);
        titleLimitView = (TextView) findViewById(R.id.tv_mission_title_limit);
        // Hidden until a title longer than 140 characters is typed or preset.
        titleLimitView.setVisibility(View.GONE);
        executorLayout = (RelativeLayout) findViewById(R.id.layout_task_executor);
        executorNameView = (TextView) findViewById(R.id.tv_mission_executor_name);
        noteLabelView = (TextView) findViewById(R.id.tv_mission_note);
        noteEdit = (EditText) findViewById(R.id.et_note);

        startDateView = (TextView) findViewById(R.id.tv_mission_start_time);
        endDateView = (TextView) findViewById(R.id.tv_mission_end_time);
        startTimeView = (TextView) findViewById(R.id.tv_mission_start_currenttime);
        endTimeView = (TextView) findViewById(R.id.tv_mission_end_currenttime);
        startTimeLayout = (LinearLayout) findViewById(R.id.layout_mission_start_time);
        endTimeLayout = (LinearLayout) findViewById(R.id.layout_mission_end_time);
        feedbackLayout = (RelativeLayout) findViewById(R.id.layout_mission_feed_back);
        feedbackView = (TextView) findViewById(R.id.tv_custom_feedback_time);
        // Matches the default remindType of 2 until a task or the feedback screen changes it.
        feedbackView.setText(getString(R.string.task_remind_until_finish));
        priorityLayout = (RelativeLayout) findViewById(R.id.layout_emerg_level);
        priorityView = (TextView) findViewById(R.id.tv_emerg_level);
        participantCountView = (TextView) findViewById(R.id.tv_task_participant_count);
        addActorLayout = (LinearLayout) findViewById(R.id.layout_add_actor);
        expandLayout = (LinearLayout) findViewById(R.id.layout_expand);
        expandDetailLayout = (LinearLayout) findViewById(R.id.layout_expand_detail_item);
        expandHintView = (TextView) findViewById(R.id.tv_task_expand_hint);
        arrowView = (ImageView) findViewById(R.id.iv_arrow_change);
        // Sets the title and the done button, so actionBarTitle must already be set by readIntent.
        initActionBar();
    }

    private void bindListeners() {
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Analytics.onEvent("Fillin_task_tap");
                }
            }
        });
        // Toggles the optional detail section; the arrow points up while it is shown, and expanded
        // flips after each tap.
        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    expandHintView.setVisibility(View.GONE);
                    expandDetailLayout.setVisibility(View.VISIBLE);
                    arrowView.setImageResource(R.drawable.arrow_up);
                } else {
                    expandHintView.setVisibility(View.VISIBLE);
                    expandDetailLayout.setVisibility(View.GONE);
                    arrowView.setImageResource(R.drawable.arrow_down);
                }
                expanded = !expanded;
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                String showText;
                // Updates the over-limit label on every edit but does not block typing;
                // validateInput enforces the limit on submit.
                if (text.length() > 140) {
                    titleLimitView.setVisibility(View.VISIBLE);
                    showText = "超出" + (text.length() - 140) + "字";
                    titleLimitView.setText(showText);
                } else {
                    titleLimitView.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        executorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExecutorSelector();
            }
        });

        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent("Task_Starttime_tap");
                // The picker opens at the next half hour of the chosen day, or of today, rather
                // than at the time shown in the field.
                long default_mils = calendarBean != null ? TimeUtils.nextHalfHourOf(calendarBean) : TimeUtils.nextHalfHour();
                showDateTimePicker(true, default_mils);
            }
        });

        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent("Task_Deadline_tap");
                long default_mils = calendarBean != null ? TimeUtils.nextHalfHourOf(calendarBean) : TimeUtils.nextHalfHour();
                showDateTimePicker(false, default_mils);
            }
        });

        priorityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPriorityDialog();
            }
        });


        addActorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When only the creator is listed, this opens the multi-contact selector with
                // request 277; otherwise it opens the participant selector with the current list,
                // the creator and the executor under request 102.
                if (participants.size() == 1) {
                    SelectorDataStatisticsBean page = new SelectorDataStatisticsBean();
                    page.event = "Task_Participant_tap";
                    page.label = "type";
                    ContactFrameActivity.startSelector(
                            TaskCreateActivity.this,
                            277,
                            getString(R.string.select_contact),
                            5,
                            true,
                            false,
                            page
                    );
                } else {
                    TaskParticipatorSelectorActivity.start(TaskCreateActivity.this, participants, taskRequest.getRemark(), executorAccount, null, 102, getString(R.string.title_select_attendee));
                }
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TaskCreateActivity.this, TaskFeedBackActivity.class);
                intent.putExtra("feedback_type", remindType);
                // For a custom remind time, remindTime is parsed as millis and passed both as
                // formatted text and as a raw value so the feedback screen can show it.
                if (remindType == 3) {
                    long feedbackTime = Long.parseLong(remindTime);
                    String feedbackText = formatTime(feedbackTime);
                    intent.putExtra("feedback_time_text", feedbackText);
                    intent.putExtra("feedback_time", feedbackTime);
                }
                // The result comes back in onActivityResult as request 100.
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Maps the priority string to its label; a value other than "1" to "3" leaves the label
     * unchanged.
     */
    private void updatePriorityText() {
        if (TextUtils.equals(priority, "1")) {
            priorityView.setText(getResources().getString(R.string.task_priority_one));
        } else if (TextUtils.equals(priority, "2")) {
            priorityView.setText(getResources().getString(R.string.task_priority_two));
        } else if (TextUtils.equals(priority, "3")) {
            priorityView.setText(getResources().getString(R.string.task_priority_three));
        }
    }

    /**
     * 进入选择执行人的联系人页面
     */
    private void openExecutorSelector() {
        // Single-contact selector for the executor; its result arrives as request 12.
        SelectorDataStatisticsBean page = new SelectorDataStatisticsBean();
        page.event = "Task_Executor_tap";
        page.label = "type";
        ContactFrameActivity.startSelector(this, 12, getString(R.string.task_executor_change), 7, false, false, page);
    }

    /**
     * 表单数据处理
     */
    private void collectFormData() {
        title = titleEdit.getEditableText().toString();
        noteText = noteEdit.getEditableText().toString();
        // yearPrefix is set only after a picker is confirmed, so before that the prefix is null.
        endTimeText = yearPrefix + endDateView.getText().toString();
        String startTimeText;
        // An unset start (0) is sent as an empty string rather than "0".
        if (startMillis == 0) {
            startTimeText = "";
        } else {
            startTimeText = String.valueOf(startMillis);
        }
        // Null becomes an empty string, and a "0" remind time is also sent as empty.
        if (TextUtils.isEmpty(remindTime)) {
            remindTime = "";
        }
        if (TextUtils.isEmpty(p2pAccount)) {
            p2pAccount = "";
        }
        if (TextUtils.equals(remindTime, "0")) {
            remindTime = "";
        }
        // The existing inline comments give the meaning of each reused setter, such as the note
        // text going into setStartTime and the start millis into setEndTime.
        taskRequest.setTitle(title);                                                        // 标题
        taskRequest.setPriority(executorAccount);                                           // 执行人帐号
        taskRequest.setStatus(BuddyManager.getInstance().getDisplayNameOrEmpty(executorAccount));     // 执行人名称
        // The executor is also sent as a one-element JSON array of {"userWorkNumber": account} in
        // the participants field.
        JSONArray feedbacks = new JSONArray();
        JSONObject participator = new JSONObject();
        participator.put("userWorkNumber", executorAccount);
        feedbacks.add(participator);
        taskRequest.setParticipants(feedbacks);                              // 执行人列表
        taskRequest.setStartTime(noteText);                                         // 内容
        taskRequest.setEndTime(startTimeText);                                              // 开始时间
        taskRequest.setLocation(String.valueOf(endMillis));                                 // 结束时间
        taskRequest.setRoomName(priority);                                                  // 紧急程度
        taskRequest.setItemList(buildParticipantModels());                                  // 参与人帐号及名称
        taskRequest.setFeedbacks(buildParticipantJson());                                   // 参与人工号列表
        // 提醒类型
        taskRequest.setDescription(String.valueOf(remindType));
        // 反馈时间
        taskRequest.setOrganizer(remindTime);
        // 发起会话的帐号，没有则空字符串
        taskRequest.setType(p2pAccount);
        // 类型
        taskRequest.setCreatorName(taskType);
    }

    /**
     * Builds one account and display name pair per participant, in list order; a missing name
     * comes back as empty rather than null.
     */
    private ArrayList<PairBean> buildParticipantModels() {
        ArrayList<PairBean> result = new ArrayList<>();
        int size = participants.size();
        for (int i = 0; i < size; i++) {
            String account = participants.get(i).getAccount();
            String name = BuddyManager.getInstance().getDisplayNameOrEmpty(account);
            PairBean model = new PairBean();
            model.setFirst(account);
            model.setSecond(name);
            result.add(model);
        }
        return result;
    }

    /**
     * Same order as buildParticipantModels, but holding only the account under "userWorkNumber".
     */
    private JSONArray buildParticipantJson() {
        JSONArray array = new JSONArray();
        int size = participants.size();
        for (int i = 0; i < size; i++) {
            JSONObject json = new JSONObject();
            json.put("userWorkNumber", participants.get(i).getAccount());
            array.add(json);
        }
        return array;
    }

    /**
     * Each sheet entry sets the label, the priority string and an analytics type: "1" is ordinary,
     * "2" urgent and "3" Veryurgent.
     */
    private void showPriorityDialog() {
        new ActionSheetDialog(this)
                .showTitle()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getResources().getString(R.string.task_priority_one), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Analytics.onEventParam("Task_Priority_tap", "type", "ordinary");
                                priorityView.setText(getResources().getString(R.string.task_priority_one));
                                priority = "1";
                            }
                        })
                .addSheetItem(getResources().getString(R.string.task_priority_two), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Analytics.onEventParam("Task_Priority_tap", "type", "urgent");
                                priorityView.setText(getResources().getString(R.string.task_priority_two));
                                priority = "2";
                            }
                        })
                .addSheetItem(getResources().getString(R.string.task_priority_three), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Analytics.onEventParam("Task_Priority_tap", "type", "Veryurgent");
                                priorityView.setText(getResources().getString(R.string.task_priority_three));
                                priority = "3";
                            }
                        }).show();
    }

    private void initActionBar() {
        setTitle(actionBarTitle);
        View doneButton = ActionBarRightViews.addRightTextView(this, getString(R.string.complete)
        );
        // Form data must be collected before validation, because validateInput reads the title and
        // noteText fields that collectFormData sets.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent("De_addtask_tap");
                collectFormData();
                if (!validateInput()) {
                    return;
                }
                // Create mode runs MeetingItemTask and edit mode runs MeetingItemDeleteTask, both
                // with the same request bean; the reply arrives as CreateTaskEvent or
                // TaskUpdateEvent.
                if (isCreate) {
                    // 创建待办
                    new MeetingItemTask(taskRequest).execute();
                } else {
                    // 修改待办
                    new MeetingItemDeleteTask(taskRequest).execute();
                }
                // The loading dialog is shown only after a valid submit and is dismissed by the
                // event handlers.
                LoadingDialog.show(TaskCreateActivity.this, "提交中");
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: a blank title, a title over 140
     * characters, no deadline, a start after the deadline, then a note over 500 characters. Only
     * the first failing check shows a toast.
     */
    private boolean validateInput() {
        boolean valid = false;
        String errorMessage = "";
        // Trimming means a whitespace-only title such as "   " fails as empty, but the length
        // limit counts the untrimmed text.
        if (!TextUtils.isEmpty(title.trim())) {
            if (title.length() > 140) {
                errorMessage = String.format(getString(R.string.task_title_limit), 140);
            } else {
                if (endMillis == 0) {
                    errorMessage = getString(R.string.task_finish_time_null);
                } else {
                    // A start of 0 (none chosen) always passes, and a start equal to the deadline
                    // is allowed.
                    if (startMillis > endMillis) {
                        errorMessage = getString(R.string.task_starttime_over_finishtime);
                    } else {
                        if (noteText.length() <= 500) {
                            valid = true;
                        } else {
                            errorMessage = String.format(getString(R.string.task_note_limit), 500);
                        }
                    }
                }
            }
        } else {
            errorMessage = getString(R.string.task_title_null);
        }

        if (!valid) {
            ToastUtil.show(this, errorMessage);
        }

        return valid;
    }

    /**
     * start selects which pair of labels and which millis field the confirmed value updates.
     */
    private void showDateTimePicker(final boolean start, long default_mils) {
        DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(this, new DateTimePickerDialog.OnConfirmListener() {
            @Override
            public boolean onConfirm(String mDay, String hour, String minuter) {

                // The picker's day string is expected to begin with a five-character year prefix
                // followed by six month-day characters, read from positions 5 to 10.
                yearPrefix = mDay.substring(0, 5);
                String dateTimeText = mDay.substring(5, 11) + " " + hour + ":" + minuter;
                // If parsing fails, millis stays 0; for a deadline this makes validation report
                // that no deadline is set.
                long millis = 0;
                try {
                    long temp = new SimpleDateFormat("MM月dd日 HH:mm").parse(dateTimeText).getTime();
                    millis = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(yearPrefix + dateTimeText).getTime();
                } catch (ParseException e) {
                    Log.e(TAG, e.getMessage());
                }

                // The confirmed value replaces the field even if it is earlier than the other
                // bound; ordering is checked only in validateInput.
                if (start) {
                    startMillis = millis;
                    // 月日
                    startDateView.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(millis)));
                    // 时间
                    startTimeView.setText(new SimpleDateFormat("HH:mm").format(new Date(millis)));

                } else {
                    endMillis = millis;
                    endDateView.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(millis)));
                    endTimeView.setText(new SimpleDateFormat("HH:mm").format(new Date(millis)));
                }
                return false;
            }
        });
        // The picker starts at the given default timestamp, as chosen by the caller.
        dateTimePickerDialog.setTimestamp(default_mils);
    }

    /**
     * Returns false for a null or empty list or an empty account; entries with empty accounts are
     * skipped, and matching is by exact string equality.
     */
    private boolean containsAccount(List<ParticipantsBean> list, String account) {
        if (list != null) {
            if (list.size() <= 0) {
                return false;
            } else {
                if (TextUtils.isEmpty(account)) {
                    return false;
                }
                for (int i = 0; i < list.size(); i++) {
                    ParticipantsBean bean = list.get(i);
                    String curAccount = bean.getAccount();
                    if (!TextUtils.isEmpty(curAccount)) {
                        if (curAccount.equals(account)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Merges the ids from the multi-contact selector into participants, skipping accounts already
     * present, then updates the count label.
     */
    private void addSelectedContacts() {
        if (selectedIds != null) {
            if (selectedIds.size() <= 0) {
                return;
            } else {
                for (int i = 0; i < selectedIds.size(); i++) {
                    // Ids are stored as Objects, so string concatenation turns each one into its
                    // account string.
                    String userId = "" + selectedIds.get(i);
                    if (!containsAccount(participants, userId)) {
                        ParticipantsBean participant = new ParticipantsBean(
                                1, userId, false);
                        // Entries added from the selector are flagged with setCycle(true), while
                        // the creator and peer entries are not.
                        participant.setCycle(true);
                        participants.add(participant);
                    }
                }
                String multiText = String.format(getString(R.string.total_person),
                        participants.size());
                participantCountView.setText(multiText);
            }
        }
    }

    /**
     * Participant rows use a single view type, are not selectable, and each is built as a
     * ParticipantsMemberItem.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position, Object mItem) {
        return 0;
    }

    @Override
    public boolean isItemEnabled(int type) {
        return false;
    }

    @Override
    public ItemHolder createHolder(int type, Object Item) {
        return new ParticipantsMemberItem();
    }

    @Override
    public void onAvatarClick(String account) {
        // Accounts with the "external_" prefix have no contact page, so a notice is shown instead.
        if (account.startsWith("external_")) {
            DialogHelper.showFinishedToast(this, getString(R.string.external_member), null);
            return;
        }
        MyContactDetail.start(this, account);
    }

    /**
     * On a finger-down outside both text fields while the input method is active,
     * ActivityChecker.onTouchOutside is called; the event is always passed on so the tap still
     * reaches its view.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // 点击两个输入框以外的区域时隐藏软键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                if (!ScreenUtil.isPointInView(noteEdit, x, y) &&
                        !ScreenUtil.isPointInView(titleEdit, x, y)) {
                    ActivityChecker.onTouchOutside(this);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reply to a create submit. On success it logs the source, opens the new task's detail page
     * and closes the form; on failure it shows a toast and keeps the form so the user can submit
     * again.
     */
    public void onEventMainThread(CreateTaskEvent event) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        if (event.success) {
            Analytics.onEventParam("task_add_success", "src", fromSource);
            ToastUtil.show(this, getString(R.string.create_new_task_success));
            TaskDetailActivity.start(this, event.taskId);
            finish();
        } else {
            ToastUtil.show(this, getString(R.string.request_failure));
        }
    }

    /**
     * Applies a participant list edited elsewhere; when the event names a different, non-empty
     * executor, the executor and its label change too.
     */
    public void onEventMainThread(ParticipantsUpdateEvent event) {
        if (event.success) {
            List<ParticipantsBean> temp = event.participants;
            // Sets mode type 1 on the event's beans in place; these same objects are then copied
            // into participants.
            markParticipantsMode(temp);
            setParticipants(temp);
            if (!TextUtils.isEmpty(event.executorAccount)) {
                // Calling equals on the field assumes initData has already set the executor
                // account.
                if (!executorAccount.equals(event.executorAccount)) {
                    executorAccount = event.executorAccount;
                    executorNameView.setText(BuddyManager.getInstance().getDisplayName(Long.parseLong(executorAccount)));
                }
            }
        } else {
            ToastUtil.show(this, getString(R.string.task_participator_modify_failed));
        }
    }

    private TaskDetailBean taskDetail;

    /**
     * Pairs with the registration in onCreate, so no events reach this screen after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Cancelled results are ignored. Request 100 sets the remind state, 12 changes the executor,
     * and 277 adds contacts chosen in the multi-contact selector.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 100) {
            // A missing remind type in the result falls back to 2, remind until finished.
            remindType = data.getIntExtra("feedback type", 2);
            applyFeedbackResult(data);
        } else {
            if (requestCode == 12) {
                // This local name hides the field: this.executorAccount below is the previous
                // executor and the plain name is the new one.
                String executorAccount = data.getStringExtra("RESULT_DATA");
                if (TextUtils.isEmpty(executorAccount)) {
                    return;
                } else {
                    // Both the previous and the new executor are kept as participants. With
                    // previous A and chosen B, A and B are each added if absent, and then B
                    // becomes the executor.
                    addParticipant(new ParticipantsBean(1, this.executorAccount, false));
                    addParticipant(new ParticipantsBean(1, executorAccount, false));
                    String multiText = String.format(getString(R.string.total_person),
                            participants.size());
                    participantCountView.setText(multiText);
                    this.executorAccount = executorAccount;
                    executorNameView.setText(BuddyManager.getInstance().getDisplayName(Long.parseLong(this.executorAccount)));
                }
            }
        }
        // This check sits outside the chain above; 277 is neither 100 nor 12, so it is reached
        // only for the multi-contact selector.
        if (requestCode == 277) {
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            } else {
                selectedIds.clear();
            }
            // The selector returns SelectorBean objects; only their user ids are kept.
            ArrayList<SelectorBean> temp = (ArrayList<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");
            for (SelectorBean bean : temp) {
                selectedIds.add(bean.getUserId());
            }
            if (selectedIds.size() <= 0) {
                return;
            } else {
                addSelectedContacts();
            }
        }
    }

    /**
     * remindTime is set to the returned date value for every remind type, but the label follows
     * remindType: custom shows the time text or asks the user to set one, 2 shows until finished,
     * 1 shows no reminder, and any other value hides the label.
     */
    private void applyFeedbackResult(Intent data) {
        String timeStr = data.getStringExtra("feedback time");
        remindTime = data.getStringExtra("feedback date");
        if (remindType == 3) {
            if (!TextUtils.isEmpty(timeStr)) {
                feedbackView.setText(timeStr);
                feedbackView.setVisibility(View.VISIBLE);
            } else {
                ToastUtil.show(this, R.string.please_set_custom_time);
            }
        } else {
            if (remindType == 2) {
                feedbackView.setText(getString(R.string.task_remind_until_finish));
                feedbackView.setVisibility(View.VISIBLE);
            } else {
                if (remindType == 1) {
                    feedbackView.setText(getString(R.string.task_no_remind));
                    feedbackView.setVisibility(View.VISIBLE);
                } else {
                    feedbackView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Does nothing for a null or empty list and skips any account already present, so adding the
     * same account twice keeps one entry.
     */
    private void addParticipant(ParticipantsBean bean) {
        if (participants != null) {
            if (participants.size() == 0) {
                return;
            } else {
                int size = participants.size();
                for (int i = 0; i < size; i++) {
                    if (TextUtils.equals(bean.getAccount(), participants.get(i).getAccount())) {
                        return;
                    }
                }
                participants.add(bean);
            }
        }
    }

    /**
     * Reply to an edit submit; on failure it prefers the server's message and falls back to the
     * generic update-failed text when that message is empty.
     */
    public void onEventMainThread(TaskUpdateEvent event) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        if (event.success) {
            ToastUtil.show(this, getString(R.string.task_update_success));
            // 打开更新后的待办详情页面
            TaskDetailActivity.start(this, event.taskId);
            finish();
        } else {
            String errorMessage = CommonHelper.isEmptyOrNull(event.message) ?
                    getString(R.string.task_update_failed) : event.message;
            CommonHelper.showToast(this, errorMessage);
        }
    }

    /**
     * Sets mode type 1 on every bean in the given list.
     */
    private void markParticipantsMode(List<ParticipantsBean> temp) {
        for (ParticipantsBean participantsBean : temp) {
            participantsBean.setModeType(1);
        }
    }

    /**
     * Asks for confirmation before closing when hasUnsavedChanges is true; cancelling leaves the
     * screen open.
     */
    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges()) {
            String text = isCreate ? getString(R.string.give_up_edit) : getString(R.string.give_up_modify);
            DialogHelper.showWordTipDialog(this, text, new DialogHelper.TwoButtonListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Only the title text and the participant count are checked; any non-empty title, or more than
     * one participant, counts as a change. In edit mode a loaded title is non-empty, and a task
     * created from a chat already has two participants.
     */
    private boolean hasUnsavedChanges() {
        String title = titleEdit.getText().toString();
        int size = participants.size();
        boolean changed = false;
        if (title != null) {
            if (!"".equals(title)) {
                changed = true;
            }
        }
        if (!changed) {
            changed = size > 1;
        }
        return changed;
    }

    /**
     * Replaces the contents of the existing list instead of reassigning it, so any other code
     * holding participants sees the new entries.
     */
    private void setParticipants(List<ParticipantsBean> temp) {
        participants.clear();
        participants.addAll(temp);
        String multiText = String.format(getString(R.string.total_person),
                participants.size());
        participantCountView.setText(multiText);
    }

    /**
     * Loads the stored remind mode into the form and labels it like applyFeedbackResult, except
     * that type 1 uses the generic none text; type 3 requires a numeric remind time.
     */
    private void applyRemindState() {
        remindType = taskDetail.getTaskRemindType();
        remindTime = taskDetail.getTaskRemindTime();
        if (remindType == 3) {
            String feedbackText = formatTime(Long.parseLong(remindTime));
            feedbackView.setText(feedbackText);
            feedbackView.setVisibility(View.VISIBLE);
        } else {
            if (remindType == 2) {
                feedbackView.setText(getString(R.string.task_remind_until_finish));
                feedbackView.setVisibility(View.VISIBLE);
            } else {
                if (remindType == 1) {
                    feedbackView.setText(getString(R.string.none));
                    feedbackView.setVisibility(View.VISIBLE);
                } else {
                    feedbackView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * True means the detail section is hidden and the next tap on expandLayout will show it.
     */
    private boolean expanded = true;
    /**
     * Looked up in initViews and used nowhere else in the shown methods.
     */
    private TextView noteLabelView;
}
