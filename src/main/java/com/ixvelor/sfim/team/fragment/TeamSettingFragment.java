/*
 * Drives the settings screen for one group chat: it looks up a list of setting rows, binds each
 * row's click handler, and fills their text, switches and visibility from a Team object taken from
 * the TeamManager cache or queried from the NIM TeamService. The role flags isSelfOwner and
 * isSelfManager, recomputed in refreshTeam and updateMemberRoles, gate editing and decide which
 * rows are shown. Setting changes go to the app's server through ApiRequests, and the watermark
 * and only-manager values change only in success callbacks, while join mode is flipped first and
 * flipped back on error. Owner transfer, quitting, dismissal, announcement editing and QR sharing
 * go through other screens and come back via onActivityResult by request code. onCreateView must
 * run initViews before initTransferAndQuit, because the latter reads views the former looks up.
 */
package com.ixvelor.sfim.team.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.media.picker.util.ImagePickerUtils;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.dialog.OptionPickerDialog;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.manager.UserInfoManager;
import com.ixvelor.sfim.contact.core.item.ContactIdFilter;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.contactselector.activity.ContactSelectActivity;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.session.search.SearchChatActivity;
import com.ixvelor.sfim.setting.activity.PersonalChatBackgroundSettingActivity;
import com.ixvelor.sfim.team.helper.NoteHelper;
import com.ixvelor.sfim.team.helper.BuddyFilter;
import com.ixvelor.sfim.team.activity.AdvancedTeamCreateAnnounceActivity;
import com.ixvelor.sfim.team.activity.AdvancedTeamInfoActivity;
import com.ixvelor.sfim.team.activity.TeamPropertySettingActivity;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;
import com.ixvelor.sfim.team.model.ChangeTeamOwnerRequest;
import com.ixvelor.sfim.team.model.DismissTeamRequest;
import com.ixvelor.sfim.team.model.QuitTeamRequest;
import com.ixvelor.sfim.team.model.TeamAnnouncement;
import com.ixvelor.sfim.team.model.UpdateTeamRequest;
import com.ixvelor.sfim.utils.QrCodeUtils;
import com.zenrinex.timeline.ui.fragment.TimeLineFragment;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.util.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements QrCodeActionListener so the QR dialog opened from the QR row can call back into
 * onShareCard and onSaveCode with the rendered card view.
 */
public class TeamSettingFragment extends TFragment implements QrCodeUtils.QrCodeActionListener {
    private static final String logTag = "TeamSettingFragment";
    /**
     * Setting rows and their dividers, looked up once by the init methods; refreshTeam and
     * initTransferAndQuit dereference them, so they are null until onCreateView has run initViews.
     */
    private View rootView, managerLayout, dismissLayout, authenticationLayout, searchMessageLayout,
            transferLayout, timeLineLayout, backgroundLayout, notificationLayout, notificationDivider,
            memberInviteLayout, memberInviteDivider, safeModeLayout, safeModeDivider, nameLayout,clearMsgLayout,
            onlyManagerLayout, qrCodeLayout, authenticationDivider, announcementLayout;
    private LinearLayout contentLayout;
    private ImageButton muteToggle, memberInviteToggle, onlyManagerToggle, safeModeToggle;
    private TextView quitTeamButton, authenticationText, announcementText;
    /**
     * registerObserver comes from the arguments and decides both registration in onCreateView and
     * removal in onDestroyView; waterMarkEnabled stays on until loadSettings reads a
     * waterMarkConfig key.
     */
    private boolean registerObserver, waterMarkEnabled = true;
    private String creator, teamId;
    private Team team;
    /**
     * joinModeApply mirrors whether the team's verify type is Apply and drives the invite switch;
     * transferOnQuit marks an ownership transfer that must be followed by quitting; isSelfOwner
     * starts from the arguments and is recomputed from the team creator in refreshTeam.
     */
    private boolean firstLoad = true, transferOnQuit, joinModeApply = true, isSelfOwner;
    /**
     * The notify type to request on the next mute-switch tap, which refreshTeam sets to the
     * opposite of the team's current type.
     */
    private TeamMessageNotifyTypeEnum notifyType;
    /**
     * Accounts of the team's members; readArguments replaces it with the argument list and
     * updateMemberRoles rebuilds it. Its size gates owner transfer, and a copy without the current
     * user feeds the transfer picker.
     */
    private ArrayList<String> memberAccounts = new ArrayList<>();
    /**
     * Set by the host through setMemberList and only passed on to the share dialog.
     */
    private List<TeamMemberAdapter.MemberItem> memberList;
    private OptionPickerDialog verifyDialog;
    /**
     * Account picked in the transfer selector, kept so the confirm listener built in
     * onActivityResult can read it after the dialog closes.
     */
    private String transferTargetAccount;
    private ApiRequests teamRepository;

    /**
     * Written by saveViewAsImage and later attached to the share dialog in onMembersSelected, so
     * sharing relies on a save having run first.
     */
    private File qrCodeFile;
    private ViewGroup managerContainer;
    /**
     * Local copy of the onlyGroupManager key from the team's server extension, as "0" or "1". The
     * switch shows on for "0"; the field changes only in loadSettings and after a successful
     * updateTeamCustom.
     */
    private String onlyGroupManagerValue = "0";

    /**
     * Optional view injected by the host through setExtraView; onActivityCreated puts it at the
     * top of contentLayout and onDetach removes it.
     */
    private View extraView;
    private View managerPart;

    /**
     * True when the current user's member type is Manager; ownership is tracked separately in
     * isSelfOwner.
     */
    private boolean isSelfManager;


    /**
     * Listener registered with TeamManager only when registerObserver is set; both callbacks
     * filter updates down to this fragment's teamId.
     */
    TeamManager.TeamObserver teamChangeListener = new TeamManager.TeamObserver() {
        @Override
        public void onTeamUpdated(Team team) {
            // This only swaps the team reference. The views are redrawn only through
            // onTeamsUpdated.
            if (team.getId().equals(teamId)) {
               TeamSettingFragment.this.team= team;
            }
        }

        @Override
        public void onTeamsUpdated(List<Team> teams) {
            // Refreshes from the first team in the batch whose id matches and ignores the rest; a
            // batch without this team leaves the screen as it is.
            for (Team t: teams) {
                if (t.getId().equals(teamId)) {
                    refreshTeam(t);
                    return;
                }
            }
        }
    };

