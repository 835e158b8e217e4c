package com.ixvelor.sfim.meeting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvelor.sfim.commoncontact.model.KeyedItem;
import com.ixvelor.sfim.commoncontact.treeview.node.ContactMember;
import com.ixvelor.sfim.contact.adapter.ContactTreeAdapter;

import java.util.List;

/**
 * Department tree whose contacts are ticked by account: a contact shows as selected while its
 * account is in selectedIds, which the caller edits and reads back.
 */
public class CommonContactTreeAdapter<T> extends ContactTreeAdapter<T> {

    public interface OnContactClickListener {
        /**
         * @param selectionType -1 for a department, else 1 when the contact is selected and 0
         *                      when not
         */
        void onContactClick(KeyedItem item, ContactMember member, int selectionType);
    }

    public final List<String> selectedIds;

    public CommonContactTreeAdapter(ListView listView, Context context, List<T> items, List<String> selectedIds,
                                    int defaultExpandLevel, boolean hideSelectStatus) throws IllegalAccessException {
        super(listView, context, items, defaultExpandLevel, hideSelectStatus);
        this.selectedIds = selectedIds;
    }

    public void setOnContactClickListener(final OnContactClickListener listener) {
        setOnTreeNodeClickListener(new OnTreeNodeClickListener() {
            @Override
            public void onClick(ContactMember member, int position) {
                if (listener == null) {
                    return;
                }
                int type = member.isDept() ? -1 : selectedIds.contains(member.getUserId()) ? 1 : 0;
                listener.onContactClick(member.getItem(), member, type);
            }
        });
    }

    /** Replaces the whole tree (every node, in tree order). */
    @Override
    public void setItems(List<ContactMember> items) {
        setAllItems(items);
    }

    /** Replaces the nodes shown (the expanded part of the tree). */
    public void setFilteredItems(List<ContactMember> items) {
        super.setItems(items);
    }

    @Override
    public View getView(ContactMember member, int position, View convertView, ViewGroup parent) {
        if (!member.isDept()) {
            member.setSelected(selectedIds.contains(member.getUserId()));
        }
        return super.getView(member, position, convertView, parent);
    }
}
