/*
 * Runs a team chat screen on top of the shared message activity. Each resume loads the team, from
 * the local cache or else from the server, and applies it to the title, the input controls, the
 * watermark layer and the action bar. It also queries the member list in the background, which
 * updates the manager flag, buddy details, the generated team avatar and the subtitle that counts
 * other-company members. An announcement dialog opens when the stored hash of the team
 * announcement no longer matches the current one, and the hash is saved again when the dialog is
 * dismissed. Audio and video calls go through a bottom menu, a permission request and a member
 * selector, and end in a call started from onActivityResult.
 */
package com.ixvelor.sfim.session.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.media.picker.util.ImagePickerUtils;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.imageview.GroupHeadImageView;
import com.ixvelor.sfim.common.ui.layerview.TopLayerView;
import com.ixvelor.sfim.common.util.convert.FileListParser;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.core.item.ContactIdFilter;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.favor.FavorUtil;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.ixvelor.sfim.session.menu.MessageMenuHelper;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.team.activity.AdvancedTeamCreateAnnounceActivity;
import com.ixvelor.sfim.team.activity.AdvancedTeamInfoActivity;
import com.ixvelor.sfim.team.activity.NormalTeamInfoActivity;
import com.ixvelor.sfim.team.model.ATBean;
import com.ixvelor.sfim.team.model.ATCacheManager;
import com.ixvelor.sfim.team.model.TeamAnnouncement;
import com.ixvelor.sfim.team.helper.NoteHelper;
import com.ixvelor.sfim.utils.PreferenceUtil;
import com.solrodor.sfexpressapp.UploadAvatarTask;
import com.zenrinex.avchat.AVChatManager;
import com.zenrinex.baselibrary.dialog.BottomMenuDialog;
import com.zenrinex.baselibrary.model.SessionContext;
import com.zenrinex.timeline.recall.MessageRecaller;
import com.zenrinex.timeline.ui.fragment.DoMarkFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import evvirel.commons.ui.PermissionRequest;
import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.ui.async.AsyncTaskRunner;
import evvirel.commons.util.Logger2;

public class TeamMessageActivity extends AbsMessageActivity implements MessageMenuHelper.ItemListener {

    /**
     * The current team, or null until the first load. updateTeam treats null as the first update
     * and builds the panel items only then.
     */
    private Team team;

    /**
     * True when the current user's member type is Owner or Manager. It is set only after the
     * member query succeeds, and it decides whether the announcement opens for editing or for
     * reading.
     */
    private boolean isManager = false;

    private TopLayerView topLayer;

    private View invalidTeamTip;

    private FrameLayout listContainer;

    /**
     * Set by the team observer before it calls updateTeam, so only remote changes can pop the
     * announcement dialog from there. It is never reset to false.
     */
    private boolean teamUpdated = false;

    /**
     * Keeps its last value when the team's server extension has no watermark key, and starts as
     * visible.
     */
    private boolean waterMarkVisible = true;
    /**
     * Time stamped into the intent by start(). initViews reports the time elapsed since then to
     * analytics.
     */
    private long startTime;

    /**
     * Built once by showAnnounceDialog and reused afterwards. Its content text is refreshed
     * through announceHandler.
     */
    private AlertDialog announceDialog;
    private MessageMenuHelper popupMenu;
    private boolean announceFlag = false;

    /**
     * Chosen when the call permissions are granted, and handed to AVChatManager once the member
     * selector returns.
     */
    private AVChatType avChatType;

    private List<TeamAnnouncement> announceList;

    @Override
    protected int getLayoutId() {
        return R.layout.message_activity;
    }

    @Override
    protected void parseIntent() {
        // The team id arrives as the "account" extra, and it serves as sessionId for every team,
        // member and preference lookup in this class.
        Intent intent = getIntent();
        sessionId = intent.getStringExtra("account");
        startTime = intent.getLongExtra("curTime", 0);

        Bundle bundle = intent.getExtras();
        // An optional "msgAnchor" extra holds the message that the list should anchor to.
        if (bundle.containsKey("msgAnchor")) {
            anchorMessage = (IMMessage) bundle.getSerializable("msgAnchor");
        }

        // The session context is registered with AVChatManager so that calls started here belong
        // to this team session.
        sessionManager = new SessionContext(this, sessionId, SessionTypeEnum.Team, this);
        AVChatManager.getInstance().setSession(sessionManager);
    }

    private SessionContext sessionManager;

