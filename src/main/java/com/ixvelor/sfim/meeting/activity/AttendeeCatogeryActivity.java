package com.ixvelor.sfim.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.meeting.AddMeetingUsersEvent;
import com.ixvelor.sfim.common.eventbus.meeting.DeleteUserEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingSaveEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingSubmitEvent;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.task.JsonArrayTask;
import com.ixvelor.sfim.common.task.JsonArraysTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.gridview.NoScrollGridView;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.contactselector.activity.PersonSelectorActivity;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.meeting.adapter.CategoryAdapter;
import com.ixvelor.sfim.meeting.adapter.ParticipantsAdapter;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.analytics.Analytics;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity is passed twice to CategoryAdapter, once for each listener role, and every handler
 * below works on a group type of "M" or "O".
 */
public class AttendeeCatogeryActivity extends TActionBarActivity implements NoScrollGridView.OnGridClickListener, ParticipantsAdapter.ParticipantListener {
    private ListView listView;

    private CategoryAdapter attendeeAdapter;

    /**
     * Every participant of the meeting, without add or delete cells; loadData re-derives both
     * groups from it, and refreshList writes the groups back into it before each reload.
     */
    private ArrayList<ParticipantsBean> plist;
    /**
     * Required attendees after loadData sorts them, possibly ending with the add and delete cells;
     * the same object sits in groupedList, so it is only cleared and refilled, never reassigned.
     */
    private ArrayList<ParticipantsBean> mustList;
    private ArrayList<ParticipantsBean> optionalList;
    /**
     * Participants whose accounts count as managers for isManager; null means nobody matches,
     * since containsAccount returns false for a null list.
     */
    private ArrayList<ParticipantsBean> managerList;
    /**
     * After a non-empty load it holds exactly two entries, mustList then optionalList, the same
     * objects the fields point to.
     */
    private List<ArrayList<ParticipantsBean>> groupedList;
    /**
     * Titles and type codes parallel to groupedList: index 0 is the required group ("M"), index 1
     * the optional one ("O").
     */
    private List<String> groupTitles;
    private List<String> groupTypes;
    /**
     * User ids from the latest selector result that are in neither group yet; applyPendingChanges
     * consumes and clears them.
     */
    private List<Long> addedAccounts;

    /**
     * Only used as the meeting key for the remote add and delete tasks.
     */
    private String meetingId;
    /**
     * Compared with the current user in isCreator, kept unmarked when the required group enters
     * delete mode, and made recorder when the recorder is deleted.
     */
    private Long creatorId;
    private Long recorderId;
    /**
     * Group ("M" or "O") the current add targets; set in onAddClick and read again when the
     * selector result and any remote add result arrive.
     */
    private String pendingType;
    /**
     * The pending deletion, stored by deleteMember so deleteRemoteMember, removeLocalMember and
     * the DeleteUserEvent handler all act on the same entry.
     */
    private String currentType;
    private int currentIndex;
    /**
     * Expected to be "meeting_create", "meeting_modify", "draft_edit" or "meeting_detail"; it
     * decides whether edits are applied locally or sent through background tasks, and other values
     * make adds and deletes do nothing.
     */
    private String entrance;
    /**
     * Only forwarded to CategoryAdapter.
     */
    private boolean isCycle;
    /**
     * Outside people returned by the selector with the latest add; elsewhere in this class
     * userSign "2" marks such a person.
     */
    private ArrayList<ParticipantsBean> externalList; // 外部人员

    //会议纪要负责人
    private View recorderView;
    /**
     * Footer views filled by initRecorderView; refreshRecorder writes the name and avatar into
     * them, so it relies on initRecorderView having run.
     */
    private XCRoundImageView recorderHeadView;
    private TextView recorderNameView;
    private TextView reviseRecorderView;

    //readonly
    private boolean readOnly = false;

    private void findViews() {
        listView = (ListView) findViewById(R.id.joiner_ptrLv);
    }

