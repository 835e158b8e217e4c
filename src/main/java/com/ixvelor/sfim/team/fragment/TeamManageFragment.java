/*
 * Shows a management screen for one team passed in through fragment arguments, and lets the user
 * toggle the watermark ("safe mode"), change the join-verification type, transfer ownership or
 * dismiss the team. onCreateView runs in a fixed order: read the arguments, find the views, derive
 * state from the team through setTeam, attach listeners, then register a team observer that
 * onDestroyView removes. The watermark and invite flags are parsed from the team's JSON extension
 * string. Watermark changes are written back into that extension through the NIM TeamService,
 * while verification, transfer and dismissal go through ApiRequests.
 */
package com.ixvelor.sfim.team.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.dialog.OptionPickerDialog;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.core.item.ContactIdFilter;
import com.ixvelor.sfim.contactselector.activity.ContactSelectActivity;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.team.helper.BuddyFilter;
import com.ixvelor.sfim.team.model.ChangeTeamOwnerRequest;
import com.ixvelor.sfim.team.model.DismissTeamRequest;
import com.ixvelor.sfim.team.model.UpdateTeamRequest;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.util.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * 群管理界面
 */
public class TeamManageFragment extends TFragment {
    /**
     * Created in onCreateView before any listener is attached; it carries the server calls for
     * dismissal, owner transfer and verification updates.
     */
    private ApiRequests requester;

    private static final String TAG = "TeamManageFragment";

    private Team team;

    private String teamId;

    /**
     * First account returned by the contact selector for request code 101, kept so the
     * confirmation callback can pass it to transferOwner.
     */
    private String selectedNewOwner;

    /**
     * Creator account read in setTeam; it decides isOwner and is sent as the owner field of
     * verification update requests.
     */
    private String creator;

    /**
     * Account ids passed in under "MEMBER_ACCOUNTS"; only the transfer flow reads them, to check
     * the count and build the selector filter.
     */
    private List<String> memberAccounts;

    /**
     * Starts as on. Extension parsing and a successful update overwrite it, and it is the only
     * input refreshSafeModeToggle reads.
     */
    private boolean waterMarkEnabled = true;

    /**
     * While true, setTeam parses both extension keys instead of only the key named by changedType.
     */
    private boolean initialLoad = true; // 初始加载标记

    /**
     * Set to true in setTeam when the team creator equals the current user's accid.
     */
    private boolean isOwner = false;

    /**
     * Derived from inviteConfig.toggle; only the exact value "1" enables it.
     */
    private boolean inviteEnabled = false;

    private View ownerManageItem;

    private ImageButton ownerManageToggle;

    private View safeModeItem;

    private ImageButton safeModeToggle;

    private View ownerPermitItem;

    private TextView ownerPermitDetail;

    /**
     * Built on the first tap and reused afterwards, so its initial selection comes from the team
     * at that moment; restoreSelection is called on it when an update fails.
     */
    private OptionPickerDialog verifyDialog;

    private View transferItem;

    private Button dismissButton;

    /**
     * Reads the keys that start and startForResult write. getArguments must be non-null, so the
     * fragment has to be opened through one of those methods.
     */
    private void loadArguments() {
        team = (Team) getArguments().getSerializable("TEAM");
        memberAccounts = getArguments().getStringArrayList("MEMBER_ACCOUNTS");
    }

