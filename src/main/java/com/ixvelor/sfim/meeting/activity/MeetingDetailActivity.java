/*
 * Shows one meeting's details, with the meeting id taken from the launching Intent. onCreate reads
 * the Intent, binds views, adapters and listeners, registers with EventBus and starts a load. The
 * GetMeetingEvent handler then stores the meeting, fills the screen, splits joiners into required
 * and optional avatar grids, and fetches materials and missing contact names. User actions start
 * background requests: replying Y/P/N, changing the recorder, cancelling, joining online or by
 * phone, and reminding the recorder. Their outcomes return through onEventMainThread handlers.
 * Fields such as meeting, participants, replyType, phoneMeeting and pendingEnter carry state from
 * the click that starts a request to the handler that receives its result.
 */
package com.ixvelor.sfim.meeting.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.adapter.HolderProvider;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.OpenEvent;
import com.ixvelor.sfim.common.eventbus.meeting.AttachPreviewEvent;
import com.ixvelor.sfim.common.eventbus.meeting.ConfirmMeetingEvent;
import com.ixvelor.sfim.common.eventbus.meeting.FileListEvent;
import com.ixvelor.sfim.common.eventbus.meeting.GetMeetingEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingModifyEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingSubmitEvent;
import com.ixvelor.sfim.common.eventbus.meeting.QsUserIdEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MemberListChangeEvent;
import com.ixvelor.sfim.common.eventbus.meeting.RecorderChangeEvent;
import com.ixvelor.sfim.common.eventbus.meeting.RemindEvent;
import com.ixvelor.sfim.common.eventbus.meeting.RemindViewStateEvent;
import com.ixvelor.sfim.common.eventbus.meeting.JoinMeetingEvent;
import com.ixvelor.sfim.common.eventbus.meeting.UpdateCycleManagerEvent;
import com.ixvelor.sfim.common.http.meeting.AttachPreviewListRequest;
import com.ixvelor.sfim.common.http.meeting.FileListRequest;
import com.ixvelor.sfim.common.http.meeting.UpdateCycleManagerRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.task.StringIntCallbackTask;
import com.ixvelor.sfim.common.task.FetchDefaultTask;
import com.ixvelor.sfim.common.task.PairTask;
import com.ixvelor.sfim.common.task.PairIdTask;
import com.ixvelor.sfim.common.task.TripleStringTask;
import com.ixvelor.sfim.common.ui.dialog.ActionSheetDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.ActivityChecker;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.information.dialog.calendar.MeetingNotifier;
import com.ixvelor.sfim.meeting.adapter.MaterialListAdapter;
import com.ixvelor.sfim.meeting.item.ParticipantItem;
import com.ixvelor.sfim.meeting.model.MaterialBean;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.ixvelor.sfim.meeting.ui.ReasonInputDialog;
import com.ixvelor.sfim.meeting.util.MeetingDialogUtil;
import com.ixvelor.sfim.meeting.util.UserGuideHelper;
import com.ixvelor.sfim.meeting.util.UserGuideView;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.team.activity.AdvancedTeamCreateActivity;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;
import com.ixvelor.sfim.utils.PreferenceUtil;
import com.ixvelor.sfim.utils.ServiceUtils;
import com.ixvelor.sfim.utils.TrackUtils;
import com.solrodor.sfexpressapp.PhotoViewActivity;
import de.greenrobot.event.EventBus;
import evvirel.commons.ui.StateRestorable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as HolderProvider, so every list row is a ParticipantItem. It is also the participant click
 * listener for both avatar grids, so a tap on an avatar lands in onParticipantSelected.
 */
public class MeetingDetailActivity extends TActionBarActivity implements HolderProvider, ParticipantItem.OnParticipantClickListener {

    /**
     * Holds the simple class name. It is used as the log tag and as the name passed to
     * ActivityChecker.isForeground in the recorder-change failure path. The attachment preview
     * handler passes the fully qualified name instead.
     */
    private final String tag = MeetingDetailActivity.class.getSimpleName();

    // 会议详情数据
    private String meetingId;
    /**
     * Id of the message that opened this screen, read from the "msg_id" extra. When it is
     * non-empty, a successful reply marks that message read.
     */
    private String msgId;
    /**
     * Launch timestamp written by start(). When the extra is absent it defaults to 0, so the
     * load-time metric sent after GetMeetingEvent would then equal the current epoch milliseconds.
     */
    private long requestTime;
    /**
     * Null until the first successful GetMeetingEvent. Most click handlers and fillDetails
     * dereference it, so they assume the load has already finished.
     */
    private MeetingListBean meeting;
    /**
     * myAttendStatus is set in fillDetails from the joiner whose account matches the current user,
     * after the creator override to "Y". requiredFlag becomes "Y" or "N" from that same joiner.
     */
    private String myAttendStatus, requiredFlag;

    // 参会人列表
    private ArrayList<ParticipantsBean> mustList, shouldList, participants, displayedParticipants = new ArrayList<>();

    // 会议材料
    private List<MaterialBean> materials;
    // 周期会议管理员
    private List<String> cycleManagers;

    // 顶部信息
    private TextView titleText, remarkText, recorderText, actionText, durationText;
    /**
     * Action-bar button created in initMoreButton. It anchors both the more-menu popup and the
     * first-use guide, so it must exist before showUserGuide runs.
     */
    private ImageView moreButton;
    /**
     * Filled in fillDetails. joinSignText shows the undetermined label only while the user's reply
     * is "P", and cycleLabel is shown only for cycle meetings.
     */
    private TextView timeText, locationText, joinSignText, durationLabel, cycleLabel;

    // 底部布局
    private LinearLayout joinerChooseLayout, acceptLayout, undeterminedLayout, rejectLayout, enterLayout;
    /**
     * relationLayout groups the summary, material and history rows. fillDetails shows it only when
     * at least one of those applies.
     */
    private View materialLayout, essentialLayout, optionalLayout, summaryLayout, recorderLayout, historyLayout, relationLayout, remindLayout;
    /**
     * Hidden by fillDetails on every load and again after a successful remind.
     */
    private View remindRecorderLayout;//提醒纪要人
    /**
     * materialCountText is set from the number of files, either from the embedded file list or
     * from the FileListEvent result.
     */
    private TextView essentialCountText, optionalCountText, materialText, materialCountText, remindRecorderText, remindText, cycleText;

    // 其它
    private MaterialListAdapter materialAdapter;
    /**
     * Keeps the most recently shown material dialog so that picking a material can close it.
     */
    private Dialog materialDialog = null;
    /**
     * Used only once, in findViews, to read the screen width for columnWidth.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Built lazily on the first menu tap and reused afterwards. The third constructor argument
     * makes the popup focusable, so it receives touch and key events.
     */
    private PopupWindow moreMenuPopup;

    // 选择器(必选、推荐参会人）
    private TeamInfoGridView mustGrid;
    /**
     * Wraps the optional-attendee grid. It is made visible together with shouldGrid once the
     * optional list is non-empty.
     */
    private HorizontalScrollView scrollShouldChoose;
    private TeamInfoGridView shouldGrid;
    /**
     * Opens the join-method sheet. It only appears through enterLayout, which updateEnterLayout
     * controls.
     */
    private Button enterButton;
    /**
     * Both adapters are created in initLists over mustList and shouldList. They must exist before
     * bindListeners attaches them and before the BUDDY_INFO_UPDATE callback refreshes them.
     */
    private TeamMemberAdapter mustAdapter, shouldAdapter;
    /**
     * One fifth of the screen width. For example, a 1080 px wide display gives 216 px per avatar
     * column, which means five avatars fill the visible width.
     */
    private int columnWidth;
    /**
     * Set to "Y", "P" or "N" by the three reply buttons before the request starts. Both the reason
     * dialog and the JoinMeetingEvent handler read it, so it must be set before either runs.
     */
    private String replyType;
    /**
     * Set by reloadAfterEdit. The next successful GetMeetingEvent opens the attendee selector with
     * the freshly loaded participants and then resets the flag.
     */
    private boolean pendingEnter = false;
    /**
     * Records which join option was picked in the sheet, so the QsUserIdEvent handler can choose
     * between the online path and the phone path.
     */
    private boolean phoneMeeting = false;
    /**
     * Becomes true on the first successful load that did not have to open the attendee selector.
     */
    private boolean loadedOnce = false;

