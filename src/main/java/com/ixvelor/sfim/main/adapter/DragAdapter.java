/*
 * Grid adapter for service app tiles held as JSONObjects, each carrying the keys host,
 * smallpicfile, sysname, syskey and type. moveItem reorders the list in place during a drag and
 * records the drop slot; getView builds every tile from scratch and shows an unread dot when type
 * is "1" and MessageStore has unread messages for syskey. submitItems hands the current list to
 * AppManager.saveItems.
 */
package com.ixvelor.sfim.main.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.main.manager.AppManager;

import java.util.List;

import org.json.JSONObject;

import evvirel.commons.util.Logger2;

public class DragAdapter extends BaseAdapter {

	private Context context;
	private boolean editMode;
	private OnItemClickListener itemClickListener;
	private List<JSONObject> items;

	/**
	 * Target index of the latest moveItem; getView clears the changed flag when it redraws this
	 * slot outside edit mode.
	 */
	private int dropPosition;

	public List<JSONObject> getItems() {
		return items;
	}

	/**
	 * Returns null when the list is null or empty. Otherwise List.get applies, which throws for an
	 * out-of-range index.
	 */
	public JSONObject getJsonItem(int position) {
		if(items == null || items.isEmpty())
			return null;

		return items.get(position);
	}

	/**
	 * Set by every moveItem and cleared only in getView, at the drop position while not in edit
	 * mode.
	 */
	private boolean changed;

	private AppManager dataSink = AppManager.getInstance();

	public void moveItem(int startPostion, int endPosition) {
		dropPosition = endPosition;

		final JSONObject item = getJsonItem(startPostion);
		Log.d("DragAdapter", "startPostion=" + startPostion + ";endPosition=" + endPosition);
		// Moving down: e.g. [A,B,C,D] from 0 to 2 inserts at 3, giving [A,B,C,A,D], then removes
		// index 0, giving [B,C,A,D].
		if(startPostion < endPosition){
			items.add(endPosition + 1, item);
			items.remove(startPostion);
		}else{
			items.add(endPosition, item);
			items.remove(startPostion + 1);
		}

		changed = true;
		notifyDataSetChanged();
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void submitItems() {
		dataSink.saveItems(getItems());
	}

	public interface OnItemClickListener {
		public void onPositionClick(int position);
	}

	@Override
	public int getCount() {
		if(items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getJsonItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated for every call; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.service_app_item, null);
		View serviceView = view.findViewById(R.id.service_view);
		View spaceView = view.findViewById(R.id.space_view);
		if (position >= 0) {
			// Four tiles per row: columns 0 and 1 show the spacer, e.g. position 5 gives 1 and
			// shows it, position 6 gives 2 and hides it.
			int ex = position % 4;
			if (ex == 0 || ex == 1) {// 前两列
				spaceView.setVisibility(View.VISIBLE);
			} else {
				spaceView.setVisibility(View.GONE);
			}
		} else {
			spaceView.setVisibility(View.GONE);
		}
		ImageView icon = (ImageView) view.findViewById(R.id.serviceIv);
		TextView nameTv = (TextView) view.findViewById(R.id.serviceName);
		ImageView unreadTip = (ImageView) view.findViewById(R.id.unread_tip);
		final JSONObject item = getJsonItem(position);
		if (item != null) {
            serviceView.setEnabled(true);
			try {
				// getString throws when a key is missing. The catch logs it and leaves any later
				// fields of the tile unset.
				PickerImageLoader.loadServiceIconAlt(item.getString("host") + item.getString("smallpicfile"), icon);
				nameTv.setText(item.getString("sysname"));
				String key = item.getString("syskey");
                boolean unread = item.getString("type").equals("1")
                        && MessageStore.getInstance(context).hasUnreadMessage(key);
				if(unread) {// 有红点
					unreadTip.setVisibility(View.VISIBLE);
				} else {
					unreadTip.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				Logger2.error(DragAdapter.class, "Exception.", e);
			}
		} else {
		    // A null item disables the tile, and the click handler below also ignores it.
		    serviceView.setEnabled(false);
		}

		if(changed && position == dropPosition){
			if(!editMode) {
				changed = false;
			}
		}

		serviceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
				    if (item != null) {
				        itemClickListener.onPositionClick(position);
				    }
				}
			}
		});
		return view;
	}

}
