/*
 * Holds the schedule, meeting and task tabs as child fragments under one header, switching them
 * with a RadioGroup. It can sit inside MainActivity, which supplies the header views and the
 * "three_line" flag, or inside ScheduleCalendarActivity, which uses the fragment's own header.
 * onCreateView sets isThirdLine from the host and then calls initPage, which finds the views,
 * wires the listeners and adds the first tab, in that order. EventBus is registered from onCreate
 * to onDestroy. CalendarHeaderEvent updates the date title, and MainTabFragment's onCurrent and
 * onLeave switch refresh and click handling on and off.
 */
package com.ixvelor.sfim.schedule.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.eventbus.meeting.CalendarHeaderEvent;
import com.ixvelor.sfim.common.eventbus.meeting.CreateMeetingClickEvent;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleRefreshEvent;
import com.ixvelor.sfim.common.task.CachedScheduleTask;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.fragment.MainTabFragment;
import com.ixvelor.sfim.meeting.ui.SchedulePopupMenu;
import com.ixvelor.sfim.meeting.util.ScheduleDataUtil;
import com.ixvelor.sfim.search.activity.GeneralSearchActivity;

import de.greenrobot.event.EventBus;

public class ScheduleMainFragment extends MainTabFragment {

    private static final String TAG = ScheduleMainFragment.class.getSimpleName();
    /**
     * Length of the x/y array that getLocationOnScreen fills.
     */
    private static final int LOCATION_SIZE = 2;
    private ImageView mBackIV;
    private ImageView mTodayIV;
    private ImageView mMoreIV;
    private ImageView mSearchIV;
    private TextView mDateTV;
    private View mRootView;
    private View mScheduleHeadView;
    private RadioGroup mTabGroup;
    private PopupWindow mMorePopupWindow = null;
    /**
     * The child tab now shown; switchContent takes it as the fragment to hide, so it must be
     * updated after every switch.
     */
    private ScheduleTabBaseFragment mCurrentFragment;
    private ScheduleTabFragment mScheduleTabFragment;
    private MeetingTabFragment mMeetingTabFragment;
    private TaskTabFragment mTaskTabFragment;
    /**
     * Starts true and is set to false in onCreateView when the host is not MainActivity;
     * initFragment reads it after that.
     */
    private boolean isThirdLine = true;
    /**
     * True between onCurrent and onLeave; onCurrentTabClicked ignores clicks while it is false.
     */
    private boolean mIsCurrent = false;
    private String mLastRecordDate;//记录日程tab的时间

    /**
     * The first click only builds the popup through initMorePopupWindow; later clicks hide it if
     * it is showing and show it otherwise.
     */
    private void getMorePopupWindow() {
        if (mMorePopupWindow != null) {
            if (mMorePopupWindow.isShowing()) {
                mMorePopupWindow.dismiss();
            } else if(Build.VERSION.SDK_INT < 24){
                mMorePopupWindow.showAsDropDown(mMoreIV,0,0);
            } else {
                // On API 24 and above the popup is placed at the button's screen position plus its
                // height; a button at (600, 100) that is 48 px tall puts the popup's top-left at
                // (600, 148).
                int[] pos = new int[LOCATION_SIZE];
                mMoreIV.getLocationOnScreen(pos);
                //7.0及以上按屏幕坐标显示在按钮下方
                mMorePopupWindow.showAtLocation(getView(),Gravity.NO_GRAVITY,pos[0], pos[1] + mMoreIV.getHeight()+0);
            }
        } else {
            initMorePopupWindow();
        }
    }

    /**
     * All three tabs are created here, but only the schedule tab is added; the other two are added
     * the first time they are selected.
     */
    private void initFragment() {
        Bundle bundle = new Bundle();
        //当在主Activity中嵌套该Fragment时 启用第三层跳转
        bundle.putBoolean("three_line", isThirdLine);
        mScheduleTabFragment = new ScheduleTabFragment();
        mScheduleTabFragment.setArguments(bundle);
        mMeetingTabFragment = new MeetingTabFragment();
        mTaskTabFragment = new TaskTabFragment();
        mCurrentFragment = mScheduleTabFragment;
        // from and to are the same fragment here and it is not yet added, so switchContent only
        // adds it and hides nothing.
        switchContent(mCurrentFragment, mScheduleTabFragment);
    }

