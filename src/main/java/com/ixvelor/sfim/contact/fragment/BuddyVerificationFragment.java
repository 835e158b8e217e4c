/*
 * Shows one incoming friend request and lets the user accept it. onCreateView reads the request
 * record from the arguments, and initViews fills the views from that record and then starts a
 * lookup of the requester by accid. When the lookup returns a buddy, refreshViews redraws the
 * screen from the buddy's own fields. Pressing the button sends an agree reply under a loading
 * dialog. On success, onApplyAgreed broadcasts an update, marks the record as added in local
 * storage, opens the contact's detail page and closes this screen.
 */
package com.ixvelor.sfim.contact.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.AddBuddyApplyRecordBean;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.ExternalBuddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.contact.model.ReplyRequestAddExternalBuddyParams;
import com.ixvelor.sfim.contact.db.AddBuddyApplyRecordDao;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.GenericActivity;

/**
 * 查看好友申请
 */
public class BuddyVerificationFragment extends TFragment {
    // 数据
    private ExternalBuddy buddy;
    // 外联接口
    private ApiRequests requestSender;
    // 外联接口句柄
    private LifecycleTask.Handle pendingRequest;
    /**
     * Set only in onCreateView, and every later method reads it without a null check; the early
     * finish below is what guarantees it is present.
     */
    private AddBuddyApplyRecordBean applyRecord; // 申请记录

    private XCRoundImageView portraitView;
    private TextView nameView;
    private TextView companyNameView;
    private Button actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 获取申请信息
        Bundle args = getArguments();
        // The record arrives serialized under "apply_info"; without it the screen has nothing to
        // show.
        if (args != null && args.containsKey("apply_info")) {
            applyRecord = (AddBuddyApplyRecordBean) args.getSerializable("apply_info");
        }
        // Finishing the host and returning a null view means initViews, the lookup and the reply
        // request never run for a missing record.
        if (null == applyRecord) {
            getActivity().finish();
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_buddy_verification, container, false);

        // The request sender is bound to this fragment and used only by agreeApply.
        this.requestSender = new ApiRequests(this);

        initViews(rootView);

        return rootView;
    }

    /**
     * Runs twice: first from initViews while buddy is still null, then again once the lookup
     * succeeds; each branch sets its own click listener, so the second call replaces whatever the
     * first installed.
     */
    private void refreshViews() {
        if (buddy == null) {
            // 数据库没有该好友信息
            this.companyNameView.setText(applyRecord.companyName);
            this.nameView.setText(applyRecord.userName);

            PickerImageLoader.loadImage(BuddyVerificationFragment.this, applyRecord.icon, this.portraitView, R.drawable.avatar_def);

            this.actionButton.setText(R.string.buddy_verification_action_text);
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreeApply();
                }
            });
        } else {
            this.companyNameView.setText(buddy.friendCompanyName);
            this.nameView.setText(buddy.friendName);

            PickerImageLoader.loadImage(BuddyVerificationFragment.this, buddy.friendIcon, this.portraitView, R.drawable.avatar_def);

            // For a buddy who has left, the button is disabled and its listener cleared, so no
            // accept reply can be sent.
            if (buddy.isLeaved()) {
                this.actionButton.setText(R.string.buddy_verification_buddy_leaved);
                this.actionButton.setEnabled(false);

                this.actionButton.setOnClickListener(null);
            } else {
                this.actionButton.setText(R.string.buddy_verification_action_text);
                // Re-enabling here keeps the button usable whatever state an earlier call left it
                // in.
                this.actionButton.setEnabled(true);

                this.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agreeApply();
                    }
                });
            }
        }
    }

    private void initViews(View rootView) {
        ((GenericFragmnetActivity) getActivity()).setTitle(R.string.buddy_verification_title);

        this.companyNameView = (TextView) rootView.findViewById(R.id.company);
        this.nameView = (TextView) rootView.findViewById(R.id.name);
        this.portraitView = (XCRoundImageView) rootView.findViewById(R.id.portrait);
        // The request message view's id comes from a different R class than the other views.
        TextView applyReason = (TextView) rootView.findViewById(com.zenrinex.avchat.R.id.message);
        this.actionButton = (Button) rootView.findViewById(R.id.action_btn);

        applyReason.setText(applyRecord.message);

        // The views are drawn from the request record before the lookup starts, so the screen has
        // content even if the lookup fails or is slow.
        refreshViews();
        loadBuddyDetail();
    }

    // 获取好友信息
    private void loadBuddyDetail() {
        GetBuddyDetailByAccidParams params = new GetBuddyDetailByAccidParams();
        List<GetBuddyDetailByAccidParams.Conditions> conditions = new ArrayList<>();

        GetBuddyDetailByAccidParams.Conditions accids = new GetBuddyDetailByAccidParams.Conditions();
        accids.accid = this.applyRecord.accid;
        conditions.add(accids);

        params.data = conditions;

        // onFailure does nothing, so the data from the request record stays on screen.
        CommonHelper.queryBuddyDetailByAccid(getActivity(), params, new BuddyCallback<List<Buddy>>() {
            @Override
            public void onFailure(String errorCode, String errorDesc) {

            }

            @Override
            public void onSuccess(List<Buddy> buddies) {
                if (buddies != null && !buddies.isEmpty()) {
                    // Every returned buddy goes into the BuddyManager cache, but only the first is
                    // shown; the query was built with a single accid.
                    BuddyManager.getInstance().saveBuddies(buddies);

                    buddy = (ExternalBuddy) buddies.get(0);

                    refreshViews();
                }
            }
        });
    }

    // 同意申请
    private void agreeApply() {
        if (this.pendingRequest != null && this.pendingRequest.isCancelled()) {
            return;
        }

        // The dialog stays up until onApplyAgreed or onError dismisses it.
        LoadingDialog.show(getContext(), getString(R.string.loading));

        ReplyRequestAddExternalBuddyParams params = new ReplyRequestAddExternalBuddyParams();

        // The reply always carries agree = true; this screen has no way to reject a request.
        params.applyId = this.applyRecord.applyId;
        params.agree = true;

        this.pendingRequest = this.requestSender.replyExternalBuddyRequest(params, new ResultCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                onApplyAgreed();
            }

            @Override
            public void onError(Throwable error) {
                LoadingDialog.dismiss();
                
                CommonHelper.showError(getContext(), error);
            }
        });
    }

    // 同意申请后，跳转到好友信息页面，并且关闭当前界面
    private void onApplyAgreed() {
        // The dialog is dismissed before this screen navigates away and finishes.
        LoadingDialog.dismiss();

        Bundle bundle = new Bundle();
        // The broadcast carries the requester's userId under "buddy_id".
        bundle.putLong("buddy_id", this.applyRecord.userId);

        GenericActivity.sendRefreshBroadcast(NimApplication.getInstance(), "BUDDY_INFO_UPDATE", bundle);

        // The in-memory record is flagged as added before it is written back by user id, so the
        // stored request reflects the acceptance.
        this.applyRecord.isAdded = true;
        AddBuddyApplyRecordDao.getInstance().updateByUserId(this.applyRecord);

        // The detail page is opened by accid before this activity finishes, so the user lands on
        // the new contact.
        ExternalContactDetailFragment.start(getContext(), this.applyRecord.accid);

        getActivity().finish();
    }
}
