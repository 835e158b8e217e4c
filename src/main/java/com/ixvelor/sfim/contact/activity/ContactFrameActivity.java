/*
 * Runs a contact and team picker that is started for a result and returns the chosen entries. The
 * static startSelector methods pack a title, a serializable Option and optional extras into an
 * Intent. onCreate reads them, binds views, builds the adapter for the strip of chosen items,
 * wires listeners and creates the selector fragments. Fragments report back only through the
 * shared Handler, whose messages either open a sub-selector over mainFragment or add and remove
 * strip entries, which then runs refreshSelection. Search text goes to whichever fragment is
 * active. Confirm turns the strip into SelectorBean results and finishes.
 */
package com.ixvelor.sfim.contact.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.TextEvent;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.textview.ClearableEditTextWithIcon;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.core.item.ContactItemFilter;
import com.ixvelor.sfim.contact.fragment.BaseSelectorFragment;
import com.ixvelor.sfim.contact.fragment.EventActionSelectorFragment;
import com.ixvelor.sfim.contact.fragment.EventCreateSelectorFragment;
import com.ixvelor.sfim.contact.fragment.ExternalBuddySelectorFragment;
import com.ixvelor.sfim.contact.fragment.SingleSelectorFragment;
import com.ixvelor.sfim.contact.fragment.TeamDataSelectorFragment;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.Contact;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.contact.model.TeamContact;
import com.ixvelor.sfim.contactselector.adapter.ContactListAdapter;
import com.ixvelor.sfim.contactselector.dept.fragment.DeptBaseSelectorFragment;
import com.ixvelor.sfim.contactselector.dept.fragment.SelectedFragment;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.meeting.model.SelectorDataStatisticsBean;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import evvirel.commons.util.Logger2;

public class ContactFrameActivity extends TActionBarActivity {

    /**
     * True while a sub-selector (department, external, team data or the selected list) is shown
     * over mainFragment; the back key and the back arrow read it to return to mainFragment instead
     * of finishing.
     */
    private boolean inSubSelector = false;

    private String title;

    /**
     * Optional tag from the "request_des" extra; onConfirm and the back arrow compare it with
     * fixed strings to choose which analytics event to send.
     */
    private String requestDes;

    /**
     * mainFragment is the root selector built by createFragment. currentFragment is the
     * sub-selector opened last and is the one hidden on the way back. activeFragment receives
     * search, load-more and selected-account calls.
     */
    private BaseSelectorFragment mainFragment = null;
    private BaseSelectorFragment currentFragment = null;
    private BaseSelectorFragment activeFragment = null;

    private BaseSelectorFragment deptFragment = null;
    private BaseSelectorFragment teamDataFragment = null;
    private BaseSelectorFragment selectedFragment = null;
    private BaseSelectorFragment externalBuddyFragment = null;
    private BaseSelectorFragment deptSelectorFragment = null;


    /**
     * Filled only by loadRecentContacts, so it holds data only for instance types 3 to 6 and stays
     * null otherwise; fragments read it through getRecentContacts.
     */
    private List<RecentContact> recentContacts = null;
    private ClearableEditTextWithIcon searchEditText;
    /**
     * Set just before showSelector clears the search box, so the resulting text callbacks do not
     * send an empty search to the fragment just shown; any non-empty input clears it again.
     */
    private boolean suppressSearch = false;
    /**
     * Holds the fragment last built by createFragment; onDestroy checks it to decide whether to
     * reset the statistics bean.
     */
    private BaseSelectorFragment selectorFragment = null;

    /**
     * Read from the "datastatistics" extra and handed to every fragment that createFragment
     * builds; null when the extra is absent.
     */
    private SelectorDataStatisticsBean dataStatistics;

    // 按 Option.instanceType 创建对应的选择器
    private BaseSelectorFragment createFragment(int fragmentType) {
        // Maps Option.instanceType to a fragment. Type 1 builds a contact selector, or a member
        // selector when teamID is set. Types 3, 5 and 6 share EventCreateSelectorFragment and pass
        // their type through. Type 4 builds the event action selector, and type 7 builds an item
        // selector. Any other value only logs a warning and assigns nothing.
        switch (fragmentType) {
            case 1:
                // With a teamID the search hint is not set here, because initFragments has already
                // set the team-member hint.
                if (TextUtils.isEmpty(options.teamID)) {
                    selectorFragment = SingleSelectorFragment.createContactSelector(handler, options.isMulti, options.isNoSelectStatus);
                    searchEditText.setHint(getString(R.string.message_search_hint));
                } else {
                    selectorFragment = SingleSelectorFragment.createTeamSelector(handler, options.teamID, options.isMulti, options.isNoSelectStatus);
                }
                break;
            case 2:
                selectorFragment = TeamDataSelectorFragment.createDefault(handler, options.isLimitMax);
                break;
            case 3:
                selectorFragment = EventCreateSelectorFragment.newInstance(handler, 3);
                break;
            case 4:
                selectorFragment = EventActionSelectorFragment.newInstance(handler);
                break;
            case 5:
                selectorFragment = EventCreateSelectorFragment.newInstance(handler, 5);
                break;
            case 6:
                selectorFragment = EventCreateSelectorFragment.newInstance(handler, 6);
                break;
            case 7:
                selectorFragment = SingleSelectorFragment.createItemSelector(handler, options.isMulti, options.isNoSelectStatus, 7);
                searchEditText.setHint(getString(R.string.message_search_hint));
                break;
            default:
                LogUtil.warn("intent值传递", "没有拿到要实例化的fragment类型");
                break;
        }
        // Each fragment built here gets the statistics bean; onDestroy later clears it through the
        // class-level setter.
        selectorFragment.setStatisticsBean(dataStatistics);
        return selectorFragment;
    }


    private Option options;
    private LinearLayout headLayout;
    private HorizontalScrollView scrollArea;
    private TeamInfoGridView selectGridView;

