/*
 * Lets the user pick people to invite from a member list loaded through the data loader, plus
 * people entered by mobile number on a separate screen, and then either hands the picks back to
 * the caller or sends them to the server for one company. The start type from the intent decides
 * which of the two happens when confirm is pressed. The list selectedMembers is shared by
 * everything on screen: checkboxes in both lists add to it and remove from it, the horizontal
 * strip shows it, and the confirm button is enabled or disabled from it. Members load in onResume
 * once READ_CONTACTS is granted, and letterPositions is then rebuilt so the letter index can jump
 * to each group. Typing in the search box narrows the same list to members whose name or mobile
 * contains the text.
 */
package com.ixvelor.sfim.company.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.api.DataLoadTasks;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.DialogUtils;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.ui.liv.IndexController;
import com.ixvelor.sfim.common.ui.liv.LetterIndexView;
import com.ixvelor.sfim.company.model.CompanyMemberInfo;
import com.ixvelor.sfim.contact.core.pinyin.PinyinConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.Toaster;
import evvirel.commons.ui.adapterview.GenericListAdapter;
import evvirel.commons.ui.adapterview.ItemViewAdapter;
import evvirel.commons.ui.recycler.GenericRecyclerAdapter;
import evvirel.commons.ui.recycler.ItemDelegate;
import evvirel.commons.util.Logger2;

/**
 * 邀请成员
 */
public class InvitingMembersActivity extends TActionBarActivity {
    /**
     * 启动页面，获得邀请成员操作结果
     */
    public static void start(Activity activity, int requestCode) {
        // Start type 0 only collects a selection; the caller gets it in onActivityResult as the
        // serializable list extra "member_info_list".
        Intent intent = new Intent(activity, InvitingMembersActivity.class);
        intent.putExtra("start_type", 0);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动页面，为公司直接选择邀请成员
     */
    public static void startForCompany(Activity activity, long companyId) {
        // Start type 1 invites directly for companyId, so the caller is not waiting for a result.
        Intent intent = new Intent(activity, InvitingMembersActivity.class);
        intent.putExtra("start_type", 1);
        intent.putExtra("companyId", companyId);
        activity.startActivity(intent);
    }

    /**
     * 搜索输入框
     */
    private EditText searchInput;

    /**
     * 启动类型
     */
    private int startType;
    /**
     * 选择的公司的ID（邀请成员时使用）
     */
    private long companyId;
    /**
     * 加载通讯录任务的句柄
     */
    private LifecycleTask.Handle loadTask;
    /**
     * 通讯录加载完成标志
     */
    private boolean contactsLoaded;

    /**
     * 全部成员列表
     */
    private List<CompanyMemberInfo> members;
    /**
     * 手动添加邀请成员列表
     */
    private ArrayList<SelectableMember> phoneInvitees;
    /**
     * 选择成员的列表
     */
    private ArrayList<CompanyMemberInfo> selectedMembers;
    /**
     * Stays null until the first non-empty search, then the same list is cleared and refilled on
     * each later search.
     */
    private List<CompanyMemberInfo> searchResults;

    /**
     * 通讯录列表
     */
    private ListView contactsList;
    /**
     * 通讯录标题
     */
    private TextView contactsTitle;
    /**
     * 手动邀请的成员列表
     */
    private ListView manualContactList;
    /**
     * 透过手机号手动邀请成员
     */
    private TextView invitingByMobileView;

    /**
     * 确定按钮
     */
    private Button confirmButton;

    private ImageView letterBackground;
    private TextView letterOverlay;
    private LetterIndexView letterIndex;
    private IndexController letterIndexHelper;
    /**
     * Maps each index letter to the position of the first member under it. IndexController keeps
     * this same map object from its constructor, so it is cleared and refilled in place and never
     * replaced.
     */
    private Map<String, Integer> letterPositions;

    private GenericListAdapter contactsAdapter;
    private GenericListAdapter manualAdapter;
    private GenericRecyclerAdapter selectedAdapter;
    /**
     * Used as the index letter for any name whose first character is neither accepted as a letter
     * nor as Chinese.
     */
    private String hashtag;

    private DataLoadTasks contactLoader;
    private ApiRequests inviteRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inviting_members);
        inviteRequest = new ApiRequests(this);
        contactLoader = new DataLoadTasks(this);

