/*
 * Lets the user view and edit a task's members and its operator (executor), shown as a header row
 * above a single-section member list. The list and both accounts come from the launching Intent.
 * enterType 102 applies every change to the in-memory list only, while 101 sends it to the server
 * through ApiRequests or task classes and applies it locally once the matching EventBus event or
 * callback reports success. Placeholder beans of persontype 2 and 3 live inside participators
 * itself, so each edit first strips them with resetParticipators and then re-adds them with
 * rebuildSections. When the user leaves, the real members and the operator are posted as a
 * ParticipantsUpdateEvent.
 */
package com.ixvelor.sfim.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.meeting.DeleteParticipatorsEvent;
import com.ixvelor.sfim.common.eventbus.meeting.ParticipantsUpdateEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskAddParticipatorsEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingSubmitEvent;
import com.ixvelor.sfim.common.http.model.BaseEntityForOld;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.task.ListSubmitTask;
import com.ixvelor.sfim.common.task.TripleNameTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.gridview.NoScrollGridView;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.meeting.adapter.CategoryAdapter;
import com.ixvelor.sfim.meeting.adapter.ParticipantsAdapter;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.meeting.model.SelectorDataStatisticsBean;
import com.ixvelor.sfim.meeting.model.UpdateTaskOperatorParams;
import com.ixvelor.sfim.tabcontact.MyContactDetail;

import de.greenrobot.event.EventBus;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.StateRestorable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 任务参与成员管理
 */

public class TaskParticipatorSelectorActivity extends TActionBarActivity implements NoScrollGridView.GridListener,ParticipantsAdapter.ParticipantListener {

    private ListView joinerListView;

    /**
     * Built once in setupList over sections and the role lists; every later change mutates
     * participators in place and calls notifyDataSetChanged.
     */
    private CategoryAdapter adapter;
    /**
     * Always holds at most one element, the participators list itself (not a copy), so the adapter
     * sees changes to participators directly.
     */
    private List<ArrayList<ParticipantsBean>> sections;
    /**
     * Real members (persontype 1) plus the trailing placeholders added by rebuildSections; may be
     * null if the launching Intent did not carry the list.
     */
    private ArrayList<ParticipantsBean> participators;
    private View operatorHeaderView;
    private XCRoundImageView operatorAvatarView;
    private TextView operatorNameView;
    private String creatorAccount;
    private String operatorAccount;
    /**
     * Index into participators of the member being deleted; kept across the asynchronous delete
     * request so that DeleteParticipatorsEvent removes the same entry.
     */
    private int selectedPosition;
    private String taskId;
    private List<String> roleLabels;
    private List<String> roleTypes;
    /**
     * Accounts (numeric user ids as strings) picked in the contact selector or chosen as the new
     * operator, waiting to be added; it is reused until the next pick.
     */
    private List<String> pendingAccounts;
    private View replaceLayout;
    /**
     * Read from the "taskCreateRemove" extra, which start() never sets, so screens opened through
     * start() get the default 102.
     */
    private int removeMode;
    /**
     * 102 keeps all edits local; 101 means an existing task and sends each edit to the server
     * using taskId; other values make deleteAt do nothing.
     */
    private int enterType;
    /**
     * Display names parallel to pendingAccounts by index, sent together with them in
     * ListSubmitTask.
     */
    private List<String> joinerNames;
    private String title;

    private ApiRequests taskService;