    private Button confirmButton;
    private Button selectedButton;
    private RelativeLayout bottomLayout;
    private ContactListAdapter adapter;
    private ArrayList<ParticipantsBean> externalMembers;


    /**
     * 跳转到这个activity的快捷方法
     */
    public static void startSelector(Fragment fragment, int requestCode, String title, int instanceType, boolean isMulti, boolean isLimitMax) {
        // Launch from a platform Fragment, so the result returns to that fragment's
        // onActivityResult; isNoSelectStatus stays false, so the confirm bar is shown.
        Intent intent = new Intent();
        intent.putExtra("title", title);
        Option option = new Option();
        option.isMulti = isMulti;
        option.instanceType = instanceType;
        option.isLimitMax = isLimitMax;
        intent.putExtra("options", option);
        intent.setClass(fragment.getActivity(), ContactFrameActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到这个activity的快捷方法
     */
    public static void startSelector(Context context, int requestCode, String title, int instanceType, boolean isMulti, boolean isLimitMax) {
        // The context is cast to Activity, so it must be an Activity; any other Context throws
        // ClassCastException here.
        Intent intent = new Intent();
        intent.putExtra("title", title);
        Option option = new Option();
        option.isMulti = isMulti;
        option.isLimitMax = isLimitMax;
        option.instanceType = instanceType;
        intent.putExtra("options", option);
        intent.setClass(context, ContactFrameActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到这个activity的快捷方法
     */
    public static void startSelector(Context context, int requestCode, String title, int instanceType, boolean isMulti, boolean isLimitMax, SelectorDataStatisticsBean dataStatistics) {
        // Like the Context launcher above, but it also passes the statistics bean. Instance type 7
        // additionally turns on isNoSelectStatus, which hides the bottom confirm bar.
        Intent intent = new Intent();
        intent.putExtra("title", title);
        Option option = new Option();
        option.isMulti = isMulti;
        option.isLimitMax = isLimitMax;
        option.instanceType = instanceType;
        intent.putExtra("options", option);
        intent.putExtra("datastatistics", dataStatistics);
        intent.setClass(context, ContactFrameActivity.class);
        if (instanceType == 7) {
            option.isNoSelectStatus = true;
        }
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到这个activity的快捷方法
     */
    public static void startSelector(Context context, int requestCode, String title, int instanceType, boolean isMulti, boolean isLimitMax, String request_des) {
        // Adds the "request_des" tag that onConfirm and the back arrow use to pick analytics
        // events.
        Intent intent = new Intent();
        intent.putExtra("title", title);
        Option option = new Option();
        option.isLimitMax = isLimitMax;
        option.isMulti = isMulti;
        option.instanceType = instanceType;
        intent.putExtra("options", option);
        intent.putExtra("request_des", request_des);
        intent.setClass(context, ContactFrameActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    /**
     * 跳转到这个activity的快捷方法
     */
    public static void startSelector(Context context, int requestCode, String title, Option option) {
        // Lets the caller supply a full Option, which is the only launcher that can set maxCount,
        // minCount, the limit tips or an itemFilter.
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("options", option);
        intent.setClass(context, ContactFrameActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Single-choice team member picker with the confirm bar hidden; initFragments forces
     * instanceType to 1 because teamID is non-null.
     */
    public static void startSelector(Context context, int requestCode, String title, String teamID) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        Option option = new Option();
        option.teamID = teamID;
        option.isMulti = false;
        option.isNoSelectStatus = true;
        intent.putExtra("options", option);
        intent.setClass(context, ContactFrameActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void startSelector(Context context, int requestCode, String title, String teamID, boolean isMulti) {
        // Passes a null okBtnText, so buildConfirmText falls back to the confirm string resource.
        startSelector(context, requestCode, title, teamID, isMulti, null);
    }

    /**
     * okBtnText replaces the word on the confirm button; initFragments applies it only when it is
     * non-empty.
     */
    public static void startSelector(Context context, int requestCode, String title, String teamID, boolean isMulti, String okBtnText) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        Option option = new Option();
        option.teamID = teamID;
        option.isMulti = isMulti;
        option.okBtnText = okBtnText;
        intent.putExtra("options", option);
        intent.setClass(context, ContactFrameActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Every fragment receives this handler when it is created and posts its selection messages to
     * it. handleMessage forwards each message to dispatchMessage on the main thread. resizeGrid
     * also posts its scroll runnable here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ContactFrameActivity.this.dispatchMessage(msg);
        }
    };

    /**
     * Routes messages by what. Codes 8, 14, 5 and 15 open a sub-selector over mainFragment and set
     * inSubSelector. Code 280 finishes at once with the SelectorBean in obj. The remaining codes
     * change the strip, with obj holding one SelectorBean (6, 9, 10, 11, 12) or a List of them
     * (13, 7). Unknown codes are ignored.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {

            // Codes 8 and 15 both open deptSelectorFragment.
            case 8:
                inSubSelector = true;
                currentFragment = deptSelectorFragment;
                showSelector(mainFragment, currentFragment);
                break;
            case 14:
                inSubSelector = true;
                currentFragment = externalBuddyFragment;
                showSelector(mainFragment, currentFragment);
                break;
            case 5:
                inSubSelector = true;
                currentFragment = teamDataFragment;
                showSelector(mainFragment, currentFragment);
                break;
            case 280:
                finishWithSelector((SelectorBean) msg.obj);
                break;

            case 15:
                inSubSelector = true;
                currentFragment = deptSelectorFragment;
                showSelector(mainFragment, currentFragment);
                break;


            case 6:
                // Code 6 adds a single person, looking the account up in the cache or over the
                // network.
                addAccount(((SelectorBean) msg.obj).getAccount());
                break;

            case 9:
                addTeam(((SelectorBean) msg.obj).getAccount());
                break;

            // Code 13 goes through addAccounts, which takes every listed account out of the
            // adapter and posts a TextEvent for each.
            case 13:
                addAccountsFromMessage(msg);
                break;
            // Code 7 adds people in bulk and respects the maxCount limit.
            case 7:
                addTeamAccountsFromMessage(msg);
                break;

            case 10:
                removeAccount(((SelectorBean) msg.obj).getAccount());
                break;

            case 11:
                removeTeam(((SelectorBean) msg.obj).getAccount());
                break;

            // Code 12 removes by contact id alone, so it works for people and teams alike.
            case 12:
                removeSelectorBean((SelectorBean) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * On the first visit the target is added into the content container and the source is hidden
     * if it is attached; later visits only hide and show. This method never removes a fragment, so
     * a sub-selector keeps its list and scroll state between openings.
     */
    private void switchFragment(android.support.v4.app.Fragment fragment, android.support.v4.app.Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!targetFragment.isAdded()) {
            transaction.add(R.id.layout_selector_content, targetFragment);
            if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
            transaction.commit();
        } else {
            transaction.hide(fragment).show(targetFragment).commit();
        }
    }

    private void showSelector(BaseSelectorFragment fragment, BaseSelectorFragment activeFragment) {
        switchFragment(fragment, activeFragment);
        this.activeFragment = activeFragment;
        // The filter from Option applies to every selector shown, not only to mainFragment.
        this.activeFragment.setFilter(options.itemFilter);
        if (this.activeFragment instanceof TeamDataSelectorFragment) {
            searchEditText.setHint(getString(R.string.search_team_hint));
        } else if (this.activeFragment instanceof ExternalBuddySelectorFragment) {
            searchEditText.setHint(getString(R.string.search_input_name_or_mobile));
        } else if (this.activeFragment instanceof DeptBaseSelectorFragment) {

            // The department selector gets the current strip and the remaining capacity. For
            // example, maxCount 199 with 5 chosen gives 194. onSearch(null) then loads its initial
            // list.
            searchEditText.setHint(getString(R.string.message_search_hint));
            ((DeptBaseSelectorFragment) this.activeFragment).addBuddies(this, adapter.getItems(),
                    options.maxCount - adapter.getCount());
            this.activeFragment.onSearch(null);
        } else {
            searchEditText.setHint(getString(R.string.message_search_hint));
        }
        // The selected-list view hides the search header and the bottom bar, shows the count in
        // the title and adds a confirm action that returns to mainFragment.
        if (this.activeFragment instanceof SelectedFragment) {
            this.headLayout.setVisibility(View.GONE);
            this.bottomLayout.setVisibility(View.GONE);
            setTitle(String.format(getString(R.string.choose_person), adapter.getCount()));
            ActionBarRightViews.addRightTextView(this, getString(R.string.confirm)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((SelectedFragment) selectedFragment).refreshAdapterFilter();
                    showSelector(currentFragment, mainFragment);
                    ContactFrameActivity.this.activeFragment = mainFragment;
                    inSubSelector = false;
                }
            });

        } else {

            setTitle(title);
            // The right action view is cleared to empty text with no listener, so the confirm
            // action from the selected list does not stay active on other screens.
            ActionBarRightViews.addRightTextView(this, "").setOnClickListener(null);
            headLayout.setVisibility(View.VISIBLE);
            // The bottom bar comes back only when selection status is enabled; pickers launched
            // with isNoSelectStatus keep it hidden.
            if (!options.isNoSelectStatus) {
                this.bottomLayout.setVisibility(View.VISIBLE);
            }
        }
        // getSelectedAccounts returns null rather than an empty list when nothing is chosen, so
        // fragments must accept null here.
        this.activeFragment.onAccountsSelected(getSelectedAccounts());
        // The flag must be set before setText, because setText fires the watcher synchronously;
        // with it set, the empty text does not reach onSearch.
        suppressSearch = true;
        searchEditText.setText("");
        fragment.onReady();
    }

    /**
     * Must run after bindViews and initAdapter because it touches searchEditText, confirmButton
     * and bottomLayout. For instance types 3 to 6, creating mainFragment waits for the
     * asynchronous recent-contact query; for all other types it is created and shown at once.
     * selectedFragment is created in every case.
     */
    private void initFragments() {
        Intent intent = getIntent();
        if (intent != null) {
            // A teamID always forces instance type 1, whatever the launcher passed.
            if (options.teamID != null) {
                options.instanceType = 1;
                searchEditText.setHint(getString(R.string.search_team_member_tips));
            }

            // Only a non-empty okBtnText relabels the button at this point; bindViews has already
            // set the default "(0)" label.
            if (StringUtil.isNotEmpty(options.okBtnText)) {
                confirmButton.setText(buildConfirmText(0));
                updateConfirmButton(0);
            }

            if (options.isNoSelectStatus) {
                bottomLayout.setVisibility(View.GONE);
            }

            // Types 3 to 6 show a loading dialog and build the sub-selectors now, while
            // mainFragment waits for loadRecentContacts.
            if (options.instanceType == 5 || options.instanceType == 4 || options.instanceType == 6 || options.instanceType == 3) {
                LoadingDialog.show(this, getString(R.string.data_loading));
                loadRecentContacts();
                // The two flags come from the type: the first is true only for type 4, and the
                // second is false only for type 6.
                teamDataFragment = TeamDataSelectorFragment.create(handler, options.instanceType == 4, options.instanceType != 6);
                externalBuddyFragment = ExternalBuddySelectorFragment.newInstance(handler, false);
                deptSelectorFragment = DeptBaseSelectorFragment.newInstance(handler, false);
            } else {
                mainFragment = createFragment(options.instanceType);
                showCurrentFragment();
                this.activeFragment = mainFragment;
                externalBuddyFragment = ExternalBuddySelectorFragment.newInstance(handler, true);
                deptSelectorFragment = DeptBaseSelectorFragment.newInstance(handler, true);
            }
            selectedFragment = SelectedFragment.newInstance(handler);

        }
    }

    /**
     * Queries recent sessions through the messaging SDK's MsgService. The success callback
     * dismisses the dialog, filters the list, then builds and shows mainFragment, so
     * createFragment sees recentContacts already set.
     */
    private void loadRecentContacts() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> recents) {
                LoadingDialog.dismiss();
                recentContacts = filterRecentContacts(recents);
                mainFragment = createFragment(options.instanceType);
                showCurrentFragment();
                ContactFrameActivity.this.activeFragment = mainFragment;
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    /**
     * 显示选中的当前fragment的布局
     */
    private void showCurrentFragment() {
        // replace makes mainFragment the only fragment in the container; the filter is set before
        // the commit so it is in place when the fragment attaches.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mainFragment.setFilter(options.itemFilter);
        transaction.replace(R.id.layout_selector_content, mainFragment);
        transaction.commit();
    }

    /**
     * For example, count 3 with no okBtnText gives the confirm string followed by " (3)", and
     * okBtnText "Send" gives "Send (3)". A null check, not an emptiness check, decides here, so an
     * empty okBtnText yields just " (3)".
     */
    private String buildConfirmText(int count) {
        String text = getString(R.string.confirm);
        if (options.okBtnText != null) {
            text = options.okBtnText;
        }
        return text + " (" + count + ")";
    }

    /**
     * Edits the given list in place through its iterator and returns that same list; a null or
     * empty input returns a new empty list. P2P entries are dropped for a known buddy who is not a
     * colleague or is a robot, and unknown buddies are kept. Team entries are dropped unless the
     * team is mine and not external, and unknown teams are kept. Other session types are left
     * alone.
     */
    private static List<RecentContact> filterRecentContacts(List<RecentContact> sourceItems) {
        if (sourceItems == null || sourceItems.isEmpty()) {
            return new ArrayList<RecentContact>();
        }
        Iterator<RecentContact> iterator = sourceItems.iterator();
        while (iterator.hasNext()) {
            RecentContact contact = iterator.next();
            Buddy buddy;
            if (contact.getSessionType() == SessionTypeEnum.P2P) {
                buddy = BuddyManager.getInstance().getBuddy(contact.getContactId());
                // The continue keeps a removed entry from reaching the robot check, where a second
                // iterator.remove would throw IllegalStateException.
                if (buddy != null && !buddy.isColleague()) {
                    iterator.remove();
                    continue;
                }
                if (buddy != null && buddy.isRobot()) {
                    iterator.remove();
                }
            } else if (contact.getSessionType() == SessionTypeEnum.Team) {
                Team team = TeamManager.getInstance().getTeam(contact.getContactId());
                if (team == null) {
                    continue;
                }
                if (!team.isMyTeam() || TeamManager.getInstance().isExternalTeam(team)) {
                    iterator.remove();
                }
            }
        }
        return sourceItems;
    }

    private void addAccountsFromMessage(Message msg) {
        // Unchecked cast: obj must be a List of SelectorBean, or the loop fails with
        // ClassCastException.
        List<SelectorBean> datas = (List<SelectorBean>) msg.obj;
        List<String> ids = new ArrayList<>();
        for (SelectorBean selectorBean : datas) {
            ids.add(selectorBean.getAccount());
        }
        addAccounts(ids);
    }

    private void removeSelectorBean(SelectorBean select) {
        // Removes by contact id, then posts a TextEvent naming the removed id, with success true
        // when its contact type is 2 (the team type used in addTeam). refreshSelection runs even
        // if nothing was removed.
        Contact contact = adapter.removeByContactId(select.getAccount());
        if (contact != null) {
            TextEvent event = new TextEvent();
            event.success = contact.getContactType() == 2;
            event.text = contact.getContactId();
            EventBus.getDefault().post(event);
        }
        refreshSelection();
    }

    /**
     * The order of checks matters: the limit is checked first, then single-select mode drops the
     * current item so the new one replaces it, then duplicates are rejected. For example, in
     * single mode with A chosen, picking B leaves only B, and picking A again removes A and adds
     * it back.
     */
    private void addAccount(String account) {
        if (isOverLimit()) {
            return;
        }
        if (!options.isMulti && adapter.getCount() > 0) {
            adapter.removeAt(0);
        }
        if (containsContact(account)) {
            return;
        }

        Buddy buddy = BuddyManager.getInstance().getBuddy(account);
        // For a buddy missing from the cache, one accid is fetched while a loading dialog shows.
        // Only the first result is used, and it is added only if present and not marked as having
        // left.
        if (buddy == null) {
            LoadingDialog.show(this, getString(R.string.data_loading));
            GetBuddyDetailByAccidParams params = new GetBuddyDetailByAccidParams();
            List<GetBuddyDetailByAccidParams.Conditions> list = new ArrayList<>();
            GetBuddyDetailByAccidParams.Conditions conditions = new GetBuddyDetailByAccidParams.Conditions();
            conditions.accid = account;
            list.add(conditions);
            params.data = list;
            CommonHelper.queryBuddyDetailByAccid(ContactFrameActivity.this, params, new BuddyCallback<List<Buddy>>() {
                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    LoadingDialog.dismiss();
                    CommonHelper.showToast(ContactFrameActivity.this, R.string.common_get_user_info_error);
                }

                @Override
                public void onSuccess(List<Buddy> buddies) {
                    LoadingDialog.dismiss();
                    if (buddies != null && !buddies.isEmpty()) {
                        Buddy buddy = buddies.get(0);
                        if (buddy == null) {
                            return;
                        }
                        if (buddy.isLeaved()) {
                            CommonHelper.showLongToast(ContactFrameActivity.this, getString(R.string.staff_leave_office));
                            return;
                        }
                        adapter.addItem(new ContactItem2(buddy, 1).getContact());
                        refreshSelection();
                    } else {
                        CommonHelper.showToast(ContactFrameActivity.this, R.string.common_get_user_info_error);
                    }
                }
            });

        } else {
            // A cached buddy who has left is refused with a long toast and nothing is added.
            if (buddy.isLeaved()) {
                CommonHelper.showLongToast(ContactFrameActivity.this, getString(R.string.staff_leave_office));
                return;
            }
            adapter.addItem(new ContactItem2(buddy, 1).getContact());

            refreshSelection();
        }

    }


    /**
     * Refuses people who have left, skips items the adapter's list already reports as contained,
     * and does not refresh; every caller runs refreshSelection afterwards.
     */
    private void addBuddy(Buddy buddy) {
        List<Contact> contacts = adapter.getItems();
        if (buddy != null && buddy.isLeaved()) {
            CommonHelper.showLongToast(ContactFrameActivity.this, getString(R.string.staff_leave_office));
            return;
        }
        if (!contacts.contains(buddy)) {
            adapter.addItem(new ContactItem2(buddy, 1).getContact());
        }
    }

    /**
     * Batch fetch used by addMembersByAccid. An empty or null response only shows a toast.
     * Otherwise each buddy still employed is added, and the strip refreshes once after the loop.
     */
    private void fetchBuddies(GetBuddyDetailByAccidParams params) {
        CommonHelper.queryBuddyDetailByAccid(ContactFrameActivity.this, params, new BuddyCallback<List<Buddy>>() {
            @Override
            public void onFailure(String errorCode, String errorMsg) {
                LoadingDialog.dismiss();
                CommonHelper.showToast(ContactFrameActivity.this, R.string.common_get_users_info_error);
            }

            @Override
            public void onSuccess(List<Buddy> buddies) {
                LoadingDialog.dismiss();
                if (buddies == null || buddies.isEmpty()) {
                    CommonHelper.showToast(ContactFrameActivity.this, R.string.common_get_users_info_error);
                } else {
                    for (Buddy buddy : buddies) {
                        if (!buddy.isLeaved()) {//在职时才显示
                            addBuddy(buddy);
                        }
                    }
                    refreshSelection();
                }
            }
        });
    }


    private void addAccounts(List<String> accounts) {
        for (String account : accounts) {
            // The Contact is built from the cached buddy and matched against the adapter by
            // removeItem, so the lookup depends on how the adapter compares contacts.
            Contact contact = new ContactItem2(BuddyManager.getInstance().getBuddy(account), 1).getContact();
            adapter.removeItem(contact);

            if (contact != null) {
                TextEvent event = new TextEvent();
                event.success = contact.getContactType() == 2;
                event.text = contact.getContactId();
                EventBus.getDefault().post(event);
            }
        }
        refreshSelection();
    }

    // 不允许选择同一个人
    private boolean containsContact(String contactId) {
        for (Contact item : adapter.getItems()) {
            if (TextUtils.equals(contactId, item.getContactId())) {
                return true;
            }
        }
        return false;
    }

    private void addTeamAccountsFromMessage(Message msg) {
        // Unchecked cast: obj must be a List of SelectorBean.
        List<SelectorBean> datas = (List<SelectorBean>) msg.obj;
        List<String> ids = new ArrayList<>();
        for (SelectorBean selectorBean : datas) {
            ids.add(selectorBean.getAccount());
        }
        addMembersByAccid(ids);
    }

    private void removeAccount(String account) {
        // Rebuilds the person's Contact from the cache so removeItem can find the matching entry,
        // then posts the same removal TextEvent as the other remove paths.
        Contact contact = new ContactItem2(BuddyManager.getInstance().getBuddy(account), 1).getContact();
        adapter.removeItem(contact);
        if (contact != null) {
            TextEvent event = new TextEvent();
            event.success = contact.getContactType() == 2;
            event.text = contact.getContactId();
            EventBus.getDefault().post(event);
        }
        refreshSelection();
    }

    /**
     * The limit is checked first, and a team already in the strip is not added twice. It is stored
     * as contact type 2, which onConfirm later maps to a Team session; the strip refreshes only
     * when something was added.
     */
    private void addTeam(String teamId) {
        if (isOverLimit()) {
            return;
        }
        Team team = TeamManager.getInstance().getTeam(teamId);
        TeamContact teamContact = new TeamContact(team);
        if (!containsContact(teamId)) {
            adapter.addItem(new ContactItem2(teamContact, 2).getContact());
            refreshSelection();
        }
    }

    private void removeTeam(String teamId) {
        // Builds the team's Contact as type 2 so removeItem can match it, then posts a TextEvent
        // with success true.
        Team team = TeamManager.getInstance().getTeam(teamId);
        TeamContact teamContact = new TeamContact(team);
        Contact contact = new ContactItem2(teamContact, 2).getContact();
        adapter.removeItem(contact);
        if (contact != null) {
            TextEvent event = new TextEvent();
            event.success = contact.getContactType() == 2;
            event.text = contact.getContactId();
            EventBus.getDefault().post(event);
        }
        refreshSelection();
    }


    /**
     * Only the selected-list button depends on the count here: it is shown from one chosen item up
     * and hidden at zero.
     */
    private void updateConfirmButton(int count) {
        selectedButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The limit is checked once up front and again before each account. For example, with maxCount
     * 199 and 197 chosen, at most two cached people are added before the loop stops. Empty ids are
     * skipped. Uncached ids are collected and fetched in one batch after a first refresh, so
     * cached people appear at once.
     */
    private void addMembersByAccid(List<String> accounts) {
        if (isOverLimit()) {
            return;
        }
        List<String> fetchAccid = new ArrayList<>();
        for (String account : accounts) {
            if (isOverLimit()) {
                break;
            }
            if (CommonHelper.isEmptyOrNull(account)) {
                continue;
            }
            Buddy buddy = BuddyManager.getInstance().getBuddy(account);
            if (buddy == null) {
                fetchAccid.add(account);
            } else {
                if (!buddy.isLeaved()) {
                    addBuddy(buddy);
                }
            }
        }
        refreshSelection();

        if (!fetchAccid.isEmpty()) {
            LoadingDialog.show(this, getString(R.string.data_loading));
            GetBuddyDetailByAccidParams params = new GetBuddyDetailByAccidParams();
            List<GetBuddyDetailByAccidParams.Conditions> list = new ArrayList<>();
            for (String id : fetchAccid) {
                GetBuddyDetailByAccidParams.Conditions conditions = new GetBuddyDetailByAccidParams.Conditions();
                conditions.accid = id;
                list.add(conditions);
            }
            params.data = list;
            fetchBuddies(params);
        }
    }

    private void initAdapter() {
        // Needs selectGridView, so it must run after bindViews; most later steps read the adapter.
        adapter = new ContactListAdapter(this);
        selectGridView.setAdapter(adapter);
    }

    /**
     * Public so fragments can ask before selecting. It returns true and shows a toast once the
     * count reaches maxCount; with the default 199, the 200th add is refused. A non-empty
     * maxSelectedTip replaces the formatted default message.
     */
    public boolean isOverLimit() {
        if (adapter.getCount() >= options.maxCount) {
            String text;
            if (!StringUtil.isNotEmpty(options.maxSelectedTip)) {
                text = String.format(getString(R.string.over_limit), options.maxCount);
            } else {
                text = options.maxSelectedTip;
            }

            ToastUtil.show(this, text);
            return true;
        }
        return false;
    }

    private void bindListeners() {

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });

        selectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an item in the strip removes it and posts the same removal TextEvent as
                // the handler paths; any exception is logged rather than thrown.
                try {
                    if (adapter.getItem(position) == null) {
                        return;
                    }
                    Contact contact = adapter.removeAt(position);
                    if (contact != null) {
                        TextEvent event = new TextEvent();
                        event.success = contact.getContactType() == 2;
                        event.text = contact.getContactId();
                        EventBus.getDefault().post(event);
                    }
                    refreshSelection();
                } catch (Exception e) {
                    Logger2.error(ContactFrameActivity.class, "Exception.", e);
                }

            }
        });
        // onTextChanged re-enables search only for non-empty text, and afterTextChanged then
        // searches. For example, showSelector's empty setText is swallowed, typing "a" searches
        // "a", and deleting it later still searches "" because the flag stays off.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    suppressSearch = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                if (!suppressSearch) {
                    activeFragment.onSearch(key);
                }
            }
        });

        // On Enter key down the keyboard is hidden and the active fragment is asked to load more
        // for the current text; returning true consumes the key.
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ScreenUtil.hideSoftInput(ContactFrameActivity.this);
                    String key = searchEditText.getText().toString();
                    activeFragment.onLoadMore(key);
                    return true;
                }
                return false;
            }
        });
        // Hands the current strip to SelectedFragment and opens it over whichever fragment is
        // active.
        selectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((SelectedFragment) selectedFragment).setContacts(adapter.getItems());
                inSubSelector = true;
                currentFragment = selectedFragment;
                showSelector(activeFragment, selectedFragment);
            }
        });
    }

    /**
     * 点击"确定"按钮后调用
     */
    private void onConfirm() {
        // An empty strip only shows a toast; results are returned only when at least one item is
        // chosen.
        if (adapter.getItems().isEmpty()) {
            ToastUtil.show(this, getString(R.string.not_select));
            return;
        }

        int selectedCount = adapter.getItems().size();

        // The minimum applies only in multi-select mode. For example, minCount 3 with 2 chosen
        // shows minSelectedTip, or the formatted default message when the tip is empty.
        if (options.isMulti && selectedCount < options.minCount) {
            String text = "";
            if (StringUtil.isNotEmpty(options.minSelectedTip)) {
                text = options.minSelectedTip;
            } else {
                text = String.format(getString(R.string.min_limit), options.minCount);
            }

            ToastUtil.show(this, text);
            return;
        }

        if (TextUtils.equals(requestDes, "meeting_man_bx")) {
            Analytics.onEvent("meeting_man_bx_confirm");
        } else if (TextUtils.equals(requestDes, "meeting_man_kx")) {
            Analytics.onEvent("meeting_man_kx_confirm");
        }

        // Multi-select returns every non-null contact as a SelectorBean. Type 2 becomes a Team
        // session with an external flag from the team cache; anything else becomes P2P with its
        // name and an external flag from the buddy cache. The user id always comes from the
        // contact.
        if (options.isMulti) {//当前是多选
            List<Contact> items = adapter.getItems();
            ArrayList<SelectorBean> list = new ArrayList<>();
            for (Contact contact : items) {
                if (contact == null) {
                    continue;
                }
                SelectorBean selectorBean = new SelectorBean();
                selectorBean.setAccount(contact.getContactId());
                if (contact.getContactType() == 2) {
                    selectorBean.setSessionType(SessionTypeEnum.Team);
                    Team team = TeamManager.getInstance().getTeam(contact.getContactId());
                    if (team != null) {
                        selectorBean.setExternal(TeamManager.getInstance().isExternalTeam(team));
                    }
                } else {
                    selectorBean.setSessionType(SessionTypeEnum.P2P);
                    selectorBean.setName(contact.getDisplayname());
                    Buddy buddy = BuddyManager.getInstance().getBuddy(contact.getContactId());
                    if (buddy != null) {
                        selectorBean.setExternal(AccountManager.isOtherCompanyBuddy(buddy));
                    }
                }
                selectorBean.setUserId(contact.getUserId());
                list.add(selectorBean);
            }
            returnResult(list);
        } else {//单选
            // Single-select uses only the first item. Types 1 and 3 are P2P with the user id taken
            // from the cached buddy's friendId; every other type is a Team session.
            String account = adapter.getItems().get(0).getContactId();
            int type = adapter.getItems().get(0).getContactType();
            SelectorBean selectorBean = new SelectorBean();
            selectorBean.setAccount(account);
            if (type == 1 || type == 3) {
                selectorBean.setSessionType(SessionTypeEnum.P2P);
                selectorBean.setName(adapter.getItems().get(0).getDisplayname());
                Buddy buddy = BuddyManager.getInstance().getBuddy(account);
                if (buddy != null) {
                    selectorBean.setUserId(buddy.friendId);
                }
                selectorBean.setExternal(AccountManager.isOtherCompanyBuddy(buddy));
            } else {
                selectorBean.setSessionType(SessionTypeEnum.Team);
            }

            finishWithSelector(selectorBean);
        }

    }

    /**
     * An uncached account is fetched before finishing. A failed or empty fetch still finishes, but
     * with RESULT_CANCELED, although the same extras are attached. Cached teams skip this fetch.
     */
    private void finishWithSelector(final SelectorBean selectorBean) {
        // Both caches are checked, so a cached team or cached buddy skips the network fetch and
        // finishes at once with RESULT_OK.
        if (TeamManager.getInstance().getTeam(selectorBean.getAccount()) == null
                && BuddyManager.getInstance().getBuddy(selectorBean.getAccount()) == null) {
            LoadingDialog.show(this, getString(R.string.data_loading));
            GetBuddyDetailByAccidParams params = new GetBuddyDetailByAccidParams();
            List<GetBuddyDetailByAccidParams.Conditions> list = new ArrayList<>();
            GetBuddyDetailByAccidParams.Conditions conditions = new GetBuddyDetailByAccidParams.Conditions();
            conditions.accid = selectorBean.getAccount();
            list.add(conditions);
            params.data = list;
            CommonHelper.queryBuddyDetailByAccid(ContactFrameActivity.this, params, new BuddyCallback<List<Buddy>>() {
                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    LoadingDialog.dismiss();
                    CommonHelper.showToast(ContactFrameActivity.this, R.string.common_get_user_info_error);
                    Intent intent = new Intent();
                    intent.putExtra("RESULT_ACCOUNT_DATA", selectorBean);
                    intent.putExtra("RESULT_DATA", selectorBean.getUserId() + "");
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                }

                @Override
                public void onSuccess(List<Buddy> buddies) {
                    LoadingDialog.dismiss();
                    if (buddies != null && !buddies.isEmpty() && buddies.get(0) != null) {
                        // A friendId from a non-empty response overrides whatever userId the bean
                        // already had.
                        selectorBean.setUserId(buddies.get(0).friendId);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("RESULT_ACCOUNT_DATA", selectorBean);
                    intent.putExtra("RESULT_DATA", selectorBean.getUserId() + "");
                    if (buddies == null || buddies.isEmpty()) {
                        CommonHelper.showToast(ContactFrameActivity.this, R.string.common_get_user_info_error);
                        setResult(Activity.RESULT_CANCELED, intent);
                    } else {
                        setResult(Activity.RESULT_OK, intent);
                    }
                    finish();
                }
            });
        } else {
            Intent intent = new Intent();
            intent.putExtra("RESULT_ACCOUNT_DATA", selectorBean);
            intent.putExtra("RESULT_DATA", selectorBean.getUserId() + "");
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The back arrow mirrors onBackPressed: inside a sub-selector it returns to mainFragment.
     * Otherwise it sends a cancel analytics event chosen by requestDes, and "record_man" is
     * handled only here, then finishes without setting a result.
     */
    private void initActionBar() {
        setTitle(title);
        ImageView backImageView = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_nav_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inSubSelector) {
                    showSelector(currentFragment, mainFragment);
                    activeFragment = mainFragment;
                    inSubSelector = false;
                } else {
                    if (TextUtils.equals(requestDes, "meeting_man_bx")) {
                        Analytics.onEvent("meeting_man_bx_cancel");
                    } else if (TextUtils.equals(requestDes, "meeting_man_kx")) {
                        Analytics.onEvent("meeting_man_kx_cancel");
                    } else if (TextUtils.equals(requestDes, "record_man")) {
                        Analytics.onEvent("record_mancancel");
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Called after every change to the strip: it enables confirm from one item up, toggles the
     * selected-list button, rewrites the count label and resizes the grid.
     */
    private void refreshSelection() {
        int count = adapter.getCount();
        confirmButton.setEnabled(count > 0);
        updateConfirmButton(count);
        confirmButton.setText(buildConfirmText(count));
        confirmButton.setTextColor(Color.WHITE);
        resizeGrid();
    }

    /**
     * Each cell is 46dp square. For example, at density 2.0 a cell is 92px, so 4 items give a
     * 368px wide, single-row grid with 4 columns. The scroll to the new width is posted to the
     * handler rather than run directly, so it happens on a later pass after the new layout params
     * take effect, keeping the newest item in view.
     */
    private void resizeGrid() {
        int cellWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, getResources()
                .getDisplayMetrics()));

        ViewGroup.LayoutParams layoutParams = selectGridView.getLayoutParams();
        int width = adapter.getCount() * cellWidth;
        layoutParams.width = width;
        layoutParams.height = cellWidth;
        selectGridView.setLayoutParams(layoutParams);
        selectGridView.setNumColumns(adapter.getCount());
        try {
            final int x = layoutParams.width;
            final int y = layoutParams.height;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollArea.scrollTo(x, y);
                }
            });
        } catch (Exception e) {
            Logger2.error(ContactFrameActivity.class, "Exception.", e);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A missing or unreadable "options" extra falls back to a default Option, whose instanceType 0
     * has no case in createFragment. requestDes and dataStatistics are read only when their extras
     * exist.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            options = (Option) intent.getSerializableExtra("options");
            if (options == null) {
                options = new Option();
            }
        } else {
            options = new Option();
        }
        title = intent.getStringExtra("title");
        if (intent.hasExtra("request_des")) {
            requestDes = intent.getStringExtra("request_des");
        }
        if (intent.hasExtra("datastatistics")) {
            dataStatistics = (SelectorDataStatisticsBean) intent.getSerializableExtra("datastatistics");
        }
    }

    private void bindViews() {
        // Must run before initAdapter, bindListeners and initFragments, which all use these views.
        // The last two lines start the button at "(0)" with the selected-list button hidden.
        searchEditText = (ClearableEditTextWithIcon) findViewById(R.id.cet_selector_keyword);
        headLayout = (LinearLayout) findViewById(R.id.layout_selector_head);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_selector_bottom);
        scrollArea = (HorizontalScrollView) findViewById(R.id.hsv_select_area);
        selectGridView = (TeamInfoGridView) findViewById(R.id.gv_contact_select_area);
        confirmButton = (Button) findViewById(R.id.btn_selected_confirm);
        selectedButton = (Button) findViewById(R.id.btn_selected);
        searchEditText.setIconResource(R.drawable.search_left);
        confirmButton.setText(buildConfirmText(0));
        updateConfirmButton(0);
    }

    /**
     * Travels as a Serializable extra, so every non-null field must be serializable, including
     * itemFilter, or writing the Intent fails. The defaults are multi-select, at most 199 and at
     * least 1 item, and instanceType 0, which callers must override through instanceType or
     * teamID.
     */
    public static class Option implements Serializable {
        public String teamID = null;
        public String okBtnText = null;
        public boolean isMulti = true;
        public boolean isLimitMax = false;
        public boolean isNoSelectStatus = false;
        public int maxCount = 199;
        public int minCount = 1;
        public String minSelectedTip;
        public String maxSelectedTip;
        public int instanceType = 0;
        public ContactItemFilter itemFilter = null;
    }

    /**
     * 跳转到这个activity的快捷方法
     */
    public static void startSelector(android.support.v4.app.Fragment fragment, int requestCode, String title, int instanceType, boolean isMulti, boolean isLimitMax) {
        // Same as the platform Fragment launcher, for support-library fragments.
        Intent intent = new Intent();
        intent.putExtra("title", title);
        Option option = new Option();
        option.isLimitMax = isLimitMax;
        option.isMulti = isMulti;
        option.instanceType = instanceType;
        intent.putExtra("options", option);
        intent.setClass(fragment.getActivity(), ContactFrameActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public String getRequestDes() {
        return requestDes;
    }

    public void returnResult(ArrayList<SelectorBean> selectorBeans) {
        // The list goes under "RESULT_DATA_LIST". "RESULT_EXT" is added only when request 273 has
        // collected external members.
        Intent intent = new Intent();
        intent.putExtra("RESULT_DATA_LIST", selectorBeans);
        if (externalMembers != null && !externalMembers.isEmpty()) {
            intent.putExtra("RESULT_EXT", externalMembers);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    public String getSearchKeyword() {
        return searchEditText.getText().toString();
    }


    public List<RecentContact> getRecentContacts() {
        return recentContacts;
    }


    public List<String> getSelectedAccounts() {
        // Returns null, not an empty list, when nothing is chosen; otherwise it returns the
        // contact ids in strip order.
        List<String> accounts = new ArrayList<>();
        List<Contact> items = adapter.getItems();
        if (items == null || items.isEmpty()) {
            return null;
        }
        int size = items.size();
        for (int i = 0; i < size; i++) {
            accounts.add(items.get(i).getContactId());
        }
        return accounts;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // For request 273, each external participant is appended to externalMembers and turned
            // into a Buddy for the strip. Long.valueOf throws NumberFormatException on a
            // non-numeric account. Strip duplicates are skipped, but externalMembers keeps every
            // entry, and there is no limit check here.
            case 273:
                if (externalMembers == null) {
                    externalMembers = new ArrayList<ParticipantsBean>();
                }
                ArrayList<ParticipantsBean> newlyExterMember = (ArrayList<ParticipantsBean>) data.getSerializableExtra("externalmembers");
                List<Contact> itemsAll = adapter.getItems();
                if (newlyExterMember != null && !newlyExterMember.isEmpty()) {
                    for (int i = 0; i < newlyExterMember.size(); i++) {
                        ParticipantsBean participantsBean = newlyExterMember.get(i);
                        externalMembers.add(participantsBean);
                        Buddy buddy = new Buddy();
                        buddy.friendName = participantsBean.getName();
                        buddy.friendEmail = participantsBean.getEmail();
                        buddy.friendId = (participantsBean.getAccount() != null) ? Long.valueOf(participantsBean.getAccount()) : null;//将AccountId赋值给FriendID
                        buddy.accid = participantsBean.getAccid();
                        if (!itemsAll.contains(buddy)) {
                            adapter.addItem(buddy);
                        }
                    }
                    refreshSelection();
                }
                break;


            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Inside a sub-selector, back returns to mainFragment and clears inSubSelector; only at
        // the root does it fall through to the default finish.
        if (inSubSelector) {
            showSelector(currentFragment, mainFragment);
            activeFragment = mainFragment;
            inSubSelector = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the intent must be read before views and labels use options, the adapter
        // before listeners and fragments use it, and the fragments before the action bar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_main_layout);
        readIntent();
        bindViews();
        initAdapter();
        bindListeners();
        initFragments();
        initActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The statistics bean is reset through the class-level setter only when createFragment has
        // run.
        if (selectorFragment != null) {
            BaseSelectorFragment.setStatisticsBean(null);
        }
    }
}
