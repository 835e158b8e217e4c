/*
 * Fills a row of a searchable, selectable contact list. Types 1 and 3 show a person avatar with
 * position and department from BuddyManager; other types show a composite team avatar whose
 * members come from NimServices and are cached per team id in this holder without expiry. When the
 * adapter holds search text and a Buddy exists, highlight colors every literal occurrence of that
 * text in the name, position and department. The job number and phone lines appear only when they
 * contain the text.
 */
package com.ixvelor.sfim.main.list;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.ixvelor.sfim.contact.core.viewholder.ContactAdapterBase;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.Contact;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.util.Logger2;

/**
 * 联系人列表项布局
 */
public class ContactSearchItemHolder extends ContactAdapterBase<ContactItem2> {
    private static final String TAG = "f";

    protected XCRoundImageView headImage;

    protected GroupHeadImageView groupHead;

    protected TextView nameText, positionText, departmentText;

    protected RelativeLayout itemLayout;

    protected TextView accountKey, accountValue, phoneKey, phoneValue;

    protected ImageView selectedStatus;

    /**
     * Contact bound last; the member-detail callback redraws using this contact's id, not the team
     * id the request was made for.
     */
    Contact contact;

    /**
     * Team member lists keyed by team id. Once a non-empty list is stored, this holder reuses it
     * on every later bind of that team and never refreshes it.
     */
    Map<String, List<TeamMember>> membersByTeam = new HashMap<>();

    /**
     * Queries the team's members. Success hands the list to showMembers; failure is only logged
     * and the default avatars stay.
     */
    private void loadTeamMembers(final String teamId) {
        AsyncCallback<List<TeamMember>> queryMembers = new AsyncCallback<List<TeamMember>>() {
            @Override
            public Object doInBackground(AsyncProgress<List<TeamMember>> progress) {
                return null;
            }

            @Override
            public void onError(Throwable error) {
                Logger2.error(ContactSearchItemHolder.class, "query member list failed.", error);
            }

            @Override
            public void onSuccess(List<TeamMember> data) {
                showMembers(data, teamId);
            }
        };
        NimServices.queryMembers(teamId, queryMembers);
    }

    private void showMembers(List<TeamMember> members, String teamId) {
        // Null or empty results are not cached, so the next bind of the team queries again.
        if (members == null || members.isEmpty()) {
            return;
        }
        membersByTeam.put(teamId, members);

        // At most the first three members are checked, e.g. 7 members give 3 checks and 2 members
        // give 2.
        int limit = 3;
        if (members.size() <= limit) {
            limit = members.size();
        }

        for (int i = 0; i < limit; ++i) {
            String id = members.get(i).getAccount();
            Buddy buddy = BuddyManager.getInstance().getBuddy(id);
            // Details are requested only when the member has no Buddy and the context is an
            // Activity, because queryBuddyDetailByAccid takes an Activity. Under any other context
            // the avatar is drawn with whatever BuddyManager already has.
            if (buddy == null && context instanceof Activity){
                GetBuddyDetailByAccidParams params = new GetBuddyDetailByAccidParams();
                List<GetBuddyDetailByAccidParams.Conditions> list = new ArrayList<>();
                GetBuddyDetailByAccidParams.Conditions conditions = new GetBuddyDetailByAccidParams.Conditions();
                conditions.accid = id;
                list.add(conditions);

                params.data = list;
                CommonHelper.queryBuddyDetailByAccid((Activity) context, params, new BuddyCallback<List<Buddy>>() {
                    @Override
                    public void onFailure(String errMsg, String errDesc) {

                    }

                    @Override
                    public void onSuccess(List<Buddy> data) {
                        List<TeamMember> members = membersByTeam.get(contact.getContactId());
                        if (members != null && !members.isEmpty()) {
                            groupHead.setMembers(members);
                        }
                    }
                });
            }
        }
        // Draws at once only if the row still shows this team, since the reply may arrive after
        // the holder was bound to another contact.
        if (contact != null && teamId.equals(contact.getContactId())) {
            groupHead.setMembers(members);
        }
    }

    /**
     * Returns text with each non-overlapping, case-sensitive occurrence of searchKey colored. A
     * null text becomes empty, and an empty key adds no spans. Example: text "a.ba.b" with key
     * "a.b" gets spans over 0 to 3 and 3 to 6, while "axb" gets none because the dot is not a
     * wildcard.
     */
    public SpannableString highlight(String text, String searchKey){
        if(text == null) text = "";
        SpannableString ss = new SpannableString(text);
        if (!TextUtils.isEmpty(searchKey)){
            // the search key is matched literally
            Pattern p = Pattern.compile(Pattern.quote(searchKey));
            Matcher m = p.matcher(text);
            while (m.find()){
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_FF5157)),
                        m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return  ss;
    }