    // 会议材料弹框
    private void showMaterialDialog() {
        // Normally already created by initMaterials in onCreate. This guard keeps the adapter from
        // being built over a null list.
        if (materials == null) {
            materials = new ArrayList<>();
        }
        // The adapter and its click listener are built once over the materials list. Later calls
        // only show a new dialog around the same adapter.
        if (materialAdapter == null) {
            materialAdapter = new MaterialListAdapter(materials);
            materialAdapter.setOnMaterialClickListener(new MaterialListAdapter.OnMaterialClickListener() {
                @Override
                public void onMaterialClick(MaterialBean item, int positon) {
                    /**
                     * 查看裸文件
                     */
                    if (!ServiceUtils.openDocDetail(MeetingDetailActivity.this, "fileviewer", item.getFileToken())) {
                        // Runs when openDocDetail returns false for the file token. In that case
                        // the activity falls back to requesting a preview list for this material
                        // within the current meeting.
                        AttachPreviewListRequest attachPreviewRequest = new AttachPreviewListRequest(item.getMaterialId(), meetingId);
                        attachPreviewRequest.execute();
                    }
                    // The dialog is closed whichever path opened the material. materialDialog is
                    // assigned before any material can be tapped.
                    if (materialDialog != null) {
                        materialDialog.dismiss();
                    }
                    Analytics.onEvent("hycl_file_tap");
                }
            });
        }
        // Replaces the reference on every call, so only the most recent dialog is dismissed by a
        // material click.
        materialDialog = MeetingDialogUtil.showMaterialDialog(this, materialAdapter);
    }

