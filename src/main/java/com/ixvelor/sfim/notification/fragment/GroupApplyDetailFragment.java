/*
 * Shows a list of requests to join a group and lets the user pass one request, remove one row with
 * a long press, or remove every row from the action bar. onCreateView builds the ApiRequests
 * service and the adapter, attaches the adapter to the ListView, then calls loadList, which fills
 * both the items field and the adapter from the server. Each row's status button carries its item
 * as a tag. Clicks come back to onClick, which routes to passApply or, for the action-bar text, to
 * showConfirmDialog and then approveAll. Server callbacks update the adapter rows, the
 * LoadingDialog and the LoadingView state (content, empty or error).
 */
package com.ixvelor.sfim.notification.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.notification.model.GroupApplyCheckParams;
import com.ixvelor.sfim.notification.model.GroupApplyDetailItemBean;
import com.ixvelor.sfim.notification.model.GroupApplyDetailResultBean;
import com.ixvelor.sfim.pattern.model.ScreenLockMonitor;
import com.zenrinex.baselibrary.dialog.BottomMenuDialog;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.adapterview.GenericAdapter;
import evvirel.commons.ui.adapterview.ItemViewAdapter;

public class GroupApplyDetailFragment extends TFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Backs the ListView. Its row set is what the user sees, and it is changed through
     * replaceItems and removeItem.
     */
    private GenericAdapter<GroupApplyDetailItemBean> adapter;

    private LoadingView loadingView;
    private ListView listView;

    /**
     * Copy of the last successful load, kept so approveAll can collect every id. Single-row
     * removals go through the adapter only.
     */
    private List<GroupApplyDetailItemBean> items = new ArrayList<>();

    /**
     * Created in onCreateView before loadList runs. Every server call in this fragment goes
     * through it.
     */
    private ApiRequests applyService;

    /***
     * 创建listView的Item适配器。
     */
    private GenericAdapter<GroupApplyDetailItemBean> createAdapter(final LayoutInflater inflater) {
        // createView only inflates a row and stores its ViewHolder as the tag. bindView reads that
        // tag back, so rows must come from createItemView.
        return new GenericAdapter<GroupApplyDetailItemBean>(
                getActivity(),
                new ItemViewAdapter<GroupApplyDetailItemBean>() {
                    @Override
                    public View createView(Context context, final int position,
                                  GroupApplyDetailItemBean item) {
                        return createItemView(inflater);
                    }

                    @Override
                    public void bindView(Context context, int position,
                                  View convertView, GroupApplyDetailItemBean item) {
                        GroupApplyDetailFragment.ViewHolder holder = (GroupApplyDetailFragment.ViewHolder) convertView.getTag();
                        bindItem(item, holder);
                    }

                });
    }

    /***
     * 初始化界面组件
     */
    private void initViews(View view) {
        loadingView = view.findViewById(R.id.loading_view);

        listView = view.findViewById(R.id.lv_list);
        // Long presses go to onItemLongClick, which opens the removal dialog for that row.
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * 通过申请
     */
    private void passApply(final GroupApplyDetailItemBean item) {
        // The blocking dialog stays up until one of the two callbacks dismisses it.
        LoadingDialog.show(getActivity(), null);

        GroupApplyCheckParams params = new GroupApplyCheckParams();
        params.gtid = item.gtid;
        params.id = item.id;
        // State 1 asks the server to mark the request as passed. gtid, id and tid are copied from
        // the row.
        params.state = 1;
        params.tid = item.tid;

        applyService.checkGroupApply(params, new ResultCallback<BaseEntity<GroupApplyDetailResultBean>>() {
            @Override
            public void onSuccess(BaseEntity<GroupApplyDetailResultBean> response) {
                LoadingDialog.dismiss();

                // Only the local row changes. Setting state 1 and redrawing makes bindItem show
                // the passed label with the button disabled, without reloading the list.
                item.state = 1;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.dismiss();

                CommonHelper.showError(getActivity(), throwable);
            }
        });
    }

    /***
     * 绑定数据与View
     */
    private void bindItem(GroupApplyDetailItemBean item, ViewHolder holder) {
        // A null item or a view without a holder leaves the row untouched.
        if (item == null) return;
        if (holder == null) return;

        PickerImageLoader.loadInformationIcon(item.beInvitedHead, holder.head);
        holder.name.setText(item.beInvitedName);
        holder.content.setText(String.format(getString(R.string.apply_to_join),
                item.groupName));
        holder.inviter.setText(String.format(getString(R.string.inviter),
                item.invitedName));

        // The tag lets onClick find which request the tapped button belongs to.
        holder.opStatus.setTag(item);
        // default covers state 0 and any value other than 1 or 2, and shows a clickable pass
        // button. 1 shows a grey passed label that cannot be clicked. 2 hides the button, but
        // INVISIBLE keeps its space in the row.
        switch (item.state) {
            default:
                holder.opStatus.setVisibility(View.VISIBLE);
                holder.opStatus.setText(R.string.pass);
                holder.opStatus.setClickable(true);
                holder.opStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.generic_btn_text));
                holder.opStatus.setBackgroundResource(R.drawable.generic_btn_bg);
                break;
            case 1:
                holder.opStatus.setVisibility(View.VISIBLE);
                holder.opStatus.setText(R.string.has_passed);
                holder.opStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.color_aaaaaa_content_text));
                holder.opStatus.setBackgroundColor(ContextCompat.getColor(getContext(), com.zenrinex.avchat.R.color.transparent));
                holder.opStatus.setClickable(false);
                break;
            case 2:
                holder.opStatus.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /***
     * 创建item视图
     */
    @NonNull
    private View createItemView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_group_apply_detail, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.head = view.findViewById(R.id.iv_head);
        viewHolder.inviter = view.findViewById(R.id.tv_inviter);
        viewHolder.name = view.findViewById(R.id.tv_name);
        viewHolder.content = view.findViewById(R.id.tv_content);
        viewHolder.opStatus = (TextView) view.findViewById(R.id.tv_op_status);
        // Every row's button reports to this fragment, and onClick tells it apart by its view id.
        viewHolder.opStatus.setOnClickListener(this);
        view.setTag(viewHolder);

        return view;
    }

    /***
     * 加载列表
     */
    private void loadList() {
        applyService.getGroupApplyList(new ResultCallback<BaseEntity<GroupApplyDetailResultBean>>() {
            @Override
            public void onSuccess(BaseEntity<GroupApplyDetailResultBean> response) {
                // Cleared on every success, so an empty response also leaves items empty.
                items.clear();

                // Adapter rows are replaced only when data has at least one entry; otherwise the
                // empty state is shown.
                if (response.obj != null && response.obj.data != null && response.obj.data.size() > 0) {
                    items.addAll(response.obj.data);

                    // 绑定并显示
                    adapter.replaceItems(response.obj.data);
                    loadingView.showContent();
                } else {
                    loadingView.showEmpty();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                CommonHelper.showError(getActivity(), throwable);

                // 如果加载失败并且已加载的列表为空，就显示加载失败的状态
                if (adapter.getCount() <= 0) {
                    loadingView.showError();
                }
            }
        });
    }

    /**
     * 删除dialog
     */
    private void showDeleteDialog(final GroupApplyDetailItemBean item) {
        ActionDialog dialog = new ActionDialog(getActivity());
        dialog.addItemRes(R.string.del, new ActionDialog.ActionCallback() {
            @Override
            public void onClick() {
                // Sends this one id through getGroupApplyDetails. On success the row is removed
                // locally, and the empty state appears once no rows remain.
                LoadingDialog.show(getActivity(), null);

                List<Long> list = new ArrayList<>();
                list.add(item.id);

                applyService.getGroupApplyDetails(list, new ResultCallback<BaseEntity<GroupApplyDetailResultBean>>() {
                    @Override
                    public void onSuccess(BaseEntity<GroupApplyDetailResultBean> response) {
                        adapter.removeItem(item);
                        adapter.notifyDataSetChanged();

                        LoadingDialog.dismiss();

                        if (adapter.getCount() <= 0) {
                            loadingView.showEmpty();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        CommonHelper.showError(getActivity(), throwable);

                        LoadingDialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /***
     * 初始化传递而来的参数
     */
    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) return;
    }

    private void showConfirmDialog(){
        new BottomMenuDialog(getActivity())
                .setItems(new Integer[]{R.string.confirm})
                .setOnItemSelectedListener(new BottomMenuDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(Integer value) {
                        // value is an Integer and is unboxed before the comparison, so only the
                        // confirm entry starts approveAll.
                        if (value == R.string.confirm) {
                            approveAll();
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * 删除列表中的全部申请
     */
    protected void approveAll() {
        // Null entries are skipped, so ids can be shorter than items. An empty items list sends an
        // empty id list.
        List<Long> ids = new ArrayList<>();
        for (GroupApplyDetailItemBean item: items) {
            if (item == null) continue;
            ids.add(item.id);
        }

        LoadingDialog.show(getActivity(), null);
        applyService.getGroupApplyDetails(ids, new ResultCallback<BaseEntity<GroupApplyDetailResultBean>>() {
            @Override
            public void onSuccess(BaseEntity<GroupApplyDetailResultBean> response) {
                LoadingDialog.dismiss();

                // On success every non-null loaded item is removed from the adapter, and the empty
                // state is shown unconditionally.
                for (GroupApplyDetailItemBean item: items) {
                    if (item == null) continue;
                    adapter.removeItem(item);
                }
                adapter.notifyDataSetChanged();

                loadingView.showEmpty();
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.dismiss();

                CommonHelper.showError(getActivity(), throwable);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_group_apply_detail_content, container, false);

        ScreenLockMonitor.startMonitoring(getActivity());

        // The service must exist before loadList runs, and the adapter must exist before initViews
        // attaches it to the ListView.
        applyService = new ApiRequests(this);

        initArguments();
        adapter = createAdapter(inflater);
        initViews(view);

        // The host activity must be a TActionBarActivity, otherwise this cast throws
        // ClassCastException.
        TActionBarActivity actionBarActivity = (TActionBarActivity) getActivity();
        actionBarActivity.setTitle(getString(R.string.apply_team));

        // Clicks on the right text view reach onClick, where its id routes them to
        // showConfirmDialog.
        ActionBarRightViews.addRightTextView(actionBarActivity, getString(R.string.clear_empty)).setOnClickListener(this);

        loadList();

        return view;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        GroupApplyDetailItemBean item = (GroupApplyDetailItemBean) parent.getAdapter().getItem(position);

        showDeleteDialog(item);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.zenrinex.avchat.R.id.action_bar_right_clickable_textview:
                showConfirmDialog();
                break;
            case R.id.tv_op_status:
                // Buttons whose tag was never set are ignored.
                if (v.getTag() != null) {
                    passApply((GroupApplyDetailItemBean) v.getTag());
                }
                break;
        }
    }

    /**
     * Caches a row's child views once per inflated row, so bindItem does not look them up again.
     */
    class ViewHolder {
        XCRoundImageView head;
        TextView inviter;
        TextView name;
        TextView content;
        TextView opStatus;
    }
}