    /**
     * Builds the recorder footer once; later calls stop at the null check.
     */
    private void initRecorderView() {
        if (recorderView == null) {
            recorderView = getLayoutInflater().inflate(R.layout.attendee_detail_recorder, null);
            recorderHeadView = (XCRoundImageView) recorderView.findViewById(R.id.recorder_head_iv);
            recorderNameView = (TextView) recorderView.findViewById(R.id.recorder_name_tv);
            reviseRecorderView = (TextView) recorderView.findViewById(R.id.revise_recorder_tv);
            // && binds tighter than ||, so editing is disabled when the user is neither creator
            // nor manager, or for anyone in the meeting_detail entrance.
            if (!isCreator() && !isManager() || entrance.equals("meeting_detail")) {
                reviseRecorderView.setText("");
                reviseRecorderView.setEnabled(false);
                reviseRecorderView.setCompoundDrawables(null, null, null, null);
            }
            recorderHeadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only cached contacts open a detail page; an uncached recorder shows an error
                    // toast instead.
                    Buddy buddy = BuddyManager.getInstance().getBuddy(recorderId);

                    if (buddy == null) {
                        CommonHelper.showToast(AttendeeCatogeryActivity.this, getString(R.string.common_user_detail_empty_error));
                        return;
                    }

                    MyContactDetail.start(AttendeeCatogeryActivity.this, buddy.accid);
                }
            });
            reviseRecorderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<String> selected = new ArrayList<>();
                    selected.add("" + String.valueOf(recorderId));
                    PersonSelectorActivity.PersonSelectorOption option = new PersonSelectorActivity.PersonSelectorOption();
                    option.alreadySelectedAccounts = (ArrayList<String>) selected;
                    option.maxNum = 1;
                    option.headType = 3;
                    option.selectType = 1;
                    option.sourceType = 1;
                    option.memo = "选择会议纪要人";
                    // Request code 3 routes the chosen contact to the recorder branch of
                    // onActivityResult, which accepts it only if its account is non-empty.
                    ContactFrameActivity.startSelector(AttendeeCatogeryActivity.this, 3,getString(R.string.select_contact), 1, false, false);
                }
            });
            // The footer starts hidden.
            recorderView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds both groups from plist: split by the required flag, order each by attendance
     * answer, then append the cells the user may use. type is "init" for cells in both groups, or
     * the group now in delete mode ("M" or "O"), which gets no cells. With a null or empty plist
     * it returns before clearing anything, so the groups keep their old contents.
     */
    private void loadData(String type) {
        if (isPlistEmpty()) return;

        if (groupedList == null)
            groupedList = new ArrayList<ArrayList<ParticipantsBean>>();
        // Clearing before refilling keeps groupedList, mustList and optionalList the same objects
        // the adapter was given.
        clearLists();

        splitRequiredMembers();
        distributeParticipants(mustList, "M");
        distributeParticipants(optionalList, "O");

        // person type 2 is the "add" cell, 3 is the "delete" cell
        ParticipantsBean addBean = new ParticipantsBean(2, null, false);
        // The same two cell objects go into both groups.
        ParticipantsBean deleteBean = new ParticipantsBean(3, null, false);

        // Read-only screens get no cells; creators and managers get add and delete; other users
        // get add only if they are themselves a participant; anyone else gets neither.
        if (!readOnly) {
            if (isCreator() || isManager()) {
                // For example, after onDeleteClick("M") the type is "M", so the required group
                // shows only members and the optional group keeps its add and delete cells.
                if (type.equals("init")) {
                    mustList.add(addBean);
                    mustList.add(deleteBean);
                    optionalList.add(addBean);
                    optionalList.add(deleteBean);
                } else if (type.equals("M")) {
                    optionalList.add(addBean);
                    optionalList.add(deleteBean);
                } else if (type.equals("O")) {
                    mustList.add(addBean);
                    mustList.add(deleteBean);
                }
            } else if (containsAccount(plist, AccountManager.getCurrentUser().userId)) {
                if (type.equals("init")) {
                    mustList.add(addBean);
                    optionalList.add(addBean);
                } else if (type.equals("M")) {
                    optionalList.add(addBean);
                } else if (type.equals("O")) {
                    mustList.add(addBean);
                }
            }
        }

        // Index 0 must be the required group to match groupTitles and groupTypes.
        groupedList.add(mustList);
        groupedList.add(optionalList);
    }


    /**
     * The group and index are saved in fields because removeLocalMember, deleteRemoteMember and
     * the later DeleteUserEvent handler read them there.
     */
    private void deleteMember(String currentType, int currentIndex) {
        ParticipantsBean participant = null;
        this.currentType = currentType;
        this.currentIndex = currentIndex;
        if (this.currentType.equals("M")) {
            participant = mustList.get(currentIndex);
        }

        if (this.currentType.equals("O")) {
            participant = optionalList.get(currentIndex);
        }

        // Compares the string account with recorderId in decimal form, so account "1024" matches
        // recorderId 1024; the creator then becomes recorder before the removal goes ahead.
        if (participant != null && participant.getAccount().equals(Long.toString(recorderId))){
            recorderId = creatorId;
            refreshRecorder();
        }
        // Any other entrance value leaves the member in place.
        if (entrance.equals("meeting_create") || entrance.equals("meeting_modify") || entrance.equals("draft_edit")) {
            removeLocalMember();
        } else if (entrance.equals("meeting_detail")) {
            deleteRemoteMember();
        }
    }

    /**
     * Shows recorderId's name and avatar in the footer, fetching the contact first if BuddyManager
     * has not cached it. A failed fetch shows the raw id with the default avatar. While recorderId
     * is null it does nothing.
     */
    private void refreshRecorder() {
        if (recorderId == null) return;
        if (!BuddyManager.getInstance().containsBuddy(recorderId)) {
            //进行用户列表的查询
            CommonHelper.queryBuddyDetailByUserId(AttendeeCatogeryActivity.this, recorderId, new BuddyCallback<List<Buddy>>() {
                @Override
                public void onFailure(String s, String s1) {
                    recorderNameView.setText("" + String.valueOf(recorderId));
                    recorderHeadView.setImageResource(R.drawable.avatar_def);
                }

                @Override
                public void onSuccess(List<Buddy> list) {
                    recorderNameView.setText(BuddyManager.getInstance().getDisplayName(recorderId));
                    PickerImageLoader.loadAvatar(recorderId, recorderHeadView);
                }
            });
        } else {
            recorderNameView.setText(BuddyManager.getInstance().getDisplayName(recorderId));
            PickerImageLoader.loadAvatar(recorderId, recorderHeadView);
        }
    }

    /**
     * Reorders one group so members who answered "Y" come first, then pending "P", then "N";
     * statuses N, Y, P with sign "0" end up as Y, P, N. Anyone whose userSign is not "0" goes to
     * the last bucket whatever their answer, and a sign "0" member with any other status is left
     * out of the group.
     */
    private void distributeParticipants(ArrayList<ParticipantsBean> rawDatas, String type) {
        if (rawDatas == null || rawDatas.isEmpty()) return;
        ArrayList<ParticipantsBean> yesList = new ArrayList<ParticipantsBean>();
        ArrayList<ParticipantsBean> waitList = new ArrayList<ParticipantsBean>();
        ArrayList<ParticipantsBean> NList = new ArrayList<ParticipantsBean>();
        for (ParticipantsBean item : rawDatas) {
            if (item.getUserSign().equals("0")) {
                String signFlag = item.getAttendStatus();
                if (signFlag.equals("P")) waitList.add(item);
                else if (signFlag.equals("Y")) yesList.add(item);
                else if (signFlag.equals("N"))
                    NList.add(item);
            } else {
                NList.add(item);
            }
        }
        if (type.equals("M")) {
            // The buckets hold the items, so clearing the group that came in as rawDatas loses
            // nothing.
            mustList.clear();
            mustList.addAll(yesList);
            mustList.addAll(waitList);
            mustList.addAll(NList);
        } else if (type.equals("O")) {
            optionalList.clear();
            optionalList.addAll(yesList);
            optionalList.addAll(waitList);
            optionalList.addAll(NList);
        }
    }

    /**
     * Puts one group into delete mode: strips the add and delete cells and sets mode 2 on every
     * member whose account is non-empty and differs from currentAccount, which onItemClick treats
     * as a tap to delete. The excluded account cannot be picked for deletion in this pass.
     */
    private void removeDeletedAndMarkModes(List<ParticipantsBean> list, String currentAccount) {
        Iterator<ParticipantsBean> it = list.iterator();
        while (it.hasNext()) {
            ParticipantsBean p = it.next();
            if (p.getPersontype() == 2 || p.getPersontype() == 3)
                it.remove();
            else {
                if (!TextUtils.isEmpty(p.getAccount()) && !p.getAccount().equals(currentAccount)) {
                    p.setModeType(2);
                }
            }
        }
    }

    /**
     * Matches by the string form of the id, so 42 matches account "42"; a null or empty list, a
     * null id and empty accounts never match.
     */
    private boolean containsAccount(List<ParticipantsBean> list, Long account) {
        if (list == null || list.isEmpty() || account == null) return false;
        for (int i = 0; i < list.size(); i++) {
            String pre = list.get(i).getAccount();
            if (!TextUtils.isEmpty(pre) && pre.equals(String.valueOf(account))) return true;
        }
        return false;
    }

    /**
     * Enters delete mode for one group and takes the other out of it, then reloads with that
     * group's type so only the other group keeps its cells. The required group keeps the creator
     * unmarked; the optional group keeps the current user unmarked.
     */
    private void removeMembersOfType(String currentType) {
        if (currentType.equals("M")) {
            // In the init layout the group holds its members plus the add and delete cells, so
            // three entries mean one member, such as just the creator, and there is nothing to
            // mark.
            if (mustList == null || mustList.size() <= 3) return;

            removeDeletedAndMarkModes(mustList, String.valueOf(creatorId));
            resetOptionalModes();
        } else if (currentType.equals("O")) {
            if (optionalList == null || optionalList.isEmpty()) return;

            removeDeletedAndMarkModes(optionalList, AccountManager.getAccount());
            resetMustModes();
        } else {
            return;
        }

        refreshList(currentType);
    }

    /**
     * Creates the lists and adapter once at start-up; the recorder footer is attached only when
     * the intent carried a recorder.
     */
    private void initData() {
        groupedList = new ArrayList<ArrayList<ParticipantsBean>>();
        mustList = new ArrayList<ParticipantsBean>();
        optionalList = new ArrayList<ParticipantsBean>();
        loadData("init");
        groupTitles = new ArrayList<String>();
        groupTypes = new ArrayList<String>();
        initGroupTitles();

        // groupedList, groupTitles and groupTypes are never reassigned after this, only cleared or
        // added to in place.
        attendeeAdapter = new CategoryAdapter(this, groupedList, groupTitles, groupTypes, this, this,isCycle);
        listView.setAdapter(attendeeAdapter);

        if (recorderId != null) {
            initRecorderView();
            //获取会议纪要负责人
            refreshRecorder();
            listView.addFooterView(recorderView);
        }
    }

    /**
     * Writes the current groups back into plist and reloads from it, so changes made to mustList
     * and optionalList survive loadData's clear. Callers strip the add and delete cells first with
     * resetMustModes, resetOptionalModes or removeDeletedAndMarkModes; otherwise the cells would
     * be copied into plist and split as members.
     */
    private void refreshList(String type) {
        // plist has to be filled before loadData runs, because loadData empties both groups.
        plist.clear();
        plist.addAll(mustList);
        plist.addAll(optionalList);
        loadData(type);
        attendeeAdapter.notifyDataSetChanged();
    }

    /**
     * Missing extras leave fields at their defaults; getLongExtra returns a primitive, so a
     * creator or recorder extra that is present never leaves its field null.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("plist")) {
                if (plist == null) plist = new ArrayList<ParticipantsBean>();
                plist = (ArrayList<ParticipantsBean>) intent.getSerializableExtra("plist");
            }

            if (intent.hasExtra("meetingid")) {
                meetingId = intent.getStringExtra("meetingid");
            }

            if (intent.hasExtra("creator")) {
                creatorId = intent.getLongExtra("creator", -1);
            }

            if (intent.hasExtra("entrance"))
                entrance = intent.getStringExtra("entrance");

            if (intent.hasExtra("recorder"))
                recorderId = intent.getLongExtra("recorder", -1);

            if (intent.hasExtra("manager"))
                managerList = (ArrayList<ParticipantsBean>) intent.getSerializableExtra("manager");

            if (intent.hasExtra("iscycle")) isCycle = intent.getBooleanExtra("iscycle", false);

            if (intent.hasExtra("readonly")) readOnly = intent.getBooleanExtra("readonly", false);
        }
    }

    /**
     * Appends to the groups rather than replacing them, so loadData clears them first; plist order
     * is kept within each group.
     */
    private void splitRequiredMembers() {
        for (int i = 0; i < plist.size(); i++) {
            ParticipantsBean item = plist.get(i);
            if (item.isRequired()) {
                mustList.add(item);
            } else {
                optionalList.add(item);
            }
        }
    }

    private boolean isPlistEmpty() {
        return plist == null || plist.isEmpty();
    }

    private void clearLists() {
        groupedList.clear();
        mustList.clear();
        optionalList.clear();
    }

    /**
     * Adds on every call, so it must run only once; a second call would give four titles for two
     * groups.
     */
    private void initGroupTitles() {
        if (groupTitles == null) {
            groupTitles = new ArrayList<String>();
        }
        if (groupTypes == null) {
            groupTypes = new ArrayList<String>();
        }
        groupTitles.add(getString(R.string.must_people));
        groupTitles.add(getString(R.string.option_people));
        groupTypes.add("M");
        groupTypes.add("O");
    }


    /**
     * Prepares the add for the group in pendingType: collects the existing participants' accounts
     * except the current user's, takes the other group out of delete mode, and opens the contact
     * selector with request code 4 or 5.
     */
    private void selectPerson() {
        List<String> selected = new ArrayList<String>();
        if (!plist.isEmpty()) {
            for (int i = 0; i < plist.size(); i++) {
                String pre = plist.get(i).getAccount();
                if (!TextUtils.isEmpty(pre) && !pre.equals(AccountManager.getAccount())) selected.add(pre);
            }
        }

        // request code 4 selects required attendees, 5 optional ones
        int id = 0;
        if (pendingType.equals("M")) {
            resetOptionalModes();
            id = 4;
        } else if (pendingType.equals("O")) {
            resetMustModes();
            id = 5;
        }
        // Redraws right away so the mode reset on the other group shows while the selector is
        // open.
        attendeeAdapter.notifyDataSetChanged();
        PersonSelectorActivity.PersonSelectorOption option = new PersonSelectorActivity.PersonSelectorOption();
        option.alreadySelectedAccounts = (ArrayList<String>) selected;
        option.maxNum = 500 - selected.size();
        option.filterType = 1;
        option.memo = String.valueOf(id);
        // The result returns to onActivityResult under id, but pendingType, not the code, decides
        // which group receives it.
        ContactFrameActivity.startSelector(this, id,getString(R.string.select_contact), 3, true, false);
        Analytics.onEvent(this,"selectperson-create-meeting", "");
    }

    /**
     * True only when the required group is non-empty and holds neither an add nor a delete cell,
     * which is the case while it is in delete mode.
     */
    private boolean allMustNonExternal() {
        if (mustList == null || mustList.isEmpty())
            return false;

        for (int i = 0; i < mustList.size(); i++) {
            int personType = mustList.get(i).getPersontype();
            if (personType == 3) {
                return false;
            } else if (personType == 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same test for the optional group.
     */
    private boolean allOptionalNonExternal() {
        if (optionalList == null || optionalList.isEmpty())
            return false;

        for (int i = 0; i < optionalList.size(); i++) {
            int personType = optionalList.get(i).getPersontype();
            if (personType == 3) {
                return false;
            } else if (personType == 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the required group out of delete mode: members go back to mode 1 and the add and
     * delete cells are removed, leaving only members for plist or an event. A null or empty group
     * is left alone.
     */
    private void resetMustModes() {
        if (mustList == null || mustList.isEmpty())
            return;
        Iterator<ParticipantsBean> it = mustList.iterator();
        while (it.hasNext()) {
            ParticipantsBean p = it.next();
            if (p.getPersontype() != 2 && p.getPersontype() != 3)
                p.setModeType(1);
            else
                it.remove();
        }
    }

    /**
     * Same as resetMustModes, for the optional group.
     */
    private void resetOptionalModes() {
        if (optionalList == null || optionalList.isEmpty())
            return;

        Iterator<ParticipantsBean> it = optionalList.iterator();
        while (it.hasNext()) {
            ParticipantsBean p = it.next();
            if (p.getPersontype() != 2 && p.getPersontype() != 3)
                p.setModeType(1);
            else
                it.remove();
        }
    }

    /**
     * For meeting_detail, sends the latest additions as JSON instead of changing the lists; the
     * lists change only when AddMeetingUsersEvent reports success. Each picked user becomes
     * workNumber plus givenSign, "Y" for the required group and "N" for the optional one; each
     * outsider gets an empty workNumber, name, email and userSign "2". The third-party array is
     * sent empty here.
     */
    private void submitDetailChanges() {
        try {
            if (hasNoPendingChanges()) return;


            JSONArray normal = new JSONArray();
            JSONArray third = new JSONArray();
            JSONArray external = new JSONArray();

            if (addedAccounts != null && !addedAccounts.isEmpty()) {
                for (Long account : addedAccounts) {
                    JSONObject item = new JSONObject();
                    item.put("workNumber", account);
                    if (pendingType.equals("M")){
                        item.put("givenSign", "Y");
                    } else if (pendingType.equals("O")) {
                        item.put("givenSign", "N");
                    }
                    normal.add(item);
                }
            }

            if (externalList != null && !externalList.isEmpty()) {
                for (ParticipantsBean externalPerson : externalList) {
                    JSONObject externalObj = new JSONObject();
                    externalObj.put("workNumber", "");//外部人员 总是给空的
                    if (pendingType.equals("M")){
                        externalObj.put("givenSign", "Y");
                    } else if (pendingType.equals("O")) {
                        externalObj.put("givenSign", "N");
                    }
                    externalObj.put("userName", externalPerson.getName()); //外部人员姓名
                    externalObj.put("userEmail", externalPerson.getEmail());//外部人员 email
                    externalObj.put("userSign", "2");//外部人员sign + 2
                    external.add(externalObj);
                }
            }

            // The AddMeetingUsersEvent handler dismisses this dialog.
            LoadingDialog.show(this, getString(R.string.loading), false);
            new JsonArrayTask(normal, third, external, meetingId).execute();
        } catch (Exception e) {
            Log.d("AddAttendee", Log.getStackTraceString(e));
        }

    }

    /**
     * True when the selector produced neither new users nor outsiders; for example, when every
     * picked id was already a participant and no outsider came back, both add paths stop here.
     */
    private boolean hasNoPendingChanges() {
        return (addedAccounts == null || addedAccounts.isEmpty())
                && (externalList == null || externalList.isEmpty());
    }

    /**
     * Merges the latest selection into the group in pendingType: each new id becomes a pending
     * ("P") member with the group's required flag, and outsiders are added only if they have an
     * account. The target's cells are stripped first and the other group is reset, then
     * refreshList("init") rebuilds both with fresh cells. Runs directly for local entrances and
     * from the AddMeetingUsersEvent handler for meeting_detail.
     */
    private void applyPendingChanges() {
        if (pendingType.equals("M")) {
            if (hasNoPendingChanges()) return;

            resetMustModes();
            if (addedAccounts != null && !addedAccounts.isEmpty()) {
                for (int i = 0; i < addedAccounts.size(); i++) {
                    Long account = addedAccounts.get(i);
                    // Ids already in the group are skipped, so a repeated result does not
                    // duplicate members.
                    if (account != null && !containsAccount(mustList, account)) {
                        ParticipantsBean pb = new ParticipantsBean(1, "" + account, false);
                        pb.setAttendStatus("P");
                        pb.setRequired(true);
                        mustList.add(pb);
                    }
                }
                addedAccounts.clear();
            }

            if (externalList != null && !externalList.isEmpty()) {
                for (int i = 0; i < externalList.size(); i++) {
                    ParticipantsBean external = externalList.get(i);
                    if (!TextUtils.isEmpty(external.getAccount())) {
                        // The required flag is what keeps this person in the required group when
                        // loadData re-splits plist.
                        external.setRequired(true);
                        mustList.add(external);
                    }
                }
            }
            resetOptionalModes();
        } else if (pendingType.equals("O")) {
            if (hasNoPendingChanges()) return;

            resetOptionalModes();
            if (addedAccounts != null && !addedAccounts.isEmpty()) {
                for (int i = 0; i < addedAccounts.size(); i++) {
                    Long account = addedAccounts.get(i);
                    if (account != null && !containsAccount(optionalList, account)) {
                        ParticipantsBean pb = new ParticipantsBean(1, "" + account, false);
                        pb.setAttendStatus("P");
                        pb.setRequired(false);
                        optionalList.add(pb);
                    }
                }
                addedAccounts.clear();
            }

            if (externalList != null && !externalList.isEmpty()) {
                for (ParticipantsBean external : externalList) {
                    if (!TextUtils.isEmpty(external.getAccount())) {
                        optionalList.add(external);
                    }
                }
            }

            resetMustModes();
        } else {
            return;
        }

        refreshList("init");
    }


    /**
     * Sends one deletion for the entry at currentIndex in currentType, filed by userSign: "0"
     * (also used for an empty sign) goes to the normal array, "3" to the third-party array, and
     * "2" to the external array with an empty workNumber. Only normal members pass their account
     * as the task's second argument. For any other sign all arrays stay empty and the task still
     * runs.
     */
    private void deleteRemoteMember() {
        JSONArray normal = new JSONArray();
        JSONArray third = new JSONArray();
        JSONArray external = new JSONArray();
        String account = "";

        ParticipantsBean p = null;

        if (currentType.equals("M")) {
            p = mustList.get(currentIndex);
        }

        if (currentType.equals("O")) {
            p = optionalList.get(currentIndex);
        }

        if (p != null) {
            String userSign = p.getUserSign();
            if (TextUtils.isEmpty(userSign)) userSign = "0";
            if (userSign.equals("0")) {
                account = p.getAccount();
                JSONObject item = new JSONObject();
                item.put("workNumber", account);
                item.put("givenSign", p.isRequired()?"Y":"N");
                item.put("userName", p.getName());
                item.put("userEmail", p.getEmail());
                // The raw userSign is stored, so an empty sign is sent empty although the entry
                // was filed as "0".
                item.put("userSign", p.getUserSign());
                normal.add(item);
            } else if (userSign.equals("3")) {
                JSONObject item = new JSONObject();
                item.put("workNumber", p.getAccount());
                item.put("givenSign", p.isRequired()?"Y":"N");
                item.put("userName", p.getName());
                item.put("userEmail", p.getEmail());
                item.put("userSign", p.getUserSign());
                third.add(item);
            } else if (userSign.equals("2")) {
                JSONObject item = new JSONObject();
                item.put("workNumber", "");
                item.put("givenSign", p.isRequired()?"Y":"N");
                item.put("userName", p.getName());
                item.put("userEmail", p.getEmail());
                item.put("userSign", p.getUserSign());
                external.add(item);
            }
        }

        LoadingDialog.show(this, getString(R.string.loading), false);
        new JsonArraysTask(meetingId, account, normal, third, external).execute();
    }

    /**
     * Removes the entry at currentIndex from its group, takes both groups out of delete mode and
     * rebuilds with cells in both.
     */
    private void removeLocalMember() {
        if (currentType.equals("M")) {
            mustList.remove(currentIndex);
        } else if (currentType.equals("O")) {
            optionalList.remove(currentIndex);
        }

        resetMustModes();
        resetOptionalModes();
        refreshList("init");
    }

    /**
     * False when no creator id came in the intent.
     */
    private boolean isCreator() {
        return creatorId != null && creatorId.equals(AccountManager.getCurrentUser().userId);
    }

    /**
     * False when no manager list came in the intent.
     */
    private boolean isManager() {
        return containsAccount(managerList, AccountManager.getCurrentUser().userId);
    }

    /**
     * Announces the members after a remote add or delete. Unlike sendSaveEvent it posts new lists
     * holding only real members (persontype 1 with an account), so their contents do not follow
     * later edits here. A null recorderId is sent as the string "null".
     */
    private void postParticipantsEvent() {
        ArrayList<ParticipantsBean> tempMust = new ArrayList<ParticipantsBean>();
        ArrayList<ParticipantsBean> tempOption = new ArrayList<ParticipantsBean>();
        if (!mustList.isEmpty()) {
            for (ParticipantsBean p1 : mustList) {
                if (!TextUtils.isEmpty(p1.getAccount()) && p1.getPersontype() == 1) {
                    tempMust.add(p1);
                }
            }
        }
        if (!optionalList.isEmpty()) {
            for (ParticipantsBean p2 : optionalList) {
                if (!TextUtils.isEmpty(p2.getAccount()) && p2.getPersontype() == 1) {
                    tempOption.add(p2);
                }
            }
        }

        MeetingSubmitEvent event = new MeetingSubmitEvent();
        event.success = true;
        event.mustList = tempMust;
        event.optionalList = tempOption;
        event.recorderId = "" + recorderId;
        EventBus.getDefault().post(event);
    }

    /**
     * The delete cell puts that group into delete mode, then logs an analytics tap; unknown types
     * return before logging.
     */
    @Override
    public void onDeleteClick(String type) {
        removeMembersOfType(type);

        String umakKey = "";
        if (type.equals("M")) {
            umakKey = "sched_bxr_del_tap";
        }else if (type.equals("O")) {
            umakKey = "sched_kxr_del_tap";
        }else{
            return;
        }
        Analytics.onEvent(umakKey);
    }

    /**
     * A member in delete mode (mode 2) asks for confirmation and then goes to deleteMember.
     * Outsiders (userSign "2") only get a notice. Anyone else opens the contact page if cached;
     * their account must parse as a long, or Long.parseLong throws.
     */
    @Override
    public void onItemClick(String type, final ParticipantsBean data, final int index) {
        boolean isLocalDelete = data.getModeType() == 2;

        if (isLocalDelete) {
            DialogHelper.showTwoButtonTipDialog(AttendeeCatogeryActivity.this, getString(R.string.delete_member_tip), getString(R.string.cancel), getString(R.string.confirm), new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm(String text) {
                    deleteMember(type, index);
                }
            });
            return;
        }

        boolean isExternal = !TextUtils.isEmpty(data.getUserSign()) && data.getUserSign().equals("2");

        if (isExternal) {
            DialogHelper.showFinishedToast(AttendeeCatogeryActivity.this, getString(R.string.external_member), null);
        } else {
            String userId = data.getAccount();

            Buddy peerUser = BuddyManager.getInstance().getBuddy(Long.valueOf(Long.parseLong(userId)));
            if (peerUser == null) {
                CommonHelper.showToast(AttendeeCatogeryActivity.this, getString(R.string.common_user_detail_empty_error));
                return;
            }
            MyContactDetail.start(this, peerUser.accid);
        }
    }

    /**
     * For creators and managers, a grid tap ends delete mode when either group has lost its cells,
     * by resetting both and rebuilding with cells. The tap is reported as handled either way.
     */
    @Override
    public boolean onGridItemClick(String type, int pos) {
        if ((isCreator() || isManager()) && (allMustNonExternal() || allOptionalNonExternal())) {
            resetMustModes();
            resetOptionalModes();
            refreshList("init");
            return true;
        }

        return true;
    }

    @Override
    public void onAddClick(String type) {
        // Set before selectPerson, which reads it, and kept for when the result arrives.
        pendingType = type;
        selectPerson();

        String umakKey = "";
        if (pendingType.equals("M")) {
            umakKey = "schedbxr_add_tap";
        }else if(pendingType.equals("O")){
            umakKey = "sched_kxr_add_tap";
        }else{
            return;
        }
        Analytics.onEvent(umakKey);
    }

    /**
     * Confirms, then deletes the entry at index in group type, as onItemClick does for members in
     * delete mode.
     */
    @Override
    public void onItemDelete(String type, final int index) {
        DialogHelper.showTwoButtonTipDialog(AttendeeCatogeryActivity.this, getString(R.string.delete_member_tip), getString(R.string.cancel), getString(R.string.confirm), new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String text) {
                deleteMember(type, index);
            }
        });
    }

    /**
     * On a BUDDY_INFO_UPDATE refresh the grids are redrawn so changed contact info appears; before
     * initData the adapter is null and nothing happens.
     */
    @Override
    protected void bindRefreshTypes(Map<String, evvirel.commons.ui.StateRestorable> map) {
        super.bindRefreshTypes(map);

        map.put("BUDDY_INFO_UPDATE", new evvirel.commons.ui.StateRestorable() {
            @Override
            public void restoreState(Bundle savedInstanceState) {
                if (attendeeAdapter != null) {
                    attendeeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Handles selector results: codes 4 and 5 for added attendees, 3 for the recorder. Anything
     * but RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;

        if (requestCode == 4 || requestCode == 5) {
            ArrayList<SelectorBean> accounts = (ArrayList<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");
            externalList = (ArrayList<ParticipantsBean>) data.getSerializableExtra("RESULT_EXT");
            // Stops only when both users and outsiders are missing; no users but one outsider
            // still goes on.
            if (accounts == null || accounts.isEmpty()) {
                if (externalList == null || externalList.isEmpty()) return;
            }

            // addedAccounts is reset for each result so only this selection is applied.
            if (addedAccounts == null) addedAccounts = new ArrayList<Long>();
            else addedAccounts.clear();
            if (accounts != null && !accounts.isEmpty()) {
                int size = accounts.size();
                for (int i = 0; i < size; ++i) {
                    SelectorBean selectorBean = accounts.get(i);
                    Long pre = selectorBean.getUserId();
                    // Ids already in either group are dropped, so nobody ends up in both; picking
                    // an optional member for the required group adds nothing.
                    if (pre != null && !containsAccount(mustList, pre) && !containsAccount(optionalList, pre)) {
                        addedAccounts.add(pre);
                    }
                }

            }
            // Local entrances merge at once; meeting_detail sends first and merges on success. Any
            // other entrance leaves the selection unapplied.
            if (entrance.equals("meeting_create") || entrance.equals("meeting_modify") || entrance.equals("draft_edit")) {
                applyPendingChanges();
            } else if (entrance.equals("meeting_detail")) {
                submitDetailChanges();
            }
        }else if(requestCode==3){
            SelectorBean selectorBean = (SelectorBean) data.getSerializableExtra("RESULT_ACCOUNT_DATA");
            if(selectorBean==null) return;
            if (TextUtils.isEmpty(selectorBean.getAccount())) return;
            // The recorder comes from the selector's user id; it is posted with the next submit or
            // save event.
            recorderId = selectorBean.getUserId();
            refreshRecorder();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted after the default back handling, which starts finishing the activity.
        sendSaveEvent();
    }

    /**
     * readIntent runs first because initData needs plist, the permission data and recorderId, and
     * findViews must precede initData, which sets the adapter on listView. Registering last means
     * no event handler runs before the lists exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendee_catogery);

        readIntent();
        findViews();
        initData();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onNavigateUpClicked() {
        super.onNavigateUpClicked();
        // Same as back: posts the save or submit event.
        sendSaveEvent();
    }

    /**
     * Hands the edited groups back when leaving: a MeetingSubmitEvent for meeting_create and
     * meeting_modify, a MeetingSaveEvent for draft_edit, nothing for meeting_detail, whose changes
     * were already sent. Both groups are stripped of cells first, and the live mustList and
     * optionalList objects are posted, not copies.
     */
    private void sendSaveEvent() {
        Object event = null;
        if (entrance.equals("meeting_create") || entrance.equals("meeting_modify")) {
            resetMustModes();
            resetOptionalModes();

            MeetingSubmitEvent e = new MeetingSubmitEvent();
            e.success = true;
            e.mustList = mustList;
            e.optionalList = optionalList;
            e.recorderId = "" + recorderId;
            event = e;
        } else if (entrance.equals("draft_edit")) {
            resetMustModes();
            resetOptionalModes();

            MeetingSaveEvent e = new MeetingSaveEvent();
            e.success = true;
            e.mustList = mustList;
            e.optionalList = optionalList;
            e.recorderId = "" + recorderId;
            event = e;
        } else {
            return;
        }

        EventBus.getDefault().post(event);
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the bus stops delivering to this destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Result of a remote add: on success the pending selection is merged into the groups, which
     * needs pendingType, addedAccounts and externalList unchanged since submitDetailChanges, and
     * the member lists are then posted. On failure the lists stay as they were.
     */
    public void onEventMainThread(AddMeetingUsersEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            applyPendingChanges();
            MeetingSubmitEvent e = new MeetingSubmitEvent();
            e.success = true;
            ToastUtil.show(AttendeeCatogeryActivity.this, getString(R.string.add_success));
            postParticipantsEvent();
        } else {
            ToastUtil.show(AttendeeCatogeryActivity.this, getString(R.string.add_failed));
        }
    }

    /**
     * Result of a remote delete: on success the entry named by currentType and currentIndex is
     * removed locally and the member lists are posted.
     */
    public void onEventMainThread(DeleteUserEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            removeLocalMember();
            ToastUtil.show(AttendeeCatogeryActivity.this, getString(R.string.delete_success));
            postParticipantsEvent();
        } else {
            ToastUtil.show(AttendeeCatogeryActivity.this, getString(R.string.delete_failed));
        }
    }

    /**
     * Launches in editable mode; no readonly extra is put, so readIntent keeps readOnly false.
     */
    public static void start(Context context, ArrayList<ParticipantsBean> plist, String meetingId, Long creator, Long recorder, ArrayList<ParticipantsBean> manager, String entrance, boolean isCycle) {
        Intent intent = new Intent();
        intent.setClass(context, AttendeeCatogeryActivity.class);
        intent.putExtra("plist", plist);
        intent.putExtra("meetingid", meetingId);
        intent.putExtra("creator", creator);
        intent.putExtra("entrance", entrance);
        intent.putExtra("recorder", recorder);
        intent.putExtra("manager", manager);
        intent.putExtra("iscycle", isCycle);
        context.startActivity(intent);
    }

    /**
     * Same launch, with readOnly deciding whether loadData adds any add or delete cells.
     */
    public static void start(Context context, ArrayList<ParticipantsBean> plist, String meetingId, Long creator, Long recorder, ArrayList<ParticipantsBean> manager, String entrance, boolean isCycle,boolean readOnly) {
        Intent intent = new Intent();
        intent.setClass(context, AttendeeCatogeryActivity.class);
        intent.putExtra("plist", plist);
        intent.putExtra("meetingid", meetingId);
        intent.putExtra("creator", creator);
        intent.putExtra("entrance", entrance);
        intent.putExtra("recorder", recorder);
        intent.putExtra("manager", manager);
        intent.putExtra("iscycle", isCycle);
        intent.putExtra("readonly", readOnly);
        context.startActivity(intent);
    }
}