    /**
     * Must run before setupList, which reads participators, both accounts, removeMode and title.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if(intent != null) {
            participators = (ArrayList<ParticipantsBean>) intent.getSerializableExtra("task_participators");
            creatorAccount = intent.getStringExtra("task_creator");
            operatorAccount = intent.getStringExtra("task_operator");
            enterType = intent.getIntExtra("enterType",102);
            removeMode = intent.getIntExtra("taskCreateRemove",102);
            // 101：编辑已有任务
            if(enterType==101){
                // taskId is read only for existing tasks; under 102 it stays null and the server
                // paths are never reached.
                taskId = intent.getStringExtra("task_id");
            }
            title = intent.getStringExtra("title");
            // A non-empty title also switches the section label chosen in initRoleLabels.
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }else{
                setTitle(R.string.task_select_joiner);
            }
        }
    }



    private void deleteAt(int position) {
        // Stored before the checks so that both the local removal and the later server callback
        // index the same entry.
        selectedPosition = position;
        ParticipantsBean participatorsBean = participators.get(position);
        // The creator and the current operator can never be removed, whichever mode the row is in.
        if(participatorsBean.getAccount().equals(creatorAccount)||participatorsBean.getAccount().equals(operatorAccount)){
            ToastUtil.show(this,getString(R.string.task_cant_delete));
            return;
        }
        if(enterType==102){
            removeSelectedParticipator();
        }else if(enterType==101){
            submitRemoveParticipator();
        }
    }



    /**
     * Does not set "taskCreateRemove", so removeMode falls back to 102 in loadIntentData.
     */
    public static void start(Context context, ArrayList<ParticipantsBean> participators, String creator, String operator, String taskId,int enterType,String title) {
        Intent intent = new Intent();
        intent.putExtra("task_participators", participators);
        intent.putExtra("task_creator", creator);
        intent.putExtra("task_operator", operator);
        intent.putExtra("task_id", taskId);
        intent.putExtra("enterType", enterType);
        intent.putExtra("title", title);
        intent.setClass(context, TaskParticipatorSelectorActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns false for a null or empty list or an empty account; entries with an empty account,
     * such as placeholders, never match.
     */
    private boolean containsAccount(List<ParticipantsBean> joiners, String account) {
        if (joiners != null && joiners.size() > 0) {
            if (TextUtils.isEmpty(account)) {
                return false;
            }
            for (int i = 0; i < joiners.size(); i++) {
                String value = joiners.get(i).getAccount();
                if (!TextUtils.isEmpty(value) && value.equals(account)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 提交新增参与人请求
     */
    private void submitAddJoiners() {
        if (joinerNames == null) {
            joinerNames = new ArrayList<>();
        }
        joinerNames.clear();
        // Each pending account is parsed as a long, so a non-numeric id throws
        // NumberFormatException before the request is sent.
        int size = pendingAccounts.size();
        for (int i = 0; i < size; i++) {
            Long accountId = Long.parseLong(pendingAccounts.get(i));
            Buddy buddy = BuddyManager.getInstance().getBuddy(accountId);
            joinerNames.add(buddy.getDisplayname());
        }
        // The dialog is dismissed in onEventMainThread(TaskAddParticipatorsEvent), which also adds
        // the members to the list on success.
        LoadingDialog.show(this, getString(R.string.loading), false);
        new ListSubmitTask(taskId, pendingAccounts, joinerNames).execute();
    }

    /**
     * Applies pendingAccounts to the local list, skipping accounts already present; used directly
     * under 102 and after a successful server add under 101.
     */
    private void addPendingParticipators() {
        if (pendingAccounts == null || pendingAccounts.size() <= 0) {
            return;
        }
        // Placeholders are stripped first so the new members are appended before the trailing
        // placeholders, which rebuildSections adds again.
        resetParticipators();

        for (int i = 0; i < pendingAccounts.size(); i++) {
            // 如果待添加加入者存在，则剔除该用户
            String accid = pendingAccounts.get(i);
            if (containsAccount(participators, accid)) {
                continue;
            }
            // New members are persontype 1, so postResultEvent includes them; setCycle marks them
            // as newly added entries.
            ParticipantsBean participatorsBean = new ParticipantsBean(1, accid, false);
            participatorsBean.setCycle(true);
            participators.add(participatorsBean);
        }
        rebuildSections();
        adapter.notifyDataSetChanged();
    }



    /**
     * 修改任务操作人
     */
    private void changeOperator(final String account) {
        // A contact missing from BuddyManager makes this return silently without showing the
        // loading dialog.
        final Buddy buddy = BuddyManager.getInstance().getBuddy(Long.valueOf(Long.parseLong(account)));
        if (buddy == null) {
            return;
        }
        LoadingDialog.show(this,getString(R.string.loading), false);
        List<UpdateTaskOperatorParams.ExecutorInfo> executors = new ArrayList();
        UpdateTaskOperatorParams.ExecutorInfo executorInfo = new UpdateTaskOperatorParams.ExecutorInfo();
        executorInfo.account = account;
        // The server request takes the contact's friendCompanyId in the executor's timestamp field
        // and friendName as its name.
        executorInfo.timestamp = buddy.friendCompanyId;
        executorInfo.name = buddy.friendName;
        executors.add(executorInfo);
        taskService.updateTaskExecutors(taskId, executors, new ResultCallback<BaseEntityForOld>() {
            @Override
            public void onSuccess(BaseEntityForOld baseEntity) {
                LoadingDialog.dismiss();
                CommonHelper.showLongToast(TaskParticipatorSelectorActivity.this,getString(R.string.task_operator_update_success));
                // Local state changes only after the server confirms, so a failed request leaves
                // the old operator in the header.
                operatorAccount = account;
                operatorNameView.setText(BuddyManager.getInstance().getDisplayName(Long.valueOf(Long.parseLong(operatorAccount))));
                PickerImageLoader.loadAvatar(Long.valueOf(Long.parseLong(account)), operatorAvatarView);
                // The replace control is shown only while the current user is creator or operator,
                // which may change with the new operator.
                replaceLayout.setVisibility(isCurrentUserInvolved() ? View.VISIBLE : View.GONE);
                if (pendingAccounts == null) {
                    pendingAccounts = new ArrayList<>();
                }
                pendingAccounts.clear();
                // The new operator is also appended as a member if not listed yet, reusing the
                // same path as added joiners.
                pendingAccounts.add(operatorAccount);
                addPendingParticipators();
            }

            @Override
            public void onError(Throwable t) {
                LoadingDialog.dismiss();
                CommonHelper.showError(TaskParticipatorSelectorActivity.this, t);
            }
        });
    }


    /**
     * 提交删除参与人请求
     */
    private void submitRemoveParticipator() {
        // Uses selectedPosition set in deleteAt; removeSelectedParticipator runs only after
        // DeleteParticipatorsEvent reports success.
        ParticipantsBean joinerBean = participators.get(selectedPosition);
        String account = joinerBean.getAccount();
        String name = joinerBean.getName();
        // When the bean has no name, the display name from BuddyManager is sent instead.
        if (TextUtils.isEmpty(name)) {
            name = BuddyManager.getInstance().getDisplayName(Long.valueOf(Long.parseLong(account)));
        }
        LoadingDialog.show(this, getString(R.string.loading), false);
        TripleNameTask request = new TripleNameTask(taskId, account, name);
        request.execute();
    }

    /**
     * Removes by index, so participators must not be reordered between deleteAt and this call.
     */
    private void removeSelectedParticipator() {
        // 准备移除加入者
        participators.remove(selectedPosition);
        // Removing one entry leaves the placeholders in place, so they are stripped and rebuilt to
        // keep them at the end.
        resetParticipators();
        rebuildSections();
        adapter.notifyDataSetChanged();
    }


    /**
     * 初始化列表view
     */
    private void setupList() {
        sections = new ArrayList<>();
        // initRoleLabels appends on each call, so it must run only once, here.
        initRoleLabels();
        rebuildSections();

        // 设置参与人,操作人列表适配器
        if(removeMode == 1) {
            // Only when removeMode is 1 is the adapter given the creator and operator accounts.
            adapter = new CategoryAdapter(this, sections, roleLabels, roleTypes, this,this,true,removeMode, creatorAccount, operatorAccount);
        }else{
            adapter = new CategoryAdapter(this, sections, roleLabels, roleTypes, this, this,true);
        }

        // The header is added after the adapter is set, so adapter positions and list positions
        // differ by one.
        joinerListView.setAdapter(adapter);
        setupOperatorHeader();
        refreshOperatorView();
        joinerListView.addHeaderView(operatorHeaderView);

        // Anyone but the creator loses the persontype 3 placeholder that rebuildSections may have
        // added.
        if(!TextUtils.equals(creatorAccount,AccountManager.getAccount())){
            hideAddButton();
        }

    }

    private void setupOperatorHeader() {
        // The header is inflated once; later calls reuse the same views, which changeOperator and
        // refreshOperatorView update.
        if (operatorHeaderView == null) {
            operatorHeaderView = getLayoutInflater().inflate(R.layout.task_participator_selector_operator_layout, null);
            ((TextView) operatorHeaderView.findViewById(R.id.category_name)).setText(R.string.task_operator);
            operatorAvatarView = (XCRoundImageView) operatorHeaderView.findViewById(R.id.recorder_head_iv);
            operatorNameView = (TextView) operatorHeaderView.findViewById(R.id.recorder_name_tv);

            replaceLayout = operatorHeaderView.findViewById(R.id.replace_layout);
            // Computed once here and recomputed in changeOperator when the operator changes.
            replaceLayout.setVisibility(isCurrentUserInvolved() ? View.VISIBLE : View.GONE);

            replaceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOperator();
                }
            });
            operatorAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads operatorAccount when clicked, so it follows later operator changes.
                    Buddy buddy= BuddyManager.getInstance().getBuddy(Long.valueOf(Long.parseLong(operatorAccount)));
                    if (buddy == null) {
                        return;
                    }
                    MyContactDetail.start(TaskParticipatorSelectorActivity.this, buddy.accid);
                }
            });
        }
    }


