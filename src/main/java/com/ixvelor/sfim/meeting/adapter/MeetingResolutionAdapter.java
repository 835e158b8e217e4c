/*
 * Renders meeting issues as expandable groups in an ExpandableListView, with each issue's
 * resolutions as its children. Groups come straight from the issue list given to the constructor,
 * and each group's children come from that issue's resolution list. The adapter keeps a reference
 * to that list rather than a copy, so changes to it show at the next refresh. getGroupView and
 * bindResolutionView both reuse recycled rows through holder objects kept as view tags.
 * bindResolutionView rebuilds a resolution's executor avatars and review date on every bind.
 */
package com.ixvelor.sfim.meeting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.meeting.model.MeetingIssueBean;
import com.ixvelor.sfim.meeting.model.MeetingResolutionBean;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.meeting.model.TimeUtils;

import java.text.DecimalFormat;
import java.util.List;

public class MeetingResolutionAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<MeetingIssueBean> issues;

	@Override
	public boolean isChildSelectable(int i, int i1) {
		return true;
	}

	/**
	 * Caches the issue row's sub-views and stores itself as the row's tag, so getGroupView can
	 * take it back with getTag when the row is recycled.
	 */
	static class IssueHolder {
		public IssueHolder(View view) {
			title = (TextView) view.findViewById(R.id.tv_meeting_issue_title);
			topicCount = (TextView) view.findViewById(R.id.tv_resolution_account);
			topic = (TextView) view.findViewById(R.id.tv_issue_topic);
			titleState = (ImageView) view.findViewById(R.id.iv_title_state);
			rlResolutionTitle = (RelativeLayout) view.findViewById(R.id.rl_resolution_title);
			llResolutionContent = (FrameLayout) view.findViewById(R.id.ll_resolution_content);
			resolutionItemLine = view.findViewById(R.id.resolution_item_line);
			view.setTag(this);
		}

		TextView title, topicCount, topic;
		ImageView titleState;
		RelativeLayout rlResolutionTitle;
		FrameLayout llResolutionContent;
		View resolutionItemLine;
	}

	/**
	 * Caches the resolution row's sub-views and stores itself as the row's tag, so
	 * bindResolutionView can reuse it when the row is recycled.
	 */
	static class ResolutionHolder {
		public ResolutionHolder(View view) {
			topic = (TextView) view.findViewById(R.id.tv_resolution_topic);
			responsiblePersonNone = (TextView) view.findViewById(R.id.tv_resolution_responsible_none);
			responsiblePersonLl = (LinearLayout) view.findViewById(R.id.ll_resolution_responsible);
			reviewTime = (TextView) view.findViewById(R.id.tv_resolution_review_time);
			view.setTag(this);
		}

		TextView topic, responsiblePersonNone, reviewTime;
		LinearLayout responsiblePersonLl;
	}

	public MeetingResolutionAdapter(Context context, List<MeetingIssueBean> issues) {
		this.context = context;
		this.issues = issues;
	}

	@Override
	public Object getChild(int i, int i1) {
		// Unlike getGroupView and getChildrenCount, getChild and getChildView assume getResolutionBeanList is never null.
		return issues.get(i).getResolutionBeanList().get(i1);
	}

	@Override
	public long getChildId(int i, int i1) {
		return i1;
	}

	@Override
	public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
		return bindResolutionView(view, issues.get(i).getResolutionBeanList().get(i1));
	}

	private View bindResolutionView(View view, MeetingResolutionBean data) {
		ResolutionHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.meeting_resolution_item, null);
			holder = new ResolutionHolder(view);
		} else {
			holder = (ResolutionHolder) view.getTag();
		}

		// at most two executors are shown
		int headImageSize = 2;
		holder.topic.setText(data.getResolutionTopic());
		// Clearing first matters because a recycled row still holds the executor avatars of the
		// resolution it showed before.
		holder.responsiblePersonLl.removeAllViews();
		if (data.getExecutorList() == null || data.getExecutorList().isEmpty()) {
			holder.responsiblePersonNone.setVisibility(View.VISIBLE);
		} else {
			holder.responsiblePersonNone.setVisibility(View.GONE);
			// Caps the avatar count at two: with 5 executors headImageSize stays 2 and only the
			// first two are drawn; with 1 executor it drops to 1.
			if (data.getExecutorList().size() <= 2) {
				headImageSize = data.getExecutorList().size();
			}
			for (int n = 0; n < headImageSize; n++) {
				ParticipantsBean participant = data.getExecutorList().get(n);
				boolean isExternal = false;
				// A user sign of "2" marks an external executor, who gets a fixed avatar and the
				// name carried on the bean instead of a lookup by account.
				if (!TextUtils.isEmpty(participant.getUserSign()) && participant.getUserSign().equals("2")) {
					isExternal = true;
				}
				View inflate = LayoutInflater.from(context).inflate(R.layout.item_meeting_resolution_person, null);
				XCRoundImageView headerImage = (XCRoundImageView) inflate.findViewById(R.id.riv_meeting_resolution_person_header);
				TextView textView = (TextView) inflate.findViewById(R.id.tv_meeting_resolution_person_name);
				String personName;
				if (isExternal) {
					headerImage.setImageResource(R.drawable.external_attendee_avatar);
					personName= participant.getName();
				} else {
					// Internal executors get their cached avatar by account and the display name
					// BuddyManager holds for that account.
					PickerImageLoader.loadCachedAvatar(participant.getAccount(), headerImage);
					personName = BuddyManager.getInstance().getDisplayName(participant.getAccount());
				}
				textView.setText(personName);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Each executor block is added with a left margin of margin_large, so the avatars
				// sit side by side with spacing.
				layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_large);
				holder.responsiblePersonLl.addView(inflate, layoutParams);
			}
		}

		// A review date of zero or less means none was set, so the row shows the none string and
		// returns before formatting; a positive value is formatted as year-month-day.
		if (data.getReviewDate() <= 0) {

			holder.reviewTime.setText(context.getResources().getString(R.string.none));
			return view;
		}
		holder.reviewTime.setText(TimeUtils.format(data.getReviewDate(), "yyyy-MM-dd"));

		return view;
	}

	@Override
	public int getChildrenCount(int i) {
		// A missing resolution list counts as zero children, so the issue still shows as a group
		// with nothing to expand.
		List<MeetingResolutionBean> resolutionBeanList = issues.get(i).getResolutionBeanList();
		return resolutionBeanList == null ? 0 : resolutionBeanList.size();
	}

	@Override
	public Object getGroup(int i) {
		return issues.get(i);
	}

	@Override
	public int getGroupCount() {
		return issues.size();
	}

	@Override
	public long getGroupId(int i) {
		return i;
	}

	@Override
	public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
		IssueHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.meeting_issue_item, null);
			holder = new IssueHolder(view);
		} else {
			holder = (IssueHolder) view.getTag();
		}
		MeetingIssueBean data = issues.get(i);
		List<MeetingResolutionBean> resolutionBeanList = data.getResolutionBeanList();
		// Same null-as-zero rule as getChildrenCount, so the count in the header matches the
		// number of children.
		int size = resolutionBeanList == null ? 0 : resolutionBeanList.size();
		// The "00" pattern pads positions to two digits: group 0 shows as 01, group 11 as 12, and
		// group 99 as 100, since the pattern only sets a minimum.
		DecimalFormat df = new DecimalFormat("00");
		holder.title.setText(context.getString(R.string.issue) + " " + df.format((long) (i + 1)));
		// The count is joined directly to the resolution_account string with no separator, for
		// example 3 followed by that text.
		holder.topicCount.setText(size + context.getString(R.string.resolution_account));
		holder.topic.setText(data.getIssueTopic());
		// b is the expanded flag: an expanded issue shows the up arrow and a collapsed one the
		// down arrow.
		if (b) {
			holder.titleState.setImageResource(R.drawable.arrow_up);
		} else {
			holder.titleState.setImageResource(R.drawable.arrow_down);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
