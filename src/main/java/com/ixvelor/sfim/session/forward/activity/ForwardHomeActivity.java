/*
 * Presents the forwarding picker with two entry rows, choose from friend and choose from group,
 * followed by a Recent contacts header and the user's recent conversations. On creation it wires
 * the list to a ForwardHomeAdapter, then queries recent contacts asynchronously, drops team
 * conversations the user no longer belongs to, and refreshes the adapter. Tapping a recent
 * conversation returns its session type, contact id and displayed name as the result and finishes.
 * Results arriving with request codes 12290 or 12291 and RESULT_OK are relayed unchanged as this
 * activity's result.
 */
package com.ixvelor.sfim.session.forward.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.session.forward.adapter.ForwardHomeAdapter;
import com.ixvelor.sfim.analytics.Analytics;

import java.util.Iterator;
import java.util.List;

public class ForwardHomeActivity extends TActionBarActivity
{

	public ForwardHomeAdapter adapter;
	public ListView listView;

	/**
	 * Walks the list and deletes team entries whose cached Team is present with isMyTeam() false,
	 * keeping teams absent from the cache. An empty list yields null; the adapter then shows only
	 * its two entry rows.
	 */
	private List<RecentContact> filterRecentContacts(List<RecentContact> recentContacts)
	{
		if (recentContacts != null && recentContacts.size() > 0)
		{
			for (Iterator<RecentContact> iterator = recentContacts.iterator(); iterator.hasNext(); )
			{
				RecentContact result = iterator.next();
				if (result.getSessionType() == SessionTypeEnum.P2P)
				{
					result.getContactId();
					BuddyManager.getInstance();
				}
				else if (result.getSessionType() == SessionTypeEnum.Team)
				{
					// 移除已不在其中的群组
					Team team = TeamManager.getInstance().getTeam(result.getContactId());
					if (team != null && !team.isMyTeam())
					{
						// Deleting via the iterator is what allows in-place removal during the
						// walk.
						iterator.remove();
					}
				}
			}
			return recentContacts;
		}
		return null;
	}

	public void loadRecentContacts()
	{
		LoadingDialog.show(this, getString(R.string.loading));
		//最近联系人
		NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>()
		{
			@Override
			public void onResult(int code, List<RecentContact> recents, Throwable e)
			{
				// If the query returns no list the adapter keeps its current rows, but the dialog
				// still closes.
				if (recents != null)
				{
					adapter.setRecentContacts(filterRecentContacts(recents));
					adapter.notifyDataSetChanged();
				}
				LoadingDialog.dismiss();
			}
		});
	}

	public void initViews()
	{
		listView = (ListView) findViewById(R.id.forward_team_list);
		adapter = new ForwardHomeAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long l)
			{

				// Position 0 opens the friend picker and position 1 the group picker; position 2
				// is the header and ignores taps.
				if (index == 0)
				{
					Intent intent = new Intent(ForwardHomeActivity.this, ForwardToFriendActivity.class);
					startActivityForResult(intent, 12290);
					Analytics.onEvent(ForwardHomeActivity.this, "forward-select-friend", "");
				}
				if (index == 1)
				{
					ForwardToTeamOrGroupActivity.start(ForwardHomeActivity.this);
					Analytics.onEvent(ForwardHomeActivity.this, "forward-select-group", "");
				}
				// Recent contacts start after three fixed rows, so position 3 is list index 0 and
				// position 5 is index 2.
				if (index >= 3)
				{
					Analytics.onEvent(ForwardHomeActivity.this, "forward-select-recent-contact", "");
					RecentContact item = (RecentContact) adapter.getItem(index - 3);
					TextView nameView = (TextView) view.findViewById(R.id.contacts_item_name);
					/*
					 * 返回选择结果
					 */
					Intent intent = new Intent();

					intent.putExtra("ForwardType", item.getSessionType());
					intent.putExtra("account", item.getContactId());
					// The displayed text is used as the name, so for a team it is whatever
					// bindTeamName has written by the tap.
					intent.putExtra("name", nameView.getText().toString());
					setResult(ForwardHomeActivity.RESULT_OK, intent);
					ForwardHomeActivity.this.finish();
				}

			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Anything other than RESULT_OK keeps this picker open.
		if (resultCode != RESULT_OK)
		{
			return;
		}

		// Both request codes are relayed the same way: the chosen target's intent becomes this
		// screen's result before it closes.
		switch (requestCode)
		{
			//选择好友或群组
			case 12290:
			case 12291:
				/*
				  * 返回选择结果
				  */
				setResult(RESULT_OK, data);
				this.finish();
				break;

			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forward);
		// initViews creates adapter, which the recent-contacts callback relies on, so it must
		// precede loadRecentContacts.
		initViews();
		loadRecentContacts();
	}

}
