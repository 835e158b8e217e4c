/*
 * Renders a mixed list of departments, contacts and dividers in a ListView, choosing one of three
 * row layouts for each item by its runtime class. Department rows pass the clicked DepartmentBean
 * to the registered OnDepartmentClickListener. Contact rows open the contact's detail screen by
 * accid. Rows are recycled through per-type view holders kept in each view's tag.
 */
package com.ixvelor.sfim.companycontact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.companycontact.bean.ContactBean;
import com.ixvelor.sfim.companycontact.bean.DepartmentBean;
import com.ixvelor.sfim.companycontact.bean.ListItem;
import com.ixvelor.sfim.tabcontact.MyContactDetail;

import java.util.List;

/***
 * 联系人List列表Adapter
 */
public class ContactListAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; getCount and getView read it directly each time.
	 */
	private List<? extends ListItem> items;

	private LayoutInflater inflater;

	private Context context;
	private OnDepartmentClickListener listener;

	public ContactListAdapter(Context context, List<? extends ListItem> items) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public void setOnDepartmentClickListener(OnDepartmentClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Maps each item to a row type: 1 for DepartmentBean, 2 for ContactBean, and 0 for anything
	 * else, such as DividerItem. getView switches on the same numbers.
	 */
	@Override
	public int getItemViewType(int position) {
		if (items.get(position) instanceof DepartmentBean) {
			return 1;
		} else if (items.get(position) instanceof ContactBean) {
			return 2;
		} else {
			return 0;
		}
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		switch (getItemViewType(i)) {
			case 0: { // divider
				// A divider row has no data to bind, so a recycled view is returned as it is.
				if (view == null) {
					view = inflater.inflate(R.layout.common_contact_item_divider, viewGroup, false);
				}
				break;
			}
			case 1: { // departments
				DeptHolder holder;
				// ListView hands back only views of the same type, so a non-null view here was
				// inflated as a department row and its tag is a DeptHolder.
				if (view == null) {
					holder = new DeptHolder();
					view = inflater.inflate(R.layout.common_contact_dept_item, viewGroup, false);
					holder.nameView = (TextView) view.findViewById(R.id.dept_name);
					holder.countView = (TextView) view.findViewById(R.id.dept_num);
					view.setTag(holder);
				} else {
					holder = (DeptHolder) view.getTag();
				}

				final DepartmentBean department = (DepartmentBean) items.get(i);
				holder.nameView.setText(department.getName());
				// The int count is turned into a string because setText(int) would treat it as a
				// resource id.
				holder.countView.setText(String.valueOf(department.getCount()));
				// Set on every bind because a recycled row still carries the click handler for its
				// previous department.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onDepartmentClick(department);
					}
				});
				break;
			}
			case 2: { // contacts
				ContactHolder holder;
				if (view == null) {
					holder = new ContactHolder();
					view = inflater.inflate(R.layout.common_contact_contact_item, viewGroup, false);
					holder.avatar = (XCRoundImageView) view.findViewById(R.id.iv_contact_buddy_head);
					holder.nameView = (TextView) view.findViewById(R.id.tv_contact_buddy_name);
					holder.positionView = (TextView) view.findViewById(R.id.contacts_item_position);
					view.setTag(holder);
				} else {
					holder = (ContactHolder) view.getTag();
				}

				final ContactBean contact = (ContactBean) items.get(i);
				PickerImageLoader.loadDefaultAvatar(contact.getFriendIcon(), holder.avatar);
				holder.nameView.setText(contact.getFriendName());
				// Visibility is set in both branches because a recycled row may have hidden or
				// shown the position for an earlier contact.
				if (StringUtil.isEmpty(contact.getPosition())) {
					holder.positionView.setVisibility(View.GONE);
				} else {
					holder.positionView.setVisibility(View.VISIBLE);
					holder.positionView.setText(contact.getPosition());
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the context given to the constructor and keys the detail screen by
						// the contact's accid.
						MyContactDetail.start(context, contact.getAccid());
					}
				});
				break;
			}
		}
		return view;
	}

	/**
	 * Must cover every value getItemViewType returns, 0 to 2, so the list keeps a separate recycle
	 * pool for each type.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	private class DeptHolder {
		TextView nameView;
		TextView countView;
	}

	private class ContactHolder {
		XCRoundImageView avatar;
		TextView nameView;
		TextView positionView;
	}

	/**
	 * Called from department row clicks. It has to be set through setOnDepartmentClickListener
	 * before such a row is tapped.
	 */
	public interface OnDepartmentClickListener {
		void onDepartmentClick(DepartmentBean department);
	}
}
