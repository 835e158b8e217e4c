/*
 * Screen that lists received requests to add an external buddy; each row shows a portrait, name,
 * company, message and an action label. Records come from DataLoadTasks.loadBuddyApplies and pass
 * through onRecordsLoaded into the adapter and the loading view. Pull to refresh, the
 * receive_add_buddy_apply broadcast and deleting a row each call loadRecords again. Accepting a
 * request replies through ApiRequests, marks the record as added both locally and in the DAO, then
 * opens the external contact detail. onCreateView builds both data helpers before initViews, which
 * starts the first load and clears the new-request flag.
 */
package com.ixvelor.sfim.contact.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.api.DataLoadTasks;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.db.AddBuddyApplyRecordDao;
import com.ixvelor.sfim.contact.model.AddBuddyApplyRecordBean;
import com.ixvelor.sfim.contact.model.ReplyRequestAddExternalBuddyParams;

import java.util.List;
import java.util.Map;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.GenericActivity;
import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.StateRestorable;
import evvirel.commons.ui.adapterview.GenericListAdapter;
import evvirel.commons.ui.adapterview.ItemViewAdapter;
import evvirel.commons.ui.refreshable.RefreshHeaderListener;
import evvirel.commons.ui.refreshable.RefreshableLayout;
import evvirel.commons.ui.refreshable.RefreshableViews;
import evvirel.commons.util.Logger2;

/**
 * 新的添加外部联系人请求记录列表
 */
public class AddBuddyApplyRecordFragment extends TFragment {

    /**
     * Last non-empty list from loadRecords; the BUDDY_INFO_UPDATE handler reads it to find the row
     * to refresh.
     */
    private List<AddBuddyApplyRecordBean> records;
    private GenericListAdapter<AddBuddyApplyRecordBean> adapter;
    private RefreshableLayout refreshLayout;
    private LoadingView loadingView;


    /**
     * Handle of the latest accept request started by acceptApply.
     */
    private LifecycleTask.Handle pendingRequest;

    /**
     * Both are created in onCreateView, so any call made before that would find them null.
     */
    private DataLoadTasks dataLoadTasks;
    private ApiRequests apiRequests;

    @NonNull
    private View createItemView(Context context) {
        // 头像
        View view = View.inflate(context, R.layout.item_new_add_buddy_apply, null);
        XCRoundImageView portaitView = (XCRoundImageView) view.findViewById(R.id.portrait);
        View messageWrapperView = view.findViewById(R.id.message_wrapper);

        // 姓名、公司、申请留言内容、状态
        TextView nicknameTextView = (TextView) view.findViewById(R.id.name);
        TextView companyTextView = (TextView) view.findViewById(R.id.company);
        TextView messageTextView = (TextView) view.findViewById(com.zenrinex.avchat.R.id.message);
        TextView statusTextView = (TextView) view.findViewById(R.id.status);
        // The holder keeps the views in this order and bindItem reads them back by index 0 to 5,
        // so both places must change together.
        view.setTag(new ItemViewAdapter.ViewHolder(portaitView, messageWrapperView, nicknameTextView, companyTextView, messageTextView, statusTextView));

        return view;
    }

    private GenericListAdapter<AddBuddyApplyRecordBean> createAdapter() {
        // createView builds the row and bindView fills it for the record at that position.
        return new GenericListAdapter<>(getActivity(), new ItemViewAdapter<AddBuddyApplyRecordBean>() {
            @Override
            public View createView(Context context, int position, AddBuddyApplyRecordBean apply) {
                return createItemView(context);
            }

            @Override
            public void bindView(Context context, int position, View view, AddBuddyApplyRecordBean apply) {
                bindItem(view, apply);
            }
        });
    }

    private void initViews(View rootView) {

        GenericFragmnetActivity activity = (GenericFragmnetActivity) getActivity();
        activity.setTitle(R.string.my_contact_fragment_func_item_new_apply);

        refreshLayout = (RefreshableLayout) rootView.findViewById(R.id.refreshable_content);
        RefreshHeaderListener refreshHeader = (RefreshHeaderListener) rootView.findViewById(R.id.refreshable_header);
        CommonHelper.styleRefreshHeader(refreshHeader);
        // Pull to refresh stays off until the first load succeeds or fails; onRecordsLoaded or the
        // error path then enables it.
        refreshLayout.setEnabled(false);
        refreshLayout.setHeaderHandler(refreshHeader);
        refreshLayout.setRefreshHandler(new RefreshableViews() {
            @Override
            protected void onRefresh(RefreshableLayout refreshableLayout) {
                loadRecords();
            }
        });

        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);

