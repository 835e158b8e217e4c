/*
 * Shows meeting participants as grid tiles. Each entry is either a person or an add or remove
 * tile, chosen by its person type. getView takes a person's name and avatar from BuddyManager, or
 * from the bean when the person is external. When the contact is not cached and the context is an
 * Activity, it queries the contact's details and redraws the tile on the answer. The role and
 * attendance icons, the initials overlay and the delete badges depend on showStatus and
 * deleteMode. Every tile reports clicks to one OnItemClickListener along with the tag given to the
 * constructor.
 */
package com.ixvelor.sfim.meeting.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.meeting.item.ViewFinder;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.search.util.SearchUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 参会人的Adapter
 */
public class ParticipantsAdapter2 extends BaseAdapter {
	private Context context;
	private boolean showStatus = true;
	private List<ParticipantsBean> participants;
	private boolean deleteMode = false;
	private OnItemClickListener listener;
	/**
	 * Passed back unchanged with every click, so one listener can serve several of these adapters
	 * and tell them apart.
	 */
	private int listenerTag;

	public ParticipantsAdapter2(Context context, List<ParticipantsBean> participants, boolean showStatus,
								int tag, OnItemClickListener listener) {
		this.context = context;
		this.participants = participants;
		this.showStatus = showStatus;
		this.listener = listener;
		this.listenerTag = tag;
	}

	/**
	 * Builds the short label shown over an external person's avatar; null or empty names give "".
	 */
	private String abbreviate(String name) {
		String ret = "";
		if (TextUtils.isEmpty(name)) {
			return ret;
		}

		if (name.length() <= 2) {
			ret = name;
		} else {
			// Names containing Chinese keep their last two characters and return before the
			// uppercase step; other names keep their first two characters.
			if (SearchUtil.containsChinese(name)) {
				ret = name.substring(name.length() - 2, name.length());
				return ret;
			} else {
				ret = name.substring(0, 2);
			}
		}
		// For example "alice" becomes "al" and then "AL" when SearchUtil.isEnglish accepts it; a
		// two-character name such as "bo" goes through the same check.
		if (SearchUtil.isEnglish(ret)) {
			ret = ret.toUpperCase();
		}

		return ret;
	}

