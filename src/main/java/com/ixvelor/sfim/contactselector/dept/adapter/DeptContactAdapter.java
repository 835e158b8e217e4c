/*
 * A list adapter that shows a mix of departments, contacts and other items, choosing one of three
 * row layouts by each item's runtime class. getView reuses rows through a holder stored in the
 * view tag. It fills in the name and count for a department, or the avatar, name and position for
 * a contact. The select icon is drawn from the bean's mSelected flag. Every tap goes to the
 * OnItemSelectListener, with a flag that is true only when a department row itself is tapped.
 */
package com.ixvelor.sfim.contactselector.dept.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.companycontact.bean.ContactBean;
import com.ixvelor.sfim.companycontact.bean.DepartmentBean;
import com.ixvelor.sfim.companycontact.bean.ListItem;

import java.util.List;

public class DeptContactAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	/**
	 * When false, each department and contact row makes its select icon visible and binds it. When
	 * true, the icon keeps whatever visibility the layout gives it.
	 */
	private boolean showCheckbox = false;

	/**
	 * Must be set before any row can be tapped, since each click handler calls it directly.
	 */
	private OnItemSelectListener listener;

	private Context context;
	private List<? extends ListItem> items;

	public DeptContactAdapter(Context context, List<? extends ListItem> items,
			boolean showCheckbox) {
		this.items = items;
		this.context = context;
		this.showCheckbox = showCheckbox;
		inflater = LayoutInflater.from(this.context);
	}

	public void setListener(OnItemSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * DepartmentBean maps to 1, ContactBean to 2, and any other ListItem to 0, which gets the
	 * divider layout. These values must stay below getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		if (items.get(position) instanceof DepartmentBean) {
			return 1;
		} else if (items.get(position) instanceof ContactBean) {
			return 2;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Three types match the values 0 to 2, so ListView only passes back a convertView built
		// for the same type. That keeps the holder casts in getView valid.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			// The tag is the holder set when the row was built. Divider rows carry none, so holder
			// stays null for them, which case 0 never touches.
			holder = (ViewHolder) convertView.getTag();
		}
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			// Divider rows have nothing to bind: a new one is returned at once, and a recycled one
			// falls through unchanged.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.common_contact_item_divider, parent, false);
				return convertView;
			}
			break;
		case 1:
			if (convertView == null) {
				holder = new DeptViewHolder();
				convertView = inflater.inflate(
						R.layout.common_contact_dept_item, parent, false);
				((DeptViewHolder) holder).selectStatus = (ImageView) convertView
						.findViewById(R.id.selected_status);
				((DeptViewHolder) holder).deptName = (TextView) convertView
						.findViewById(R.id.dept_name);
				((DeptViewHolder) holder).deptNum = (TextView) convertView
						.findViewById(R.id.dept_num);
				convertView.setTag(holder);
			}
			final DepartmentBean department = (DepartmentBean) items
					.get(position);
			// The icon reports the department with isDept false, while the row click below reports
			// true. The image is set only here, so a change to mSelected shows after the list is
			// refreshed.
			if (!showCheckbox) {
				((DeptViewHolder) holder).selectStatus
						.setVisibility(View.VISIBLE);
				((DeptViewHolder) holder).selectStatus
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								listener.onItemSelect(department, false);
							}
						});
				if (department.mSelected) {
					((DeptViewHolder) holder).selectStatus
							.setImageResource(R.drawable.g_checkbox_checked_green);
				} else {
					((DeptViewHolder) holder).selectStatus
							.setImageResource(R.drawable.g_checkbox_unchecked);
				}
			}
			((DeptViewHolder) holder).deptName.setText(department.getName());
			((DeptViewHolder) holder).deptNum.setText(String
					.valueOf(department.getCount()));
			// The listener and texts are rebound on every call because a recycled row may have
			// shown another department.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemSelect(department, true);
				}
			});
			break;
		case 2:
			if (convertView == null) {
				holder = new ContactViewHolder();
				convertView = inflater.inflate(
						R.layout.common_contact_contact_item, parent, false);
				((ContactViewHolder) holder).selectStatus = (ImageView) convertView
						.findViewById(R.id.selected_status);
				((ContactViewHolder) holder).avatar = (XCRoundImageView) convertView
						.findViewById(R.id.iv_contact_buddy_head);
				((ContactViewHolder) holder).nameView = (TextView) convertView
						.findViewById(R.id.tv_contact_buddy_name);
				((ContactViewHolder) holder).positionView = (TextView) convertView
						.findViewById(R.id.contacts_item_position);
				convertView.setTag(holder);
			}
			final ContactBean contact = (ContactBean) items.get(position);
			if (!showCheckbox) {
				((ContactViewHolder) holder).selectStatus
						.setVisibility(View.VISIBLE);
				((ContactViewHolder) holder).selectStatus
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								listener.onItemSelect(contact, false);
							}
						});
				if (contact.mSelected) {
					((ContactViewHolder) holder).selectStatus
							.setImageResource(R.drawable.g_checkbox_checked_green);
				} else {
					((ContactViewHolder) holder).selectStatus
							.setImageResource(R.drawable.g_checkbox_unchecked);
				}
			}
			PickerImageLoader.loadDefaultAvatar(contact.getFriendIcon(),
					((ContactViewHolder) holder).avatar);
			((ContactViewHolder) holder).nameView.setText(contact
					.getFriendName());
			// A blank position hides the line, and any other value sets it VISIBLE again, since a
			// recycled row may have hidden it.
			if (StringUtil.isBlank(contact.getPosition())) {
				((ContactViewHolder) holder).positionView
						.setVisibility(View.GONE);
			} else {
				((ContactViewHolder) holder).positionView
						.setVisibility(View.VISIBLE);
				((ContactViewHolder) holder).positionView.setText(contact
						.getPosition());
			}
			// Tapping a contact row and tapping its icon both report the contact with isDept
			// false.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemSelect(contact, false);
				}
			});
			break;
		}

		return convertView;
	}

	/**
	 * isDept is true only when a department row itself is tapped. Every other tap passes false.
	 */
	public interface OnItemSelectListener {
		public void onItemSelect(ListItem item, boolean isDept);
	}

	/**
	 * An empty base type, so one local variable in getView can hold either kind of holder.
	 */
	private class ViewHolder {
	}

	private class DeptViewHolder extends ViewHolder {
		ImageView selectStatus;
		TextView deptName;
		TextView deptNum;
	}

	private class ContactViewHolder extends ViewHolder {
		ImageView selectStatus;
		XCRoundImageView avatar;
		TextView nameView;
		TextView positionView;
	}
}
