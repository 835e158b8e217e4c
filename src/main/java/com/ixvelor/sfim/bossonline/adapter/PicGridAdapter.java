/*
 * Feeds a grid of pictures given as path strings. setPictures replaces the list, and a null list
 * counts as empty. getView reuses the recycled row or inflates the picture item layout. It then
 * asks PickerImageLoader to load the item's path into the row's ImageView, with a default
 * drawable.
 */
package com.ixvelor.sfim.bossonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;

import java.util.List;

public class PicGridAdapter extends BaseAdapter {
	private Context context;
	List<String> pictures;

	public void setPictures(List<String> pictures) {
		this.pictures = pictures;
	}

	public PicGridAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero items, so the grid shows nothing until setPictures is called
		// with a list.
		if (pictures == null) {
			return 0;
		} else {
			return pictures.size();
		}
	}

	@Override
	public Object getItem(int position) {

		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		View view = convertView;
		// A recycled row is reused as is; a new one is inflated only when none is offered.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.addevent_pic_item, null);
		}
		ImageView iv = (ImageView) view.findViewById(R.id.addevent_pic);
		// A null entry is passed to the loader as an empty string rather than null.
		PickerImageLoader.loadImage(getItem(pos) == null ? "" : (String) getItem(pos), iv, R.drawable.bossonline_image_def);
		return view;
	}
}