    private boolean isCurrentUserInvolved() {
        // Called on each check, so it reflects the current operatorAccount after a change.
        return AccountManager.getAccount().equals(creatorAccount) || AccountManager.getAccount().equals(operatorAccount);
    }


    private void selectOperator() {
        SelectorDataStatisticsBean selectorDataStatisticsBean = new SelectorDataStatisticsBean();
        selectorDataStatisticsBean.event = "Task_Executor_tap";
        selectorDataStatisticsBean.label = "type";
        // The result arrives in onActivityResult under request code 12 as a single account in
        // "RESULT_DATA".
        ContactFrameActivity.startSelector(TaskParticipatorSelectorActivity.this, 12, getString(R.string.task_executor_change), 7, false,false, selectorDataStatisticsBean);
    }

    private void refreshOperatorView() {
        // With an empty operator the header keeps its layout defaults.
        if (!TextUtils.isEmpty(operatorAccount)) {
            final Long accountId = Long.parseLong(operatorAccount);

            // A contact missing from the local cache is fetched first; on success the name is read
            // back from BuddyManager rather than from the returned list.
            if (!BuddyManager.getInstance().hasBuddy(accountId)) {
                CommonHelper.queryBuddyDetailByUserId(this, accountId, new BuddyCallback<List<Buddy>>() {
                    @Override
                    public void onFailure(String code, String errMsg) {
                        // On failure the numeric account id stands in for the name, with the
                        // default avatar.
                        operatorNameView.setText("" + String.valueOf(accountId));
                        operatorAvatarView.setImageResource(R.drawable.avatar_def);
                    }

                    @Override
                    public void onSuccess(List<Buddy> buddies) {
                        operatorNameView.setText(BuddyManager.getInstance().getDisplayName(accountId));
                        PickerImageLoader.loadAvatar(accountId, operatorAvatarView);

                        Buddy buddy=BuddyManager.getInstance().getBuddy(accountId);
                        if(buddy!=null) {
                            operatorAvatarView.setLeaveOffice(buddy.isLeaved());
                            operatorAvatarView.setLeaveOfficeTextSize(36f);
                        }
                    }
                });
            } else {
                operatorNameView.setText(BuddyManager.getInstance().getDisplayName(accountId));
                PickerImageLoader.loadAvatar(accountId, operatorAvatarView);

                // The leave-office marker is set only when the cached Buddy is found.
                Buddy buddy=BuddyManager.getInstance().getBuddy(accountId);
                if(buddy!=null) {
                    operatorAvatarView.setLeaveOffice(buddy.isLeaved());
                    operatorAvatarView.setLeaveOfficeTextSize(36f);
                }
            }

        }
    }

