/*
 * Builds its whole layout in code: a header with previous and next buttons around the date range,
 * and a scrolling column of seven day rows. mWeekStart is the only state. showWeek normalizes it,
 * redraws the header, empties the rows, tells the host handler, shows the loading dialog and
 * starts TimedRangeTask for the week. When a FollowMeetingListSimpleEvent arrives on the main
 * thread, its meetings are bound into the rows. The fragment stays registered on EventBus from
 * onCreate to onDestroy, which is longer than its view lives.
 */
package com.ixvelor.sfim.meeting.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.eventbus.meeting.DateSelectEvent;
import com.ixvelor.sfim.common.eventbus.meeting.FollowMeetingListSimpleEvent;
import com.ixvelor.sfim.common.task.TimedRangeTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import de.greenrobot.event.EventBus;

/**
 * 类说明：周视图分享. One week (Monday to Sunday) of a followed user's meetings, one row per day;
 * the arrows move a week. Tapping a day posts a DateSelectEvent for it. The host's handler gets
 * message 1 or 2 (followed or not) and message 4 with the week's start under "time".
 */
@SuppressLint("ValidFragment")
public class WeekFragment extends Fragment {

    /**
     * A fixed 24-hour day, used only to step a week back or forward before weekStart snaps the
     * result to a Monday midnight.
     */
    private static final long DAY_MS = 24 * 3600 * 1000L;

    private Handler mHandler;
    private String mWorkId;
    /**
     * Local midnight of the Monday shown; always a value returned by weekStart.
     */
    private long mWeekStart;

    private TextView mRangeText;
    private LinearLayout mDaysLayout;

    /**
     * The handler is set straight on the field, while the work id and day go in the arguments and
     * are read back in onCreate.
     */
    public static WeekFragment newInstance(Handler handler, String workId, long dayMillis) {
        WeekFragment fragment = new WeekFragment();
        Bundle bundle = new Bundle();
        bundle.putString("work_id", workId);
        bundle.putLong("day", dayMillis);
        fragment.setArguments(bundle);
        fragment.mHandler = handler;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, or without a "day" entry, the current time picks the week.
        long day = System.currentTimeMillis();
        if (bundle != null) {
            mWorkId = bundle.getString("work_id");
            day = bundle.getLong("day", day);
        }
        mWeekStart = weekStart(day);
        // Events can arrive before onCreateView runs or after the view is gone, which is why
        // bindDays checks for a missing layout.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(getActivity());
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button prev = new Button(getActivity());
        prev.setText("<");
        Button next = new Button(getActivity());
        next.setText(">");
        mRangeText = new TextView(getActivity());
        mRangeText.setGravity(Gravity.CENTER);
        header.addView(prev);
        header.addView(mRangeText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping a flat 7 × 24 h can land off midnight in a week with a daylight-saving
                // change; showWeek passes the value through weekStart, so it still snaps to that
                // week's Monday.
                showWeek(mWeekStart - 7 * DAY_MS);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeek(mWeekStart + 7 * DAY_MS);
            }
        });
        root.addView(header);

        ScrollView scrollView = new ScrollView(getActivity());
        mDaysLayout = new LinearLayout(getActivity());
        mDaysLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mDaysLayout);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // mRangeText and mDaysLayout must exist before the first showWeek, which loads the
        // starting week.
        showWeek(mWeekStart);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** Midnight of the Monday of the week holding millis. */
    private static long weekStart(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar numbers Sunday 1 through Saturday 7, so (day + 5) % 7 counts the days back to
        // Monday: Monday 2 gives 0, Wednesday 4 gives 2, Sunday 1 gives 6.
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -offset);
        return calendar.getTimeInMillis();
    }

    /**
     * Adds calendar days instead of multiples of DAY_MS, so a local midnight stays midnight across
     * a 23- or 25-hour day.
     */
    private static long addDays(long millis, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    private void showWeek(long start) {
        mWeekStart = weekStart(start);
        // Next Monday's midnight minus 1 is the last millisecond of Sunday, so the range is
        // inclusive at both ends.
        long end = addDays(mWeekStart, 7) - 1;
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        mRangeText.setText(format.format(new Date(mWeekStart)) + " - " + format.format(new Date(end)));
        // Clears the old week's meetings at once, leaving seven empty day rows until new data
        // arrives.
        bindDays(null, false);
        if (mHandler != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putLong("time", mWeekStart);
            message.setData(bundle);
            // Message 4 gives the host the new week's start under "time".
            message.what = 4;
            mHandler.sendMessage(message);
        }
        // Keeps to one loading dialog; the FollowMeetingListSimpleEvent handler dismisses it.
        if (!LoadingDialog.isShowing()) {
            LoadingDialog.show(getActivity(), getString(R.string.loading));
        }
        new TimedRangeTask(mWorkId, mWeekStart, end).execute();
    }

    /**
     * On failure it shows a toast and returns, so the rows stay as showWeek left them and the host
     * gets no followed state.
     */
    public void onEventMainThread(FollowMeetingListSimpleEvent event) {
        LoadingDialog.dismiss();
        if (!event.success) {
            ToastUtil.show(getActivity(), getString(R.string.get_data_failed));
            return;
        }
        if (mHandler != null) {
            // Sends 1 when followed and 2 when not.
            mHandler.sendEmptyMessage(event.followed ? 1 : 2);
        }
        bindDays(event.meetings, event.shared);
    }

    private void bindDays(JSONArray meetings, boolean shared) {
        if (mDaysLayout == null) {
            return;
        }
        mDaysLayout.removeAllViews();
        SimpleDateFormat dayFormat = new SimpleDateFormat("E MM/dd");
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        // Rows are rebuilt from scratch on every bind, and each day scans the whole array, so n
        // meetings cost 7 × n checks.
        for (int i = 0; i < 7; i++) {
            final long dayStart = addDays(mWeekStart, i);
            final long dayEnd = addDays(mWeekStart, i + 1) - 1;
            StringBuilder text = new StringBuilder(dayFormat.format(new Date(dayStart)));
            if (meetings != null) {
                for (int j = 0; j < meetings.size(); j++) {
                    JSONObject meeting = meetings.getJSONObject(j);
                    long begin = meeting.getLongValue("expectedStartTime");
                    // A meeting is listed on the day its start falls in, with both ends inclusive;
                    // one running past midnight appears only under its start day.
                    if (begin < dayStart || begin > dayEnd) {
                        continue;
                    }
                    // The name shows only when shared is true and the name is not empty; otherwise
                    // the slot reads 忙碌 (busy).
                    String name = meeting.getString("meetingName");
                    text.append("\n").append(hm.format(new Date(begin))).append("-")
                            .append(hm.format(new Date(meeting.getLongValue("expectedEndTime")))).append("  ")
                            .append(shared && !TextUtils.isEmpty(name) ? name : "忙碌");
                }
            }
            TextView row = new TextView(getActivity());
            row.setPadding(pad, pad, pad, pad);
            row.setText(text);
            // Even rows are white and odd rows light grey, to separate the days.
            row.setBackgroundColor(i % 2 == 0 ? Color.WHITE : Color.parseColor("#F7F7F7"));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dayStart and dayEnd are this row's own final values, so each row posts the
                    // bounds of its own day.
                    DateSelectEvent event = new DateSelectEvent();
                    event.startTime = dayStart;
                    event.endTime = dayEnd;
                    EventBus.getDefault().post(event);
                }
            });
            mDaysLayout.addView(row);
        }
    }
}
