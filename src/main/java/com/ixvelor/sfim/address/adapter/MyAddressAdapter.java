/*
 * Binds address beans to rows that show contact details, a default marker, and edit and delete
 * actions. The rows do no work themselves: each tap passes the row position to the
 * MyAddressActionListener, which changes the shared list and calls notifyDataSetChanged to rebind.
 * The marker image is chosen on every bind from isDefault, so it follows whatever the listener set
 * in the beans.
 */
package com.ixvelor.sfim.address.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.address.model.MyAddressBean;

import java.util.List;

public class MyAddressAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<MyAddressBean> addresses;
    private MyAddressActionListener listener;

    public MyAddressAdapter(Context context,List<MyAddressBean> addresses,MyAddressActionListener listener){
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return addresses==null?0:addresses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyAddressViewHolder addressViewHolder = (MyAddressViewHolder)holder;
        final MyAddressBean myAddressBean = addresses.get(position);
        addressViewHolder.nameView.setText(myAddressBean.getName());
        addressViewHolder.mobileView.setText(myAddressBean.getMobile());
        String province = myAddressBean.getProvince();
        String city = myAddressBean.getCity();
        String area = myAddressBean.getArea();
        String detailAddr = myAddressBean.getDetailAddress();
        // The parts are joined with no separator: province "A", city "B", area "C" and detail "D"
        // show as "ABCD".
        addressViewHolder.detailView.setText(province+city+area+detailAddr);
        if(myAddressBean.isDefault())
            addressViewHolder.radioView.setImageResource(R.drawable.g_checkbox_checked_green);
        else
            addressViewHolder.radioView.setImageResource(R.drawable.g_checkbox_unchecked);
        // The listener is called without a null check, so a non-null listener must be passed to
        // the constructor.
        addressViewHolder.radioView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. After a delete, notifyDataSetChanged
                // rebinds the rows, so the captured positions match the list again.
                listener.onSetDefault(position);
            }
        });
        addressViewHolder.editView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onEdit(position);
            }
        });
        addressViewHolder.deleteView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onDelete(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_address_item, null);
        return new MyAddressViewHolder(view);
    }

    private class MyAddressViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        TextView mobileView;
        TextView detailView;
        ImageView radioView;
        TextView deleteView;
        TextView editView;
        public MyAddressViewHolder(View view){
            super(view);
            nameView = (TextView)view.findViewById(R.id.my_address_name);
            mobileView = (TextView)view.findViewById(R.id.my_address_mobile);
            detailView = (TextView)view.findViewById(R.id.my_address_detailaddr);
            radioView = (ImageView)view.findViewById(R.id.my_address_item_radio);
            deleteView = (TextView)view.findViewById(R.id.my_address_delete);
            editView = (TextView)view.findViewById(R.id.my_address_edit);
        }
    }

    /**
     * Each callback receives a position in the shared list. MyAddressActivity implements all three
     * by sending a server request.
     */
    public interface MyAddressActionListener{
        public void onSetDefault(int addressPosition);
        public void onEdit(int addressPosition);
        public void onDelete(int addressPosition);
    }
}
