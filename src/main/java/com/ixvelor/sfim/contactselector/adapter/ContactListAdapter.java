/*
 * Backs a list widget with a mutable list of Contact entries, where null entries are placeholders
 * drawn as a dot avatar with an empty label. getView reuses rows through ContactViewHolder and
 * draws a single avatar or a group avatar, depending on the contact type. A group avatar loads its
 * members asynchronously through NimServices.queryMembers and caches them per contact id in
 * teamMembersCache. It fetches missing buddy details for up to three members and redraws when each
 * detail arrives. The group image view is tagged with the row's contact id, so callbacks that
 * finish after the row has been rebound are dropped.
 */
package com.ixvelor.sfim.contactselector.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.GroupHeadImageView;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.Contact;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams.Conditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.util.Logger2;

/**
 * None of the list-changing methods call notifyDataSetChanged, so callers must refresh the widget
 * themselves after a change.
 */
public class ContactListAdapter extends BaseAdapter {
    private Context context;
    private List<Contact> items;
    /**
     * The value -1 means no override; getView applies a color only when the value is positive, so
     * the layout's own text color stays otherwise.
     */
    private int textColorRes = -1;

    public ContactListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public ContactListAdapter(Context context,int textColorRes) {
        this.context = context;
        this.items = new ArrayList<>();
        this.textColorRes = textColorRes;
    }

    /**
     * Maps a team contact id to its latest member list and is overwritten on each successful
     * query; the buddy-detail callbacks read it so that a redraw uses the newest list for that
     * team.
     */
    Map<String, List<TeamMember>> teamMembersCache = new HashMap<String, List<TeamMember>>();

    /**
     * Only onSuccess passes the member list on; on error the failure is logged and the view keeps
     * what it showed before.
     */
    private void loadTeamHead(final GroupHeadImageView headImageView, final String id) {
        NimServices.queryMembers(id, new AsyncCallback<List<TeamMember>>() {
            @Override
            public Object doInBackground(AsyncProgress<List<TeamMember>> asyncProgress) {
                return null;
            }

            @Override
            public void onError(Throwable throwable) {
                Logger2.error(ContactListAdapter.class, "query member list failed.", throwable);
            }

            @Override
            public void onSuccess(List<TeamMember> teamMembers) {
                loadTeamMemberDetails(teamMembers, id, headImageView);
            }
        });
    }

    private void loadTeamMemberDetails(List<TeamMember> teamMembers, final String id, final GroupHeadImageView headImageView) {
        // The tag is set in getView, so a mismatch means this recycled view now shows another row
        // and the result must not be drawn.
        if (!id.equals(headImageView.getTag(R.id.contact_team_select_area_image))) {
            return;
        }
        // A null or empty result leaves both the cache and the view untouched.
        if (teamMembers == null || teamMembers.isEmpty()) {
            return;
        }
        teamMembersCache.put(id, teamMembers);

        // 最多为前3个成员补全好友信息
        int count = teamMembers.size() > 3 ? 3 : teamMembers.size();
        for (int i = 0; i < count; i++) {
            TeamMember teamMember = teamMembers.get(i);
            String accid = teamMember.getAccount();
            // Details are queried only for members missing from BuddyManager, and only when the
            // adapter was built with an Activity context; otherwise the members are drawn with
            // whatever is cached. Each missing member gets its own query with a single condition.
            if (BuddyManager.getInstance().getBuddy(accid) == null && this.context instanceof Activity) {
                GetBuddyDetailByAccidParams buddyParams = new GetBuddyDetailByAccidParams();
                List<Conditions> conditions = new ArrayList<>();
                Conditions condition = new Conditions();
                condition.accid = accid;
                conditions.add(condition);
                buddyParams.data = conditions;
                Activity activity = (Activity) this.context;
                CommonHelper.queryBuddyDetailByAccid(activity, buddyParams, new BuddyCallback<List<Buddy>>() {
                    @Override
                    public void onSuccess(List<Buddy> buddies) {
                        // The callback rereads the cache instead of using the captured list and
                        // checks the tag again, because the view may have been rebound or the team
                        // reloaded while the query ran.
                        List<TeamMember> teamMembers = teamMembersCache.get(id);
                        if (teamMembers != null && !teamMembers.isEmpty()
                                && id.equals(headImageView.getTag(R.id.contact_team_select_area_image))) {
                            headImageView.setMembers(teamMembers);
                        }
                    }

                    // A failure is ignored, and the avatar keeps the drawing made just after the
                    // queries were started.
                    @Override
                    public void onFailure(String code, String errorMsg) {

                    }
                });
            }
        }
        // The members are drawn at once with the buddy data already available; the detail
        // callbacks above redraw later as data arrives.
        headImageView.setMembers(teamMembers);
    }

