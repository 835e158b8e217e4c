/*
 * An adapter that lists chosen contacts, each with a delete button that passes the contact to
 * OnBuddyRemoveListener. Contacts of type 1 or 3 show one cached avatar, and type 2 shows a group
 * head drawn from the team's members. Members are fetched in the background. The view is tagged
 * with the team id so a late result for a recycled row is only cached, not drawn. showMembers
 * draws the head at once, then fetches details for up to three members not known locally, and
 * redraws from memberCache when each detail arrives.
 */
package com.ixvelor.sfim.contactselector.dept.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.ixvelor.sfim.contact.model.Contact;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams.Conditions;
import com.ixvelor.sfim.contactselector.adapter.ContactListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.ui.async.AsyncTaskRunner;
import evvirel.commons.util.Logger2;

public class DeptMemberAdapter extends BaseAdapter {
	/**
	 * Member lists keyed by team id. They are written when a query finishes and read again when
	 * buddy details arrive, so the group head can be redrawn.
	 */
	Map<String, List<TeamMember>> memberCache = new HashMap<String, List<TeamMember>>();

	private LayoutInflater inflater;

	private OnBuddyRemoveListener listener;

	private Context context;
	private List<Contact> buddies;

	public DeptMemberAdapter(Context context, List<Contact> buddies) {
		this.buddies = buddies;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	private void loadMembers(final GroupHeadImageView teamHead,
			final String teamId) {
		// Storing the team id on the view lets the async result tell whether the view has since
		// been reused for another team.
		teamHead.setTag(R.id.iv_contact_team_head, teamId);
		// The context is cast to Activity here, so an adapter that shows any type 2 contact must
		// be built with an Activity.
		AsyncTaskRunner.launch((Activity) context, new AsyncCallback<List<TeamMember>>() {

			@Override
			public Object doInBackground(AsyncProgress<List<TeamMember>> progress) {
				return NimServices.queryMembers(teamId, progress);
			}

			@Override
			public void onSuccess(List<TeamMember> members) {
				// If the view now shows another team, the members are only cached, so a late
				// result never paints the wrong avatar.
				if (!teamId.equals(teamHead.getTag(R.id.iv_contact_team_head))) {
					memberCache.put(teamId, members);
					return;
				}
				showMembers(members, teamId, teamHead);
			}

			@Override
			public void onError(Throwable error) {
				Logger2.error(ContactListAdapter.class,
						"query member list failed.", error);
			}
		});
	}

	private void showMembers(List<TeamMember> members, String teamId,
			GroupHeadImageView teamHead) {
		// Null or empty results leave the head unchanged and cache nothing.
		if (members == null || members.isEmpty()) {
			return;
		}

		memberCache.put(teamId, members);

		// Only the first three members get detail lookups: for example, 5 members give len 3 and 2
		// members give len 2.
		int len = members.size() > 3 ? 3 : members.size();

		for (int i = 0; i < len; i++) {
			String accid = members.get(i).getAccount();
			// A member not yet known to BuddyManager has its details requested one account at a
			// time. The request is skipped when the context is not an Activity.
			if (BuddyManager.getInstance().getBuddy(accid) == null) {
				if (context instanceof Activity) {
					GetBuddyDetailByAccidParams params = new GetBuddyDetailByAccidParams();

					List<Conditions> data = new ArrayList<Conditions>();
					Conditions conditions = new Conditions();
					conditions.accid = accid;
					data.add(conditions);

					params.data = data;
					CommonHelper.queryBuddyDetailByAccid((Activity) context,
							params, new BuddyCallback<List<com.ixvelor.sfim.contact.model.Buddy>>() {
								@Override
								public void onFailure(String errorCode,
										String errorDesc) {
									// errors are ignored
								}

								@Override
								public void onSuccess(
										List<com.ixvelor.sfim.contact.model.Buddy> entitys) {
									// When details arrive, the head is redrawn from this team's
									// cached list. A failure leaves the first drawing as it is.
									List<TeamMember> members = memberCache
											.get(teamId);
									if (members != null && !members.isEmpty()) {
										teamHead.setMembers(members);
									}
								}
							});
				}
			}
		}

		// The head is drawn at once with whatever is known, and the lookups above only cause a
		// later redraw.
		teamHead.setMembers(members);
	}

	/**
	 * Removes every entry whose contact id equals b's, skipping null entries, then refreshes the
	 * list. A null b does nothing.
	 */
	public void removeBuddy(Contact b) {
		if (b == null) {
			return;
		}
		for (Iterator<Contact> it = buddies.iterator(); it.hasNext();) {
			Contact buddy = it.next();
			if (buddy == null) {
				continue;
			}
			if (buddy.getContactId().equals(b.getContactId())) {
				it.remove();
			}
		}
		notifyDataSetChanged();
	}

	public void setListener(OnBuddyRemoveListener listener) {
		this.listener = listener;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on each call but is replaced by the tagged one when the row is
		// recycled.
		MemberViewHolder holder = new MemberViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_contact_contact_item, parent, false);
			holder.avatar = (XCRoundImageView) convertView.findViewById(R.id.iv_contact_buddy_head);
			holder.teamAvatar = (GroupHeadImageView) convertView.findViewById(R.id.iv_contact_team_head);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_contact_buddy_name);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}
		final Contact contact = buddies.get(position);
		// Every row shows the delete button. Set the listener before rows can be tapped.
		holder.deleteButton.setVisibility(View.VISIBLE);
		holder.deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onRemove(contact);
			}

		});
		holder.nameView.setText(contact.getDisplayname());
		// Types other than 1, 2 and 3 leave both avatar views as the recycled row had them.
		if (contact.getContactType() == 1 || contact.getContactType() == 3) {
			holder.avatar.setVisibility(View.VISIBLE);
			holder.teamAvatar.setVisibility(View.GONE);
			PickerImageLoader.loadCachedAvatar(contact.getContactId(), holder.avatar);
		} else if (contact.getContactType() == 2) {
			holder.avatar.setVisibility(View.GONE);
			holder.teamAvatar.setVisibility(View.VISIBLE);
			// Each bind starts a new member query for the team.
			loadMembers(holder.teamAvatar, contact.getContactId());
		}
		return convertView;
	}

	public interface OnBuddyRemoveListener {
		public void onRemove(Contact buddy);
	}

	private class MemberViewHolder {
		XCRoundImageView avatar;
		GroupHeadImageView teamAvatar;
		TextView nameView;
		ImageView deleteButton;
	}
}
