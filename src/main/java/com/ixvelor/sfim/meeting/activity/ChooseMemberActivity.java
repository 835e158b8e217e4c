/*
 * Lets the user pick meeting participants on top of the member list, selection grid and adapters
 * inherited from ChooseGroupMember. In recorder mode the user picks one person; otherwise the user
 * picks several, up to a limit. onCreate reads the intent extras and then runs setupMode, which
 * sets how many entry rows stay above the members, hides preset participants and ticks people who
 * have already joined. The entry rows open the team list, department contacts or external member
 * screens, and onActivityResult merges what they return into the selected grid and the shown rows.
 * returnResult sends back the chosen accounts without external or preset ones, and sends external
 * members as a separate extra.
 */
package com.ixvelor.sfim.meeting.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.ui.dialog.DialogHelper;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contactselector.activity.ContactSelectActivity;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.team.activity.ChooseGroupMember;
import com.ixvelor.sfim.team.model.SelectedBuddy;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChooseMemberActivity extends ChooseGroupMember {
    // 1仅部门联系人（recorder），2讨论组＋部门（fromcode为8），3讨论组＋部门＋外部成员
    private int                mode;
    /**
     * Header rows built in onLoadFinished; setupMode removes the ones the current mode does not
     * offer, so their order sets which list position opens which screen.
     */
    private View groupItemView,deptItemView,externalItemView;
    private TextView groupLabel,deptLabel,externalLabel;
    private ImageView groupIcon,deptIcon,externalIcon;

    /**
     * 已经存在参会的人
     */
    private List<String> joinedUids = new ArrayList<>();
    // 调用类型，如 recorder、edit
    private String type                = "";
    /**
     * 已经预先配置的参会人员
     */
    private ArrayList<ParticipantsBean> sideParticipants = new ArrayList<>();

    /**
     * Stays -1 unless the "fromcode" extra is present; the value 8 selects mode 2 and makes
     * returnResult refuse an empty choice.
     */
    private int                          fromCode                     = -1;
    /**
     * Null until the first external member result arrives, then merged by account in
     * onActivityResult and trimmed when an external entry is tapped in the grid; it is returned
     * under EXTERNAL_MEMBER only when it is non-empty.
     */
    private ArrayList<ParticipantsBean>  externalMembers;

    /**
     * Example: a result of [a, external_x, b], where b is a preset participant, gives RESULT_DATA
     * [a]. With fromCode 8, an empty filtered list only shows a toast, and the screen stays open
     * so the user can keep choosing.
     */
    @Override
    public void returnResult(ArrayList<String> result) {
        Intent data = new Intent();
        // 过滤掉外部成员和预设的参会人员
        ArrayList<String> tempResult = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            if (!isPrefilledOrExternal(result.get(i)))
                tempResult.add(result.get(i));
        }

        if (fromCode == 8 && tempResult.isEmpty()) {
            ToastUtil.show(this, getString(R.string.no_manager_tip));
            return;
        }
            data.putStringArrayListExtra("RESULT_DATA", tempResult);

        // External members travel here as full ParticipantsBean entries, because the filtered
        // account list above drops every external_ account.
        if (externalMembers != null && !externalMembers.isEmpty())
            data.putExtra("EXTERNAL_MEMBER", externalMembers);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 按索引重新组装显示的成员列表
     */
    @Override
    public void buildIndexItems(String[] result) {
        // A one-character entry is a letter header and becomes a placeholder row holding only that
        // name. A longer entry is matched against allMembers by friendPinyin, and each matching
        // member not already in shownMembers is added, so several members with the same pinyin all
        // appear.
        for (int i = 0; i < result.length; i++) {
            if (result[i].length() != 1) {
                for (int j = 0; j < allMembers.size(); j++) {
                    if (result[i].equals(allMembers.get(j).buddy.friendPinyin) && !shownMembers.contains(allMembers.get(j))) {
                        shownMembers.add(allMembers.get(j));
                    }
                }
            } else {
                SelectedBuddy buddy = new SelectedBuddy();
                buddy.buddy = new Buddy();
                buddy.buddy.friendName = result[i];
                shownMembers.add(buddy);
            }
        }

        //根据已选列表设置复选框状态
        for (int i = 0; i < shownMembers.size(); i++) {
            // Each row's checkbox follows whether the selected grid holds its account; header rows
            // have no account, so isSelected gives false for them.
            SelectedBuddy db = shownMembers.get(i);
            db.selected = isSelected(db.buddy);
        }
        //预设的参会人员不在列表中显示
        markChecked(prefilledBuddies);
    }

    /**
     * Wires the select button, the control bar and the horizontal grid of chosen contacts. Tapping
     * a grid entry takes that person out of the selection.
     */
    @Override
    public void initViews() {
        selectButton = (TextView) findViewById(R.id.btnSelect);
        selectButton.setEnabled(true);
        selectButton.setOnClickListener(this);

        ctrlLayout = (RelativeLayout) findViewById(R.id.rlCtrl);
        selectScroll = (HorizontalScrollView) findViewById(R.id.contact_select_area);

        ctrlLayout.setVisibility(View.VISIBLE);
        selectScroll.setVisibility(View.VISIBLE);
        selectButton.setVisibility(View.VISIBLE);
        selectButton.setText(confirmText(0));
        selectGrid  = (GridView) findViewById(R.id.contact_select_area_grid);
        selectGrid.setAdapter(selectedAdapter);
        adjustGridWidth();
        selectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    if(selectedAdapter.getItem(position)==null) return;
                    Buddy buddy = (Buddy) selectedAdapter.getItem(position);
                    String account = buddy.friendJobNumber;
                    if(!TextUtils.isEmpty(account)){
                        // An external_ entry is also dropped from externalMembers, at its first
                        // account match, so returnResult no longer sends it.
                        if(account.startsWith("external_")){
                            if(externalMembers!=null){
                                if(!externalMembers.isEmpty()){
                                    for(int i=0; i< externalMembers.size(); i++){
                                        if(externalMembers.get(i).getAccount().equals(account)){
                                            externalMembers.remove(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The list adapter unchecks the person only when they have a checked row in
                    // shownMembers; updateSelectedState runs in either case.
                    if(indexOfChecked(buddy)>=0){
                        adapter.uncheck(buddy);
                    }
                    updateSelectedState();
                } catch (Exception e) {
                    // Any exception during the removal, including a grid item that is not a Buddy,
                    // is logged instead of ending the click handling.
                    Log.e("ChooseGroupMember", Log.getStackTraceString(e));
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows before "mode" are the entry rows (one in recorder mode, otherwise up to three). A
        // member row's index in shownMembers is position minus mode.
        if(position >= mode){
            SelectedBuddy db = shownMembers.get(position-mode);
            Buddy buddy = db.buddy;
            // A letter header row holds an empty Buddy with no account.
            if(buddy==null || buddy.friendJobNumber==null){
                return;
            }
            // In recorder mode a single tap returns that one account as RESULT_DATA and closes the
            // screen at once.
            if(type.equals("recorder")){
                Intent data = new Intent();
                data.putExtra("RESULT_DATA", buddy.friendJobNumber);
                setResult(RESULT_OK, data);
                finish();
                return;
            }else {
                // In other modes the tap toggles the row and keeps the selected grid in step with
                // it.
                if (db.selected) {
                    db.selected = false;
                    selectedAdapter.removeBuddy(buddy);
                } else {
                    // Selection is refused once the selected count reaches option.maxSelectNum.
                    if (selectedAdapter.getCount() < option.maxSelectNum) {
                        db.selected = true;
                        selectedAdapter.addBuddy(buddy);
                    } else {
                        Toast.makeText(this, "最多选择" + option.maxSelectNum + "人", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            updateSelectedState();
        }else if(mode==1){
            // In mode 1 only the department row remains, at position 0. The joined account is
            // passed on as already chosen only when there is exactly one.
            if(position==0){
                Intent intent = new Intent();
                ArrayList<String> selectedList = new ArrayList<>();
                if(joinedUids.size()==1){
                    selectedList.add(joinedUids.get(0));
                }
                intent.putStringArrayListExtra("hasselected",selectedList);
                intent.putExtra("type", type);
                DeptMembersActivity.launchForResult(this,2,intent);
                Analytics.onEvent("kxr_department_tap");
            }
        }else if(mode==2||mode==3){
            // Positions 0 to 2 follow the header order from onLoadFinished: the team list is
            // request 1, department contacts is request 2 and external members is request 3. In
            // mode 2, position 2 is already a member row and is handled above.
            if(position==0){
                //讨论组
                TeamListActivity.startForResult(this, 1, null, true);
            }else if(position==1)
            {
                // The department screen receives every grid account and every preset account,
                // minus the current user's own.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("hasselected", collectSelectedAccounts());
                //部门联系人
                DeptMembersActivity.launchForResult(this,2, intent);
            }else if(position==2){
                //外部成员
                MeetingExternalMemberActivity.startForResult(this, 3,null);
            }
        }
    }


    /**
     * 预设参会人员对应的联系人
     */
    private List<Buddy> prefilledBuddies;
    //根据账号列表查找联系人
    private static List<Buddy> buddiesFromAccounts(ArrayList<String> accounts) {
        // Returns one Buddy per account, in input order. An account BuddyManager does not know
        // gets a placeholder holding only that account, so later account comparisons still match
        // it.
        List<Buddy> result = new ArrayList<>();
        for (String account : accounts) {
            Buddy b = BuddyManager.getInstance().getBuddy(account);
            if (b == null) {
                b                = new Buddy();
                b.friendJobNumber = account;
            }
            result.add(b);
        }
        return result;
    }

    /**
     * 更新已选择的各个参与人
     */
    private void ensureSelected(List<Buddy> buddies){
        // Does nothing when there is no selected grid or no buddies; otherwise adds each buddy
        // whose account the grid does not already hold.
        if(selectedAdapter==null){
            return;
        }else{
            if(buddies==null || buddies.isEmpty()){
                return;
            }
        }
        for(Buddy buddy: buddies){
            if(!isSelected(buddy)){
                selectedAdapter.addBuddy(buddy);
            }
        }
    }

    //是在GridView里面找
    private boolean isSelected(Buddy buddy){
        // Matching is by friendJobNumber only. An empty account, or a missing grid, always counts
        // as not selected.
        if(selectedAdapter!=null){
            if(TextUtils.isEmpty(buddy.friendJobNumber)){
                return false;
            }
        }else{
            return false;
        }

        List<Buddy> items = selectedAdapter.getBuddies();
        if(items!=null){
            if(!items.isEmpty()){
                for(int i=0; i< items.size(); i++){
                    Buddy his = items.get(i);
                    if(his.friendJobNumber!=null&&his.friendJobNumber.equals(buddy.friendJobNumber)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The mode parameter hides the field of the same name and is an action code. 1 removes every
     * row with the buddy's account from shownMembers, 2 marks those rows selected and 3 marks them
     * unselected; any other value does nothing.
     */
    private void updateSelection(Buddy buddy, int mode){
        final int REMOVE = 1;
        //将状态更新为选中
        final int SELECTED = 2;

        if(shownMembers==null||shownMembers.isEmpty()){
            return;
        }

        if(buddy==null){
            return;
        }else if(TextUtils.isEmpty(buddy.friendJobNumber)){
            return;
        }
        // The iterator lets rows be removed during the walk without a
        // ConcurrentModificationException. The loop does not stop at the first match, so every row
        // with the account is affected.
        Iterator<SelectedBuddy> iter = shownMembers.iterator();
        while(iter.hasNext()) {
            SelectedBuddy db = iter.next();
            String uid = db.buddy.friendJobNumber;
            // Letter header rows have no account and are skipped.
            if(!TextUtils.isEmpty(uid)){
                if(uid.equals(buddy.friendJobNumber)){
                    switch(mode){
                        case REMOVE:
                            iter.remove();
                            break;
                        case SELECTED:
                        case 3:
                            db.selected = mode==3?false:true;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }


    private void updateSelectionList(List<Buddy> buddies, int mode){
        if(shownMembers==null||shownMembers.isEmpty()){
            return;
        }

        if(buddies==null||buddies.isEmpty()){
            return;
        }
        for (Buddy buddy : buddies) {
            updateSelection(buddy, mode);
        }
    }
    /**
     * Always applies action 1, so each given buddy's rows are removed from shownMembers rather
     * than ticked; null or empty input does nothing.
     */
    private void markChecked(List<Buddy> buddies){
        int REMOVE = 1;

        if(shownMembers==null||shownMembers.isEmpty()){
            return;
        }

        if(buddies==null||buddies.isEmpty()){
            return;
        }
        for (Buddy buddy : buddies) {
            updateSelection(buddy, REMOVE);
        }
    }
    /**
     * 在显示的成员中查找已选中的项
     */
    private int indexOfChecked(Buddy buddy){
        // Returns the first shownMembers index whose account matches and whose row is selected, or
        // -1 when there is none.
        if(shownMembers==null){
            return -1;
        }
        for(int i=0; i< shownMembers.size(); i++){
            SelectedBuddy db = shownMembers.get(i);
            Buddy hit = db.buddy;
            if(hit.friendJobNumber!=null && hit.friendJobNumber.equals(buddy.friendJobNumber)){
                if(db.selected){
                    return i;
                }
            }
        }
        return -1;
    }

    // 也是在展示数据中查找而已
    private int indexOfUnchecked(Buddy buddy){
        // addBuddies uses this to tick the first still-unticked row for an account.
        if(shownMembers==null){
            return -1;
        }
        for(int i=0; i< shownMembers.size(); i++){
            SelectedBuddy db = shownMembers.get(i);
            Buddy hit = db.buddy;
            if(hit.friendJobNumber!=null && hit.friendJobNumber.equals(buddy.friendJobNumber)){
                if(!db.selected){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Example: external_x gives true without looking at sideParticipants, an account equal to a
     * preset participant's gives true, and an empty account gives false.
     */
    private boolean isPrefilledOrExternal(String account){
        if(TextUtils.isEmpty(account)){
            return false;
        }
        if(account.startsWith("external_")){
            return true;
        }
        if(sideParticipants==null|| sideParticipants.isEmpty()){
            return false;
        }
        for(int i = 0; i< sideParticipants.size(); i++){
            if(sideParticipants.get(i).getAccount().equals(account)){
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result is passed on as this activity's own result code, but the screen stays
        // open.
        if(resultCode!=RESULT_OK){
            setResult(resultCode);
            return;
        }
        switch (requestCode) {
            case 1:
                // 讨论组中的选择结果
                ArrayList<String> selectedGroupUids  = data.getStringArrayListExtra("accounts");
                List<Buddy>       selectedBuddies;
                // Outside recorder mode the returned accounts join the selection. In recorder mode
                // the result is used only when it holds exactly one account, which is returned at
                // once as RESULT_DATA; any other count is ignored.
                if (!type.equals("recorder")) {
                    selectedBuddies =buddiesFromAccounts(selectedGroupUids);
                    addBuddies(selectedBuddies);
                }else{
                    if (selectedGroupUids.size() != 1) {
                        break;
                    }else {
                        Intent groupintent = new Intent();
                        groupintent.putExtra("RESULT_DATA", selectedGroupUids.get(0));
                        setResult(RESULT_OK, groupintent);
                        finish();
                    }
                }

                break;
            case 2: {
                // 对于部门中的选择结果，在加入到数据中
                ArrayList<String> accounts = data.getStringArrayListExtra("accounts");
                // Handles the department screen's accounts the same way request 1 handles the team
                // list's.
                if (!type.equals("recorder")) {
                    List<Buddy> buddies = buddiesFromAccounts(accounts);
                    addBuddies(buddies);
                }else{
                    if (accounts.size() != 1) {
                        break;
                    }else {
                        Intent departIntent = new Intent();
                        departIntent.putExtra("RESULT_DATA", accounts.get(0));
                        setResult(RESULT_OK, departIntent);
                        finish();
                    }
                }
                break;
            }
            case 3:{
                //外部人员添加
                ArrayList<ParticipantsBean> result = (ArrayList<ParticipantsBean>) data.getSerializableExtra("externalmembers");
                // The returned list is merged into the previous external members by account.
                if (externalMembers == null) {
                    externalMembers = new ArrayList<>();
                }
                // Example: existing [e1] and a result of [e1, e2] leave externalMembers as [e1,
                // e2].
                for (ParticipantsBean bean : result) {
                    boolean known = false;
                    for (ParticipantsBean old : externalMembers) {
                        if (old.getAccount().equals(bean.getAccount())) {
                            known = true;
                            break;
                        }
                    }
                    if (!known) externalMembers.add(bean);
                }
                // Every returned member, known or new, becomes a grid entry unless the grid
                // already holds its account. External members get no ticked row in shownMembers.
                List<Buddy> buddies = toBuddies(result);
                if(!buddies.isEmpty()){
                    for(int i=0; i< buddies.size(); i++){
                        if(!isSelected(buddies.get(i))){
                            selectedAdapter.addBuddy(buddies.get(i));
                        }
                    }
                    updateSelectedState();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Copies name, email and account into new Buddy objects, one per member, in order.
     */
    private static List<Buddy> toBuddies(ArrayList<ParticipantsBean> members){
        List<Buddy> result = new ArrayList<>();
        ParticipantsBean  bean;
        Buddy       buddy;
        for(int i=0; i< members.size(); i++){
            bean = members.get(i);
            buddy = new Buddy();
            buddy.friendName = bean.getName();
            buddy.friendEmail = bean.getEmail();
            buddy.friendJobNumber = bean.getAccount();
            result.add(buddy);
        }
        return result;
    }
    /**
     * For each buddy, ticks the first unticked row with its account and adds the buddy to the grid
     * if absent, then refreshes once at the end. When shownMembers is null it returns before
     * touching the grid.
     */
    private void addBuddies(List<Buddy> buddies) {
        if(shownMembers==null) return;

        for (Buddy buddy : buddies) {
            int index = indexOfUnchecked(buddy);
            if(index>=0){
                shownMembers.get(index).selected = true;
            }

            if(!isSelected(buddy)){
                selectedAdapter.addBuddy(buddy);
            }
        }

        updateSelectedState();
    }

    /**
     * Each field keeps its default when its extra is absent. joinedUids is taken from the
     * inherited option and may end up null, which setupMode checks for.
     */
    @SuppressWarnings("unchecked")
    private void readIntentExtras() {
        Intent extras = this.getIntent();

        if (extras.hasExtra("type")) {
            type = getIntent().getStringExtra("type");
        }

        if (extras.hasExtra("side")) {
            sideParticipants = (ArrayList<ParticipantsBean>) extras.getSerializableExtra("side");
        }

        if (extras.hasExtra("fromcode")) {
            fromCode = extras.getIntExtra("fromcode", -1);
        }
        joinedUids = option.zjAlreadyJoinUids;
    }

    /**
     * Grid accounts come first, then the preset participants' accounts. The current user's account
     * is left out of both, and an account found in both sources appears twice.
     */
    private ArrayList<String> collectSelectedAccounts() {
        List<Buddy>      buddies = selectedAdapter.getBuddies();
        ArrayList<String>       accounts     = new ArrayList<>();
        //返回所选择参会人员，不含当前用户自己
        if (buddies != null && !buddies.isEmpty()) {
            boolean                  add = true;
            for (int i = 0; i < buddies.size(); i++) {
                String account = buddies.get(i).friendJobNumber;
                add = !account.equals(AccountManager.getAccount());
                if (add) accounts.add(account);
            }
        }

        if (sideParticipants != null && !sideParticipants.isEmpty()) {
            boolean add = true;
            for (int i = 0; i < sideParticipants.size(); i++) {
                String account = sideParticipants.get(i).getAccount();
                // 排除当前用户自己
                add = !account.equals(AccountManager.getAccount());
                if (add) accounts.add(account);
            }
        }
        return accounts;
    }



    /**
     * readIntentExtras must run before setupMode, which reads type, fromCode, sideParticipants and
     * joinedUids.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setupMode();

    }

    /**
     * Afterwards mode equals the number of entry rows left above the members. Recorder keeps only
     * the department row and hides the selection bar; fromcode 8 drops the external row; any other
     * case keeps all three rows and may show the external guide.
     */
    private void setupMode() {
        if(type.equals("recorder")){
            mode = 1;
            //只保留部门联系人
            listView.removeHeaderView(groupItemView);
            listView.removeHeaderView(externalItemView);
            ctrlLayout.setVisibility(View.GONE);
        }else if (fromCode == 8) {
            mode = 2;
            listView.removeHeaderView(externalItemView);
        } else {
            mode = 3;
            showExternalGuide();
        }

        // Unknown preset accounts get placeholder buddies. prefilledBuddies is kept so that
        // buildIndexItems can drop these people again when it rebuilds the rows.
        if(sideParticipants!=null&&!sideParticipants.isEmpty()) {
            prefilledBuddies = new ArrayList<>();
            //预设的参会人员从显示列表中移除
            ArrayList<ParticipantsBean> temp = sideParticipants;
            for (ParticipantsBean bean : temp) {
                String account = bean.getAccount();
                Buddy buddy = BuddyManager.getInstance().getBuddy(account);
                if (buddy == null) {
                    buddy = new Buddy();
                    buddy.friendJobNumber = account;
                }
                prefilledBuddies.add(buddy);
            }

            markChecked(prefilledBuddies);
        }

        //已参会的人员标记为选中
        if(joinedUids!=null&&!joinedUids.isEmpty()) {
            List<Buddy> buddies = new ArrayList<>();
            for (String uid : joinedUids) {
                Buddy buddy = BuddyManager.getInstance().getBuddy(uid);
                if (buddy == null) {
                    buddy = new Buddy();
                    buddy.friendJobNumber = uid;
                }
                buddies.add(buddy);
            }
            // Action 2 ticks the rows of people who have already joined; for edit and recorder
            // they are also put into the selected grid. Example: type edit with joinedUids [u1]
            // ticks u1's row and adds u1 to the grid.
            updateSelectionList(buddies, 2);

            if (type.equals("edit") || type.equals("recorder")) {
                ensureSelected(buddies);
            }
        }
        updateSelectedState();
    }

    /**
     * Shows a full-screen tip image at most once: any non-empty value stored under
     * choose_external_member skips it. The value is written as soon as the dialog is shown, so the
     * tip does not return even if it is never tapped.
     */
    private void showExternalGuide(){
        final String SETTING_FILE_NAME = AppPreferences.getSettingFileName();
        String tipValue = PreferenceUtil.getString(ChooseMemberActivity.this, SETTING_FILE_NAME, "choose_external_member");
        if(!TextUtils.isEmpty(tipValue))
            return;

        View externalGuideView = LayoutInflater.from(ChooseMemberActivity.this).inflate(R.layout.dialog_tips, null, true);
        ImageView vpTip = (ImageView) externalGuideView.findViewById(R.id.tips_iv);
        vpTip.setImageResource(R.drawable.external_joiner_guide);
        final Dialog dialog = DialogHelper.createFullScreenDialog(ChooseMemberActivity.this, externalGuideView, true, true);
        externalGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        PreferenceUtil.putString(ChooseMemberActivity.this, SETTING_FILE_NAME, "choose_external_member", "2");
    }

    /**
     * All three headers use one row layout. They are added in the order team list, department,
     * external, which gives the positions 0, 1 and 2 that onItemClick and setupMode rely on.
     */
    @Override
    public void onLoadFinished(){
        groupItemView = getLayoutInflater().inflate(R.layout.func_contacts_item, null);
        groupIcon = (ImageView) groupItemView.findViewById(R.id.imgHead);
        groupIcon.setImageResource(R.drawable.ic_add_friends);
        groupLabel = (TextView) groupItemView.findViewById(R.id.lblfuncname);
        groupLabel.setText(getString(R.string.main_tab_group));

        deptItemView = getLayoutInflater().inflate(R.layout.func_contacts_item, null);
        deptIcon = (ImageView) deptItemView.findViewById(R.id.imgHead);
        deptIcon.setImageResource(R.drawable.icon_deptcontact);
        deptLabel = (TextView) deptItemView.findViewById(R.id.lblfuncname);
        deptLabel.setText(getString(R.string.deptcontact));

        externalItemView = getLayoutInflater().inflate(R.layout.func_contacts_item, null);
        externalIcon = (ImageView) externalItemView.findViewById(R.id.imgHead);
        externalIcon.setImageResource(R.drawable.external_member);
        externalLabel = (TextView) externalItemView.findViewById(R.id.lblfuncname);
        externalLabel.setText(getString(R.string.external_member));

        listView.addHeaderView(groupItemView);
        listView.addHeaderView(deptItemView);
        listView.addHeaderView(externalItemView);
    }

    /**
     * 启动选择成员界面
     */
    public static void start(Context context, ContactSelectActivity.Option option, int requestCode,String type){

        // The context is cast to Activity, so it must be one, and the result returns to its
        // onActivityResult under requestCode. option travels as EXTRA_DATA, and type picks
        // recorder, edit or the multi-select modes.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", option);
        intent.putExtra("type",type);
        intent.setClass(context, ChooseMemberActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