    /**
     * active attribute
     */

    private void initNameItem() {
        // Each row layout shares the item_title and item_detail child ids, so the title is set
        // here and the detail text, the team name, is filled later in refreshTeam.
        nameLayout = rootView.findViewById(R.id.team_name_layout);
        TextView textView = (TextView) nameLayout.findViewById(com.zenrinex.timeline.R.id.item_title);
        textView.setText(R.string.team_name);
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only users passing canEditTeam open the name editor; others get a toast. team is
                // read at tap time, so refreshTeam must have set it before the first tap.
                if (!canEditTeam()) {
                    DialogHelper.showFinishedToast(getActivity(), getString(R.string.team_name_manager_tip), null);
                    return;
                }
                TeamPropertySettingActivity.startEditFromTeam(getActivity(), teamId, creator, TeamFieldEnum.Name, team.getName(), true);
            }
        });
    }

    private void initQrCodeItem() {
        qrCodeLayout = rootView.findViewById(R.id.team_qrcode_layout);
        qrCodeLayout.setVisibility(View.GONE);
        TextView textView = (TextView) qrCodeLayout.findViewById(com.zenrinex.timeline.R.id.item_title);
        textView.setText(R.string.team_qrcode);

        Drawable right = getResources().getDrawable(R.drawable.message_group_setting_code);
        // 这一步必须要做,否则不会显示.
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        ((TextView) qrCodeLayout.findViewById(R.id.item_detail)).setCompoundDrawables(null, null, right, null);
        qrCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the plain share path from the optional gtid and domain values of the
                // team's server extension followed by the team id, each non-empty part ending in a
                // slash; for gtid g1, domain d1 and team 123 the path is g1/d1/123. Only the
                // encrypted form of the path goes into the URL, after the download host and a t/
                // segment.
                Map<String,String> teamMap = TeamManager.getInstance().parseExtServer(team);
                StringBuffer pStringBuffer = new StringBuffer();
                if(!StringUtil.isEmpty(teamMap.get("gtid"))){
                    pStringBuffer.append(teamMap.get("gtid"));
                    pStringBuffer.append("/");
                }
                if(!StringUtil.isEmpty(teamMap.get("domain"))){
                    pStringBuffer.append(teamMap.get("domain"));
                    pStringBuffer.append("/");
                }
                pStringBuffer.append(teamId);
                String shareUrl = CurrentOperatorHolder.current.getDownloadHost() + "/"+"t/"+AesHelper.encrypt(pStringBuffer.toString());

                // Enterprise teams show one fewer than getMemberCount, so a count of 10 is shown
                // as 9; other teams show the raw count.
                String teamSize 	= Integer.toString(TeamManager.getInstance().isEnterpriseTeam(team) ? team.getMemberCount() - 1 : team.getMemberCount());
                QrCodeUtils.showTeamQrCodeDialog(getActivity(), team.getName(), teamSize, teamId, shareUrl, TeamSettingFragment.this);

            }
        });
        // The QR row hides its own bottom divider.
        qrCodeLayout.findViewById(com.zenrinex.timeline.R.id.bottom_horiline).setVisibility(View.GONE);
    }

    /**
     * Owner or manager. Both flags are recomputed by refreshTeam and updateMemberRoles, and each
     * manager-only tap handler checks this at click time rather than at bind time.
     */
    private boolean hasManagePermission() {
        return isSelfOwner || isSelfManager;

    }

    /**
     * Grants edit rights to every member when the team extension has onlyGroupManager equal to
     * "1"; with "0", a missing key or any other value, only owners and managers may edit. Used by
     * the name and announcement rows.
     */
    protected boolean canEditTeam() {
        Map<String,String> teamMap = TeamManager.getInstance().parseExtServer(team);
        if (teamMap.containsKey("onlyGroupManager")) {
            if("1".equals(teamMap.get("onlyGroupManager"))) {
                return true;
            }
        }
        return hasManagePermission();
    }





    /**
     * Reports RESULT_OK with the FAILE reason string and closes the host activity; used when the
     * team cannot be found and after chat history is cleared.
     */
    private void finishWithFailure() {
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("RESULT_EXTRA_REASON",
                "RESULT_EXTRA_REASON_FAILE"));
        getActivity().finish();
    }

    /**
     * member info show and operation
     */

    private void onMembersSelected(Intent data) {
        // Reached through request code 12289 after onShareCard; a null intent, a missing list or
        // an empty selection ends here without showing the share dialog.
        if (data == null) {
            return;
        }

        List<SelectorBean> users = (List<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");
        if (users == null) {
            return;
        }

        if (users.isEmpty()) {
            return;
        }

        // Passes the QR image saved by saveViewAsImage, the picked contacts and the host-supplied
        // member list to the share dialog.
        DialogHelper.showShareTeamCodeDialog(getActivity(), memberList, team.getName(), users, qrCodeFile);
    }


    /**
     * active attribute show
     */

    private void showVerifyType(VerifyTypeEnum verifyType) {
        authenticationText.setText(BuddyFilter.verifyTypeToStringRes(verifyType));
    }

    private void showAnnouncement(String announcement) {
        // NoteHelper picks the latest entry from the raw announcement string; no entry, or one
        // with empty content, shows the not_set text.
        TeamAnnouncement data = NoteHelper.getLatest(announcement);
        if (data == null || TextUtils.isEmpty(data.getContent())) {
            announcementText.setText(R.string.not_set);
        } else {
            announcementText.setText(data.getContent());
        }
    }

    /**
     * advanced section
     */

    private void updateTeamCustom(final Map<String,String> tmap){
        // Shows a loading dialog that both callbacks dismiss. The request carries the owner from
        // creator and the given map as JSON custom data, so callers put in only the keys they mean
        // to send.
        LoadingDialog.show(getActivity(), getString(R.string.empty));
        UpdateTeamRequest updateTeamRequest = new UpdateTeamRequest();
        updateTeamRequest.tid   = teamId;
        updateTeamRequest.owner = creator;
        updateTeamRequest.custom= JSONObject.toJSONString(tmap);
        // Setting onlyGroupManager to "0" sets the update, info and invite modes to "0", and also
        // joinmode to "0" while join mode is Apply; any other value sets the three modes to "1"
        // and leaves joinmode out. A map without the key sends only the custom data.
        if (tmap.containsKey("onlyGroupManager")) {
            if ("0".equals(tmap.get("onlyGroupManager"))) {
                updateTeamRequest.upcustommode = "0";
                updateTeamRequest.uptinfomode = "0";
                updateTeamRequest.invitemode = "0";
                if (joinModeApply) {
                    updateTeamRequest.joinmode = Integer.toString(0);
                }
            } else {
                updateTeamRequest.upcustommode = "1";
                updateTeamRequest.uptinfomode = "1";
                updateTeamRequest.invitemode = "1";
            }
        }

        teamRepository.updateTeam(updateTeamRequest, new ResultCallback<BaseEntity>() {

            @Override
            public void onSuccess(BaseEntity baseEntity) {
                LoadingDialog.dismiss();
                // The local value changes only after the server accepts, so a failed call keeps
                // the old value.
                if (tmap.containsKey("onlyGroupManager")) {
                    onlyGroupManagerValue  = tmap.get("onlyGroupManager");
                }
                updateOnlyManagerSwitch();
                CommonHelper.showLongToast(getActivity(), R.string.update_success);

            }

            @Override
            public void onError(Throwable throwable) {
                Logger2.error(TeamSettingFragment.class, "update team failed.", throwable);
                LoadingDialog.dismiss();
                // Redraws from the unchanged value so the switch keeps matching the value held
                // before the call.
                updateOnlyManagerSwitch();
                CommonHelper.showError(getActivity(), throwable);
            }
        });
    }

    private void initOnlyManager() {
        onlyManagerLayout = rootView.findViewById(R.id.team_only_manager);
        TextView textView = (TextView) onlyManagerLayout.findViewById(com.zenrinex.timeline.R.id.item_title);
        textView.setText(R.string.group_manager_only);
        onlyManagerToggle = (ImageButton) onlyManagerLayout.findViewById(R.id.item_toggle);

        onlyManagerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only owners and managers may change this; others get a toast and nothing is
                // sent.
                if (!hasManagePermission()) {
                    DialogHelper.showFinishedToast(getActivity(), getString(R.string.team_invite_manager_tip), null);
                    return;
                }
                final Map<String,String> updateData = new HashMap();
                // Going from "1" to "0" while join mode is Apply, the case in which
                // updateTeamCustom also resets joinmode, asks for confirmation first. Otherwise
                // the value flips at once: "1" becomes "0", and "0" or anything else becomes "1".
                if ("1".equals(onlyGroupManagerValue) && joinModeApply) {
                    updateData.put("onlyGroupManager", "0");
                    DialogHelper.showTwoButtonTipDialog(getActivity(), getString(R.string.tip_open_only_group_manager), getString(R.string.cancel), getString(R.string.confirm), new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm(String info) {
                            TeamSettingFragment.this.updateTeamCustom(updateData);
                        }
                    });

                } else {
                    updateData.put("onlyGroupManager", Integer.toString("1".equals(onlyGroupManagerValue) ? 0 : 1));
                    updateTeamCustom(updateData);
                }
            }
        });
    }

    private void initManager() {
        managerPart = rootView.findViewById(R.id.ll_manager_part);
        managerContainer = (ViewGroup) rootView.findViewById(R.id.ll_team_manager);
        // The management container starts hidden; the wider managerPart is shown or hidden by
        // permission in refreshTeam.
        managerContainer.setVisibility(View.GONE);
        managerLayout = rootView.findViewById(R.id.team_manager);
        TextView itemTitle = (TextView) managerLayout.findViewById(com.zenrinex.timeline.R.id.item_title);
        itemTitle.setText(getString(R.string.team_manage));
        managerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens team management with request code 18, passing the member accounts as they
                // stand at tap time; onActivityResult closes this screen if it reports the team
                // was dismissed or quit.
                TeamManageFragment.startForResult(TeamSettingFragment.this, team, memberAccounts, 18);
            }
        });
    }

    private void initTimeLine() {
        timeLineLayout = rootView.findViewById(R.id.team_time_line);
        ((TextView) timeLineLayout.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(getString(com.zenrinex.timeline.R.string.time_line));
        timeLineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timeline screen receives the team id, fixed filter flags, a group type of
                // "1" for enterprise teams and "0" otherwise, and whether the user may manage,
                // evaluated at tap time.
                HashMap<String, String> params = new HashMap<>();
                params.put("myMark","Y");
                Bundle arg = new Bundle();
                arg.putString("tid", teamId);
                arg.putString("allflag", "Y");
                arg.putString("optionType", "1");
                arg.putSerializable("option",params);
                arg.putString("groupType", TeamManager.getInstance().isEnterpriseTeam(team)?"1":"0");
                arg.putBoolean("hasPermission", TeamSettingFragment.this.hasManagePermission());
                arg.putString("title", getString(com.zenrinex.timeline.R.string.time_line));

                GenericFragmnetActivity.startFromContext(getActivity(), TimeLineFragment.class, arg);
            }
        });
    }

    private void initDismiss() {
        dismissLayout = rootView.findViewById(R.id.team_dismiss_layout);
        ((TextView)dismissLayout.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(getString(R.string.dismiss_team));
        dismissLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal runs only after the user confirms the tip dialog; refreshTeam shows
                // this row only to owners and managers.
                DialogHelper.ConfirmListener l = new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        dismissTeam();
                    }
                };
                DialogHelper.showSimpleTipDialog(getActivity(),
                        getString(R.string.dismiss_team_tip), (DialogHelper.ConfirmListener) l);
            }
        });
    }

    private void updateWaterMarkSwitch() {
        // Shows the on image while waterMarkEnabled is true.
        safeModeToggle.setBackgroundResource(waterMarkEnabled ? R.drawable.ios_switch_on: R.drawable.ios_switch_off);
    }

    private void updateOnlyManagerSwitch() {
        // The only-manager switch shows on when the stored value is "0" and off for "1" or any
        // other value.
        onlyManagerToggle.setBackgroundResource("0".equals(onlyGroupManagerValue) ? R.drawable
            .ios_switch_on : R.drawable.ios_switch_off);
    }

    private void initAuthentication() {
        authenticationLayout = rootView.findViewById(R.id.team_authentication_layout);
        // Starts hidden; its detail text is filled from the team's verify type in refreshTeam.
        authenticationLayout.setVisibility(View.GONE);
        ((TextView) authenticationLayout.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(R.string.team_authentication);
        authenticationText = (TextView) authenticationLayout.findViewById(R.id.item_detail);
        authenticationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only owners and managers get the join-verification picker; others get a toast.
                if (hasManagePermission()) {
                    showVerifyDialog();
                } else {
                    DialogHelper.showFinishedToast(getActivity(), getString(R.string.team_authen_manager_tip), null);
                }
            }
        });
    }

    private void initClearMsg() {
        clearMsgLayout = rootView.findViewById(R.id.team_clearmsg_layout);
        ((TextView) clearMsgLayout.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(R.string.team_clear_msg);
        clearMsgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After confirmation the chat history for this team is cleared through the NIM
                // MsgService, a team chat screen is started for the same id, and this screen
                // finishes with the FAILE reason.
                DialogHelper.ConfirmListener l = new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        NIMClient.getService(MsgService.class).clearChattingHistory(teamId, SessionTypeEnum.Team);
                        TeamMessageActivity.start(getActivity(), teamId);
                        finishWithFailure();
                    }
                };

                String cancelText = getString(R.string.no);
                String confirmText = getString(R.string.yes);
                String message = getString(R.string.clear_history_msg);
                DialogHelper.showTwoButtonTipDialog(getActivity(),message,cancelText,confirmText,l);
            }
        });
    }

    private void initSearchMessage() {
        searchMessageLayout = rootView.findViewById(R.id.team_search_message_layout);
        ((TextView) searchMessageLayout.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(R.string.message_search_title);
        searchMessageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchChatActivity.start(getActivity(), teamId, SessionTypeEnum.Team);
            }
        });
    }

    private void initBackground() {
        backgroundLayout = rootView.findViewById(R.id.team_background_layout);
        ((TextView) backgroundLayout.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(R.string.bg_name);
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalChatBackgroundSettingActivity.start(getActivity(), teamId);
            }
        });

    }

    private void initTransferAndQuit() {
        transferLayout = rootView.findViewById(R.id.team_transfer_layout);
        ((TextView)transferLayout.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(R.string.transfer_team);
        // Called from onCreateView, refreshTeam and updateMemberRoles, so the transfer row's
        // visibility and click handler follow the latest isSelfOwner each time.
        if (isSelfOwner) {
            transferLayout.setVisibility(View.VISIBLE);
            transferLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    transferOnQuit = false;
                    showTransferSelector();
                }
            });
        } else {
            transferLayout.setVisibility(View.GONE);
        }

        quitTeamButton = (TextView) rootView.findViewById(R.id.advanced_quit_team);
        quitTeamButton.setText(getString(R.string.quit_team));
        // Shared by both quit prompts: owners go to the transfer picker first, others quit
        // directly.
        final DialogHelper.ConfirmListener l = new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String val) {
                if (isSelfOwner) {
                    showTransferSelector();
                } else {
                    quitTeam();
                }
            }
        };
        quitTeamButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For owners, transferOnQuit is set before the prompt so a completed transfer
                // continues with quitTeam; tapping the transfer row clears it instead.
                if (isSelfOwner) {
                    transferOnQuit = true;
                    DialogHelper.showTwoButtonTipDialog(getActivity(),getString(R.string.quit_team_manager_tip),null,
                            getString(R.string.confirm_transfer_team), l);
                } else {
                    DialogHelper.showTwoButtonTipDialog(getActivity(),getString(R.string.confirm_quit_team),null,null, l);
                }
            }
        });


        // These reads need the notification, invite, safe-mode, clear-message and authentication
        // rows already looked up, which is why onCreateView runs initViews before this method.
        notificationDivider = notificationLayout.findViewById(com.zenrinex.timeline.R.id.bottom_horiline);

        memberInviteDivider = memberInviteLayout.findViewById(com.zenrinex.timeline.R.id.bottom_horiline);
        safeModeDivider = safeModeLayout.findViewById(com.zenrinex.timeline.R.id.bottom_horiline);

        this.clearMsgLayout.findViewById(com.zenrinex.timeline.R.id.bottom_horiline).setVisibility(View.GONE);

        authenticationDivider = authenticationLayout.findViewById(com.zenrinex.timeline.R.id.bottom_horiline);
    }

    /**
     * notification and member invite model
     */

    private void updateJoinModeSwitch() {
        // Shows on while join mode is Apply.
        memberInviteToggle.setBackgroundResource(joinModeApply ? R.drawable
                .ios_switch_on : R.drawable.ios_switch_off);
    }

    private void initAnnouncement() {
        announcementLayout = rootView.findViewById(R.id.team_announcement_layout);
        announcementLayout.setVisibility(View.GONE);
        ((TextView) announcementLayout.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(R.string.team_annourcement);
        announcementText = (TextView) announcementLayout.findViewById(R.id.item_detail);
        announcementText.setText(R.string.team_announce_hint);
        announcementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The latest announcement is read from the team at tap time. Editors open the
                // creator with request code 16 when it has no content, or the editor with code 17
                // prefilled with title and content; others get a toast when there is nothing, or a
                // read-only view with time and author. Codes 16 and 17 lead to no action in
                // onActivityResult.
                TeamAnnouncement announce = NoteHelper.getLatest(team.getAnnouncement());
                if (canEditTeam()) {
                    if (announce == null || TextUtils.isEmpty(announce.getContent())) {
                        AdvancedTeamCreateAnnounceActivity.launchForCreator(getActivity(), teamId,creator, 16);
                    } else {
                        AdvancedTeamCreateAnnounceActivity.launchForEdit(getActivity(),
                                teamId,
                                creator,
                                17,
                                announce.getTitle(),
                                announce.getContent());
                    }
                } else {
                    if (announce == null || TextUtils.isEmpty(announce.getContent())) {
                        DialogHelper.showFinishedToast(getActivity(), getString(R.string.team_announce_manager_tip), null);
                    } else {
                        AdvancedTeamCreateAnnounceActivity.launchWithTime(getActivity(), teamId,
                                announce.getTitle(),
                                announce.getContent(),
                                announce.getTime(),
                                announce.getCreator());
                    }
                }
            }
        });
    }

    private void initMemberInvite() {
        memberInviteLayout = rootView.findViewById(R.id.team_member_invite_layout);
        ((TextView) memberInviteLayout.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(R.string.invitation_need_owner);
        memberInviteToggle = (ImageButton) memberInviteLayout.findViewById(R.id.item_toggle);
        memberInviteToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Owners and managers only. While onlyGroupManager is "0" the tap shows a tip and
                // leaves join mode alone; otherwise it requests the opposite of the current join
                // mode.
                if (!hasManagePermission()) {
                    DialogHelper.showFinishedToast(getActivity(), getString(R.string.team_invite_manager_tip), null);
                    return;
                }
                if ("0".equals(onlyGroupManagerValue)) {
                    DialogHelper.showSingleButtonTipDialog(getActivity(),getString(R.string.tip_open_invitation),getString(R.string.i_konw), null);
                } else {
                    updateJoinModeWithDialog(!joinModeApply);
                }
            }
        });
    }

    private void initSafeMode() {
        safeModeLayout = rootView.findViewById(R.id.team_safemode_invite_layout);
        ((TextView) safeModeLayout.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(R.string.team_safe_mode);
        safeModeToggle = (ImageButton) safeModeLayout.findViewById(R.id.item_toggle);
        safeModeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent on every tap, before the permission check.
                Analytics.onEvent("safety_mode_view");
                if (!hasManagePermission()) {
                    DialogHelper.showFinishedToast(getActivity(), getString(R.string.team_invite_manager_tip), null);
                    return;
                }
                // Requests the inverse of the current watermark state; the field and the switch
                // change only when the server accepts.
                updateWaterMark(!waterMarkEnabled);
            }
        });
    }

    private void initNotification() {
        notificationLayout = rootView.findViewById(R.id.team_notification_config_layout);
        ((TextView) notificationLayout.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(R.string.team_notification_config);
        muteToggle = (ImageButton) notificationLayout.findViewById(R.id.item_toggle);
        muteToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requests notifyType, which refreshTeam set to the opposite of the team's type: a
                // Mute team requests All, any other requests Mute.
                NIMClient.getService(TeamService.class).muteTeam(teamId, notifyType).setCallback(new RequestCallback<Void>() {

                    @Override
                    public void onException(Throwable exception) {

                    }

                    @Override
                    public void onFailed(int code) {
                        Log.d(logTag, "muteTeam failed code:" + code);
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        // The image follows mute() on the Team object held in the team field,
                        // showing off when muted and on otherwise.
                        muteToggle.setBackgroundResource(team.mute() ? R.drawable.ios_switch_off : R.drawable
                                .ios_switch_on);
                    }
                });
            }
        });
    }


    /**
     * dialog
     */

    private void showVerifyDialog() {
        // The dialog is built once, with the team's verify type value as the checked index, and
        // reused for later opens; onDestroyView dismisses it.
        if (verifyDialog == null) {
            List<String> verifies = BuddyFilter.getJoinVerifyOptions();
            int checked = team.getVerifyType().getValue();
            verifyDialog = new OptionPickerDialog(getActivity(), verifies, checked, 3, new OptionPickerDialog
                    .OptionPickerListener() {

                @Override
                public void onItemSelected(String value) {
                    verifyDialog.dismiss();
                    // Picking the cancel entry closes the picker with no change.
                    if (value.equals(getString(R.string.cancel))) {
                        return;
                    }
                    BuddyFilter.stringToVerifyType(value);
                }
            });
        }
        verifyDialog.show();
    }

    private void loadSettings() {
        // Reads the two keys from the team's server extension; a missing key keeps the current
        // field value, so the defaults "0" and watermark on stand until a team supplies them.
        // waterMarkConfig counts as on only for "1".
        Map<String,String> teamMap = TeamManager.getInstance().parseExtServer(team);
        if (teamMap.containsKey("onlyGroupManager")) {
            onlyGroupManagerValue = teamMap.get("onlyGroupManager");
        }
        if (teamMap.containsKey("waterMarkConfig")) {
            waterMarkEnabled = "1".equals(teamMap.get("waterMarkConfig"));
        }
    }

    private void updateMemberRoles(List<TeamMember> members) {
        // A null or empty list leaves roles and accounts as they were; otherwise both flags are
        // reset and recomputed for the current user, and memberAccounts is rebuilt, skipping null
        // members.
        if (members == null || members.isEmpty()) {
            return;
        }
        isSelfManager = false;
        isSelfOwner = false;
        memberAccounts.clear();
        for (TeamMember member : members) {
            if (member == null) {
                continue;
            }
            if (member.getAccount().equals(AccountManager.getCurrentUser().accid)) {
                if (member.getType() == TeamMemberType.Manager) {
                    isSelfManager = true;
                } else if (member.getType() == TeamMemberType.Owner) {
                    isSelfOwner = true;
                    creator = AccountManager.getCurrentUser().accid;
                }
            }
            memberAccounts.add(member.getAccount());
        }
        // Rebinds the transfer and quit handlers to the newly computed ownership.
        initTransferAndQuit();
    }

    private void showTransferSelector() {
        // With one member or fewer there is no one to transfer to, so only a toast is shown.
        if (memberAccounts.size() <= 1) {
            Toast.makeText(getActivity(), R.string.team_transfer_without_member, Toast.LENGTH_SHORT).show();
            return;
        }
        ContactSelectActivity.Option option = new ContactSelectActivity.Option();
        option.title = getString(R.string.transfer_team_tips);
        option.type = ContactSelectActivity.ContactSelectType.TEAM_MEMBER;
        option.teamId = teamId;
        option.multi = false;
        option.maxSelectNum = 1;
        // The filter is built from every member account except the current user's; the picker is
        // single-select and its result comes back under request code 101.
        ArrayList<String> alreadyExist = new ArrayList<>();
        List<String> members = new ArrayList<>();
        members.addAll(memberAccounts);
        members.remove(AccountManager.getCurrentUser().accid);
        alreadyExist.addAll(members);
        option.itemFilter = new ContactIdFilter(alreadyExist, false);
        ContactSelectActivity.startFromFragment(this, option, 101);
    }

    private void dismissTeam() {
        LoadingDialog.show(getActivity(), getString(R.string.empty), true);
        DismissTeamRequest request = new DismissTeamRequest();
        request.tid = teamId;
        teamRepository.dismissTeam(request,new ResultCallback<BaseEntity>() {

            @Override
            public void onSuccess(BaseEntity baseEntity) {
                // On success the host learns the team was dismissed only after the user confirms
                // the finished dialog; on error the server message is shown and the screen stays
                // open.
                LoadingDialog.dismiss();
                DialogHelper.ConfirmListener l = new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm(String val) {
                        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("RESULT_EXTRA_REASON",
                                "RESULT_EXTRA_REASON_DISMISS"));
                        getActivity().finish();
                    }
                };
                DialogHelper.showFinishedDialogWithConfirm(getActivity(), R.drawable.finished, getString(R.string.dismiss_team_request_ok, team.getName()), l);
            }

            @Override
            public void onError(Throwable throwable) {
                Logger2.error(AdvancedTeamInfoActivity.class, "dismiss team failed.", throwable);
                LoadingDialog.dismiss();
                DialogHelper.showFinishedDialogWithConfirm(getActivity(), R.drawable.finished, CommonHelper.getErrorMessage(throwable),null);
            }
        });
    }

    private void quitTeam() {
        LoadingDialog.show(getActivity(), getString(R.string.empty), true);
        QuitTeamRequest request = new QuitTeamRequest();
        request.tid = teamId;
        teamRepository.quitTeam(request, new ResultCallback<BaseEntity>() {

            @Override
            public void onSuccess(BaseEntity baseEntity) {
                // After the server confirms the quit, the team is re-queried through the NIM
                // TeamService so the cache and this screen are updated before the success dialog;
                // confirming it finishes the host with the QUIT reason. A failed re-query shows
                // the quit-failed dialog.
                NIMClient.getService(TeamService.class).searchTeam(teamId).setCallback(new RequestCallback<Team>() {
                    @Override
                    public void onSuccess(Team team) {
                        LoadingDialog.dismiss();
                        TeamManager.getInstance().updateTeam(team);
                        refreshTeam(team);
                        DialogHelper.ConfirmListener l = new DialogHelper.ConfirmListener() {
                            @Override
                            public void onConfirm(String val) {
                                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("RESULT_EXTRA_REASON",
                                        "RESULT_EXTRA_REASON_QUIT"));
                                getActivity().finish();
                            }
                        };
                        DialogHelper.showFinishedDialogWithConfirm(getActivity(), R.drawable.finished, getString(R.string.quit_team_success), l);
                    }

                    @Override
                    public void onFailed(int code) {
                        LoadingDialog.dismiss();
                        DialogHelper.showFinishedDialogWithConfirm(getActivity(), R.drawable.finished, getString(R.string.quit_team_failed),null);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LoadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.dismiss();
                DialogHelper.showFinishedDialogWithConfirm(getActivity(), R.drawable.finished, getString(R.string.quit_team_failed),null);
            }
        });
    }

    private void onMembersLoaded(List<TeamMember> members) {
        // An empty list returns here and a null list returns inside updateMemberRoles, so neither
        // changes the roles.
        if (members != null && members.isEmpty()) {
            return;
        }
        updateMemberRoles(members);
    }

    private void transferOwner(final String teamOwner) {
        // The request names the new owner and the team. On success creator points at the new owner
        // and roles are recomputed from TeamManager's cached members; when the transfer came from
        // the quit prompt, quitTeam follows and the flag is cleared.
        ChangeTeamOwnerRequest request = new ChangeTeamOwnerRequest();
        request.leave = 2;
        request.newowner = teamOwner;
        request.tid = teamId;
        teamRepository.changeTeamOwner(request, new ResultCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                creator = teamOwner;
                onMembersLoaded(TeamManager.getInstance().getMembers(teamId));
                if (transferOnQuit) {
                    quitTeam();
                    transferOnQuit = false;
                } else {
                    DialogHelper.showFinishedDialogWithConfirm(getActivity(), R.drawable.finished, getString(R.string.team_transfer_success),null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                DialogHelper.showFinishedDialogWithConfirm(getActivity(), R.drawable.finished, getString(R.string.team_transfer_failed),null);
                Log.e(logTag, "team transfer failed, code=" + throwable);
            }
        });

    }

    /**
     * joinmode is "1" for enable and "0" otherwise. joinModeApply flips before the request and
     * flips back in onError, which assumes enable is the inverse of the current value, as the
     * invite switch passes.
     */
    private void updateJoinMode(boolean enable) {
        UpdateTeamRequest updateTeamRequest = new UpdateTeamRequest();
        updateTeamRequest.joinmode = Integer.toString(enable ? 1 : 0);
        updateTeamRequest.tid = teamId;
        updateTeamRequest.owner = creator;
        joinModeApply = !joinModeApply;
        teamRepository.updateTeam(updateTeamRequest, new ResultCallback<BaseEntity>() {

            @Override
            public void onSuccess(BaseEntity baseEntity) {
                LoadingDialog.dismiss();
                CommonHelper.showLongToast(getActivity(), R.string.update_success);
                // The switch is redrawn only on success; on failure the flag is restored, so the
                // drawn state matches it again.
                updateJoinModeSwitch();
            }

            @Override
            public void onError(Throwable throwable) {
                joinModeApply = !joinModeApply;
                LoadingDialog.dismiss();
                CommonHelper.showError(getActivity(), throwable);
            }
        });
    }

    private void updateJoinModeWithDialog(boolean checked) {
        // The loading dialog shown here is dismissed in updateJoinMode's callbacks.
        LoadingDialog.show(getActivity(), getString(R.string.empty));
        updateJoinMode(checked);
    }

    private void updateWaterMark(final boolean checked) {
        LoadingDialog.show(getActivity(), getString(R.string.empty));

        final UpdateTeamRequest updateTeamRequest = new UpdateTeamRequest();
        updateTeamRequest.tid   = teamId;
        updateTeamRequest.owner = creator;
        // Only the waterMarkConfig key is sent as custom data, "1" for on and "0" for off.
        final Map<String,String> tmap = new HashMap<>();
        tmap.put("waterMarkConfig",checked ? "1" : "0");
        updateTeamRequest.custom= JSONObject.toJSONString(tmap);
        teamRepository.updateTeam(updateTeamRequest, new ResultCallback<BaseEntity>() {

            @Override
            public void onSuccess(BaseEntity baseEntity) {
                LoadingDialog.dismiss();
                Toast.makeText(getActivity(), R.string.setting_success, Toast.LENGTH_SHORT).show();
                waterMarkEnabled = checked;
                updateWaterMarkSwitch();
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.dismiss();
                Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void readArguments() {
        // Without arguments each field keeps its default, including a null teamId.
        if (getArguments() == null) {
            return;
        }
        teamId = getArguments().getString("teamId");
        creator = getArguments().getString("creator");
        // The isSelfAdmin key feeds isSelfOwner; putTeamArguments writes the same keys.
        isSelfOwner = getArguments().getBoolean("isSelfAdmin");
        isSelfManager = getArguments().getBoolean("isSelfManager");
        registerObserver = getArguments().getBoolean("registerObserver");
        memberAccounts = getArguments().getStringArrayList("memberAccounts");
        // A missing list becomes empty so later size checks and copies work.
        if (memberAccounts == null) {
            memberAccounts = new ArrayList<>();
        }
    }

    private void showTeamNotExist(String errorMsg) {
        // Appends the NIM failure code or exception message to the toast, then finishes with the
        // failure result.
        Toast.makeText(getActivity(), getString(R.string.team_not_exist) + ", errorMsg=" + errorMsg, Toast
                .LENGTH_SHORT).show();
        finishWithFailure();
    }

    private void loadTeam() {
        // The TeamManager cache is tried first; on a miss the team is queried from NIM, stored in
        // the cache and shown, and a failed query closes the screen.
        Team team = TeamManager.getInstance().getTeam(teamId);
        if (team != null) {
            refreshTeam(team);
            return;
        }
        NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallback<Team>() {

            @Override
            public void onSuccess(Team team) {
                TeamManager.getInstance().updateTeam(team);
                refreshTeam(team);
            }

            @Override
            public void onFailed(int code) {
                showTeamNotExist(String.valueOf(code));
            }

            @Override
            public void onException(Throwable exception) {
                showTeamNotExist(exception.getMessage());
            }
        });
    }

    private void registerTeamObserver(boolean register) {
        if (register) {
            TeamManager.getInstance().addTeamListener(teamChangeListener);
        } else {
            TeamManager.getInstance().removeTeamListener(teamChangeListener);
        }
    }

    /**
     * Looks up every row and binds its handler; it must finish before initTransferAndQuit and
     * refreshTeam, which read these views.
     */
    private void initViews() {
        initQrCodeItem();
        initManager();
        initTimeLine();
        initNameItem();
        initNotification();
        initBackground();
        initSearchMessage();
        initClearMsg();
        initAnnouncement();
        initMemberInvite();
        initOnlyManager();
        initSafeMode();
        initDismiss();
        initAuthentication();
    }

    public void setExtraView(View extraView) {
        this.extraView = extraView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // contentLayout is set in onCreateView, which runs before onActivityCreated, so the extra
        // view lands at index 0 above the settings.
        if (extraView != null) {
            contentLayout.addView(extraView, 0);
        }
    }

    /**
     * *******************************
     * view and interaction
     **********************************
     */

    public void refreshTeam(Team mTeam) {
        // A null team toasts and finishes with the failure result. Otherwise ownership comes from
        // comparing the creator with the current account, which overrides any owner flag from the
        // arguments, then the saved settings are read and the switches, texts and row visibility
        // are redrawn.
        team = mTeam;
        if (team == null) {
            Toast.makeText(getActivity(), getString(R.string.team_not_exist), Toast.LENGTH_SHORT).show();
            finishWithFailure();
            return;
        }
        creator = team.getCreator();
        if (creator.equals(AccountManager.getCurrentUser().accid)) {
            isSelfOwner = true;
        } else {
            isSelfOwner = false;
        }
        loadSettings();
        creator = team.getCreator();


        updateWaterMarkSwitch();
        updateOnlyManagerSwitch();
        showVerifyType(team.getVerifyType());
        ((TextView) nameLayout.findViewById(R.id.item_detail)).setText(team.getName());


        muteToggle.setBackgroundResource(team.mute() ? R.drawable.ios_switch_off : R.drawable.ios_switch_on);
        // Owners and managers see dismissal, invite, safe mode and the management part; others
        // have them hidden. The authentication divider is only touched in the hidden branch.
        if (hasManagePermission()) {
            dismissLayout.setVisibility(View.VISIBLE);
            memberInviteLayout.setVisibility(View.VISIBLE);
            memberInviteDivider.setVisibility(View.VISIBLE);
            notificationDivider.setVisibility(View.VISIBLE);
            safeModeLayout.setVisibility(View.VISIBLE);
            safeModeDivider.setVisibility(View.VISIBLE);
            managerPart.setVisibility(View.VISIBLE);
        } else {
            memberInviteLayout.setVisibility(View.GONE);
            memberInviteDivider.setVisibility(View.GONE);
            notificationDivider.setVisibility(View.GONE);
            safeModeLayout.setVisibility(View.GONE);
            authenticationDivider.setVisibility(View.GONE);
            dismissLayout.setVisibility(View.GONE);
            managerPart.setVisibility(View.GONE);
        }

        notifyType = team.getMessageNotifyType();
        // Stores the type the next mute tap should request: All when the team is currently Mute,
        // Mute otherwise.
        notifyType = TeamMessageNotifyTypeEnum.Mute == notifyType ? TeamMessageNotifyTypeEnum.All : TeamMessageNotifyTypeEnum.Mute;

        // Join mode counts as Apply only for the Apply verify type; the switch is redrawn from
        // this value at the end.
        joinModeApply = team.getVerifyType() == VerifyTypeEnum.Apply;
        showAnnouncement(team.getAnnouncement());

        // Rebinds transfer and quit for the ownership just computed.
        initTransferAndQuit();

        firstLoad = false;
        updateJoinModeSwitch();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal depends on registerObserver just as registration does in onCreateView, so the
        // listener is removed exactly when it was added.
        if (verifyDialog != null) {
            verifyDialog.dismiss();
        }
        if (registerObserver) {
            registerTeamObserver(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled pickers and editors lead to no action.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 16:
            case 17:
                break;
            case 101:
                // Takes the first picked account and asks for confirmation, naming it by display
                // name, before transferOwner runs.
                ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");
                if (selected != null && !selected.isEmpty()) {
                    transferTargetAccount = selected.get(0);
                    String msg = getString(R.string.team_transfer_tip, UserInfoManager.getInstance().getDisplayName
                            (transferTargetAccount));
                    DialogHelper.ConfirmListener l = new DialogHelper.ConfirmListener() {

                        @Override
                        public void onConfirm(String value) {
                            transferOwner(transferTargetAccount);
                        }
                    };
                    DialogHelper.showSimpleTipDialog(getActivity(), msg, l);
                }
                break;
            case 18:
                if (data.hasExtra("RESULT_EXTRA_REASON")) {
                    String result = data.getStringExtra("RESULT_EXTRA_REASON");
                    // Closes the host when team management reports the team was dismissed or left;
                    // other reasons keep this screen open.
                    if ("RESULT_EXTRA_REASON_DISMISS".equals(result) || "RESULT_EXTRA_REASON_QUIT".equals(result)) {
                        getActivity().finish();
                    }
                }
                break;
            case 12289:
                // Share-target selection started by onShareCard.
                onMembersSelected(data);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The repository and content layout are created before anything uses them, arguments set
        // teamId and the flags before views are bound, rows are looked up before
        // initTransferAndQuit reads their dividers, and the observer is registered before loadTeam
        // may refresh.
        rootView = inflater.inflate(R.layout.fragment_team_setting_layout, container, false);
        teamRepository = new ApiRequests(this);
        this.contentLayout= (LinearLayout)rootView.findViewById(R.id.ll_content);
        readArguments();
        initViews();
        initTransferAndQuit();
        if (registerObserver) {
            registerTeamObserver(true);
        }
        loadTeam();
        return rootView;
    }

    public void setMemberList(List<TeamMemberAdapter.MemberItem> list) {
        memberList = list;
    }

    public void putTeamArguments(String tid, String creator, boolean isAdmin, boolean manager, ArrayList<String>
            members, boolean register) {
        // Keys here must match readArguments; isAdmin is stored under isSelfAdmin and becomes
        // isSelfOwner.
        Bundle arg = new Bundle();
        arg.putBoolean("isSelfAdmin", isAdmin);
        arg.putBoolean("isSelfManager", manager);
        arg.putString("teamId", tid);
        arg.putString("creator", creator);
        arg.putStringArrayList("memberAccounts", members);
        arg.putBoolean("registerObserver", register);
        setArguments(arg);
    }

    private boolean saveViewAsImage(View view, boolean withToast) {
        // Saving needs mounted external storage; without it the method returns false, toasting
        // only when asked to.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (withToast) {
                Toast.makeText(getActivity(), com.ixvelor.fslinker.R.string.no_sdcard_save_refuse, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        // Renders the view on a white background into a bitmap for the file.
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        Bitmap share = ImagePickerUtils.getViewBitmap(view, Color.WHITE);

        File file = StorageUtils.getSaveDir();
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name embeds the team name, so saving again for the same team writes the same
        // path; qrCodeFile is assigned before the write, even if the write then fails.
        String fileName = String.format("team_qrcode_%s.jpg", team.getName());
        qrCodeFile = new File(file, fileName);
        String content = getResources().getString(com.ixvelor.fslinker.R.string.save_to) + qrCodeFile.getAbsolutePath();
        try {
            FileOutputStream fOut = new FileOutputStream(qrCodeFile);
            // JPEG at quality 80; the media-scanner broadcast makes the saved image visible to
            // gallery apps.
            share.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
            fOut.flush();
            fOut.close();
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(qrCodeFile)));
            if (withToast) {
                Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
            }
            return true;
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
        } finally {
            // Runs on success and failure alike, releasing the drawing cache and the bitmap once
            // the write is over.
            view.destroyDrawingCache();
            if (share != null) {
                share.recycle();
            }
        }
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with onActivityCreated by removing the injected view.
        contentLayout.removeView(extraView);
    }

    @Override
    public void onShareCard(View view) {
        // Saves silently first; only a successful save opens the contact selector with request
        // code 12289, whose result reaches onMembersSelected.
        if (saveViewAsImage(view, false)) {
            ContactFrameActivity.startSelector(this, 12289, getString(R
                .string.share_to), 4, true, true);
        }

    }

    @Override
    public void onSaveCode(View view) {
        // A null view is ignored; otherwise the save toasts either the saved path or the storage
        // refusal.
        if (view != null) {
            saveViewAsImage(view, true);
        }
    }
}
