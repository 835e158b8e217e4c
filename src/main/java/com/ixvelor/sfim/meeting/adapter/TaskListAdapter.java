/*
 * Drives a RecyclerView of TaskDetailBean tasks. Each row shows a status icon, title, deadline,
 * initiator, urgency label, an overdue marker and, optionally, the current account's role in the
 * task. onCreateViewHolder inflates the row and TaskViewHolder resolves its views.
 * onBindViewHolder sets every view on each bind, defaults included, so a recycled holder keeps
 * nothing from its last task. The finished flag drives the icon, the urgency label, the title
 * style and the overdue check. TaskListListener gets separate callbacks for taps on the status
 * icon and on the rest of the row, each with the bound position.
 */
package com.ixvelor.sfim.meeting.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.meeting.model.TaskDetailBean;
import com.ixvelor.sfim.meeting.model.TimeFormatUtil;

import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<TaskDetailBean> tasks;

    /**
     * Read on each bind, so after setShowRole, rows already bound keep their old role view until
     * they are bound again.
     */
    private boolean showRole;

    private TaskListListener listener;

    public TaskListAdapter(Context context, List<TaskDetailBean> tasks, TaskListListener listener) {
        this.context = context;
        this.tasks = tasks;
        this.listener = listener;
    }

    public void setShowRole(boolean showRole) {
        this.showRole = showRole;
    }

    @Override
    public int getItemCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TaskViewHolder taskHolder = (TaskViewHolder) holder;
        TaskDetailBean taskBean = tasks.get(position);
        if (taskBean.isFinished()) {
            taskHolder.statusIcon.setImageResource(R.drawable.icon_task_state_finished);
        } else {
            taskHolder.statusIcon.setImageResource(R.drawable.icon_task_state_unfinished);
        }
        // The status icon has its own listener, which reports to onStatusClick instead of the
        // row's onItemClick.
        taskHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStatusClick(position);
                }
            }
        });

        taskHolder.titleView.setText(taskBean.getTaskTitle());
        // The end time must be a numeric string; parseLong throws otherwise. The same millisecond
        // value is formatted for display and compared with the current time for the overdue
        // marker.
        long time = Long.parseLong(taskBean.getTaskEndTime());
        String content = TimeFormatUtil.formatDate(time, "yyyy-MM-dd HH:mm") + " " +
                context.getString(com.zenrinex.avchat.R.string.deadline);
        taskHolder.contentView.setText(content);
        // Builds the initiator label followed directly by the creator's name, with no separator.
        StringBuffer buffer = new StringBuffer();
        String people = buffer.append(context.getString(R.string.initiator))
                .append(taskBean.getCreatorName()).toString();
        taskHolder.peopleView.setText(people);

        // Only levels 3 and 2 have their own text and colour. Any other value, such as 0, 1 or 5,
        // shows task_priority_one in grey.
        int priority = taskBean.getTaskExigenceLevel();
        if (priority == 3) {
            taskHolder.urgencyView.setText(context.getResources().getString(R.string.task_priority_three));
            taskHolder.urgencyView.setTextColor(context.getResources().getColor(R.color.color_freshred));
        } else if (priority == 2) {
            taskHolder.urgencyView.setText(context.getResources().getString(R.string.task_priority_two));
            taskHolder.urgencyView.setTextColor(context.getResources().getColor(R.color.yellow_ffc000));
        } else {
            taskHolder.urgencyView.setText(context.getResources().getString(R.string.task_priority_one));
            taskHolder.urgencyView.setTextColor(context.getResources().getColor(R.color.color_grey_999999));
        }

        // Must run after the priority block, because for a finished task it overwrites the urgency
        // text and colour. Swapping the order would let the priority label show on finished tasks.
        if (taskBean.isFinished()) {
            taskHolder.urgencyView.setText(context.getString(R.string.task_status_finished));
            taskHolder.urgencyView.setTextColor(context.getResources().getColor(R.color.gray_bcbcbc));
            taskHolder.titleView.setTextColor(context.getResources().getColor(R.color.gray_a6a6a6));
            // setFlags replaces all paint flags, so both branches include ANTI_ALIAS_FLAG. The
            // unfinished branch also clears a strike-through left from a recycled finished row.
            taskHolder.titleView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            taskHolder.titleView.setTextColor(context.getResources().getColor(R.color.black_1a1a1a));
            taskHolder.titleView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }

        // Example: end time 1000, now 2000 and not finished shows the marker; a finished task
        // never does. INVISIBLE keeps the marker's space in the layout.
        if (!taskBean.isFinished() && System.currentTimeMillis() > time) {
            taskHolder.expireView.setVisibility(View.VISIBLE);
        } else {
            taskHolder.expireView.setVisibility(View.INVISIBLE);
        }

        // The creator check runs first, so an account that both created and executes the task gets
        // the publish label. An account matching neither gets the cc label.
        if (showRole) {
            taskHolder.roleView.setVisibility(View.VISIBLE);
            if (TextUtils.equals(AccountManager.getAccount(), taskBean.getTaskCreator())) {
                taskHolder.roleView.setText(context.getString(R.string.i_publish));
            } else if (TextUtils.equals(AccountManager.getAccount(), taskBean.getTaskExecutorAccount())) {
                taskHolder.roleView.setText(context.getString(R.string.i_execute));
            } else {
                taskHolder.roleView.setText(context.getString(R.string.cc_to_me));
            }
        } else {
            // INVISIBLE rather than GONE keeps the row layout the same whether or not roles are
            // shown.
            taskHolder.roleView.setVisibility(View.INVISIBLE);
        }

        // Set on each bind so a recycled holder reports its current position.
        taskHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_task_list_layout, parent, false);
        return new TaskViewHolder(view);
    }

    /**
     * Resolves the seven child views once per inflated row so binds avoid findViewById.
     */
    class TaskViewHolder extends RecyclerView.ViewHolder {

        ImageView statusIcon;

        TextView titleView;

        TextView peopleView;

        TextView contentView;

        TextView urgencyView;

        TextView expireView;

        TextView roleView;

        public TaskViewHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_task_list_status);
            titleView = (TextView) itemView.findViewById(R.id.tv_task_title);
            peopleView = (TextView) itemView.findViewById(R.id.tv_task_people);
            contentView = (TextView) itemView.findViewById(R.id.tv_task_list_content);
            urgencyView = (TextView) itemView.findViewById(R.id.tv_task_urgency);
            expireView = (TextView) itemView.findViewById(R.id.tv_task_expire);
            roleView = (TextView) itemView.findViewById(R.id.tv_task_role);
        }
    }

    /**
     * Both callbacks receive the adapter position captured when the row was last bound.
     */
    public interface TaskListListener {

        void onStatusClick(int position);

        void onItemClick(int position);
    }
}