	/**
	 * Sends no change notification, so the delete badges update only when the grid is next
	 * redrawn.
	 */
	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
	}

	public boolean isDeleteMode() {
		return deleteMode;
	}

	@Override
	public int getCount() {
		if (participants == null) {
			return 0;
		}
		return participants.size();
	}

	@Override
	public Object getItem(int position) {
		if (participants == null) {
			return null;
		}
		return participants.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(NimApplication.getInstance());
			convertView = inflater.inflate(R.layout.attendee_grid_item, parent, false);
		}
		ParticipantsBean participantsBean = participants.get(position);
		boolean isForeign = false, isAttendDelete = false;
		// A user sign of "2" marks an external person; a sign of "3" keeps the role icon hidden
		// for an internal one.
		if (!TextUtils.isEmpty(participantsBean.getUserSign()) && participantsBean.getUserSign().equals("2")) {
			isForeign = true;
		}
		if (!TextUtils.isEmpty(participantsBean.getUserSign()) && participantsBean.getUserSign().equals("3")) {
			isAttendDelete = true;
		}

		XCRoundImageView roundImageView = ViewFinder.findViewCached(convertView, R.id.participants_header);
		ImageView delete = ViewFinder.findViewCached(convertView, R.id.participants_delete);
		ImageView roleIv = ViewFinder.findViewCached(convertView, R.id.participants_role_iv);
		TextView name = ViewFinder.findViewCached(convertView, R.id.participants_name);
		TextView confirmTv = ViewFinder.findViewCached(convertView, R.id.participants_confirm_tv);
		// Person type 1 is a participant tile; any other type is an action tile.
		if (participantsBean.getPersontype() == 1) {
			if (!isForeign) {
				if(isAttendDelete) {
					roleIv.setVisibility(View.GONE);
				}else{
					roleIv.setVisibility(View.VISIBLE);
				}
				confirmTv.setVisibility(View.GONE);
				final String accid = participantsBean.getAccount();
				// The name and avatar are filled from the cache at once, before any lookup below.
				if (!TextUtils.isEmpty(accid)) {
					name.setText(BuddyManager.getInstance().getDisplayName(accid));
					PickerImageLoader.loadCachedAvatar(accid, roundImageView);

					// When the contact isn't cached, its details are requested by account. On
					// failure the tile shows the raw account and the default avatar; on success it
					// reads the display name and avatar again.
					boolean isExist = BuddyManager.getInstance().hasBuddy(accid);
					if (!isExist && context instanceof Activity) {
						GetBuddyDetailByAccidParams mParams = new GetBuddyDetailByAccidParams();
						List<GetBuddyDetailByAccidParams.Conditions> dataList = new ArrayList<>();
						GetBuddyDetailByAccidParams.Conditions conditions = new GetBuddyDetailByAccidParams.Conditions();
						conditions.accid = accid;
						dataList.add(conditions);
						mParams.data = dataList;
						CommonHelper.queryBuddyDetailByAccid((Activity) context, mParams, new BuddyCallback<List<Buddy>>() {
							@Override
							public void onFailure(String error, String errorMsg) {
								name.setText(accid);
								roundImageView.setImageResource(R.drawable.avatar_def);
							}

							@Override
							public void onSuccess(List<Buddy> resultList) {
								name.setText(BuddyManager.getInstance().getDisplayName(accid));
								PickerImageLoader.loadCachedAvatar(accid, roundImageView);
							}
						});
					}
				}
				// The creator icon shows whatever showStatus is. For other people, attendance "Y",
				// "P" and "N" pick the accept, undetermined and refuse icons, and any other value
				// hides the icon.
				if (participantsBean.isCreator()) {
					roleIv.setImageResource(R.drawable.meeting_ico_author);
				} else {
					if (!showStatus) {
						roleIv.setVisibility(View.GONE);
					} else {
						if (participantsBean.getAttendStatus().equals("Y")) {
							roleIv.setImageResource(R.drawable.meeting_ico_accept);
						} else if (participantsBean.getAttendStatus().equals("P")) {
							roleIv.setImageResource(R.drawable.meeting_ico_undetermined);
						} else if (participantsBean.getAttendStatus().equals("N")) {
							roleIv.setImageResource(R.drawable.meeting_ico_refuse);
						} else {
							roleIv.setVisibility(View.GONE);
						}
					}
				}
			} else {
				// External people show the bean's name, a fixed avatar and the abbreviate label,
				// with no role icon.
				name.setText(participantsBean.getName());
				roundImageView.setImageResource(R.drawable.external_member_avatar);
				confirmTv.setVisibility(View.VISIBLE);
				confirmTv.setText(abbreviate(participantsBean.getName()));
				roleIv.setVisibility(View.GONE);
			}
			// Delete badges appear only on participant tiles, and only in delete mode.
			if (deleteMode) {
				delete.setVisibility(View.VISIBLE);
			} else {
				delete.setVisibility(View.GONE);
			}
		} else {
			// Action tiles hide every overlay, because the recycled view may have been a
			// participant tile.
			delete.setVisibility(View.GONE);
			roleIv.setVisibility(View.GONE);
			confirmTv.setVisibility(View.GONE);
			// Type 2 is the add tile and type 3 the remove tile; any other type sets neither a
			// name nor an image.
			if (participantsBean.getPersontype() == 2) {
				name.setText(context.getString(R.string.add_attendee));
				roundImageView.setImageResource(R.drawable.team_member_add_selector);
			} else if (participantsBean.getPersontype() == 3) {
				name.setText(context.getString(R.string.del_attendee));
				roundImageView.setImageResource(R.drawable.team_member_delete_selector);
			}
		}

		// The listener is set again on each bind, so a recycled view reports its current position
		// and bean.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(listenerTag, position, participants.get(position));
				}
			}
		});
		return convertView;
	}

	public interface OnItemClickListener {
		void onItemClick(int tag, int position, ParticipantsBean bean);
	}
}
