/*
 * Shows a list of tasks in one of four views picked from a pull-down menu, fetching each view with
 * a FiveFieldTask and receiving the results as EventBus events on the main thread. Loads start
 * from onResume, a schedule refresh, a menu choice or a scroll to the bottom. The result handler
 * clears or extends mTaskList, skips duplicate IDs, sorts, and refreshes the adapter and the empty
 * view. Only view 4 is paged: mCurrentPage and hasMore track the next page, and isLoadMore blocks
 * a second request while one is pending. A status click sends a FlagTask, and its status event
 * removes that row.
 */
package com.ixvelor.sfim.schedule.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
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
import com.ixvelor.sfim.account.AccountCache;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleRefreshEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskListFetchEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskExecutionEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskStatusEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskListEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskListPageEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskDataEvent;
import com.ixvelor.sfim.common.task.FlagTask;
import com.ixvelor.sfim.common.task.FiveFieldTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.meeting.adapter.TaskListAdapter;
import com.ixvelor.sfim.meeting.activity.TaskDetailActivity;
import com.ixvelor.sfim.meeting.model.TaskDetailBean;
import com.ixvelor.sfim.schedule.item.SchedulePullDownItem;
import com.ixvelor.sfim.schedule.view.SchedulePullDownPopupWindowHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The adapter calls back onStatusClick and onItemClick with a position that indexes mTaskList
 * directly, because the adapter is built on that same list.
 */
public class TaskTabFragment extends ScheduleTabBaseFragment implements TaskListAdapter.TaskListListener{

    private View mRootView;
    private TextView mTaskMenuTV;
    private ImageView mTaskMenuIV;
    private RecyclerView mRecyclerView;
    private RelativeLayout mTaskMenuLayout;
    private LinearLayout mNodataView,mBgCover;

    /**
     * This value picks the request in initData, the sort direction in sort() and the role flag in
     * setShowTaskTole(); only value 4 is paged.
     */
    private int mCurTaskType = 1;//1:task_i_execute 2:task_cc_to_me 3:task_i_publish 4:task_finished
    private List<SchedulePullDownItem> mMenuList;
    private TaskListAdapter mAdapter;
    private List<TaskDetailBean> mTaskList;
    private boolean mCurrent = true;
    /**
     * Kept so onTaskStatusChange knows which row to remove when the asynchronous FlagTask result
     * arrives.
     */
    private int mStatusClickPosition;
    /**
     * Only the first qualifying onResume load shows the loading dialog.
     */
    private boolean mFirstLoad = true;
    /**
     * Set by the scroll listener when it requests the next page and cleared at the start of every
     * list result, success or failure.
     */
    private boolean isLoadMore;
    private static final int PAGE_SIZE = 20;
    /**
     * hasMore turns false once the list holds at least the event's count; mCurrentPage is the next
     * page to request for view 4.
     */
    protected boolean hasMore = true;
    protected int mCurrentPage = 1;

    /**
     * onDismiss undoes what the menu click set up: it restores the down arrow and hides the
     * background cover.
     */
    private SchedulePullDownPopupWindowHelper.SchedulePullDownCallBack schedulePullDownCallBack = new SchedulePullDownPopupWindowHelper.SchedulePullDownCallBack(){

        @Override
        public void onDismiss() {
            mTaskMenuIV.setImageResource(R.drawable.icon_select_down);
            mBgCover.setVisibility(View.GONE);
        }

        @Override
        public void onTextClick(SchedulePullDownItem item) {
            mCurTaskType =item.getType();
            mTaskMenuTV.setText(item.getText());
            // Restarting at page 1 makes the result handler clear the old rows before adding the
            // new page; the other views clear on every result anyway.
            if (mCurTaskType == 4) {
                mCurrentPage = 1;
                Analytics.onEventParam("Screen_task_tap","src","Completed_tasks");
            } else if (mCurTaskType ==  1) {
                Analytics.onEventParam("Screen_task_tap","src","Carried_task");
            } else if (mCurTaskType == 2) {
                Analytics.onEventParam("Screen_task_tap","src","Copy_task");
            } else if (mCurTaskType == 3) {
                Analytics.onEventParam("Screen_task_tap","src","My_task");
            }
            // The role flag is updated first, then the new view is loaded with a dialog.
            setShowTaskTole();
            initData(true);
        }
    };

    @Override
    public void onStatusClick(int statusClickPosition) {
        mStatusClickPosition = statusClickPosition;
        TaskDetailBean bean = mTaskList.get(statusClickPosition);
        LoadingDialog.show(getActivity(),getString(R.string.loading),false);
        // The FlagTask gets the task's ID and current finished state; its result comes back as a
        // TaskStatusEvent.
        new FlagTask(bean.getTaskID(),bean.isFinished()).execute();
    }

