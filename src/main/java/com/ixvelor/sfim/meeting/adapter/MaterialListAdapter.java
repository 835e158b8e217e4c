/*
 * Shows each material as a plain TextView row built in code. getView creates and styles a row only
 * when there is no view to reuse. On every call it sets the material's name and a new click
 * listener. The listener field is read when the tap happens, so a listener set after the list is
 * on screen still gets clicks. Item ids are positions.
 */
package com.ixvelor.sfim.meeting.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvelor.sfim.meeting.model.MaterialBean;

import java.util.List;

/**
 * One row per meeting material (its name); a tap reports the material and its position.
 */
public class MaterialListAdapter extends BaseAdapter {

    public interface OnMaterialClickListener {
        void onMaterialClick(MaterialBean material, int position);
    }

    /**
     * Held by reference, so the caller's list is what the rows show.
     */
    private final List<MaterialBean> materials;
    private OnMaterialClickListener listener;

    public MaterialListAdapter(List<MaterialBean> materials) {
        this.materials = materials;
    }

    public void setOnMaterialClickListener(OnMaterialClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be built before any data exists.
        return materials == null ? 0 : materials.size();
    }

    @Override
    public MaterialBean getItem(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        // Padding, text size and single-line mode are set only on new views, because a recycled
        // row already has them.
        if (view == null) {
            view = new TextView(parent.getContext());
            // Converts 14dp to pixels for the screen density; on a density-2 screen that is 28 px.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                    parent.getResources().getDisplayMetrics());
            view.setPadding(pad, pad, pad, pad);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setSingleLine(true);
        }
        final MaterialBean material = getItem(position);
        view.setText(material.getMaterialName());
        // A new listener is set on every bind because a recycled view still holds the one for its
        // old position; material and position are this call's final values.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (listener != null) {
                    listener.onMaterialClick(material, position);
                }
            }
        });
        return view;
    }
}
