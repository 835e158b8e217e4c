/*
 * Shows a day-by-day pager of 61 pages, covering 30 days before and 30 days after a given day, and
 * requests each day's meetings as its page is selected. The start and end times from the arguments
 * are expanded by buildDateRange into two parallel lists indexed by pager position, and the pager
 * opens on the middle one. Selecting a page sends the day's start to the host handler as message
 * 3, shows the loading dialog and runs a TimedTokenTask for that day's window. The page fragments
 * pick up the answer through DayMeetingEvent, and loadTimeRange swaps in a new centre day later
 * on.
 */
package com.ixvelor.sfim.meeting.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.task.TimedTokenTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;

import java.util.ArrayList;

/**
 * 类说明：日视图分享
 */
@SuppressLint("ValidFragment")
public class DayFragment extends Fragment {

    private Handler mHandler;
    private ViewPager mPager;
    private LinearLayout mRootLayout;

    private long mStartTime;
    private long mEndTime;
    private String mWorkId;
    /**
     * Last page reported by onPageSelected. It starts at 0 and lets loadTimeRange tell whether the
     * pager is already on the centre page.
     */
    private int mCurrentPosition;

    /**
     * Start times of each page's day, in pager position order; endTimes holds the matching end
     * times at the same indexes.
     */
    private ArrayList<Long> dates;
    private ArrayList<Long> endTimes;

    private DayPagerAdapter mAdapter;

    /**
     * The handler is not stored in the arguments, so a fragment the system recreates from its
     * arguments alone has a null handler and sendTimeMessage then sends nothing.
     */
    public static DayFragment newInstance(Handler handler, long start, long end, String workId) {
        DayFragment dayFragmentShare = new DayFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("start_time", start);
        bundle.putLong("end_time", end);
        bundle.putString("work_id", workId);
        dayFragmentShare.setArguments(bundle);
        dayFragmentShare.setHandler(handler);
        return dayFragmentShare;
    }

    private void initDates() {
        dates = new ArrayList<>();
        endTimes = new ArrayList<>();
        buildDateRange(mStartTime, mEndTime);
    }

    /**
     * The handler gets message code 3 with the day's start under the key "time". Without a handler
     * the message is built and dropped.
     */
    private void sendTimeMessage(long time) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putLong("time", time);
        message.setData(bundle);
        message.what = 3;
        if (mHandler == null) {
            return;
        }
        mHandler.sendMessage(message);
    }

    private void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Fills both lists with 61 entries in ascending order, clearing lists that already hold data.
     * For a start of S, the first entry is S minus 30 days, index 30 is S itself and index 60 is S
     * plus 30 days; the end list follows the same pattern from the given end.
     */
    private void buildDateRange(long start, long end) {
        if (dates != null && !dates.isEmpty()) {
            dates.clear();
        } else {
            dates = new ArrayList<>();
        }
        if (endTimes != null && !endTimes.isEmpty()) {
            endTimes.clear();
        } else {
            endTimes = new ArrayList<>();
        }

        // i runs from 0 to 29, giving offsets of 30 down to 1 days before the centre.
        for (int i = 0; i < 30; i++) {
            dates.add(start - (86400000L * (30 - i)));
            endTimes.add(end - (86400000L * (30 - i)));
        }

        dates.add(start);
        endTimes.add(end);

        for (int i = 1; i < 31; i++) {
            dates.add(start + 86400000L * i);
            endTimes.add(end + 86400000L * i);
        }
    }

    /**
     * Rebuilds the window around a new day and moves to page 30 (61 / 2). If the pager is already
     * on page 30, setCurrentItem selects nothing new and onPageSelected does not run, so this
     * branch sends the message and starts the request itself.
     */
    public void loadTimeRange(long start, long end) {
        buildDateRange(start, end);
        boolean alreadyCentered = mCurrentPosition == dates.size() / 2;
        mPager.setCurrentItem(dates.size() / 2);

        if (alreadyCentered) {
            long startTime = dates.get(dates.size() / 2);
            long endTime = endTimes.get(dates.size() / 2);
            sendTimeMessage(startTime);

            if (!LoadingDialog.isShowing())
                LoadingDialog.show(getActivity(), getResources().getString(R.string.loading));
            new TimedTokenTask(mWorkId, startTime, endTime).execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mStartTime = bundle.getLong("start_time");
            mEndTime = bundle.getLong("end_time");
            mWorkId = bundle.getString("work_id");
        }

        initDates();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootLayout = (LinearLayout) inflater.inflate(R.layout.activity_share_daydetail_layout, container, false);
        mPager = (ViewPager) mRootLayout.findViewById(R.id.day_pager);
        mAdapter = new DayPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                // Both values come from the parallel lists at the same index, so each request
                // covers exactly one page's day window.
                final long startTime = dates.get(position);
                final long endTime = endTimes.get(position);
                sendTimeMessage(startTime);
                if (!LoadingDialog.isShowing())
                    LoadingDialog.show(getActivity(), getResources().getString(R.string.loading));
                // Posted, so the first page's fragments exist (and listen for DayMeetingEvent)
                // before the answer can arrive.
                mPager.post(new Runnable() {
                    @Override
                    public void run() {
                        new TimedTokenTask(mWorkId, startTime, endTime).execute();
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The page change listener is attached above, so the move from position 0 to the centre
        // page goes through onPageSelected and loads the first day.
        mPager.setCurrentItem(dates.size() / 2);
        return mRootLayout;
    }

    /**
     * Page count follows the size of dates, which is 61 after buildDateRange. Each page is a fresh
     * DayPagerDetailFragment that gets the host handler but no date; what it shows comes from the
     * DayMeetingEvent it receives.
     */
    private class DayPagerAdapter extends FragmentStatePagerAdapter {

        public DayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Fragment getItem(int position) {
            DayPagerDetailFragment dayPagerDetailFragment = DayPagerDetailFragment.newInstance();
            dayPagerDetailFragment.setHandler(mHandler);
            return dayPagerDetailFragment;
        }
    }
}