    private void initRoleLabels() {
        if (roleLabels == null) {
            roleLabels = new ArrayList<>();
        }
        if (roleTypes == null) {
            roleTypes = new ArrayList<>();
        }
        // One section only: a non-empty title switches the label, and its type is always "T".
        String label = getString(TextUtils.isEmpty(title) ? R.string.task_joiner : R.string.add_task_actor);
        roleLabels.add(label);
        roleTypes.add("T");
    }


    private void postResultEvent() {
        ArrayList<ParticipantsBean> result = new ArrayList<>();
        // sections is non-empty only when rebuildSections ran on a non-empty participators, which
        // also guarantees participators is not null here.
        if(sections.size()>0){
            for(ParticipantsBean bean:participators){
                // Only real members (persontype 1) are reported, so placeholders never reach
                // listeners.
                if(bean.getPersontype()==1){
                    result.add(bean);
                }
            }
        }
        ParticipantsUpdateEvent update = new ParticipantsUpdateEvent();
        update.success =true;
        update.participants = result; // 参与人
        // The operator is sent separately, even if it is also one of the participants.
        update.executorAccount = operatorAccount; // 任务操作人
        EventBus.getDefault().post(update);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posts on every exit, even when nothing changed.
        postResultEvent();
    }

    @Override
    public void onNavigateUpClicked() {
        super.onNavigateUpClicked();
        // The same result event as onBackPressed, so both exits report the same state.
        postResultEvent();
    }

