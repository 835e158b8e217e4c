/*
 * Abstract BaseAdapter that adds isMovable and onRefresh for subclasses to define.
 */
package com.ixvelor.sfim.main.adapter;

import android.widget.BaseAdapter;

public abstract class BaseSwitchAdapter extends BaseAdapter {

    public abstract boolean isMovable();

    public abstract boolean onRefresh();
}
