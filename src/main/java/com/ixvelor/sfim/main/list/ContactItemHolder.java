/*
 * Fills a contact-list row for either a person or a team, and adds a search-hit line when the
 * adapter has a filter. Contact type 1 shows a single avatar with position and department from
 * BuddyManager; any other type shows a composite team avatar. Team member lists are fetched
 * through NimServices, cached per team id in this holder with their load time, and reused for five
 * minutes. After a fetch, showMembers also requests details for up to three members that
 * BuddyManager lacks, and redraws the avatar when those replies arrive.
 */
package com.ixvelor.sfim.main.list;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.GroupHeadImageView;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.search.ContactFilter;
import com.ixvelor.sfim.contact.core.viewholder.ContactAdapterBase;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.Contact;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.contact.query.ContactSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.util.Logger2;

/**
 * 联系人列表项布局
 */
public class ContactItemHolder extends ContactAdapterBase<ContactItem2> {

    protected XCRoundImageView headImage;

    protected ImageView offlineMask;

    protected ImageView userState;

    protected GroupHeadImageView groupHead;

    protected TextView nameText;

    protected TextView descText;

    private TextView positionText;

    private TextView departmentText;

    /**
     * Contact bound most recently; asynchronous callbacks compare against it to learn which team
     * the row shows now.
     */
    Contact contact;

    /**
     * Five minutes: 5 * 60 * 1000 = 300000 ms, the age after which a cached member list is fetched
     * again.
     */
    private long cacheExpiryMillis = 5 * 60 * 1000;

    /**
     * Member lists keyed by team id. Both maps are instance fields, so each holder keeps its own
     * cache and another holder that binds the same team loads it again.
     */
    Map<String, List<TeamMember>> membersByTeam = new HashMap<>();

    /**
     * 上次某个群成员加载的时间
     */
    Map<String, Long> lastLoadTimes = new HashMap<>();

    /**
     * Asks NimServices for the team's members. On success the list goes to showMembers; on error
     * only a log entry is written, and the row keeps the default avatars set in bindView.
     */
    private void loadTeamMembers(final String teamId) {
        AsyncCallback<List<TeamMember>> queryMembers = new AsyncCallback<List<TeamMember>>() {
            @Override
            public Object doInBackground(AsyncProgress<List<TeamMember>> progress) {
                return null;
            }

            @Override
            public void onError(Throwable error) {
                Logger2.error(ContactItemHolder.class, "query member list failed.", error);
            }

            @Override
            public void onSuccess(List<TeamMember> data) {
                showMembers(data, teamId);
            }
        };
        NimServices.queryMembers(teamId, queryMembers);
    }
    /**
     * A null or empty list returns before anything is cached or timed, so the next bind queries
     * again.
     */
    private void showMembers(List<TeamMember> members, String teamId) {
        if (members == null || members.isEmpty()) {
            return;
        }
        membersByTeam.put(teamId, members);
        lastLoadTimes.put(teamId, System.currentTimeMillis());
        // Only the first min(3, size) members get detail lookups, e.g. 5 members give 3 lookups
        // and 2 members give 2.
        int limit = 3;
        if (members.size() <= limit) {
            limit = members.size();
        }

        for (int i = 0; i < limit; ++i) {
            String id = members.get(i).getAccount();
            Buddy buddy = BuddyManager.getInstance().getBuddy(id);
            if (buddy == null) {
                GetBuddyDetailByAccidParams params = new GetBuddyDetailByAccidParams();
                List<GetBuddyDetailByAccidParams.Conditions> list = new ArrayList<>();
                GetBuddyDetailByAccidParams.Conditions conditions = new GetBuddyDetailByAccidParams.Conditions();
                conditions.accid = id;
                list.add(conditions);

                params.data = list;
                // One detail request is sent per uncached member; failures are ignored and the row
                // keeps what it already drew.
                CommonHelper.queryBuddyDetailByAccid(context, params, new BuddyCallback<List<Buddy>>() {
                    @Override
                    public void onFailure(String errMsg, String errDesc) {

                    }

                    @Override
                    public void onSuccess(List<Buddy> data) {
                        // Reads the cache by the row's current contact id, not by teamId, so the
                        // redraw targets whatever team the row shows when the reply arrives.
                        List<TeamMember> members = membersByTeam.get(contact.getContactId());
                        if (members != null && !members.isEmpty()) {
                            groupHead.setMembers(members);
                        }
                    }
                });
            }
        }
        // Members are drawn immediately if the row still shows this team, before any detail
        // queries finish; missing details are filled in by the redraw in the callbacks.
        if (contact != null && teamId.equals(contact.getContactId())) {
            groupHead.setMembers(members);
        }
    }

