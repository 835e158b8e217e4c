/*
 * Backs the forwarding home list with three fixed rows, choose from friend, choose from group and
 * a Recent contacts header, followed by one row per recent contact at list index position - 3. The
 * activity sets the list with setRecentContacts and then refreshes through notifyDataSetChanged.
 * getView inflates a new layout on every call. Team rows get their group avatar and name from
 * asynchronous member and team queries issued in bindTeamName, while one-to-one rows are filled at
 * once from the account and buddy caches.
 */
package com.ixvelor.sfim.session.forward.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.GroupHeadImageView;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.util.Logger2;

public class ForwardHomeAdapter extends BaseAdapter
{

	private Context context = null;
	/**
	 * Can become null after setRecentContacts; getCount handles that, and getItem is only called
	 * for rows past the fixed ones.
	 */
	private List<RecentContact> recentContacts = new ArrayList<RecentContact>();

	public ForwardHomeAdapter(Context context)
	{
		super();
		this.context = context;
		
	}

	/**
	 * Issues a member query that builds the group avatar, showing default avatars on an empty list
	 * or error, and a team query that sets the name, using the team id when the name is blank.
	 * Nothing is written to the name view when the team comes back null. Both callbacks fire after
	 * getView returns, into the views passed here.
	 */
	private void bindTeamName(final String teamId, final GroupHeadImageView headView, final TextView nameView)
	{
		NimServices.queryMembers(teamId, new AsyncCallback<List<TeamMember>>()
		{

			@Override
			public Object doInBackground(AsyncProgress<List<TeamMember>> asyncProgress)
			{
				return null;
			}

			@Override
			public void onSuccess(List<TeamMember> list)
			{
				if (list != null && list.size() > 0)
				{
					headView.setMembers(list);
				}
				else
				{
					headView.showDefaultAvatars();
				}
			}

			@Override
			public void onError(Throwable throwable)
			{
				Logger2.error(ForwardHomeAdapter.class, "query member list failed.", throwable);
				headView.showDefaultAvatars();
			}
		});
		
		NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallbackWrapper<Team>() {
			
			@Override
			public void onResult(int i, Team team, Throwable throwable) {
				if(team!=null){
					if (TextUtils.isEmpty(team.getName())) {
						
						nameView.setText(teamId);
					} else {
						nameView.setText(team.getName());
					}
				}
			}
		});
	}

	/**
	 * Keeps the given reference, which may be null, and does not redraw; the caller must notify.
	 */
	public void setRecentContacts(List<RecentContact> recentContacts)
	{
		this.recentContacts = recentContacts;
	}

	@Override
	public int getCount()
	{
		// No contacts means just the friend and group rows, count 2, with the header omitted.
		// Otherwise three fixed rows plus the contacts, e.g. 4 contacts give 7 rows, with
		// positions 3 to 6 mapping to indices 0 to 3.
		if (recentContacts == null || recentContacts.size() == 0)
		{
			return 2;
		}
		return recentContacts.size() + 3;
	}

	@Override
	public Object getItem(int i)
	{
		// Expects a recent-list index; callers first subtract the three fixed rows.
		return recentContacts.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{

		// Because the incoming view is ignored and each row is inflated afresh, a slow team
		// callback only ever updates the row it was started for.
		if (i == 0)
		{
			view = LayoutInflater.from(context).inflate(R.layout.func_choose_from_friend_item, null);
		}
		if (i == 1)
		{
			view = LayoutInflater.from(context).inflate(R.layout.func_choose_from_group_item, null);
		}
		if (i == 2)
		{
			view = LayoutInflater.from(context).inflate(R.layout.contacts_abc_item, null);
			TextView lblAbc = (TextView) view.findViewById(R.id.lblNickname);
			lblAbc.setText(context.getResources().getString(R.string.recent_contact));
		}

		if (i > 2)
		{
			RecentContact recentContact = (RecentContact) getItem(i - 3);
			view = LayoutInflater.from(context).inflate(R.layout.recent_contacts_item, null);
			TextView nameView = (TextView) view.findViewById(R.id.contacts_item_name);
			XCRoundImageView headView = (XCRoundImageView) view.findViewById(R.id.contacts_item_head);
			GroupHeadImageView groupHeadImageView = (GroupHeadImageView) view.findViewById(R.id.contacts_item_grouphead);
			final String account = recentContact.getContactId();
			if (recentContact.getSessionType() == SessionTypeEnum.P2P)
			{
				String realName = "";
				// For the logged-in account the row shows the user's own icon and the computer
				// label.
				if (account.equals(AccountManager.getAccount()))
				{
					groupHeadImageView.setVisibility(View.GONE);
					headView.setVisibility(View.VISIBLE);
					PickerImageLoader.loadDefaultAvatar(AccountManager.getCurrentUser().icon, headView);
					realName = context.getResources().getString(R.string.computer);
				}
				else
				{
					groupHeadImageView.setVisibility(View.GONE);
					headView.setVisibility(View.VISIBLE);
					PickerImageLoader.loadCachedAvatar(account, headView);
					Buddy buddy = BuddyManager.getInstance().getBuddy(account);
					// Shows the account id itself when the buddy cache has no matching entry.
					realName = buddy == null ? account : buddy.friendName;
				}
				nameView.setText(realName);
			}
			// Team rows swap to the group head view and rely on bindTeamName to fill the name
			// later.
			if (recentContact.getSessionType() == SessionTypeEnum.Team)
			{
				headView.setVisibility(View.GONE);
				groupHeadImageView.setVisibility(View.VISIBLE);
				bindTeamName(account, groupHeadImageView, nameView);
			}
		}
		return view;
	}

}