    @Override
    public void onItemClick(int itemPosition){
        TaskDetailBean taskBean = mTaskList.get(itemPosition);
        TaskDetailActivity.start(getActivity(),taskBean.getTaskID());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.task_tab_layout,null);
        initPage();
        return mRootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy, so results can arrive while the fragment is not
        // resumed; EventBus calls the onEventMainThread handlers on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCurrent) {
            // Loads only when the schedule tab is current, an account is cached and the fragment
            // is visible to the user.
            if (isScheduleTab() && !TextUtils.isEmpty(AccountCache.getAccount())&&getUserVisibleHint()) {
                if(mCurTaskType == 4){
                    mCurrentPage = 1;
                }
                // The first load shows a dialog; later resumes reload silently.
                initData(mFirstLoad);
                mFirstLoad = false;
            }
        }
    }

    public void onEventMainThread(ScheduleRefreshEvent scheduleRefreshEvent){
        if (mCurrent) {
            // For view 4 a refresh starts again at page 1, so the handler replaces the list
            // instead of appending.
            if(mCurTaskType == 4){
                mCurrentPage = 1;
            }
            initData(false);
        }
    }

    public void onEventMainThread(TaskStatusEvent taskStatusEvent){
        onTaskStatusChange(taskStatusEvent);
    }

    /**
     * The four list event types all go through onTaskListResult, which reads each one as a
     * TaskListEvent.
     */
    public void onEventMainThread(TaskListFetchEvent taskListFetchEvent){
        onTaskListResult(taskListFetchEvent);
    }

    public void onEventMainThread(TaskListPageEvent taskListPageEvent){
        onTaskListResult(taskListPageEvent);
    }

    public void onEventMainThread(TaskDataEvent taskDataEvent){
        onTaskListResult(taskDataEvent);
    }

    public void onEventMainThread(TaskExecutionEvent taskExecutionEvent){
        onTaskListResult(taskExecutionEvent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initPage() {
        initViews();
        initListener();
        initAdapter();
    }

    private void initViews(){
        mTaskMenuTV = mRootView.findViewById(R.id.tv_task_menu);
        mTaskMenuIV = mRootView.findViewById(R.id.iv_task_menu);
        mRecyclerView = mRootView.findViewById(R.id.rv_task_tab);
        mTaskMenuLayout = mRootView.findViewById(R.id.rl_task_menu);
        mNodataView = mRootView.findViewById(R.id.ll_task_no_data);
        mBgCover = mRootView.findViewById(R.id.ll_bg_cover);
    }


    private void initListener(){
        mTaskMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is built once on first click and reused; its type values 1 to 4 are the
                // values mCurTaskType takes.
                if (mMenuList == null) {
                    mMenuList = new ArrayList<>();
                    mMenuList.add(new SchedulePullDownItem(getString(R.string.i_execute), 1));
                    mMenuList.add(new SchedulePullDownItem(getString(R.string.cc_to_me), 2));
                    mMenuList.add(new SchedulePullDownItem(getString(R.string.i_publish), 3));
                    mMenuList.add(new SchedulePullDownItem(getString(R.string.task_finished), 4));
                }
                SchedulePullDownPopupWindowHelper.getInstance().createPopupWindow(getActivity(),mTaskMenuTV,mRootView,mMenuList,schedulePullDownCallBack,mCurTaskType);
                mTaskMenuIV.setImageResource(R.drawable.icon_select_up);
                // The cover shown here is hidden again by the callback's onDismiss.
                mBgCover.setVisibility(View.VISIBLE);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(mCurTaskType == 4){
                    if(isLoadMore){
                        return;
                    }
                    if(!hasMore){
                        return;
                    }
                    // canScrollVertically with direction 1 is false at the bottom, and dy > 0
                    // requires a downward scroll, so the next page loads only when the user
                    // scrolls into the end of the list.
                    if(!ViewCompat.canScrollVertically(recyclerView, 1) && (dy > 0)){
                        // Set before the request so scroll events during the wait return early
                        // instead of asking for the same page again.
                        isLoadMore = true;
                        initData(true);
                    }
                }
            }
        });
    }

    private void initAdapter(){
        // The adapter keeps this list; later code only mutates it and calls notifyDataSetChanged,
        // never reassigns it.
        mTaskList = new ArrayList<TaskDetailBean>();
        mAdapter = new TaskListAdapter(getActivity(),mTaskList,this);
        setShowTaskTole();
        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Each type maps to the first FiveFieldTask argument, the user's role in the task: 1 (I execute)
     * to "1" (executor), 2 (cc to me) to "2" (participant), 3 (I publish) to "0" (creator). Type 4
     * asks for "all" in pages of PAGE_SIZE, so page 3 asks for items 41 to 60. Any other type value
     * sends no request.
     */
    private void initData(boolean isShowdialog){
        if(isShowdialog){
            LoadingDialog.show(getActivity(), getString(R.string.loading));
        }

        if(mCurTaskType == 1){
            new FiveFieldTask("1","","","true","2").execute();
        } else if(mCurTaskType == 2){
            new FiveFieldTask("2","","","true","2").execute();
        } else if(mCurTaskType == 3){
            new FiveFieldTask("0","","","true","2").execute();
        } else if(mCurTaskType == 4){
            new FiveFieldTask("all",String.valueOf(PAGE_SIZE),String.valueOf(mCurrentPage),"false","1").execute();
        }
    }

    /**
     * This sorts by end time ascending, with the string parsed as a long. For example, end times
     * 200 and 100 sort as 100, 200. Equal end times compare as 0.
     */
    private Comparator<TaskDetailBean> mOrderComparator = new Comparator<TaskDetailBean>() {
        @Override
        public int compare(TaskDetailBean lhs,
                           TaskDetailBean rhs) {
            long l = Long.parseLong(lhs.getTaskEndTime());
            long r = Long.parseLong(rhs.getTaskEndTime());
            return l < r ? -1 : (l == r ? 0 : 1);
        }
    };

    /**
     * Same parsing as mOrderComparator but descending: end times 100 and 200 sort as 200, 100.
     */
    private Comparator<TaskDetailBean> mReverseComparator = new Comparator<TaskDetailBean>() {
        @Override
        public int compare(TaskDetailBean lhs,
                           TaskDetailBean rhs) {
            long l = Long.parseLong(lhs.getTaskEndTime());
            long r = Long.parseLong(rhs.getTaskEndTime());
            return l < r ? 1 : (l == r ? 0 : -1);
        }
    };

    private void setShowTaskTole() {
        if (mCurTaskType == 4) {
            mAdapter.setShowRole(true);
        } else {
            mAdapter.setShowRole(false);
        }
    }

    /**
     * Sorting after every result merges an appended page into the whole order rather than leaving
     * it at the bottom.
     */
    private void sort() {
        if (mCurTaskType == 4) {
            Collections.sort(mTaskList, mReverseComparator);
        } else {
            Collections.sort(mTaskList, mOrderComparator);
        }
    }

    /**
     * A null or empty list adds nothing; otherwise new tasks are appended in the order received,
     * skipping any whose ID is already present.
     */
    private void addData(List<TaskDetailBean> tasks) {
        if (tasks == null) {
            return;
        } else if (tasks.isEmpty())
            return;
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            TaskDetailBean newTask = tasks.get(i);
            if (!isTaskDataExist(newTask)){
                mTaskList.add(newTask);
            }
        }
    }

    /**
     * A linear scan by task ID; TextUtils.equals treats two null IDs as equal.
     */
    private boolean isTaskDataExist(TaskDetailBean taskData) {
        int size = mTaskList.size();
        for (int i = 0; i < size; i++) {
            TaskDetailBean task = mTaskList.get(i);
            if (TextUtils.equals(task.getTaskID(),taskData.getTaskID())) {
                return true;
            }
        }
        return false;
    }

    private void setNodataView(){
        if(mTaskList == null || mTaskList.isEmpty()){
            mRecyclerView.setVisibility(View.GONE);
            mNodataView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mNodataView.setVisibility(View.GONE);
        }
    }


        /**
         * For view 4, a first result on page 1 clears, adds page 1 and moves mCurrentPage to 2, so
         * the next scroll asks for page 2. With a count of 45 and pages of 20, pages 1 and 2 leave
         * 40 rows and hasMore true; page 3 adds 5, reaching 45, so hasMore turns false.
         */
        protected void onTaskListResult(TaskListEvent taskListEvent) {
            // Cleared before any check so a failed or empty result also allows the next page
            // request.
            isLoadMore = false;
            LoadingDialog.dismiss();
            if (taskListEvent.success) {
                // A successful result with null tasks leaves the list, page and hasMore unchanged.
                if (taskListEvent.tasks == null) {
                    return;
                }
                if(mCurTaskType == 4){
                    if(mCurrentPage == 1){
                        mTaskList.clear();
                    }
                } else {
                    mTaskList.clear();
                }

                addData(taskListEvent.tasks);
                sort();
                mAdapter.notifyDataSetChanged();
                setNodataView();
                // Incremented for every view, but only view 4 reads mCurrentPage.
                mCurrentPage++;
                if(mCurTaskType == 4){
                    if(mTaskList.size() >= taskListEvent.count){
                        hasMore = false;
                        return;
                    }
                }
                hasMore = true;
            } else {
                // On failure the current rows stay, while hasMore and mCurrentPage keep their
                // values; only the empty view is updated and a toast shown.
                setNodataView();
                ToastUtil.show(getActivity(), getString(R.string.get_data_failed));
            }
        }


    /**
     * On success the row saved by onStatusClick is removed. In view 4 the page is stepped back and
     * fetched again: after pages 1 and 2 mCurrentPage is 3, so it drops to 2 and page 2 is
     * reloaded. Rows already present are skipped by ID, and the count returns to 3 when the result
     * arrives.
     */
    private void onTaskStatusChange(TaskStatusEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            mTaskList.remove(mStatusClickPosition);
            mAdapter.notifyDataSetChanged();
            setNodataView();
            if(mCurTaskType == 4){
                mCurrentPage--;
                initData(false);
            }
        } else {
            ToastUtil.show(getActivity(), getString(R.string.task_status_changed_failed));
        }
    }

}
