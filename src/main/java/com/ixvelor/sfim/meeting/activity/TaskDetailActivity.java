/*
 * Shows one task's details, its recorder list and its reply feed, and lets the user reply, mark
 * the task finished or open again, change participants, edit or delete the task, and preview
 * attachments. onCreate wires the views and adapters, reads the task id and starts a fetch. Server
 * work runs through task objects, and their outcomes are received as EventBus events by the
 * onEventMainThread methods on the main thread. A successful fetch stores the task and the user's
 * role, looks up the participants' buddy details, and then refreshView renders everything from
 * taskDetail. The role string gates actions: "1" shows the more menu, and "4" hides the reply bar
 * and blocks edits.
 */
package com.ixvelor.sfim.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.adapter.HolderProvider;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.meeting.AddFeedbackEvent;
import com.ixvelor.sfim.common.eventbus.meeting.AttachPreviewEvent;
import com.ixvelor.sfim.common.eventbus.meeting.CancelTaskEvent;
import com.ixvelor.sfim.common.eventbus.meeting.GetTaskEvent;
import com.ixvelor.sfim.common.eventbus.meeting.ParticipantsUpdateEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskAddParticipatorsEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskStatusEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskUpdateEvent;
import com.ixvelor.sfim.common.http.meeting.AttachPreviewListRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.task.FlagTask;
import com.ixvelor.sfim.common.task.ListSubmitTask;
import com.ixvelor.sfim.common.task.MeetingItemUploadTask;
import com.ixvelor.sfim.common.task.NameTask;
import com.ixvelor.sfim.common.task.TaskFeedbackTask;
import com.ixvelor.sfim.common.ui.dialog.ActionSheetDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.ActivityChecker;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.meeting.adapter.TaskFeedbackAdapter;
import com.ixvelor.sfim.meeting.adapter.TaskRecorderAdapter;
import com.ixvelor.sfim.meeting.item.ParticipantsMemberItem;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.meeting.model.TaskDetailBean;
import com.ixvelor.sfim.meeting.model.TaskFeedBackBean;
import com.ixvelor.sfim.meeting.model.TaskRecorderBean;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.ixvelor.sfim.moment.activity.view.CommentListView;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.utils.ServiceUtils;
import com.solrodor.sfexpressapp.PhotoViewActivity;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 任务详情
 */
public class TaskDetailActivity extends TActionBarActivity implements HolderProvider, TaskFeedbackAdapter.OnFileClickListener, ParticipantsMemberItem.OnAvatarClickListener {
    private int itemWidth;
    private TextView titleText;
    private TextView operatorNameText;
    private TextView startText;
    private TextView endText;
    private TextView priorityText;
    private TextView remarkText;
    private TextView remindTimeText;
    private TextView expandRecorderText;
    private View executorLayout;
    private ImageView executorArrow;
    private View participantLabelLayout;
    private TextView participantCountText;
    private CommentListView recorderListView;
    private CommentListView replyListView;
    private EditText replyEditText;
    private ImageView moreButton;
    /**
     * Id of the shown task, read from the "task_id" extra; every request started by this screen is
     * keyed by it.
     */
    private String taskId;
    /**
     * Copied from taskDetail on each refresh; together with the executor account it decides
     * whether the executor row is clickable, and both are passed to the participant selector.
     */
    private String taskCreatorAccount;
    private String taskExecutorAccount;
    /**
     * Last task fetched. It stays null until the first successful fetch, and refreshView returns
     * early while it is null.
     */
    private TaskDetailBean taskDetail;
    /**
     * Accounts picked in the selector, filled in onActivityResult; updateParticipants pairs them
     * index by index with selectedNames.
     */
    private ArrayList<String> selectedAccounts;
    private ArrayList<String> selectedNames;
    /**
     * Passed to the selector when it is launched; refreshView clears and refills this same
     * instance rather than replacing it.
     */
    private ArrayList<ParticipantsBean> participants;
    /**
     * Text of the reply being sent, read from the input box when Send is tapped.
     */
    private String replyContent = null;

    /**
     * A single bean reused for every reply; submitReply overwrites all four fields before each
     * send.
     */
    private TaskFeedBackBean feedBackBean = null;

    /**
     * Backing list of replyAdapter. Replies added locally are inserted at index 0, so they appear
     * above the fetched ones.
     */
    private List<TaskFeedBackBean> replyList = null;
    private TaskFeedbackAdapter replyAdapter;
    private List<TaskRecorderBean> recorderList = null;
    private TaskRecorderAdapter recorderAdapter;

