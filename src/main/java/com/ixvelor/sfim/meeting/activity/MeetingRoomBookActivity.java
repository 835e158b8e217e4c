/*
 * Lets the user pick a day, a meeting length and a building, shows the half-hour-aligned slots
 * between 8:00 and 20:00 that fit that length, lists the rooms free or occupied in the chosen
 * slot, and locks the picked room before handing its times and id back to the calling screen.
 * onCreate normalizes the requested start and duration from the intent and starts a UserIdTask for
 * that day. The BoardroomListEvent handler stores the raw room JSON, and refreshRooms runs it
 * through buildRooms into per-slot lists shown in a horizontal grid and a room list. The slot
 * position held by roomAdapter, selectedRoom, meetingDate and meetingTime are the state every
 * handler reads. The book button starts a lock request, and a successful MeetingRoomLockEvent ends
 * the activity with RESULT_OK.
 */
package com.ixvelor.sfim.meeting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.adapter.HolderProvider;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.meeting.BoardroomListEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingRoomLockEvent;
import com.ixvelor.sfim.common.task.QuadStringTask;
import com.ixvelor.sfim.common.task.UserIdTask;
import com.ixvelor.sfim.common.ui.decoration.ListDividerDecoration;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.meeting.adapter.MeetingRoomAdapter;
import com.ixvelor.sfim.meeting.item.MeetingTimeItem;
import com.ixvelor.sfim.meeting.model.MeetingRoomBean;
import com.ixvelor.sfim.meeting.model.MeetingRoomDataBean;
import com.ixvelor.sfim.meeting.model.TimeSlotCache;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.ixvelor.sfim.meeting.model.TitleSubtitleBean;
import com.ixvelor.sfim.meeting.ui.MeetingPickerDialog;
import com.ixvelor.sfim.meeting.util.UserGuideHelper;
import com.ixvelor.sfim.meeting.util.UserGuideView;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;
import evvirel.commons.util.DensityUtils;
import com.ixvelor.sfim.utils.PreferenceUtil;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own HolderProvider for the slot grid, OnTimeSelectListener for slot taps and
 * OnRoomActionListener for room-row and footer taps, so every user action lands in methods of this
 * class.
 */
public class MeetingRoomBookActivity extends TActionBarActivity implements HolderProvider, MeetingRoomAdapter.OnRoomActionListener, MeetingTimeItem.OnTimeSelectListener {

    private final String logTag = this.getClass().getSimpleName();

    // 从外部获取的开始时间、时间长度
    private long meetingDate;
    /**
     * meetingDate holds the chosen day with hours, minutes and seconds set to zero, in epoch
     * milliseconds; meetingTime holds the duration in milliseconds, which readIntentExtras and
     * setDuration keep at a whole, nonzero number of 30-minute units.
     */
    private long meetingTime;

    // 会议日期和开始时间
    private TextView dateView;
    private TextView timeView;

    // 会议室位置
    private TextView filterView;
    private TextView roomNameView;

    // 会议室可预订时间段
    private TeamInfoGridView roomGrid;
    /**
     * One entry per candidate time slot built by buildRooms; an index in this list is the slot
     * position kept by roomAdapter. refreshRooms clears and refills it, so it stays the same
     * instance that initAdapters passed to roomAdapter.
     */
    private List<MeetingRoomDataBean> rooms;
    private TeamMemberAdapter roomAdapter;
    /**
     * Raw room list from the last successful BoardroomListEvent; it is empty until then, and it is
     * expanded again by buildRooms whenever the duration or building changes.
     */
    private JSONArray roomsJson = new JSONArray();
    /**
     * Distinct building-area names seen in any room address, feeding the location picker; it grows
     * across loads and is never cleared.
     */
    private List<String> buildings = new ArrayList<>();
    /**
     * Every account id found in any room's userStat, collected by buildRooms for
     * fetchUnknownBuddies; it is never cleared.
     */
    private List<String> userAccids = new ArrayList<>();

    // 具体会议室
    private RecyclerView roomRecycler;
    private MeetingRoomAdapter roomListAdapter;
    // 预定按钮
    private Button bookButton;
    // 预订时间段切换滚动
    private HorizontalScrollView roomScroll;
    // 首次加载时滚动到当前时段
    private boolean firstLoad = true;
    // 当前时间所在时段的索引
    private int scrollIndex = 0;
    /**
     * Hour of day of the requested start as a fraction, e.g. 14:30 gives 14.5; buildRooms uses it
     * to set scrollIndex.
     */
    private double startHour;
    // 已预订/已选择的会议室
    private TextView alreadyBookView;
    private TextView selectedRoomView;
    /**
     * Room picked in the list; while it is null the book button does nothing. onTimeSelected
     * clears it when another slot is chosen.
     */
    private MeetingRoomBean selectedRoom;

