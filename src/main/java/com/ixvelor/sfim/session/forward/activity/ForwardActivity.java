/*
 * Shows a list for picking a forwarding target: a choose-from-friend row, a Recent contacts
 * header, then the user's recent conversations with departed teams filtered out. onCreate builds
 * the list and adapter first, then queries recent contacts asynchronously and hands the filtered
 * result to the adapter. Tapping a recent conversation returns its session type, contact id and
 * shown name through setResult and closes the screen. Tapping the first row opens
 * ForwardToFriendActivity with request 12290, and an OK answer from it is passed back unchanged as
 * this screen's own result.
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
import com.ixvelor.sfim.session.forward.adapter.ForwardContactAdapter;
import com.ixvelor.sfim.analytics.Analytics;

import java.util.Iterator;
import java.util.List;

public class ForwardActivity extends TActionBarActivity
{

	public ForwardContactAdapter adapter;
	public ListView listView;

	/**
	 * Removes, in place, team conversations whose cached Team exists but reports isMyTeam() false;
	 * a team missing from the cache is kept. Returns null for an empty list, which the adapter's
	 * getCount turns into a lone friend-picker row.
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
						// Removing through the iterator lets the loop shrink the same list it
						// walks without a ConcurrentModificationException.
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
				// A null result leaves the adapter as it was; the loading dialog is dismissed in
				// every case.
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
		adapter = new ForwardContactAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long l)
			{

				// Row 0 opens the friend picker, row 1 is the header and does nothing, and rows
				// from 2 map to recent list index position - 2, e.g. position 4 is the third
				// contact.
				if (index == 0)
				{
					Intent intent = new Intent(ForwardActivity.this, ForwardToFriendActivity.class);
					startActivityForResult(intent, 12290);
					Analytics.onEvent(ForwardActivity.this, "forward-select-friend", "");
				}

				if (index >= 2)
				{
					Analytics.onEvent(ForwardActivity.this, "forward-select-recent-contact", "");
					RecentContact item = (RecentContact) adapter.getItem(index - 2);
					TextView nameView = (TextView) view.findViewById(R.id.contacts_item_name);
					/*
					 * 返回选择结果
					 */
					Intent intent = new Intent();

					intent.putExtra("ForwardType", item.getSessionType());
					intent.putExtra("account", item.getContactId());
					// The name is read from the row's displayed text, so a team row passes
					// whatever bindTeamName has set by the time of the tap.
					intent.putExtra("name", nameView.getText().toString());
					setResult(RESULT_OK, intent);
					ForwardActivity.this.finish();
				}

			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed pick leaves this screen open so the user can choose again.
		if (resultCode != RESULT_OK)
		{
			return;
		}

		// A friend chosen in the picker becomes this screen's result as is, so the caller sees one
		// answer whichever route was taken.
		switch (requestCode)
		{
			//选择好友
			case 12290:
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
		// initViews must run first because the query callback in loadRecentContacts dereferences
		// adapter.
		initViews();
		loadRecentContacts();
	}

}