    /**
     * Called on every resume. The team half uses the cache first and the server second; the member
     * half always runs a fresh background query.
     */
    private void loadTeamInfo() {
        // load local
        Team t = TeamManager.getInstance().getTeam(sessionId);
        if (t != null) {
            updateTeam(t);

            // The announcement check runs only after updateTeam, because isAnnounceChanged depends
            // on the announceList that updateTeam parses.
            showAnnounceIfChanged();
        } else {
            // fetch from server
            NIMClient.getService(TeamService.class)
                    .queryTeam(sessionId)
                    .setCallback(new RequestCallback<Team>() {
                        @Override
                        public void onSuccess(Team t) {
                            if (t != null) {
                                // save
                                TeamManager.getInstance().updateTeam(t);
                                updateTeam(t);

                                showAnnounceIfChanged();
                            } else {
                                // A null team, a failure code or an exception all end in the same
                                // toast, which then closes the screen.
                                showTeamLoadError();
                            }
                        }

                        @Override
                        public void onFailed(int i) {
                            showTeamLoadError();
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            showTeamLoadError();
                        }
                    });
        }

        // 团队成员
        AsyncTaskRunner.launch(this, new AsyncCallback<List<TeamMember>>() {
            @Override
            public Object doInBackground(AsyncProgress<List<TeamMember>> progress) {
                return NimServices.queryMembers(sessionId, progress);
            }

            @Override
            public void onError(Throwable e) {
                Logger2.error(TeamMessageActivity.class, "query member list failed.", e);
            }

            @Override
            public void onSuccess(List<TeamMember> ms) {
                TeamManager.getInstance().setMembers(sessionId, ms);

                // Collects members who are not yet known buddies, so that their details can be
                // fetched and their names shown.
                List<TeamMember> strangerList = new ArrayList<>();
                for (TeamMember m : ms) {
                    if (!BuddyManager.getInstance().hasBuddy(m.getAccount())) {
                        strangerList.add(m);
                    }
                    // 查找当前登录用户是否为群主或管理员
                    if (m.getAccount().equals(AccountManager.getCurrentUser().accid)) {
                        TeamMemberType teamAuthType = m.getType();
                        if (teamAuthType == TeamMemberType.Owner || teamAuthType == TeamMemberType.Manager) {
                            isManager = true;
                        } else {
                            isManager = false;
                        }
                    }
                }

                // The async result can arrive after the activity is gone, and the buddy query
                // needs a live context.
                if (!isDestroyed()) {
                    fetchBuddyInfo(strangerList);
                }

                updateTeamAvatar(ms);
                updateOtherCompanySubtitle(ms);
            }
        });
    }

    private void showTeamLoadError() {
        Toast.makeText(TeamMessageActivity.this, "获取群信息失败!", Toast.LENGTH_SHORT).show();
        // Closes the screen, because the chat cannot work without a team.
        finish();
    }

