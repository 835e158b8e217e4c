/*
 * Shows four privacy switches and keeps them in step with the server. onCreateView loads the
 * current user and creates the request helper, then initViews wires the buttons and fetches the
 * settings, which are stored in privacySettings and drawn by refreshToggles. A click routes to
 * togglePrivacy with type 1 (find flag), 2 (mobile), 3 (email) or 4 (position), which checks
 * whether the switch may be turned on, sends the flipped value and, only after the server accepts
 * it, flips the local copy through applyToggle. Turning the find flag off always asks first;
 * turning it on asks only when a default company name is set.
 */
package com.ixvelor.sfim.setting.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.ConfirmDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.setting.model.ModifyPrivacyParams;
import com.ixvelor.sfim.setting.model.PrivacySetting;
import com.ixvelor.sfim.xcbean.MeBean;

import java.util.Map;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.StateRestorable;
import evvirel.commons.ui.dialog.AlertDialogs;
import evvirel.commons.util.CodeException;

/**
 * 隐私设置
 */
public class PrivacyFragment extends TFragment {

    private ImageButton findFlagToggle; // 允许被查找开关按钮
    private ImageButton mobileToggle; // 手机号显示开关按钮
    private ImageButton emailToggle; // 邮箱显示开关按钮
    private ImageButton positionToggle; // 职位显示开关按钮

    /**
     * Null until a load returns a non-null object; refreshToggles does nothing while it is null,
     * and the toggle methods edit this copy in place.
     */
    private PrivacySetting privacySettings;
    /**
     * Current user whose mobile, email and position must be non-empty before the matching switch
     * can be turned on; reloaded when "update_personal_info" fires.
     */
    private MeBean me;
    /**
     * At most one tip is kept on screen; showTipDialog dismisses a showing one before opening the
     * next.
     */
    private Dialog tipDialog;
    private ApiRequests privacyProvider;
    private LoadingView loadingView;
    /**
     * Handle of the latest modify request; togglePrivacy ignores clicks once it reports cancelled.
     */
    private LifecycleTask.Handle pendingRequest;
    /**
     * Both confirmation dialogs are built on first use and reused afterwards.
     */
    private ConfirmDialog findVisibleDialog;
    private ConfirmDialog findAllowDialog;

    /**
     * Each button shows ios_switch_on or ios_switch_off from its matching flag, so this must run
     * after any change to privacySettings.
     */
    private void refreshToggles() {
        if (privacySettings == null) {
            return;
        }
        findFlagToggle.setImageResource(privacySettings.isVisible() ? R.drawable.ios_switch_on : R.drawable.ios_switch_off);
        mobileToggle.setImageResource(privacySettings.isShowMobile() ? R.drawable.ios_switch_on : R.drawable.ios_switch_off);
        emailToggle.setImageResource(privacySettings.isShowEmail() ? R.drawable.ios_switch_on : R.drawable.ios_switch_off);
        positionToggle.setImageResource(privacySettings.isShowPosition() ? R.drawable.ios_switch_on : R.drawable.ios_switch_off);
    }

