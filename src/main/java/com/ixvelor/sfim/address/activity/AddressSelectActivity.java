/*
 * Shows the user's saved addresses and returns the one tapped to the calling activity as a result.
 * The list is loaded through AddressListRequest, and its AddressListEvent reply replaces the
 * contents of the list the adapter shares. An AddressRefreshEvent, posted after an address is
 * saved in AddressEditActivity, triggers a reload. A tapped row reaches onAddressSelected through
 * the adapter's callback, which returns the bean under "addressBean" with RESULT_OK; back returns
 * RESULT_CANCELED.
 */
package com.ixvelor.sfim.address.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.address.adapter.AddressSelectAdapter;
import com.ixvelor.sfim.address.model.MyAddressBean;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.address.AddressListEvent;
import com.ixvelor.sfim.common.eventbus.address.AddressRefreshEvent;
import com.ixvelor.sfim.common.http.request.address.AddressListRequest;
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
public class AddressSelectActivity extends TActionBarActivity implements AddressSelectAdapter.OnAddressSelectListener {

    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced, which keeps the adapter in sync.
     */
    private List<MyAddressBean> addresses;
    private RecyclerView addressList;
    private AddressSelectAdapter adapter;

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
        adapter = new AddressSelectAdapter(this,addresses,this);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        addressList.setLayoutManager(layoutManager);
        addressList.setAdapter(adapter);
        // Adds a divider of size 1 between rows, along the layout manager's orientation.
        RecyclerView.ItemDecoration itemDecoration = new ListDividerDecoration(this,layoutManager.getOrientation());
        ((ListDividerDecoration)itemDecoration).setDividerSize(1);
        addressList.addItemDecoration(itemDecoration);
    }

    private void setupAddButton(){
        ImageView addButton = ActionBarRightViews.addRightImageView(this, R.drawable.actionbar_add_selector);
        addButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // An address saved there comes back as AddressRefreshEvent, which reloads this
                // list.
                AddressEditActivity.start(AddressSelectActivity.this);
            }
        });
    }

    private void loadAddresses(){
        LoadingDialog.show(this, null);
        new AddressListRequest().execute();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Dismisses the dialog shown by loadAddresses. On failure the list keeps its previous rows,
     * and the event's selectedId is shown as the message.
     */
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
     * The position comes from the adapter's bound row and indexes the same shared list, so the
     * returned bean is the one that was displayed.
     */
    @Override
    public void onAddressSelected(int selectedPosition) {
        Intent intent = new Intent();
        intent.putExtra("addressBean", addresses.get(selectedPosition));
        setResult(RESULT_OK, intent);
        finish();
    }
}
