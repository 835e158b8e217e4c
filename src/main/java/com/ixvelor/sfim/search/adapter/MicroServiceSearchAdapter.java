/*
 * Variant of the service search list with its own row layout. After the shared binding, it sets
 * the divider's left margin so the last row's divider stands apart from the rest.
 */
package com.ixvelor.sfim.search.adapter;

import android.content.Context;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.main.adapter.ServiceListAdapter;

import java.util.List;

import org.json.JSONObject;

public class MicroServiceSearchAdapter extends ServiceSearchAdapter {


    public MicroServiceSearchAdapter(Context context, List<JSONObject> items, ServiceListAdapter.ServiceActionListener listener) {
        super(context, items, listener);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_search_micro_service;
    }

    @Override
    protected void bindItem(int position, ServiceViewHolder viewHolder) {
        super.bindItem(position, viewHolder);
        applyDividerMargin(context, position, viewHolder.splitLine);
    }
}
