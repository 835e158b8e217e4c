/*
 * Shows a meeting's minutes screen: the summary HTML in a WebView under a watermark layer, a
 * five-member preview grid of attendees, pending tasks, an attachment entry, a confirm button and
 * a share action. onCreate reads the launch extras, seeds the attendee list with the recorder and
 * creator, renders once, registers on the greenrobot EventBus and then sends RecorderInfoRequest.
 * The reply to that request fills in the summary, attendees, tasks and flags. Click handlers send
 * the attachment and confirmation requests, and their results come back as bus events handled on
 * the main thread. Every state change goes through refreshUi, which rebuilds the display lists
 * from participants and re-renders the screen.
 */
package com.ixvelor.sfim.meeting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.adapter.HolderProvider;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.eventbus.meeting.AttachPreviewEvent;
import com.ixvelor.sfim.common.eventbus.meeting.ConfirmMeetingEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MemberListChangeEvent;
import com.ixvelor.sfim.common.eventbus.meeting.RecorderChangeEvent;
import com.ixvelor.sfim.common.eventbus.meeting.RecorderInfoEvent;
import com.ixvelor.sfim.common.http.meeting.AttachPreviewListRequest;
import com.ixvelor.sfim.common.http.meeting.ConfirmMeetingRequest;
import com.ixvelor.sfim.common.http.meeting.RecorderInfoRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.layerview.TopLayerView;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.ActivityChecker;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.model.ServicesBean;
import com.ixvelor.sfim.meeting.adapter.PendingTaskAdapter;
import com.ixvelor.sfim.meeting.item.ParticipantItem;
import com.ixvelor.sfim.meeting.model.MeetingSummaryBean;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.meeting.model.PendingTaskBean;
import com.ixvelor.sfim.meeting.ui.PendingTaskListView;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;
import com.ixvelor.sfim.utils.EventTracker;
import com.ixvelor.sfim.utils.ServiceUtils;
import com.ixvelor.sfim.utils.ShareUtil;
import com.solrodor.sfexpressapp.PhotoViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the holder provider for the attendee grid adapter and as the participant click
 * listener that opens a contact's detail page.
 */
public class MeetingSummaryActivity extends TActionBarActivity implements HolderProvider, ParticipantItem.OnParticipantClickListener {

    private WebView summaryWebView;
    private FrameLayout markLayout;
    private TopLayerView topLayerView;
    private TextView totalCountTv;
    private TeamInfoGridView memberGridView;
    private TeamMemberAdapter memberAdapter;
    private View materialLayout;
    private PendingTaskListView pendingTaskList;
    private View pendingTaskHead;
    private TextView confirmTv;
    private ScrollView scrollView;

    /**
     * Rebuilt from participants on every refreshUi and holds the same bean objects, so flags set
     * here also show in participants. This is the list handed to the full attendee screen.
     */
    private ArrayList<ParticipantsBean> allParticipants;
    /**
     * Authoritative attendee list, changed by server events and local edits; both display lists
     * are derived from it.
     */
    private ArrayList<ParticipantsBean> participants = new ArrayList<>();
    /**
     * Backs memberAdapter, which is built with this very list, so it must be cleared and refilled
     * in place rather than replaced. It never holds more than five entries.
     */
    private ArrayList<ParticipantsBean> previewParticipants = new ArrayList<>();
    /**
     * Created in initAdapters and only refilled in place, because the task adapter holds this same
     * list.
     */
    private List<PendingTaskBean> pendingTasks;
    private PendingTaskAdapter pendingTaskAdapter;

    private String meetingId;
    private String summaryHtml;
    private String recorderAccount;
    private String creatorAccount;
    private boolean ifCreator;
    private String materialUrl;
    /**
     * Current user's confirmation state. updateConfirmButton reloads it from the user's entry in
     * participants when one exists; otherwise the old value stands.
     */
    private boolean confirmed;
    /**
     * Becomes true only after a RecorderInfoEvent lists the current account; until then the
     * confirm button stays hidden.
     */
    private boolean isParticipant = false;
    /**
     * Set only from the server's share flag. The share button checks it before opening the picker.
     */
    private boolean canShare = false;

    private String meetingName;
    private String meetingTime;

    private AppManager userManager;