    // 更新进入直播间按钮
    private void updateEnterLayout() {
        // Only acts when the meeting action is "2", which fillDetails shows as the second
        // meeting_action label; otherwise the enter button's visibility is left as it is. The
        // button is shown once the start is less than 1,800,000 ms (30 minutes) away. For example,
        // a 10:00 start checked at 09:40 gives 1,200,000 and the button is visible, while a check
        // at 09:00 gives 3,600,000 and it is gone. After the start, the difference is negative and
        // the button stays visible.
        if (meeting.getMeetingAction() != null && TextUtils.equals(meeting.getMeetingAction(), "2")) {
            long time = System.currentTimeMillis();
            long startTime = meeting.getExpectedStartTime();
            long endTime = meeting.getExpectedEndTime();
            // 开始前半小时内显示进入按钮
            enterLayout.setVisibility(startTime - time < 1800000L ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the remind row and returns false. In fillDetails it sits on the right of an ||
     * condition, so it runs only when hasRelation is false, and its false result leaves
     * relationLayout hidden in that case.
     */
    private boolean hideRemindView() {
        remindLayout.setVisibility(View.GONE);
        return false;
    }

    /**
     * 填写原因对话框
     */
    private void showReasonDialog(int titleId, int hintId) {
        // The entered reason is sent together with the current replyType, which the caller sets
        // just beforehand, and the meeting id. "Y" never reaches this dialog because acceptance
        // needs no reason.
        new ReasonInputDialog(this, getString(titleId), getString(hintId),
                new ReasonInputDialog.OnInputListener() {
                    @Override
                    public void onInput(String content) {
                        new TripleStringTask(replyType, content, meetingId).execute();
                    }
                });
    }

    /**
     * 打开会议详情
     */
    public static void start(Context context, String meetingId, String joinSign, String givenSign, String msgId) {
        // Builds the Intent that readIntent parses. The "meetingid" extra is required, because
        // readIntent closes the screen without it.
        Intent intent = new Intent(context, MeetingDetailActivity.class);
        intent.putExtra("meetingid", meetingId);
        intent.putExtra("joinsign", joinSign);
        intent.putExtra("givensign", givenSign);
        intent.putExtra("msg_id", msgId);
        // Stamps the launch time. The GetMeetingEvent handler subtracts it to report how long the
        // detail took to load.
        intent.putExtra("request_time", System.currentTimeMillis());
        context.startActivity(intent);
    }

    /**
     * Lays all avatars out in a single row sized to fit them inside the horizontal scroll. The
     * width is count times columnWidth plus 55 px, and the column count equals the item count. For
     * example, 7 members at 216 px give 1512 + 55 = 1567 px across 7 columns. NO_STRETCH keeps
     * each column at exactly columnWidth.
     */
    private void layoutGrid(TeamInfoGridView gridView, TeamMemberAdapter adapter) {
        int surplus = 55;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(adapter.getCount() * columnWidth + surplus, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(columnWidth);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(adapter.getCount());
    }

    /**
     * 跳转至取消循环会议原因界面
     */
    private void startCancelCycleReason(String meetingId, String cycleId) {
        // Cancels the whole series: the cancel-reason screen gets iscycle true plus the cycle id.
        // Request code 10 makes onActivityResult close this screen once the cancel screen returns
        // RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("meetingid", meetingId);
        intent.putExtra("iscycle", true);
        intent.putExtra("cycleid", cycleId);
        MeetingCancelReasonActivity.startForResult(this, 10, intent);
    }

    /**
     * 纪要人不在参会人中时，改为创建者
     */
    private void checkRecorder(List<ParticipantsBean> participants) {
        // If the current recorder is not among the given accounts, the recorder falls back to the
        // creator. An empty or null list leaves the recorder unchanged. Every participant must
        // have a non-null account for the equals call.
        if (participants == null || participants.isEmpty()) {
            return;
        }
        boolean recorderExist = false;
        for (int i = 0; i < participants.size(); i++) {
            if (participants.get(i).getAccount().equals(meeting.getRecorderWorkNumber())) {
                recorderExist = true;
                break;
            }
        }
        if (!recorderExist) {
            meeting.setRecorderWorkNumber(meeting.getCreatorWorkNumber());
        }
    }

    // 重新加载会议，加载后是否打开参会人界面
    private void reloadAfterEdit(boolean enterNextStep) {
        // The flag must be set before loadData, because the GetMeetingEvent handler reads it when
        // the reload arrives.
        pendingEnter = enterNextStep;
        loadData();
    }

    private void startCancelReason(String meetingId) {
        // Cancels a single meeting, with iscycle false. It shares request code 10 with the series
        // cancel, so either result closes this screen.
        Intent intent = new Intent();
        intent.putExtra("meetingid", meetingId);
        intent.putExtra("iscycle", false);
        MeetingCancelReasonActivity.startForResult(this, 10, intent);
    }

    /**
     * modifyEnable is true only when the current account is the creator. The modify and cancel
     * entries are hidden for everyone else and for any meeting whose expected end time has passed.
     * The create-group entry is always left visible.
     */
    private void showMoreMenu(boolean modifyEnable) {
        View root = getLayoutInflater().inflate(R.layout.meeting_detail_pop, null, false);
        View modify = root.findViewById(R.id.modify_meeting);
        View cancel = root.findViewById(R.id.cancel_meeting);
        View createMeeting = root.findViewById(R.id.create_meeting_team); // 创建群按钮
        // The popup is created only on the first call, around the root inflated at that time.
        if (moreMenuPopup == null) {
            moreMenuPopup = new PopupWindow(root, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        }
        if (!modifyEnable) {
            modify.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        }
        // 会议已结束，隐藏修改和取消按钮
        if (meeting.getExpectedEndTime() < System.currentTimeMillis()) {
            modify.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        }
        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetingCreateActivity.startForModify(MeetingDetailActivity.this, meeting);
                moreMenuPopup.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycle meetings first offer a choice between cancelling this occurrence and
                // cancelling the whole series. Single meetings go straight to the cancel-reason
                // screen.
                if (meeting.isCycle()) {
                    showCycleActions();
                } else {
                    startCancelReason(meeting.getMeetingId());
                    Analytics.onEvent("cmeeting_confirm_tap");
                }
                moreMenuPopup.dismiss();
            }
        });
        createMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 获取参会人列表，排除自己和已离职人员
                ArrayList<String> workNumbers = new ArrayList<String>();
                // Collects the other internal participants for a new group. It skips the current
                // user and "external_" accounts. Every other account is parsed as a long, so it
                // must be numeric. Only participants whose getBuddy result is non-null and not
                // marked left are added.
                for (int i = 0; i < participants.size(); i++) {
                    if (!participants.get(i).getAccount().equals(AccountManager.getAccount())
                            && !participants.get(i).getAccount().startsWith("external_")) {
                        long userId = Long.parseLong(participants.get(i).getAccount());
                        Buddy buddy = BuddyManager.getInstance().getBuddy(Long.valueOf(userId));
                        if (buddy != null && !buddy.isLeaved()) {
                            workNumbers.add(buddy.accid);
                        }
                    }
                }
                moreMenuPopup.dismiss();
                AdvancedTeamCreateActivity.start(MeetingDetailActivity.this, workNumbers, meeting.getMeetingName());
            }
        });
        // The root must be focusable in touch mode to receive the back key through the key
        // listener below.
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        // Any touch on the popup content closes it. Returning false lets the touch still reach the
        // tapped menu entry.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                    moreMenuPopup.dismiss();
                }
                return false;
            }
        });
        // Back on key-down closes the popup. Returning true consumes every key while the content
        // has focus.
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    moreMenuPopup.dismiss();
                }
                return true;
            }
        });
        // Below Android N the popup drops down from the button. From N on, the position is
        // computed from the button's screen location, placing the popup just under it. For
        // example, a button at (900, 60) that is 120 px tall puts the popup at (900, 180) on the
        // detail layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            moreMenuPopup.showAsDropDown(moreButton);
        } else {
            int[] location = new int[2];
            moreButton.getLocationOnScreen(location);
            moreMenuPopup.showAtLocation((View) findViewById(R.id.layout_meeting_detail), Gravity.NO_GRAVITY, location[0], location[1] + moreButton.getHeight());
        }
    }

    /**
     * 本地参会人列表中设置纪要人标志位
     */
    private void setRecorderFlag(String recorderId) {
        // Clears the recorder flag on every participant, then sets it on the one whose account
        // matches. If none matches, position stays 0 and the first participant receives the flag.
        if (participants == null || participants.isEmpty()) {
            return;
        }
        int position = 0;
        for (int i = 0; i < participants.size(); i++) {
            if (participants.get(i).isRecorder()) {
                participants.get(i).setRecorder(false);
            }
            if (participants.get(i).getAccount().equals(recorderId)) {
                position = i;
            }
        }
        participants.get(position).setRecorder(true);
    }

    /**
     * Asks for one permission per call, camera first and then microphone, and returns false after
     * each request. onPermissionGranted calls this again, so the second permission is requested
     * after the first is granted, and joining continues only once both are held.
     */
    private boolean checkPermissions() {
        if (!hasSysPermission(Manifest.permission.CAMERA)) {
            requestSysPermissions(Manifest.permission.CAMERA);
            return false;
        }
        if (!hasSysPermission(Manifest.permission.RECORD_AUDIO)) {
            requestSysPermissions(Manifest.permission.RECORD_AUDIO);
            return false;
        }
        return true;
    }

    /**
     * Needs findViews and initLists to have run, because it dereferences the views and both
     * adapters. onCreate calls them in that order.
     */
    private void bindListeners() {
        // 点击必选参会人，打开参会人选择界面
        essentialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping either attendee row reloads the meeting first with pendingEnter set. The
                // selector therefore opens only after fresh data has arrived, not with the
                // possibly stale local list.
                reloadAfterEdit(true);
                Analytics.onEvent("bxr_tap");
            }
        });
        optionalLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reloadAfterEdit(true);
                Analytics.onEvent("kxr_tap");
            }
        });

        // 会议材料
        materialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // materials is created in onCreate, so size() is safe here. An empty list shows a
                // toast instead of an empty dialog.
                if (materials.size() > 0) {
                    TrackUtils.track(MeetingDetailActivity.this, "view-attachment-meeting", "");
                    showMaterialDialog();
                } else {
                    Toast.makeText(MeetingDetailActivity.this, getString(R.string.nomaterial), Toast.LENGTH_SHORT).show();
                }
                Analytics.onEvent("hycl_tap");
            }
        });

        // 会议纪要
        summaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The summary opens only when the meeting's record sign is set. isCreator is true
                // only when the creator work number equals the current account.
                if (meeting.isRecordSign()) {
                    boolean isCreator = (meeting.getCreatorWorkNumber() != null && meeting.getCreatorWorkNumber().equals(AccountManager.getAccount())) ? true : false;
                    MeetingSummaryActivity.start(MeetingDetailActivity.this, meetingId, isCreator, meeting.getRecorderWorkNumber(), meeting.getCreatorWorkNumber(), meeting.getMeetingName(), MeetingDialogUtil.formatDate(meeting.getExpectedStartTime()));
                    TrackUtils.track(MeetingDetailActivity.this, "view-summary-meeting", "");
                    Analytics.onEvent("detail_hyjy_tap");
                } else {
                    Toast.makeText(MeetingDetailActivity.this, getString(R.string.nosummary), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // 参加会议
        acceptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.track(MeetingDetailActivity.this, "yes-detail-meeting", "");
                Analytics.onEvent("meeting_detail_accept");
                // Acceptance is sent immediately with a null reason. JoinMeetingEvent later reads
                // "Y" to update the screen.
                replyType = "Y";//接受会议
                new TripleStringTask(replyType, null, meetingId).execute();
            }
        });

        // 未定
        undeterminedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.track(MeetingDetailActivity.this, "uncertain-detail-meeting", "");
                Analytics.onEvent("meeting_detail_pending");
                // "P" and "N" open the reason dialog first, and the request starts only after the
                // user submits a reason.
                replyType = "P";//未定
                showReasonDialog(R.string.meeting_undetermined_reason, R.string.enter_undete_reason);
            }
        });

        // 拒绝会议
        rejectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.track(MeetingDetailActivity.this, "no-detail-meeting", "");
                Analytics.onEvent("meeting_detail_deny");
                replyType = "N";//拒绝
                showReasonDialog(R.string.meeting_reject_reason, R.string.enter_reject_reason);
            }
        });

        //必选
        mustGrid.setSelector(com.zenrinex.avchat.R.color.transparent);
        // Both grids refresh their avatars only when scrolling stops, not during the fling.
        mustGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 停止滚动时才刷新头像，优化滚动界面
                    mustAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The activity itself receives avatar clicks through onParticipantSelected.
        mustAdapter.setDeptSelectListener(this);
        mustGrid.setAdapter(mustAdapter);

        shouldGrid.setSelector(com.zenrinex.avchat.R.color.transparent);
        shouldGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 停止滚动时才刷新头像，优化滚动界面
                    shouldAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        shouldAdapter.setDeptSelectListener(this);
        shouldGrid.setAdapter(shouldAdapter);


        // 纪要人选择
        recorderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The creator and cycle managers open the contact selector with request code 3,
                // which onActivityResult handles as a recorder change. Everyone else opens the
                // attendee category screen instead. That path parses the creator and recorder work
                // numbers with Long.valueOf, so both must be numeric.
                String accountId = AccountManager.getAccount();
                if (meeting.getCreatorWorkNumber().equals(accountId) || isCycleManager(accountId)) {
                    ContactFrameActivity.startSelector(MeetingDetailActivity.this, 3, getString(R.string.choose_recorder), "");
                } else {
                    AttendeeCatogeryActivity.start(MeetingDetailActivity.this, participants, meetingId, Long.valueOf(meeting.getCreatorWorkNumber()),
                            Long.valueOf(meeting.getRecorderWorkNumber()), buildCycleParticipants(), "meeting_detail", meeting.isCycle());
                }
                Analytics.onEvent("jyr_tap");
            }
        });

        // 周期会议历史记录
        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable for cycle meetings, because fillDetails shows historyLayout only
                // then.
                CycleMeetingHistoryActivity.start(MeetingDetailActivity.this, meetingId);
            }
        });

        // 通知
        remindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.showLong(MeetingDetailActivity.this, getString(R.string.toast_meeting_remind_tips));
            }
        });

        // 加入会议
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // phoneMeeting is set before each join path starts, so the QsUserIdEvent handler
                // knows which option was picked. Internet joining also needs the camera and
                // microphone permissions. If one is missing, the join resumes from
                // onPermissionGranted.
                new ActionSheetDialog(MeetingDetailActivity.this)
                        .builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem(getResources().getString(R.string.intenet_meeting), ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        phoneMeeting = false;
                                        //判断是否具有权限
                                        if (checkPermissions()) {
                                            //开始网络会议
                                            joinByInternet();
                                        }
                                    }
                                })
                        .addSheetItem(getResources().getString(R.string.phone_meeting), ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        phoneMeeting = true;
                                        //开始电话
                                        joinByPhone();
                                    }
                                })
                        .show();
            }
        });

        //提醒纪要人
        remindRecorderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through a confirmation dialog before any request is sent.
                confirmRemindRecorder();
            }
        });
    }

    /**
     * 是否是周期会议管理员
     */
    private boolean isCycleManager(String account) {
        // Uses the managers list stored on the loaded meeting, not the local cycleManagers copy.
        // An empty account or a missing or empty list yields false.
        List<String> managers = meeting.getCycleManager();
        if (TextUtils.isEmpty(account) || managers == null || managers.size() <= 0) {
            return false;
        }
        return managers.contains(account);
    }

    /**
     * Maps "1" to the weekly label and "4" to the every-two-weeks label. An empty, null or any
     * other value gives an empty string.
     */
    private String formatCycle(String value) {
        String cycle = "";
        if (TextUtils.isEmpty(value)) {
            return cycle;
        }
        switch (value) {
            case "1":
                cycle = "每周";
                break;
            case "4":
                cycle = "每两周";
                break;
        }
        return cycle;
    }

    private void initMoreButton() {
        // Created in onCreate before showUserGuide, which targets this button.
        moreButton = (ImageView) ActionBarRightViews.addRightButton(this, R.drawable.icon_more_selector);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("detail_menu_tap");
                // Until the first successful load, meeting is null and the tap does nothing beyond
                // the analytics event.
                if (meeting != null) {
                    boolean modifyEnable = AccountManager.getAccount().equals(meeting.getCreatorWorkNumber()) ? true : false;
                    showMoreMenu(modifyEnable);
                }
            }
        });
    }

    //显示更多引导
    private void showUserGuide() {
        // Points the guide registered under "meeting_event" at the more button, with a tip bitmap
        // taken from the resource.
        UserGuideView.GuideConfig config = new UserGuideView.GuideConfig();
        config.targetView = moreButton;
        // The cast assumes the resource decodes to a BitmapDrawable. If getDrawable returns null,
        // the tip bitmap is left null.
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.image_newcont);
        config.tipBitmap = drawable != null ? drawable.getBitmap() : null;
        UserGuideHelper.showGuide(this, "meeting_event", config);
    }

    /**
     * 电话会议进入会议
     */
    private void joinByPhone() {
        // Shows the loading dialog before the request. The phone branch of the QsUserIdEvent
        // handler dismisses it on each of its paths.
        LoadingDialog.show(this, getString(R.string.joining_meeting));
        new FetchDefaultTask().execute();
        Analytics.onEvent("detail_enterroom_tap");
    }

    /**
     * 互联网会议进入会议
     */
    private void joinByInternet() {
        LoadingDialog.show(this, getString(R.string.joining_meeting));
        // Online joining needs the meetingOnline JSON. Without it, the attempt fails at once: the
        // error toast is shown and the loading dialog is dismissed before any request.
        if (meeting.getMeetingOnline() == null) {
            ToastUtil.show(this, R.string.enter_meeting_failed);
            LoadingDialog.dismiss();
            return;
        }
        new FetchDefaultTask().execute();
        Analytics.onEvent("detail_enterroom_tap");
    }

    /**
     * 异步请求数据
     */
    private void loadData() {
        // The loading dialog is dismissed by the GetMeetingEvent handler. cycleManagers gets a
        // fresh list here because fillDetails calls clear() on it for cycle meetings, so this must
        // run before the result arrives.
        LoadingDialog.show(this, getString(R.string.loading));
        // 获取会议数据
        new StringIntCallbackTask(meetingId, 3).execute();
        cycleManagers = new ArrayList<>();
    }

    /**
     * fillDetails clears and refills these same list objects instead of replacing them, then
     * notifies the adapters built here.
     */
    private void initLists() {
        participants = new ArrayList<>();
        mustList = new ArrayList<>();
        shouldList = new ArrayList<>();

        mustAdapter = new TeamMemberAdapter(this, mustList, this, null, null);
        shouldAdapter = new TeamMemberAdapter(this, shouldList, this, null, null);
    }

    /**
     * columnWidth is computed here from the display width, so layoutGrid can only be used after
     * this runs.
     */
    private void findViews() {
        remarkText = (TextView) findViewById(R.id.meeting_detail_remark);
        titleText = (TextView) findViewById(R.id.meeting_detail_title);
        locationText = (TextView) findViewById(R.id.meeting_detail_location);
        timeText = (TextView) findViewById(R.id.meeting_detail_time);
        durationLabel = (TextView) findViewById(R.id.meeting_time_length);
        actionText = (TextView) findViewById(R.id.meeting_detail_action);
        joinerChooseLayout = (LinearLayout) findViewById(R.id.meeting_joiner_choose);
        acceptLayout = (LinearLayout) findViewById(R.id.ll_meeting_accept);
        undeterminedLayout = (LinearLayout) findViewById(R.id.ll_meeting_undetermined);
        rejectLayout = (LinearLayout) findViewById(R.id.ll_meeting_reject);
        joinSignText = (TextView) findViewById(R.id.joinSign);

        essentialLayout = findViewById(R.id.essential_attendee_layout);
        essentialCountText = (TextView) essentialLayout.findViewById(R.id.essential_attendee_count);
        optionalLayout = findViewById(R.id.optional_attendee_layout);
        optionalCountText = (TextView) optionalLayout.findViewById(R.id.optional_attendee_count);
        relationLayout = findViewById(R.id.meeting_relation_layout);
        materialLayout = findViewById(R.id.meeting_material_layout);
        materialText = (TextView) materialLayout.findViewById(R.id.meeting_material);
        materialCountText = (TextView) materialLayout.findViewById(R.id.meeting_material_count);
        summaryLayout = findViewById(R.id.meeting_summary_layout);
        mustGrid = (TeamInfoGridView) findViewById(R.id.meeting_detail_must);
        shouldGrid = (TeamInfoGridView) findViewById(R.id.meeting_detail_should);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        columnWidth = displayMetrics.widthPixels / 5;
        historyLayout = findViewById(R.id.meeting_detail_history_layout);
        recorderLayout = findViewById(R.id.meeting_detail_recorder_layout);
        recorderText = (TextView) findViewById(R.id.meeting_detail_recorder);
        cycleText = (TextView) findViewById(R.id.meeting_detail_cycle);
        durationText = (TextView) findViewById(R.id.meeting_detail_duration);
        remindText = (TextView) findViewById(R.id.meeting_remind_text);
        remindLayout = findViewById(R.id.meeting_remind_layout);
        enterLayout = (LinearLayout) findViewById(R.id.meeting_detail_enter_layout);
        enterButton = (Button) findViewById(R.id.meeting_detail_enter);
        remindRecorderLayout = findViewById(R.id.layout_remind_recorder);
        remindRecorderText = (TextView) findViewById(R.id.tv_remind_recorder);
        cycleLabel = (TextView) findViewById(R.id.tv_meeting_cycle);
        scrollShouldChoose = (HorizontalScrollView) findViewById(R.id.detail_scroll_should_choose);
    }

    /**
     * 读取活动的Intent
     */
    private void readIntent() {
        Intent intent = getIntent();
        meetingId = intent.getStringExtra("meetingid");
        msgId = intent.getStringExtra("msg_id");
        requestTime = intent.getLongExtra("request_time", 0);
        // Without a meeting id nothing can be loaded, so the screen closes.
        if (TextUtils.isEmpty(meetingId)) {
            finish();
            return;
        }
    }

    /**
     * 前往新的参会人选择器
     */
    private void goAttendeeSelect() {
        // Both work numbers are parsed with Long.parseLong, so a non-numeric creator or recorder
        // id throws here. Cycle managers are passed as extra beans built from the local copy.
        AttendeeCatogeryActivity.start(this, participants, meetingId, Long.valueOf(Long.parseLong(meeting.getCreatorWorkNumber())),
                Long.valueOf(Long.parseLong(meeting.getRecorderWorkNumber())), buildCycleParticipants(), "meeting_detail", meeting.isCycle());
    }

    /**
     * Turns each cycle manager account into a ParticipantsBean with attend status "V". For
     * example, two managers give two beans. An empty or null list gives an empty result.
     */
    private ArrayList<ParticipantsBean> buildCycleParticipants() {
        ArrayList<ParticipantsBean> cycleData = new ArrayList<>();
        if (cycleManagers != null && !cycleManagers.isEmpty()) {
            ParticipantsBean managerData;
            for (int i = 0; i < cycleManagers.size(); i++) {
                managerData = new ParticipantsBean(1, cycleManagers.get(i), false);
                managerData.setAttendStatus("V");
                cycleData.add(managerData);
            }
        }
        return cycleData;
    }

    /**
     * Must run before any file result can arrive, because the event handlers call clear() and
     * add() on this list.
     */
    private void initMaterials() {
        materials = new ArrayList<>();
    }

    /**
     * The first item cancels only this occurrence, using the single-meeting reason screen. The
     * second cancels the series using the cycle id. Both return through request code 10.
     */
    private void showCycleActions() {
        new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem(getResources().getString(R.string.delete_this_meeting), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        startCancelReason(meeting.getMeetingId());
                        Analytics.onEvent("cmeeting_del_tap");
                    }
                })
                .addSheetItem(getResources().getString(R.string.delete_all_meeting), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        startCancelCycleReason(meeting.getMeetingId(), meeting.getCycleId());
                        Analytics.onEvent("cmeeting_delall_tap");
                    }
                })
                .show();
    }

    private void hideRemindRecorder() {
        remindRecorderLayout.setVisibility(View.GONE);
    }

    /**
     * 确定提醒纪要人
     */
    private void confirmRemindRecorder() {
        // The reminder is sent only after the user confirms the tip dialog.
        DialogHelper.ConfirmListener listener = new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String data) {
                sendRemindRecorder();
            }
        };
        DialogHelper.showSimpleTipDialog(this, getString(R.string.remind_recorder_tip), listener);
    }

    /**
     * 提醒纪要人
     */
    private void sendRemindRecorder() {
        // The loading dialog is dismissed by the RemindEvent handler. The request carries the
        // meeting id and the current recorder's work number.
        LoadingDialog.show(this, getString(R.string.loading));
        new PairIdTask(meetingId, meeting.getRecorderWorkNumber()).execute();
    }

    /**
     * 更新自己在会议中的参加状态
     */
    private void updateMyStatus() {
        // Called after a successful acceptance to show the user as "Y" in the correct grid. The
        // user's own entry decides between the required and optional grids. If the user is not
        // found among participants, the optional grid is searched and only re-laid out.
        ParticipantsBean entry = null;
        for (int i = 0; i < participants.size(); i++) {
            if (participants.get(i).getAccount().equals(AccountManager.getAccount())) {
                entry = participants.get(i);
                break;
            }
        }

        if (entry != null && entry.isRequired()) {
            for (int i = 0; i < mustList.size(); i++) {
                if (TextUtils.equals(AccountManager.getAccount(), mustList.get(i).getAccount())) {
                    mustList.get(i).setAttendStatus("Y");
                    break;
                }
            }
            mustAdapter.notifyDataSetChanged();
            layoutGrid(mustGrid, mustAdapter);
        } else {
            for (int i = 0; i < shouldList.size(); i++) {
                if (TextUtils.equals(AccountManager.getAccount(), shouldList.get(i).getAccount())) {
                    shouldList.get(i).setAttendStatus("Y");
                    break;
                }
            }
            shouldAdapter.notifyDataSetChanged();
            layoutGrid(shouldGrid, shouldAdapter);
        }
    }

    /**
     * Sets both counts through the total_person format and re-lays out both grids. Each grid is
     * only ever made visible here, never hidden, and only when its list is non-empty.
     */
    private void refreshGrids() {
        int mustSize = mustList.size();
        int shouldSize = shouldList.size();
        essentialCountText.setText(String.format(getString(R.string.total_person), mustSize));
        optionalCountText.setText(String.format(getString(R.string.total_person), shouldSize));
        if (mustList.size() > 0) {
            mustGrid.setVisibility(View.VISIBLE);
        }
        if (shouldList.size() > 0) {
            shouldGrid.setVisibility(View.VISIBLE);
            scrollShouldChoose.setVisibility(View.VISIBLE);
        }
        mustAdapter.notifyDataSetChanged();
        shouldAdapter.notifyDataSetChanged();
        layoutGrid(mustGrid, mustAdapter);
        layoutGrid(shouldGrid, shouldAdapter);
    }

    /**
     * A recorder missing from the BuddyManager cache is queried first, then shown by display name,
     * or by the raw id if the query fails. A cached recorder is shown at once. An empty recorder
     * id leaves the text unchanged.
     */
    private void loadRecorderName() {
        final String recorderId = meeting.getRecorderWorkNumber();
        if (!TextUtils.isEmpty(recorderId)) {
            final Long account = Long.parseLong(recorderId);
            if (!BuddyManager.getInstance().hasBuddy(account)) {
                // 查询后设置纪要人
                CommonHelper.queryBuddyDetailByUserId(this, account, new BuddyCallback<List<Buddy>>() {

                    @Override
                    public void onSuccess(List<Buddy> result) {
                        recorderText.setText(BuddyManager.getInstance().getDisplayName(account));
                    }

                    @Override
                    public void onFailure(String errorCode, String errorDesc) {
                        recorderText.setText(recorderId);
                    }
                });
            } else {
                recorderText.setText(BuddyManager.getInstance().getDisplayName(account));
            }
        }
    }

    /**
     * 更新使用的参会人列表，最多5人
     */
    private void refreshDisplayedParticipants() {
        // Rebuilds the list of at most five participants to show, taking them in order. For
        // example, 8 participants give indices 0 through 4, and 3 participants give all 3.
        if (displayedParticipants == null) {
            displayedParticipants = new ArrayList<>();
        }
        if (displayedParticipants.size() > 0) {
            displayedParticipants.clear();
        }
        if (participants.size() <= 5) {
            displayedParticipants.addAll(participants);
        } else {
            for (int i = 0; i < participants.size(); i++) {
                if (i < 5) {
                    displayedParticipants.add(participants.get(i));
                }
            }
        }
    }

    /**
     * 清除参会人的确认标志
     */
    private void clearConfirmed() {
        // Resets the confirmed flag on every participant. The member-change handler calls it after
        // replacing the list.
        if (participants == null || participants.isEmpty()) {
            return;
        }
        for (int i = 0; i < participants.size(); i++) {
            participants.get(i).setConfirmed(false);
        }
    }


    /**
     * 会议数据异常时禁用各种点击
     */
    private void disableClicks() {
        // Used when no meeting could be loaded, so taps on rows that would dereference the null
        // meeting do nothing.
        essentialLayout.setClickable(false);
        optionalLayout.setClickable(false);
        materialLayout.setClickable(false);
        summaryLayout.setClickable(false);
        recorderLayout.setClickable(false);
        historyLayout.setClickable(false);
        remindLayout.setClickable(false);
        enterButton.setClickable(false);
        remindRecorderText.setClickable(false);
    }

    /**
     * 加载参会人名字
     */
    private void loadParticipantNames() {
        // Starts one query per internal participant not yet in the BuddyManager cache, skipping
        // "external_" accounts. Each successful query rebuilds the displayed subset. Every other
        // account is parsed as a long and must be numeric.
        if (participants != null && participants.size() > 0) {
            for (int i = 0; i < participants.size(); i++) {
                if (participants.get(i).getAccount().startsWith("external_")) {
                    continue;
                }
                Long account = Long.parseLong(participants.get(i).getAccount());
                if (!BuddyManager.getInstance().hasBuddy(account)) {
                    // 查询后刷新
                    CommonHelper.queryBuddyDetailByUserId(MeetingDetailActivity.this, account, new BuddyCallback<List<Buddy>>() {

                        @Override
                        public void onSuccess(List<Buddy> result) {
                            refreshDisplayedParticipants();
                        }

                        @Override
                        public void onFailure(String errorCode, String errorDesc) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Every row uses the single ParticipantItem view type.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position, Object item) {
        return 0;
    }

    /**
     * "external_" accounts have no contact page, so a tip dialog is shown instead.
     */
    @Override
    public void onParticipantSelected(String account) {
        if (account.startsWith("external_")) {
            DialogHelper.showSingleButtonTipDialog(this, getString(R.string.external_member), null, null);
            return;
        }
        MyContactDetail.start(this, account);
    }

    /**
     * Rows report themselves as disabled.
     */
    @Override
    public boolean isItemEnabled(int position) {
        return false;
    }

    @Override
    public ItemHolder createHolder(int position, Object item) {
        return new ParticipantItem(this);
    }

    /**
     * 将会议的详细信息填充到界面上
     */
    public void fillDetails() {
        // Prefixes the title with the cycle marker for cycle meetings.
        titleText.setText(meeting.isCycle() ? "【周期】 " + meeting.getMeetingName() : meeting.getMeetingName());// 加入周期会议标识
        locationText.setText(TextUtils.isEmpty(meeting.getMeetingRoom()) ? getString(R.string.meeting_undetermined) : meeting.getMeetingRoom());
        Date date = new Date(meeting.getExpectedStartTime());
        Date endDate = new Date(meeting.getExpectedEndTime());
        // Builds text in the pattern "yyyy-MM-dd HH:mm-HH:mm <day description>". For example, a
        // meeting from 09:00 to 10:30 shows its date, then "09:00-10:30", then the day
        // description. The date comes from the start time only, so the end time contributes just
        // its hour and minute.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
        StringBuffer formatTime = new StringBuffer();
        formatTime.append(dateFormat.format(date));
        formatTime.append(" " + hourFormat.format(date) + "-");
        formatTime.append(hourFormat.format(endDate));
        formatTime.append(" " + TimeUtils.getDayDescription(MeetingDetailActivity.this, date));
        timeText.setText(formatTime.toString());
        durationLabel.setText(TimeUtils.getDuration(meeting.getExpectedStartTime(), meeting.getExpectedEndTime()));

        // Action "1" shows the first meeting_action entry and "2" the second. Any other value
        // leaves the previous text in place.
        if (meeting.getMeetingAction() != null) {
            String[] action = getResources().getStringArray(R.array.meeting_action);
            if (TextUtils.equals(meeting.getMeetingAction(), "1")) {
                actionText.setText(action[0]);
            } else if (TextUtils.equals(meeting.getMeetingAction(), "2")) {
                actionText.setText(action[1]);
            }
        }

        remarkText.setText(TextUtils.isEmpty(meeting.getMemo()) ? getString(R.string.without_content) : meeting.getMemo());
        if (!TextUtils.isEmpty(meeting.getMemo())) {
            remarkText.setTextIsSelectable(true);
        }
        // Becomes true if the meeting has a summary, files or a cycle. It decides whether
        // relationLayout is shown at the end of this method.
        boolean hasRelation = false;
        if (meeting.isRecordSign()) {
            hasRelation = true;
            summaryLayout.setVisibility(View.VISIBLE);
        } else {
            summaryLayout.setVisibility(View.GONE);
        }
        if (meeting.isFileSign()) {
            hasRelation = true;
            materialLayout.setVisibility(View.VISIBLE);
        } else {
            materialLayout.setVisibility(View.GONE);
        }
        // 文件和循环会议记录都有的话，添加分割线
        if (meeting.isFileSign() && meeting.isCycle()) {
            // The divider appears only when both the material row and the history row are visible.
            findViewById(R.id.meeting_history_split_line).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.meeting_history_split_line).setVisibility(View.GONE);
        }


        // The lists are cleared before rebuilding so that a reload does not duplicate entries.
        participants.clear();
        mustList.clear();
        shouldList.clear();

        ParticipantsBean bean;
        String account, attendStatus;
        // Every joiner goes into exactly one of mustList or shouldList and always into
        // participants. The creator is forced to required with status "Y", whatever the server
        // sent.
        for (int i = 0; i < meeting.joiners.size(); i++) {
            bean = meeting.joiners.get(i);
            account = bean.getAccount();
            attendStatus = bean.getAttendStatus();


            // 标记纪要人
            if (account.equals(meeting.getRecorderWorkNumber())) {
                // Marks every joiner whose account equals the recorder work number.
                bean.setRecorder(true);
            }

            // 确定创建者
            if (account.equals(meeting.getCreatorWorkNumber())) {
                bean.setCreator(true);
                bean.setRequired(true);
                attendStatus = "Y";
            }

            // 分成2个列表，必选、推荐列表
            if (bean.isRequired()) {
                mustList.add(bean);
            } else {
                shouldList.add(bean);
            }

            // The status, including the creator override, is written back to the bean so the grids
            // show it.
            bean.setAttendStatus(attendStatus);
            // The current user's own entry sets the status that drives the reply controls below.
            if (account.equals(AccountManager.getAccount())) {
                myAttendStatus = attendStatus;
                requiredFlag = bean.isRequired() ? "Y" : "N";
            }

            participants.add(bean);
        }
        // Applies only to non-cycle meetings where the user is a joiner. "P" shows the reply
        // choices and the undetermined label and hides the enter button. "Y" hides the choices and
        // lets updateEnterLayout decide. "N" only hides the enter button.
        if (!meeting.isCycle() && myAttendStatus != null) {
            if (myAttendStatus.equals("P")) {
                //未定状态，显示参加选择
                joinerChooseLayout.setVisibility(View.VISIBLE);
                joinSignText.setVisibility(View.VISIBLE);
                joinSignText.setText(getString(R.string.meeting_undetermined));
                enterLayout.setVisibility(View.GONE);
            } else if (myAttendStatus.equals("Y")) {
                //已参加，隐藏参加选择和标签
                joinerChooseLayout.setVisibility(View.GONE);
                joinSignText.setVisibility(View.GONE);
                updateEnterLayout();
            } else if (myAttendStatus.equals("N")) {
                //拒绝
                enterLayout.setVisibility(View.GONE);
            }
        }

        // Rebuilt after the lists are filled, so the first five participants come from this load.
        refreshDisplayedParticipants();
        // 同步创建者信息，更新数据
        Long creatorId = Long.parseLong(meeting.getCreatorWorkNumber());
        // The creator work number is parsed as a long and must be numeric. A creator not yet
        // cached is queried, and the displayed subset is rebuilt on success.
        if (!BuddyManager.getInstance().hasBuddy(creatorId)) {
            // 查询后刷新
            CommonHelper.queryBuddyDetailByUserId(MeetingDetailActivity.this, creatorId,
                    new BuddyCallback<List<Buddy>>() {

                        @Override
                        public void onSuccess(List<Buddy> result) {
                            refreshDisplayedParticipants();
                        }

                        @Override
                        public void onFailure(String errorCode, String errorDesc) {

                        }
                    });
        }
        // 刷新表格
        refreshGrids();
        // 加载纪要人姓名
        loadRecorderName();
        // 隐藏提醒纪要人按钮
        hideRemindRecorder();

        // 周期会议显示周期信息
        if (meeting.isCycle()) {
            // The cycle label indexes duration_time with cycleDuration minus one. For example, "3"
            // selects temp[2], so the value must be a number from 1 to the array length.
            cycleLabel.setVisibility(View.VISIBLE);
            cycleText.setText(formatCycle(meeting.getCycleValue()));

            String[] temp = getResources().getStringArray(R.array.duration_time);
            StringBuffer sb = new StringBuffer();
            sb.append(getString(R.string.cycle_meeting)).append(" ").append(getString(R.string.last)).append(temp[Integer.parseInt(meeting.getCycleDuration()) - 1]);
            cycleLabel.setText(sb.toString());
            joinerChooseLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.VISIBLE);
            // Refreshes the local managers copy that buildCycleParticipants turns into beans.
            cycleManagers.clear();
            if (meeting.getCycleManager() != null && !meeting.getCycleManager().isEmpty()) {
                cycleManagers.addAll(meeting.getCycleManager());
            }
            joinSignText.setVisibility(View.GONE);
            hasRelation = true;
        } else {
            historyLayout.setVisibility(View.GONE);
            cycleLabel.setVisibility(View.GONE);
        }

        // When hasRelation is true the condition short-circuits and the layout is shown. When it
        // is false, hideRemindView runs, hides the remind row and returns false, so the relation
        // layout is hidden.
        if (!(hasRelation || hideRemindView())) {
            relationLayout.setVisibility(View.GONE);
        } else {
            relationLayout.setVisibility(View.VISIBLE);
        }
        // 会议已结束时隐藏参加选择
        long currentTime = System.currentTimeMillis();
        long meetingEndTime = meeting.getExpectedEndTime();
        // Once the expected end time is reached, the reply controls are hidden, even for a "P"
        // status set above.
        if (currentTime >= meetingEndTime) {
            joinerChooseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * BUDDY_INFO_UPDATE 更新状态
     */
    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> hashMap) {
        // Registers a refresh that re-renders both avatar grids under "BUDDY_INFO_UPDATE". The
        // null checks cover the case where the adapters do not exist yet.
        super.bindRefreshTypes(hashMap);
        hashMap.put("BUDDY_INFO_UPDATE", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                if (mustAdapter != null) {
                    mustAdapter.notifyDataSetChanged();
                }
                if (shouldAdapter != null) {
                    shouldAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 3:
                // 修改纪要人
                final SelectorBean selector = (SelectorBean) data.getSerializableExtra("RESULT_ACCOUNT_DATA");
                // A result without a selected user is ignored.
                if (selector == null) {
                    return;
                }
                if (TextUtils.isEmpty("" + selector.getUserId())) {
                    return;
                }
                // The recorder change is sent only after a second confirmation, with the meeting
                // id and the chosen user id as a string. The loading dialog shown here is
                // dismissed in the RecorderChangeEvent handler.
                DialogHelper.showTwoButtonTipDialog(this, getString(R.string.is_modify_recorder), getString(R.string.cancel),
                        getString(R.string.confirm), new DialogHelper.ConfirmListener() {
                            @Override
                            public void onConfirm(String data) {
                                LoadingDialog.show(MeetingDetailActivity.this, getString(R.string.loading));
                                new PairTask(meetingId, "" + selector.getUserId()).execute();
                            }
                        });
                break;
            case 8:// 选择成员回调
                // A non-empty selection replaces the local managers and sends the update for this
                // cycle and meeting. An empty selection only clears the local copy.
                ArrayList<String> members = data.getStringArrayListExtra("RESULT_DATA");
                if (members != null && members.size() > 0) {
                    cycleManagers.clear();
                    for (int i = 0; i < members.size(); i++) {
                        cycleManagers.add(members.get(i));
                    }
                    LoadingDialog.show(this, getString(R.string.loading), false);
                    new UpdateCycleManagerRequest(cycleManagers, meeting.getCycleId(), meeting.getMeetingId()).execute();
                } else {
                    cycleManagers.clear();
                }
                break;
            case 10:// 取消会议回调
                // Request code 10 is used by both cancel paths. A successful cancel closes the
                // detail screen.
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly instead of deferring to the superclass handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent runs before the views are bound. findViews must precede bindListeners and
        // initMoreButton, and initMoreButton must precede showUserGuide.
        setContentView(R.layout.activity_meeting_detail);
        readIntent();
        findViews();
        initMaterials();
        initLists();
        bindListeners();
        initMoreButton();
        showUserGuide();
        // Registration comes after the views, lists and adapters are set up, so all handlers can
        // rely on them; the request starts only then, so a fast answer (GetMeetingEvent) is not
        // posted before this activity listens.
        EventBus.getDefault().register(this);
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering results to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * event
     */
    public void onEventMainThread(MeetingModifyEvent event) {
        // Only successful MODIFY events trigger a reload. A non-empty meeting id in the event
        // replaces the current id first, so the reload fetches that meeting.
        if (event.type == MeetingModifyEvent.ModifyType.MODIFY) {
            if (event.success) {
                if (!TextUtils.isEmpty(event.meetingId)) {
                    meetingId = event.meetingId;
                }
                loadData();
            }
        }
    }

    public void onEventMainThread(FileListEvent event) {
        // Dismisses any loading dialog on both success and failure.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        if (event.success) {
            // Replaces the materials with the fetched files. The count text uses the same size,
            // for example 3 files show "3".
            materials.clear();
            materialCountText.setText(Integer.toString(event.files.size()));

            for (int i = 0; i < event.files.size(); i++) {
                materials.add(event.files.get(i));
            }
        } else {
            Toast.makeText(this, getString(R.string.get_data_failed), Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(AttachPreviewEvent event) {
        // The loading dialog is dismissed first, even when the result is then dropped because the
        // screen is not in front.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        if (!ActivityChecker.isForeground("com.ixvelor.sfim.meeting.activity.MeetingDetailActivity")) {//页面不在前台时不处理
            return;
        }
        if (event.success && event.urls.size() > 0) {
            String[] urlString = new String[event.urls.size()];
            // Each preview URL is appended to the current operator's base address and the preview
            // endpoint. All pages then open together in the photo viewer.
            for (int i = 0; i < event.urls.size(); i++) {
                urlString[i] = CurrentOperatorHolder.current.getBamsBase() + "/rest/nmeeting/notifications/previewAtt?url=" + event.urls.get(i);
            }
            PhotoViewActivity.start(MeetingDetailActivity.this, urlString, 3);
        } else {
            String text;
            // Codes other than the three listed fall back to the generic failure text. A null code
            // shows the file-load failure text.
            if (event.code != null) {
                if (TextUtils.equals(event.code, "600")) {
                    //不支持的文件格式
                    text = getString(R.string.unsupport);
                } else if (TextUtils.equals(event.code, "601")) {
                    //文件加载失败
                    text = getString(R.string.filefailed);
                } else if (TextUtils.equals(event.code, "602")) {
                    //服务异常
                    text = getString(R.string.exception_service);
                } else {
                    //获取数据失败
                    text = getString(R.string.get_data_failed);
                }
            } else {
                text = getString(R.string.filefailed);
            }
            Toast.makeText(MeetingDetailActivity.this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 回复会议回调
     */
    public void onEventMainThread(final JoinMeetingEvent event) {
        // The branch depends on replyType, set by the button that started the reply. "Y" updates
        // the screen and marks the user as attending. "P" only shows a toast and leaves the
        // choices visible. Any other value removes the meeting's calendar event through
        // MeetingNotifier and closes the screen.
        if (event.success) {
            // 消息置为已读
            if (!TextUtils.isEmpty(msgId)) {
                // Only replies started from a message have a msgId to mark as read.
                MessageStore.getInstance(this).markMessageRead(msgId);
                //通知消息列表更新
                EventBus.getDefault().post(new OpenEvent());
                JSONArray jsonArray = new JSONArray();
                jsonArray.add(msgId);
                EventBus.getDefault().post(new OpenEvent());
            }
            if (replyType.equals("Y")) {
                //修改参加标签状态
                joinerChooseLayout.setVisibility(View.GONE);
                joinSignText.setVisibility(View.GONE);

                DialogHelper.showFinishedDialogWithConfirm(this, R.drawable.finished, getString(R.string.accept_meeting_success), (DialogHelper.ConfirmListener) null);

                updateEnterLayout();
                updateMyStatus();
            } else if (replyType.equals("P")) {
                ToastUtil.show(this, getString(R.string.undete_success));
            } else {
                joinerChooseLayout.setVisibility(View.GONE);
                MeetingNotifier.deleteEvent(this, meeting);
                finish();
            }
        } else {
            ToastUtil.show(this, getString(R.string.get_data_failed));
        }
    }

    /**
     * 获取会议用户标识后进入会议
     */
    public void onEventMainThread(QsUserIdEvent event) {
        // For an online join, the returned user id is saved under the "meeting" preferences as
        // "userId". For a phone join, a successful non-empty user id opens ConferenceCallsActivity
        // with the creator number, meeting id, user id and role. The role is "1" for a cycle
        // manager and "0" otherwise. The other phone outcomes show the failure toast.
        if (!phoneMeeting) {
            String userId = event.userId;
            JSONObject onLine = meeting.getMeetingOnline();
            PreferenceUtil.putString(MeetingDetailActivity.this, "meeting", "userId", userId);
            String pCode = onLine.getString("pcode");
        } else {
            if (event.success) {
                if (!TextUtils.isEmpty(event.userId)) {
                    String userId = event.userId;
                    String role = isCycleManager(AccountManager.getAccount()) ? "1" : "0";
                    Intent intent = new Intent(this, ConferenceCallsActivity.class);
                    String workNum = meeting.getCreatorWorkNumber();
                    String meetingId = meeting.getMeetingId();
                    intent.putExtra("workNum", workNum);
                    intent.putExtra("meetiongId", meetingId);
                    intent.putExtra("userID", userId);
                    intent.putExtra("role", role);
                    startActivity(intent);
                    //关闭加载框
                    LoadingDialog.dismiss();
                } else {
                    //关闭加载框
                    LoadingDialog.dismiss();
                    ToastUtil.show(this, R.string.enter_meeting_failed);
                }
            } else {
                //关闭加载框
                LoadingDialog.dismiss();
                ToastUtil.show(this, R.string.enter_meeting_failed);
            }

        }

    }

    /**
     * 提醒纪要人的结果
     */
    public void onEventMainThread(RemindEvent event) {
        // A message from the server takes precedence over the default success or failure text.
        // Success also marks the meeting as reminded and hides the remind button.
        LoadingDialog.dismiss();
        String prompt;
        if (event.success) {
            meeting.setRemindRecorder(true);
            hideRemindRecorder();
            if (!TextUtils.isEmpty(event.message)) {
                prompt = event.message;
            } else {
                prompt = getString(R.string.remind_recorder_success);
            }
        } else {
            if (!TextUtils.isEmpty(event.message)) {
                prompt = event.message;
            } else {
                prompt = getString(R.string.remind_recorder_failed);
            }
        }
        ToastUtil.show(this, prompt);
    }

    public void onEventMainThread(RemindViewStateEvent event) {
    }

    /**
     * 纪要人变更结果
     */
    public void onEventMainThread(RecorderChangeEvent event) {
        // On success, the recorder is updated locally: field, flags and name. The meeting is then
        // reloaded without opening the attendee selector. A failure toast is shown only while this
        // screen is in front, and a success without a recorder id does nothing beyond dismissing
        // the loading dialog.
        LoadingDialog.dismiss();
        if (event.success) {
            if (event.recorderId != null) {
                meeting.setRecorderWorkNumber(event.recorderId);
                setRecorderFlag(event.recorderId);
                loadRecorderName();
                reloadAfterEdit(false);
            }
        } else {
            if (ActivityChecker.isForeground(tag)) {
                ToastUtil.show(this, getString(R.string.try_again));
            }
        }
    }

    /**
     * A non-empty member list replaces participants. The recorder may fall back to the creator,
     * confirmed flags are reset, the displayed subset is rebuilt, and meeting.attendeeUser is
     * rewritten with the new accounts. Empty or failed results change nothing.
     */
    public void onEventMainThread(MemberListChangeEvent event) {
        if (event.success) {
            if (event.members != null && event.members.size() > 0) {
                participants.clear();
                participants.addAll(event.members);
                checkRecorder(event.members);
                clearConfirmed();
                refreshDisplayedParticipants();
                meeting.attendeeUser.clear();
                for (int i = 0; i < participants.size(); i++) {
                    ParticipantsBean bean = participants.get(i);
                    meeting.attendeeUser.add(bean.getAccount());
                }
            }
        }
    }

    public void onEventMainThread(MeetingSubmitEvent event) {
        if (event.success) {
            // A successful submit reloads the meeting to show the saved state.
            loadData();
        }
    }

    public void onEventMainThread(ConfirmMeetingEvent event) {
        if (event.success) {
            // Only logs success. Nothing on screen changes.
            Log.d(tag, "ConfirmSummaryEvent event.success");
        }
    }

    /**
     * 修改周期会议管理员
     */
    public void onEventMainThread(UpdateCycleManagerEvent event) {
        // Reports the manager update result with a success or failure toast.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        Toast.makeText(this, event.success ? "修改成功" : "修改失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取会议结果
     */
    public void onEventMainThread(GetMeetingEvent event) {
        // Stores the meeting and fills the screen. When the event reports no embedded files, the
        // list is requested separately. Otherwise the embedded list replaces materials, but only
        // when it is non-empty.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        if (event.success) {
            meeting = event.meeting;
            if (!event.hasFiles) {
                new FileListRequest(meetingId).execute();
            } else {
                if (meeting.getFileList() != null && meeting.getFileList().size() > 0) {
                    materials.clear();
                    materialCountText.setText(Integer.toString(meeting.getFileList().size()));
                    for (int i = 0; i < meeting.getFileList().size(); i++) {
                        materials.add(meeting.getFileList().get(i));
                    }
                }
            }
            // fillDetails must run before loadParticipantNames because it rebuilds participants
            // from the joiners.
            fillDetails();
            loadParticipantNames();
            // 刷新更多菜单
            invalidateOptionsMenu();
            // 需要时跳到参会人选择界面
            if (pendingEnter) {
                // Opens the selector requested by an attendee-row tap, then clears the flag so
                // later reloads do not reopen it.
                goAttendeeSelect();
                pendingEnter = false;
            } else if (!loadedOnce) {
                loadedOnce = true;
            }
            //统计会议详情页加载耗时
            Analytics.onEventParam("sfim_property_statistics", "sfim_property_enter_meeting_detail", String.valueOf(System.currentTimeMillis() - requestTime));
        } else {
            Toast.makeText(this, getString(R.string.get_data_failed), Toast.LENGTH_SHORT).show();
        }
        // meeting stays null only if no load has ever succeeded or the event carried no meeting.
        // The clicks that depend on it are then disabled. A failed reload after an earlier success
        // keeps the old meeting.
        if (meeting == null) {
            ToastUtil.show(this, getString(R.string.data_err));
            disableClicks();
        }
    }

    @Override
    public void onPermissionGranted(String permission) {

        // Runs after each granted permission. The re-check requests whatever is still missing and
        // starts the internet join only once both are held.
        if (checkPermissions()) {
            joinByInternet();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The remind row is hidden again each time the screen returns to the foreground.
        hideRemindView();
    }
}
