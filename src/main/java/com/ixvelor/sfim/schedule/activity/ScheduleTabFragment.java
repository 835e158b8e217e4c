/*
 * Shows a month calendar and, below it, the schedule items for the selected day, keeping the shown
 * year, month and selected day in fields that every load reads. Choosing a day, swiping or
 * switching month first updates those fields, then shows cached content at once and starts an
 * online fetch for that day. Results and delete outcomes arrive as EventBus events, handled by the
 * onEventMainThread methods; registration happens in onCreate and is undone in onDestroy. Each
 * incoming day list is filtered into the adapter's list, written to the day cache, and the
 * calendar marks are then rebuilt from all cached days.
 */
package com.ixvelor.sfim.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.ActivityHolder;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.cache.ScheduleCacheDao;
import com.ixvelor.sfim.common.eventbus.meeting.CheckRecorderEvent;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleCalendarEvent;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleDeleteEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingListEvent;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleRefreshEvent;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleCacheEvent;
import com.ixvelor.sfim.common.eventbus.meeting.CalendarHeaderEvent;
import com.ixvelor.sfim.common.eventbus.meeting.GetMeetingEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingDeleteEvent;
import com.ixvelor.sfim.common.task.IdTask;
import com.ixvelor.sfim.common.task.LongFlagTask;
import com.ixvelor.sfim.common.task.StringIntTask;
import com.ixvelor.sfim.common.task.StringIntCallbackTask;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.meeting.activity.ExpiredTaskListActivity;
import com.ixvelor.sfim.meeting.activity.MeetingCreateActivity;
import com.ixvelor.sfim.meeting.activity.MeetingDetailActivity;
import com.ixvelor.sfim.meeting.activity.MeetingDraftEditActivity;
import com.ixvelor.sfim.meeting.activity.MeetingResolutionActivity;
import com.ixvelor.sfim.meeting.activity.MeetingSummaryActivity;
import com.ixvelor.sfim.meeting.activity.ScheduleCreateActivity;
import com.ixvelor.sfim.meeting.activity.ScheduleDetailActivity;
import com.ixvelor.sfim.meeting.activity.TaskCreateActivity;
import com.ixvelor.sfim.meeting.activity.TaskDetailActivity;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.ixvelor.sfim.meeting.util.MeetingDialogUtil;
import com.ixvelor.sfim.meeting.util.ScheduleDataUtil;
import com.ixvelor.sfim.schedule.adapter.ScheduleCalendarAdapter;
import com.ixvelor.sfim.schedule.adapter.ScheduleListAdapter;
import com.ixvelor.sfim.schedule.bean.CalendarBean;
import com.ixvelor.sfim.schedule.bean.ScheduleCalendarBean;
import com.ixvelor.sfim.schedule.bean.ScheduleMeetingBean;
import com.ixvelor.sfim.schedule.bean.SchedulePersonalMemoBean;
import com.ixvelor.sfim.schedule.bean.ScheduleTaskBean;
import com.ixvelor.sfim.schedule.item.AbsScheduleItem;
import com.ixvelor.sfim.schedule.item.ScheduleDataItem;
import com.ixvelor.sfim.schedule.item.ScheduleExpiredTaskItem;
import com.ixvelor.sfim.schedule.item.ScheduleIndicatorItem;
import com.ixvelor.sfim.schedule.item.ScheduleNodataItem;
import com.ixvelor.sfim.schedule.util.CalendarFactory;
import com.ixvelor.sfim.schedule.view.ScheduleCalendarLayout;
import com.ixvelor.sfim.schedule.view.ScheduleCalendarView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日程页面
 */