    /**
     * Width in pixels of one slot cell, set in initAdapters from the screen width.
     */
    private int columnWidth;
    /**
     * Building area used to filter rooms; null or empty shows rooms from every building.
     */
    private String selectedAddress;
    // 持久化地址偏好设置
    private String settingPath;

    /**
     * Launches with request code 272, so context must be an Activity that receives the result;
     * startTime and duration are in milliseconds and are normalized later by readIntentExtras.
     */
    public static void start(Context context, long startTime, long duration) {
        Intent startIntent = new Intent(context, MeetingRoomBookActivity.class);
        startIntent.putExtra("meetingDate", startTime);
        startIntent.putExtra("meetingTime", duration);
        ((Activity) context).startActivityForResult(startIntent, 272);
    }

    /**
     * Rebuilds every slot from roomsJson for the current duration and building, resizes the grid,
     * then fills the room list for the slot at roomAdapter's position. Bookable rooms are listed
     * first; if occupied rooms also exist, the footer layout is set and left visible so
     * onFooterClick can expand them. A slot with only occupied rooms shows a divider row followed
     * by those rooms, and a slot with neither leaves the room list untouched.
     */
    private void refreshRooms() {
        rooms.clear();
        rooms.addAll(buildRooms(selectedAddress, roomsJson));
        updateGridLayout();
        // Only on the first data load does the selection jump to the slot that holds the requested
        // start hour; later reloads keep the current position.
        if (firstLoad) {
            firstLoad = false;
            roomAdapter.setPosition(scrollIndex);
            roomAdapter.notifyDataSetChanged();
            // Posted so the scroll runs after the grid has been laid out at its new width.
            // Example: scrollIndex 13 and columnWidth 308 with a 4 px gap give 13 × 312 = 4056 px,
            // plus the converted left padding.
            roomScroll.post(new Runnable() {
                @Override
                public void run() {
                    int displaceWidth = MeetingRoomBookActivity.this.getResources().getDimensionPixelOffset(R.dimen.padding_small_xxx);
                    int offsetX = scrollIndex * (columnWidth + displaceWidth)
                               + DensityUtils.dip2px(MeetingRoomBookActivity.this, roomGrid.getPaddingLeft());
                    roomScroll.smoothScrollTo(offsetX, 0);
                }
            });
        } else {
            roomAdapter.notifyDataSetChanged();
        }
        if (rooms.get(roomAdapter.getPosition()).getCanBooklist() != null && rooms.get(roomAdapter.getPosition()).getCanBooklist().size() > 0) {
            roomListAdapter.setRooms(rooms.get(roomAdapter.getPosition()).getCanBooklist());
            if (rooms.get(roomAdapter.getPosition()).getOccupiedlist() != null && rooms.get(roomAdapter.getPosition()).getOccupiedlist().size() > 0) {
                roomListAdapter.setFooterLayoutRes(R.layout.meeting_room_book_footer);
                return;
            }
        } else if (rooms.get(roomAdapter.getPosition()).getOccupiedlist() != null && rooms.get(roomAdapter.getPosition()).getOccupiedlist().size() > 0){
            // Divider row of type 200 carrying the label text, placed ahead of the occupied rooms;
            // room rows from buildRooms use type 100.
            List<MeetingRoomBean> occupiedRooms = new ArrayList<MeetingRoomBean>();
            MeetingRoomBean dividerMsg = new MeetingRoomBean();
            dividerMsg.setType(200);
            String msg = getString(R.string.meeting_room_show_asfollow);
            dividerMsg.setDividerMsg(msg);
            occupiedRooms.add(dividerMsg);
            occupiedRooms.addAll(rooms.get(roomAdapter.getPosition()).getOccupiedlist());
            roomListAdapter.setRooms(occupiedRooms);
        } else {
            return;
        }
        // Reached only after the list was replaced with bookable rooms alone or with the
        // occupied-only list, where no expand footer is wanted.
        roomListAdapter.hideFooter();
    }

    /**
     * Maps the picker index to a count of half hours: id 0 gives 1,800,000 ms (30 minutes), id 1
     * gives one hour and id 3 gives two hours.
     */
    private void setDuration(int id) {
        // 以半小时为单位
        int hours = id + 1;
        meetingTime = 1000L * hours * 1800;
    }

