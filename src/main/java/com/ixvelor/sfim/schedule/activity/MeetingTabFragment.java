/*
 * Shows the meeting tab of the schedule screen: a list grouped by month with unfinished or
 * finished meetings. initData sends a ScheduleListRequest for a window of about 90 days, and the
 * reply comes back as a MeetingListEvent2 on the EventBus. There the meetings are sorted,
 * filtered, marked for time conflicts and shown through MeetingTabAdapter. The filter popup,
 * refresh events and onResume all lead back to initData. mMeetingList is the one list shared by
 * the adapter, the group headers and the click handlers. A long press records the pressed bean so
 * a later MeetingDeleteEvent can remove that row.
 */
package com.ixvelor.sfim.schedule.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.ActivityHolder;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingDeleteEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingListEvent2;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleRefreshEvent;
import com.ixvelor.sfim.common.http.meeting2.ScheduleListRequest;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.meeting.activity.MeetingDraftEditActivity;
import com.ixvelor.sfim.meeting.model.GroupNameProvider;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.ui.GroupHeaderDecoration;
import com.ixvelor.sfim.meeting.util.MeetingNavigator;
import com.ixvelor.sfim.schedule.adapter.MeetingTabAdapter;
import com.ixvelor.sfim.schedule.item.SchedulePullDownItem;
import com.ixvelor.sfim.schedule.view.SchedulePullDownPopupWindowHelper;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 日程-会议Tab
 */
