/*
 * Backs a list of MicroServicePatternBean rows, each drawn as the service name and a switch view
 * built in code. One flag, lockSwitchEnabled, gates the whole list. While it is off every switch
 * shows off and is disabled, and enableLockSwitch or disableLockSwitch flips it and redraws all
 * rows. A click on an enabled switch only passes the row position to the listener; the adapter
 * changes no bean itself.
 */
package com.ixvelor.sfim.setting.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.setting.model.MicroServicePatternBean;

import java.util.List;

/**
 * Rows of the micro services that can be put behind the gesture lock: the service name and a lock
 * switch. The switches only react (and only show the stored lock state) while the lock switch is
 * enabled, i.e. while a gesture password exists.
 */
public class MicroServicePatternAdapter extends BaseAdapter {

    private final Context context;
    private final List<MicroServicePatternBean> patterns;
    private final OnMicroServiceClickListener listener;
    /**
     * False until enableLockSwitch is called.
     */
    private boolean lockSwitchEnabled;

    public MicroServicePatternAdapter(Context context, List<MicroServicePatternBean> patterns,
                                      OnMicroServiceClickListener listener) {
        this.context = context;
        this.patterns = patterns;
        this.listener = listener;
    }

    public void enableLockSwitch() {
        lockSwitchEnabled = true;
        notifyDataSetChanged();
    }

    public void disableLockSwitch() {
        lockSwitchEnabled = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return patterns == null ? 0 : patterns.size();
    }

    @Override
    public Object getItem(int position) {
        return patterns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled; the holder kept in the tag gives the row's views without searching
        // for them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.create(context);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MicroServicePatternBean pattern = patterns.get(position);
        holder.nameView.setText(pattern.getServiceName());
        // Example: a bean whose isLock is true still shows off while the flag is false; both must
        // be true for the on picture.
        boolean on = lockSwitchEnabled && pattern.isLock();
        holder.toggleView.setBackgroundResource(on ? R.drawable.ios_switch_on : R.drawable.ios_switch_off);
        holder.toggleView.setEnabled(lockSwitchEnabled);
        // The listener is set again on every bind because a recycled view may have belonged to
        // another row, whose position it would otherwise report.
        holder.toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time since the flag may have changed after the row was
                // bound.
                if (lockSwitchEnabled && listener != null) {
                    listener.onMicroServiceClick(position);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        View toggleView;

        View create(Context context) {
            int padding = dp(context, 15);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            toggleView = new View(context);
            // 51 by 31 dp; the switch's picture is set as this view's background.
            row.addView(toggleView, new LinearLayout.LayoutParams(dp(context, 51), dp(context, 31)));
            return row;
        }

        private static int dp(Context context, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }

    public interface OnMicroServiceClickListener {
        void onMicroServiceClick(int position);
    }
}
