/*
 * Binds PendingTaskBean entries to list rows showing the task name, manager, end date and a status
 * label. The label's text, colour and left icon depend on the task status string. Rows are
 * inflated from the application instance when no recycled view is supplied, and child views are
 * fetched on every bind through ViewFinder.findViewCached rather than a holder object. The click
 * listener is fixed at construction and receives only the row position, so the caller maps it back
 * to its own list.
 */
package com.ixvelor.sfim.meeting.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.meeting.item.ViewFinder;
import com.ixvelor.sfim.meeting.model.PendingTaskBean;

import java.util.List;

public class PendingTaskAdapter extends BaseAdapter {

    /**
     * Used for strings, colours and drawables; inflation uses the application instance instead.
     */
    private Context context;

    /**
     * May be null, in which case getCount reports zero rows.
     */
    private List<PendingTaskBean> tasks;

    private PendingTaskClickListener listener;

    public PendingTaskAdapter(Context context, List<PendingTaskBean> tasks, PendingTaskClickListener listener) {
        this.context = context;
        this.tasks = tasks;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return tasks != null ? tasks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (tasks != null ? tasks.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The parent is passed with false so the row gets the parent's layout params while the
            // list handles attaching it.
            convertView = LayoutInflater.from(NimApplication.getInstance()).inflate(R.layout.pending_task_item,
                    parent, false);
        }

        PendingTaskBean taskBean = tasks.get(position);

        TextView introView = (TextView) ViewFinder.findViewCached(convertView, R.id.task_intro);
        TextView managerView = (TextView) ViewFinder.findViewCached(convertView, R.id.task_manager);
        TextView timeView = (TextView) ViewFinder.findViewCached(convertView, R.id.task_time);
        TextView statusView = (TextView) ViewFinder.findViewCached(convertView, R.id.task_status);

        introView.setText(taskBean.getTaskName());
        managerView.setText(taskBean.getManagerName());
        timeView.setText(taskBean.getTaskEndDate());

        // All three status views are set on every bind, so a recycled row keeps nothing from its
        // previous task.
        String taskStatus = taskBean.getTaskStatus();
        Drawable drawable = null;
        // Only "2" and "3" have their own text, colour and drawable. Any other value, including
        // null, empty or "4", falls to the last branch and shows the task_status_doing text in
        // green.
        if (!TextUtils.isEmpty(taskStatus) && taskStatus.equals("2")) {
            statusView.setText(context.getString(R.string.task_status_finished));
            statusView.setTextColor(context.getResources().getColor(R.color.red_fd545b));
            drawable = context.getResources().getDrawable(R.drawable.task_status_finished);
        } else if (!TextUtils.isEmpty(taskStatus) && taskStatus.equals("3")) {
            statusView.setText(context.getString(R.string.task_status_expired));
            statusView.setTextColor(context.getResources().getColor(R.color.yellow_ff9225));
            drawable = context.getResources().getDrawable(R.drawable.task_status_expired);
        } else {
            statusView.setText(context.getString(R.string.task_status_doing));
            statusView.setTextColor(context.getResources().getColor(R.color.green_28b20c));
            drawable = context.getResources().getDrawable(R.drawable.task_status_doing);
        }
        // Bounds must be set before setCompoundDrawables or the icon is not drawn; it is placed in
        // the left slot beside the status text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        statusView.setCompoundDrawables(drawable, null, null, null);

        // Rebound on each call so a recycled row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    public interface PendingTaskClickListener {

        void onItemClick(int position);
    }
}