    private void openAddJoiners() {
        // The collected candidates are not passed to the selector launched below.
        List<String> candidates = new ArrayList<>();
        if (participators.size() > 0) {
            for (int i = 0; i < participators.size(); i++) {
                String account = participators.get(i).getAccount();
                if (TextUtils.isEmpty(account)) {
                    continue;
                }
                if (account.equals(AccountManager.getAccount())) {
                    continue;
                }
                candidates.add(account);
            }
        }
        //通讯录选择
        resetParticipators();
        // Placeholders were stripped before launching; onActivityResult for 277 rebuilds them on
        // cancel and adds the picked accounts on success.
        ContactFrameActivity.startSelector(TaskParticipatorSelectorActivity.this, 277, getString(R.string.select_contact), 3, true,false);
    }


    private void resetParticipators() {
        // A null or empty list is left untouched.
        if (participators == null || participators.size() <= 0) {
            return;
        }
        // 移除占位项，其余恢复为普通模式
        Iterator<ParticipantsBean> iterator = participators.iterator();
        while (iterator.hasNext()){
            ParticipantsBean joinerBean = iterator.next();
            // Placeholders (2 and 3) are dropped; real members go back to mode 1, which clears
            // delete mode for every row.
            if (joinerBean.getPersontype() == 2 || joinerBean.getPersontype() == 3) {
                iterator.remove();
            }else{
                joinerBean.setModeType(1);
            }
        }
    }

    private void rebuildSections() {
        // With no members no placeholders are added and sections keeps its previous content, which
        // is empty when called from setupList.
        if (participators == null || participators.size() <= 0) {
            return;
        }
        if (sections == null) {
            sections = new ArrayList<>();
        }
        // Assumes placeholders were already stripped, otherwise they would be appended twice.
        sections.clear();

        // 末尾追加占位项
        ParticipantsBean joinerBean = new ParticipantsBean(2,null,false);
        // The persontype 2 placeholder is always appended when the list is non-empty.
        participators.add(joinerBean);
        // The persontype 3 entry is offered only to the creator, and depends on the size after the
        // type 2 entry: size 2 means one real member, so none is added. For example [creator, B,
        // type 2] is size 3, and type 3 is added only when the operator is the creator, as
        // otherwise both members are protected from deletion.
        if(TextUtils.equals(creatorAccount,AccountManager.getAccount()) && participators.size() != 2){
            if(participators.size() == 3){
                if(operatorAccount.equals(creatorAccount)) {
                    ParticipantsBean bean = new ParticipantsBean(3, null, false);
                    participators.add(bean);
                }
            }else{
                // Size 4 or more (three or more real members) always gets the type 3 entry.
                ParticipantsBean bean = new ParticipantsBean(3,null,false);
                participators.add(bean);
            }
        }
        // The whole list, placeholders included, becomes the single section.
        sections.add(participators);
    }

    private void hideAddButton(){
        // Only the persontype 3 placeholder is removed; the type 2 entry stays.
        Iterator<ParticipantsBean> iterator = participators.iterator();
        while (iterator.hasNext()){
            if(iterator.next().getPersontype() == 3){
                iterator.remove();
            }
        }
        // The section is reset to the same list and the adapter refreshed, since setupList calls
        // this after the adapter exists.
        sections.clear();
        sections.add(participators);
        adapter.notifyDataSetChanged();
    }


