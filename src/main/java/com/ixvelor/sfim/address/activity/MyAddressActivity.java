/*
 * Manages the user's address list: it loads the list, opens the editor to add or change an entry,
 * deletes entries and marks one as default. Adapter callbacks record the target row in
 * selectedPosition and send a request, and the matching EventBus reply then updates the shared
 * list in place and refreshes the adapter. NoticeEvent completes a delete, AddressSelectEvent a
 * set-default and AddressListEvent a load. An AddressRefreshEvent from the editor starts a new
 * load.
 */
package com.ixvelor.sfim.address.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.address.adapter.MyAddressAdapter;
import com.ixvelor.sfim.address.model.MyAddressBean;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.address.AddressListEvent;
import com.ixvelor.sfim.common.eventbus.address.AddressRefreshEvent;
import com.ixvelor.sfim.common.eventbus.address.AddressSelectEvent;
import com.ixvelor.sfim.common.eventbus.address.NoticeEvent;
import com.ixvelor.sfim.common.http.request.address.AddressListRequest;
import com.ixvelor.sfim.common.http.request.address.DeleteAddressRequest;
import com.ixvelor.sfim.common.http.request.address.SetDefaultAddressRequest;
import com.ixvelor.sfim.common.ui.decoration.ListDividerDecoration;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表界面
 */
public class MyAddressActivity extends TActionBarActivity implements MyAddressAdapter.MyAddressActionListener{

	private List<MyAddressBean> addresses;
	private RecyclerView addressList;
	private MyAddressAdapter adapter;
	/**
	 * Row index of the pending delete or set-default. It must be set before the request is sent,
	 * because the reply handlers read it, and a second action before the reply overwrites it.
	 */
	private int selectedPosition;

	public static void start(Context context){
		context.startActivity(new Intent(context, MyAddressActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaddress);
		EventBus.getDefault().register(this);
		bindViews();
		setupList();
		setupAddButton();
		loadAddresses();
	}
	
	private void bindViews(){
		addressList = (RecyclerView)findViewById(R.id.myaddress_recycle);
	}
	
	private void setupList(){
		addresses  = new ArrayList<MyAddressBean>();
		adapter = new MyAddressAdapter(this,addresses,this);
		LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
		addressList.setLayoutManager(layoutManager);
		addressList.setAdapter(adapter);
		RecyclerView.ItemDecoration itemDecoration = new ListDividerDecoration(this,layoutManager.getOrientation());
		((ListDividerDecoration)itemDecoration).setDividerSize(1);
		addressList.addItemDecoration(itemDecoration);
	}
	
	private void setupAddButton(){
		ImageView addButton = ActionBarRightViews.addRightImageView(this, R.drawable.actionbar_add_selector);
		addButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AddressEditActivity.start(MyAddressActivity.this);
			}
		});
	}
	
	private void loadAddresses(){
		LoadingDialog.show(this, null);
		new AddressListRequest().execute();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * A successful delete removes the recorded row locally instead of reloading. For example,
	 * deleting row 2 of 5 leaves 4 rows, with the later ones shifted up.
	 */
	public void onEventMainThread(NoticeEvent event){
		LoadingDialog.dismiss();
		if(event.success) {
			addresses.remove(selectedPosition);
			adapter.notifyDataSetChanged();
		}
		else
			ToastUtil.show(this,event.notice);
	}

	public void onEventMainThread(AddressListEvent event){
		LoadingDialog.dismiss();
		if(event.success){
			addresses.clear();
			addresses.addAll(event.addresses);
			adapter.notifyDataSetChanged();
		}
		else
			ToastUtil.show(this,event.selectedId);
	}

	public void onEventMainThread(AddressRefreshEvent event){
		loadAddresses();
	}

	/**
	 * Mirrors the new default locally: only the recorded row is set to true and every other row is
	 * cleared, so at most one address shows as default.
	 */
	public void onEventMainThread(AddressSelectEvent event){
		LoadingDialog.dismiss();
		if(event.success){
			for(int i=0;i<addresses.size();i++){
				MyAddressBean address = addresses.get(i);
				if(i==selectedPosition)
					address.setDefault(true);
				else
					address.setDefault(false);
			}
			adapter.notifyDataSetChanged();
		}
		else
			ToastUtil.show(this,event.addressId);
	}

	@Override
	public void onSetDefault(int addressPosition) {
		if(addresses!=null){
			MyAddressBean address = addresses.get(addressPosition);
			if(!address.isDefault()) {
				selectedPosition = addressPosition;
				LoadingDialog.show(this, null);
				new SetDefaultAddressRequest(address.getAddressId()).execute();
			}
		}
	}

	@Override
	public void onEdit(int addressPosition) {
		// The editor posts AddressRefreshEvent after saving, which reloads this list.
		AddressEditActivity.startEdit(this,addresses.get(addressPosition));
	}

	@Override
	public void onDelete(int addressPosition) {
		selectedPosition = addressPosition;
		MyAddressBean address = addresses.get(addressPosition);
		LoadingDialog.show(this, null);
		new DeleteAddressRequest(address.getAddressId()).execute();
	}
}