        if (getIntent() != null) {
            startType = getIntent().getIntExtra("start_type", -1);
            companyId = getIntent().getLongExtra("companyId", -1L);
        }
        // A value of -1 means the start_type extra was missing. finish() does not end onCreate, so
        // the setup below still runs while the activity closes.
        if (startType == -1) {
            Toaster.showToast(this, R.string.common_start_type_error);
            this.finish();
        }

        // The adapters built in initViews keep these list references, so the lists have to exist
        // before initViews is called.
        members = new ArrayList<>();
        phoneInvitees = new ArrayList<>();
        selectedMembers = new ArrayList<>();
        letterPositions = new HashMap<>();
        hashtag = getString(R.string.common_hashtag);
        initViews();

        // Only the permission request happens here; loading is left to onResume, which checks the
        // permission again.
        if (!checkForcePermissions()) {
            requestForcePermissions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // contactsLoaded is set only on a successful load, so a failed load is tried again on the
        // next resume. loadContacts also ignores the call while a load is still running.
        if (!contactsLoaded && checkForcePermissions()) {
            loadContacts();
        }
    }

    private void initViews() {
        setTitle(R.string.inviting_members_title);

        searchInput = findViewById(R.id.search);
        searchInput.addTextChangedListener(searchWatcher);

        invitingByMobileView = findViewById(R.id.inviting_by_mobile);
        invitingByMobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0：仅返回选择结果；1：直接为公司邀请
                if (startType == 0) {
                    // Request code 101 is the one handled in onActivityResult to take back the
                    // member entered by mobile number.
                    InvitingByMobileNumActivity.start(InvitingMembersActivity.this, 101);
                } else if (startType == 1) {
                    InvitingByMobileNumActivity.startForCompany(InvitingMembersActivity.this, companyId, 101);
                }
            }
        });

        manualContactList = findViewById(R.id.manullay_contact);
        // Rows keep their checked state in SelectableMember.selected instead of looking it up in
        // selectedMembers.
        manualAdapter = new GenericListAdapter<SelectableMember>(this, phoneInvitees, new ItemViewAdapter<SelectableMember>() {
            @Override
            public View createView(Context context, int position, SelectableMember item) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_inviting_company_member, null);
                CheckBox selector = itemView.findViewById(R.id.selector);
                TextView name = itemView.findViewById(R.id.name);
                TextView number = itemView.findViewById(R.id.mobile);
                itemView.setTag(new ItemViewAdapter.ViewHolder(selector, name, number));
                return itemView;
            }

            @Override
            public void bindView(final Context context, final int position, View i_view, final SelectableMember item) {
                View[] subViews = ((ItemViewAdapter.ViewHolder) i_view.getTag()).getViews();
                CheckBox selector = (CheckBox) subViews[0];
                TextView name = (TextView) subViews[1];
                TextView number = (TextView) subViews[2];
                name.setText(item.member.name);
                number.setText(item.member.mobile);
                // The old listener is removed before setChecked. Otherwise restoring the state of
                // a reused row would fire the listener of the item that row showed before and
                // change that item's selection.
                selector.setOnCheckedChangeListener(null);
                selector.setChecked(item.selected);
                selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The flag and selectedMembers are updated together. The contains check
                        // keeps a member from being added twice when it is checked again.
                        item.selected = isChecked;
                        if (isChecked) {
                            if (!selectedMembers.contains(item.member)) {
                                selectedMembers.add(item.member);
                            }
                            confirmButton.setEnabled(true);
                        } else {
                            selectedMembers.remove(item.member);
                            if (selectedMembers.isEmpty()) {
                                // Confirm is disabled only when the last selection is gone,
                                // whichever list it came from.
                                confirmButton.setEnabled(false);
                            }
                        }
                        // Pushes the changed selection to the horizontal strip of selected
                        // members.
                        selectedAdapter.setItems(selectedMembers);
                        manualAdapter.notifyDataSetChanged();
                    }
                });
                i_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere on the row clicks the checkbox, so it goes through the
                        // same change listener.
                        selector.performClick();
                    }
                });
            }
        });
        manualContactList.setAdapter(manualAdapter);

        contactsTitle = findViewById(R.id.contacts_title);
        letterBackground = findViewById(R.id.letter_bg);
        letterOverlay = findViewById(R.id.letter);
        letterIndex = findViewById(R.id.letter_index);
        contactsList = findViewById(R.id.contacts);
        letterIndex.setNormalColor(ContextCompat.getColor(this, R.color.contacts_letters_color));
        letterIndex.setLetters(getResources().getStringArray(R.array.letter_with_hashtag_list));
        letterIndexHelper = new IndexController(contactsList, letterIndex, letterOverlay, letterBackground, letterPositions);
        letterIndexHelper.init();

        // Built on members; the items are later swapped between members and searchResults as the
        // search text changes.
        contactsAdapter = new GenericListAdapter<CompanyMemberInfo>(this, members, new ItemViewAdapter<CompanyMemberInfo>() {
            @Override
            public View createView(Context context, int position, CompanyMemberInfo item) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_inviting_company_member, null);
                CheckBox selector = itemView.findViewById(R.id.selector);
                TextView name = itemView.findViewById(R.id.name);
                TextView mobile = itemView.findViewById(R.id.mobile);
                TextView letter = itemView.findViewById(R.id.letter);
                itemView.setTag(new ItemViewAdapter.ViewHolder(selector, name, mobile, letter));
                return itemView;
            }

            @Override
            public void bindView(Context context, final int position, View i_view, final CompanyMemberInfo item) {
                View[] subViews = ((ItemViewAdapter.ViewHolder) i_view.getTag()).getViews();
                CheckBox selector = (CheckBox) subViews[0];
                TextView name = (TextView) subViews[1];
                TextView mobile = (TextView) subViews[2];
                TextView letter = (TextView) subViews[3];

                name.setText(item.name);
                mobile.setText(item.mobile);
                String letterString = getIndexLetter(item.name);
                letter.setText(letterString);
                // The letter header appears only where a row's letter differs from the row above
                // it in members. For example, with "Anna", "Alex", "Bob", the header shows A on
                // row 0, is hidden on row 1, and shows B on row 2.
                if (position != 0) {
                    CompanyMemberInfo first = members.get(position - 1);
                    String previousLetter = getIndexLetter(first.name);
                    if (!letterString.equals(previousLetter)) {
                        letter.setVisibility(View.VISIBLE);
                    } else {
                        letter.setVisibility(View.GONE);
                    }
                } else {
                    letter.setVisibility(View.VISIBLE);
                }

                selector.setOnCheckedChangeListener(null);
                // The checked state comes from membership in selectedMembers, so a selection
                // survives switching between search results and the full list.
                selector.setChecked(selectedMembers.contains(item));
                selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (!selectedMembers.contains(item)) {
                                selectedMembers.add(item);
                            }
                            confirmButton.setEnabled(true);
                        } else {
                            selectedMembers.remove(item);
                            if (selectedMembers.isEmpty()) {
                                confirmButton.setEnabled(false);
                            }
                        }
                        selectedAdapter.setItems(selectedMembers);
                        // Rebinds the visible rows so their checkboxes match selectedMembers.
                        contactsAdapter.notifyDataSetChanged();
                    }
                });
                i_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selector.performClick();
                    }
                });
            }
        });
        contactsList.setAdapter(contactsAdapter);

        RecyclerView selectedList = findViewById(R.id.members);
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // A horizontal strip that shows everyone picked so far from both lists.
        selectedAdapter = new GenericRecyclerAdapter<CompanyMemberInfo>(this, selectedMembers, new ItemDelegate<CompanyMemberInfo>() {
            @Override
            public RecyclerView.ViewHolder createViewHolder(Context context, int viewType) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_inviting_company_member_selected, null);
                return new ItemDelegate.DelegateViewHolder(itemView).setViews(itemView.findViewById(R.id.icon), itemView.findViewById(R.id.name));
            }

            @Override
            public void bindViewHolder(RecyclerView.ViewHolder holder, int position, int itemType, CompanyMemberInfo item) {
                ItemDelegate.DelegateViewHolder cHolder = (ItemDelegate.DelegateViewHolder) holder;
                XCRoundImageView icon = (XCRoundImageView) cHolder.getView(0);
                TextView name = (TextView) cHolder.getView(1);
                // An entry with an empty mobile is drawn as an "add" placeholder with the invite
                // icon. Any other entry shows the default avatar and its name.
                if (TextUtils.isEmpty(item.mobile)) {
                    icon.setImageResource(R.drawable.icon_invite_person);
                    name.setText(getString(R.string.add));
                } else {
                    icon.setImageResource(R.drawable.avatar_def);
                    name.setText(item.name);
                    name.setOnClickListener(null);
                }
            }
        });
        selectedList.setAdapter(selectedAdapter);

        confirmButton = findViewById(R.id.confirm);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts only the manual entries that are still checked. The rest of
                // selectedMembers is treated as picks from the list. For example, 5 selected with
                // 2 checked manual entries gives phone 2 and contact 3.
                int size = phoneInvitees.size();
                int phoneInviteContacts = 0;
                for (int i = 0; i < size; i++) {
                    SelectableMember member = phoneInvitees.get(i);
                    if (member.selected) {
                        ++phoneInviteContacts;
                    }
                }
                int contactInviteCount = selectedMembers.size() - phoneInviteContacts;
                // Type 0 logs both counts, returns the whole selection as a result extra and
                // closes.
                if (startType == 0) {
                    Analytics.onEventParam("invite_user_no", "phone_invite", Integer.toString(phoneInviteContacts));
                    Analytics.onEventParam("invite_user_no", "contact_invite", Integer.toString(contactInviteCount));
                    Intent result = new Intent();
                    result.putExtra("member_info_list", selectedMembers);
                    setResult(RESULT_OK, result);
                    finish();
                } else if (startType == 1) {
                    // companyId is -1 when the extra was missing, and then no request is sent.
                    if (companyId == -1) {
                        CommonHelper.showToast(InvitingMembersActivity.this, R.string.common_params_error);
                    } else {
                        // The analytics events are logged as soon as the request starts, not after
                        // it succeeds.
                        inviteMembers();
                        Analytics.onEventParam("invite_user_no", "phone_invite", Integer.toString(phoneInviteContacts));
                        Analytics.onEventParam("invite_user_no", "contact_invite", Integer.toString(contactInviteCount));
                    }
                }
            }
        });
    }

    /**
     * The letter is found from the first character of the name. If CommonHelper.isLettersOnly
     * accepts it, it is upper-cased. If it is Chinese, the first character of its pinyin is
     * upper-cased. Otherwise the hashtag string is returned. charAt(0) needs a non-empty name.
     */
    private String getIndexLetter(String name) {
        String letter = hashtag;
        String first = String.valueOf(name.charAt(0));
        if (!CommonHelper.isLettersOnly(first)) {
            if (CommonHelper.isChineseOnly(first)) {
                String pinyin = PinyinConverter.toPinyin(first);
                first = String.valueOf(pinyin.charAt(0));
            } else {
                return letter;
            }
        }
        letter = first.toUpperCase();
        return letter;
    }

    /**
     * Brings back the mobile-invite entry and the title that search hides, then shows every member
     * again.
     */
    private void showAllContacts() {
        invitingByMobileView.setVisibility(View.VISIBLE);
        contactsTitle.setVisibility(View.VISIBLE);
        contactsAdapter.setItems(members);
    }

    private void showSearchResults() {
        invitingByMobileView.setVisibility(View.GONE);
        contactsTitle.setVisibility(View.GONE);
        contactsAdapter.setItems(searchResults);
    }

    private void loadContacts() {
        // Stops a second load from starting while one is still running.
        if (loadTask != null && loadTask.isRunning()) {
            return;
        }

        DialogUtils.showLoadingDialog(this, getString(R.string.data_loading), false);
        // The returned list replaces the members field, so later searches and letter headers use
        // it. The letter map is rebuilt before the adapter gets the new items.
        loadTask = contactLoader.loadCompanyMembers(false, members, new ResultCallback<List<CompanyMemberInfo>>() {
            @Override
            public void onSuccess(List<CompanyMemberInfo> mem) {
                contactsLoaded = true;
                DialogUtils.cancelLoadingDialog();
                InvitingMembersActivity.this.members = mem;
                buildLetterPositions();
                contactsAdapter.setItems(members);
            }

            @Override
            public void onError(Throwable error) {
                Logger2.error(InvitingMembersActivity.class, "get system contacts", error);
                DialogUtils.cancelLoadingDialog();
                CommonHelper.showToast(InvitingMembersActivity.this, error.getMessage());
            }
        });
    }

    /**
     * Records the first index of each run of the same letter, so it expects members to be grouped
     * by letter. For example, A, A, B, B, C gives {A:0, B:2, C:4}. A letter that comes back after
     * a different one is overwritten with its later start.
     */
    private void buildLetterPositions() {
        letterPositions.clear();
        if (members.isEmpty()) {
            return;
        }
        int size = members.size();
        String pinyin = getIndexLetter(members.get(0).name);
        letterPositions.put(pinyin, 0);
        for (int i = 1; i < size; i++) {
            CompanyMemberInfo first = members.get(i - 1);
            String previousLetter = getIndexLetter(first.name);
            first = members.get(i);
            String letter = getIndexLetter(first.name);
            if (!letter.equals(previousLetter)) {
                letterPositions.put(letter, i);
            }
        }
    }

    /**
     * Sends every selected member, including those entered by mobile number. The screen closes
     * only when the server reports true.
     */
    private void inviteMembers() {
        DialogUtils.showLoadingDialog(this, getString(R.string.data_loading), false);
        inviteRequest.inviteMembers(companyId, selectedMembers, new ResultCallback<BaseEntity<Boolean>>() {
            @Override
            public void onSuccess(BaseEntity<Boolean> boolReturn) {
                DialogUtils.cancelLoadingDialog();
                if (boolReturn.obj) {
                    CommonHelper.showToast(InvitingMembersActivity.this, R.string.inviting_members_inviting_success);
                    finish();
                } else {
                    CommonHelper.showToast(InvitingMembersActivity.this, R.string.inviting_members_inviting_fail);
                }
            }

            @Override
            public void onError(Throwable ex) {
                DialogUtils.cancelLoadingDialog();
                CommonHelper.showToast(InvitingMembersActivity.this, ex.getMessage());
            }
        });
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are empty.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String keywords = s.toString();
            // Empty text clears any old results and shows the full list again.
            if (TextUtils.isEmpty(keywords)) {
                if (searchResults != null) {
                    searchResults.clear();
                }
                showAllContacts();
            } else {
                if (searchResults == null) {
                    searchResults = new ArrayList<>();
                } else {
                    searchResults.clear();
                }
                // A case-sensitive substring match on name or mobile. For example, "138" matches
                // every member whose mobile contains 138.
                for (CompanyMemberInfo member : members) {
                    if (member.name.contains(keywords) || member.mobile.contains(keywords)) {
                        searchResults.add(member);
                    }
                }
                showSearchResults();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns are ignored, so nothing is added.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 通过手机号邀请成员的返回
                case 101:
                    // The returned member is added to the manual list already checked and to
                    // selectedMembers, and confirm is enabled because there is now at least one
                    // selection.
                    if (data != null && data.hasExtra("member_info")) {
                        CompanyMemberInfo member = (CompanyMemberInfo) data.getSerializableExtra("member_info");
                        if (member != null) {
                            SelectableMember sm = new SelectableMember(member, true);
                            phoneInvitees.add(sm);
                            manualAdapter.setItems(phoneInvitees);
                            manualAdapter.notifyDataSetChanged();
                            selectedMembers.add(member);
                            selectedAdapter.setItems(selectedMembers);
                            confirmButton.setEnabled(true);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Wraps a manually added member with its checkbox state. Equality and hash depend only on the
     * member, so two wrappers of the same member are equal whatever their flags.
     */
    static class SelectableMember {
        public CompanyMemberInfo member;
        public boolean selected;

        public SelectableMember(CompanyMemberInfo member, boolean selected) {
            this.member = member;
            this.selected = selected;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SelectableMember that = (SelectableMember) o;
            return Objects.equals(member, that.member);
        }

        @Override
        public int hashCode() {
            return member.hashCode();
        }
    }

    /**
     * 检查系统必要权限是否已满足
     */
    @Override
    public boolean checkForcePermissions() {
        // READ_CONTACTS is the only permission this screen requires.
        if (hasSysPermission(Manifest.permission.READ_CONTACTS)) {
            return true;
        }
        return false;
    }

    /**
     * 请求系统必要权限的权限
     */
    @Override
    public void requestForcePermissions() {
        // Asks for the permission that checkForcePermissions tests.
        requestSysPermissions(Manifest.permission.READ_CONTACTS);
    }
}
