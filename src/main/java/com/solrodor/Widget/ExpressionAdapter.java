/*
 * Shows each item of one emoticon-grid page as a square ImageView. The image is looked up by
 * drawable name each time a row is bound, and getItem(position) supplies the name from the list
 * the caller passed in.
 */
package com.solrodor.Widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One page of the input box's emoticon grid: each item is the name of a drawable (an emoticon, or
 * "delete_expression"), shown as its image.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> names) {
        super(context, textViewResourceId, names);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled ImageView is reused; any other convertView is replaced by a new
        // ImageView.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
        // 32 dp converted to pixels, so at density 2.0 the square is 64 by 64; the params are set
        // on every bind, including on recycled views.
        int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        // Resolved by name in the app's own package on every bind; getIdentifier returns 0 for a
        // name that has no drawable.
        int resId = getContext().getResources().getIdentifier(getItem(position), "drawable",
                getContext().getPackageName());
        view.setImageResource(resId);
        return view;
    }
}
