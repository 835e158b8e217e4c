/*
 * Binds a list of information channels to rows showing each channel's name and a NEW or BAN badge,
 * with the delete icon always hidden. A ChannelHolder made on first inflation is stored as the
 * row's tag and reused when the row is recycled.
 */
package com.ixvelor.sfim.information.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.information.model.InformationBean;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {
	private Context context;
	private List<InformationBean> items;

	public ChannelAdapter(Context context, List<InformationBean> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty rather than failing.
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
		// Row ids are just positions, so they do not stay stable when the list changes.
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
			// Recycled rows only ever come from this method's own inflation, so the tag is a
			// ChannelHolder.
			holder = (ChannelHolder) convertView.getTag();
		}
		InformationBean infoBean = items.get(position);
		holder.nameView.setText(infoBean.getName());
		holder.deleteView.setVisibility(View.GONE);
		// Every branch sets the badge's visibility, so a recycled row never keeps the previous
		// channel's badge.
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