    private void enterDeleteMode(){
        // With one entry or fewer there is nothing that may be deleted, so the toast is shown
        // instead.
        if(participators==null||participators.size()<=1){
            ToastUtil.show(this,getString(R.string.task_cant_delete));
            return;
        }
        // Placeholders are removed while in delete mode, which hasNoPlaceholders later detects.
        Iterator<ParticipantsBean> iterator = participators.iterator();
        while (iterator.hasNext()){
            ParticipantsBean bean = iterator.next();
            if(bean.getPersontype() == 2 || bean.getPersontype() == 3){
                iterator.remove();
            }else{
                // 创建人和操作人不可删除
                if(TextUtils.equals(creatorAccount,bean.getAccount())||TextUtils.equals(operatorAccount,bean.getAccount())){
                    // Protected members keep their current mode, so they show no delete action.
                    continue;
                }else{
                    bean.setModeType(2);
                }
            }
        }
        sections.clear();
        sections.add(participators);
        adapter.notifyDataSetChanged();
    }


    private boolean hasNoPlaceholders(){
        // A null or empty list counts as having placeholders (false), so onItemLongClick leaves it
        // alone.
        if(participators==null || participators.size()<=0){
            return false;
        }
        // Any persontype 2 or 3 entry means the list is in normal mode, and the method returns
        // false.
        for(int i=0; i < participators.size(); i++){
            int type = participators.get(i).getPersontype();
            if(type == 3){
                return false;
            }else if(type == 2){
                return false;
            }
        }
        // True only after enterDeleteMode stripped the placeholders, that is, while delete mode is
        // on.
        return true;
    }

    @Override
    public void onDeleteClick(String tag) {
        // Raised by the adapter through the listener interface; switches every deletable row to
        // mode 2.
        enterDeleteMode();
    }

