/*
 * Manages the list of accounts authorized to view the user's schedule and shows it in a
 * TeamInfoGridView. onCreateView binds the views, creates the adapter over the shared members list
 * and starts a load. Results arrive through main-thread EventBus handlers for MemberLoadEvent,
 * AddMembersEvent and MemberRemoveEvent, so the fragment registers in onCreate and unregisters in
 * onDestroy. members holds one type "0" item per authorized account followed by two trailing items
 * of type "1" and "2", and selectedIds mirrors those accounts as numbers for duplicate filtering.
 * Adding goes through the contact selector and onActivityResult, removal through the adapter's
 * delete callback, and updateHintVisibility switches between the empty-state hint and the grid
 * based on the list size.
 */
package com.ixvelor.sfim.meeting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.adapter.HolderProvider;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.meeting.AddMembersEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MemberRemoveEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MemberLoadEvent;
import com.ixvelor.sfim.common.task.ContextOnlyTask;
import com.ixvelor.sfim.common.task.SingleValueTask;
import com.ixvelor.sfim.common.task.StringListLoadTask;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.contactselector.activity.PersonSelectorActivity;
import com.ixvelor.sfim.meeting.item.AuthorizeItem;
import com.ixvelor.sfim.meeting.model.AttendeeItem;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;
import evvirel.commons.ui.StateRestorable;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 日程授权
 */

