/*
 * Renders a list of labels as tag views. Checked tags are highlighted, and in edit mode each tag
 * shows a cancel icon on its right. The adapter keeps the caller's list reference, so changes made
 * to that list appear after notifyDataSetChanged.
 */
package com.zenrinex.timeline.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrinex.timeline.R;
import com.zenrinex.timeline.model.net.MarkTagsItemModel;

import java.util.List;

public class TagAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<MarkTagsItemModel> tags;
	private int labelBackground = R.drawable.time_line_bg_label;
	boolean editable;

	public TagAdapter(Context context, List<MarkTagsItemModel> tags) {

		this.context = context;
		this.tags = tags;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Redraws all rows at once so the cancel icon appears or disappears.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		notifyDataSetChanged();
	}
	
	public boolean isEditable() {
		return editable;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return tags == null ? 0 : tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Reuses a recycled row and its ViewHolder when one is passed in; otherwise inflates a new
		// row and stores the holder as its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.time_line_mark_label_view, null);

			viewHolder.labelView = (TextView) convertView
					.findViewById(R.id.tv_mark_flow_item);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MarkTagsItemModel item = tags.get(position);

		viewHolder.labelView.setText(item.labelname);
		// Background, colour and icon are all reset on every bind, since a recycled view may still
		// carry another tag's state.
		viewHolder.labelView.setBackgroundResource(labelBackground);
		
		if (item.isCheck) {
			viewHolder.labelView.setTextColor(context.getResources().getColor(
					R.color.time_line_color_freshred));
		} else {
			viewHolder.labelView.setTextColor(context.getResources().getColor(
					R.color.time_line_black_4a4a4a));
		}
		Drawable deletedrawable = context.getResources()
				.getDrawable(R.drawable.time_line_ico_mark_cancel);
		// setCompoundDrawables draws nothing without bounds, so the bounds are set to the icon's
		// minimum size.
		deletedrawable.setBounds(0, 0,
				deletedrawable.getMinimumWidth(),
				deletedrawable.getMinimumHeight());
		
		if (editable) {
			viewHolder.labelView.setCompoundDrawables(null, null, deletedrawable, null);
			viewHolder.labelView.setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(
					R.dimen.time_line_mark_label_padding));
		} else {
			viewHolder.labelView.setCompoundDrawables(null, null, null, null);
		}

		return convertView;
	}

	private final class ViewHolder {
		private TextView labelView;
	}

}
