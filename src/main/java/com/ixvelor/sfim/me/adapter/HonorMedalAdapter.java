/*
 * Grid adapter that draws each HonorMedalBean as a medal_item cell, showing the medal name and an
 * icon picked by medal key and state. It keeps the caller's list by reference, so the owning
 * screen changes the rows by editing that list and calling notifyDataSetChanged. getView inflates
 * a cell only when no recycled view is supplied, and caches the child views in a ViewHolder stored
 * as the view's tag.
 */
package com.ixvelor.sfim.me.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.honor.model.HonorMedalBean;
import com.ixvelor.sfim.honor.resource.MedalResources;

import java.util.List;

public class HonorMedalAdapter extends BaseAdapter {


    private List<HonorMedalBean> medals;

    private Context context;
    /**
     * One shared params object, applied to every cell so each cell fills its grid slot.
     */
    private AbsListView.LayoutParams layoutParams;

    public HonorMedalAdapter(Context context, List<HonorMedalBean> list) {
        this.context = context;

        // The list is kept as given, without a copy, so changes the caller makes show up on the
        // next notify.
        medals = list;

        layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void bindView(ViewHolder holder, int position) {
        HonorMedalBean bean = (HonorMedalBean) getItem(position);

        String medalName = bean.getMedalName();

        holder.nameView.setText(medalName);

        // Medals in the "loss" state use the alternate icon variant
        if(TextUtils.equals(bean.getState(), "loss")){
            // Variant 1 is used for "loss"; variant 0 is used for every other state, including a
            // null state.
            holder.logoView.setImageResource(MedalResources.getMedalDrawable(bean.getMedalKey(), 1));
        }else {
            holder.logoView.setImageResource(MedalResources.getMedalDrawable(bean.getMedalKey(), 0));
        }




        // Reapplied on every bind, because cells inflated without a parent carry no grid layout
        // params of their own.
        holder.rootView.setLayoutParams(layoutParams);

    }

    @Override
    public int getCount() {
        return medals.size();
    }

    @Override
    public Object getItem(int position) {
        return medals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is reordered or refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // Inflating with a null parent drops the root's XML layout params; bindView sets
            // layoutParams to make up for this.
            convertView = LayoutInflater.from(context).inflate(R.layout.medal_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindView(holder, position);

        return convertView;
    }

    private static class ViewHolder {

        public View rootView;

        public ImageView logoView;

        public TextView nameView;

        public ViewHolder(View view) {
            rootView = view;
            logoView = (ImageView) view.findViewById(R.id.iv_honor_logo);
            nameView = (TextView) view.findViewById(R.id.tv_medal_name);
        }
    }
}
