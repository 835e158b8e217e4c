/*
 * Backs a list where each row is one participant category: a title above a non-scrolling grid of
 * that category's participants. Rows read by position from three parallel lists, groups,
 * categoryNames and categoryTypes, and each bind builds a fresh ParticipantsAdapter for the grid,
 * passing the shared listeners, read-only flag, mode and both accounts. A category with a null or
 * empty list keeps its row but shows nothing.
 */
package com.ixvelor.sfim.meeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.ui.gridview.NoScrollGridView;
import com.ixvelor.sfim.meeting.item.ViewFinder;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：不同分组的参会人列表
 */

public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private List<ArrayList<ParticipantsBean>> groups;
    private List<String> categoryNames;
    private List<String> categoryTypes;
    private ParticipantsAdapter.ParticipantListener listener;
    private NoScrollGridView.OnGridListener gridListener;
    private boolean readOnly;
    private int mode;
    private String currentAccount;
    private String hostAccount;

    /**
     * Shorter form: mode stays 0 and both accounts null, so the grids never take the mode 1
     * delete-badge path.
     */
    public CategoryAdapter(Context context, List<ArrayList<ParticipantsBean>> groups, List<String> categoryNames,
                           List<String> categoryTypes, ParticipantsAdapter.ParticipantListener listener, NoScrollGridView.OnGridListener gridListener, boolean readOnly){
        this.context = context;
        this.groups = groups;
        this.categoryNames = categoryNames;
        this.categoryTypes = categoryTypes;
        this.listener = listener;
        this.gridListener = gridListener;
        this.readOnly = readOnly;
    }

    public CategoryAdapter(Context context, List<ArrayList<ParticipantsBean>> groups, List<String> categoryNames, List<String> categoryTypes,
                           ParticipantsAdapter.ParticipantListener listener, NoScrollGridView.OnGridListener gridListener, boolean readOnly, int mode, String currentAccount, String hostAccount) {
        this.context = context;
        this.groups = groups;
        this.categoryNames = categoryNames;
        this.categoryTypes = categoryTypes;
        this.listener = listener;
        this.gridListener = gridListener;
        this.readOnly = readOnly;
        this.mode = mode;
        this.currentAccount = currentAccount;
        this.hostAccount = hostAccount;
    }

    @Override
    public int getCount() {
        // The count comes from groups alone, so categoryNames and categoryTypes need at least as
        // many entries or getView fails with an index error.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups == null ? null : groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(view == null){
            // A recycled row is reused as is; only a null view is inflated, using the application
            // context.
            view = LayoutInflater.from(NimApplication.getInstance()).inflate(R.layout.attendee_list_item, parent, false);
        }
        ArrayList<ParticipantsBean> users = groups.get(position);
        String type = categoryTypes.get(position);
        TextView category_tv = ViewFinder.findViewCached(view, R.id.category_name);
        category_tv.setText(categoryNames.get(position));
        NoScrollGridView category_gv = ViewFinder.findViewCached(view, R.id.gridView_listView);
        // A new grid adapter on every bind means per-grid state, such as its canEdit toggle,
        // starts over whenever the row is rebound.
        ParticipantsAdapter adapter = new ParticipantsAdapter(context, users, listener, type, readOnly, mode, currentAccount, hostAccount);
        category_gv.setAdapter(adapter);
        category_gv.setListener(gridListener);
        category_gv.setType(type);
        // 参会人为空，隐藏分组名称和参会人区域
        int visibility = (users == null || users.isEmpty()) ? View.GONE : View.VISIBLE;
        // Visibility is set both ways because a recycled row may have been hidden for an earlier
        // empty category.
        category_tv.setVisibility(visibility);
        category_gv.setVisibility(visibility);
        return view;
    }
}
