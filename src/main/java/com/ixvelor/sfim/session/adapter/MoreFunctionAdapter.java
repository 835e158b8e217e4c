/*
 * Grid adapter for function items, each drawn as an icon, a label string resource and an optional
 * red dot. The dot is visible only while showRedDot is set and the settings preference under
 * redDotKey has no value; FunctionPagerAdapter writes "OFF" there on click, which hides it from
 * then on. Clicks are handled by the pager through each item's listener, not here.
 */
package com.ixvelor.sfim.session.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.util.List;

public class MoreFunctionAdapter extends BaseAdapter {

    private Context context;
    private List<MoreFunctionItem> items;

    public MoreFunctionAdapter(Context context, List<MoreFunctionItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; icon, label and dot are all set on each call so it shows
        // the current item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.more_function_item_layout, null);
        }

        MoreFunctionItem item = items.get(position);
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imageView);
        imgIcon.setBackgroundResource(item.iconRes);
        TextView tvLabel = (TextView) convertView.findViewById(R.id.textView);
        tvLabel.setText(context.getString(item.labelRes));
        // Any stored value, not only "OFF", hides the dot; the read goes through the application
        // instance with the settings file name.
        if (item.showRedDot && PreferenceUtil.getString(NimApplication.getInstance(), AppPreferences
                .getSettingFileName(), item.redDotKey) == null) {
            convertView.findViewById(R.id.more_fun_reddot).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.more_fun_reddot).setVisibility(View.GONE);
        }
        return convertView;
    }

    public interface FunctionClickListener {
        public void onClick();
    }

    public static class MoreFunctionItem {
        int iconRes;
        int labelRes;
        public FunctionClickListener listener;
        /**
         * showRedDot and redDotKey are not set by the constructor, so they stay false and null
         * until same-package code sets them; a false flag skips the preference lookup.
         */
        boolean showRedDot;
        String redDotKey;

        public MoreFunctionItem(int iconRes, int labelRes, FunctionClickListener listener) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.listener = listener;
        }
    }
}