public class ScheduleTabFragment extends ScheduleTabBaseFragment implements ScheduleListAdapter.ScheduleDataListener,
                                                                                      ScheduleCalendarView.OnGestureListener {
    private static final String TAG = ScheduleTabFragment.class.getSimpleName();

    /**
     * Duration in milliseconds of the create icon's rotation, used by both showScheduleMenu and
     * hideScheduleMenu.
     */
    private static final long DURATION = 200L;

    /**
     * Degrees the create icon turns: from 0 to 135 when the menu opens, and from 135 back to 0
     * when it closes.
     */
    private static final float TRANSLATION_ANGLE = 135f;

    /**
     * Pivot as a fraction of the icon's own width and height, so 0.5 rotates the icon around its
     * centre.
     */
    private static final float PIVOT = 0.5f;

    /**
     * Pattern for the schedule cache's day keys: a four-digit year, two-digit month and two-digit
     * day joined by hyphens. MeetingListEvent replies are matched to the selected day with the
     * same pattern.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd";

    // 切换到当前月份
    private static final int CALENDAR_LAST_MONTH = 2;

    // 菜单偏移量
    private static final int MEETING_CREATE_DIALOG_OFFSET = 20;

    /**
     * freshHeadDate adds a leading zero to months below this value, so month 3 of a year Y gives
     * the key "Y-03" while month 11 gives "Y-11".
     */
    private static final int MONTH_TEN = 10;

    /**
     * getLocationOnScreen fills an x,y pair, so the array needs exactly two slots.
     */
    private static final int LOCATION_SIZE = 2;

    private ImageView mScheduleCreateIV;

    private ScheduleCalendarLayout mScheduleCalendarLayout;

    private ScheduleCalendarView mScheduleCalendarView;

    private RecyclerView mScheduleRV;

    /**
     * Cells handed to the calendar view. loadPreCalendarData, loadCalendarData and the
     * ScheduleCalendarEvent handler refill this same list in place, then pass it back through
     * setData.
     */
    private List<ScheduleCalendarBean> mScheduleCalendarList;

    /**
     * Popup built anew by initScheduleMenu each time the menu opens; a touch on its content
     * dismisses it and sets this field to null.
     */
    private PopupWindow mScheduleCreateMenu;

    /**
     * Plain days of the shown month from CalendarFactory, rebuilt by freshCalendarData. It stays
     * null until the first updateDate, and both calendar loaders return early while it is null or
     * empty.
     */
    private List<CalendarBean> mCalendarList;

    // 总记录
    private List<AbsScheduleItem> mScheduleList;

    /**
     * The adapter holds mScheduleList itself, not a copy of it, so every change to that list has
     * to be followed by notifyDataSetChanged.
     */
    private ScheduleListAdapter mScheduleAdapter;

    /**
     * Raw items for the selected day before filtering. filterScheduleList rebuilds the visible
     * mScheduleList from this list each time.
     */
    private List<AbsScheduleItem> mCopyScheduleList;

    /**
     * The shown year, month and selected day. The month is kept 1-based (1..12), so every
     * Calendar.set call subtracts 1 from it.
     */
    private int mCurYear;

    private int mCurMonth;

    private int mCurSelectDay;

    /**
     * Adapter position of the last long-pressed row. Both delete reply handlers remove the row at
     * this index.
     */
    private int mLongClickSchedulePosition;

    /**
     * Position of the last tapped row. The CheckRecorderEvent handler reads the item at this index
     * when the reply comes, so it relies on the list being unchanged in between.
     */
    private int mClickSchedulePosition;

    private View mRootView;

    /**
     * True from initPage until the first reloadData. That first reload skips turning off the
     * calendar's detail animation.
     */
    private boolean isDataInit = false;

    private boolean isLoginSuccess = false;

    // 根据这个标记判断是否刷新列表
    private boolean isCurrent = true;

    // 当前月份类型
    private int mCurMonthType = CALENDAR_LAST_MONTH;

    /**
     * Any message delivered to this handler clears isLoginSuccess.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isLoginSuccess = false;
        }
    };

    /**
     * Registers with EventBus so the onEventMainThread methods below receive events. onDestroy
     * unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.schedule_calendar_page, null);
        initPage();
        return mRootView;
    }

    /**
     * The order matters here. The views must exist before listeners are attached, and both must be
     * in place before initData sets the date and fills the adapter.
     */
    private void initPage() {
        isDataInit = true;
        initViews();
        initListener();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Log.i(TAG, "onDestroy");
    }

    /**
     * Reloads only when all four hold: the fragment is current, the schedule tab is showing, an
     * account is signed in, and the fragment is visible to the user.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        if (isCurrent && isScheduleTab()) {
            if (!TextUtils.isEmpty(AccountManager.getAccount())) {
                if (getUserVisibleHint()) {
                    reloadData();
                }
            }
        }
    }

    /**
     * 日程初始化
     */
    private void initViews() {
        // Views are looked up in mRootView, so this can only run after onCreateView has inflated
        // it.
        mScheduleCreateIV = (ImageView) mRootView.findViewById(R.id.iv_schedule_create);
        mScheduleCalendarLayout = (ScheduleCalendarLayout) mRootView.findViewById(R.id.layout_schedule_calendar);
        mScheduleCalendarView = (ScheduleCalendarView) mRootView.findViewById(R.id.scv_schedule_calendar);
        mScheduleCalendarList = new ArrayList<>();
        mScheduleCalendarView.setAdapter(new ScheduleCalendarAdapter(getActivity()));

        mScheduleRV = (RecyclerView) mRootView.findViewById(R.id.rv_schedulelist);
        // Both lists are created before the adapter, because the adapter is constructed with
        // mScheduleList and keeps using that list.
        mCopyScheduleList = new ArrayList<>();
        mScheduleList = new ArrayList<>();
        mScheduleAdapter = new ScheduleListAdapter(getActivity(), mScheduleList, this);
        mScheduleRV.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        mScheduleRV.setAdapter(mScheduleAdapter);

        // 隐藏日程新建栏
        mScheduleCreateIV.setVisibility(View.GONE);
        // Reads the three_line flag from the arguments. This call needs getArguments() to be
        // non-null, so the fragment must be created with a Bundle.
        mScheduleCalendarView.setThirdLine(getArguments().getBoolean("three_line"));
    }

    /**
     * 初始化事件
     */
    private void initListener() {
        mScheduleCalendarView.setOnItemClickListener(new ScheduleCalendarView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, ScheduleCalendarBean calendarBean) {
                // The tapped day is stored first because every branch below reads mCurSelectDay,
                // either directly or through the month switch.
                mCurSelectDay = calendarBean.day;

                // 当前月
                if (calendarBean.monthOfDayFlag == 0) {
                    // A day in the shown month only needs its list reloaded. Passing true
                    // therefore skips rebuilding the calendar from the cache.
                    checkLoginAndLoadData(true);

                    // Reports the picked date to the host activity. The cast requires this
                    // fragment to be hosted by MainActivity.
                    CalendarBean calendar = new CalendarBean(mCurYear, mCurMonth, mCurSelectDay);
                    ((MainActivity) getActivity()).setScheduleDate(calendar);
                }
                // 上个月
                else if (calendarBean.monthOfDayFlag == -1) {
                    // A cell flagged -1 belongs to the previous month. Switching there keeps the
                    // tapped day number as the new selection.
                    switchToLastMonth(mCurYear, mCurMonth, calendarBean.day);
                }
                // 下个月
                else if (calendarBean.monthOfDayFlag == 1) {
                    // A cell flagged 1 belongs to the next month. The tapped day number carries
                    // over in the same way.
                    switchToNextMonth(mCurYear, mCurMonth, calendarBean.day);
                }
            }
        });

        // This fragment handles swipes itself through onLeftMove and onRightMove.
        mScheduleCalendarView.setOnGestureListener(this);

        mScheduleCreateIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScheduleMenu();
            }
        });
    }

    /**
     * 加载日历及当前选择日期的数据
     */
    private void checkLoginAndLoadData(boolean show) {
        // With show false, the month's calendar cells are rebuilt from all cached days first. With
        // true, which comes from a day tap in the same month, that step is skipped.
        if (!show) {
            loadCalendarData();
        }

        // When the selected day is cached, its content is shown at once. When it is not, a loading
        // dialog covers the wait instead.
        boolean exist = isCurrentSelectDayCacheExist();

        if (exist) {
            loadCacheData();
        } else {
            LoadingDialog.show(getActivity(), getString(R.string.loading));
        }

        // The day is fetched online in both cases. Whether cached content was shown is passed on
        // to the task as its flag.
        loadSelectDayOnline(exist);
    }

    /**
     * 判断缓存中是否存在当前选择日期的缓存数据
     */
    private boolean isCurrentSelectDayCacheExist() {
        // The cache is looked up by the selected day's key, built by getCurrentSelectDayKey.
        return ScheduleCacheDao.getInstance(getActivity()).hasDay(getCurrentSelectDayKey());
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 matches the 1..12 range of mCurMonth.
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int curDate = calendar.get(Calendar.DATE);
        // updateDate must come before the two loads, because loadPreCalendarData needs the
        // mCalendarList that freshCalendarData fills.
        updateDate(curYear, curMonth, curDate);
        loadPreCalendarData();
        // The list starts with only an indicator row and a no-data row until real data arrives.
        loadPreScheduleData();
    }

    /**
     * 拉取当前选择的日期（天）的日程列表数据
     */
    private void loadSelectDayOnline(boolean showMessage) {
        Calendar startTime = Calendar.getInstance();
        // Builds local midnight of the selected day. The month is made 0-based and the
        // milliseconds are zeroed so the timestamp lands exactly on the day start. For example,
        // month 3, day 7 becomes Calendar month 2 at 00:00:00.000.
        startTime.set(mCurYear, mCurMonth - 1, mCurSelectDay, 0, 0, 0);
        startTime.set(Calendar.MILLISECOND, 0);
        long timeStamp = startTime.getTimeInMillis();

        LongFlagTask task = new LongFlagTask(timeStamp, showMessage);
        task.execute();
    }

    /**
     * 从缓存更新当前选择日期的日程列表
     */
    private void loadCacheData() {
        // Parses the selected day's cached JSON string and shows it through updateList. Both
        // callers check that the day exists in the cache before calling.
        String content = ScheduleCacheDao.getInstance(getActivity()).getContentByDay(getCurrentSelectDayKey());
        JSONObject json = JSONObject.parseObject(content);
        updateList(ScheduleDataUtil.parseCachedItems(json));
    }

    /**
     * 加载预显示的日历
     */
    private void loadPreCalendarData() {
        // Builds bare cells straight from the days of the month, with no schedule marks. This lets
        // the calendar appear before loadCalendarData merges in cached data.
        if (mCalendarList == null || mCalendarList.isEmpty()) {
            return;
        }

        int size = mCalendarList.size();
        mScheduleCalendarList.clear();

        // 首先获取简单的日历数据
        for (int i = 0; i < size; i++) {
            ScheduleCalendarBean bean = new ScheduleCalendarBean(mCalendarList.get(i));
            mScheduleCalendarList.add(bean);
        }

        mScheduleCalendarView.setData(mScheduleCalendarList, mCurYear, mCurMonth, mCurSelectDay);
    }

    /**
     * 加载预显示的日程
     */
    private void loadPreScheduleData() {
        // Resets the list to the indicator and no-data rows. This is the same shape
        // freshScheduleList produces for an empty day.
        mScheduleList.clear();
        mScheduleList.add(new ScheduleIndicatorItem());
        mScheduleList.add(new ScheduleNodataItem());
        mScheduleAdapter.notifyDataSetChanged();
    }

    /**
     * 根据缓存数据刷新当前月的日历
     */
    private void loadCalendarData() {
        if (mCalendarList == null || mCalendarList.isEmpty()) {
            return;
        }

        // Every cached day is read, not only days in the shown month. The merged result is then
        // passed to buildCalendarMonth together with the shown year and month.
        List<JSONObject> contents = ScheduleCacheDao.getInstance(getActivity()).getAllContents();

        if (contents == null) {
            return;
        }

        // Merges each of the three arrays from all days under its own key. For example, two days
        // with 2 and 3 meetings give one meetingDatas array of 5.
        JSONObject cacheData = new JSONObject();

        int size = contents.size();
        for (int i = 0; i < size; i++) {
            JSONObject json = contents.get(i);
            if (json.containsKey("meetingDatas")) {
                addCacheToArray(cacheData, json, "meetingDatas");
            }

            if (json.containsKey("taskDatas")) {
                addCacheToArray(cacheData, json, "taskDatas");
            }

            if (json.containsKey("eventDatas")) {
                addCacheToArray(cacheData, json, "eventDatas");
            }
        }

        // The cells are replaced only when the build returns something. A null or empty result
        // keeps the current cells.
        List<ScheduleCalendarBean> calendarBeen = ScheduleDataUtil.buildCalendarMonth(cacheData, mCurYear, mCurMonth);

        if (calendarBeen != null && !calendarBeen.isEmpty()) {
            mScheduleCalendarList.clear();
            mScheduleCalendarList.addAll(calendarBeen);
            mScheduleCalendarView.setData(mScheduleCalendarList, mCurYear, mCurMonth, mCurSelectDay);
        }

        // Dismisses any loading dialog left open by a month switch or a day fetch. This is reached
        // only when both early returns above are passed.
        LoadingDialog.dismiss();
    }

    /**
     * Appends src's array for key onto dest's array for the same key, creating dest's array on
     * first use. Callers check that src contains the key before calling.
     */
    private void addCacheToArray(JSONObject dest, JSONObject src, String key) {
        JSONArray array;

        if (dest.containsKey(key)) {
            array = dest.getJSONArray(key);
        } else {
            array = new JSONArray();
        }

        array.addAll(src.getJSONArray(key));
        // The put is needed on first use, when the array is new. For an existing array it stores
        // the same object again.
        dest.put(key, array);
    }

    /**
     * 刷新内容
     */
    private void reloadData() {
        // The first reload after initPage leaves the calendar's detail animation as it is. Later
        // reloads switch that animation off before loading; both paths load with show false.
        if (isDataInit) {
            checkLoginAndLoadData(false);
            isDataInit = false;
        } else {
            mScheduleCalendarView.setShowDetailAnim(false);
            checkLoginAndLoadData(false);
        }

        Log.i(TAG, "更新数据");
    }

    /**
     * 更新日程列表数据
     */
    private void updateList(List<ScheduleDataItem> vector) {
        // A null or empty input leaves the copy empty, and filterScheduleList then shows only the
        // indicator and a no-data row.
        mCopyScheduleList.clear();

        if (vector != null && !vector.isEmpty()) {
            mCopyScheduleList.addAll(vector);
        }

        filterScheduleList();
    }

    @Override
    public void onScheudleItemClick(View view, int position, AbsScheduleItem item) {
        // The position is saved so the CheckRecorderEvent handler can find this row again when its
        // reply arrives.
        mClickSchedulePosition = position;

        // The row is read from mScheduleList at the given position; the item argument is not used.
        AbsScheduleItem scheduleItem = mScheduleList.get(position);

        // Type 4 is the aggregated expired-task row and opens the list of those tasks. Every other
        // type is cast to ScheduleDataItem.
        if (scheduleItem.getItemType() == 4) {
            ScheduleExpiredTaskItem expiredTaskItem = (ScheduleExpiredTaskItem) scheduleItem;
            ExpiredTaskListActivity.start(getActivity(), expiredTaskItem.getScheduleTaskBeanList());
        } else {
            ScheduleDataItem scheduleDataItem = (ScheduleDataItem) mScheduleList.get(position);
            String meetingId = scheduleDataItem.getScheduleId();
            String eventName;
            String paraName;
            String paraValue;

            // Rows of type 65537 carry a ScheduleMeetingBean. A draft opens the draft editor and
            // returns after logging its own analytics event. Any other meeting shows a loading
            // dialog and starts a StringIntTask with the meeting id and 2; the CheckRecorderEvent
            // handler below acts only on type 2.
            if (scheduleDataItem.getItemType() == 65537) {
                ScheduleMeetingBean meetingData = (ScheduleMeetingBean) scheduleDataItem.mScheduleData;

                if (meetingData.isDraft()) {
                    // 草稿编辑
                    eventName = "meeting_detail_view";
                    paraName = "type";
                    paraValue = "draft_detail";
                    Analytics.onEventParam(eventName, paraName, paraValue);
                    MeetingDraftEditActivity.start(getActivity(), meetingId);
                    return;
                } else {
                    LoadingDialog.show(getActivity(), null);
                    StringIntTask task = new StringIntTask(meetingId, 2);
                    task.execute();

                    eventName = "meeting_detail_view";
                    paraName = "src";
                    paraValue = "list_detail";
                }
            } else if (scheduleDataItem.getItemType() == 65538) {
                eventName = "meeting_detail_view";
                paraName = "type";
                paraValue = "sched_detail";
                ScheduleDetailActivity.start(meetingId, getActivity());
            } else if (scheduleDataItem.getItemType() == 65539) {
                eventName = "task_vew";
                paraName = "src";
                paraValue = "fr_schedule";
                TaskDetailActivity.start(getActivity(), meetingId);
            } else {
                // Any other type is ignored, and no analytics event is sent for it.
                return;
            }

            Analytics.onEventParam(eventName, paraName, paraValue);
        }
    }

    @Override
    public void onScheduleItemLongClick(View view, int position, AbsScheduleItem item) {
        // Saved so that a successful delete reply can remove this exact row.
        mLongClickSchedulePosition = position;

        // The row is cast without a type check. Only meetings and memos get a menu; other types
        // fall through and nothing happens.
        ScheduleDataItem scheduleDataItem = (ScheduleDataItem) mScheduleList.get(position);
        int scheduleItemType = scheduleDataItem.getItemType();

        if (scheduleItemType == 65537) {
            ScheduleMeetingBean meetingData = (ScheduleMeetingBean) scheduleDataItem.mScheduleData;

            // A draft gets the draft menu whatever its other state.
            if (meetingData.isDraft()) {
                handleDraftLongClick(meetingData.getScheduleId());
            } else if (meetingData.isSelfCreator() && !meetingData.isStarted()) {
                boolean isCycle = meetingData.isCycle();
                String meetingId = meetingData.getScheduleId();
                String cycleId = meetingData.getCycleId();
                handleMeetingLongClick(isCycle, meetingId, cycleId);
            }
        } else if (scheduleItemType == 65538) {
            SchedulePersonalMemoBean personalMemoData = (SchedulePersonalMemoBean) scheduleDataItem.mScheduleData;
            handleMemoLongClick(personalMemoData);
        }
    }

    /**
     * 处理备忘录长按事件
     */
    private void handleMemoLongClick(final SchedulePersonalMemoBean personalMemoData) {
        // Builds a cancelable action sheet with a single delete entry. Choosing that entry asks
        // for confirmation before any request is sent.
        final String memoId = personalMemoData.getScheduleId();

        ActionDialog actionDialog = new ActionDialog(getActivity());
        actionDialog.setCancelable(true);
        actionDialog.setCanceledOnTouchOutside(true);

        actionDialog.addItem(getString(R.string.del), new ActionDialog.ActionCallback() {
            @Override
            public void onClick() {
                deleteMemoTip(memoId);
            }
        });
        actionDialog.show();
    }

    /**
     * 删除日程提示
     */
    private void deleteMemoTip(final String memoId) {
        // The delete request and the analytics event happen only after the user confirms. If the
        // dialog is dismissed instead, nothing is sent.
        DialogHelper.showSimpleTipDialog(getActivity(),
                                                getString(R.string.schedule_confim_delete),
                                                new DialogHelper.ConfirmListener() {
                                                    @Override
                                                    public void onConfirm(String note) {
                                                        deleteMemoRequest(memoId);
                                                        String eventName = "reminder_del_tap";
                                                        String paraName = "src";
                                                        String paraValue = "phone_leftslide";
                                                        Analytics.onEventParam(eventName, paraName, paraValue);
                                                    }
                                                });
    }

    /**
     * 删除日程备忘录请求
     */
    private void deleteMemoRequest(String memoId) {
        // The loading dialog stays open until a delete reply handler dismisses it.
        LoadingDialog.show(getActivity(), getString(R.string.schedule_delete));
        IdTask task = new IdTask(memoId);
        task.execute();
    }

    /**
     * A leftward swipe moves to the next month, but only while the calendar's state is not 0.
     */
    @Override
    public void onLeftMove(int year, int month, int date) {
        if (mScheduleCalendarView.getCalendarState() != 0) {
            switchToNextMonth(year, month, date);
        }
    }

    /**
     * A rightward swipe moves to the previous month, under the same state condition.
     */
    @Override
    public void onRightMove(int year, int month, int date) {
        if (mScheduleCalendarView.getCalendarState() != 0) {
            switchToLastMonth(year, month, date);
        }
    }

    /**
     * 切换到上一个月
     */
    private void switchToLastMonth(int year, int month, int date) {
        // Turns off the detail animation so the month change shows only the fade.
        mScheduleCalendarView.setShowDetailAnim(false);

        int switchYear;
        int switchMonth;

        Calendar calendar = Calendar.getInstance();
        // Subtracting 2 turns the 1-based month into the 0-based previous month. Calendar rolls -1
        // over, so year Y month 1 becomes year Y-1 month 12. Day 5 exists in every month, so
        // setting it never overflows into another month.
        calendar.set(year, month - 2, 5);
        switchYear = calendar.get(Calendar.YEAR);
        switchMonth = calendar.get(Calendar.MONTH) + 1;

        // The passed day is kept as the selection. freshCalendarData swaps it for the month's last
        // day if the month does not contain it, for example 31 in a 30-day month.
        updateDate(switchYear, switchMonth, date);
        loadPreCalendarData();
        setFadeInFromLeftAnim();
        checkLoginAndLoadData(false);
    }

    /**
     * 切换到下一个月
     */
    private void switchToNextMonth(int year, int month, int date) {
        mScheduleCalendarView.setShowDetailAnim(false);

        int switchYear;
        int switchMonth;

        Calendar calendar = Calendar.getInstance();
        // Passing the 1-based month as a 0-based value gives the next month directly, so month 12
        // becomes January of year+1.
        calendar.set(year, month, 5);
        switchYear = calendar.get(Calendar.YEAR);
        switchMonth = calendar.get(Calendar.MONTH) + 1;
        // Only this path opens a loading dialog before switching. It is later dismissed by
        // loadCalendarData or by one of the reply handlers.
        LoadingDialog.show(getActivity(), getString(R.string.loading));

        updateDate(switchYear, switchMonth, date);
        loadPreCalendarData();
        setFadeInFromRightAnim();
        checkLoginAndLoadData(false);
    }

    /**
     * 更新当前日历显示的时间
     */
    private void updateDate(int year, int month, int date) {
        // The order matters. The fields are set first, the month type and the day list are derived
        // from them, and freshCalendarData may still change mCurSelectDay. The header is therefore
        // posted last, with the final day.
        freshCurDate(year, month, date);
        freshCurMonthType();
        freshCalendarData();
        freshHeadDate();
    }

    /**
     * 刷新顶部导航栏的日历显示的时间信息
     */
    private void freshHeadDate() {
        CalendarBean bean = new CalendarBean(mCurYear, mCurMonth, mCurSelectDay);

        String monthKey;

        // Pads single-digit months so the key always has two month digits.
        if (mCurMonth < MONTH_TEN) {
            monthKey = mCurYear + "-0" + mCurMonth;
        } else {
            monthKey = mCurYear + "-" + mCurMonth;
        }

        CalendarHeaderEvent calendarHeaderEvent = new CalendarHeaderEvent();
        calendarHeaderEvent.visible = true;
        calendarHeaderEvent.date = monthKey;
        calendarHeaderEvent.calendarBean = bean;

        // Posted with visible set to true, the month key, and the full selected date.
        EventBus.getDefault().post(calendarHeaderEvent);
    }

    /**
     * 刷新日历数据
     */
    private void freshCalendarData() {
        // The list is created lazily here, on the first call from updateDate.
        if (mCalendarList == null) {
            mCalendarList = new ArrayList<>();
        }

        mCalendarList.clear();
        List<CalendarBean> days = CalendarFactory.getDaysOfMonth(mCurYear, mCurMonth);
        if (days != null && !days.isEmpty()) {
            mCalendarList.addAll(days);
        }

        int size = mCalendarList.size();
        boolean contain = false;

        // 判断当前要显示的日期是否在日历中
        for (int i = 0; i < size; i++) {
            CalendarBean bean = mCalendarList.get(i);

            // The month is compared as well as the day, so a matching day number from another
            // month does not count as a match.
            if (bean.day == mCurSelectDay && bean.month == mCurMonth) {
                contain = true;
                break;
            }
        }

        // 不在日历中则显示当月最后一天
        if (!contain) {
            // Falls back to the last day of the shown month. For example, day 31 in a 30-day month
            // becomes 30, and in February of a non-leap year it becomes 28.
            Calendar calendar = Calendar.getInstance();
            calendar.set(mCurYear, mCurMonth - 1, 1);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            mCurSelectDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * 刷新当前月份类型
     */
    private void freshCurMonthType() {
        // Compares the shown year and month with today's: 1 means earlier, 2 means the same month,
        // and 3 means later. onTodayClick picks its animation from this value.
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH) + 1;

        if (mCurYear < curYear) {
            mCurMonthType = 1;
        } else if (mCurYear > curYear) {
            mCurMonthType = 3;
        } else {
            // 年相同，看月确定是上月，当月，还是下月
            if (mCurMonth < curMonth) {
                mCurMonthType = 1;
            } else if (mCurMonth > curMonth) {
                mCurMonthType = 3;
            } else {
                mCurMonthType = 2;
            }
        }
    }

    /**
     * 刷新当前显示的时间
     */
    private void freshCurDate(int year, int month, int date) {
        mCurYear = year;
        mCurMonth = month;
        mCurSelectDay = date;
    }

    /**
     * 弹出新建菜单
     */
    private void getScheduleMenu() {
        // Any popup already open is dismissed first, so at most one menu exists at a time. A fresh
        // menu is then built and shown.
        if (mScheduleCreateMenu != null) {
            mScheduleCreateMenu.dismiss();
        }

        initScheduleMenu();
    }

    /**
     * 设置日历从左侧淡入的动画
     */
    private void setFadeInFromLeftAnim() {
        // The animation clears itself from the view when it ends, so it does not linger on the
        // calendar.
        Animation fadeInLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_from_left);

        fadeInLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mScheduleCalendarView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The animation is only attached to the view, not started explicitly. It plays when the
        // view next draws.
        mScheduleCalendarView.setAnimation(fadeInLeft);
    }

    /**
     * 设置日历从右侧淡入的动画
     */
    private void setFadeInFromRightAnim() {
        Animation fadeInRight = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_from_right);

        fadeInRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mScheduleCalendarView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mScheduleCalendarView.setAnimation(fadeInRight);
    }

    /**
     * 初始化ScheduleMenu菜单
     */
    private void initScheduleMenu() {
        // Builds the create menu from scratch on each call and shows it at once, positioned above
        // the create icon.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.schedule_menu_old_layout, null);

        TextView meetingCreate = (TextView) view.findViewById(R.id.meeting);
        TextView taskCreate = (TextView) view.findViewById(R.id.task);
        TextView memoCreate = (TextView) view.findViewById(R.id.schedule);

        // The popup is created focusable and sized to wrap its content.
        mScheduleCreateMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                                                     true);
        mScheduleCreateMenu.setOutsideTouchable(false);

        // Any dismissal, whatever its cause, rotates the create icon back to its start angle.
        mScheduleCreateMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                hideScheduleMenu();
            }
        });

        // 新建任务
        taskCreate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.onEventParam("task_add_tap", "src", "fr_schedule_add");
                TaskCreateActivity.start(getActivity(), "3");
                mScheduleCreateMenu.dismiss();
            }
        });

        // 新建会议
        meetingCreate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MeetingCreateActivity.start(getActivity());
                Analytics.onEventParam("msg_meeting_add", "src", "home_meeting");
                mScheduleCreateMenu.dismiss();
            }
        });

        // 新建日程
        memoCreate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.onEvent("sched_reminder_new");
                ScheduleCreateActivity.start(getActivity());
                mScheduleCreateMenu.dismiss();
            }
        });

        // A touch on the menu's content dismisses the popup and clears the field. Returning false
        // leaves the event unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mScheduleCreateMenu != null && mScheduleCreateMenu.isShowing()) {
                    mScheduleCreateMenu.dismiss();
                    mScheduleCreateMenu = null;
                }

                return false;
            }
        });

        // Places the popup above the icon. The content is measured first to get its height, then
        // the top edge is the icon's y minus that height minus 20 px. For example, an icon at y
        // 1500 with a height of 300 gives 1180.
        int[] location = new int[LOCATION_SIZE];
        mScheduleCreateIV.getLocationOnScreen(location);
        mScheduleCreateMenu.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = mScheduleCreateMenu.getContentView().getMeasuredHeight();

        mScheduleCreateMenu.showAtLocation(mScheduleCreateIV,
                                                  Gravity.NO_GRAVITY,
                                                  location[0],
                                                  location[1] - height - MEETING_CREATE_DIALOG_OFFSET);
    }

    /**
     * 隐藏ScheduleMenu菜单
     */
    private void hideScheduleMenu() {
        // Rotates the icon from 135 back to 0 degrees around its centre over 200 ms. fillAfter
        // keeps the final angle after the animation ends.
        RotateAnimation scaleAnim = new RotateAnimation(TRANSLATION_ANGLE,
                                                               0,
                                                               Animation.RELATIVE_TO_SELF,
                                                               PIVOT,
                                                               Animation.RELATIVE_TO_SELF,
                                                               PIVOT);
        scaleAnim.setDuration(DURATION);
        scaleAnim.setFillAfter(true);
        mScheduleCreateIV.startAnimation(scaleAnim);
    }

    /**
     * 显示ScheduleMenu菜单
     */
    private void showScheduleMenu() {
        RotateAnimation scaleAnim = new RotateAnimation(0,
                                                               TRANSLATION_ANGLE,
                                                               Animation.RELATIVE_TO_SELF,
                                                               PIVOT,
                                                               Animation.RELATIVE_TO_SELF,
                                                               PIVOT);
        scaleAnim.setDuration(DURATION);
        scaleAnim.setFillAfter(true);
        mScheduleCreateIV.startAnimation(scaleAnim);
        getScheduleMenu();
    }

    /**
     * 筛选日程
     */
    private void filterScheduleList() {
        // Rebuilds the visible list in a fixed order: the indicator at index 0, then the items
        // with status-"1" tasks moved last, then the expired aggregate inserted at index 1.
        // Conflicts are marked only for today or later, and a no-data row is added when nothing
        // follows the indicator.
        mScheduleList.clear();
        ScheduleIndicatorItem indicatorItem = new ScheduleIndicatorItem();
        mScheduleList.add(indicatorItem);

        sortAndAddList();
        addExpiredTaskItem();

        boolean isTodayAfter;

        // 选择的时间
        Calendar selectCalendar = Calendar.getInstance();
        // The selected day at local midnight, with the month made 0-based and the milliseconds
        // zeroed.
        selectCalendar.set(mCurYear, mCurMonth - 1, mCurSelectDay, 0, 0, 0);
        selectCalendar.set(Calendar.MILLISECOND, 0);
        long selectTime = selectCalendar.getTimeInMillis();

        // 当前选择的日期是今天之后
        Calendar todayCalendar = Calendar.getInstance();
        // Today at local midnight, built the same way so that the two timestamps are directly
        // comparable.
        todayCalendar.set(todayCalendar.get(Calendar.YEAR),
                                 todayCalendar.get(Calendar.MONTH),
                                 todayCalendar.get(Calendar.DATE),
                                 0,
                                 0,
                                 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);
        long todayTime = todayCalendar.getTimeInMillis();

        // Equal midnights count as "after", so today itself is still checked for conflicts.
        isTodayAfter = selectTime >= todayTime;

        if (isTodayAfter) {
            setMeetingScheduleConflict(mScheduleList);
        }

        freshScheduleList();
    }

    /**
     * 状态为"1"的任务放到列表的尾部
     */
    private void sortAndAddList() {
        // A stable partition: tasks whose status is "1" move to the end in their original order,
        // and everything else keeps its order. For example, [taskA status 1, meeting, taskB]
        // becomes [meeting, taskB, taskA].
        List<AbsScheduleItem> overList = new ArrayList<>();
        int size = mCopyScheduleList.size();

        for (int i = 0; i < size; i++) {
            AbsScheduleItem item = mCopyScheduleList.get(i);
            if ((item.getItemType() == 65539)) {
                ScheduleTaskBean taskBean = (ScheduleTaskBean) ((ScheduleDataItem) item).mScheduleData;
                if (TextUtils.equals("1", taskBean.getTaskStatus())) {
                    overList.add(item);
                    continue;
                }
            }

            mScheduleList.add(item);
        }

        if (!overList.isEmpty()) {
            mScheduleList.addAll(overList);
        }
    }

    /**
     * 过期任务聚合
     */
    private void addExpiredTaskItem() {
        // Collects tasks with status "2" whose isExpired holds. These tasks also stay in the list
        // as individual rows.
        List<ScheduleTaskBean> expiredList = new ArrayList<>();

        for (AbsScheduleItem item : mScheduleList) {
            if (item.getItemType() == 65539) {
                ScheduleDataItem dataItem = (ScheduleDataItem) item;
                if (dataItem.getItemType() == 65539) {
                    ScheduleTaskBean taskBean = (ScheduleTaskBean) dataItem.mScheduleData;

                    if (TextUtils.equals("2", taskBean.getTaskStatus()) && taskBean.isExpired()) {
                        expiredList.add(taskBean);
                    }
                }
            }
        }

        if (!expiredList.isEmpty()) {
            ScheduleExpiredTaskItem item = new ScheduleExpiredTaskItem();
            item.setScheduleTaskBeanList(expiredList);
            // One aggregate row holding all of the collected tasks is inserted at index 1, right
            // after the indicator.
            mScheduleList.add(1, item);
        }
    }

    /**
     * 检查、补充会议冲突
     */
    private void setMeetingScheduleConflict(List<AbsScheduleItem> scheduleList) {
        // Starts from index 1 to skip the indicator. Only meeting rows are collected, and meetings
        // whose join status is "N" are left out.
        List<ScheduleMeetingBean> meetingBeanList = new ArrayList<>();
        if (scheduleList.size() > 1) {
            for (int i = 1; i < scheduleList.size(); i++) {
                AbsScheduleItem itemData = scheduleList.get(i);

                if (65537 == itemData.getItemType()) {
                    ScheduleDataItem dataItem = (ScheduleDataItem) itemData;
                    ScheduleMeetingBean meetingBean = (ScheduleMeetingBean) dataItem.mScheduleData;
                    if (!TextUtils.equals("N", meetingBean.getJoinStatus())) {
                        meetingBeanList.add(meetingBean);
                    }
                }
            }
        }

        // With no meetings there is nothing to compare. With exactly one meeting, the outer loop
        // below simply does not run.
        if (meetingBeanList.size() <= 0) {
            return;
        }

        // Compares every pair once, taking i before j. Conflict flags are only ever set to true
        // here, never cleared.
        for (int i = 0; i < meetingBeanList.size() - 1; i++) {
            ScheduleMeetingBean baseMeetingBean = meetingBeanList.get(i);

            for (int j = i + 1; j < meetingBeanList.size(); j++) {
                ScheduleMeetingBean targetMeetingBean = meetingBeanList.get(j);
                long targetMeetingBeanStartTime = targetMeetingBean.getScheduleStartTime();
                long targetMeetingBeanEndTime = targetMeetingBean.getScheduleEndTime();

                long baseMeetingBeanStartTime = baseMeetingBean.getScheduleStartTime();
                long baseMeetingBeanEndTime = baseMeetingBean.getScheduleEndTime();

                // Two meetings overlap when each starts before the other ends. Touching ends do
                // not count: 9–10 and 10–11 do not conflict, while 9–10 and 9:30–11 do.
                if (targetMeetingBeanEndTime > baseMeetingBeanStartTime
                    && targetMeetingBeanStartTime < baseMeetingBeanEndTime) {
                    baseMeetingBean.setMeetingConflict(true);
                    targetMeetingBean.setMeetingConflict(true);
                }
            }
        }
    }

    /**
     * 刷新日程列表
     */
    private void freshScheduleList() {
        // A size of 1 means only the indicator is left, so a no-data row is added below it.
        if (mScheduleList.size() == 1) {
            ScheduleNodataItem noDateItem = new ScheduleNodataItem();
            mScheduleList.add(noDateItem);
        }

        mScheduleAdapter.notifyDataSetChanged();
    }

    /**
     * 获取当前选择日期的key
     */
    private String getCurrentSelectDayKey() {
        Calendar calendar = Calendar.getInstance();
        // The seconds are zeroed but the milliseconds are not. This does not matter, because the
        // key keeps only the date part.
        calendar.set(mCurYear, mCurMonth - 1, mCurSelectDay, 0, 0, 0);
        return TimeUtils.format(calendar.getTimeInMillis(), TIME_FORMAT);
    }

    /**
     * 会议删除回执
     */
    public void onEventMainThread(MeetingDeleteEvent event) {
        // Dismissed first, so the dialog closes even when this fragment ignores the reply.
        LoadingDialog.dismiss();

        // Acts only when this fragment is current and the activity held by ActivityHolder has the
        // same class as this fragment's host.
        if (isCurrent && ActivityHolder.getInstance().getActivity().getClass() == getActivity().getClass()) {
            if (event.success) {
                ToastUtil.show(getActivity(), R.string.delete_success);
                // Removes the row at the saved long-press position, adds the no-data row back if
                // the list is now empty, and rebuilds the calendar marks from the cache.
                mScheduleList.remove(mLongClickSchedulePosition);
                freshScheduleList();
                mScheduleCalendarView.setShowDetailAnim(false);
                loadCalendarData();
            } else {
                ToastUtil.show(getActivity(), R.string.delete_failed);
            }
        }
    }

    /**
     * 日程删除回执
     */
    public void onEventMainThread(ScheduleDeleteEvent event) {
        // Handles a memo delete reply with the same steps as a meeting delete; it differs only in
        // its failure message.
        LoadingDialog.dismiss();

        if (isCurrent && ActivityHolder.getInstance().getActivity().getClass() == getActivity().getClass()) {
            if (event.success) {
                ToastUtil.show(getActivity(), R.string.delete_success);
                mScheduleList.remove(mLongClickSchedulePosition);
                freshScheduleList();
                mScheduleCalendarView.setShowDetailAnim(false);
                loadCalendarData();
            } else {
                ToastUtil.show(getActivity(), R.string.schedule_delete_faild);
            }
        }
    }

    /**
     * 刷新日历列表
     */
    public void onEventMainThread(ScheduleCalendarEvent event) {
        // A failed reply, or one with an empty calendar list, keeps the current cells. The loading
        // dialog is closed in every case.
        if (event.success) {
            List<ScheduleCalendarBean> scheduleCalendarBeen = event.calendarList;

            if (scheduleCalendarBeen != null && !scheduleCalendarBeen.isEmpty()) {
                mScheduleCalendarList.clear();
                mScheduleCalendarList.addAll(scheduleCalendarBeen);
                mScheduleCalendarView.setData(mScheduleCalendarList, mCurYear, mCurMonth, mCurSelectDay);
            }
        }

        LoadingDialog.dismiss();
    }

    /**
     * 返回日历数据更新
     */
    public void onEventMainThread(ScheduleCacheEvent event) {
        // Rebuilds the calendar marks from all cached days on every cache event.
        loadCalendarData();

        // The list is refreshed only if the selected day now has cached content.
        if (isCurrentSelectDayCacheExist()) {
            loadCacheData();
        }
    }

    /**
     * 返回日程更新
     */
    public void onEventMainThread(ScheduleRefreshEvent event) {
        // Ignored unless this fragment is current; otherwise it runs the same path as onResume.
        if (isCurrent) {
            reloadData();
        }
    }

    /**
     * 返回日程列表更新
     */
    public void onEventMainThread(MeetingListEvent event) {
        if (event.success) {
            // A reply for a day no longer selected is only cached under its own day.
            String key = TimeUtils.format(event.calendarDate, TIME_FORMAT);
            // Only a reply whose day matches the current selection replaces the visible list.
            if (TextUtils.equals(key, getCurrentSelectDayKey())) {
                updateList(event.meetings);
            }

            // The reply is cached under its own day's key. When it converts to null, "{}" is
            // stored instead, so the day still has a cache entry.
            JSONObject object = ScheduleDataUtil.toCacheJson(event.meetings);

            if (object != null) {
                ScheduleCacheDao.getInstance(getActivity()).updateContent(key, object.toJSONString());
            } else {
                ScheduleCacheDao.getInstance(getActivity()).updateContent(key, "{}");
            }

            // Rebuilds the calendar marks so they include the day just cached.
            loadCalendarData();
        } else if (event.needReload) {
            updateList(null);
            ToastUtil.show(getActivity(), getString(R.string.get_data_failed));
        }

        LoadingDialog.dismiss();
    }

    public void onEventMainThread(CheckRecorderEvent event) {
        // Only type 2 replies are handled. That is the value onScheudleItemClick passes to its
        // StringIntTask.
        if (2 != event.type) {
            return;
        }

        if (event.success) {
            ScheduleDataItem scheduleDataItem = (ScheduleDataItem) mScheduleList.get(mClickSchedulePosition);
            ScheduleMeetingBean meetingData = (ScheduleMeetingBean) scheduleDataItem.mScheduleData;
            String meetingId = scheduleDataItem.getScheduleId();
            // With record info and a summary, the resolution page opens. With record info but no
            // summary, a StringIntCallbackTask is started with the meeting id and 2, and the
            // loading dialog is left open for it. Without record info, the meeting detail page
            // opens.
            boolean resolved = event.hasRecordInfo;

            if (resolved) {
                boolean hasSummary = event.hasSummary;

                if (hasSummary) {
                    LoadingDialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("meetingid", meetingId);
                    MeetingResolutionActivity.start(getActivity(), intent);
                    return;
                } else {
                    StringIntCallbackTask task = new StringIntCallbackTask(meetingId, 2);
                    task.execute();
                }

                return;
            } else {
                LoadingDialog.dismiss();

                String account = AccountManager.getAccount();
                String joinState = meetingData.getJoinStatus();
                // When the signed-in account is the creator, the join state passed to the detail
                // page is always "Y".
                if (TextUtils.equals(account, meetingData.getCreator())) {
                    joinState = "Y";
                }

                String required;
                if (meetingData.isRequired()) {
                    required = "Y";
                } else {
                    required = "N";
                }

                MeetingDetailActivity.start(getActivity(), meetingId, joinState, required, "");
                return;
            }
        } else {
            LoadingDialog.dismiss();
            ToastUtil.show(getActivity(), getString(R.string.get_data_failed));
        }
    }

    public void onEventMainThread(GetMeetingEvent event) {
        // Only type 2 replies are handled here; any other type leaves the loading dialog
        // untouched.
        if (event.type != 2) {
            return;
        }

        LoadingDialog.dismiss();

        // The summary page opens only when the reply succeeded and carries a meeting. Editing is
        // allowed only when the creator's work number equals the signed-in account.
        if (event.success && event.meeting != null) {
            String meetingid = event.meeting.getMeetingId();
            boolean edit = false;
            // 当前账号是会议创建者时可编辑
            if (event.meeting.getCreatorWorkNumber() != null && event.meeting.getCreatorWorkNumber().equals(AccountManager
                    .getAccount())) {
                edit = true;
            }

            String recorderPhone = event.meeting.getRecorderWorkNumber();
            // 会议创建者工号
            String creatorWorkNumber = event.meeting.getCreatorWorkNumber();
            String meetingName = event.meeting.getMeetingName();
            // 会议时间
            String meetingTime = MeetingDialogUtil.formatDateTime(event.meeting.getExpectedStartTime());
            MeetingSummaryActivity.start(getActivity(), meetingid,edit,recorderPhone,creatorWorkNumber,meetingName,meetingTime);
        } else {
            ToastUtil.show(getActivity(), getString(R.string.get_data_failed));
        }
    }

    public void onTodayClick() {
        mScheduleCalendarView.setShowDetailAnim(false);
        // Picks the slide direction from the shown month's position relative to today. A later
        // month slides in from the left and an earlier month from the right; the current month
        // gets no animation.
        boolean isFuture = mCurMonthType == 3;
        boolean isLast = mCurMonthType == 1;

        if (isFuture) {
            setFadeInFromLeftAnim();
        } else if (isLast) {
            setFadeInFromRightAnim();
        }

        // initData resets the shown date to today and refills the pre-display data.
        // checkLoginAndLoadData(false) then merges the calendar cache and loads today's list.
        initData();
        checkLoginAndLoadData(false);
    }
}
