/*
 * Binds address beans to rows for picking one address and reports a tapped row's position to an
 * OnAddressSelectListener. The list is the caller's own instance, so the caller changes it and
 * then notifies the adapter. Each row shows the name, the mobile number and one line joining
 * province, city, area and detailed address with no separators.
 */
package com.ixvelor.sfim.address.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.address.model.MyAddressBean;

import java.util.List;

public class AddressSelectAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<MyAddressBean> addresses;
    private OnAddressSelectListener listener;

    public AddressSelectAdapter(Context context, List<MyAddressBean> addresses, OnAddressSelectListener listener){
        this.context = context;
        this.addresses = addresses;
        this.listener =listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so nothing is bound.
        return addresses==null?0:addresses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AddressViewHolder addressViewHolder = (AddressViewHolder)holder;
        final MyAddressBean bean = addresses.get(position);
        addressViewHolder.nameView.setText(bean.getName());
        addressViewHolder.mobileView.setText(bean.getMobile());
        String province = bean.getProvince();
        String city = bean.getCity();
        String area = bean.getArea();
        String detailAddr = bean.getDetailAddress();
        addressViewHolder.detailView.setText(province+city+area+detailAddr);
        // The click listener captures the position at bind time. The listener is optional, and
        // when it is null a tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onAddressSelected(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row is not attached here; the RecyclerView attaches it
        // later.
        View view = LayoutInflater.from(context).inflate(R.layout.address_select_item,null);
        return new AddressViewHolder(view);
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        TextView mobileView;
        TextView detailView;

        public AddressViewHolder(View view){
            super(view);
            nameView = (TextView)view.findViewById(R.id.address_select_name);
            mobileView = (TextView)view.findViewById(R.id.address_select_mobile);
            detailView = (TextView)view.findViewById(R.id.address_select_detailaddr);
        }
    }

    /**
     * Implemented by AddressSelectActivity, which turns the position into the selected bean.
     */
    public interface OnAddressSelectListener{
        public void onAddressSelected(int selectedPosition);
    }
}
