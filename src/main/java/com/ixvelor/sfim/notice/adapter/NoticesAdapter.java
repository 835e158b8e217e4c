package com.ixvelor.sfim.notice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.greendao.bean.Notices;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

// RecyclerView.Adapter的定义
public class NoticesAdapter extends RecyclerView.Adapter<NoticesAdapter.ViewHolder> {

    private static final String TAG = NoticesAdapter.class.getSimpleName();
    // 定义数据集
    public List<Notices> dataList;
    private MyItemClickListener mItemClickListener;
    private MyItemLongClickListener mItemLongClickListener;
    private Context mContext;
    public NoticesAdapter(Context context) {
        this.mContext = context;
        dataList = new ArrayList<>();
    }

    public static String getFormatterDate(long value){
        String format = "yyyy-MM-dd";
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date = new Date(value);
        return formatter.format(date);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void hasRead(int position) {
        dataList.get(position).setIsread(true);
        notifyItemChanged(position);
    }

    //在这个方法中将数据源的数据与ViewHolder的视图绑定
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            holder.title.setText(dataList.get(position).getTitle());
            holder.date.setText(getFormatterDate(dataList.get(position).getTimeStamp()));
            holder.content.setText(showContent(dataList.get(position).getContent(), holder.content.getTextSize()));
            holder.flag.setVisibility(View.INVISIBLE);
            if (dataList.get(position).getFlag() == 1) {
                holder.flag.setVisibility(View.VISIBLE);
            }
            //"添加未读标签"
            holder.title.setTextColor(mContext.getResources().getColor(android.R.color.background_dark));
            holder.unreadtip.setVisibility(View.VISIBLE);
            if (dataList.get(position).getIsread()!=null&&dataList.get(position).getIsread()) {
                holder.title.setTextColor(mContext.getResources().getColor(android.R.color.darker_gray));
                holder.unreadtip.setVisibility(View.GONE);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG,e.getMessage());
        }
    }

    //创建新的View，并把它传递给ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 声明View的对象，View是所有Android可视组件的超类
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_notice, parent, false);
        return new ViewHolder(view,mItemClickListener,mItemLongClickListener);
    }

    //清除某一个item
    public void remove(int position) {
        dataList.remove(position);
        notifyItemRemoved(position);
    }
    //清楚全部的item数据
    public void removeAll(){
        dataList.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        this.mItemClickListener = listener;
    }
    public void setOnItemLongClickListener(MyItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }

    /**
     * 自定义接口，用于回调单击事件
     */
    public interface MyItemClickListener {
        void onItemClick(View view, int postion);
    }
    /**
     * 自定义接口，用于回调长按点击事件
     */
    public interface MyItemLongClickListener {
        void onItemLongClick(View view,int postion);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener,View.OnLongClickListener{
        public TextView title;
        public TextView date;
        public TextView content;
        public ImageView flag;
        public ImageView unreadtip;
        //将定义的单击时间和长按事件进行引用
        private MyItemClickListener mListener;
        private MyItemLongClickListener mLongClickListener;

        public ViewHolder(View view,MyItemClickListener listener,MyItemLongClickListener longClickListener) {
            super(view);
            this.mListener = listener;
            this.mLongClickListener = longClickListener;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            title = (TextView) view.findViewById(R.id.title);
            date = (TextView) view.findViewById(R.id.date);
            content = (TextView) view.findViewById(R.id.content);
            flag = (ImageView) view.findViewById(R.id.flag);
            unreadtip = (ImageView) view.findViewById(R.id.notice_unread_tip);
        }

        @Override
        public void onClick(View v) {
            if(mListener!=null){
                mListener.onItemClick(v,getPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener!=null){
                mLongClickListener.onItemLongClick(v,getPosition());
            }
            return true;
        }
    }

    public String showContent(String content, float textSize) {
        if (content != null) {
            content = content.trim();
            //按屏幕宽度估算可显示的字数
            int realLen = ScreenUtil.getScreenWidth()/(int)textSize+4;
            if (content.length() < realLen) {
                return content;
            } else {
                return content.substring(0, realLen) + "...";
            }
        }
        return "";
    }
}