public class MeetingTabFragment extends ScheduleTabBaseFragment implements GroupNameProvider,
        MeetingTabAdapter.MeetingTabListener {

    private static final String TAG = MeetingTabFragment.class.getSimpleName();
    /**
     * 90*24*60*60 = 7776000 fits in an int; the trailing l makes the final *1000 long, giving
     * 7776000000 without overflow.
     */
    private static final long MONTH_CROSS = 90 * 24 * 60 * 60 * 1000l;//约3个月

    private RecyclerView mRecyclerView;
    private LinearLayout mNodataView;//无数据
    private TextView mMeetingMenuTV;// 筛选 未结束，已结束
    private ImageView mMeetingMenuIV;
    private RelativeLayout mMeetingMenuLayout;// 筛选布局
    private LinearLayout mBgCover;

    private MeetingTabAdapter mAdapter;
    private List<MeetingListBean> mMeetingList;
    private View mRootView;
    private List<SchedulePullDownItem> mMenuList;

    private int mCurMeetingType = 1; // 会议筛选默认是未开始 进行中的会议，1是未结束的会议，2是结束的会议
    private int mLongClickPosition;
    /**
     * Remembered from the last long press; after a successful delete it is found again with
     * indexOf in mMeetingList.
     */
    private MeetingListBean mLongClickBean;

    private boolean mCurrent = true;
    /**
     * Only the first qualifying onResume shows the loading dialog; later resumes reload silently.
     */
    private boolean mFirstLoad = true;

    /**
     * Formats the start time of the row at pos as year and month in the default time zone. Because
     * the list is sorted by start time, rows of the same month sit together.
     */
    @Override
    public String getGroupName(int pos) {
        long expectedStartTime = mMeetingList.get(pos).getExpectedStartTime();
        return new SimpleDateFormat("yyyy年MM月").format(expectedStartTime);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps events arriving for the fragment's
        // whole life, even while its view is hidden.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.meeting_tab_layout, null);
        initPage();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A refresh reloads without a dialog.
     */
    public void onEventMainThread(ScheduleRefreshEvent event) {
        if (mCurrent) {
            initData(false);
        }
    }

    public void onEventMainThread(MeetingListEvent2 event) {

        LoadingDialog.dismiss();
        // Only replies with the tag "2", which initData sends, are handled here.
        if (event.tag == "2") {
            if (event.success) {
                // Clearing first makes a successful reply replace the rows; on failure the old
                // rows stay on screen.
                mMeetingList.clear();
                // Sorting and filtering change event.meetings in place before its rows are copied
                // into the shared list.
                sortAndFilterList(event.meetings);
                if (event.meetings != null) {
                    mMeetingList.addAll(event.meetings);
                    setMeetingScheduleConflict();
                }
                mAdapter.notifyDataSetChanged();
                setNodataView();
            } else {
                setNodataView();
                ToastUtil.show(getActivity(), R.string.get_data_failed);
            }
        }
    }

    public void onEventMainThread(MeetingDeleteEvent event) {

        LoadingDialog.dismiss();
        // The result is ignored unless the foreground activity from ActivityHolder has the same
        // class as this fragment's host. This keeps a delete made from another screen from
        // touching this list.
        if (!mCurrent ||
                ActivityHolder.getInstance().getActivity().getClass() != this.getActivity().getClass()) {
            return;
        }

        if (event.success) {
            ToastUtil.show(getActivity(), R.string.delete_success);
            // Looks up the long-pressed meeting; if the list was rebuilt meanwhile, reloads instead.
            int index = mMeetingList.indexOf(mLongClickBean);
            if (index < 0) {
                initData(false);
                return;
            }
            mMeetingList.remove(index);
            // Conflicts are marked again on the shortened list before the adapter redraws.
            setMeetingScheduleConflict();
            mAdapter.notifyDataSetChanged();
            setNodataView();
        } else {
            ToastUtil.show(getActivity(), R.string.delete_failed);
        }
    }

    @Override
    public void onItemClick(int position) {
        MeetingListBean meetingListBean = mMeetingList.get(position);
        // Drafts open in the draft editor; other meetings show a loading dialog before
        // MeetingNavigator opens them.
        if (meetingListBean.isDraft()) {
            MeetingDraftEditActivity.start(getActivity(), meetingListBean.getMeetingId());
        } else {
            LoadingDialog.show(getActivity(), null);
            MeetingNavigator.openMeeting(getActivity(), meetingListBean.getMeetingId());
        }
    }

    @Override
    public void onItemLongClick(int position) {
        mLongClickPosition = position;
        MeetingListBean meetingListBean = mMeetingList.get(mLongClickPosition);
        mLongClickBean = meetingListBean;
        // Drafts always get the draft menu. Other meetings get a menu only under the condition
        // below; otherwise the press only records the bean.
        if (meetingListBean.isDraft()) {
            handleDraftLongClick(meetingListBean.getMeetingId());
        } else {
            // 我创建/未开始的会议可操作
            if (TextUtils.equals(AccountManager.getAccount(), meetingListBean.getCreatorWorkNumber())
                    && meetingListBean.getExpectedStartTime() > System.currentTimeMillis()) {
                handleMeetingLongClick(meetingListBean.isCycle(), meetingListBean.getMeetingId(), meetingListBean.getCycleId());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while the schedule tab is active, an account is logged in and the fragment is
        // visible to the user.
        if (mCurrent && isScheduleTab() && !TextUtils.isEmpty(AccountManager.getAccount()) && getUserVisibleHint()) {
            initData(mFirstLoad);
            mFirstLoad = false;
        }
    }

    /**
     * Order matters: views must be found before the listener and adapter setup use them.
     */
    private void initPage() {
        initViews();
        initListener();
        initAdapter();
    }

    private void initViews() {
        mMeetingMenuTV = (TextView) mRootView.findViewById(R.id.tv_meeting_menu);
        mMeetingMenuIV = (ImageView) mRootView.findViewById(R.id.iv_meeting_menu);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.rv_meeting_tab);
        mMeetingMenuLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_meeting_menu);
        mNodataView = (LinearLayout) mRootView.findViewById(R.id.ll_meeting_no_data);
        mBgCover = (LinearLayout) mRootView.findViewById(R.id.ll_bg_cover);
    }

    private void initListener() {
        mMeetingMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built once on first tap. Types 1 and 2 match the values mCurMeetingType takes.
                if (mMenuList == null) {
                    mMenuList = new ArrayList<>();
                    mMenuList.add(new SchedulePullDownItem(getString(R.string.meeting_unfinished), 1));
                    mMenuList.add(new SchedulePullDownItem(getString(R.string.meeting_finished), 2));
                }

                // The current type goes along with the callback, which receives the item the user
                // picks.
                SchedulePullDownPopupWindowHelper.getInstance().createPopupWindow(getActivity(),
                        mMeetingMenuTV, mRootView, mMenuList,
                        schedulePullDownCallBack, mCurMeetingType);
                // The up arrow and cover stay until the callback's onDismiss restores the down
                // arrow and hides the cover.
                mMeetingMenuIV.setImageResource(R.drawable.icon_select_up);
                mBgCover.setVisibility(View.VISIBLE);
            }
        });
    }

    private SchedulePullDownPopupWindowHelper.SchedulePullDownCallBack schedulePullDownCallBack
            = new SchedulePullDownPopupWindowHelper.SchedulePullDownCallBack() {
        @Override
        public void onTextClick(SchedulePullDownItem scheduleMenuItem) {
            // A type other than 1 or 2 logs no analytics event but still reloads with a dialog.
            mCurMeetingType = scheduleMenuItem.getType();
            mMeetingMenuTV.setText(scheduleMenuItem.getText());
            String strEvent = "";
            if (mCurMeetingType == 1) {
                strEvent = "unfinished_meeting";
                Analytics.onEventParam("Screen_meeting_tap", "src", strEvent);
            } else if (mCurMeetingType == 2) {
                strEvent = "ended_meeting";
                Analytics.onEventParam("Screen_meeting_tap", "src", strEvent);
            }
            initData(true);
        }

        @Override
        public void onDismiss() {
            mMeetingMenuIV.setImageResource(R.drawable.icon_select_down);
            mBgCover.setVisibility(View.GONE);
        }
    };

    private void initAdapter() {
        // This list is created once and shared with the adapter. Later code must change it in
        // place and call notifyDataSetChanged, never replace it.
        mMeetingList = new ArrayList<>();
        mAdapter = new MeetingTabAdapter(getActivity(), mMeetingList, this);
        WrapContentLinearLayoutManager wrapManager = new WrapContentLinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(wrapManager);
        // Passing this as the provider makes the header text come from getGroupName.
        GroupHeaderDecoration itemDecoration = GroupHeaderDecoration.Builder.create(this)
                .setHeaderBackgroundColor(getResources().getColor(R.color.gray_f8f8f8))
                .setHeaderHeight(getResources().getDimensionPixelOffset(R.dimen.schedule_search_date_height))
                .setHeaderTextColor(getResources().getColor(R.color.gray_FF808080))
                .setTextSize(getResources().getDimensionPixelOffset(R.dimen.text_size_13))
                .setTextPaddingLeft(getResources().getDimensionPixelOffset(R.dimen.margin_mid_xx))
                .build();
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initData(boolean showDialog) {
        // 默认显示进行中和未开始，最大“未开始会议”查询的时间，是当前日期往后3个月，
        // 已结束 查询当前日期往前3个月
        if (showDialog) {
            LoadingDialog.show(getActivity(), getString(R.string.loading));
        }
        // Type 1 asks from local midnight today up to 90 days after it. Any other type asks from
        // 90 days before now up to now. For example, at 15:30 type 1 begins at today's 00:00 and
        // ends 2160 hours later.
        Calendar calendar = Calendar.getInstance();
        long beginDay = 0;
        long endDay = 0;
        if (mCurMeetingType == 1) {
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            beginDay = calendar.getTimeInMillis();
            endDay = beginDay + MONTH_CROSS;
        } else {
            endDay = calendar.getTimeInMillis();
            beginDay = endDay - MONTH_CROSS;
        }
        // Both bounds are sent as decimal millisecond strings. The same "2" is the tag the
        // MeetingListEvent2 handler filters on.
        new ScheduleListRequest(String.valueOf(beginDay), String.valueOf(endDay), "2").execute();
    }

    /**
     * 给会议列表增加会议冲突的标记
     */
    private void setMeetingScheduleConflict() {

        if (mMeetingList == null || mMeetingList.isEmpty()) {
            return;
        }
        // Finished meetings skip the conflict check entirely.
        if (mCurMeetingType == 2) {
            return; // 已结束的会议 不需要会议冲突检查
        } else {
            int listSize = mMeetingList.size();
            // Checks each pair once, which is quadratic in list size. Two meetings conflict when
            // each starts before the other ends, so one ending at 10:00 and the next starting at
            // 10:00 do not conflict.
            for (int i = 0; i < listSize - 1; i++) {
                for (int j = i + 1; j < listSize; j++) {
                    MeetingListBean beforeBean = mMeetingList.get(i);
                    MeetingListBean afterBean = mMeetingList.get(j);
                    long afterStart = afterBean.getExpectedStartTime();
                    long afterEnd = afterBean.getExpectedEndTime();
                    long beforeStart = beforeBean.getExpectedStartTime();
                    long beforeEnd = beforeBean.getExpectedEndTime();
                    // 两个会议的时间段是否有重合
                    if (afterEnd > beforeStart && afterStart < beforeEnd) {
                        // 判断会议有冲突 两个会议都标记
                        beforeBean.setMeetingConflict(true);
                        afterBean.setMeetingConflict(true);
                    }
                }
            }
        }

    }

    private void setNodataView() {
        if (mMeetingList != null && !mMeetingList.isEmpty()) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mNodataView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mNodataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 按开始时间排序（未结束正序，已结束逆序），并去除不符合当前筛选条件的会议
     *
     * @param list
     */
    private void sortAndFilterList(List<MeetingListBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Sorting happens before filtering; the iterator then removes rows in place without
        // disturbing the order.
        Collections.sort(list, mCurMeetingType == 1 ? mOrderComparator : mReverseComparator); // 未结束 正序 已结束 逆序
        long currentTime = System.currentTimeMillis();
        Iterator<MeetingListBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            MeetingListBean bean = iterator.next();
            if (bean.getScheduleType() != 65537) {
                // 只保留 scheduleType 为 65537 的日程
                iterator.remove();
            } else if (mCurMeetingType == 1 && currentTime > bean.getExpectedEndTime()) {
                // 未结束  去除 已经结束 的进行中 会议
                iterator.remove();
            } else if (mCurMeetingType == 2 && currentTime < bean.getExpectedEndTime()) {
                // 已结束 去除 结束时间在 当前时间之后的
                iterator.remove();
            }
        }
    }

    private Comparator<MeetingListBean> mOrderComparator = new Comparator<MeetingListBean>() {
        @Override
        public int compare(MeetingListBean o1, MeetingListBean o2) {
            // Uses the sign of the long difference instead of casting it to int, since a cast
            // would truncate gaps above 2^31 ms and could flip the order.
            long diff = o1.getExpectedStartTime() - o2.getExpectedStartTime();
            if (diff > 0) {
                return 1;
            }
            if (diff == 0) {
                return 0;
            }
            return -1;
        }
    };
    private Comparator<MeetingListBean> mReverseComparator = new Comparator<MeetingListBean>() {
        @Override
        public int compare(MeetingListBean o1, MeetingListBean o2) {
            // Reverses the sign so a later start sorts first, putting the latest finished meetings
            // at the top.
            long diff = o1.getExpectedStartTime() - o2.getExpectedStartTime();
            if (diff < 0) {
                return 1;
            }
            if (diff == 0) {
                return 0;
            }
            return -1;
        }
    };
}
