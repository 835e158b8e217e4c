/*
 * Shows BuddySelection rows, each with an avatar, name, position, department and a checkbox that
 * mirrors the selected flag. The first row of each initial also shows a letter header and a
 * separator line. getPositionForLetter places these headers by finding the first row whose pinyin,
 * or friendId text when pinyin is empty, starts with the given character. Clicks are passed to
 * OnItemCheckListener by position; the adapter never changes selection itself, so the caller
 * updates the shared items list and refreshes.
 */
package com.ixvelor.sfim.contactselector.adapter;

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
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contactselector.selection.BuddySelection;
import com.ixvelor.sfim.meeting.item.ViewFinder;

import java.util.List;

public class PersonSelectorAdapter extends BaseAdapter {
	private Context context;
	private List<BuddySelection> items;
	private OnItemCheckListener listener;

	public PersonSelectorAdapter(Context context, List<BuddySelection> items, OnItemCheckListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	/**
	 * Scans linearly and compares the upper-cased first character of each key with the given
	 * value; it returns -1 when no row matches. getView calls this for every row, so binding one
	 * row costs a full scan.
	 */
	public int getPositionForLetter(int letter) {
		for (int i = 0; i < getCount(); i++) {
			Buddy buddy = items.get(i).buddy;
			String cn = buddy.friendPinyin;
			if (TextUtils.isEmpty(cn)) {
				cn = buddy.friendId + "";
			}
			if (cn.toUpperCase().charAt(0) == letter){
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates with the application context, not the adapter's stored context.
			convertView = LayoutInflater.from(NimApplication.getInstance()).inflate(R.layout.person_selector_list_item, parent, false);
		}
		final BuddySelection item = items.get(position);
		final Buddy buddy = item.buddy;
		
		TextView mTextViewIndex = (TextView) ViewFinder.findViewCached(convertView, R.id.index_tv);
		
		View separateLine = ViewFinder.findViewCached(convertView, R.id.separate_line);

		ImageView imageViewCheck = (ImageView) ViewFinder.findViewCached(convertView, R.id.select_iv);
		XCRoundImageView imageViewHead = (XCRoundImageView) ViewFinder.findViewCached(convertView, R.id.head_iv);
		TextView textViewName = (TextView) ViewFinder.findViewCached(convertView, R.id.name_tv);
		TextView textViewPosition = (TextView) ViewFinder.findViewCached(convertView, R.id.position_tv);
		TextView textViewDeptNames = (TextView) ViewFinder.findViewCached(convertView, R.id.deptname_tv);
		
		String cn = buddy.friendPinyin;
		if (TextUtils.isEmpty(cn)) {
			// For example, a friendId of 42 gives the key "42", so the row is grouped under '4'.
			cn = ""+buddy.friendId;
			// With no pinyin, the id becomes the row's index key, as in getPositionForLetter; the
			// shown name stays.
			buddy.friendPinyin = cn;
		}
		// For example, with rows whose pinyin is "ANNA", "AMY" and "BOB", the row "AMY" at
		// position 1 gets section 0, so its header is hidden; position 0 shows "A".
		int section = getPositionForLetter(cn.toUpperCase().charAt(0));
		if (position == section) {
			mTextViewIndex.setVisibility(View.VISIBLE);
			mTextViewIndex.setText(cn.substring(0, 1).toUpperCase());
		}
		else {
			mTextViewIndex.setVisibility(View.GONE);
		}
		// The separator appears only together with the letter header.
		separateLine.setVisibility(position==section ? View.VISIBLE : View.GONE);
		imageViewCheck.setImageResource(item.selected ? R.drawable.g_checkbox_checked_green : R.drawable.g_checkbox_unchecked);
		PickerImageLoader.loadAvatar(buddy.friendId, imageViewHead);
		textViewName.setText(buddy.friendName);
		
		// A null or empty value clears the text, so a recycled row does not keep the previous
		// buddy's value.
		if(CommonHelper.isEmptyOrNull(buddy.friendPosition)){
			textViewPosition.setText("");
		}else{
			textViewPosition.setText(buddy.friendPosition);
		}
		
		if(CommonHelper.isEmptyOrNull(buddy.deptName)){
			textViewDeptNames.setText("");
		}else{
			textViewDeptNames.setText(buddy.deptName);
		}

		// The listener is set again on each bind, so the click reports the position this view was
		// last bound to.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener!=null) {
					listener.onItemChecked(position);
				}
			}
		});

		return convertView;
	}

	/**
	 * Receives the position of the clicked row; with no listener set, clicks do nothing.
	 */
	public interface OnItemCheckListener {
		void onItemChecked(int position);
	}
}