    /**
     * Delegates to List.remove(int), so an index outside 0..size-1 throws.
     */
    public Contact removeAt(int idx) {
        return items.remove(idx);
    }

    /**
     * Removes only the first matching entry and returns it, skipping null placeholders; a null or
     * empty id, or no match, returns null.
     */
    public Contact removeByContactId(String contactId) {
        if (StringUtil.isEmpty(contactId)) {
            return null;
        }
        Iterator<Contact> it = items.iterator();
        Contact c;
        while (it.hasNext()) {
            c = it.next();
            if (c != null && c.getContactId().equals(contactId)) {
                it.remove();
                return c;
            }
        }
        return null;
    }

    /**
     * Returns the live backing list, so changes made through it show in the adapter after a
     * refresh.
     */
    public List<Contact> getItems() {
        return items;
    }

    /**
     * A trailing null placeholder is replaced rather than kept; for example [A, null] plus B gives
     * [A, B]. Nulls elsewhere in the list stay.
     */
    public void addItem(Contact item) {
        if (!items.isEmpty()) {
            if (items.get(items.size() - 1) == null) {
                items.remove(items.size() - 1);
            }
        }
        items.add(item);
    }

    /**
     * Unlike removeByContactId, this keeps scanning and removes every entry with the same contact
     * id; null entries are never removed here.
     */
    public void removeItem(Contact item) {
        if (item == null) {
            return;
        }
        Iterator<Contact> it = items.iterator();
        Contact i;
        while (it.hasNext()) {
            i = it.next();
            if (i == null || !i.getContactId().equals(item.getContactId())) continue;
            it.remove();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable across removals.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        XCRoundImageView headImageView;
        GroupHeadImageView teamImageView;
        TextView label;
        // A new row is inflated and gets a holder; a recycled row takes its views from the holder
        // instead of looking them up again.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.contact_select_area_item, null);

            headImageView = (XCRoundImageView) view.findViewById(R.id.contact_select_area_image);
            teamImageView = (GroupHeadImageView) view.findViewById(R.id.contact_team_select_area_image);
            label = (TextView) view.findViewById(R.id.contact_select_area_name);
            ContactViewHolder holder = new ContactViewHolder();
            holder.avatarView = headImageView;
            holder.teamAvatarView = teamImageView;
            holder.nameView = label;
            view.setTag(holder);
        } else {
            ContactViewHolder holder = (ContactViewHolder) view.getTag();
            headImageView = holder.avatarView;
            teamImageView = holder.teamAvatarView;
            label = holder.nameView;
        }

        if(textColorRes > 0){
            label.setTextColor(context.getResources().getColor(textColorRes));
        }

        try {
            Contact contact = items.get(i);
            // The tag is set before branching, null for a placeholder, so that pending group loads
            // aimed at this view see the change and drop their result.
            teamImageView.setTag(R.id.contact_team_select_area_image, contact == null ? null : contact.getContactId());
            // A null entry draws the dot placeholder avatar with an empty label.
            if (contact == null) {
                Log.e("传入的item--->", "null");
                headImageView.setVisibility(View.VISIBLE);
                teamImageView.setVisibility(View.GONE);
                label.setText("");
                headImageView.setBackgroundResource(R.drawable.dot_avatar);
                headImageView.setImageDrawable(null);
            }else {
                // Types 1 and 3 use the single round avatar and type 2 uses the group avatar; any
                // other type changes only the tag and leaves the recycled views as they were.
                if(contact.getContactType() == 1 || contact.getContactType() == 3){
                    // Clears the dot background that a placeholder row may have left on this
                    // recycled view.
                    headImageView.setBackgroundResource(0);
                    headImageView.setVisibility(View.VISIBLE);
                    teamImageView.setVisibility(View.GONE);
                    label.setText(contact.getDisplayname());
                    // Ids with the "external_" prefix get a fixed drawable instead of a loaded
                    // avatar.
                    if (contact.getContactId().startsWith("external_")) {
                        headImageView.setImageResource(R.drawable.external_attendee_avatar);
                    } else {
                        PickerImageLoader.loadCachedAvatar(contact.getContactId(), headImageView);
                    }
                }
                else if(contact.getContactType() == 2){
                    headImageView.setVisibility(View.GONE);
                    teamImageView.setVisibility(View.VISIBLE);
                    label.setText(contact.getDisplayname());
                    // The group avatar is filled in asynchronously; until then the recycled view
                    // shows its previous members.
                    loadTeamHead(teamImageView,contact.getContactId());
                }
            }
        } catch (Exception e) {
            // Any exception while binding is logged, and the row is returned partly bound rather
            // than failing the list.
            Logger2.error(ContactListAdapter.class, "init item view exception.", e);
        }

        return view;
    }
}
