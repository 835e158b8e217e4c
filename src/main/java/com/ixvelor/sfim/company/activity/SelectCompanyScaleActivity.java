/*
 * Shows the company scale options fetched from the server and returns the one the user taps.
 * initViews sets up the list with an adapter that starts with no items and then starts the
 * request. A successful response fills the adapter, while an empty response shows the empty state
 * and an error shows the error state. Tapping a row puts that CompanyConfigInfo into the "scale"
 * extra with RESULT_OK and closes the screen.
 */
package com.ixvelor.sfim.company.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.DialogUtils;
import com.ixvelor.sfim.company.model.CompanyConfigInfo;

import java.io.Serializable;
import java.util.List;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.adapterview.GenericListAdapter;
import evvirel.commons.ui.adapterview.ItemViewAdapter;

/**
 * 选择公司规模
 */
public class SelectCompanyScaleActivity extends TActionBarActivity {
    /**
     * 启动页面
     */
    public static void startForResult(Activity context, int requestCode) {
        // The caller reads the chosen option from the "scale" extra in onActivityResult.
        context.startActivityForResult(new Intent(context, SelectCompanyScaleActivity.class), requestCode);
    }
    private ApiRequests companyConfigApi;

    private LoadingView loadingView;
    private GenericListAdapter scaleAdapter;
    /**
     * Null until the request succeeds. The adapter is built with this null value, so rows appear
     * only after setItems.
     */
    private List<CompanyConfigInfo> scales;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_company_scale);
        companyConfigApi = new ApiRequests(this);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.select_scale_title);
        loadingView = findViewById(R.id.loading_view);
        ListView scaleList = findViewById(R.id.scale_list);
        scaleAdapter = new GenericListAdapter<CompanyConfigInfo>(this, scales, new ItemViewAdapter<CompanyConfigInfo>() {
            @Override
            public View createView(Context context, int position, CompanyConfigInfo item) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_select_company_scale, null);
                TextView tv = itemView.findViewById(R.id.content);
                itemView.setTag(new ItemViewAdapter.ViewHolder(tv));
                return itemView;
            }

            @Override
            public void bindView(Context context, int position, View i_view, CompanyConfigInfo item) {
                TextView tv = (TextView) ((ItemViewAdapter.ViewHolder) i_view.getTag()).getViews()[0];
                tv.setText(item.configName);
            }
        });
        scaleList.setAdapter(scaleAdapter);
        scaleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // position indexes scales, the same list given to the adapter. The cast picks the
                // Serializable overload of putExtra.
                result.putExtra("scale", (Serializable) SelectCompanyScaleActivity.this.scales.get(position));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        // Called last, so scaleAdapter and loadingView already exist when the callback uses them.
        loadScales();
    }

    private void loadScales() {
        DialogUtils.showLoadingDialog(this, getString(R.string.data_loading), false);
        companyConfigApi.getCompanyConfig(CompanyConfigInfo.CompanyConfigType.SCALE, new ResultCallback<BaseEntity<List<CompanyConfigInfo>>>() {
            @Override
            public void onSuccess(BaseEntity<List<CompanyConfigInfo>> boolReturn) {
                DialogUtils.cancelLoadingDialog();
                SelectCompanyScaleActivity.this.scales = boolReturn.obj;
                // A null or empty list shows the empty state; otherwise the list replaces the
                // adapter items.
                if (scales == null || scales.isEmpty()) {
                    loadingView.showEmpty();
                } else {
                    scaleAdapter.setItems(scales);
                    loadingView.showContent();
                }
            }

            @Override
            public void onError(Throwable ex) {
                DialogUtils.cancelLoadingDialog();
                // Shows the error state and a message built from the exception, and leaves the
                // list as it was.
                loadingView.showError();
                CommonHelper.showError(SelectCompanyScaleActivity.this, ex);
            }
        });
    }
}
