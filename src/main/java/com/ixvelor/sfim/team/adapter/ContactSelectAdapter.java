/*
 * Keeps an ordered list of Buddy entries and draws each one as an avatar with a display name.
 * Callers edit the list through addBuddy, removeBuddy and removeAt, or through the live list that
 * getBuddies returns. The adapter never calls notifyDataSetChanged itself, so callers must refresh
 * after each edit. A null entry is allowed and draws as an empty slot with every child hidden.
 * addBuddy drops a null in the last slot before appending, so a trailing null stays last only
 * until the next add.
 */
package com.ixvelor.sfim.team.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.team.holder.ContactSelectHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import evvirel.commons.util.Logger2;

/**
 * 联系人选择器Adapter
 */
public class ContactSelectAdapter extends BaseAdapter {
    private Context context;
    private List<Buddy> buddies;

    public ContactSelectAdapter(Context context) {
        super();
        this.context = context;
        buddies = new ArrayList<>();
    }

    /**
     * Removes by index and returns the removed entry; an index outside 0..size-1 makes the list
     * throw.
     */
    public Buddy removeAt(int position) {
        return buddies.remove(position);
    }

    /**
     * Returns the backing list itself, not a copy, so edits made through it change what the
     * adapter shows.
     */
    public List<Buddy> getBuddies() {
        return buddies;
    }

    public void addBuddy(Buddy buddy) {
        // Only the last slot is checked: [A, null] plus B gives [A, B], while [null, A] plus B
        // gives [null, A, B].
        if (!buddies.isEmpty() && buddies.get(buddies.size() - 1) == null) {
            buddies.remove(buddies.size() - 1);
        }

        buddies.add(buddy);
    }

    public void removeBuddy(Buddy buddy) {
        if (buddy == null) {
            return;
        }

        // Matching is by friendId, not by reference, and every matching entry is removed, so
        // duplicates all go; null entries are skipped and kept. The iterator's own remove is used
        // so the list can shrink during the walk without a ConcurrentModificationException.
        Iterator<Buddy> buddyIterator = buddies.iterator();

        while (buddyIterator.hasNext()) {
            final Buddy b = buddyIterator.next();
            if (b == null || !b.friendId.equals(buddy.friendId)) {
                continue;
            }

            buddyIterator.remove();
        }
    }

    /**
     * Returns the first index whose friendId equals the given one. It returns -1 when the buddy or
     * its id is null, when the list is empty, or when nothing matches; null entries and entries
     * without an id are passed over.
     */
    public int indexOfBuddy(Buddy buddy) {
        if (buddy == null || buddy.friendId == null || buddies == null || buddies.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < buddies.size(); ++i) {
            Buddy b = buddies.get(i);
            if (b == null || b.friendId == null) {
                continue;
            }
            if (buddy.friendId.equals(b.friendId)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getCount() {
        return buddies.size();
    }

    @Override
    public Object getItem(int position) {
        return buddies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id follows the slot and not the buddy once entries
        // are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XCRoundImageView avatar;
        TextView name;
        TextView external;

        // Child views are looked up once, on inflation, and cached in a ContactSelectHolder tag;
        // recycled views read them back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_select_area_item, null);
            avatar = (XCRoundImageView) convertView.findViewById(R.id.contact_select_area_image);
            name = (TextView) convertView.findViewById(R.id.contact_select_area_name);
            external = (TextView) convertView.findViewById(R.id.external_name);

            ContactSelectHolder tag = new ContactSelectHolder();
            tag.avatarImage = avatar;
            tag.nameText = name;
            tag.externalNameText = external;

            convertView.setTag(tag);

        } else {
            ContactSelectHolder tag = (ContactSelectHolder) convertView.getTag();

            avatar = tag.avatarImage;
            name = tag.nameText;
            external = tag.externalNameText;
        }

        try {
            final Buddy buddy = buddies.get(position);
            // The background and image are reset even though everything is hidden, so a recycled
            // view keeps no earlier avatar.
            if (buddy == null) {
                avatar.setBackgroundResource(R.drawable.dot_avatar);
                avatar.setImageDrawable(null);
                avatar.setVisibility(View.GONE);
                name.setVisibility(View.GONE);
                external.setVisibility(View.GONE);
                return convertView;
            }

            // Visibility is restored on each bind because the recycled view may come from a null
            // slot; the external-name text stays hidden for real entries too.
            avatar.setVisibility(View.VISIBLE);
            name.setVisibility(View.VISIBLE);
            external.setVisibility(View.GONE);

            String buddyName = BuddyManager.getInstance().getDisplayName(buddy.friendId);
            PickerImageLoader.loadAvatar(buddy.friendId, avatar);

            // A missing display name shows as an empty string instead of leftover text from a
            // recycled row.
            name.setText(TextUtils.isEmpty(buddyName) ? "" : buddyName);
        } catch (Exception e) {
            Logger2.error(ContactSelectAdapter.class, "Exception.", e);
        }

        return convertView;
    }
}