    @Override
    public View inflateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.contact_list_item_layout, null);
        headImage = (XCRoundImageView) view.findViewById(R.id.iv_buddy_head);
        groupHead = (GroupHeadImageView) view.findViewById(R.id.iv_team_head);
        nameText = (TextView) view.findViewById(R.id.tv_contact_item_name);
        selectedStatus = (ImageView) view.findViewById(R.id.iv_selected_status);
        positionText = (TextView) view.findViewById(R.id.tv_contact_item_position);
        departmentText = (TextView) view.findViewById(R.id.tv_contact_item_deptment);
        itemLayout = (RelativeLayout) view.findViewById(R.id.layout_contact_item);
        accountValue = (TextView) view.findViewById(R.id.tv_contact_item_account_value);
        phoneValue = (TextView) view.findViewById(R.id.tv_contact_item_phone_value);
        accountKey = (TextView) view.findViewById(R.id.tv_contact_item_account_key);
        phoneKey = (TextView) view.findViewById(R.id.tv_contact_item_phone_key);
        return view;
    }

    @Override
    public void bindView(ContactListAdapter adapter, int position, ContactItem2 item) {
        contact = item.getContact();
        // A null contact leaves the row exactly as the previous bind set it.
        if(contact == null) return;
        try {
            Buddy buddy = BuddyManager.getInstance().getBuddy(contact.getContactId());
            // The check icon mirrors the item's selected flag; SelectableContactItemHolder hides
            // it after this bind.
            if(item.isSelected()) {
                selectedStatus.setImageResource(R.drawable.g_checkbox_checked_green);
            } else {
                selectedStatus.setImageResource(R.drawable.g_checkbox_unchecked);
            }
            // Types 1 and 3 both take the person path; all other types take the team path.
            if (contact.getContactType() == 1 || contact.getContactType() == 3) {
                groupHead.setVisibility(View.GONE);
                headImage.setVisibility(View.VISIBLE);
                positionText.setVisibility(View.VISIBLE);
                departmentText.setVisibility(View.VISIBLE);

                if (buddy != null) {
                    positionText.setText(CommonHelper.isEmptyOrNull(buddy.friendPosition)?"" : buddy.friendPosition);
                    departmentText.setText(CommonHelper.isEmptyOrNull(buddy.deptName)? "" : buddy.deptName);
                } else {
                    positionText.setText("");
                    departmentText.setText("");
                }

                PickerImageLoader.loadCachedAvatar(contact.getContactId(), headImage);
            } else {
                positionText.setVisibility(View.GONE);
                departmentText.setVisibility(View.GONE);
                // The detail block is hidden here, but the search branch below can show it again
                // if a Buddy is found for the team's id.
                itemLayout.setVisibility(View.GONE);
                groupHead.setVisibility(View.VISIBLE);
                groupHead.showDefaultAvatars();
                if (contact != null) {
                    List<TeamMember> members = membersByTeam.get(contact.getContactId());
                    if (members == null || members.isEmpty()) {
                        loadTeamMembers(contact.getContactId());
                    } else {
                        groupHead.setMembers(members);
                    }
                }
            }
            nameText.setText(contact.getDisplayname());
            // Search handling runs after the type branch and overrides it. It replaces the name,
            // position and department texts with highlighted versions and decides whether
            // itemLayout is visible.
            String text = adapter.getSearchText();
            if (TextUtils.isEmpty(text)) {
                itemLayout.setVisibility(View.GONE);
            } else {
                if (buddy != null) {
                    nameText.setText(highlight(contact.getDisplayname(), text));
                    itemLayout.setVisibility(View.VISIBLE);
                    // Empty fields stay blank rather than going through highlight; a non-empty
                    // field with no match is still set, just without spans.
                    positionText.setText(CommonHelper.isEmptyOrNull(buddy.friendPosition)? "" : highlight(buddy.friendPosition, text));
                    departmentText.setText(CommonHelper.isEmptyOrNull(buddy.deptName)? "" : highlight(buddy.deptName, text));
                    // The job-number line is shown only when the number contains the search text
                    // as a plain substring, e.g. text "12" matches "A1203".
                    if (!CommonHelper.isEmptyOrNull(buddy.friendJobNumber) && buddy.friendJobNumber.contains(text)) {
                        accountKey.setVisibility(View.VISIBLE);
                        accountValue.setVisibility(View.VISIBLE);
                        accountValue.setText(highlight(buddy.friendJobNumber, text));
                    } else {
                        accountValue.setVisibility(View.GONE);
                        accountKey.setVisibility(View.GONE);
                    }
                    // The phone line follows the same rule: it is shown only if the phone contains
                    // the search text.
                    if (!CommonHelper.isEmptyOrNull(buddy.friendPhone) && buddy.friendPhone.contains(text)) {
                        phoneKey.setVisibility(View.VISIBLE);
                        phoneValue.setVisibility(View.VISIBLE);
                        phoneValue.setText(highlight(buddy.friendPhone, text));
                    } else {
                        phoneKey.setVisibility(View.GONE);
                        phoneValue.setVisibility(View.GONE);
                    }
                } else {
                    // With search text but no Buddy, the name keeps its plain text and the detail
                    // block is hidden.
                    itemLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
}