public class AuthorizationFragment extends TFragment implements HolderProvider,
        AuthorizeItem.OnAuthorizeClickListener,
        TeamMemberAdapter.OnAddClickListener,
        TeamMemberAdapter.OnDeleteListener {


    private TextView titleView;
    private TextView addPeopleButton;
    private LinearLayout hintLayout;
    private TeamInfoGridView gridView;
    /**
     * Backing list shared with the adapter by reference, so every change must be followed by
     * adapter.notifyDataSetChanged(). Authorized accounts come first and the two sentinel items
     * are kept at the end, which is why loading and adding append them last.
     */
    private List<AttendeeItem> members;
    private TeamMemberAdapter adapter;
    /**
     * Numeric ids of the type "0" accounts in members, used by onActivityResult to drop picks that
     * are already authorized.
     */
    private List<Long> selectedIds = new ArrayList<>();

    private void bindViews(View v) {
        titleView = (TextView) v.findViewById(R.id.frag_schedule_authorize_title);
        addPeopleButton = (TextView) v.findViewById(R.id.frag_schedule_authorize_add_people);
        hintLayout = (LinearLayout) v.findViewById(R.id.frag_schedule_authorize_hint_layout);
        gridView = (TeamInfoGridView) v.findViewById(R.id.frag_meeting_schedule_setting_grid);
    }

    /**
     * Rebuilds the grid from a freshly loaded account list, replacing any previous contents, and
     * closes the loading dialog opened by loadMembers. For accounts ["101","102"], members becomes
     * [101, 102, type 1, type 2] with size 4, so updateHintVisibility shows the grid.
     */
    private void setMembers(List<String> accounts) {
        LoadingDialog.dismiss();

        members.clear();
        selectedIds.clear();
        for (int i = 0; i < accounts.size(); i++) {
            AttendeeItem item = new AttendeeItem();
            item.setType("0");//强制设置
            item.setAccount(accounts.get(i));
            members.add(item);
            // Each account must be a decimal number, because parseLong throws
            // NumberFormatException otherwise.
            selectedIds.add(Long.parseLong(accounts.get(i)));
        }
        //最后一个绑定自定义为1
        members.add(new AttendeeItem("1", null));
        members.add(new AttendeeItem("2", null));// 添加开关
        adapter.notifyDataSetChanged();
        updateHintVisibility();


    }

    /**
     * Must run after bindViews because it attaches the adapter to gridView. The fragment itself is
     * passed three times to the adapter constructor and also as the contact-select listener, so
     * onAccountSelected, onAddClick and onDelete all call back into this class.
     */
    private void initAdapter() {
        members = new ArrayList<>();
        adapter = new TeamMemberAdapter(getActivity(), members, this, this, this);
        adapter.setContactSelectListener(this);
        gridView.setAdapter(adapter);
    }

    /**
     * Linear scan of members by account string. Sentinel items have a null account, so they match
     * only a null argument.
     */
    private boolean containsAccount(String account) {
        for (AttendeeItem item : members) {
            if (TextUtils.equals(account, item.getAccount())) {
                return true;
            }
        }

        return false;
    }

    private void bindListeners() {

        // Same entry point as the grid's add tile, used while the grid is hidden and this button
        // is visible.
        addPeopleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddClick();
            }
        });

        // Toggles the hint under the title and swaps the trailing arrow: right when collapsed,
        // down when expanded. setBounds is required because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, draws nothing for a drawable whose bounds are empty.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hintLayout.getVisibility() == View.VISIBLE) {
                    hintLayout.setVisibility(View.GONE);
                    Drawable right = getResources().getDrawable(R.drawable.arrow_right);
                    right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                    titleView.setCompoundDrawables(null, null, right, null);
                } else {
                    hintLayout.setVisibility(View.VISIBLE);
                    Drawable right = getResources().getDrawable(R.drawable.arrow_down);
                    right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                    titleView.setCompoundDrawables(null, null, right, null);
                }
            }
        });

        // A touch on grid space that has no item leaves delete mode by returning the adapter to
        // NORMAL, then redraws.
        gridView.setOnTouchInvalidPositionListener(new TeamInfoGridView.OnInvalidPositionTouchListener() {
            @Override
            public boolean onTouchInvalidPosition(int index) {
                adapter.setMode(TeamMemberAdapter.Mode.NORMAL);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    /**
     * The loading dialog stays up until the MemberLoadEvent handler or setMembers dismisses it.
     */
    private void loadMembers() {

        LoadingDialog.show(getActivity(), getString(R.string.loading), false);
        new ContextOnlyTask(getActivity()).execute();
    }

    // 更新标题提示
    private void updateHintVisibility() {
        // More than two items means at least one account besides the two sentinels. For example,
        // size 3 shows the grid with a right arrow. Size 2 (sentinels only) or 0 (before any load)
        // shows the hint, the add button and a down arrow instead.
        if (members.size() > 2) {
            hintLayout.setVisibility(View.GONE);
            addPeopleButton.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            Drawable right = getResources().getDrawable(R.drawable.arrow_right);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, right, null);
        } else {
            hintLayout.setVisibility(View.VISIBLE);
            addPeopleButton.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            Drawable right = getResources().getDrawable(R.drawable.arrow_down);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, right, null);
        }
    }

    /**
     * Every cell uses the single AuthorizeItem holder from createHolder, so there is one view type
     * and every position reports type 0.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position, Object obj) {
        return 0;
    }

    /**
     * Opens the contact detail screen for an account tapped in the grid.
     */
    @Override
    public void onAccountSelected(String account) {
        MyContactDetail.start(getActivity(), account);
    }

    @Override
    public boolean isItemEnabled(int position) {
        return false;
    }

    @Override
    public ItemHolder createHolder(int position, Object obj) {
        return new AuthorizeItem();
    }

    /**
     * Collects the accounts of the type "0" items, meaning every entry except the two sentinels.
     */
    @Override
    public void onAddClick() {
        List<String> aids = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getType() == "0") {
                aids.add(members.get(i).getAccount());
            }
        }
        PersonSelectorActivity.PersonSelectorOption option = new PersonSelectorActivity.PersonSelectorOption();
        option.alreadySelectedAccounts = (ArrayList<String>) aids;
        option.maxNum = Integer.MAX_VALUE;
        option.headType = 5;
        option.filterType = 1;
        option.sourceType = 1;
        option.memo = "选择人员授权关注日程";
        // Request code 8 is the code that onActivityResult handles to add the picked contacts.
        ContactFrameActivity.startSelector(this, 8, getString(R.string.select_contact), 5, true, false);

    }

    /**
     * Starts removal of one account. The loading dialog is closed in the MemberRemoveEvent
     * handler, which changes members only when the event reports success.
     */
    @Override
    public void onDelete(String account) {
        LoadingDialog.show(getActivity(), getString(R.string.loading));
        new SingleValueTask(account).execute();

    }

    /**
     * Registers a grid redraw under the BUDDY_INFO_UPDATE key. The null check covers a restore
     * that happens before onCreateView has built the adapter.
     */
    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> map) {
        super.bindRefreshTypes(map);
        map.put("BUDDY_INFO_UPDATE", new StateRestorable() {
            @Override
            public void restoreState(Bundle bundle) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks return here without changing anything.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 8:
                // The selector returns its picks as a serializable list of SelectorBean stored
                // under RESULT_DATA_LIST.
                List<SelectorBean> selectorBeans = (ArrayList<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");
                //进行过滤 防止添加已经在里面的用户
                if (adapter.getCount() > 0) {
                    // Filtering runs only once the adapter has items. It drops ids already in
                    // selectedIds and the signed-in user's own id, compared as the id's string
                    // form. For example, with selectedIds [101] and picks 101 and 102, only 102
                    // remains.
                    Iterator iterator = selectorBeans.iterator();
                    while (iterator.hasNext()) {
                        SelectorBean bean = (SelectorBean) iterator.next();
                        Long id = bean.getUserId();

                        if (selectedIds.contains(id) || AccountManager.getAccount().equals("" + id)) {
                            iterator.remove();
                        }
                    }
                }
                // After filtering the list may be empty, in which case no request is made and no
                // dialog is shown. Otherwise the ids are sent as strings, and the dialog shown
                // here is closed in the AddMembersEvent handler.
                if (selectorBeans != null && !selectorBeans.isEmpty()) {
                    LoadingDialog.show(getActivity(), getString(R.string.loading));
                    List<String> accounts = new ArrayList<>();
                    Iterator ites = selectorBeans.iterator();
                    while (ites.hasNext()) {
                        SelectorBean bean = (SelectorBean) ites.next();
                        accounts.add("" + bean.getUserId());

                    }
                    new StringListLoadTask(accounts).execute();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers stay
        // subscribed across view recreation.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: views are bound before the adapter is attached to gridView, listeners
        // need both the views and the adapter, and loading runs last so the event handlers find
        // members and the adapter in place.
        View v = inflater.inflate(R.layout.fragment_authorize_layout, container, false);
        bindViews(v);
        initAdapter();
        bindListeners();
        loadMembers();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Merges newly authorized accounts into the grid by popping the two sentinels, appending each
     * new id not already present, and re-adding the sentinels so they stay last. For example,
     * [101, s1, s2] with ids [101, 102] becomes [101, 102, s1, s2]. On failure only the event's
     * message is toasted and the list stays as it was.
     */
    public void onEventMainThread(AddMembersEvent event) {
        LoadingDialog.dismiss();
        if (!event.success) {
            ToastUtil.show(getActivity(), event.message);
            return;
        }

        // 移除最后的两个，加上后面再添加进去
        if (members.size() >= 2) {
            members.remove(members.size() - 1);
            members.remove(members.size() - 1);
        }

        // containsAccount also rejects duplicates within the same event, because each accepted id
        // is added to members before the next one is checked.
        for (int i = 0; i < event.userIds.size(); i++) {
            if (!containsAccount(event.userIds.get(i))) {
                AttendeeItem item = new AttendeeItem();
                item.setType("0");//强制设置
                String account = event.userIds.get(i);
                item.setAccount(account);
                members.add(item);
                selectedIds.add(Long.parseLong(account));
            }
        }

        //最后一个绑定自定义为1
        members.add(new AttendeeItem("1", null));
        members.add(new AttendeeItem("2", null));// 添加开关

        adapter.notifyDataSetChanged();

        updateHintVisibility();
    }

    /**
     * Removes the first type "0" item whose account equals the event's userId, and removes its id
     * from selectedIds. The type check skips sentinels, so they are never removed here.
     */
    public void onEventMainThread(MemberRemoveEvent event) {
        LoadingDialog.dismiss();

        if (!event.success) {
            ToastUtil.show(getActivity(), event.message);
            return;
        }

        // 判断是否已存在
        for (int i = 0; i < members.size(); i++) {
            AttendeeItem item = members.get(i);
            if (item.getType() == "0" && item.getAccount().equals(event.userId)) {
                members.remove(i);
                // Long.parseLong yields a long, which cannot narrow to the remove(int) index
                // overload. It is boxed instead, so remove(Object) deletes the id by value.
                selectedIds.remove(Long.parseLong(item.getAccount()));
                break;
            }
        }
        //如果只剩下两个自定义则取消删除模式
        if (members.size() == 2) {
            adapter.setMode(TeamMemberAdapter.Mode.NORMAL);
        }

        // Redraws even when no item matched, so a mode change from the size check still takes
        // effect.
        adapter.notifyDataSetChanged();
        updateHintVisibility();

    }

    /**
     * Handles the initial load. For a non-empty list it shows the grid, records the ids and
     * fetches details only for accounts BuddyManager lacks. It calls setMembers once that lookup
     * finishes, whether it succeeds or fails, so the grid appears even without names. When every
     * account is already cached, setMembers runs at once.
     */
    public void onEventMainThread(MemberLoadEvent event) {
        if (event.success) {
            final List<String> accounts = event.userIds;
            // selectedIds is filled below from the loaded accounts, and setMembers then clears and
            // refills it from the same list.
            selectedIds.clear();

            // An empty result leaves members untouched (empty on first load), so
            // updateHintVisibility shows the hint and the add button.
            if (accounts == null || accounts.isEmpty()) {
                LoadingDialog.dismiss();

                updateHintVisibility();
                return;
            }

            hintLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            List<Long> userList = new ArrayList<>();
            BuddyManager buddyManager = BuddyManager.getInstance();
            for (int i = 0; i < accounts.size(); i++) {
                Long uid = Long.parseLong(accounts.get(i));
                selectedIds.add(uid);
                if (!buddyManager.hasBuddy(uid)) {
                    userList.add(uid);
                }
            }

            if (!userList.isEmpty()) {

                // Both callbacks rebuild from the captured accounts list, not from the buddies
                // returned.
                CommonHelper.queryBuddyDetailByUserId(this, userList, new BuddyCallback<List<Buddy>>() {
                    @Override
                    public void onFailure(String errCode, String errMsg) {
                        setMembers(accounts);
                    }

                    @Override
                    public void onSuccess(List<Buddy> param) {
                        setMembers(accounts);
                    }
                });
            } else {
                setMembers(accounts);
            }
        } else {
            // On failure the dialog is closed, the event's message is toasted, and the grid keeps
            // its previous state.
            LoadingDialog.dismiss();
            ToastUtil.show(getActivity(), event.message);
        }
    }
}
