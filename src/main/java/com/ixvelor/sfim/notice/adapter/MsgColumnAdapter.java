package com.ixvelor.sfim.notice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.greendao.bean.MsgColumn;
import com.ixvelor.sfim.notice.presenter.NoticePresent;

import java.util.List;

import evvirel.commons.util.Logger2;

public class MsgColumnAdapter extends BaseAdapter {

    private static final String TAG = MsgColumnAdapter.class.getSimpleName();
    public List<MsgColumn> mData;
    private LayoutInflater mLayoutInflater;
    private NoticePresent mPresent;
    public MsgColumnAdapter(Context context, List<MsgColumn> data, NoticePresent result) {
        this.mData = data;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mPresent = result;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        try {
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mLayoutInflater.inflate(R.layout.item_find_columns, null, false);
                holder = new ViewHolder();
                holder.tv = (TextView) convertView.findViewById(R.id.tv_column);
                holder.unRead = (TextView) convertView.findViewById(R.id.unread_column);
                holder.unReadBg = (ImageView) convertView.findViewById(R.id.unread_column_bg);
                convertView.setTag(holder);
            }
            holder.tv.setText(mData.get(position).getName());
            int number = mPresent.getUnReadNumb(mData.get(position).getCode());
            if(number<1){
                holder.unRead.setVisibility(View.INVISIBLE);
                holder.unReadBg.setVisibility(View.INVISIBLE);
            }else{
                holder.unRead.setVisibility(View.VISIBLE);
                holder.unReadBg.setVisibility(View.VISIBLE);
                holder.unRead.setText(String.valueOf(number));
            }
        } catch (Exception e) {
            Logger2.error(MsgColumnAdapter.class,"Exceptino.",e);
        }
        return convertView;
    }
    class ViewHolder{
        TextView tv;
        TextView unRead;
        ImageView unReadBg;
    }
}
