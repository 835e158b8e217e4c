/*
 * Base for one list row. HolderAdapter fills in the context and adapter, then calls createView
 * once to inflate and initialise the row. For each item shown, it then sets the position and calls
 * bind.
 */
package com.ixvelor.sfim.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class ItemHolder {

    protected Context context;
    protected HolderAdapter adapter;
    protected int position;

    protected View rootView;

    View createView(LayoutInflater inflater) {
        // Inflated without a parent. init runs after rootView is set so it can look up child
        // views.
        rootView = inflater.inflate(getLayoutId(), null);
        this.init();

        return rootView;
    }

    protected HolderAdapter getAdapter() {
        return adapter;
    }

    protected abstract int getLayoutId();

    protected abstract void init();

    protected abstract void bind(Object item);

    public void onRecycle() {
        // Ignore
    }

    public boolean isFirst() {
        return position == 0;
    }

    public boolean isLast() {
        return position == adapter.getCount() - 1;
    }

}
