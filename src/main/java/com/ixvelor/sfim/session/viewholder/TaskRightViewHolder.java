/*
 * Shows a sent task card with the same content and taps as the left-hand task holder, differing
 * only in layout, the RelativeLayout row and side value 1. bind casts the attachment to
 * TaskAttachment, shows the title, and fills the body from buildTaskInfo. Outside selection mode a
 * card tap logs the task-view analytics event and executes a ContextTask for the task id. In
 * selection mode taps only flip the checkbox.
 */
package com.ixvelor.sfim.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.task.ContextTask;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.meeting.model.TaskDetailBean;
import com.ixvelor.sfim.session.model.extension.TaskAttachment;

import java.text.SimpleDateFormat;

public class TaskRightViewHolder extends MsgViewHolder {

    private TextView titleView;
    private TextView contentText;
    private RelativeLayout wholeItemLayout;

    @Override
    protected void bind(Object data) {
        super.bind(data);
        IMMessage message = item.getMessage();
        TaskAttachment taskAttachment = (TaskAttachment) message.getAttachment();
        final TaskDetailBean taskDetailBean = taskAttachment.getValue();
        titleView.setText(taskDetailBean.getTaskTitle());
        contentText.setText(buildTaskInfo(taskDetailBean));

        //点击整个item
        wholeItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                    // In selection mode this return skips the analytics event and the ContextTask.
                    return;
                }

                Analytics.onEventParam("task_vew", "src", "fr_chat");
                new ContextTask(context, taskDetailBean.getTaskID()).execute();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.task_message_view_right_item;
    }

    @Override
    protected void init() {
        super.init();
        titleView = (TextView) rootView.findViewById(R.id.tv_task_title);
        contentText = (TextView) rootView.findViewById(R.id.tv_task_content);
        wholeItemLayout = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
        // The card layout becomes contentView, which is the view bind attaches the navigating
        // click listener to.
        this.contentView = rootView.findViewById(R.id.ll_task_view);
    }

    /**
     * Each call creates its own SimpleDateFormat, so no formatter state is shared between
     * bindings. The pattern shows no year and uses the device's default time zone and locale.
     */
    private String buildTaskInfo(TaskDetailBean taskDetailBean) {
        SimpleDateFormat format = new SimpleDateFormat("M月d日 H:mm");
        StringBuffer buffer = new StringBuffer();
        buffer.append(context.getString(R.string.task_operator)).append("：").append(BuddyManager.getInstance().getDisplayName(taskDetailBean.getTaskExecutorAccount())).append("\n");
        // A null or empty start time skips the whole start-time entry instead of throwing, unlike
        // the end time below.
        if (!TextUtils.isEmpty(taskDetailBean.getTaskBeginTime())) {
            buffer.append(context.getString(R.string.task_begin_time)).append("：").append(format.format(Long.parseLong(taskDetailBean.getTaskBeginTime())));
        }
        buffer.append("\n");
        // getTaskEndTime must hold epoch milliseconds as digits; anything else throws
        // NumberFormatException out of bind.
        buffer.append(context.getString(R.string.task_end_time)).append("：").append(format.format(Long.parseLong(taskDetailBean.getTaskEndTime())));
        return StringUtil.processText(buffer.toString());
    }

    @Override
    protected int getSide() {
        return 1;
    }
}