    private void initListener() {

        // Each case hides the old tab before mCurrentFragment is moved to the new one. Only the
        // schedule tab shows the today button and the date from the last CalendarHeaderEvent; the
        // meeting and task tabs show a fixed title.
        mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb_schedule: //切换日程Tab
                        switchContent(mCurrentFragment, mScheduleTabFragment);
                        mCurrentFragment = mScheduleTabFragment;
                        mDateTV.setText(mLastRecordDate);
                        mTodayIV.setVisibility(View.VISIBLE);
                        break;

                    case R.id.rb_meeting: //切换会议Tab
                        Analytics.onEvent("Conference_view_tap");
                        switchContent(mCurrentFragment, mMeetingTabFragment);
                        mCurrentFragment = mMeetingTabFragment;
                        mDateTV.setText(getString(R.string.meeting));
                        mTodayIV.setVisibility(View.GONE);
                        break;

                    case R.id.rb_task: //切换任务Tab
                        Analytics.onEvent("Task_view_tap");
                        switchContent(mCurrentFragment, mTaskTabFragment);
                        mCurrentFragment = mTaskTabFragment;
                        mDateTV.setText(getString(R.string.task));
                        mTodayIV.setVisibility(View.GONE);
                        break;
                    default:
                }
            }
        });

        mTodayIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick: 点击今天");
                // Today clicks are passed on only while the schedule tab is visible, because the
                // button is hidden on the other tabs.
                if (mCurrentFragment == mScheduleTabFragment) {
                    mScheduleTabFragment.onTodayClick();
                }
            }
        });

        mMoreIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMorePopupWindow();
            }
        });

        mSearchIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralSearchActivity.launchWithType(getActivity(), 5);
                Analytics.onEvent("Sc_search_tap");
            }
        });

        mBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity; the back button's header is visible only outside
                // MainActivity.
                getActivity().finish();
            }
        });
    }

    /**
     * The views must exist before the listeners are attached to them, and the listeners are set
     * before the first tab is added.
     */
    private void initPage() {
        initViews();
        initListener();
        initFragment();
    }

    private void initViews() {
        mTabGroup = (RadioGroup) mRootView.findViewById(R.id.rg_schedule_fragment);
        mScheduleHeadView = mRootView.findViewById(R.id.rl_schedule_header);
        mBackIV = (ImageView) mRootView.findViewById(R.id.iv_schedule_back);
        // Inside MainActivity the date, today, more and search views belong to the activity's
        // scheduleLayout, and this fragment's own header is hidden so there is only one header.
        // Otherwise the same IDs are looked up in this fragment's layout.
        if (getActivity() instanceof MainActivity) {
            LinearLayout scheduleLayout = ((MainActivity) getActivity()).scheduleLayout;
            mDateTV = ((MainActivity) getActivity()).scheduleDateView;
            mTodayIV = (ImageView) scheduleLayout.findViewById(R.id.iv_schedule_today);
            mMoreIV = (ImageView) scheduleLayout.findViewById(R.id.iv_schedule_more);
            mSearchIV = (ImageView) scheduleLayout.findViewById(R.id.iv_schedule_search);
            mScheduleHeadView.setVisibility(View.GONE);
        } else {
            mDateTV = (TextView) mRootView.findViewById(R.id.tv_schedule_date);
            mTodayIV = (ImageView) mRootView.findViewById(R.id.iv_schedule_today);
            mMoreIV = (ImageView) mRootView.findViewById(R.id.iv_schedule_more);
            mSearchIV = (ImageView) mRootView.findViewById(R.id.iv_schedule_search);
            mScheduleHeadView.setVisibility(View.VISIBLE);
        }
    }

    protected void initMorePopupWindow() {
        mMorePopupWindow = SchedulePopupMenu.showMorePopup(getActivity(), getView(), mMoreIV);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate means events can arrive before onCreateView has found mDateTV,
        // which is why onEventMainThread checks it for null.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_schedule_main, container, false);
        // This flag must be set before initPage, because initFragment puts it into the schedule
        // tab's "three_line" argument.
        if (!(getActivity() instanceof MainActivity)) {
            isThirdLine = false;
        }
        initPage();
        Log.i(TAG, "onInit");
        return mRootView;
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        mIsCurrent = true;
        // Each time this tab becomes current it starts a CachedScheduleTask, records a cache sync
        // for "main_tab_schedule" and posts ScheduleRefreshEvent for subscribers to reload.
        CachedScheduleTask cachedScheduleTask = new CachedScheduleTask(getActivity(), 0L, false);
        cachedScheduleTask.execute();
        ScheduleDataUtil.trackCacheSync("main_tab_schedule");
        EventBus.getDefault().post(new ScheduleRefreshEvent());
    }

    @Override
    public void onCurrentTabClicked(View v) {
        if (!mIsCurrent) {
            return;
        }
        // The create button is searched for inside the clicked tab's view; if it is not found, no
        // event is posted.
        ImageView iv = (ImageView) v.findViewById(R.id.iv_tab_meeting_create);
        if (iv != null) {
            CreateMeetingClickEvent event= new CreateMeetingClickEvent();
            event.clicked=true;
            event.view=iv;
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread. An empty or missing date is ignored, so the title
     * and mLastRecordDate keep their previous value.
     */
    public void onEventMainThread(CalendarHeaderEvent event){
        if(mDateTV != null && !TextUtils.isEmpty(event.date)) {
        	mLastRecordDate = event.date;
            mDateTV.setText(event.date);
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
        mIsCurrent = false;
        Log.i(TAG, "onLeave");
    }

    /**
     * A fragment not yet added is added and the old one hidden if it is attached. An added
     * fragment is simply shown after hiding the old one. Fragments are never removed, so each tab
     * keeps its state between switches.
     */
    public void switchContent(Fragment from, Fragment to) {
        android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (!to.isAdded()) { // 先判断是否被add过
            transaction.add(R.id.fl_schedule_fragment, to); // 隐藏当前的fragment，add下一个
            if (from.isAdded()) {
                transaction.hide(from);
            }
            transaction.commit();
        } else {
            transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
        }
    }
}