    @Override
    public void onItemClick(String tag, final ParticipantsBean bean, final int position) {
        // A row in mode 2 asks for confirmation before deleting; any other row opens the contact's
        // detail page.
        boolean isDeleteMode = bean.getModeType() == 2;
        if (isDeleteMode) {
            // position is used directly as an index into participators, since the one section is
            // that list.
            DialogHelper.showTwoButtonTipDialog(this, getString(R.string.delete_member_tip), getString(R.string.cancel), getString(R.string.confirm), new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm(String msg) {
                    deleteAt(position);
                }
            });
        } else {
            // Uses the bean's accid when present, otherwise looks it up by numeric account in
            // BuddyManager, and does nothing if that is missing too.
            String buddyAccid = bean.getAccid();
            if (TextUtils.isEmpty(buddyAccid)) {
                Buddy buddy = BuddyManager.getInstance().getBuddy(Long.valueOf(Long.parseLong(bean.getAccount())));
                if (buddy == null) {
                    return;
                }
                buddyAccid = buddy.accid;
            }
            MyContactDetail.start(this,buddyAccid);
        }
    }

    @Override
    public boolean onItemLongClick(String tag, int position) {
        // A long click while in delete mode restores normal mode and the placeholders; in normal
        // mode it only consumes the event.
        if(hasNoPlaceholders()){
            resetParticipators();
            rebuildSections();
            adapter.notifyDataSetChanged();
        }
        // Always true, so the long click never also triggers the item click.
        return true;
    }

    @Override
    public void onAddClick(String tag) {
        openAddJoiners();
    }

    @Override
    public void onItemDelete(String tag, final int position) {
        // Same confirm-then-delete path as a click on a row in delete mode.
        DialogHelper.showTwoButtonTipDialog(this, getString(R.string.task_participator_delete_tip), getString(R.string.cancel), getString(R.string.confirm), new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String msg) {
                deleteAt(position);
            }
        });
    }


    /**
     * ****************************************** 注册刷新Action时需要 **************************************
     */
    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> bindings) {
        // Keeps the bindings registered by the base class and adds the contact update below.
        super.bindRefreshTypes(bindings);

        // 用户头像信息更新
        bindings.put("BUDDY_INFO_UPDATE", new StateRestorable() {
            @Override
            public void restoreState(Bundle bundle) {
                if (bundle == null)
                    return;
                // -1 is the default when "buddy_id" is absent, and such updates are ignored.
                Long accountId = bundle.getLong("buddy_id", -1L);
                if (accountId == -1L)
                    return;
                // The header is refreshed only when the updated contact is the operator; member
                // rows are redrawn for any contact.
                if (operatorAccount.equals("" + accountId)) {
                    refreshOperatorView();// 刷新操作人
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * ****************************************** Activity Result **************************************
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled contact pick must rebuild the placeholders that openAddJoiners stripped
        // before launching it.
        if (resultCode != RESULT_OK) {
            if (requestCode == 277) {
                rebuildSections();
                adapter.notifyDataSetChanged();
            }
            return;
        }
        switch (requestCode) {
            case 277: // 添加参与人
                if (pendingAccounts == null) {
                    pendingAccounts = new ArrayList<>();
                }

                pendingAccounts.clear();
                // Each picked contact's numeric user id is stored as a string, the form used for
                // accounts throughout.
                ArrayList<SelectorBean> selectors=(ArrayList<SelectorBean>)data.getSerializableExtra("RESULT_DATA_LIST");
                for (SelectorBean buddy:selectors) {
                    pendingAccounts.add(buddy.getUserId()+"");
                }
                // An empty pick ends here without rebuilding, so the list stays without
                // placeholders.
                if (pendingAccounts.size() <= 0) {
                    return;
                }
                // Local add for 102; otherwise the server request, with the list updated in the
                // TaskAddParticipatorsEvent handler.
                if(enterType == 102){
                    addPendingParticipators();
                }else{
                    submitAddJoiners();
                }
                break;
            case 12: // 更换操作人
                // An empty result or the current operator again leaves everything unchanged.
                String id = data.getStringExtra("RESULT_DATA");
                if (TextUtils.isEmpty(id)) {
                    return;
                } else if (id.equals(operatorAccount)) {
                    return;
                }
                // Under 102 the header and member list change locally at once; otherwise
                // changeOperator waits for the server.
                if(enterType == 102){
                    operatorAccount = id;
                    operatorNameView.setText(BuddyManager.getInstance().getDisplayName(Long.valueOf(Long.parseLong(operatorAccount))));
                    PickerImageLoader.loadAvatar(Long.valueOf(Long.parseLong(operatorAccount)), operatorAvatarView);
                    if (pendingAccounts == null) {
                        pendingAccounts = new ArrayList<>();
                    }
                    pendingAccounts.clear();
                    pendingAccounts.add(id);
                    addPendingParticipators();
                }else{
                    changeOperator(id);
                }
                break;
            default:
                break;
        }
    }

    /**
     * ****************************************** 生命周期 **************************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the list view is looked up.
        setContentView(R.layout.attendee_catogery);
        taskService = new ApiRequests(this);
        joinerListView = (ListView) this.findViewById(R.id.joiner_ptrLv);

        // Intent data is loaded before building the list, which depends on it.
        loadIntentData();
        setupList();
        // Registered last so the event handlers only run once the list and adapter exist;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delivery to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * ****************************************** EventBus **************************************
     */

    /**
     * 新增参与人请求回调
     */
    public void onEventMainThread(TaskAddParticipatorsEvent event){
        // Dismisses the dialog shown in submitAddJoiners, whether or not the add succeeded.
        LoadingDialog.dismiss();
        if (event.success) {
            // pendingAccounts still holds the submitted accounts, so they are appended to the list
            // now.
            addPendingParticipators();
            MeetingSubmitEvent updateEvent = new MeetingSubmitEvent();
            updateEvent.success =true;
            ToastUtil.show(TaskParticipatorSelectorActivity.this, getString(R.string.add_success));
            // Reports the new member list right away as well as on exit.
            postResultEvent();
        } else {
            ToastUtil.show(TaskParticipatorSelectorActivity.this, getString(R.string.add_failed));
        }

    }


    /**
     * 删除参与人请求回调
     */
    public void onEventMainThread(DeleteParticipatorsEvent event){
        // Dismisses the dialog shown in submitRemoveParticipator.
        LoadingDialog.dismiss();
        int resId=R.string.delete_failed;
        if (event.success) {
            resId= R.string.task_participator_delete_success;
            // Removes the entry at selectedPosition, the one sent in the request.
            removeSelectedParticipator();
        }
        ToastUtil.show(this, getString(resId));
    }


}
