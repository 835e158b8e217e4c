/*
 * Offers two actions on an external contact handed over serialized as external_buddy: sending its
 * card and deleting it. Sending opens a contact selector with request code 4101, and the chosen
 * sessions come back through onActivityResult. After confirmation in a share dialog, each session
 * gets a card message plus any extra text. Deleting runs a confirm dialog, the server delete, a
 * removeFriendService call and then onDeleteFinished, which broadcasts external_buddy_delete and
 * closes the screen. The loading dialog opened before the server call closes either on server
 * failure or in onDeleteFinished.
 */
package com.ixvelor.sfim.contact.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.api.DataLoadTasks;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.ConfirmDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.model.DeleteExternalBuddyParams;
import com.ixvelor.sfim.contact.model.ExternalBuddy;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.session.model.extension.GuessAttachment;

import java.util.List;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.GenericActivity;

public class ExternalContactMoreActionFragment extends TFragment {

    /**
     * Read from the arguments and left null when the key is absent; the delete and card paths read
     * it directly.
     */
    private ExternalBuddy buddy;

    private ApiRequests deleteService;
    /**
     * Created on first use and then reused, and it is shown only if not already showing, so
     * repeated taps give one dialog.
     */
    private ConfirmDialog deleteDialog;

    /**
     * Handle of the latest server delete call.
     */
    private LifecycleTask.Handle deleteRequest;
    private DataLoadTasks removeFriendService;

    private void showDeleteDialog() {

        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(
                    getContext(),
                    R.string.external_contact_more_action_delete_dialog_content,
                    R.string.external_contact_more_action_delete_confirm,
                    R.string.privacy_cancel,
                    true,
                    false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only the confirm button starts deletion; cancel just closes the
                            // dialog.
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                deleteBuddy();
                            }
                        }
                    }
            );

            deleteDialog.setConfirmColor(ContextCompat.getColor(getContext(), R.color.color_E64340));
        }

        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only successful results for request code 4101, the card selector.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4101: {
                    handleSelectResult(data);
                    break;
                }
            }
        }

    }

    /**
     * Reads the chosen sessions from RESULT_DATA_LIST; a missing or empty list sends nothing. The
     * card attachment is built from this screen's contact.
     */
    private void handleSelectResult(Intent data) {
        if (data == null) {
            return;
        }

        SelectorBean selectorBean = (SelectorBean) data.getSerializableExtra("RESULT_ACCOUNT_DATA");
        List<SelectorBean> list = (List<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");
        if (list != null && !list.isEmpty()) {
            GuessAttachment attachment = new GuessAttachment(buddy);
            sendCardMessages(list, attachment);
        }
    }

    private void initViews(View rootView) {
        ((GenericFragmnetActivity) getActivity()).setTitle(R.string.external_contact_more_action_title);
        View sendCardLayout = rootView.findViewById(R.id.send_card_layout);

        sendCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launches the selector for a result with code 4101; the other arguments configure
                // the selector and are passed as given.
                ContactFrameActivity.startSelector(
                        ExternalContactMoreActionFragment.this,
                        4101,
                        getString(R.string.select_contact),
                        4,
                        true,
                        true
                );
            }
        });

        TextView delete = rootView.findViewById(R.id.delete);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            if (args.containsKey("external_buddy")) {
                buddy = (ExternalBuddy) args.getSerializable("external_buddy");
            }
        }

        View rootView = inflater.inflate(R.layout.fragment_external_contact_more_action, container, false);

        deleteService = new ApiRequests(this);
        removeFriendService = new DataLoadTasks(this);

        initViews(rootView);

        return rootView;
    }

    /**
     * The message addressed to the current account only goes to the share dialog for display. The
     * real messages are built per selected session inside onConfirm, so cancelling sends nothing.
     */
    private void sendCardMessages(final List<SelectorBean> list, final GuessAttachment attachment) {
        if (list == null || list.isEmpty()) {
            return;
        }

        if (attachment == null) {
            return;
        }

        IMMessage imMessage = MessageBuilder.createCustomMessage(AccountManager.getAccount(), SessionTypeEnum.P2P, attachment);

        DialogHelper.CancelListener listener = new DialogHelper.CancelListener() {
            @Override
            public void onConfirm(String additional) {
                for (int i = 0; i < list.size(); i++) {
                    String sessionId = list.get(i).getAccount();
                    SessionTypeEnum sessionType = list.get(i).getSessionType();
                    IMMessage guessMessage = MessageBuilder.createCustomMessage(sessionId, sessionType, attachment);
                    NimServices.sendMessage(guessMessage, false);
                    // The optional text from the dialog follows each card as a separate text
                    // message in the same session; two selected sessions with a note give four
                    // messages.
                    if (!TextUtils.isEmpty(additional)) {
                        IMMessage textMessage = MessageBuilder.createTextMessage(sessionId, sessionType, additional);
                        NimServices.sendMessage(textMessage, false);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        };
        DialogHelper.showExternalShareDialog(getContext(), imMessage, list, listener);
    }

    private void deleteBuddy() {
        if (deleteRequest != null && deleteRequest.isCancelled()) {
            return;
        }

        DeleteExternalBuddyParams params = new DeleteExternalBuddyParams();

        // The server takes the friend id as a string, made by concatenating the numeric friendId
        // with an empty string.
        params.friendId = buddy.friendId + "";

        LoadingDialog.show(getContext(), getString(R.string.loading));

        // On success the local relation is removed next; on error the loading dialog closes and
        // the error is shown, and the screen stays open.
        deleteRequest = deleteService.deleteExternalBuddy(params, new ResultCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity data) {
                removeFriendRelation();
            }

            @Override
            public void onError(Throwable error) {
                LoadingDialog.dismiss();

                CommonHelper.showError(getContext(), error);
            }
        });
    }

    /**
     * Called with the contact's domain and accid. Both outcomes go on to onDeleteFinished, so the
     * screen closes once the server delete has succeeded.
     */
    private void removeFriendRelation() {
        removeFriendService.loadCountByKeys(false, buddy.domain, buddy.accid, new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                onDeleteFinished();
            }

            @Override
            public void onError(Throwable error) {
                onDeleteFinished();
            }
        });
    }

    /**
     * The broadcast carries buddy_accid, which the external_buddy_delete route of
     * ExternalContactDetailFragment compares with its own accid before reloading.
     */
    private void onDeleteFinished() {
        LoadingDialog.dismiss();

        CommonHelper.showLongToast(getContext(), R.string.external_contact_more_action_delete_success);

        Bundle extras = new Bundle();

        extras.putString("buddy_accid", buddy.accid);

        GenericActivity.sendRefreshBroadcast(getContext(), "external_buddy_delete", extras);

        getActivity().finish();
    }
}
