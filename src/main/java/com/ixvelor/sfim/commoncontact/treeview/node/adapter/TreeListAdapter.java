/*
 * Keeps two lists of ContactMember. allNodes is built once in the constructor by
 * ContactListUtil.flatten from the items and defaultExpandLevel. nodes is the visible subset that
 * ContactListUtil.filterItems recomputes. Every notifyDataSetChanged refilters before the list
 * redraws, so the list opens or closes a department when a node's expanded flag is toggled and the
 * adapter is then notified. Subclasses supply each row through the abstract getView that takes the
 * node.
 */
package com.ixvelor.sfim.commoncontact.treeview.node.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixvelor.sfim.commoncontact.treeview.node.ContactMember;
import com.ixvelor.sfim.commoncontact.util.tree.ContactListUtil;

import java.util.List;

/**
 * 树形列表适配器：shows the visible nodes of an organisation tree; a tap on a department expands or
 * collapses it, and every tap is reported to the node click listener.
 */
public abstract class TreeListAdapter<T> extends BaseAdapter {

    public interface OnTreeNodeClickListener {
        void onClick(ContactMember member, int position);
    }

    protected final Context context;
    protected final LayoutInflater inflater;
    /** Every node, in tree order. */
    protected List<ContactMember> allNodes;
    /** The nodes shown, refreshed from allNodes on each notifyDataSetChanged. */
    protected List<ContactMember> nodes;

    private OnTreeNodeClickListener onTreeNodeClickListener;

    public TreeListAdapter(final ListView listView, Context context, List<T> items, int defaultExpandLevel)
            throws IllegalAccessException {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.allNodes = ContactListUtil.flatten(items, defaultExpandLevel);
        this.nodes = ContactListUtil.filterItems(allNodes);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header views, so they are subtracted to index into
                // nodes; taps on headers or footers fall outside the range and are ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= nodes.size()) {
                    return;
                }
                ContactMember member = nodes.get(index);
                if (member.isDept()) {
                    // Toggling before notifyDataSetChanged lets the refilter show or hide the
                    // department's descendants at once.
                    member.setExpanded(!member.isExpanded());
                    notifyDataSetChanged();
                }
                if (onTreeNodeClickListener != null) {
                    // The index passed on was taken before the refresh, from the visible list as
                    // it was when tapped.
                    onTreeNodeClickListener.onClick(member, index);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
        this.onTreeNodeClickListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        if (allNodes != null) {
            // Refiltering here keeps nodes in step with expansion changes made anywhere, not only
            // by the click handler.
            nodes = ContactListUtil.filterItems(allNodes);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nodes == null ? 0 : nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the visible list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(nodes.get(position), position, convertView, parent);
    }

    public abstract View getView(ContactMember member, int position, View convertView, ViewGroup parent);
}
