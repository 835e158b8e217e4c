package com.ixvelor.sfim.notification.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.notification.model.NotificationClassifyBean;

import java.util.List;

/**
 * Description：通知分类列表页面适配器
 */
public class NotificationClassifyAdapter extends RecyclerView.Adapter {

    /**
     * Adapter for the notification category list. The list is held by reference, so a caller that
     * changes it must notify this adapter before the next layout.
     */
    private OnClassifyItemListener listener;
    private List<NotificationClassifyBean> classifies;
    private Context context;

    public NotificationClassifyAdapter(Context context, List<NotificationClassifyBean> classifies, OnClassifyItemListener listener) {
        super();
        this.context = context;
        this.classifies = classifies;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, but onBindViewHolder does not check for null, so a null
        // list is only safe while the count stays zero.
        if(classifies == null) {
            return 0;
        }
        return classifies.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ClassifyViewHolder viewHolder = (ClassifyViewHolder)holder;

        NotificationClassifyBean bean = classifies.get(position);
        // 头像加载
        PickerImageLoader.loadInformationIcon(bean.getHeadImage(), viewHolder.headImage);
        viewHolder.contentView.setText(bean.getLastMessage());
        viewHolder.nameView.setText(bean.getTypeName());
        viewHolder.timeView.setText(TimeUtils.formatTime(bean.getLastMessageTime()));
        viewHolder.unreadView.setVisibility(bean.isUnread()?View.VISIBLE:View.GONE);
        // Both branches set the background so a recycled pinned row never keeps the sticky
        // drawable after binding a row that is not pinned.
        if(bean.isTop()) {
            viewHolder.itemView.setBackgroundResource(R.drawable.list_item_bg_sticky_selecter);
        } else {
            viewHolder.itemView.setBackgroundResource(R.drawable.list_item_bg_selecter);
        }

        // The listener captures the bind-time position. A row that moves without being re-bound
        // reports its old index, so callers should refresh after reordering the list.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onItemClick(position);
            }
        });
        // Returning false leaves the long press unconsumed, so the view's normal long-click
        // handling still runs after the listener.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener != null) listener.onItemLongClick(position);
                return false;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Inflated with a null parent, so layout params declared on the item root are not applied.
        // The row uses the RecyclerView's default params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification_classify, null);
        return new ClassifyViewHolder(view);
    }

    class ClassifyViewHolder extends RecyclerView.ViewHolder {

        XCRoundImageView headImage;
        TextView timeView;
        TextView nameView;
        TextView contentView;
        ImageView unreadView;

        public ClassifyViewHolder(View itemView) {
            super(itemView);
            headImage = (XCRoundImageView) itemView.findViewById(R.id.iv_notification_classify_head);
            timeView = (TextView) itemView.findViewById(R.id.tv_notification_classify_time);
            nameView = (TextView) itemView.findViewById(R.id.tv_notification_classify_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_notification_classify_content);
            unreadView = (ImageView) itemView.findViewById(R.id.iv_notification_classify_unread);
        }
    }

    /**
     * Positions passed here are adapter indices into the list handed to the constructor.
     */
    public interface OnClassifyItemListener {

        void onItemClick(int position);
        void onItemLongClick(int position);
    }

}
