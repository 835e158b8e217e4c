package com.ixvelor.sfim.notification.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.NewInformationDao;
import com.ixvelor.sfim.common.eventbus.OpenEvent;
import com.ixvelor.sfim.common.eventbus.PushMessageEvent;
import com.ixvelor.sfim.common.eventbus.meeting.CheckMeetingCancelEvent;
import com.ixvelor.sfim.common.eventbus.meeting.CheckRecorderEvent;
import com.ixvelor.sfim.common.eventbus.meeting.GetMeetingEvent;
import com.ixvelor.sfim.common.eventbus.meeting.JudgeTaskEvent;
import com.ixvelor.sfim.common.eventbus.notify.DisconnectEvent;
import com.ixvelor.sfim.common.eventbus.notify.ResetEvent;
import com.ixvelor.sfim.common.eventbus.notify.ResponseEvent;
import com.ixvelor.sfim.common.http.notification.DeleteUserMsgProtocol;
import com.ixvelor.sfim.common.task.StringIntCallbackTask;
import com.ixvelor.sfim.common.task.StringIntTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.dialog.MessageDialog;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.database.NotificationClassifyManager;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.model.PushMessageBean;
import com.ixvelor.sfim.meeting.activity.MeetingDetailActivity;
import com.ixvelor.sfim.meeting.activity.MeetingResolutionActivity;
import com.ixvelor.sfim.meeting.activity.MeetingSummaryActivity;
import com.ixvelor.sfim.meeting.activity.TaskDetailActivity;
import com.ixvelor.sfim.meeting.util.MeetingDialogUtil;
import com.ixvelor.sfim.notification.adapter.PushMessageAdapter;
import com.ixvelor.sfim.notification.jump.NotificationUtil;
import com.ixvelor.sfim.tabcontact.MyContactDetail;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NotificationClassifyDetailActivity extends TActionBarActivity implements PushMessageAdapter.PushMessageListener {

    /** UI显示 **/
    private RecyclerView messageList;
    private LinearLayout emptyView;

    /** 数据显示 **/
    private PushMessageAdapter adapter;
    private List<PushMessageBean> messages;

    /** 数据读写 **/
    private MessageStore pushStore;
    private AppManager mainDataManager;


    private String typeId;
    private String typeName;
    private String fromAccount;
    //点击的消息
    private PushMessageBean selectedMessage;


    public static void start(final Context ctx, final String type,
                         final String typeName, final String fromAccount) {
        Intent i = new Intent(ctx, NotificationClassifyDetailActivity.class);
        i.putExtra("type", type);
        i.putExtra("typeName", typeName);
        i.putExtra("fromAccount", fromAccount);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_classify_detail);
        findViews();
        parseIntent();
        initAdapter();
        initHelpers();
        bindClearButton();
        loadMessages();
        EventBus.getDefault().register(this);
    }

    private void initHelpers() {
        pushStore = MessageStore.getInstance(this);
        mainDataManager = AppManager.getInstance();
    }

    /**
     * 绑定清除按钮的事件
     */
    private void bindClearButton() {
        ActionBarRightViews.addRightTextView(this, getString(R.string.clear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messages == null || messages.size() <= 0) {
                    ToastUtil.show(NotificationClassifyDetailActivity.this, getString(R.string.no_message));
                    return;
                }
                //清除消息
                MessageDialog.DialogActionListener mActionListener = new MessageDialog.DialogActionListener() {


                    @Override
                    public void onConfirm() {
                        Analytics.onEventParam("msg_del_view", "typeid", typeName);
                        if(fromAccount != null) {
                            pushStore.deleteMessagesByType(typeId);
                            NotificationClassifyManager manager = NotificationClassifyManager
                                    .getInstance(NotificationClassifyDetailActivity.this);
                            manager.clearLastMessage(typeId);
                            //重绘当前UI
                            loadMessages();
                            //发送刷新
                            EventBus.getDefault().post(new ResetEvent());
                            EventBus.getDefault().post(new OpenEvent());
                            //清空当前会话
                            NIMClient.getService(MsgService.class).
                                    deleteRoamingRecentContact(fromAccount, SessionTypeEnum.P2P);
                            NotificationClassifyDetailActivity.this.finish();
                        }else{
                            LoadingDialog.show(NotificationClassifyDetailActivity.this, null);
                            DeleteUserMsgProtocol protocol = new DeleteUserMsgProtocol(typeId);
                            protocol.execute();
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                };

                //显示弹出框
                MessageDialog.showDefaultDialog(NotificationClassifyDetailActivity.this,
                        NotificationClassifyDetailActivity.this.getString(R.string.warm_hints),
                        NotificationClassifyDetailActivity.this.getString(R.string.clear_message), mActionListener);
            }
        });
    }

    /**
     * 解析外部的意图数据
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("type") && intent.hasExtra("typeName")) {
            typeId = intent.getStringExtra("type");
            typeName = intent.getStringExtra("typeName");
            fromAccount = intent.getStringExtra("fromAccount");
            setTitle(typeName);
            return;
        }
        //数据不正确
        finish();
    }

    /**
     * 装载数据
     */
    private void initAdapter() {
        messages = new ArrayList<PushMessageBean>();
        adapter = new PushMessageAdapter(this,messages,this);
        messageList.setAdapter(adapter);
    }

    /**
     * 刷新界面
     */
    private void loadMessages() {
        messages.clear();
        List<PushMessageBean> tmps = pushStore.getNotificationsByType(typeId);
        if (tmps != null && tmps.size() > 0) {
            messageList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            messages.addAll(tmps);
            adapter.notifyDataSetChanged();
            return;
        }
        messageList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 获取视图
     */
    private void findViews() {
        messageList = (RecyclerView) findViewById(R.id.rv_notification_classify_detail);
        emptyView = (LinearLayout) findViewById(R.id.ll_notification_classify_detail_empty_message);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        messageList.setLayoutManager(layoutManager);
    }

    @Override
    public void onItemClick(int position) {
        PushMessageBean message = messages.get(position);
        selectedMessage = message;
        boolean unread = message.isUnread();
        if (unread) {
            message.setUnread(false);
            pushStore.markMessageRead(message.getMsgid());
            adapter.notifyDataSetChanged();
        }
        if (TextUtils.isEmpty(message.getCanJump())) {
            NotificationUtil.dispatchPushMessage(this,message,pushStore);
        } else {
            NotificationUtil.handleJump(this,message,pushStore,mainDataManager);
        }
        if (unread) {
            EventBus.getDefault().post(new DisconnectEvent());
        }
    }

    @Override
    public void onReject(SystemMessage message) {
        NotificationUtil.rejectTeamMessage(this,pushStore,message);
    }

    @Override
    public void onAccountClick(String fromAccount) {
        MyContactDetail.start(this, fromAccount);

    }

    @Override
    public void onAgree(SystemMessage message) {
        NotificationUtil.acceptTeamMessage(this, pushStore, message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ResponseEvent event){
        LoadingDialog.dismiss();
        if (event.success) {
            pushStore.deleteMessagesByType(typeId);
            NotificationClassifyManager manager = NotificationClassifyManager
                    .getInstance(this);
            manager.clearLastMessage(typeId);
            NewInformationDao.clearLocalState(typeId); // the Messages tab's row of the category
            //重绘当前UI
            loadMessages();
            //发送刷新
            EventBus.getDefault().post(new ResetEvent());
            EventBus.getDefault().post(new OpenEvent());
            finish();
        }else{
            String tip = TextUtils.isEmpty(event.message)?getString(R.string.net_error):event.message;
            ToastUtil.show(this,tip);
        }
    }

    public void onEventMainThread(CheckMeetingCancelEvent event){
        if (event.success) {
            new StringIntTask(event.meetingId, 1).execute();
        }else{
            LoadingDialog.dismiss();
            if (TextUtils.isEmpty(event.message)) {
                event.message = getString(R.string.system_busy);
            }
            ToastUtil.show(this,event.message);
        }
    }

    public void onEventMainThread(CheckRecorderEvent event){
        if (1 != event.type) {
            return;
        }
        if (event.success) {
            boolean isRecorder = event.isRecorder;
            boolean isCreator = event.isCreator;
            if (isRecorder) {
                if (isCreator) {
                    LoadingDialog.dismiss();
                    Intent i = new Intent();
                    i.putExtra("meetingid", event.meetingId);
                    MeetingResolutionActivity.start(this, i);
                } else {
                    StringIntCallbackTask task = new StringIntCallbackTask(
                            event.meetingId, 1);
                    task.execute();
                }
            } else {
                LoadingDialog.dismiss();
                MeetingDetailActivity.start(this, event.meetingId,
                        null, null,selectedMessage.getMsgid());
                Analytics.onEventParam("meeting_detail_view", "src", "msg_detail");
            }
        }else{
            LoadingDialog.dismiss();
            String tip = getString(R.string.get_data_failed);
            ToastUtil.show(this,tip);
        }
    }

    public void onEventMainThread(JudgeTaskEvent event){
        LoadingDialog.dismiss();
        if (event.success) {
            TaskDetailActivity.start(this, event.taskId);
            Analytics.onEventParam("task_vew", "src", "fr_notifi");
        }else{
            String tip = getString(R.string.task_has_delete);
            ToastUtil.show(this,tip);
        }
    }

    public void onEventMainThread(GetMeetingEvent event){

        if (event.type != 2) {
            return;
        }
        LoadingDialog.dismiss();
        if (event.success && event.meeting != null) {
            boolean isHost = event.meeting.getCreatorWorkNumber() != null
                    && event.meeting.getCreatorWorkNumber().equals(AccountManager.getAccount());
            MeetingSummaryActivity.start(this,
                    event.meeting.getMeetingId(), isHost,
                    event.meeting.getRecorderWorkNumber(),
                    event.meeting.getCreatorWorkNumber(),
                    event.meeting.getMeetingName(),
                    MeetingDialogUtil.formatDateTime(event.meeting.getExpectedStartTime()));
        }else{
            String tip = getString(R.string.get_data_failed);
            ToastUtil.show(this,tip);
        }

    }

    public void onEventMainThread(PushMessageEvent event){
        loadMessages();
    }

    public void onEventMainThread(OpenEvent event){
        loadMessages();
    }




}
