/*
 * Binds channel rows the same way as the read-only channel list, but adds an edit mode that shows
 * the delete icon on channels whose belong type is not MAINPUSH. The mode is reported to
 * BaseSwitchAdapter through onRefresh and isMovable reports the pinned flag. Calling setEditMode
 * rebinds every visible row so the icons update together.
 */
package com.ixvelor.sfim.information.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.main.adapter.BaseSwitchAdapter;

import java.util.List;

public class EditableChannelAdapter extends BaseSwitchAdapter {
	private Context context;
	private boolean editMode = false;
	private boolean pinned = false;
	private List<InformationBean> items;

	public EditableChannelAdapter(Context context,
                                  List<InformationBean> items) {
		this.items = items;
		this.context = context;
	}

	/**
	 * Must be used instead of setting the field, so the list redraws; otherwise delete icons would
	 * only change as rows scroll back into view.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	@Override
	public boolean onRefresh() {
		return this.editMode;
	}

	@Override
	public boolean isMovable() {
		return this.pinned;
	}

	/**
	 * A null list is treated as empty; getView reads items directly and relies on getCount having
	 * returned zero.
	 */
	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (items != null) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChannelHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.news_channel_item, parent, false);
			holder = new ChannelHolder(convertView);
		} else {
			holder = (ChannelHolder) convertView.getTag();
		}
		InformationBean infoBean = items.get(position);
		holder.nameView.setText(infoBean.getName());
		// MAINPUSH channels never get a delete icon, even in edit mode; any other belong type
		// shows it while editing.
		if (editMode && infoBean.getbType() != InformationBean.BelongType.MAINPUSH) {
			holder.deleteView.setVisibility(View.VISIBLE);
		} else {
			holder.deleteView.setVisibility(View.GONE);
		}
		// Both the delete icon and the badge are reset on every bind because a recycled row still
		// carries the last channel's state.
		if (infoBean.getmType() == InformationBean.MarkType.NEW) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setImageResource(R.drawable.channel_status_new);
		} else if (infoBean.getmType() == InformationBean.MarkType.BAN) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setImageResource(R.drawable.channel_status_ban);
		}else{
			holder.statusView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ChannelHolder {
		/** 信息源名称 */
		private TextView nameView;
		/** 信息源状态标志（封禁、最新） */
		private ImageView statusView;
		/** 删除图标 */
		private ImageView deleteView;

		public ChannelHolder(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.nameTv);
			statusView = (ImageView) convertView.findViewById(R.id.statusIv);
			deleteView = (ImageView) convertView.findViewById(R.id.delIv);
			convertView.setTag(this);
		}
	}
}
