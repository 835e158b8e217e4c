/*
 * Shows notification categories in a ListView, each with its name and an on/off switch image taken
 * from isReceiveNotice. Views are recycled through a holder stored as the view's tag. Tapping the
 * switch only reports the position to ReceiveSettingListener. The adapter never changes a bean, so
 * the listener must update it and refresh the list before the image changes.
 */
package com.ixvelor.sfim.notification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.notification.model.NotificationClassifyBean;

import java.util.List;

/**
 * Description：通知接收设置页面展示
 */
public class ReceiveSettingAdapter extends BaseAdapter {

    private Context context;
    private List<NotificationClassifyBean> classifies;
    private ReceiveSettingListener listener;

    public ReceiveSettingAdapter(Context context, List<NotificationClassifyBean> classifies, ReceiveSettingListener listener) {
        super();
        this.context = context;
        this.classifies = classifies;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never called and its unchecked get is not
        // reached.
        if(classifies == null) {
            return 0;
        }
        return classifies.size();
    }

    @Override
    public Object getItem(int position) {
        if(classifies == null) {
            return null;
        }
        return classifies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReceiveSettingViewHolder viewHolder;
        NotificationClassifyBean classify = classifies.get(position);
        if(convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_notification_receive_setting, parent, false);
            // 构造时已通过setTag绑定到convertView
            viewHolder = new ReceiveSettingViewHolder(convertView);
        } else {
            // The tag is always a holder here, because every inflated view gets one in the holder
            // constructor.
            viewHolder = (ReceiveSettingViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(classify.getTypeName());
        // 分类接收开关状态
        viewHolder.toggleButton.setBackgroundResource(classify.isReceiveNotice()? R.drawable.ios_switch_on: R.drawable.ios_switch_off);
        // A new listener is set on every bind so a recycled view reports its current position and
        // not the one it was first created for.
        viewHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onItemClick(position);
            }
        });

        return convertView;
    }

    static class ReceiveSettingViewHolder {

        TextView nameView;
        ImageButton toggleButton;

        public ReceiveSettingViewHolder(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.tv_classify_name);
            toggleButton = (ImageButton) itemView.findViewById(R.id.ib_toggle);
            // Storing the holder as the tag lets getView reuse the found views without calling
            // findViewById again.
            itemView.setTag(this);
        }
    }

    public interface ReceiveSettingListener {

        void onItemClick(int position);
    }
}