    /**
     * Shows the dialog, if one can be built, and posts message 0 so that its content text is
     * refreshed from announceList.
     */
    private void showAnnounceIfChanged() {
        if (isAnnounceChanged()) {
            showAnnounceDialog();

            if (announceDialog != null) {
                if (!announceDialog.isShowing()) {
                    announceDialog.show();
                }
                announceHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Stores the hash of the current announcement under "pre_announce" plus the team id. Nothing
     * is written when the announcement is empty, so the previous hash stays.
     */
    private void saveAnnounceHash () {
        String announceForKey = null;
        Team team = TeamManager.getInstance().getTeam(sessionId);
        if (!TextUtils.isEmpty(team.getAnnouncement())) {
            int hashcode = team.getAnnouncement().hashCode();
            announceForKey = "pre_announce" + sessionId;
            PreferenceUtil.putString(this, AppPreferences.getSettingFileName(), announceForKey,  String.valueOf(hashcode));
        }
    }

    /**
     * On the first visit there is no stored hash. It records the current hash, or "NULL" when
     * there is no announcement, and reports no change, so a first-time viewer gets no popup. After
     * that it compares the stored string with the hash of the current text. For example, stored
     * "12345" against a current hash of 67890 reports a change.
     */
    private boolean isAnnounceChanged() {
        String prevHashCode = null;
        String announceForKey = "pre_announce" + sessionId;
        prevHashCode = PreferenceUtil.getString(this, AppPreferences.getSettingFileName(), announceForKey);
        Team team = TeamManager.getInstance().getTeam(sessionId);

        if (TextUtils.isEmpty(prevHashCode)) {
            if (team.getAnnouncement() != null) {
                String announceHashCode = String.valueOf(team.getAnnouncement().hashCode());
                PreferenceUtil.putString(this, AppPreferences.getSettingFileName(), announceForKey, announceHashCode);
            } else {
                PreferenceUtil.putString(this, AppPreferences.getSettingFileName(), announceForKey, "NULL");
            }
            return false;
        } else {
            // With no parsed announcements there is nothing to show, so this counts as unchanged
            // whatever the hashes say.
            if (announceList == null || announceList.isEmpty()) {
                return false;
            }
            String currHashcode = String.valueOf(team.getAnnouncement().hashCode());
            return !TextUtils.equals(prevHashCode,currHashcode);
        }
    }

    /**
     * Recomputes the subtitle from the cached members, and queries and caches them only when the
     * cache is empty.
     */
    private void loadTeamMembers() {
        List<TeamMember> list = TeamManager.getInstance().getMembers(sessionId);
        if (list != null && !list.isEmpty()) {
            updateOtherCompanySubtitle(list);
        } else {
            AsyncTaskRunner.launch(this, new AsyncCallback<List<TeamMember>>() {
                @Override
                public Object doInBackground(AsyncProgress<List<TeamMember>> progress) {
                    return NimServices.queryMembers(sessionId, progress);
                }

                @Override
                public void onError(Throwable e) {
                    Logger2.error(TeamMessageActivity.class, "query member list failed.", e);
                }

                @Override
                public void onSuccess(List<TeamMember> ms) {
                    TeamManager.getInstance().setMembers(sessionId, ms);
                    updateOtherCompanySubtitle(ms);
                }
            });
        }
    }

    private boolean isAdvancedTeam() {
        return team != null && team.getType() == TeamTypeEnum.Advanced;
    }

    private boolean isSelfCreatedTeam () {
        return team != null && TeamManager.getInstance().isSelfCreated(team);
    }

    /**
     * Applies a new team snapshot. The old and new announcement texts are captured before the
     * field is replaced, so a remote edit can be detected. Null texts count as "" for the
     * comparison.
     */
    private void updateTeam(final Team t) {
        if (t == null) {
            return;
        }

        String oldAnnouncement = "";
        if (team != null && team.getAnnouncement() != null) {
            oldAnnouncement = team.getAnnouncement();
        }
        String newAnnouncement = "";
        if (t.getAnnouncement() != null)
            newAnnouncement = t.getAnnouncement();

        // Must be read before the assignment below, because loadPanelItems has to run only on the
        // very first snapshot.
        boolean isFirstUpdate = team == null;

        team = t;

        // config panel
        if (isFirstUpdate) {
            loadPanelItems();
        }

        String tn = getResources().getString(R.string.team);
        int memberCount = 0;

        if (team != null) {
            if (TextUtils.isEmpty(team.getName()) == false) {
                tn = team.getName();
            }
            memberCount = team.getMemberCount();

            // A self-created team shows one member fewer. For example, a team named Sales with 10
            // members shows "Sales(9人)".
            if (TeamManager.getInstance().isSelfCreated(team)) {
                memberCount--;
            }
        }

        setTitle(tn + "(" + memberCount + "人)");

        // The invalid-team tip shows when the user is no longer in the team. In that case the
        // branch below also disables every input control.
        invalidTeamTip.setVisibility(team.isMyTeam() ? View.GONE : View.VISIBLE);

        // Keeps at most 5 parsed announcements. Index 0 is the one shown in the dialog and opened
        // from onMenuItemPicked.
        announceList = NoteHelper.parseNotes(team.getAnnouncement(), 5);

        // Input controls are re-enabled here, because a later snapshot can restore membership
        // after an earlier one disabled them.
        if (team.isMyTeam()) {
            audioMessageButton.setClickable(true);
            keyboardButton.setClickable(true);
            inputEdit.setVisibility(View.VISIBLE);
            emojiButton.setClickable(true);
            sendMessageButton.setClickable(true);
            moreButton.setClickable(true);

            // 远程的群公告的变化.
            if (teamUpdated && !oldAnnouncement.equals(newAnnouncement)) {
                String sessionCreateID = TeamManager.getInstance().getTeam(sessionId).getCreator();
                // The team creator gets no popup for the announcement change. Returning here also
                // skips the watermark, nick and action bar refresh below.
                if (TextUtils.equals(sessionCreateID, AccountManager.getCurrentUser().accid)) {
                    return;
                }

                showAnnounceDialog();

                if (announceDialog != null) {
                    if (!announceDialog.isShowing()) {
                        announceDialog.show();
                    }
                    announceHandler.sendEmptyMessage(0);
                }
            }
        } else {
            textMessageLayout.setClickable(false);
            audioMessageButton.setClickable(false);
            keyboardButton.setClickable(false);
            inputEdit.setVisibility(View.GONE);
            emojiButton.setClickable(false);
            sendMessageButton.setClickable(false);
            moreButton.setClickable(false);
        }

        updateWaterMark(team);
        updateTeamNick(team);
        addActionBarButtons();
    }

    private void updateWaterMark(Team t) {
        // Reads the field rather than the parameter. Both hold the same team when called from
        // updateTeam.
        Map<String, String> map = TeamManager.getInstance().parseExtServer(team);
        if (map.containsKey("waterMarkConfig")) {
            // Only the value "1" makes the layer visible. Any other value hides it.
            waterMarkVisible = "1".equals(map.get("waterMarkConfig"));
        }
        topLayer.setVisibility(waterMarkVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Counts members whose extension carries a userId, a companyId and a domain that
     * AccountManager reports as another company. A count of zero clears the subtitle.
     */
    private void updateOtherCompanySubtitle(List<TeamMember> ms) {
        int count = 0;
        for (TeamMember m : ms) {
            if (m == null) {
                continue;
            }

            Map<String, Object> ext = m.getExtension();
            if (ext == null || ext.isEmpty()) {
                continue;
            }

            String userId = (String) ext.get("userId");
            if (TextUtils.isEmpty(userId)) {
                continue;
            }

            String companyIdText = (String) ext.get("companyId");
            if (TextUtils.isEmpty(companyIdText)) {
                continue;
            }

            // companyId is stored as text in the extension and is parsed as a decimal long before
            // the domain check.
            Long companyID = Long.parseLong(companyIdText);
            String account = (String) ext.get("domain");
            if (AccountManager.isOtherCompanyDomain(account, companyID)) {
                count++;
            }
        }

        setSubTitle(count > 0 ? String.format(getString(R.string.team_subtitle_tip), count) : "");
    }

    /**
     * Pairs with onCreate and onDestroy, so both listeners live exactly as long as the activity.
     */
    private void registerTeamObservers(boolean register) {
        if (register) {
            TeamManager.getInstance().addTeamListener(teamListener);
            TeamManager.getInstance().addMemberListener(teamMemberListener);
        } else {
            TeamManager.getInstance().removeTeamListener(teamListener);
            TeamManager.getInstance().removeMemberListener(teamMemberListener);
        }
    }

    /**
     * Keeps the user's nickname in this team equal to their account name. It sends an update only
     * when a member record exists and the names differ. The result is only logged.
     */
    private void updateTeamNick(Team team) {
        if (team == null) {
            return;
        }
        String userNick = AccountManager.getCurrentUser().name;
        TeamMember selfTeamMember = TeamManager.getInstance().getTeamMember(team.getId(), AccountManager.getCurrentUser().accid);

        if (selfTeamMember != null && !TextUtils.isEmpty(userNick)) {
            if (!userNick.equals(selfTeamMember.getTeamNick())) {
                NIMClient.getService(TeamService.class).updateMyTeamNick(team.getId(),
                        userNick)
                        .setCallback(new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void v) {
                                Log.i("MessageActivity", "updateMyTeamNick onSuccess");
                            }

                            @Override
                            public void onFailed(int code) {
                                Log.i("MessageActivity", "updateMyTeamNick onFailed");
                            }

                            @Override
                            public void onException(Throwable exception) {
                                Log.i("MessageActivity", "updateMyTeamNick onException");
                            }
                        });
            }
        }
    }

    /**
     * Generates a team avatar only when no avatar URL is stored for this team. A local avatar file
     * is uploaded as is; otherwise a member grid is rendered and uploaded.
     */
    private void updateTeamAvatar(List<TeamMember> ms) {
        String tid = this.sessionId;
        // 已经设置了,不需要修改
        String avatar = FavorUtil.getTeamAvatarUrlByTeamId(this, tid);
        if (!TextUtils.isEmpty(avatar)) {
            return;
        }

        if (ImagePickerUtils.hasAvatarFile(tid)) {
            uploadTeamAvatar(ImagePickerUtils.getAvatarFile(tid));
        } else {
            setAvatarView(ms);
        }
    }

    private void setAvatarView(List<TeamMember> ms) {
        uploadViewAsAvatar(createAvatarView(ms));
    }

    // 将头像视图渲染成图片后上传
    private void uploadViewAsAvatar(View view) {
        Bitmap bitmap = ImagePickerUtils.captureView(view);
        if (bitmap == null) {
            return;
        }
        uploadTeamAvatar(ImagePickerUtils.saveAvatarBitmap(bitmap, sessionId));
    }

    private View createAvatarView(List<TeamMember> ms) {
        GroupHeadImageView avatarView = new GroupHeadImageView(this);
        int width = (int)getResources().getDimension(R.dimen.favor_headavatar_width);
        int height = (int)getResources().getDimension(R.dimen.favor_headavatar_height);
        // The view is never attached to a window, so it is measured and laid out by hand before it
        // can be drawn into a bitmap.
        avatarView.measure(View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY));
        avatarView.layout(0, 0, width, height);

        // 用户列表可能为空
        if (ms == null || ms.isEmpty()) {
            avatarView.showDefaultAvatars();
        } else {
            avatarView.setMembers(ms);
        }
        return avatarView;
    }

    /**
     * Starts the upload of the file as the team avatar, and skips a null file.
     */
    private void uploadTeamAvatar(File file) {
        if (null == file) {
            return;
        }
        UploadAvatarTask task = new UploadAvatarTask(TeamMessageActivity.this);
        task.execute(file, sessionId);
    }

    /**
     * Holds the team id through the outer field, so it can pick this team out of batch updates.
     */
    TeamManager.TeamObserver teamListener = new TeamManager.TeamObserver() {
        @Override
        public void onTeamUpdated(Team team) {
            // Single-team updates are only logged. Refreshes come from the batch callback below.
            Logger2.debug(TeamMessageActivity.class, "onRemoveTeam");
        }

        @Override
        public void onTeamsUpdated(List<Team> teams) {
            // Updates that arrive before the first load are ignored, because there is no id to
            // match them against.
            if (team == null) {
                return;
            }

            for (Team t : teams) {
                if (t.getId().equals(team.getId())) {
                    // Marks this snapshot as remote, so that updateTeam may show the announcement
                    // dialog when the text changed.
                    teamUpdated = true;

                    updateTeam(t);
                    loadTeamMembers();
                    break;
                }
            }
        }
    };

    TeamManager.TeamMemberObserver teamMemberListener = new TeamManager.TeamMemberObserver() {
        @Override
        public void onMembersUpdated(List<TeamMember> ms) {
            // The list is redrawn so that changed member data, such as nicknames, shows on the
            // messages. The subtitle is then recomputed.
            notifyAdapterChanged();
            loadTeamMembers();
        }

        @Override
        public void onMembersRemoved(List<TeamMember> ms) {
            loadTeamMembers();
        }
    };

    /**
     * Queries at most 300 stranger accounts in one batch. For example, 450 strangers lead to one
     * query for the first 300, and the remaining 150 are not queried in this pass.
     */
    private void fetchBuddyInfo(List<TeamMember> members) {
        if (members == null) {
            return;
        }

        if (members.isEmpty()) {
            return;
        }

        int count = members.size();
        BuddyManager bm = BuddyManager.getInstance();

        List<String> users = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            TeamMember m = members.get(i);
            // Checked again per member, because the list may have been built before other buddies
            // were cached.
            if (!bm.hasBuddy(m.getAccount())) {
                users.add(m.getAccount());
                if (users.size() == 300) {
                    queryBuddyDetails(users);
                    return;
                }
            }
        }

        if (!users.isEmpty()) {
            queryBuddyDetails(users);
        }
    }

    /**
     * Wraps each accid in its own condition object and sends one request. On success only the
     * adapter is refreshed, so the shown names pick up the new buddy data.
     */
    private void queryBuddyDetails (List<String> users) {
        GetBuddyDetailByAccidParams params = new GetBuddyDetailByAccidParams();
        List<GetBuddyDetailByAccidParams.Conditions> data = new ArrayList<>();
        for (String accid : users) {
            GetBuddyDetailByAccidParams.Conditions condition = new GetBuddyDetailByAccidParams.Conditions();
            condition.accid = accid;
            data.add(condition);
        }

        params.data = data;
        CommonHelper.queryBuddyDetailByAccid(this, params, new BuddyCallback<List<Buddy>>() {
            @Override
            public void onFailure(String errCode, String errMsg) {
                Logger2.debug(TeamMessageActivity.class, "get buddy detail by accid failed code " + errCode);
            }

            @Override
            public void onSuccess(List<Buddy> buddyList) {
                // notify adapter dataset changed
                notifyAdapterChanged();
            }
        });
    }

    /**
     * Builds the dialog once from the first parsed announcement. Later calls return at once, so
     * the header with creator and date keeps the values from when the dialog was built.
     */
    private void showAnnounceDialog () {
        if (announceList == null || announceList.isEmpty()) return;

        if (announceDialog != null) {
            return;
        }
        RelativeLayout alertView = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.team_message_announce_dialog_new, null);

        TextView announcer = (TextView) alertView.findViewById(R.id.tv_publish); // 公告发布者
        TextView announcerContent = (TextView) alertView.findViewById(R.id.tv_announce_content); // 公告内容
        TextView know = (TextView) alertView.findViewById(R.id.announce_know); // 知道了

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alertView);
        builder.setCancelable(true);
        // Cancelable, so a back press or outside touch also dismisses it, and that dismissal saves
        // the hash as well.
        announceDialog = builder.create();

