/*
 * Holds the context, root view, message list and shared handler from MessageListController, plus
 * an empty-state view; the constructor only stores its arguments.
 */
package com.ixvelor.sfim.session.model.messageview;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.ixvelor.sfim.common.ui.listview.MessageListView;

public class MessageViewHelper {
    private Context context;

    private MessageListView listView;
    private View rootView;
    private Handler handler;

    private View emptyView;

    public MessageViewHelper(Context context, View rootView, MessageListView listView, Handler handler) {
        this.context = context;
        this.rootView = rootView;
        this.listView = listView;
        this.handler = handler;
    }

    /**
     * Hides emptyView when run; emptyView must be set first.
     */
    private Runnable hideEmptyViewTask = new Runnable() {
        @Override
        public void run() {
            emptyView.setVisibility(View.GONE);
        }
    };


}