    /**
     * 打开会议纪要界面
     */
    public static void start(Context context, String meetingId, boolean ifCreator, String recorderAccount, String creatorAccount, String meetingName, String meetingTime) {
        // Packs the meeting fields under the keys that readIntentExtras looks up. The context is
        // cast to Activity, so callers must pass an Activity.
        Intent intent = new Intent();
        intent.putExtra("meetingid", meetingId);
        intent.putExtra("meetingname", meetingName);
        intent.putExtra("meetingtime", meetingTime);
        intent.putExtra("ifcreator", ifCreator);
        intent.putExtra("recorderaccount", recorderAccount);
        intent.putExtra("creatoraccount", creatorAccount);
        intent.setClass(context, MeetingSummaryActivity.class);
        ((Activity) context).startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results the picker reports as OK are handled; 265 is the request code the share
        // button passes to the contact selector.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 265) {
            // 分享会议纪要
            saveSummaryFromIntent(data);
        }
    }

    /**
     * 分享会议纪要
     */
    private void saveSummaryFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The picker returns its selection as a serializable list; an absent or empty list ends
        // here without sharing.
        List is = (List) intent.getSerializableExtra("RESULT_DATA_LIST");
        if (is != null) {
            if (is.size() <= 0) {
                return;
            }

            // The summary bean is built from the launch extras, not from the loaded HTML, and is
            // passed to ShareUtil together with the selected targets.
            MeetingSummaryBean msb = new MeetingSummaryBean();
            msb.setMeetingName(meetingName);
            msb.setMeetingTime(meetingTime);
            msb.setMeetingId(meetingId);
            msb.setSummaryType("0");
            ShareUtil.shareMeetingSummary(this, msb, is);

        }

    }

    /**
     * Builds a link into the teambition service for one task and opens it. Nothing happens when
     * the service is not found or its URL is empty.
     */
    private void openTeambitionTask(PendingTaskBean pendingTaskBean) {
        if (pendingTaskBean == null) {
            return;
        }
        ServicesBean.ServiceItem.DataItem serviceTp = ServiceUtils.findServiceByCode("teambition");
        if (serviceTp == null) {
            return;
        }
        String requestUrl = serviceTp.appRequestUrl;
        if (!TextUtils.isEmpty(requestUrl)) {
            requestUrl = ServiceUtils.resolveUrlParams(requestUrl);
            // Example: with base B, project p1 and task t1, the link is B#!/project/p1/task/t1; a
            // subtask s1 adds /subtask/s1. Other task types open the resolved base URL unchanged.
            if (pendingTaskBean.getTaskType() == PendingTaskBean.TaskType.MAINTASK) {
                requestUrl = requestUrl + "#!/project/" + pendingTaskBean.getProjectId() + "/task/" + pendingTaskBean.getTeambitionTaskId();
            } else if (pendingTaskBean.getTaskType() == PendingTaskBean.TaskType.SUBTASK) {
                requestUrl = requestUrl + "#!/project/" + pendingTaskBean.getProjectId() + "/task/" + pendingTaskBean.getTeambitionTaskId() + "/subtask/" + pendingTaskBean.getSubTaskId();
            }
            // The built URL is written onto the service item itself, and openServiceItem receives
            // that item.
            serviceTp.appRequestUrl = requestUrl;
            ServiceUtils.openServiceItem(this, serviceTp, userManager, null);
        }
    }

    /**
     * Members who are still present keep their existing bean objects, along with their recorder,
     * creator and confirmed flags, instead of being swapped for the incoming ones.
     */
    private void syncParticipants(List<ParticipantsBean> pbs) {
        // With an empty list, the incoming members are taken as they are. Otherwise entries
        // missing from the incoming list are dropped, and new accounts are appended.
        if (participants.size() <= 0) {
            participants.addAll(pbs);
            return;
        }
        // Example: with participants A,B,C and incoming B,D, A is removed and i drops back to 0, B
        // is kept, and C is removed, leaving B. The second loop then appends D, giving B,D.
        for (int i = 0; i < participants.size(); i++) {
            if (!containsAccount(pbs, participants.get(i).getAccount())) {
                participants.remove(i);
                // stay on the same index so the next element is not skipped
                i--;
            }
        }
        for (int i = 0; i < pbs.size(); i++) {
            String account = pbs.get(i).getAccount();
            if (!containsAccount(participants, account)) {
                participants.add(pbs.get(i));
            }
        }
    }

    /**
     * Linear search by account string. An empty account or an empty list yields false, so callers
     * treat such accounts as absent.
     */
    private boolean containsAccount(List<ParticipantsBean> pbs, String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        if (pbs == null || pbs.size() <= 0) {
            return false;
        }
        for (int i = 0; i < pbs.size(); i++) {
            if (pbs.get(i).getAccount().equals(account)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the views and sets their click handlers. This must run before initAdapters, which uses
     * the grid, task list and scroll view found here.
     */
    private void initViews() {
        summaryWebView = (WebView) findViewById(R.id.summaryTv);
        markLayout = (FrameLayout) findViewById(R.id.summary_mark_layout);
        // The watermark layer is built from the current user's mobile number and stretched over
        // the whole summary area.
        topLayerView = new TopLayerView(this, AccountManager.getCurrentUser().mobile);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        markLayout.addView(topLayerView, layoutParams);

        totalCountTv = (TextView) findViewById(R.id.meeting_detail_total_count);
        memberGridView = (TeamInfoGridView) findViewById(R.id.meeting_detail_grid_view);
        findViewById(R.id.meeting_detail_attend_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAttendeeList();
                Analytics.onEvent("hyjy_member_tap");
            }
        });

        materialLayout = findViewById(R.id.summary_material_layout);
        materialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("hyjy_fileopen_tap");
                LoadingDialog.show(MeetingSummaryActivity.this, getString(R.string.loading), false);
                // The loading dialog shown here is closed by the AttachPreviewEvent handler.
                new AttachPreviewListRequest(materialUrl, meetingId).execute();
            }
        });

        confirmTv = (TextView) findViewById(R.id.confirmTv);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                Analytics.onEvent("hyjy_confirm_tap");
                // The dialog from showLoading is closed when ConfirmMeetingEvent arrives, whether
                // the confirmation succeeded or failed.
                new ConfirmMeetingRequest(meetingId).execute();
                EventTracker.trackEvent(MeetingSummaryActivity.this, "confirm-summary-meeting", "");
            }
        });

        pendingTaskList = (PendingTaskListView) findViewById(R.id.pending_task_listview);

        pendingTaskHead = findViewById(R.id.pending_task_head);

        scrollView = (ScrollView) findViewById(com.zenrinex.avchat.R.id.scrollView);
    }

    /**
     * Clears the recorder flag on every participant and sets it on the entry whose account
     * matches. Only participants is changed; refreshUi copies the change onward.
     */
    private void changeRecorder(String account) {
        if (participants == null) {
            return;
        }
        if (participants.isEmpty()) {
            return;
        }
        int newRecorderIndex = 0;
        for (int i = 0; i < participants.size(); i++) {
            if (participants.get(i).isRecorder()) {
                participants.get(i).setRecorder(false);
            }
            if (participants.get(i).getAccount().equals(account)) {
                newRecorderIndex = i;
            }
        }
        participants.get(newRecorderIndex).setRecorder(true);
    }

    /**
     * Each field is assigned only when its key is present, so a missing key leaves the field at
     * null or false.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("meetingid")) {
            meetingId = intent.getStringExtra("meetingid");
        }

        if (intent.hasExtra("ifcreator")) {
            ifCreator = intent.getBooleanExtra("ifcreator", false);
        }

        if (intent.hasExtra("recorderaccount")) {
            recorderAccount = intent.getStringExtra("recorderaccount");
        }

        if (intent.hasExtra("creatoraccount")) {
            creatorAccount = intent.getStringExtra("creatoraccount");
        }

        if (intent.hasExtra("meetingname")) {
            meetingName = intent.getStringExtra("meetingname");
        }

        if (intent.hasExtra("meetingtime")) {
            meetingTime = intent.getStringExtra("meetingtime");
        }

    }

    /**
     * Copies participants into allParticipants, reapplies the recorder and creator marks and takes
     * the preview slice. It then renders the summary, head count, confirm button and task section.
     */
    private void refreshUi() {
        if (allParticipants != null) {
            allParticipants.clear();
            previewParticipants.clear();
            allParticipants.addAll(participants);
            markRecorderParticipant();
            markCreatorParticipant();
            //只显示前5个
            if (allParticipants.size() <= 5) {
                previewParticipants.addAll(allParticipants);
            } else {
                for (int i = 0; i < allParticipants.size(); i++) {
                    if (i < 5) {
                        previewParticipants.add(allParticipants.get(i));
                    }
                }
            }
            memberAdapter.notifyDataSetChanged();
        }
        renderSummary();
    }

    private void initShareButton() {
        // Sharing needs server permission; without canShare a tip is shown instead of opening the
        // picker.
        View shareTv = ActionBarRightViews.addRightButton(this, R.drawable.icon_nav_share_selector);
        shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("hyjy_share_tap");
                if (!canShare) {
                    ToastUtil.show(MeetingSummaryActivity.this, getString(R.string.meeting_summary_permission_tips));
                    return;
                }
                // Opens the contact selector with request code 265, which onActivityResult matches
                // to send the selection to saveSummaryFromIntent.
                ContactFrameActivity.startSelector(MeetingSummaryActivity.this,
                        265,
                        getString(R.string.share_to),
                        4, true, true);
            }
        });
    }

    /**
     * Creates the display lists and adapters. This must come before refreshUi, whose renderSummary
     * reads allParticipants.size().
     */
    private void initAdapters() {
        allParticipants = new ArrayList<>();
        memberAdapter = new TeamMemberAdapter(this, previewParticipants, this, null, null);
        memberAdapter.setDeptSelectListener(this);
        memberGridView.setSelector(com.zenrinex.avchat.R.color.transparent);
        memberGridView.setAdapter(memberAdapter);
        // Touches that the grid reports at an invalid position open the full attendee list, as the
        // header row does.
        memberGridView.setOnTouchInvalidPositionListener(new TeamInfoGridView.OnInvalidPositionTouchListener() {
            @Override
            public boolean onTouchInvalidPosition(int index) {
                openAttendeeList();
                return true;
            }
        });

        pendingTasks = new ArrayList<>();
        PendingTaskAdapter.PendingTaskClickListener pendingTaskClickListener = new PendingTaskAdapter.PendingTaskClickListener() {
            @Override
            public void onItemClick(int position) {
                // Task rows open only for users who have the teambition service. The position
                // indexes pendingTasks, the list the adapter shows.
                if (userManager.hasService("teambition")) {
                    PendingTaskBean pendingTaskBean = pendingTasks.get(position);
                    openTeambitionTask(pendingTaskBean);
                }
            }
        };
        pendingTaskAdapter = new PendingTaskAdapter(this, pendingTasks, pendingTaskClickListener);
        pendingTaskList.setAdapter(pendingTaskAdapter);
        // The task list sits inside the ScrollView. Blocking the parent's interception until the
        // finger lifts lets the inner list scroll on its own.
        pendingTaskList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);//开启父控件触摸事件拦截，允许父控件滑动
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);//关闭父控件触摸事件拦截,禁止父控件滑动
                }
                return false;//不拦截此事件
            }
        });
    }

    /**
     * Loads the summary, or a hint string when it is empty, then updates the head count, the
     * confirm button and the task section.
     */
    private void renderSummary() {
        if (TextUtils.isEmpty(summaryHtml)) {
            String meetingSummaryHint = getResources().getString(R.string.meeting_summary_hint);
            summaryWebView.loadDataWithBaseURL(null, meetingSummaryHint, "text/html", "utf-8", null);
        } else {
            // The replaced text is stored back into summaryHtml, so later refreshes load the same
            // converted markup.
            summaryHtml = summaryHtml.replace("\u3008", "<");
            summaryHtml = summaryHtml.replace("\u3009", ">");
            summaryWebView.loadDataWithBaseURL(null, summaryHtml, "text/html", "utf-8", null);
        }
        totalCountTv.setText(String.format(getString(R.string.total_person), allParticipants.size()));
        updateConfirmButton();

        // The task header and the task list are shown or hidden together, depending on whether
        // there are any tasks.
        if (pendingTasks != null && pendingTasks.size() > 0) {
            pendingTaskHead.setVisibility(View.VISIBLE);
            pendingTaskList.setVisibility(View.VISIBLE);
            pendingTaskAdapter.notifyDataSetChanged();
        } else {
            pendingTaskHead.setVisibility(View.GONE);
            pendingTaskList.setVisibility(View.GONE);
        }
    }

    /**
     * Flags the first participant whose account equals recorderAccount; a null recorderAccount
     * matches nobody.
     */
    private void markRecorderParticipant() {
        if (allParticipants.size() > 0) {
            for (int i = 0; i < allParticipants.size(); i++) {
                if (allParticipants.get(i).getAccount().equals(recorderAccount)) {
                    allParticipants.get(i).setRecorder(true);
                    allParticipants.get(i).setReason("sign_recorder");
                    break;
                }
            }
        }
    }

    /**
     * Same lookup for creatorAccount; only the first match is flagged.
     */
    private void markCreatorParticipant() {
        if (allParticipants.size() > 0) {
            for (int i = 0; i < allParticipants.size(); i++) {
                if (allParticipants.get(i).getAccount().equals(creatorAccount)) {
                    allParticipants.get(i).setCreator(true);
                    break;
                }
            }
        }
    }

    /**
     * The current user's entry decides the label. Confirmed greys out and disables the button;
     * otherwise the red confirm label is set. Visibility depends only on isParticipant.
     */
    private void updateConfirmButton() {
        if (participants.size() > 0) {
            for (int i = 0; i < participants.size(); i++) {
                ParticipantsBean pb = participants.get(i);
                if (pb.getAccount().equals(AccountManager.getAccount())) {
                    confirmed = pb.isConfirmed();
                    break;
                }
            }
        }
        if (confirmed) {
            confirmTv.setText(getString(R.string.hasconfirm_meeting_summary));
            confirmTv.setTextColor(getResources().getColor(R.color.notification_centre_text_content));
            confirmTv.setEnabled(false);
        } else {
            confirmTv.setText(getString(R.string.confirm_meeting_summary));
            confirmTv.setTextColor(getResources().getColor(R.color.color_freshred));
        }
        confirmTv.setVisibility(isParticipant ? View.VISIBLE : View.GONE);
    }

    /**
     * Seeds participants before the server reply so the grid is not empty. The recorder is always
     * added; the creator is added only when the current user is neither flagged as creator nor
     * holds the creator account.
     */
    private void addOrganizerParticipants() {
        //添加记录人
        ParticipantsBean recorder = new ParticipantsBean(1, recorderAccount, true);
        participants.add(recorder);

        if (ifCreator || AccountManager.getAccount().equals(creatorAccount)) {
            return;
        }
        //不同时，添加创建人
        ParticipantsBean creator = new ParticipantsBean(1, creatorAccount, true);
        participants.add(creator);

    }

    /**
     * Marks the current user's own entry confirmed, so the next updateConfirmButton reads true
     * from it instead of resetting the flag.
     */
    private void markSelfConfirmed() {
        if (participants.size() > 0) {
            for (int i = 0; i < participants.size(); i++) {
                if (participants.get(i).getAccount().equals(AccountManager.getAccount())) {
                    participants.get(i).setConfirmed(true);
                    break;
                }
            }
        }
    }

    /**
     * Hands over allParticipants, the full list with recorder and creator marks, not the
     * five-entry preview.
     */
    private void openAttendeeList() {
        MeetingMemberActivity.start(this, allParticipants, ifCreator, meetingId);
        EventTracker.trackEvent(this, "attendee-list-summary", "");
    }

    /**
     * Closes any open dialog first, so only one loading dialog is shown at a time.
     */
    private void showLoading() {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        LoadingDialog.show(this, getString(R.string.loading), false);
    }

    private void hideLoading() {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * A single view type is reported, and every cell is built as a ParticipantItem.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position, Object item) {
        return 0;
    }

    @Override
    public ItemHolder createHolder(int position, Object item) {
        return new ParticipantItem(this);
    }

    @Override
    public void onParticipantSelected(String account) {
        MyContactDetail.start(this, account);
    }

    /**
     * Every position is reported to the adapter as disabled; taps on members arrive through
     * onParticipantSelected.
     */
    @Override
    public boolean isItemEnabled(int position) {
        return false;
    }

    /**
     * Order matters here: views before adapters, extras before the organizer seed that uses the
     * recorder and creator accounts, and adapters before refreshUi.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_summary);

        userManager = AppManager.getInstance();
        setTitle(getString(R.string.meeting_summary));
        initViews();
        readIntentExtras();
        initAdapters();
        addOrganizerParticipants();
        initShareButton();
        refreshUi();
        // Registering before the request is sent means the RecorderInfoEvent reply finds this
        // subscriber; onDestroy removes it.
        de.greenrobot.event.EventBus.getDefault().register(this);
        showLoading();
        new RecorderInfoRequest(meetingId).execute();

    }

    @Override
    protected void onDestroy() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Closes the dialog opened by the material click, then acts only when this activity is on top,
     * so a late reply after leaving the screen shows nothing.
     */
    public void onEventMainThread(AttachPreviewEvent event) {
        LoadingDialog.dismiss();
        if (ActivityChecker.isTopActivity(MeetingSummaryActivity.class.getName())) {
            if (event.success && event.urls.size() > 0) {
                String[] urls = new String[event.urls.size()];
                for (int i = 0; i < event.urls.size(); i++) {
                    // Each attachment reference becomes the url parameter of the preview path on
                    // the current operator's base address.
                    String path = CurrentOperatorHolder.current.getBamsBase() + "/rest/nmeeting/notifications/previewAtt?" + "url=" + event.urls.get(i);
                    urls[i] = path;
                }
                PhotoViewActivity.start(this, urls, 3);

            } else {
                // Codes 600, 601 and 602 pick specific messages, and any other code falls back to
                // the generic failure text. A missing code shows the file failure text.
                if (event.code != null) {
                    String message = getString(R.string.get_data_failed);
                    if ("600".equals(event.code)) {
                        message = getString(R.string.unsupport);
                    } else if ("601".equals(event.code)) {
                        message = getString(R.string.filefailed);
                    } else if ("602".equals(event.code)) {
                        message = getString(R.string.exception_service);
                    }
                    ToastUtil.show(this, message);
                } else {
                    ToastUtil.show(this, R.string.filefailed);
                }
            }
        }
    }

    /**
     * Fills in the summary, attendees, flags and tasks, then refreshes. A failed reply only closes
     * the loading dialog.
     */
    public void onEventMainThread(RecorderInfoEvent event) {
        if (event.success) {
            summaryHtml = event.recordContent;

            // A non-empty server list replaces the seeded one. The creator goes first when absent
            // from it, then the recorder when distinct and absent, then the server entries.
            // Example: creator C, recorder R and server list R,X give C,R,X. An empty list keeps
            // the seed.
            if (event.participants != null && event.participants.size() > 0) {
                participants.clear();
                if (!containsAccount(event.participants, creatorAccount)) {
                    ParticipantsBean creator = new ParticipantsBean(1, creatorAccount, true);
                    participants.add(creator);
                }
                if (!creatorAccount.equals(recorderAccount) && !containsAccount(event.participants, recorderAccount)) {
                    ParticipantsBean recorder = new ParticipantsBean(1, recorderAccount, true);
                    participants.add(recorder);
                }
                participants.addAll(event.participants);
            }
            // isParticipant is only ever set to true and is never cleared by a later reply.
            for (int i = 0; i < participants.size(); i++) {
                if (participants.get(i).getAccount().equals(AccountManager.getAccount())) {
                    isParticipant = true;
                    break;
                }
            }
            // Tasks are replaced only by a non-empty list, so an empty reply keeps the earlier
            // tasks.
            if (event.pendingTasks != null && event.pendingTasks.size() > 0) {
                pendingTasks.clear();
                pendingTasks.addAll(event.pendingTasks);
            }
            refreshUi();
            // A Y flag shows the material entry and keeps fileId as the URL for
            // AttachPreviewListRequest.
            if (TextUtils.equals(event.fileSign, "Y")) {
                materialLayout.setVisibility(View.VISIBLE);
                materialUrl = event.fileId;
            } else {
                materialLayout.setVisibility(View.GONE);
            }
            // canShare is only ever raised here, so a later reply without Y does not revoke it.
            if (event.shareSign != null) {
                if (TextUtils.equals(event.shareSign, "Y")) {
                    canShare = true;
                }
            }
        }
        hideLoading();
    }

    /**
     * recorderAccount is updated before changeRecorder, so markRecorderParticipant, run inside
     * refreshUi, flags the same account.
     */
    public void onEventMainThread(RecorderChangeEvent recorderEvent) {
        if (recorderEvent.success && recorderEvent.recorderId != null) {
            recorderAccount = recorderEvent.recorderId;
            changeRecorder(recorderEvent.recorderId);
            refreshUi();
        }
    }

    /**
     * A failed or empty member update is ignored, so this path never empties the attendee list.
     */
    public void onEventMainThread(MemberListChangeEvent memberEvent) {
        if (memberEvent.success && memberEvent.members != null && memberEvent.members.size() > 0) {
            syncParticipants(memberEvent.members);
            refreshUi();
        }
    }

    /**
     * The button is switched at once, and markSelfConfirmed keeps refreshUi from reading the old
     * unconfirmed state back from the user's entry.
     */
    public void onEventMainThread(ConfirmMeetingEvent confirmEvent) {
        if (confirmEvent.success) {
            Toast.makeText(this, getString(R.string.confirm_success), Toast.LENGTH_SHORT).show();
            confirmed = true;
            confirmTv.setText(getString(R.string.hasconfirm_meeting_summary));
            confirmTv.setTextColor(getResources().getColor(R.color.notification_centre_text_content));
            confirmTv.setEnabled(false);
            markSelfConfirmed();
            refreshUi();
        } else {
            Toast.makeText(this, getString(R.string.confirm_failed), Toast.LENGTH_SHORT).show();
        }
        hideLoading();
    }

}