    /**
     * Whether the recorder list is shown. It is kept across refreshes, so a reload does not
     * collapse a list the user opened.
     */
    private boolean recorderExpanded = false;
    /**
     * Set after each successful refresh and on a successful TaskUpdateEvent. onResume then
     * refetches once and clears it, so returning to this screen from another one shows fresh data.
     */
    private boolean needsReload = false;
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout expandLayout;
    private LinearLayout expandDetailLayout;
    private ImageView expandArrow;//展开详情

    private RelativeLayout sendLayout;

    private TextView sendButton;

    /**
     * Role from the last fetch. It defaults to "4", so the visitor checks block the edit actions
     * until the first load finishes.
     */
    private String userRole = "4";
    /**
     * Name of the attachment last tapped, used as the viewer title when its preview arrives.
     */
    private String currentFileName;
    /**
     * True while the detail section is hidden. The expand row shows the section when this is true
     * and hides it when false, then flips the flag; refreshView resets it to match the remark.
     */
    private boolean detailExpanded = true;

    public static void start(Context context, String taskId) {
        // Does nothing for a null or empty id; otherwise it launches the screen with the id under
        // the same key that readIntent reads.
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        Intent i = new Intent();
        i.putExtra("task_id", taskId);
        i.setClass(context, TaskDetailActivity.class);
        context.startActivity(i);
    }

