/*
 * Lists TaskFeedBackBean entries. Each row shows the giver's avatar, name, feedback text and time,
 * plus a container of attached file rows. getView reuses recycled rows and finds its fields
 * through ViewFinder.findViewCached. On every bind it rebuilds the file container from scratch,
 * clearing it and inflating one view per TaskFileBean through createFileView. Tapping a file view
 * passes that file's id, name and token to the OnFileClickListener given at construction.
 */
package com.ixvelor.sfim.meeting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.meeting.item.ViewFinder;
import com.ixvelor.sfim.meeting.model.TaskFeedBackBean;
import com.ixvelor.sfim.meeting.model.TaskFileBean;

import java.util.List;

public class TaskFeedbackAdapter extends BaseAdapter {

    /**
     * May be null for getCount, which then reports zero rows.
     */
    private List<TaskFeedBackBean> feedbacks;

    /**
     * Must be non-null by the time a file view is tapped, because createFileView's click handler
     * calls it directly.
     */
    private OnFileClickListener listener;

    public TaskFeedbackAdapter(List<TaskFeedBackBean> feedbacks, OnFileClickListener listener) {
        this.feedbacks = feedbacks;
        this.listener = listener;
    }

    /**
     * Builds one standalone file row for the feedback container; each call inflates a new view, so
     * file rows are never recycled.
     */
    private View createFileView(final TaskFileBean fileBean) {
        // Inflated with a null parent, so the layout's root params are dropped and the container
        // applies its own defaults on addView.
        View convertView = LayoutInflater.from(NimApplication.getInstance()).inflate(R.layout.task_file_item, null);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_task_file_name);
        nameView.setText(fileBean.getFileName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFileClick(fileBean.getFileID(), fileBean.getFileName(), fileBean.getFileToken());
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return feedbacks != null ? feedbacks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return feedbacks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(NimApplication.getInstance()).inflate(R.layout.task_feedback_item,
                    parent, false);
        }

        TaskFeedBackBean feedBackBean = feedbacks.get(position);

        LinearLayout layout_feedback_main = (LinearLayout) ViewFinder.findViewCached(convertView, R.id.layout_feedback_main);
        XCRoundImageView headImgView = (XCRoundImageView) ViewFinder.findViewCached(convertView, R.id.riv_feedback_head_img);
        // The account string must be numeric, since Long.parseLong throws on null or non-numeric
        // text. The parsed value keys both the avatar load and the buddy lookup.
        long account = Long.parseLong(feedBackBean.getFeedBackPeopleAccount());
        PickerImageLoader.loadAvatar(account, headImgView);
        Buddy buddy = BuddyManager.getInstance().getBuddy(account);
        // The leave marker and its text size are set only when BuddyManager knows the account.
        if (buddy != null) {
            headImgView.setLeaveOffice(buddy.isLeaved());
            headImgView.setLeaveOfficeTextSize(22);
        }

        TextView nameView = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_feedback_name);
        nameView.setText(feedBackBean.getFeedBackName());
        TextView contentView = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_feedback_content);
        contentView.setText(feedBackBean.getFeedBack());
        TextView timeView = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_feedback_time);
        timeView.setText(feedBackBean.getFeedBackTime());

        // Cleared first because a recycled row still holds the file views of the feedback it
        // showed before; without this, file rows would pile up across binds.
        layout_feedback_main.removeAllViews();
        List<TaskFileBean> files = feedBackBean.getFeedBackFiles();
        // Two files add two views in list order. A null or empty list hides the container with
        // GONE so it takes no space.
        if (files != null && files.size() > 0) {
            layout_feedback_main.setVisibility(View.VISIBLE);
            for (int i = 0, size = files.size(); i < size; i++) {
                View fileView = createFileView(files.get(i));
                layout_feedback_main.addView(fileView);
            }
        } else {
            layout_feedback_main.setVisibility(View.GONE);
        }

        return convertView;
    }

    public interface OnFileClickListener {

        void onFileClick(String fileId, String fileName, String token);
    }
}
