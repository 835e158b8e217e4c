/*
 * Shows TaskRecorderBean entries as rows with an icon, content text and time. getView reuses a
 * recycled row when one is given and finds its children through ViewFinder.findViewCached. It sets
 * all three views on every call, so nothing carries over from a row's previous entry. The adapter
 * registers no click handling.
 */
package com.ixvelor.sfim.meeting.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.meeting.item.ViewFinder;
import com.ixvelor.sfim.meeting.model.TaskRecorderBean;

import java.util.List;

public class TaskRecorderAdapter extends BaseAdapter {

    /**
     * May be null for getCount, which then reports zero rows.
     */
    private List<TaskRecorderBean> recorders;

    public TaskRecorderAdapter(List<TaskRecorderBean> recorders) {
        this.recorders = recorders;
    }

    @Override
    public int getCount() {
        return recorders != null ? recorders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return recorders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(NimApplication.getInstance()).inflate(R.layout.task_recorder_item,
                    parent, false);
        }

        TaskRecorderBean recorderBean = recorders.get(position);

        ImageView iconView = (ImageView) ViewFinder.findViewCached(convertView, R.id.iv_recorder_icon);
        TextView contentView = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_recorder_content);
        TextView timeView = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_recorder_time);

        // TextUtils.equals accepts null. Only a status of exactly "7" selects the create icon,
        // while null or any other value, even "07", selects the reply icon.
        int iconId = TextUtils.equals("7", recorderBean.getRecoderStatus()) ? R.drawable.ico_task_create :
                R.drawable.ico_task_reply;
        iconView.setImageResource(iconId);
        contentView.setText(recorderBean.getRecorderContent());
        timeView.setText(recorderBean.getRecorderTime());

        return convertView;
    }
}
