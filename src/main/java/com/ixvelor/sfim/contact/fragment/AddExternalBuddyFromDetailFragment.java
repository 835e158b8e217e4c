/*
 * Lets the current user send a friend request to a non-enterprise contact reached from a detail
 * page. onCreateView reads the target buddy id and the add source from the arguments, loads the
 * cached ExternalBuddy and the current user, then initViews fills the header with the user's own
 * company, name and avatar and a prefilled message. The button calls sendRequest, which posts the
 * request and routes the callback to onRequestSuccess or handleError; both dismiss the loading
 * dialog. Success and the 205 error code finish the activity after a toast and a refresh broadcast
 * carrying buddy_id, while any other error shows a failure dialog.
 */
package com.ixvelor.sfim.contact.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.ui.textview.ClearableEditTextWithIcon;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.ExternalBuddy;
import com.ixvelor.sfim.contact.model.RequestAddExternalBuddyParams;
import com.ixvelor.sfim.xcbean.MeBean;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.GenericActivity;
import evvirel.commons.ui.dialog.AlertDialogs;
import evvirel.commons.util.CodeException;

/**
 * 从好友详情界面点击外部好友添加按钮来源的申请添加非企业好友界面
 */
public class AddExternalBuddyFromDetailFragment extends TFragment {
    private TextView companyView;
    private TextView nameView;
    private XCRoundImageView portraitView;
    private Button actionButton;
    private ClearableEditTextWithIcon messageEdit;

    private ExternalBuddy externalBuddy; // 申请添加的非企业好友
    private MeBean meInfo; // 我的信息

    private ApiRequests requestHelper;

    private Dialog dialog;

    /**
     * Handle of the latest add request; its cancelled state decides whether sendRequest may run
     * again.
     */
    private LifecycleTask.Handle requestHandle;

    private String addSource; // 添加好友的来源

    private void sendRequest() {
        // Once the stored handle reports cancelled, every later tap returns here, because the
        // handle is only replaced further down, after this check.
        if (requestHandle != null && requestHandle.isCancelled()) {
            // already cancelled ...
            return;
        }

        RequestAddExternalBuddyParams requestParams = new RequestAddExternalBuddyParams();
        // friendId is numeric, so concatenating with an empty string yields its decimal text, e.g.
        // 1024 becomes "1024".
        requestParams.friendId = "" + externalBuddy.friendId;
        requestParams.msg = messageEdit.getText().toString();
        requestParams.source = addSource;
        // Shown before the call; onSuccess and onError both lead to LoadingDialog.dismiss, so the
        // spinner stays up until the request resolves either way.
        LoadingDialog.show(getContext(), getString(R.string.confirm));
        requestHandle = requestHelper.requestAddExternalBuddy(requestParams, new ResultCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity response) {
                onRequestSuccess();
            }

            @Override
            public void onError(Throwable error) {
                handleError(error);
            }
        });

    }

    private void initViews(View view) {
        ((GenericFragmnetActivity) getActivity()).setTitle(R.string.add_external_buddy_title);

        companyView = (TextView) view.findViewById(R.id.company);
        nameView = (TextView) view.findViewById(R.id.name);
        portraitView = (XCRoundImageView) view.findViewById(R.id.portrait);
        messageEdit = (ClearableEditTextWithIcon) view.findViewById(com.zenrinex.avchat.R.id.message);
        actionButton = (Button) view.findViewById(R.id.action_btn);

        companyView.setText(meInfo.companyName);
        nameView.setText(meInfo.name);
        PickerImageLoader.loadImage(this, meInfo.icon, portraitView, R.drawable.avatar_def);
        // The format string receives the company name first and the user name second; the caret
        // then moves to the end so typing appends to the default text.
        messageEdit.setText(String.format(getString(R.string.add_external_buddy_message_default), meInfo.companyName, meInfo.name));
        messageEdit.setSelection(messageEdit.getText().length());

        actionButton.setText(R.string.add_external_buddy_action_request);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
    }

    private void showFailureDialog(String message) {
        // Closing any dialog still open keeps at most one failure dialog on screen when repeated
        // taps fail.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = AlertDialogs.showDialog(getContext(),
                getString(R.string.add_external_buddy_send_failure),
                message,
                new String[]{getString(R.string.confirm)},
                null,
                true,
                false);

        // showDialog may already have displayed the dialog, so show is only called when it has
        // not.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void handleError(Throwable error) {
        LoadingDialog.dismiss();
        String errorMessage;
        if (error instanceof CodeException) {
            CodeException e = (CodeException) error;
            // Code 205 takes the same exit as a completed add: the cached record is retyped as
            // EXTERNAL_FRIEND and saved, BUDDY_INFO_UPDATE is broadcast with the id, and the
            // screen closes with the add-success toast instead of a dialog.
            if ("205".equals(e.getCode())) {
                // 将用户保存为非企业好友
                externalBuddy.friendType = Buddy.BuddyTypeEnum.EXTERNAL_FRIEND.toString();
                BuddyManager.getInstance().saveBuddy(externalBuddy);
                Bundle params = new Bundle();
                params.putLong("buddy_id", externalBuddy.friendId);
                GenericActivity.sendRefreshBroadcast(NimApplication.getInstance(), "BUDDY_INFO_UPDATE", params);

                CommonHelper.showToast(getContext(), R.string.add_external_buddy_add_success);
                getActivity().finish();
                return;
            } else {
                // Server errors show code and message together; any other Throwable falls back to
                // its localized message.
                errorMessage = e.getCodeAndMessage();
            }
        } else {
            errorMessage = error.getLocalizedMessage();
        }
        showFailureDialog(errorMessage);
    }

    private void onRequestSuccess() {
        LoadingDialog.dismiss();
        CommonHelper.showToast(getContext(), R.string.add_external_buddy_send_success);

        // 发送加好友申请成功消息
        Bundle params = new Bundle();
        params.putLong("buddy_id", externalBuddy.friendId);
        // Receivers of this action can read buddy_id to know which contact the request went to.
        GenericActivity.sendRefreshBroadcast(getContext(), "request_add_buddy_successfully", params);

        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = this.getArguments();
        // The arguments must carry accid naming a cached ExternalBuddy: without it externalBuddy
        // stays null for sendRequest and handleError, and a cached buddy of another class makes
        // the cast throw ClassCastException.
        if (args != null) {
            if (args.containsKey("accid")) {
                String buddyId = args.getString("accid");
                externalBuddy = (ExternalBuddy) BuddyManager.getInstance().getBuddy(buddyId);
            }

            // add_source is optional; when absent the request goes out with a null source.
            if (args.containsKey("add_source")) {
                addSource = args.getString("add_source");
            }
        }

        // Read before initViews, which fills the header and the default message from it.
        meInfo = AccountManager.getCurrentUser();

        View view = inflater.inflate(R.layout.fragment_external_contact_add_external_buddy_from_detail, container, false);

        // Created before initViews wires the button, so sendRequest always finds the helper.
        requestHelper = new ApiRequests(this);
        initViews(view);
        return view;
    }
}