    /**
     * The value sent is the opposite of the current flag: on sends "0", off sends "1". Only
     * turning a switch on is checked: for mobile, email and position a company field of "0" blocks
     * it first, then an empty field on me, each showing a tip and sending nothing. For example,
     * with mobile on, type 2 sends "0" with no checks.
     */
    private void togglePrivacy(final int type) {

        if (pendingRequest != null && pendingRequest.isCancelled()) {
            return;
        }

        ModifyPrivacyParams.PrivacyKey key = null;
        String configValue = null;

        switch (type) {
            case 1:
                key = ModifyPrivacyParams.PrivacyKey.FIND_FLAG;
                configValue = privacySettings.isVisible() ? "0" : "1";
                break;
            case 2:
                key = ModifyPrivacyParams.PrivacyKey.MOBILE;
                configValue = privacySettings.isShowMobile() ? "0" : "1";
                if ("1".equals(configValue)) {
                    if ("0".equals(privacySettings.currentCompanyMobile)) {
                        showTipDialog(getString(R.string.privacy_can_not_open_not_allow));
                        return;
                    } else if (TextUtils.isEmpty(me.mobile)) {
                        showTipDialog(String.format(getString(R.string.privacy_can_not_open_empty), getString(R.string.privacy_phone_number)));
                        return;
                    }
                }
                break;
            case 3:
                key = ModifyPrivacyParams.PrivacyKey.EMAIL;
                configValue = privacySettings.isShowEmail() ? "0" : "1";
                if ("1".equals(configValue)) {
                    if ("0".equals(privacySettings.currentCompanyEmail)) {
                        showTipDialog(getString(R.string.privacy_can_not_open_not_allow));
                        return;
                    } else if (TextUtils.isEmpty(me.email)) {
                        showTipDialog(String.format(getString(R.string.privacy_can_not_open_empty), getString(R.string.privacy_email)));
                        return;
                    }
                }
                break;
            case 4:
                key = ModifyPrivacyParams.PrivacyKey.POSITION;
                configValue = privacySettings.isShowPosition() ? "0" : "1";
                if ("1".equals(configValue)) {
                    if ("0".equals(privacySettings.currentCompanyPosition)) {
                        showTipDialog(getString(R.string.privacy_can_not_open_not_allow));
                        return;
                    } else if (TextUtils.isEmpty(me.position)) {
                        showTipDialog(String.format(getString(R.string.privacy_can_not_open_empty), getString(R.string.privacy_position)));
                        return;
                    }
                }
                break;
        }

        ModifyPrivacyParams params = new ModifyPrivacyParams();
        // key stays null only for a type outside 1 to 4, leaving configKey unset and configValue
        // null.
        if (key != null) {
            params.configKey = key.toString();
        }
        params.configValue = configValue;
        // The loading dialog is dismissed in both callbacks, so every request path closes it.
        LoadingDialog.show(getContext(), getString(R.string.loading));
        pendingRequest = privacyProvider.modifyPrivacy(params, new ResultCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {
                LoadingDialog.dismiss();
                // Local state flips only after the server accepts, so a failed request leaves the
                // switches as they were.
                applyToggle(type);
                refreshToggles();
            }

            @Override
            public void onError(Throwable error) {
                LoadingDialog.dismiss();
                // For a CodeException, codes 20003 and 20004 carry a message
                // meant for the user and are shown as a tip.
                String code = error instanceof CodeException ? ((CodeException) error).getCode() : null;
                // A non-CodeException has a null code and, like every other code, goes to the
                // generic error display.
                if (!"20003".equals(code) && !"20004".equals(code)) {
                    CommonHelper.showError(getContext(), error);
                } else {
                    showTipDialog(error.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * The settings request is started only after every view is found and every listener is set.
     */
    private void initViews(View view) {

        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        findFlagToggle = (ImageButton) view.findViewById(R.id.find_flag_toggle);
        findFlagToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the flag off always asks for confirmation; turning it on asks only when
                // defaultCompanyName is set, otherwise the request goes out directly.
                if (privacySettings.isVisible()) {
                    showCloseFindDialog();
                } else if (TextUtils.isEmpty(privacySettings.defaultCompanyName)) {
                    togglePrivacy(1);
                } else {
                    showAllowFindDialog();
                }
            }
        });

        mobileToggle = (ImageButton) view.findViewById(R.id.mobile_toggle);
        mobileToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePrivacy(2);
            }
        });