    /**
     * Must run before any refreshRooms call, since that method uses both adapters and columnWidth.
     * The slot grid adapter gets this activity as its HolderProvider, so each cell is a
     * MeetingTimeItem, and also as its listener.
     */
    private void initAdapters() {
        rooms = new ArrayList<>();
        roomAdapter = new TeamMemberAdapter(this, rooms, this, null, null);
        roomAdapter.setMeetingMemberListener(this);
        roomGrid.setAdapter(roomAdapter);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Fits three and a half cells across the screen; a 1080 px wide display gives 308 px.
        columnWidth = (int) (dm.widthPixels / 3.5f);

        roomListAdapter = new MeetingRoomAdapter(this);
        roomListAdapter.setListener(this);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        roomRecycler.setLayoutManager(layoutManager);
        roomRecycler.setAdapter(roomListAdapter);
        // 分割线
        ListDividerDecoration divider = new ListDividerDecoration(this, layoutManager.getOrientation());
        divider.setDividerSize(1);
        roomRecycler.addItemDecoration(divider);
    }

    /**
     * Wires the date, duration, location and book controls. The handlers only change fields and
     * call refreshRooms or start a task, so none of this runs before the user taps.
     */
    private void bindListeners() {
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //以今天开始2周
                final List<String> formatWeeks = TimeUtils.getNextDates("MM月dd日 E", 14);
                final List<String> shortDates = TimeUtils.getNextDates("MM-ddE", 14);
                // All three lists come from getNextDates with the same count of 14 and are read at
                // the same picker id, so the display text, short label and parseable date stay in
                // step.
                final List<String> isoDates = TimeUtils.getNextDates("yyyy-MM-ddE", 14);

                MeetingPickerDialog pickerDialog = new MeetingPickerDialog(MeetingRoomBookActivity.this, new MeetingPickerDialog.OnRemindTimeSelectedListener() {
                    @Override
                    public boolean onRemindTimeSelected(String item, int id) {
                        Analytics.onEvent("room_date_tap");
                        dateView.setText(shortDates.get(id));
                        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-ddE");
                        Date isoDate = null;
                        try {
                            isoDate = isoFormat.parse(isoDates.get(id));
                            // The yyyy-MM-ddE pattern carries no time of day, so the parsed value
                            // is midnight of the chosen day. The day is then sent in yyyy-MM-dd
                            // form; only the BoardroomListEvent handler replaces roomsJson.
                            meetingDate = isoDate.getTime();
                            // 刷新数据
                            new UserIdTask(new SimpleDateFormat("yyyy-MM-dd").format(new Date(meetingDate))).execute();
                        } catch (ParseException e) {
                            // On a parse failure only the label above has changed; meetingDate
                            // keeps its old value and no task is started.
                            Log.e(logTag, e.getMessage());
                        }
                        return false;
                    }
                }, formatWeeks, 0);
            }
        });

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("room_time_tap");
                final List<String> hourOptions = TimeUtils.getHourOptions(MeetingRoomBookActivity.this, meetingDate,false);
                // Preselects the option that matches the current label; indexOf returns -1 when
                // none matches, which falls back to the first option.
                int id = hourOptions.indexOf(timeView.getText().toString());
                MeetingPickerDialog pickerDialog = new MeetingPickerDialog(MeetingRoomBookActivity.this, new MeetingPickerDialog.OnRemindTimeSelectedListener() {
                    @Override
                    public boolean onRemindTimeSelected(String item, int id) {
                        timeView.setText(item);
                        setDuration(id);
                        // 时长变化后回到第一个时段
                        roomAdapter.setPosition(0);
                        refreshRooms();
                        return false;
                    }
                }, hourOptions, id < 0 ? 0 : id);
            }
        });

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buildings is empty until room data has arrived, so the picker does not open
                // before the first load.
                if (buildings.size() > 0) {
                    MeetingPickerDialog pickerDialog = new MeetingPickerDialog(MeetingRoomBookActivity.this, new MeetingPickerDialog.OnRemindTimeSelectedListener() {
                        @Override
                        public boolean onRemindTimeSelected(String item, int id) {
                            filterView.setText(getString(R.string.change_place));
                            roomNameView.setText(String.format(getString(R.string.already_select_place),item));
                            // The choice is also saved under the per-account preference path, so
                            // readIntentExtras restores it on the next visit.
                            selectedAddress = item;
                            // 数据已获取, 刷新地址
                            refreshRooms();
                            //持久化地址偏好设置
                            PreferenceUtil.putString(MeetingRoomBookActivity.this, settingPath, "MEETING_ROOM_ADDR", item);
                            return false;
                        }
                    }, buildings, 0);
                }
            }
        });
        bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a picked room there is nothing to lock.
                if (selectedRoom == null) {
                    return;
                }
                // 预定会议室
                String timeStamp = rooms.get(roomAdapter.getPosition()).getTimeStamp();
                // timeStamp is "startLabel-endLabel" as built by buildRooms, so the split yields
                // the slot's start and end labels.
                String[] times = timeStamp.split("-");
                // 预定时间
                String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(meetingDate));
                // The dialog stays up until an onEventMainThread handler dismisses it.
                LoadingDialog.show(MeetingRoomBookActivity.this, MeetingRoomBookActivity.this.getString(R.string.loading));
                new QuadStringTask(date, times[0], times[1], selectedRoom.getRoomId()).execute();
                Analytics.onEvent("room_send_tap");
            }
        });
    }

    /**
     * Must run first in onCreate: readIntentExtras writes into these views and reads the
     * preference path set here, which is the current account followed by "setting", so each
     * account keeps its own saved building.
     */
    private void findViews() {
        // region 获得view
        dateView = (TextView) findViewById(R.id.meeting_book_date_tv);
        timeView = (TextView) findViewById(R.id.meeting_book_time_tv);
        filterView = (TextView) findViewById(R.id.meeting_room_filter);
        roomNameView = (TextView) findViewById(R.id.meeting_book_room_name);
        roomGrid = (TeamInfoGridView) findViewById(R.id.meeting_room_grid);
        roomRecycler = (RecyclerView) findViewById(R.id.meeting_room_recycle);
        bookButton = (Button) findViewById(R.id.meeting_room_book_btn);
        roomScroll = (HorizontalScrollView) findViewById(R.id.meeting_room_book_horizontal);
        alreadyBookView = (TextView) findViewById(R.id.tv_already_book);
        selectedRoomView = (TextView) findViewById(R.id.tv_select_meeting_room);
        //偏好设置的路径
        settingPath = AccountManager.getAccount() + "setting";
        // endregion
    }

    /**
     * Clamps the requested start to the range from today through the thirteenth following day,
     * derives startHour and the day with its clock fields zeroed, and normalizes the duration to a
     * whole number of half hours.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        long time = intent.getLongExtra("meetingDate", 0);
        meetingTime = intent.getLongExtra("meetingTime", 0);

        long currentTime = System.currentTimeMillis();
        // 最多提前14天查看（含今天）
        long latestTime = currentTime + 1000L * 13 * 24 * 3600;

        // The allowed window ends at 23:59:59 thirteen days after today, which together with today
        // gives the 14 days the date picker offers.
        Date latestDate = new Date(latestTime);
        latestDate.setHours(23);
        latestDate.setMinutes(59);
        latestDate.setSeconds(59);

        Date todayDate = new Date(currentTime);
        todayDate.setHours(0);
        todayDate.setMinutes(0);
        todayDate.setSeconds(0);
        // 防止时间错误
        if (time - latestDate.getTime() > 0 || time - todayDate.getTime() <= 0 || time == 0) {
            // A missing extra (0), a time at or before the start of today, or one past the window
            // falls back to the current time.
            time = System.currentTimeMillis();
        }

        Date startDate = new Date(time);
        // Taken before the clock fields are zeroed; e.g. 14:45 gives 14.75.
        startHour = startDate.getHours() + startDate.getMinutes() / 60f;
        startDate.setHours(0);
        startDate.setMinutes(0);
        startDate.setSeconds(0);
        meetingDate = startDate.getTime();
        // 小于0.5小时取1小时
        if (meetingTime < 30 * 60 * 1000) {
            // Durations under 30 minutes, including a missing extra, become one hour.
            meetingTime = 60 * 60 * 1000;
        }
        // 向下取整到半小时
        if (meetingTime % (30 * 60 * 1000) != 0) {
            // For example, 100 minutes becomes 90 and 45 minutes becomes 30.
            meetingTime = meetingTime - meetingTime % (30 * 60 * 1000);
        }

        dateView.setText(new SimpleDateFormat("MM-ddE").format(new Date(meetingDate)));
        timeView.setText(TimeUtils.formatDuration(meetingTime));

        //查询保存的地址偏好设置
        String address = PreferenceUtil.getString(this, settingPath,"MEETING_ROOM_ADDR");
        // Restores the last building chosen for this account; without one, all buildings are
        // shown.
        if (!TextUtils.isEmpty(address)) {
            filterView.setText(getString(R.string.change_place));
            roomNameView.setText(String.format(getString(R.string.already_select_place), address));
            selectedAddress = address;
        }

    }

    /**
     * Anchors a guide overlay on the location filter, using the guide drawable as its tip image
     * and 10 dp of padding, and passes the key meeting_room_dialog_count to UserGuideHelper.
     */
    private void showGuide() {
        UserGuideView.GuideConfig config = new UserGuideView.GuideConfig();
        config.targetView = filterView;
        BitmapDrawable bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.book_meetingroom_guide);
        config.tipBitmap = bitmapDrawable != null ? bitmapDrawable.getBitmap() : null;
        config.padding = evvirel.commons.util.DensityUtils.dip2px(this, 10);
        UserGuideHelper.showGuide(this, "meeting_room_dialog_count", config);
    }

    /**
     * Lays the slot grid out as a single row wide enough for every slot, so the horizontal scroll
     * view scrolls it. Example: 23 slots and 308 px columns with an 8 px spacing give 23 × 316 =
     * 7268 px, plus the left and right padding.
     */
    private void updateGridLayout() {
        // 整个GridView的宽度
        int totalWidth = roomAdapter.getCount() *
                (columnWidth + getResources().getDimensionPixelOffset(R.dimen.padding_mid_xx))
                        + roomGrid.getPaddingLeft() + roomGrid.getPaddingRight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(totalWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        roomGrid.setLayoutParams(params);
        // 每个GridItem的宽度
        roomGrid.setColumnWidth(columnWidth);
        roomGrid.setStretchMode(GridView.NO_STRETCH);
        roomGrid.setNumColumns(roomAdapter.getCount());
    }

    /**
     * Collects the ids in userAccids that BuddyManager does not hold yet and looks them up in a
     * single request. On success every room row is rebound; a failure is ignored.
     */
    private void fetchUnknownBuddies() {
        List<GetBuddyDetailByAccidParams.Conditions> bc = new ArrayList<>();
        for (int i = 0; i < userAccids.size(); i++) {
            GetBuddyDetailByAccidParams.Conditions conditions = new GetBuddyDetailByAccidParams.Conditions();
            String accid = userAccids.get(i);
            if (!BuddyManager.getInstance().hasBuddy(accid)) {
                conditions.accid = accid;
                bc.add(conditions);
            }
        }
        // 没有需要查询的账号时不请求
        if (!bc.isEmpty()) {
            GetBuddyDetailByAccidParams bp = new GetBuddyDetailByAccidParams();
            bp.data = bc;
            CommonHelper.queryBuddyDetailByAccid(this, bp, new BuddyCallback<List<Buddy>>() {
                @Override
                public void onFailure(String objectId, String error) {
                }

                @Override
                public void onSuccess(List<Buddy> result) {
                    roomListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The slot grid uses a single cell type, built as a MeetingTimeItem by createHolder.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int i, Object o) {
        return 0;
    }

    /**
     * Expands the raw room JSON into one MeetingRoomDataBean per candidate slot. Slots start at
     * 8:00 and advance by 30 minutes while the slot still ends by 20:00, each lasting meetingTime:
     * a one-hour duration gives starts from 8:00 to 19:00 (23 slots), and 1.5 hours gives 22. In
     * each slot every room that matches currentAddress goes to the bookable or the occupied list.
     * As side effects it fills buildings and userAccids and may set scrollIndex.
     */
    public List<MeetingRoomDataBean> buildRooms(String currentAddress, JSONArray roomsJson) {
        List<MeetingRoomDataBean> roomsDataBean = new ArrayList<>();
        // 时间步长
        float stepTime = meetingTime / 1000 / 60 / 60f;
        TimeSlotCache timeSlotCache = TimeSlotCache.getInstance();
        // 会议室可订时段
        double startTime = 8;
        while (startTime + stepTime <= 20) {
            MeetingRoomDataBean roomDataBean = new MeetingRoomDataBean();
            // Labels come from TimeSlotCache keyed by float hour; keys that are multiples of 0.5,
            // such as 8.5f, convert from double exactly. The booking code later splits this string
            // on "-" and on ":".
            roomDataBean.setTimeStamp(timeSlotCache.getTimeLabels().get((float) startTime) + "-" + timeSlotCache.getTimeLabels().get((float) (startTime + stepTime)));

            // Later matches overwrite earlier ones, so the last slot whose span contains startHour
            // wins. With 14.5 and a one-hour step, the starts 13.5, 14.0 and 14.5 all match,
            // ending at index (14.5 - 8) / 0.5 = 13. If startHour lies outside 8–20, scrollIndex
            // keeps its previous value.
            if (startHour >= startTime && startHour <= startTime + stepTime) {
                scrollIndex = (int) ((startTime - 8) / 0.5);
            }

            List<MeetingRoomBean> canMeetingRoomBeanList = new ArrayList<>();
            List<MeetingRoomBean> ocMeetingRoomBeanList = new ArrayList<>();

            // Each slot builds fresh MeetingRoomBean objects, so the occupancy of a room in one
            // slot is independent of another slot.
            for (int i = 0; i < roomsJson.size(); i++) {
                JSONObject meetingRoom = roomsJson.getJSONObject(i);
                MeetingRoomBean meetingRoomBean = new MeetingRoomBean();
                meetingRoomBean.setType(100);
                String meetingRoomAddr = meetingRoom.getString("meetingroomAddr");
                String addressProvince = "";
                String addressBuildingArea = "";
                String addressFloor = "";
                String addressMeetingroom = "";
                try {
                    // meetingroomAddr is read as four parts joined by "_": province, building
                    // area, floor and room. With fewer parts the exception is logged and the parts
                    // not reached stay empty.
                    String[] addresses = meetingRoomAddr.split("_");
                    addressProvince =addresses[0] ;
                    addressBuildingArea = addresses[1];
                    addressFloor = addresses[2];
                    addressMeetingroom= addresses[3];
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtil.info(logTag, Log.getStackTraceString(e));
                }
                // Buildings are gathered from every room before the filter below, so the location
                // picker lists all buildings even while one is selected.
                if(!TextUtils.isEmpty(addressBuildingArea) && !buildings.contains(addressBuildingArea)) {
                    buildings.add(addressBuildingArea);
                }
                // An empty filter keeps every room, including rooms whose address lacked a
                // building part.
                if(TextUtils.isEmpty(currentAddress) || currentAddress.equals(addressBuildingArea)) {
                    meetingRoomBean.setBuilding(addressBuildingArea);
                    meetingRoomBean.setFloor(addressFloor);
                    meetingRoomBean.setRoomId(meetingRoom.getString("meetingroomId"));
                    meetingRoomBean.setRoomName(addressMeetingroom);
                    meetingRoomBean.setCapacity(meetingRoom.getString("meetingroomMaxpeople"));
                    // 参会人及其占用的时间段
                    String employeeMeetings = meetingRoom.getString("userStat");
                    boolean unavailive = false;
                    // userStat is read as "accid:label,label;accid:label": entries split on ";",
                    // the account from its labels on ":", and the labels on ",".
                    if (!TextUtils.isEmpty(employeeMeetings)) {
                        // 参会人;时间段
                        String[] users = employeeMeetings.split(";");
                        for (int s = 0; s < users.length; s++) {
                            // 每位参加会议的人
                            String[] employeeHours = users[s].split(":");
                            // 参会人
                            String employeeId = employeeHours[0];
                            if (!userAccids.contains(employeeId)) {
                                userAccids.add(employeeId);
                            }
                            // 时间
                            String[] hours = employeeHours[1].split(",");
                            for (int j = 0; j < hours.length; j++) {
                                // 每个时间段是否在预约时段内
                                if (timeSlotCache.getLabelValues().containsKey(hours[j].trim())) {
                                    // Each label marks a half hour starting at its value, and the
                                    // room counts as occupied only when that whole half hour lies
                                    // inside the slot. For a 9:00–10:00 slot, a 9:30 label (9.5)
                                    // qualifies because 10.0 ≤ 10.0, but a 10:00 label does not.
                                    // Labels unknown to TimeSlotCache are skipped.
                                    if (startTime <= timeSlotCache.getLabelValues().get(hours[j].trim())
                                            && (timeSlotCache.getLabelValues().get(hours[j].trim()) + 0.5) <= startTime + stepTime) {
                                        // Only the first occupying account is recorded on the
                                        // room.
                                        if (TextUtils.isEmpty(meetingRoomBean.getOccupiedAccount())) {
                                            meetingRoomBean.setOccupiedAccount(employeeId);
                                        }
                                        unavailive = true;
                                        // Stops scanning this account's labels only; the outer
                                        // loop still visits the remaining accounts, so all of
                                        // their ids reach userAccids.
                                        break;
                                    }
                                }
                            }
                        }
                        meetingRoomBean.setOccupied(unavailive);
                    } else {
                        meetingRoomBean.setOccupied(false);
                    }
                    // 会议室的设备
                    String equipmentAll = meetingRoom.getString("meetingroomConf");
                    List<TitleSubtitleBean> titleSubtitleBeanList = new ArrayList<>();
                    if (!TextUtils.isEmpty(equipmentAll)) {
                        // meetingroomConf is read as a comma list of "name-detail" pairs, stored
                        // as title and subtitle.
                        String[] equipments = equipmentAll.split(",");
                        for (int k = 0; k < equipments.length; k++) {
                            String[] equipmet = equipments[k].split("-");
                            TitleSubtitleBean titleSB = new TitleSubtitleBean();
                            titleSB.setTitle(equipmet[0]);
                            titleSB.setSubtitle(equipmet[1]);
                            titleSubtitleBeanList.add(titleSB);
                        }
                    }
                    meetingRoomBean.setEquitList(titleSubtitleBeanList);

                    if (meetingRoomBean.isOccupied()) {
                        ocMeetingRoomBeanList.add(meetingRoomBean);
                    } else {
                        canMeetingRoomBeanList.add(meetingRoomBean);
                    }
                }
            }
            // A slot counts as full only when no room is bookable and at least one is occupied; a
            // slot with no matching rooms at all is not full.
            roomDataBean.setCanBooklist(canMeetingRoomBeanList);
            roomDataBean.setOccupiedlist(ocMeetingRoomBeanList);
            // 不能预定且都被占用
            roomDataBean.setFull(roomDataBean.getCanBooklist().size() == 0 && roomDataBean.getOccupiedlist().size() > 0);
            roomsDataBean.add(roomDataBean);
            // Stepping by 0.5 keeps each slot's list index equal to (startTime - 8) / 0.5, the
            // formula scrollIndex relies on.
            startTime += 0.5;
        }
        return roomsDataBean;
    }

    /**
     * Called when a slot cell is tapped; tapping the current slot does nothing. Switching slots
     * clears the checked row, the footer and selectedRoom, because the bookable rooms differ per
     * slot, then fills the list the same way refreshRooms does.
     */
    @Override
    public void onTimeSelected(String item, int id) {
        if (id == roomAdapter.getPosition()) {
            return;
        }
        roomAdapter.setPosition(id);
        roomAdapter.notifyDataSetChanged();
        roomListAdapter.setCheckedPosition(-1);
        roomListAdapter.hideFooter();
        selectedRoom = null;
        alreadyBookView.setText(getString(R.string.please_select_meeting_room));
        selectedRoomView.setText("");

        if (rooms.get(id).getCanBooklist() != null && rooms.get(id).getCanBooklist().size() > 0) {
            roomListAdapter.setRooms(rooms.get(id).getCanBooklist());
            if (rooms.get(id).getOccupiedlist() != null && rooms.get(id).getOccupiedlist().size() > 0) {
                roomListAdapter.setFooterLayoutRes(R.layout.meeting_room_book_footer);
                return;
            }
        }else if (rooms.get(roomAdapter.getPosition()).getOccupiedlist() != null && rooms.get(roomAdapter.getPosition()).getOccupiedlist().size() > 0){
            List<MeetingRoomBean> occupiedRooms = new ArrayList<MeetingRoomBean>();
            MeetingRoomBean dividerMsg = new MeetingRoomBean();
            dividerMsg.setType(200);
            String msg = getString(R.string.meeting_room_show_asfollow);
            dividerMsg.setDividerMsg(msg);
            occupiedRooms.add(dividerMsg);
            occupiedRooms.addAll(rooms.get(roomAdapter.getPosition()).getOccupiedlist());
            roomListAdapter.setRooms(occupiedRooms);
        } else {
            return;
        }
        roomListAdapter.hideFooter();
    }

    @Override
    public boolean isItemEnabled(int position) {
        return false;
    }

    @Override
    public ItemHolder createHolder(int type, Object key) {
        return new MeetingTimeItem();
    }

    /**
     * Hides the footer and adds the divider row and the current slot's occupied rooms through
     * addRooms, where refreshRooms and onTimeSelected use setRooms.
     */
    @Override
    public void onFooterClick() {
        Analytics.onEvent("room_occupied_tap");
        roomListAdapter.hideFooter();
        List<MeetingRoomBean> occupiedRooms = new ArrayList<MeetingRoomBean>();
        MeetingRoomBean dividerMsg = new MeetingRoomBean();
        dividerMsg.setType(200);
        String msg = getString(R.string.meeting_room_show_asfollow);
        dividerMsg.setDividerMsg(msg);
        occupiedRooms.add(dividerMsg);
        occupiedRooms.addAll(rooms.get(roomAdapter.getPosition()).getOccupiedlist());
        roomListAdapter.addRooms(occupiedRooms);
    }

    /**
     * Tapping the row that is already checked does nothing. Only the previously checked row and
     * the new one are redrawn; -1 means no row was checked before.
     */
    @Override
    public void onRoomClick(int id) {
        if (id == roomListAdapter.getCheckedPosition()) {
            return;
        }
        Analytics.onEvent("room_slct_tap");
        // An id of -1 leaves selectedRoom and the labels as they were.
        if (roomListAdapter.getRooms() != null && roomListAdapter.getRooms().size() > roomListAdapter.getCheckedPosition() && id != -1) {
            MeetingRoomBean roomToSelect = roomListAdapter.getRooms().get(id);
            alreadyBookView.setText(getString(R.string.already_select));
            selectedRoomView.setText(roomToSelect.getRoomName());
            selectedRoom = roomToSelect;
        }
        int preSelected = roomListAdapter.getCheckedPosition();
        roomListAdapter.setCheckedPosition(id);
        if (preSelected != -1) {
            roomListAdapter.notifyItemChanged(preSelected);
        }
        roomListAdapter.notifyItemChanged(id);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Analytics.onEvent("room_back_tap");
    }

    /**
     * Order matters: views and the preference path exist before readIntentExtras fills them, the
     * adapters exist before any data event calls refreshRooms, and EventBus registration happens
     * before the first task starts, so its result event can be received.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_meeting_room_book);
        findViews();
        readIntentExtras();
        bindListeners();
        initAdapters();
        showGuide();
        EventBus.getDefault().register(this);
        // The BoardroomListEvent handler dismisses this on success and on failure.
        LoadingDialog.show(this, this.getString(R.string.loading));
        // 第一次进入刷新数据
        new UserIdTask(new SimpleDateFormat("yyyy-MM-dd").format(new Date(meetingDate))).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events reach the activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles the outcome of the lock request started by the book button; the loading dialog is
     * dismissed first, for both success and failure.
     */
    public void onEventMainThread(MeetingRoomLockEvent meetingRoomLockEvent) {
        LoadingDialog.dismiss();
        if (meetingRoomLockEvent.success) {
            // 读取选择的会议室
            MeetingRoomBean mrb = selectedRoom;
            Date startDate = new Date(meetingDate);
            Date realStartDate = new Date();
            realStartDate.setYear(startDate.getYear());
            realStartDate.setMonth(startDate.getMonth());
            realStartDate.setDate(startDate.getDate());
            String timeStamp = rooms.get(roomAdapter.getPosition()).getTimeStamp();
            String[] startStopDate = timeStamp.split("-");
            String[] startSplitDate = startStopDate[0].split(":");
            String[] stopSplitTime = startStopDate[1].split(":");
            realStartDate.setHours(Integer.parseInt(startSplitDate[0]));
            realStartDate.setMinutes(Integer.parseInt(startSplitDate[1]));
            long realStart = realStartDate.getTime();
            realStartDate.setHours(Integer.parseInt(stopSplitTime[0]));
            realStartDate.setMinutes(Integer.parseInt(stopSplitTime[1]));
            long realStop = realStartDate.getTime();

            Intent result = new Intent();
            result.putExtra("start_time", realStart);
            result.putExtra("end_time", realStop);
            result.putExtra("meeting_room_name", mrb.getRoomName());
            result.putExtra("meeting_room_id", mrb.getRoomId());
            // Returns RESULT_OK to the caller of start(), with start_time and end_time in epoch
            // milliseconds plus the room name and id.
            setResult(Activity.RESULT_OK, result);
            finish();
        } else {
            // A failure keeps the screen open and shows the server message or a fallback text.
            String errorMessage = meetingRoomLockEvent.message != null ? meetingRoomLockEvent.message :
                    getString(R.string.lock_failed);
            ToastUtil.show(this, errorMessage);
        }
    }

    /**
     * Delivers the room list for the requested day. On success it replaces roomsJson, rebuilds the
     * slots and then looks up accounts not yet known to BuddyManager; on failure the previously
     * shown data stays as it was.
     */
    public void onEventMainThread(BoardroomListEvent boardroomListEvent) {
        LoadingDialog.dismiss();
        if (boardroomListEvent.success) {
            roomsJson = boardroomListEvent.rooms;
            refreshRooms();
            // 同步本地没有的参会人账号
            fetchUnknownBuddies();
        } else {
            String errorMessage = boardroomListEvent.message != null ? boardroomListEvent.message :
                    getString(R.string.get_data_failed);
            ToastUtil.show(this, errorMessage);
        }
    }
}