    @Override
    public View inflateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.contacts_item, null);
        headImage = (XCRoundImageView) view.findViewById(R.id.contacts_item_head);
        offlineMask = (ImageView) view.findViewById(R.id.contacts_item_userstate_offline_masking);
        userState = (ImageView) view.findViewById(R.id.contacts_item_userstate);
        groupHead = (GroupHeadImageView) view.findViewById(R.id.contacts_item_grouphead);
        nameText = (TextView) view.findViewById(R.id.contacts_item_name);
        descText = (TextView) view.findViewById(R.id.contacts_item_desc);
        positionText = (TextView) view.findViewById(R.id.contacts_item_position);
        departmentText = (TextView) view.findViewById(R.id.contacts_item_deptment);

        return view;
    }

    @Override
    public void bindView(ContactListAdapter adapter, int position, ContactItem2 item) {
        contact = item.getContact();

        ContactFilter filter = adapter.getFilter();
        ContactSearch.HitInfo hitInfo = null;
        if (filter != null) {
            hitInfo = ContactSearch.hitFor(contact, filter);
        }

        // Type 1 takes the single-avatar path; every other type falls through to the team path
        // below.
        if (contact.getContactType() == 1) {
            groupHead.setVisibility(View.GONE);

            headImage.setVisibility(View.VISIBLE);

            offlineMask.setVisibility(View.GONE);
            userState.setVisibility(View.GONE);

            positionText.setVisibility(View.VISIBLE);
            departmentText.setVisibility(View.VISIBLE);

            PickerImageLoader.loadCachedAvatar(contact.getContactId(), headImage);

            Buddy buddy = BuddyManager.getInstance().getBuddy(contact.getContactId());
            if (buddy != null) {
                positionText.setText(CommonHelper.isEmptyOrNull(buddy.friendPosition)?"" : buddy.friendPosition);
                departmentText.setText(CommonHelper.isEmptyOrNull(buddy.deptName)? "" : buddy.deptName);
            } else {
                positionText.setText("");
                departmentText.setText("");
            }
        } else {
            positionText.setVisibility(View.GONE);
            departmentText.setVisibility(View.GONE);

            headImage.setVisibility(View.GONE);
            offlineMask.setVisibility(View.GONE);
            userState.setVisibility(View.GONE);

            groupHead.setVisibility(View.VISIBLE);

            // Default avatars are drawn first so the previous team's members never show while the
            // list loads or is read from the cache.
            groupHead.showDefaultAvatars();

            // A team never loaded starts with elapse equal to the expiry, which forces a query.
            // Example: loaded at time t and bound again at t + 120000 ms gives 120000 < 300000, so
            // the cached list is drawn; at t + 300000 it is fetched again.
            long elapse = cacheExpiryMillis;
            if(lastLoadTimes.get(this.contact.getContactId()) != null) {
                elapse = System.currentTimeMillis() - lastLoadTimes.get(this.contact.getContactId());
            }
            List<TeamMember> members = membersByTeam.get(contact.getContactId());
            if (elapse >= cacheExpiryMillis || members == null || members.isEmpty()) {
                loadTeamMembers(contact.getContactId());
            } else {
                groupHead.setMembers(members);
            }
        }
        nameText.setText(contact.getDisplayname());

        // The description line appears only when a filter produced a hit whose text differs from
        // the display name; otherwise it is hidden.
        if (hitInfo == null || hitInfo.text.equals(contact.getDisplayname())) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setText(hitInfo.text);
            descText.setVisibility(View.VISIBLE);
        }
    }

}