        emailToggle = (ImageButton) view.findViewById(R.id.email_toggle);
        emailToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePrivacy(3);
            }
        });

        positionToggle = (ImageButton) view.findViewById(R.id.position_toggle);
        positionToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePrivacy(4);
            }
        });

        loadPrivacySettings();
    }

    /**
     * Titled privacy_can_not_open, with the given tip as message and one privacy_confirm button
     * that has a null listener.
     */
    private void showTipDialog(String tip) {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        tipDialog = AlertDialogs.showDialog(
                getContext(),
                getString(R.string.privacy_can_not_open),
                tip,
                new String[]{getString(R.string.privacy_confirm)},
                null,
                true,
                false
        );
    }

    /**
     * A null result shows the empty state and leaves privacySettings null; an error shows the
     * error state and the message.
     */
    private void loadPrivacySettings() {
        privacyProvider.getPrivacySetting(new ResultCallback<BaseEntity<PrivacySetting>>() {
            @Override
            public void onSuccess(BaseEntity<PrivacySetting> entity) {
                if (entity.obj == null) {
                    loadingView.showEmpty();
                } else {
                    loadingView.showContent();
                    privacySettings = entity.obj;
                    refreshToggles();
                }
            }

            @Override
            public void onError(Throwable error) {
                loadingView.showError();
                CommonHelper.showError(getContext(), error);
            }
        });
    }

    /**
     * Uses the same 1 to 4 numbering as togglePrivacy, applying the change the server just
     * accepted to the local copy.
     */
    private void applyToggle(int type) {
        switch (type) {
            case 1:
                toggleVisible();
                break;
            case 2:
                toggleShowMobile();
                break;
            case 3:
                toggleShowEmail();
                break;
            case 4:
                toggleShowPosition();
                break;
        }
    }

    private void toggleShowPosition() {
        // Writes the same string togglePrivacy sent: "0" when the flag was on and "1" when it was
        // off.
        privacySettings.setShowPosition(privacySettings.isShowPosition() ? "0" : "1");
    }

    private void toggleShowEmail() {
        privacySettings.setShowEmail(privacySettings.isShowEmail() ? "0" : "1");
    }

    private void toggleShowMobile() {
        privacySettings.setShowMobile(privacySettings.isShowMobile() ? "0" : "1");
    }

    /**
     * Turning visibility off also clears defaultCompanyName, so a later click while off skips the
     * allow dialog and calls togglePrivacy(1) directly.
     */
    private void toggleVisible() {
        if (privacySettings.isVisible()) {
            privacySettings.setVisible("0");
            privacySettings.defaultCompanyName = "";
        } else {
            privacySettings.setVisible("1");
        }
    }

    /**
     * Only the positive button sends the change; the confirm text uses color_E64340.
     */
    private void showCloseFindDialog() {
        if (findVisibleDialog == null) {
            findVisibleDialog = new ConfirmDialog(getContext(), R.string.privacy_set_not_allow_find_hint, R.string.privacy_close, R.string.privacy_cancel, true, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        togglePrivacy(1);
                    }
                }
            });
            findVisibleDialog.setConfirmColor(ContextCompat.getColor(getContext(), R.color.color_E64340));
        }
        if (!findVisibleDialog.isShowing()) {
            findVisibleDialog.show();
        }
    }

    private void showAllowFindDialog() {
        if (findAllowDialog == null) {

            // The message is formatted once, on first use, so the company name shown stays the one
            // present at that moment.
            String message = String.format(getString(R.string.privacy_set_allow_find_hint), privacySettings.defaultCompanyName);
            SpannableStringBuilder ss = new SpannableStringBuilder(message);
            if (!TextUtils.isEmpty(privacySettings.defaultCompanyName)) {
                // Colors the characters from offset 27 for the name's length; a 4-character name
                // colors offsets 27 to 30.
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_E64340)), 27, 27 + privacySettings.defaultCompanyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            findAllowDialog = new ConfirmDialog(getContext(), ss, getString(R.string.privacy_confirm), getString(R.string.privacy_cancel), true, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        togglePrivacy(1);
                    }
                }
            });
        }
        if (!findAllowDialog.isShowing()) {
            findAllowDialog.show();
        }
    }

    /**
     * Keeps me current so the emptiness checks in togglePrivacy see the latest profile after an
     * "update_personal_info" refresh.
     */
    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> executors) {
        super.bindRefreshTypes(executors);
        executors.put("update_personal_info", new StateRestorable() {
            @Override
            public void restoreState(Bundle extra) {
                me = AccountManager.getCurrentUser();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getActivity().setTitle(R.string.setting_privacy);
        me = AccountManager.getCurrentUser();
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);
        // privacyProvider must exist before initViews, which starts the settings request through
        // it.
        privacyProvider = new ApiRequests(this);
        initViews(view);
        return view;
    }
}