    /**
     * Packs the team and member list under the keys loadArguments reads, and opens this fragment
     * inside GenericFragmnetActivity without asking for a result.
     */
    public static void start(Context context, Team team, ArrayList<String> memberAccounts) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("TEAM", team);
        bundle.putStringArrayList("MEMBER_ACCOUNTS", memberAccounts);
        GenericFragmnetActivity.startFromContext(context, TeamManageFragment.class, bundle);
    }

    /**
     * Builds the same bundle as start, but launches from a fragment with requestCode so that
     * fragment receives the RESULT_OK intent set on dismissal.
     */
    public static void startForResult(Fragment fragment, Team team, ArrayList<String> memberAccounts, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("TEAM", team);
        bundle.putStringArrayList("MEMBER_ACCOUNTS", memberAccounts);
        GenericFragmnetActivity.startFromFragment(fragment, TeamManageFragment.class, bundle, requestCode);
    }

    /**
     * Each setting row is an included item layout that reuses the item_title, item_toggle and
     * item_detail ids, so children are looked up through the row and not the root. The
     * owner-manage row is hidden. Only the permit row gets its click listener here; the others are
     * attached in bindListeners.
     */
    private void initViews(View view) {
        getActivity().setTitle(getResources().getString(R.string.team_manage));

        ownerManageItem = view.findViewById(R.id.team_owner_manage);
        ownerManageItem.setVisibility(View.GONE);
        ((TextView) ownerManageItem.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(R.string.team_owner_manage);
        ownerManageToggle = (ImageButton) ownerManageItem.findViewById(R.id.item_toggle);

        safeModeItem = view.findViewById(R.id.team_safe);
        ((TextView) safeModeItem.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(R.string.team_safe_mode);
        safeModeToggle = (ImageButton) safeModeItem.findViewById(R.id.item_toggle);

        ownerPermitItem = view.findViewById(R.id.team_owner_permit);
        ((TextView) ownerPermitItem.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(R.string.invitation_need_owner);
        ownerPermitDetail = (TextView) ownerPermitItem.findViewById(R.id.item_detail);
        ownerPermitItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVerifyTypeDialog();
            }
        });

        transferItem = view.findViewById(R.id.team_transfer_layout);
        ((TextView) transferItem.findViewById(com.zenrinex.timeline.R.id.item_title)).setText(R.string.transfer_team);

        dismissButton = (Button) view.findViewById(R.id.dismiss_team);
    }

    /**
     * Must run after initViews because it draws into the looked-up views. setTeam runs first so
     * the flags parsed from the extension are current before the safe-mode toggle is drawn.
     */
    private void refreshUi() {
        setTeam(team); // 准备数据
        // Cached id that the observer matches against and that every request sends.
        teamId = team.getId();

        // 群资料修改权限开关
        if (team.getTeamUpdateMode() == TeamUpdateModeEnum.All) {
            ownerManageToggle.setBackgroundResource(R.drawable.ios_switch_on);
        } else {
            ownerManageToggle.setBackgroundResource(R.drawable.ios_switch_off);
        }

        // 安全模式
        refreshSafeModeToggle();
        // 群邀请权限
        showVerifyType(team.getVerifyType());
    }

    /**
     * Draws only from waterMarkEnabled, so callers update the flag before calling this.
     */
    private void refreshSafeModeToggle() {
        if (waterMarkEnabled) {
            safeModeToggle.setBackgroundResource(R.drawable.ios_switch_on);
        } else {
            safeModeToggle.setBackgroundResource(R.drawable.ios_switch_off);
        }
    }

    private void bindListeners() {
        ownerManageToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The tap requests the opposite of the current flag. The flag itself flips only in
        // updateWaterMark's success callback, so a failed request leaves the toggle unchanged.
        safeModeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWaterMark(!waterMarkEnabled);
            }
        });

        transferItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransferSelector();
            }
        });

        // Dismissal starts only after the user confirms the tip dialog.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showSimpleTipDialog(getActivity(), getString(R.string.dismiss_team_tip), new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        dismissTeam();
                    }
                });
            }
        });
    }

    /**
     * With at most one member account (for example only the current user), it shows a toast and
     * stops. Otherwise it opens a single-choice team-member selector under request code 101, whose
     * answer arrives in onActivityResult.
     */
    private void openTransferSelector() {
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

        // Copies memberAccounts and removes the current user's accid once, so [me, a, b] becomes
        // [a, b]. That list goes to ContactIdFilter together with false.
        ArrayList<String> uneditableAccounts = new ArrayList<>();
        List<String> otherMembers = new ArrayList();
        otherMembers.addAll(memberAccounts);
        otherMembers.remove(AccountManager.getCurrentUser().accid);
        uneditableAccounts.addAll(otherMembers);

        option.itemFilter = new ContactIdFilter(uneditableAccounts, false);

        ContactSelectActivity.startFromFragment(this, option, 101);
    }

    /**
     * Keeps a loading dialog up while the DismissTeamRequest for teamId is pending. On error it
     * logs the failure, shows the server error message with no confirm action and leaves the
     * screen open.
     */
    private void dismissTeam() {
        // show progress bar
        LoadingDialog.show(getContext(), getString(R.string.empty), true);

        DismissTeamRequest request = new DismissTeamRequest();
        request.tid = teamId;
        requester.dismissTeam(request, new ResultCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity result) {
                LoadingDialog.dismiss();
                DialogHelper.showFinishedDialogWithConfirm(TeamManageFragment.this.getContext(), R.drawable.finished,
                    getString(R.string.dismiss_team_request_ok, team.getName()), new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm(String text) {
                            // This extra lets a caller that used startForResult tell dismissal
                            // apart from other RESULT_OK returns.
                            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("RESULT_EXTRA_REASON", "RESULT_EXTRA_REASON_DISMISS"));
                            getActivity().finish();
                        }
                    });
            }

            @Override
            public void onError(Throwable t) {
                Logger2.error(getClass(), "dismiss team failed.", t);
                LoadingDialog.dismiss();
                DialogHelper.showFinishedDialogWithConfirm(TeamManageFragment.this.getContext(), R.drawable.finished, CommonHelper.getErrorMessage(t), null);
            }
        });
    }

    /**
     * ********************** 扩展字段 ************************
     */
    private void applyExtension(JSONObject jsonObject) {
        parseInvite(jsonObject);
        parseWaterMark(jsonObject);
    }

    /**
     * A null object leaves the flag as it was. A missing or empty waterMarkConfig counts as
     * enabled, as does "1"; any other value such as "0" disables it.
     */
    private void parseWaterMark(JSONObject jsonObject) {
        if (jsonObject != null) {
            String val = jsonObject.getString("waterMarkConfig");
            waterMarkEnabled = TextUtils.isEmpty(val) || val.equals("1");
        }
    }

    /**
     * Reads the nested inviteConfig object; if it is absent, the flag keeps its value. A toggle of
     * exactly "1" enables it, and a missing toggle disables it. The outer object is dereferenced
     * directly, so callers must pass a non-null one.
     */
    private void parseInvite(JSONObject jsonObject) {
        JSONObject inviteJson = jsonObject.getJSONObject("inviteConfig");
        if (inviteJson != null) {
            String val = inviteJson.getString("toggle");
            inviteEnabled = !TextUtils.isEmpty(val) && val.equals("1") ? true : false;
        }
    }

    /**
     * A null team shows a toast and finishes the activity. An empty extension resets both flags to
     * true. An extension that fails to parse, or parses to null, only logs or returns and leaves
     * the flags as they were.
     */
    public void setTeam(Team team) {
        this.team = team;
        if (this.team == null) {
            Toast.makeText(getActivity(), getString(R.string.team_not_exist), Toast.LENGTH_SHORT).show();
            finishActivity();
            return;
        }
        creator = this.team.getCreator();
        if (creator.equals(AccountManager.getCurrentUser().accid)) {
            isOwner = true;
        }

        // 更新 extension 字段
        if (TextUtils.isEmpty(team.getExtension())) {
            inviteEnabled = true;
            waterMarkEnabled = true;
        } else {
            JSONObject jsonObject;
            try {
                jsonObject = JSONObject.parseObject(team.getExtension());
                if (jsonObject == null) {
                    return;
                }
            } catch (Exception e) {
                LogUtil.info(TAG, Log.getStackTraceString(e));
                return;
            }

            // On the first load both keys are applied regardless of changedType.
            if (initialLoad) { // 初始加载时解析
                applyExtension(jsonObject);
                return;
            }

            // On later updates only the key named by changedType is re-read. This matches
            // updateWaterMark, which tags its write with changedType "waterMarkConfig".
            String changedType = jsonObject.getString("changedType");
            if (!TextUtils.isEmpty(changedType)) {
                if (changedType.equals("inviteConfig")) {
                    parseInvite(jsonObject);
                } else if (changedType.equals("waterMarkConfig")) {
                    parseWaterMark(jsonObject);
                }
            }
        }
    }

    /**
     * Called with true in onCreateView and false in onDestroyView, so the listener lives only as
     * long as the view.
     */
    private void registerObserver(boolean register) {
        if (register) {
            TeamManager.getInstance().addTeamListener(teamObserver);
        } else {
            TeamManager.getInstance().removeTeamListener(teamObserver);
        }
    }

    /**
     * onTeamUpdated only swaps the team reference; it does not reparse flags or redraw anything.
     * onTeamsUpdated goes through setTeam and then redraws the safe-mode toggle. Neither one
     * redraws the verification text or the update-mode toggle.
     */
    TeamManager.TeamObserver teamObserver = new TeamManager.TeamObserver() {
        @Override
        public void onTeamUpdated(Team t) {
            if (t.getId().equals(teamId)) {
                team = t;
            }
        }

        @Override
        public void onTeamsUpdated(List<Team> teams) {
            for (Team team : teams) {
                if (team.getId().equals(teamId)) {
                    // Only the first match is applied. The safe-mode toggle is redrawn from the
                    // updated flag.
                    setTeam(team);
                    refreshSafeModeToggle();
                    break;
                }
            }
        }
    };

    private void finishActivity() {
        getActivity().finish();
    }

    /**
     * Ignores every result except RESULT_OK. For request 101 it takes the first account from
     * RESULT_DATA and shows a confirmation naming that account's display name. The transfer starts
     * only on confirm, and a null or empty list does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 101) {
            ArrayList<String> newOwners = data.getStringArrayListExtra("RESULT_DATA");
            if (newOwners != null && !newOwners.isEmpty()) {
                selectedNewOwner = newOwners.get(0);
                String text = getString(R.string.team_transfer_tip, BuddyManager.getInstance().getDisplayName(selectedNewOwner));
                DialogHelper.showSimpleTipDialog(getActivity(), text, new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        transferOwner(selectedNewOwner);
                    }
                });
            }
        }
    }

    /***************************** 修改群属性 *****************************/

    // 水印设置
    private void updateWaterMark(final boolean enabled) {
        // Starts from the current extension so other keys such as inviteConfig stay in the written
        // object. It stamps changedType so that setTeam on other observers re-reads only this key,
        // then stores "1" for enabled or "0" for disabled.
        JSONObject json;
        try {
            json = JSONObject.parseObject(team.getExtension());
            if (json != null) {
                json.put("changedType", "waterMarkConfig");
                json.put("waterMarkConfig", json.containsKey("waterMarkConfig") ? (enabled ? "1" : "0") : enabled ? "1" : "0");
            } else {
                json = new JSONObject();
                json.put("changedType", "waterMarkConfig");
                json.put("waterMarkConfig", (enabled ? "1" : "0"));
            }
        } catch (Exception e) {
            // If the current extension cannot be parsed, it is replaced by an object that holds
            // only the watermark keys.
            Logger2.error(this.getClass(), "", e);
            json = new JSONObject();
            json.put("changedType", "waterMarkConfig");
            json.put("waterMarkConfig", (!enabled ? "0" : "1"));
        }

        LoadingDialog.show(getContext(), getString(R.string.empty));
        // Sends the whole extension string as the Extension field. Success stores the requested
        // value and redraws the toggle; failure and exception only dismiss the loading dialog and
        // show a toast.
        NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.Extension, json.toString()).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                LoadingDialog.dismiss();
                Toast.makeText(getContext(), R.string.setting_success, Toast.LENGTH_SHORT).show();
                waterMarkEnabled = enabled;
                refreshSafeModeToggle();
            }

            @Override
            public void onFailed(int code) {
                LoadingDialog.dismiss();
                Toast.makeText(getContext(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable t) {
                LoadingDialog.dismiss();
                Toast.makeText(getContext(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends a ChangeTeamOwnerRequest with leave set to 2, and shows no loading dialog. On success,
     * confirming the dialog finishes the activity without setting a result. On failure it shows a
     * fixed failure text and the screen stays open.
     */
    private void transferOwner(String newowner) {
        ChangeTeamOwnerRequest request = new ChangeTeamOwnerRequest();
        request.leave = 2;
        request.newowner = newowner;
        request.tid = teamId;

        requester.changeTeamOwner(request, new ResultCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity result) {
                DialogHelper.showFinishedDialogWithConfirm(
                    TeamManageFragment.this.getContext(),
                    R.drawable.finished,
                    getString(R.string.team_transfer_success),
                    new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm(String text) {
                            getActivity().finish();
                        }
                    });
            }

            @Override
            public void onError(Throwable t) {
                DialogHelper.showFinishedDialogWithConfirm(
                    TeamManageFragment.this.getContext(),
                    R.drawable.finished,
                    getString(R.string.team_transfer_failed),
                    (DialogHelper.ConfirmListener)null);
            }
        });
    }

    // 入群验证方式选择
    private void updateVerifyType(final VerifyTypeEnum verifyType) {
        // joinmode is the enum's integer value sent as a string, so a value of 1 becomes "1". The
        // owner field carries creator. On success the detail text is updated; on error the
        // picker's selection is restored so it matches the unchanged setting.
        LoadingDialog.show(getActivity(), getString(R.string.empty));

        UpdateTeamRequest updateTeamRequest = new UpdateTeamRequest();
        updateTeamRequest.tid = teamId;
        updateTeamRequest.owner = creator;
        updateTeamRequest.joinmode = "" + verifyType.getValue();

        requester.updateTeam(updateTeamRequest, new ResultCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity result) {
                LoadingDialog.dismiss();
                showVerifyType(verifyType);
                CommonHelper.showLongToast(getActivity(), R.string.update_success);
            }

            @Override
            public void onError(Throwable t) {
                Logger2.error(TeamSettingFragment.class, "update team failed.", t);
                verifyDialog.restoreSelection();
                LoadingDialog.dismiss();
                CommonHelper.showError(getActivity(), t);
            }
        });
    }

    /**
     * Maps the enum to a string resource through BuddyFilter and shows it in the permit row.
     */
    private void showVerifyType(VerifyTypeEnum verifyType) {
        ownerPermitDetail.setText(BuddyFilter.verifyTypeToStringRes(verifyType));
    }

    /**
     * The initial selection index is the verify type's integer value, so the option list from
     * BuddyFilter is indexed by those values. Picking the cancel label only closes the dialog. A
     * label that BuddyFilter cannot map back to an enum returns null and is ignored.
     */
    private void showVerifyTypeDialog() {
        if (verifyDialog == null) {
            List<String> items = BuddyFilter.getJoinVerifyOptions();
            int initSel = team.getVerifyType().getValue();
            verifyDialog = new OptionPickerDialog(getActivity(), items, initSel, 3,
                new OptionPickerDialog.OptionPickerListener() {
                    @Override
                    public void onItemSelected(String text) {
                        verifyDialog.dismiss();

                        if (text.equals(getString(R.string.cancel))) {
                            return;
                        }

                        VerifyTypeEnum verifyType = BuddyFilter.stringToVerifyType(text);
                        if (verifyType != null) {
                            updateVerifyType(verifyType);
                        }
                    }
                });
        }

        verifyDialog.show();
    }

    /***************************** 生命周期 *****************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.team_manage_fragment, container, false);
        // Created before the listeners are bound, because every request callback uses it.
        requester = new ApiRequests(TeamManageFragment.this);

        // Arguments must be loaded before refreshUi reads team, and views must exist before
        // refreshUi draws into them.
        loadArguments();
        initViews(view);
        refreshUi();
        bindListeners();
        // Registered after the first refresh, so observer updates build on the initially parsed
        // state.
        registerObserver(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the observer that onCreateView registered, so it never touches a destroyed
        // view.
        registerObserver(false);
    }
}