        ListView listView = (ListView) rootView.findViewById(R.id.listview);
        adapter = createAdapter();
        listView.setAdapter(adapter);

        // 每次显示页面都要查询一遍头像头像、姓名等变化
        loadRecords();
        // Runs after the list request has started. It asks for the unread count and broadcasts
        // clear_all_add_buddy_new_flag only when that count is above zero.
        clearNewFlags(); // 清除新申请标记
    }

    private void bindItem(View view, final AddBuddyApplyRecordBean apply) {
        ItemViewAdapter.ViewHolder holder = (ItemViewAdapter.ViewHolder) view.getTag();
        View[] views = holder.getViews();
        XCRoundImageView portaitView = (XCRoundImageView) views[0];
        View messageWrapperView = views[1];
        TextView nicknameTextView = (TextView) views[2];
        TextView companyTextView = (TextView) views[3];
        TextView messageTextView = (TextView) views[4];
        TextView actionTextView = (TextView) views[5];

        PickerImageLoader.loadImage(this, apply.icon, portaitView, R.drawable.avatar_def);
        // A long press on the message area opens a one-item dialog whose delete action calls
        // deleteRecord for this record, whatever state the record is in.
        messageWrapperView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActionDialog dialog = new ActionDialog(getActivity());
                dialog.addItem(getString(R.string.delete), new ActionDialog.ActionCallback() {
                    @Override
                    public void onClick() {
                        deleteRecord(apply);
                    }
                });
                dialog.show();
                return true;
            }
        });
        nicknameTextView.setText(apply.userName);
        companyTextView.setText(apply.companyName);
        messageTextView.setText(apply.message);

        // 按钮文本与状态
        int actionTextResId;
        // isLeaved is checked before isAdded, so a record with both flags shows the leaved text;
        // only records with neither flag can be accepted.
        if (apply.isLeaved) {
            actionTextResId = R.string.add_buddy_apply_record_leaved;
        } else if (apply.isAdded) {
            actionTextResId = R.string.add_buddy_apply_record_added;
        } else {
            actionTextResId = R.string.add_buddy_apply_record_accept;
        }
        actionTextView.setText(actionTextResId);
        // Only the accept state gets the button look and click handlers: the button replies to the
        // request, and tapping the row opens BuddyVerificationFragment with the record under
        // apply_info.
        if (actionTextResId == R.string.add_buddy_apply_record_accept) {
            actionTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            actionTextView.setBackgroundResource(R.drawable.generic_btn_bg);
            actionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptApply(apply);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 查看备注明细
                    Bundle userArgs = new Bundle();
                    userArgs.putSerializable("apply_info", apply);
                    GenericFragmnetActivity.startFromContext(getContext(), BuddyVerificationFragment.class, userArgs);
                }
            });
        } else {
            // The other states reset the colour, the background and both listeners, so a view
            // bound earlier as an accept row keeps none of them.
            actionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
            actionTextView.setBackground(null);
            actionTextView.setOnClickListener(null);
            view.setOnClickListener(null);
        }
    }

    private void acceptApply(final AddBuddyApplyRecordBean apply) {
        if (pendingRequest != null && pendingRequest.isCancelled()) {
            return;
        }

        // The loading dialog shown here is dismissed in both callbacks.
        LoadingDialog.show(getContext(), getString(R.string.loading));
        ReplyRequestAddExternalBuddyParams body = new ReplyRequestAddExternalBuddyParams();
        // agree is always true here; this screen only sends acceptances.
        body.applyId = apply.applyId;
        body.agree = true;

        pendingRequest = this.apiRequests.replyExternalBuddyRequest(body, new ResultCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity userApi) {
                LoadingDialog.dismiss();

                // The record passed to bindItem is changed in place, so notifyDataSetChanged
                // rebinds its row with the added text and no click handlers; the DAO update keeps
                // the stored copy in step.
                apply.isAdded = true;
                adapter.notifyDataSetChanged();
                AddBuddyApplyRecordDao.getInstance().updateByUserId(apply);

                // 进入外部联系人详情
                ExternalContactDetailFragment.start(getContext(), apply.accid);
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.dismiss();

                CommonHelper.showError(getContext(), throwable);
            }
        });
    }

    private void onRecordsLoaded(List<AddBuddyApplyRecordBean> allRecords) {
        // Pull to refresh is enabled after the first result, and any running refresh animation is
        // stopped.
        refreshLayout.setEnabled(true);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefresh(false);
        }

        // A null or empty result shows the empty state and returns before records and the adapter
        // are updated.
        if (allRecords == null || allRecords.isEmpty()) {
            loadingView.showEmpty();
            return;
        }

        this.records = allRecords;
        adapter.replaceItems(this.records);
        loadingView.showContent();
    }

    /**
     * 从服务端获取申请列表
     */
    private void loadRecords() {
        this.dataLoadTasks.loadBuddyApplies(false, new ResultCallback<List<AddBuddyApplyRecordBean>>() {
            @Override
            public void onSuccess(List<AddBuddyApplyRecordBean> allRecords) {
                onRecordsLoaded(allRecords);
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors get the same refresh-layout cleanup as success, then show the error
                // message and the loading view's error state.
                refreshLayout.setEnabled(true);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefresh(false);
                }

                CommonHelper.showError(getContext(), throwable);

                loadingView.showError();
            }
        });
    }

    private void deleteRecord(AddBuddyApplyRecordBean apply) {
        // The record is identified by its domain and accid. On success a delete-success toast is
        // shown and the whole list is loaded again.
        this.dataLoadTasks.loadCountByKeys(false, apply.domain, apply.accid, new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                CommonHelper.showLongToast(getContext(), R.string.external_contact_more_action_delete_success);
                loadRecords();
            }

            @Override
            public void onError(Throwable throwable) {
                CommonHelper.showError(getContext(), throwable);
            }
        });
    }

    private void clearNewFlags() {
        this.dataLoadTasks.loadUnreadCount(false, new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                // A null or zero count sends no broadcast.
                if (count != null && count > 0) {
                    GenericActivity.sendRefreshBroadcast(getContext(), "clear_all_add_buddy_new_flag", null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Failures are only logged; the screen shows nothing for them.
                Logger2.error(AddBuddyApplyRecordFragment.class, "clearAllAddBuddyApplyNewFlag exception.", throwable);
            }
        });
    }

    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> map) {
        super.bindRefreshTypes(map);

        // 接收到联系人信息变化的广播，要更新到UI呈现
        map.put("BUDDY_INFO_UPDATE", new StateRestorable() {
            @Override
            public void restoreState(Bundle userArgs) {
                // The broadcast must carry buddy_id, and nothing happens before records has been
                // loaded.
                if (userArgs == null || !userArgs.containsKey("buddy_id")) {
                    return;
                }
                if (records == null || records.isEmpty()) {
                    return;
                }

                // Only the first record whose userId equals the id is refreshed, and only its
                // isAdded flag is copied from the latest DAO row for that user; when there is no
                // DAO row, nothing changes.
                Long buddyId = userArgs.getLong("buddy_id");
                for (AddBuddyApplyRecordBean record : records) {
                    if (buddyId.equals(record.userId)) {
                        AddBuddyApplyRecordBean dbModel = AddBuddyApplyRecordDao.getInstance().getLatestByUserId(buddyId);
                        if (dbModel == null) {
                            return;
                        }
                        record.isAdded = dbModel.isAdded;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });

        // A newly received request reloads the list and clears the new flag again; the bundle
        // passed in is not read.
        map.put("receive_add_buddy_apply", new StateRestorable() {
            @Override
            public void restoreState(Bundle savedState) {
                loadRecords();
                clearNewFlags();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_add_buddy_apply_record, container, false);
        // The helpers are created before initViews because it at once calls loadRecords and
        // clearNewFlags, which both use dataLoadTasks.
        this.apiRequests = new ApiRequests(this);
        this.dataLoadTasks = new DataLoadTasks(this);
        this.initViews(rootView);
        return rootView;
    }
}
