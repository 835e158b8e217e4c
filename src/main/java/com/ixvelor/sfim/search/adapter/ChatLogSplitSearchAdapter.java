/*
 * Variant of the chat-log results list with its own row layout. After the standard binding, it
 * sets the divider's left margin so that the last row's divider differs from the others.
 */
package com.ixvelor.sfim.search.adapter;

import android.content.Context;

import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.ixvelor.fslinker.R;

import java.util.List;

public class ChatLogSplitSearchAdapter extends ChatLogSearchAdapter {


    public ChatLogSplitSearchAdapter(Context context, List<MsgIndexRecord> records, boolean showTime) {
        super(context, records, showTime);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_search_log;
    }

    @Override
    protected void bindItem(int position, ChatLogViewHolder viewHolder) {
        super.bindItem(position, viewHolder);
        applyDividerMargin(context, position, viewHolder.splitLine);
    }
}