    /**
     * Each entry must be a numeric user id, because Long.parseLong throws on anything else.
     * refreshView runs on both the success and the failure callback, and the returned list is not
     * read here, so a failed lookup still shows the task. A null or empty array renders at once.
     */
    private void loadParticipants(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.size() > 0) {
            List<Long> uids = new ArrayList<Long>();
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                long uid = Long.parseLong(jsonArray.getString(i));

                uids.add(uid);
            }
            CommonHelper.queryBuddyDetailByUserId(TaskDetailActivity.this, uids, new BuddyCallback<List<Buddy>>() {
                        @Override
                        public void onFailure(String error, String responseString) {
                            refreshView();
                        }

                        @Override
                        public void onSuccess(List<Buddy> object) {
                            refreshView();
                        }
                    }
            );
        } else {
            refreshView();
        }
    }

    /**
     * Maps the level through its string form: "2" gives level two and "3" gives level three. "1"
     * and any other value, for example 0 or 5, fall back to level one.
     */
    private String getPriorityText(int priority) {
        int id = R.string.task_priority_one;
        switch (String.valueOf(priority)) {
            case "2":
                id = R.string.task_priority_two;
                break;

            case "3":
                id = R.string.task_priority_three;
                break;
            case "1":
                id = R.string.task_priority_one;
                break;
            default:
                id = R.string.task_priority_one;
                break;
        }
        return getString(id);
    }

    private void readIntent() {
        Intent i = getIntent();
        // A missing intent leaves taskId null.
        if (i == null) {
            return;
        }
        taskId = i.getStringExtra("task_id");
    }

    private void initAdapters() {
        // The three lists are created only here and later only cleared and refilled, so both
        // adapters keep pointing at the same instances.
        replyList = new ArrayList<TaskFeedBackBean>();
        recorderList = new ArrayList<TaskRecorderBean>();
        participants = new ArrayList<ParticipantsBean>();

        replyAdapter = new TaskFeedbackAdapter(replyList, this);
        recorderAdapter = new TaskRecorderAdapter(recorderList);

        recorderListView.setAdapter(recorderAdapter);
        replyListView.setAdapter(replyAdapter);

    }

    private void bindListeners() {

        //点击三角符缩进
        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A true flag means the section is hidden right now, so this branch opens it and
                // shows the up arrow.
                if (detailExpanded) {
                    expandDetailLayout.setVisibility(View.VISIBLE);

                    expandArrow.setImageResource(R.drawable.arrow_up);

                } else {
                    expandDetailLayout.setVisibility(View.GONE);

                    expandArrow.setImageResource(R.drawable.arrow_down);
                }

                detailExpanded = !detailExpanded;
            }
        });
        //发送
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first. Empty text only shows a toast and sends nothing.
                ScreenUtil.hideSoftInput(TaskDetailActivity.this);
                replyContent = replyEditText.getText().toString();
                if (TextUtils.isEmpty(replyContent)) {
                    ToastUtil.show(TaskDetailActivity.this, getString(R.string.input_comment_reply));
                    return;
                }
                submitReply();
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userRole starts as visitor, so this guard also stops the tap before the first
                // load, when taskDetail is still null.
                if (isVisitorRole()) {
                    ToastUtil.show(TaskDetailActivity.this, getString(R.string.task_common_visitor_handle_tip));
                    return;
                }
                confirmFinishTask();
            }
        });

        expandRecorderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorderExpanded) {
                    collapseRecorders();
                } else {
                    expandRecorders();
                }
            }
        });

        // The executor row and the participant label open the same selector with the same
        // arguments. refreshView disables only the executor row when the user is neither creator
        // nor executor.
        executorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVisitorRole()) {
                    ToastUtil.show(TaskDetailActivity.this, getString(R.string.task_common_visitor_handle_tip));
                    return;
                }

                TaskParticipatorSelectorActivity.start(TaskDetailActivity.this, participants, taskCreatorAccount, taskExecutorAccount,
                        taskId, 101, getString(R.string.title_select_attendee));
            }
        });
        participantLabelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVisitorRole()) {
                    ToastUtil.show(TaskDetailActivity.this, getString(R.string.task_common_visitor_handle_tip));
                    return;
                }

                TaskParticipatorSelectorActivity.start(TaskDetailActivity.this, participants, taskCreatorAccount, taskExecutorAccount,
                        taskId, 101, getString(R.string.title_select_attendee));
            }
        });
    }

    private void loadTaskDetail() {
        // Replaces any loading dialog already open with a fresh one before the fetch starts.
        // refreshView, or the failure branch of the GetTaskEvent handler, dismisses it.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        LoadingDialog.show(this, getString(R.string.loading), false);
        new MeetingItemUploadTask(taskId).execute();
    }

    private void findViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        itemWidth = dm.widthPixels / 5;

        titleText = (TextView) findViewById(R.id.tv_task_title);
        operatorNameText = (TextView) findViewById(R.id.tv_task_operator_name);
        startText = (TextView) findViewById(R.id.tv_task_start);
        endText = (TextView) findViewById(R.id.tv_task_end);
        priorityText = (TextView) findViewById(R.id.tv_task_priority);
        remarkText = (TextView) findViewById(R.id.tv_task_remark);
        remindTimeText = (TextView) findViewById(R.id.tv_notify_time);
        expandRecorderText = (TextView) findViewById(R.id.tv_expand_task_recorder);

        executorLayout = findViewById(R.id.layout_task_executor);
        executorArrow = (ImageView) findViewById(R.id.executor_arrow);
        participantLabelLayout = findViewById(R.id.layout_participant_label);
        participantCountText = (TextView) findViewById(R.id.tv_task_participant_count);

        recorderListView = (CommentListView) findViewById(R.id.lv_task_recorder);
        replyListView = (CommentListView) findViewById(R.id.lv_task_reply);
        replyEditText = (EditText) findViewById(R.id.et_task_reply);

        startTimeText = (TextView) findViewById(R.id.tv_mission_start_currenttime);
        endTimeText = (TextView) findViewById(R.id.tv_mission_end_currenttime);

        expandLayout = (LinearLayout) findViewById(R.id.layout_expand);
        expandDetailLayout = (LinearLayout) findViewById(R.id.layout_expand_detail_item);
        expandArrow = (ImageView) findViewById(R.id.iv_arrow_change);
        sendButton = (TextView) findViewById(R.id.tv_send);
        sendLayout = (RelativeLayout) findViewById(R.id.layout_send_new);

    }


    /**
     * Adds the action bar's more icon. refreshView calls this only while moreButton is null, so
     * the icon is added once.
     */
    private void initMoreButton() {
        moreButton = ActionBarRightViews.addRightImageView(this, R.drawable.icon_more_selector);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionSheet();
            }
        });
    }

    private void confirmFinishTask() {
        DialogHelper.ConfirmListener listener = new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String newValue) {
                toggleFinishStatus();
            }
        };
        // The prompt follows the current state: a finished task asks about redoing it, and an open
        // task asks about finishing it.
        int hint = taskDetail.isFinished() ? R.string.task_redo_tip : R.string.task_finish_tip;
        DialogHelper.showSimpleTipDialog(this, getString(hint), listener);
    }

    private void confirmDeleteTask() {
        DialogHelper.ConfirmListener listener = new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String newValue) {
                deleteTask();
            }
        };
        int hint = R.string.task_delete_tip;
        // Confirming calls deleteTask. The CancelTaskEvent handler closes the screen when the
        // delete succeeds.
        DialogHelper.showSimpleTipDialog(this, getString(hint), listener);
    }

    private void deleteTask() {
        LoadingDialog.show(this, getString(R.string.loading), false);
        new NameTask(taskId).execute();
    }

    private boolean isOwnerRole() {

        // Owner is role "1"; any other value, including the visitor value "4", is not an owner.
        return TextUtils.equals("1", userRole);
    }


    private boolean isVisitorRole() {

        return TextUtils.equals("4", userRole);
    }

    private void updateActionVisibility() {
        // Only owners see the more menu, and INVISIBLE keeps its space in the bar. Only visitors
        // lose the reply bar, so a role such as "2" can reply but has no menu.
        boolean owner = isOwnerRole();
        moreButton.setVisibility(owner ? View.VISIBLE : View.INVISIBLE);

        boolean visitor = isVisitorRole();
        sendLayout.setVisibility(visitor ? View.GONE : View.VISIBLE);
    }

    private void showActionSheet() {
        ActionSheetDialog sheetDialog = new ActionSheetDialog(TaskDetailActivity.this)
                .builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem(getResources().getString(R.string.menu_edittitle), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Opens the editor with the loaded task. A later successful
                                // TaskUpdateEvent sets needsReload, so the edit is fetched when
                                // this screen resumes.
                                TaskCreateActivity.start(TaskDetailActivity.this, taskDetail);
                            }
                        })
                .addSheetItem(getResources().getString(R.string.delete), ActionSheetDialog.SheetItemColor.Red,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Deleting still goes through a confirmation dialog.
                                confirmDeleteTask();
                            }
                        });
        sheetDialog.show();
    }

    private void refreshView() {
        // Dismissed before the null check, so an empty result does not leave the dialog on screen.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        if (null == taskDetail) {
            return;
        }

        // Arms a refetch for the next onResume, so coming back from the editor, the selector or a
        // contact screen reloads the task.
        needsReload = true;
        taskCreatorAccount = taskDetail.getTaskCreator();
        taskExecutorAccount = taskDetail.getTaskExecutorAccount();

        // Runs only on the first render.
        if (moreButton == null) {
            initMoreButton();
        }

        // 如果自己不是创建者或者接收者，不能选择接收者
        if (!AccountManager.getAccount().equals(taskCreatorAccount) && !AccountManager.getAccount().equals(taskExecutorAccount)) {
            executorArrow.setVisibility(View.GONE);
            executorLayout.setEnabled(false);
        } else {
            executorArrow.setVisibility(View.VISIBLE);
            executorLayout.setEnabled(true);
        }

        titleText.setText(taskDetail.getTaskTitle());

        // The selected state and the grey colour mark a finished task. The TaskStatusEvent handler
        // repeats the same styling after a toggle.
        titleText.setSelected(taskDetail.isFinished());
        if (taskDetail.isFinished()) {
            this.titleText.setTextColor(getResources().getColor(R.color.color_aaaaaa_content_text));
        } else {
            this.titleText.setTextColor(getResources().getColor(R.color.gray_383838));
        }

        // The executor account must be a numeric user id, because it is parsed to look up the
        // display name.
        operatorNameText.setText(BuddyManager.getInstance().getDisplayName(Long.parseLong(taskExecutorAccount)));

        // Begin and end times are epoch milliseconds stored as strings and shown as a date plus an
        // HH:mm time. An empty value leaves whatever text the view already had.
        if (!TextUtils.isEmpty(taskDetail.getTaskBeginTime())) {
            long beginTime = Long.parseLong(taskDetail.getTaskBeginTime());

            startText.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(beginTime)));
            startTimeText.setText(new SimpleDateFormat("HH:mm").format(new Date(beginTime)));
        }
        if (!TextUtils.isEmpty(taskDetail.getTaskEndTime())) {
            long endTime = Long.parseLong(taskDetail.getTaskEndTime());
            endText.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(endTime)));
            endTimeText.setText(new SimpleDateFormat("HH:mm").format(new Date(endTime)));
        }

        priorityText.setText(getPriorityText(taskDetail.getTaskExigenceLevel()));
        // With no remark the section starts hidden and the flag is set to true, so the first tap
        // opens it; with a remark it starts open.
        if (TextUtils.isEmpty(taskDetail.getTaskRemark())) {
            expandDetailLayout.setVisibility(View.GONE);

            expandArrow.setImageResource(R.drawable.arrow_down);
            this.detailExpanded = true;

        }else{
            expandDetailLayout.setVisibility(View.VISIBLE);

            expandArrow.setImageResource(R.drawable.arrow_up);
            this.detailExpanded = false;
        }
        remarkText.setText(taskDetail.getTaskRemark());

        // 提醒方式：1 不提醒，2 直到完成，3 指定时间
        if (1 == taskDetail.getTaskRemindType()) {

            remindTimeText.setText(getString(R.string.task_noremind));
        } else if (2 == taskDetail.getTaskRemindType()) {


            remindTimeText.setText(getString(R.string.task_remind_until_finish));
        } else if (3 == taskDetail.getTaskRemindType()) {
            long remindTime = Long.parseLong(taskDetail.getTaskRemindTime());

            remindTimeText.setText(TimeUtils.format(remindTime, "MM月dd日 HH:mm"));
        }

        // Clearing before refilling keeps repeated refreshes from stacking duplicate rows.
        participants.clear();
        replyList.clear();
        recorderList.clear();

        participants.addAll(taskDetail.getTaskParticipants());
        if (taskDetail.getTaskRecorderList() == null || taskDetail.getTaskRecorderList().size() == 0) {
            expandRecorderText.setVisibility(View.GONE);
            recorderListView.setVisibility(View.GONE);
        } else {
            expandRecorderText.setVisibility(View.VISIBLE);
            // Keeps the user's expand or collapse choice instead of resetting it on each reload.
            recorderListView.setVisibility(recorderExpanded ? View.VISIBLE : View.GONE);

            recorderList.addAll(taskDetail.getTaskRecorderList());
            recorderAdapter.notifyDataSetChanged();
        }
        if (taskDetail.getTaskReplyList() == null || taskDetail.getTaskReplyList().size() == 0) {
            replyListView.setVisibility(View.GONE);
        } else {
            replyListView.setVisibility(View.VISIBLE);
            replyList.addAll(taskDetail.getTaskReplyList());
            replyAdapter.notifyDataSetChanged();
        }
        // The participant count comes from the list just refilled, so it matches what the selector
        // receives.
        participantCountText.setText(String.format(getString(R.string.total_person), participants.size()));

        updateActionVisibility();
    }

    /**
     * 展开抄送人
     */
    private void expandRecorders() {
        // The toggle text switches to its collapse label, so the next tap calls collapseRecorders.
        recorderListView.setVisibility(View.VISIBLE);
        recorderExpanded = true;
        expandRecorderText.setText(getString(R.string.collapse_recorder));
    }

    /**
     * 收缩抄送人
     */
    private void collapseRecorders() {
        // Mirrors expandRecorders, so the toggle text always names the action the next tap will
        // perform.
        recorderListView.setVisibility(View.GONE);
        recorderExpanded = false;
        expandRecorderText.setText(getString(R.string.expand_recorder));
    }

    private void submitReply() {
        // The bean is created on the first send and reused after that, with every field set again
        // each time.
        if (null == feedBackBean) {
            feedBackBean = new TaskFeedBackBean();
        }
        feedBackBean.setTaskID(taskId);
        feedBackBean.setFeedBackPeopleAccount(AccountManager.getAccount());
        feedBackBean.setFeedBack(replyContent);
        feedBackBean.setFeedBackName(AccountManager.getCurrentUser().name);

        LoadingDialog.show(this, getString(R.string.loading), false);
        new TaskFeedbackTask(feedBackBean).execute();
    }


    private void toggleFinishStatus() {
        LoadingDialog.show(TaskDetailActivity.this, getString(R.string.loading), false);
        // Sends the state from before the change. On success the TaskStatusEvent handler flips the
        // local flag instead of refetching.
        new FlagTask(taskId, taskDetail.isFinished()).execute();
    }

    private void updateParticipants() {
        // Rebuilt on every call, so the names never fall out of step with selectedAccounts.
        if (null == selectedNames) {
            selectedNames = new ArrayList<String>();
        }
        selectedNames.clear();
        int size = selectedAccounts.size();
        for (int i = 0; i < size; i++) {
            String account = selectedAccounts.get(i);
            Buddy buddy = BuddyManager.getInstance().getBuddy(account);


            // Keeps selectedNames parallel to selectedAccounts: entry i is the display name of
            // account i. The buddy must already be known to BuddyManager.
            selectedNames.add(buddy.getDisplayname());
        }

        LoadingDialog.show(TaskDetailActivity.this, getString(R.string.loading), false);
        new ListSubmitTask(taskId, selectedAccounts, selectedNames).execute();
    }

    @Override
    public int getViewTypeCount() {
        // Every participant row uses one layout, so there is a single view type, 0.
        return 1;
    }

    @Override
    public int getItemViewType(int position, Object item) {
        return 0;
    }

    @Override
    public void onAvatarClick(String account) {
        // Accounts with the "external_" prefix only show a tip dialog, because they have no
        // contact page to open.
        if (account.startsWith("external_")) {
            DialogHelper.showSingleButtonTipDialog(this, getString(R.string.external_member), null, null);
            return;
        }

        MyContactDetail.start(TaskDetailActivity.this, account);
    }


    @Override
    public void onFileClick(String url, String name, String type) {
        // An empty url is ignored and leaves currentFileName unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        currentFileName = name;
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        // Only when openDocDetail returns false does the screen request preview URLs for the url
        // and the task; AttachPreviewEvent delivers the answer.
        boolean hasApp = ServiceUtils.openDocDetail(this, "fileviewer", type);
        if (!hasApp) {
            LoadingDialog.show(TaskDetailActivity.this, getString(R.string.loading), false);
            new AttachPreviewListRequest(url, taskDetail.getTaskID()).execute();
        }
    }

    @Override
    public boolean isItemEnabled(int position) {
        // Participant rows cannot be clicked; avatar taps go through onAvatarClick instead.
        return false;
    }

    @Override
    public ItemHolder createHolder(int position, Object item) {
        return new ParticipantsMemberItem();
    }

    @Override
    protected void bindRefreshTypes(Map<String, evvirel.commons.ui.StateRestorable> bindings) {
        super.bindRefreshTypes(bindings);
        // On a buddy update only the reply list is redrawn. The null check covers an update that
        // arrives before initAdapters has run.
        bindings.put("BUDDY_INFO_UPDATE", new evvirel.commons.ui.StateRestorable() {
            @Override
            public void restoreState(Bundle savedState) {
                if (replyAdapter != null)
                    replyAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only request code 277 is handled here; any other code falls through with no effect.
        if (requestCode == 277) {
            if (null == selectedAccounts) {
                selectedAccounts = new ArrayList<String>();
            }
            selectedAccounts.clear();
            // The extra holds an ArrayList of SelectorBean. Only each bean's account is kept.
            ArrayList<SelectorBean> selectedData = (ArrayList<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");
            for (SelectorBean bean : selectedData) {
                selectedAccounts.add(bean.getAccount());

            }
            // An empty selection sends nothing, so the current participants stay as they are.
            if (selectedAccounts.size() <= 0) {
                return;
            }
            updateParticipants();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_task_detail);
        // Registering before the first request means no reply event can arrive before this screen
        // is subscribed.
        EventBus.getDefault().register(this);
        // The views are looked up before initAdapters and bindListeners, which both use them.
        findViews();
        initAdapters();
        bindListeners();

        // taskId must be read before loadTaskDetail, because the fetch is keyed by it.
        readIntent();
        loadTaskDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this no further events reach the screen.
        EventBus.getDefault().unregister(this);
        finish();
    }

    public void onEventMainThread(AttachPreviewEvent event) {
        // The dialog is dismissed even when the result is then ignored.
        LoadingDialog.dismiss();

        // A result that arrives while another screen is in front is dropped.
        if (!ActivityChecker.isTopActivity(TaskDetailActivity.class.getName())) {
            return;
        }
        if (event.success && event.urls != null && event.urls.size() > 0) {

            String[] list = new String[event.urls.size()];
            for (int i = 0; i < event.urls.size(); i++) {
                // Each preview page URL is the current server base, plus the preview path, plus
                // the raw url from the event.
                list[i] = CurrentOperatorHolder.current.getBamsBase() + "/rest/nmeeting/notifications/previewAtt?url=" + event.urls.get(i);
            }

            // The viewer opens at the first page, with the tapped file's name as its title.
            PhotoViewActivity.startWithTitle(this, list, 0, currentFileName);
        } else {
            String message = null;
            // Codes "600", "601" and "602" each map to their own message, any other code gets the
            // generic failure text, and a missing code is reported as a file failure.
            if (!TextUtils.isEmpty(event.code)) {
                if (TextUtils.equals("600", event.code)) {
                    message = getString(R.string.unsupport);
                } else if (TextUtils.equals("601", event.code)) {
                    message = getString(R.string.filefailed);
                } else if (TextUtils.equals("602", event.code)) {
                    message = getString(R.string.exception_service);
                } else {
                    message = getString(R.string.get_data_failed);
                }
            } else {
                message = getString(R.string.filefailed);
            }
            Toast.makeText(TaskDetailActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(TaskAddParticipatorsEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            // A success refetches directly, without a loading dialog, because the dialog was just
            // dismissed.
            new MeetingItemUploadTask(taskId).execute();

        } else {

            ToastUtil.show(this, getString(R.string.add_failed));
        }
    }

    public void onEventMainThread(CancelTaskEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            ToastUtil.show(this, getString(R.string.task_delete_success));
            // A successful delete closes the screen, since there is no task left to show.
            finish();
        } else {

            // The server's message is preferred, and the default text is used when it is empty.
            ToastUtil.show(this, TextUtils.isEmpty(event.message) ? getString(R.string.task_delete_failed) : event.message);
        }
    }

    public void onEventMainThread(GetTaskEvent event) {
        if (event.success) {
            // The task and the role are stored together, so the role checks and the task data
            // always come from the same fetch. Rendering waits for the buddy lookup in
            // loadParticipants.
            taskDetail = event.task;
            userRole = event.role;
            loadParticipants(event.participantAccounts);
        } else {
            // On failure the loading dialog is closed here, because refreshView never runs.
            LoadingDialog.dismiss();
            ToastUtil.show(this, getString(R.string.get_data_failed));
        }
    }

    public void onEventMainThread(AddFeedbackEvent event) {
        LoadingDialog.dismiss();
        String message = null;
        if (event.success) {
            // The new reply is inserted at the top. A list hidden because it had no replies is
            // shown again.
            replyList.add(0, event.feedback);
            if (this.replyListView.getVisibility() == View.GONE) {
                this.replyListView.setVisibility(View.VISIBLE);
            }
            replyAdapter.notifyDataSetChanged();

            replyEditText.setText("");
            // The input is cleared only on success, so a failed send keeps the typed text.
            Analytics.onEventParam("task_reply", "src", "mobile");
            message = getString(R.string.task_feedback_success);

        } else {
            message = !TextUtils.isEmpty(event.message) ? event.message : getString(R.string.task_feedback_failed);
        }
        ToastUtil.show(this, message);
    }

    public void onEventMainThread(TaskStatusEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            int messageId = 0;
            // Flips the local flag to match what the server accepted, then restyles the title the
            // same way refreshView does.
            if (taskDetail.isFinished()) {
                taskDetail.setFinished(false);
                messageId = R.string.task_redo_success;
            } else {
                taskDetail.setFinished(true);
                messageId = R.string.task_finish_success;
            }

            ToastUtil.show(this, getString(messageId));


            this.titleText.setSelected(taskDetail.isFinished());
            if (taskDetail.isFinished()) {
                this.titleText.setTextColor(getResources().getColor(R.color.color_aaaaaa_content_text));
            } else {
                this.titleText.setTextColor(getResources().getColor(R.color.gray_383838));
            }
        } else {
            ToastUtil.show(this, TextUtils.isEmpty(event.message) ? getString(R.string.task_status_changed_failed) : event.message);
        }
    }

    public void onEventMainThread(ParticipantsUpdateEvent event) {
        if (event.success) {
            // A success reloads the whole task so the participant list and count are refreshed.
            loadTaskDetail();
        } else {
            ToastUtil.show(this, getString(R.string.task_participator_modify_failed));
        }
    }

    public void onEventMainThread(TaskUpdateEvent event) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        if (event.success) {
            // Does not refetch immediately; onResume reloads the task when the screen comes back
            // to the front.
            needsReload = true;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needsReload is false on the first resume after onCreate, so the initial fetch is not
        // duplicated. It is cleared after the call, so each arming causes one reload.
        if (needsReload) {
            loadTaskDetail();
            needsReload = false;
        }

    }
}