        TeamAnnouncement ta = announceList.get(0);
        announcer.setText(BuddyManager.getInstance().getDisplayName(ta.getCreator())
                + ' ' + String.format(getString(R.string.announce_publish), TimeUtils.format(ta.getTime(), "yyyy-MM-dd")));
        announcerContent.setText(ta.getContent());
        announcerContent.setMovementMethod(new ScrollingMovementMethod());
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                announceDialog.dismiss();
            }
        });

        announceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Saving on dismiss marks the shown announcement as seen, so isAnnounceChanged
                // stays false until the text changes again.
                saveAnnounceHash();
            }
        });
    }

    /**
     * Message 0 rewrites the dialog's content text from the first parsed announcement. The message
     * is sent only after show() and runs on the main looper, so the dialog's views exist by then.
     */
    private Handler announceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                TextView announcerContent = (TextView) announceDialog.findViewById(R.id.tv_announce_content); // 公告内容
                TeamAnnouncement ta = announceList.get(0);
                announcerContent.setText(ta.getContent());
            }
        }

    };

    @Override
    protected void onPanelsReady() {
        // Builds and shows the audio/video picker each time the panels report ready. Items are
        // string resource ids, and the chosen id comes back as the value.
        super.onPanelsReady();
        // 启动音视频按钮
        new BottomMenuDialog(this).setLayoutRes(R.layout.avchat_select_bottom_menu_item)
                .setItems(R.string.audio_conference, R.string.video_conference)
                .setIcons(R.drawable.audio_icon, R.drawable.video_icon)
                .setOnItemSelectedListener(new BottomMenuDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final Integer value) {
                        if (team == null) {
                            return;
                        }

                        // A call is attempted only when AVChatManager does not block it for this
                        // team. The current user's manager status in the team is passed along.
                        if (!AVChatManager.getInstance().isCallBlocked(TeamMessageActivity.this, team.getId(),
                                team.getName(), TeamManager.getInstance().isManager(team.getId(), AccountManager.getCurrentUser().accid))) {
                            requestPermissionsIfNeeded(new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA },
                                    new PermissionRequest() {
                                        @Override
                                        public void onPermissionGranted() {
                                            // The value is the selected item's string resource id.
                                            // An id that matches neither item leaves avChatType as
                                            // it was and opens no selector.
                                            if (value == R.string.video_conference)
                                                avChatType = AVChatType.VIDEO;
                                            else if (value == R.string.audio_conference)
                                                avChatType = AVChatType.AUDIO;
                                            else
                                                return;

                                            startSelectMembers();
                                        }

                                        @Override
                                        public void showSettingsDialog(Context context, String title, List<String> rejects) {
                                            // The pending call is cancelled when permissions are
                                            // refused, before the settings prompt is shown.
                                            AVChatManager.getInstance().cancelCall();
                                            super.showSettingsDialog(context, title, rejects);
                                        }
                                    });
                        }
                    }
                }).build().show();
    }

    /**
     * Opens the multi-select member picker for this team with request code 4096, allowing 1 to 8
     * selections. The filter is built from a list holding only the current user's accid.
     */
    private void startSelectMembers() {
        ContactFrameActivity.Option advancedOption = new ContactFrameActivity.Option();
        advancedOption.isMulti = true;
        advancedOption.teamID = sessionId;
        advancedOption.isLimitMax = true;
        advancedOption.maxCount = 8;
        advancedOption.minCount = 1;
        advancedOption.minSelectedTip = getString(R.string.avchat_not_start_with_less_member);

        final List<String> accidList = new ArrayList<>();
        accidList.add(AccountManager.getCurrentUser().accid);
        advancedOption.itemFilter = new ContactIdFilter(accidList, true);

        ContactFrameActivity.startSelector(this, 4096,
                getString(R.string.avchat_select), advancedOption);
    }

    @Override
    protected boolean canForwardMessage(IMMessage message) {
        // Forwarding is allowed only while the team is loaded and the user is still a member.
        return super.canForwardMessage(message) && (team != null && team.isMyTeam());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 4096 is the call member picker. Any result other than OK cancels the pending
        // call.
        if (requestCode == 4096) {
            if (resultCode != RESULT_OK) { // 取消或者返回
                AVChatManager.getInstance().cancelCall();
                return;
            }

            AVChatManager.getInstance().setChatType(avChatType);
            ArrayList<SelectorBean> selectedList = (ArrayList) data.getSerializableExtra("RESULT_DATA_LIST");
            ArrayList<String> accidList = toAccountList(selectedList);
            AVChatManager.getInstance().startCall(this, accidList);
        } else if (requestCode == 4) {
            if (resultCode != RESULT_OK) {
                return;
            }

            String action = data.getStringExtra("RESULT_EXTRA_REASON");
            boolean finish = action != null && (action.equals("RESULT_EXTRA_REASON_DISMISS")
                    || action.equals("RESULT_EXTRA_REASON_QUIT"));

            if (finish) {
                finish();
            }
        }
    }

    /**
     * Skips null entries, and returns an empty list for a null or empty selection.
     */
    private ArrayList<String> toAccountList(ArrayList<SelectorBean> selectedList) {
        ArrayList<String> accidList = new ArrayList<>();

        if (selectedList == null || selectedList.isEmpty()) {
            return accidList;
        }

        for (SelectorBean b : selectedList) {
            if (b == null) {
                continue;
            }
            accidList.add(b.getAccount());
        }

        return accidList;
    }

    public static void start(Context context, String account) {
        start(context, account, null);
    }

    public static void start(Context context, String account, Intent extras) {
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.setClass(context, TeamMessageActivity.class);
        // CLEAR_TOP reuses an existing instance and drops any screens above it. The launch time is
        // added last, so an extras bundle cannot override it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("curTime", System.currentTimeMillis());
        context.startActivity(intent);
    }

    public boolean isWaterMarkVisible() {
        return waterMarkVisible;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        if (savedInstanceState == null) {
            return;
        }

        // -1 stands for an absent "buddy_id". Only a stored id triggers an adapter refresh after
        // restore.
        long buddyID = savedInstanceState.getLong("buddy_id", -1);
        if (buddyID == -1) {
            return;
        }

        notifyAdapterChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Registered before any load, so team and member changes during the first resume are not
        // missed.
        registerTeamObservers(true);

        // delete draft AT list
        ATCacheManager.getInstance().deleteBySessionId(sessionId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerTeamObservers(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadTeamInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The popup menu is released on stop rather than on destroy, so it does not outlive the
        // visible screen.
        dismissPopupMenu();
    }

    private void dismissPopupMenu() {
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
    }

    @Override
    public void onMenuItemPicked(String id) {
        Log.i("MessageActivity", "on announcement click, id=" + id);
        if (team == null) {
            return;
        }
        TeamAnnouncement t = announceList.get(0);

        if (isManager) {
            AdvancedTeamCreateAnnounceActivity.launchForEdit(this, team.getId(), team.getCreator(), 17, t.getTitle(), t.getContent());
        } else {
            AdvancedTeamCreateAnnounceActivity.launchWithTime(this, team.getId(), t.getTitle(), t.getContent(), t.getTime(), t.getCreator());
        }
    }

    @Override
    public void onAvatarClick(final IMMessage message) {
        MyContactDetail.start(this, message.getFromAccount());
    }

    @Override
    protected void handleItemAction(final MsgListItem item, ActionDialog dialog, MsgTypeEnum msgType) {
        super.handleItemAction(item, dialog, msgType);
        // Adds a mark action to the long-press dialog. It passes the message identity, type,
        // sender, time and JSON content, with groupType "1" for a self-created team and "0"
        // otherwise.
        dialog.addItem(getString(R.string.mark), new ActionDialog.ActionCallback() {
            @Override
            public void onClick() {
                if (item == null) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("tid", team.getId());
                bundle.putInt("msg_type", item.getMessage().getMsgType().getValue());
                bundle.putString("account", item.getMessage().getFromAccount());
                bundle.putString("msgid", item.getMessage().getUuid());
                bundle.putString("msgtime", String.valueOf(item.getMessage().getTime()));
                bundle.putString("groupType", TeamManager.getInstance().isSelfCreated(team) ? "1" : "0");
                bundle.putString("content", FileListParser.toMessageJson(item.getMessage()));

                GenericFragmnetActivity.startFromContext(TeamMessageActivity.this,
                        DoMarkFragment.class, bundle);
            }
        });
    }

    @Override
    public void onAvatarLongClick(final IMMessage message) {
        Buddy buddy = BuddyManager.getInstance().getBuddy(message.getFromAccount());
        String userName;
        if (buddy != null) {
            userName = buddy.friendName;
        } else {
            userName = message.getFromAccount();
        }
        insertAtMention(false, userName);

        ATBean bean = new ATBean();
        bean.setAccount(message.getFromAccount());
        bean.setName(new StringBuffer("@").append(userName).toString());
        bean.setTimeStamp(System.currentTimeMillis());
        atList.add(bean);
    }

    @Override
    protected void onMessageAction(MsgListItem item) {
        super.onMessageAction(item);

        if (item.getMessage() != null) {

            // Recalls the message through MessageRecaller, using the same self-created "1"/"0"
            // group flag as the mark action.
            MessageRecaller.recall(this, AccountManager.getAccount(), team.getId(),
                    TeamManager.getInstance().isSelfCreated(team) ? "1" : "0", item.getMessage().getUuid(),
                    String.valueOf(item.getMessage().getTime()));

        }
    }

    /**
     * Ids 1, 2, 7, 8, 9 and 12 are always enabled. 3, 4, 6 and 11 need a team that is not
     * self-created, 5 also needs an advanced team, and 10 further needs the "mystery" feature
     * toggle.
     */
    @Override
    public boolean isMenuItemEnabled(int id) {
        switch (id) {
            case 1:
            case 2:
            case 7:
            case 8:
            case 9:
            case 12:
                return true;
            case 5:
                return isAdvancedTeam() && !isSelfCreatedTeam();
            case 3:
            case 4:
            case 6:
            case 11:
                return !isSelfCreatedTeam();
            case 10:
                return isAdvancedTeam() && featureToggles.isEnabled("mystery") && !isSelfCreatedTeam();
            // With meeting authority granted, 13 follows the self-created check. Otherwise the
            // case falls through to default and is disabled.
            case 13:
                if (AppPreferences.getMeetingAuth() != null && AppPreferences.getMeetingAuth()) {
                    return !TeamManager.getInstance().isSelfCreated(team);
                }
            default:
                return false;
        }
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return SessionTypeEnum.Team;
    }

    @Override
    protected boolean isCopyableMessage(IMMessage message) {
        if (!super.isCopyableMessage(message)) {
            return false;
        }

        // Messages in self-created teams are never copyable, even when the base class allows it.
        return !isSelfCreatedTeam();
    }

    @Override
    protected void initViews() {
        super.initViews();
        invalidTeamTip = findViewById(R.id.invalid_team_tip);

        listContainer = (FrameLayout) findViewById(R.id.message_activity_list_view_container_img);
        // topLayer
        topLayer = new TopLayerView(this, AccountManager.getCurrentUser().mobile);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        listContainer.addView(topLayer, params);

        long endTime = System.currentTimeMillis();
        // Reports the milliseconds from the start() call to view setup, under the team chat
        // statistics key.
        Analytics.onEventParam("sfim_property_statistics", "sfim_property_chat2team", String.valueOf(endTime - startTime));
    }

    @Override
    protected void addActionBarButtons() {
        // Re-added on every updateTeam. It holds an announcement button and an info button.
        View addRightViewWrap = ActionBarRightViews.addRightViewWrap(this, R.layout.action_bar_right_clickable_bothimg);
        ImageView announceImage = (ImageView) addRightViewWrap.findViewById(R.id.iv_action_bar_right_imageview1);
        ImageView infoImage = (ImageView) addRightViewWrap.findViewById(R.id.iv_action_bar_right_imageview2);
        announceImage.setImageResource(R.drawable.selector_team_actionbar_announce);
        infoImage.setImageResource(R.drawable.selector_team_actionbar_info);

        announceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnnounceDialog();

                if (announceDialog != null) {
                    if (!announceDialog.isShowing()) {
                        announceDialog.show();
                    }
                    announceHandler.sendEmptyMessage(0);
                }
            }
        });

        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advanced teams open their info screen on top of the chat. Normal teams open
                // theirs and close this chat.
                if (team.getType() == TeamTypeEnum.Advanced) {
                    AdvancedTeamInfoActivity.start(TeamMessageActivity.this, sessionId);
                } else {
                    NormalTeamInfoActivity.start(TeamMessageActivity.this, sessionId);
                    finish();
                }

            }
        });

        // The buttons are hidden when input is disabled or the user is not a team member.
        // Otherwise only the info button shows, and the announcement button stays hidden.
        if (!isInputEnabled) {
            addRightViewWrap.setVisibility(View.GONE);
        } else {
            if (team == null || !team.isMyTeam()) {
                addRightViewWrap.setVisibility(View.GONE);
            } else {
                addRightViewWrap.setVisibility(View.VISIBLE);
                announceImage.setVisibility(View.GONE);
            }
        }
    }
}
