/*
 * Collects a new company's name, industry, scale and optional invited members, submits them, then
 * switches the account to the returned user. Industry options are fetched on the first tap and
 * shown in a bottom popup wheel. Scale comes back from SelectCompanyScaleActivity under request
 * 101, and members come back from InvitingMembersActivity under request 102. The members list
 * starts with a placeholder at index 0 that has no mobile and draws the "add" tile; submission
 * sends the entries after it. When started from registration, the back button is hidden and a skip
 * button is shown, and both skipping and a successful create pass toMainIntent on to MainActivity.
 */
package com.ixvelor.sfim.company.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.ui.picker.wheelpicker.WheelPicker;
import com.ixvelor.sfim.company.model.CompanyConfigInfo;
import com.ixvelor.sfim.company.model.CompanyMemberInfo;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.xcbean.MeBean;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.GenericActivity;
import evvirel.commons.ui.adapterview.GenericAdapter;
import evvirel.commons.ui.adapterview.ItemViewAdapter;

public class CreateCompanyActivity extends TActionBarActivity {

    /**
     * Anchor view for showing the industry popup at the bottom of the window.
     */
    private View rootView;
    private EditText companyNameEdit;
    private TextView industryText;
    /**
     * Stays null until loadIndustries succeeds; selectedIndustryIndex indexes into this list.
     */
    private List<CompanyConfigInfo> industryConfigs;
    private PopupWindow industryPopup;
    private TextView scaleText;
    private List<CompanyMemberInfo> members;
    private GenericAdapter memberAdapter;
    /**
     * -1 means no industry confirmed yet, which validateInput rejects.
     */
    private int selectedIndustryIndex = -1;
    /**
     * Holds the id of the scale returned under request 101; -1 means none chosen.
     */
    private long selectedScaleId = -1;
    private boolean fromRegister;
    /**
     * Null unless the launcher passed fromRegister true with a non-null intent, because start only
     * adds the extra in that case.
     */
    private Intent toMainIntent;
    private ApiRequests apiHelper;

    private void initViews() {

        setTitle(R.string.create_company_title);

        Intent intent = getIntent();
        fromRegister = intent.getBooleanExtra("KEY_FROM_REGISTER", false);
        toMainIntent = intent.getParcelableExtra("KEY_TO_MAIN_INTENT");

        if (fromRegister) {
            setShowActionBarBackBtn(false);
        }

        rootView = findViewById(R.id.root_layout);

        companyNameEdit = (EditText) findViewById(R.id.company_name);
        // Deferred with post so the keyboard request runs after the field is attached to the
        // window, where showSoftInput can take effect.
        companyNameEdit.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(companyNameEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        industryText = (TextView) findViewById(R.id.company_industry);
        View industryLayout = findViewById(R.id.industry_layout);
        industryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIndustryPicker();
            }
        });

        scaleText = (TextView) findViewById(R.id.company_scale);
        View scaleLayout = findViewById(R.id.scale_layout);
        scaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 is matched in onActivityResult to read the "scale" extra.
                SelectCompanyScaleActivity.startForResult(CreateCompanyActivity.this, 101);
            }
        });

        final GridView memberGridView = (GridView) findViewById(R.id.member_grid_view);
        members = new ArrayList<>();
        // Placeholder with an empty mobile; the click handler and bindView both treat an empty
        // mobile as the "add" tile, and submitCompany skips index 0.
        final CompanyMemberInfo add = new CompanyMemberInfo();
        members.add(add);
        memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CompanyMemberInfo memberInfo = members.get(position);
                // Only the placeholder reacts to taps; tapping an already added member does
                // nothing.
                if (TextUtils.isEmpty(memberInfo.mobile)) { // Add member
                    Analytics.onEventParam("invite_user", "src", "first_invite_user");
                    // Request code 102 is matched in onActivityResult to read "member_info_list".
                    InvitingMembersActivity.start(CreateCompanyActivity.this, 102);
                }
            }
        });
        memberAdapter = new GenericAdapter<>(this, members, new ItemViewAdapter<CompanyMemberInfo>() {
            @Override
            public View createView(Context context, int position, CompanyMemberInfo companyMemberInfo) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View view;

                view = inflater.inflate(R.layout.item_create_company_company_member, null);
                XCRoundImageView icon = (XCRoundImageView) view.findViewById(R.id.icon);
                TextView name = (TextView) view.findViewById(R.id.name);

                // The holder keeps the icon at index 0 and the name at index 1; bindView reads
                // them back in that order.
                view.setTag(new ItemViewAdapter.ViewHolder(icon, name));
                return view;
            }

            @Override
            public void bindView(Context context, int position, View view, CompanyMemberInfo companyMemberInfo) {
                ItemViewAdapter.ViewHolder holder = (ItemViewAdapter.ViewHolder) view.getTag();
                View[] subViews = holder.getViews();
                XCRoundImageView icon = (XCRoundImageView) subViews[0];
                TextView name = (TextView) subViews[1];

                String text;
                if (TextUtils.isEmpty(companyMemberInfo.mobile)) {
                    icon.setImageResource(R.drawable.icon_invite_person);
                    text = getString(R.string.add);
                } else {
                    icon.setImageResource(R.drawable.avatar_def);
                    text = companyMemberInfo.name;
                }
                name.setText(text);
            }
        });
        memberGridView.setAdapter(memberAdapter);

        Button createBtn = (Button) findViewById(R.id.create_company);
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    submitCompany();
                }
            }
        });

        Button skipBtn = (Button) findViewById(R.id.skip);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without creating a company; toMainIntent may be null here when the
                // launcher gave none.
                MainActivity.startWithIntent(CreateCompanyActivity.this, toMainIntent);
                finish();
            }
        });
        // The skip button is only made visible here, so outside registration the user must create
        // or go back.
        if (fromRegister) {
            skipBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param context
     * @param fromRegister
     *         是否是从注册页面启动
     * @param toMainIntent
     *         注册成功后跳转到主页面的 MainActivity 参数
     */
    public static void start(Context context, boolean fromRegister, Intent toMainIntent) {
        Intent intent = new Intent(context, CreateCompanyActivity.class);
        intent.putExtra("KEY_FROM_REGISTER", fromRegister);
        // The main-page intent is attached only for the registration flow, so getParcelableExtra
        // in initViews returns null otherwise.
        if (fromRegister && toMainIntent != null) {
            intent.putExtra("KEY_TO_MAIN_INTENT", toMainIntent);
        }
        context.startActivity(intent);
    }

    /**
     * Runs after a successful create; the loading dialog shown by submitCompany stays up until the
     * account switch reports back, and both outcomes dismiss it and close this screen.
     */
    private void handleCreateResult(BaseEntity<MeBean> result) {

        // 发送刷新广播
        GenericActivity.sendRefreshBroadcast(this, "CREATE_COMPANY", null);

        // 切换账户
        AccountManager.switchAccount(this, result.obj, false, new AccountManager.SwitchCallback() {
            @Override
            public void onSuccess() {

                LoadingDialog.dismiss();
                // Only the registration flow opens MainActivity; otherwise finishing returns to
                // whatever screen launched this one.
                if (fromRegister) {
                    MainActivity.startWithIntent(CreateCompanyActivity.this, toMainIntent);
                }
                finish();
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Checks name, then industry, then scale, stopping at the first failure with its own toast;
     * the name is not trimmed.
     */
    private boolean validateInput() {

        String companyName = companyNameEdit.getText().toString();
        if (TextUtils.isEmpty(companyName)) {
            CommonHelper.showToast(this, R.string.create_company_company_name_empty_hint);
            return false;
        }

        String industry = industryText.getText().toString();
        // Both the shown text and the stored index must be set, since the text comes from the
        // popup's confirm and the index drives the submitted id.
        if (TextUtils.isEmpty(industry) || selectedIndustryIndex == -1) {
            CommonHelper.showToast(this, R.string.create_company_industry_empty_hint);
            return false;
        }

        String scale = scaleText.getText().toString();
        if (TextUtils.isEmpty(scale) || selectedScaleId == -1) {
            CommonHelper.showToast(this, R.string.create_company_scale_empty_hint);
            return false;
        }
        return true;
    }

    private void submitCompany() {

        String companyName = companyNameEdit.getText().toString();
        // Drops the placeholder at index 0; with no invited members the list is 1 long and
        // subList(1, 1) gives an empty list. The result is a view over members, not a copy.
        List<CompanyMemberInfo> companyMemberInfos = members.subList(1, members.size());
        LoadingDialog.show(this, getString(R.string.data_loading), false);
        // The industry id is looked up by the confirmed wheel index, for example index 2 sends
        // industryConfigs.get(2).id.
        apiHelper.createCompany(companyName, selectedScaleId, industryConfigs.get(selectedIndustryIndex).id, null,
                companyMemberInfos, new ResultCallback<BaseEntity<MeBean>>() {
                    @Override
                    public void onSuccess(BaseEntity<MeBean> result) {

                        handleCreateResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        CommonHelper.showError(CreateCompanyActivity.this, e);
                    }
                });
    }

    /**
     * On the first tap the popup is null, so this starts a load; the load's success builds the
     * popup and calls this method again. The isShowing check stops a second show if the callback
     * already showed it before this returns.
     */
    private void showIndustryPicker() {

        if (industryPopup == null) {
            loadIndustries();
        }

        if (industryPopup != null && !industryPopup.isShowing()) {
            industryPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Fetches the TRADE config list under a loading dialog; only success with a non-empty list
     * builds and shows the picker.
     */
    private void loadIndustries() {

        LoadingDialog.show(this, getString(R.string.data_loading), false);
        apiHelper.getCompanyConfig(CompanyConfigInfo.CompanyConfigType.TRADE, new ResultCallback<BaseEntity<List<CompanyConfigInfo>>>() {
            @Override
            public void onSuccess(BaseEntity<List<CompanyConfigInfo>> result) {
                LoadingDialog.dismiss();
                industryConfigs = result.obj;
                // A null or empty list leaves industryPopup null, so the next tap on the industry
                // row tries the load again.
                if (industryConfigs == null || industryConfigs.isEmpty()) {
                    CommonHelper.showToast(CreateCompanyActivity.this, R.string.create_company_industry_empty_hint);
                    return;
                }
                initIndustryPicker();
                showIndustryPicker();
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                CommonHelper.showError(CreateCompanyActivity.this, e);
            }
        });
    }

    private void initIndustryPicker() {

        // Built only once; requires industryConfigs to be loaded, since the wheel entries come
        // from it.
        if (industryPopup == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View contentView = inflater.inflate(R.layout.view_industry_picker, null);
            TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (industryPopup != null && industryPopup.isShowing()) {
                        industryPopup.dismiss();
                    }
                }
            });
            final WheelPicker wheelPicker = (WheelPicker) contentView.findViewById(R.id.industry_picker);
            TextView confirm = (TextView) contentView.findViewById(R.id.confirm);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wheel value is used as an index into industryConfigs, which works
                    // because the wheel data below is built from that list in the same order.
                    selectedIndustryIndex = wheelPicker.getValue();
                    industryText.setText(industryConfigs.get(selectedIndustryIndex).configName);
                    if (industryPopup != null && industryPopup.isShowing()) {
                        industryPopup.dismiss();
                    }
                }
            });
            List<String> data = new ArrayList<>();
            for (CompanyConfigInfo item : industryConfigs) {
                data.add(item.configName);
            }
            wheelPicker.setData(data);

            // Full-screen and focusable (the last constructor argument), so the popup takes
            // touches and focus while shown.
            industryPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed child screens change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 101:
                // Both the extra's presence and a non-null value are required before the scale
                // text and id are updated together.
                if (data != null && data.hasExtra("scale")) {
                    CompanyConfigInfo scale = (CompanyConfigInfo) data.getSerializableExtra("scale");
                    if (scale == null) {
                        return;
                    }
                    scaleText.setText(scale.configName);
                    selectedScaleId = scale.id;
                }
                break;
            case 102:
                if (data != null && data.hasExtra("member_info_list")) {
                    List<CompanyMemberInfo> members = (List<CompanyMemberInfo>) data.getSerializableExtra("member_info_list");
                    // Duplicates are skipped using contains, which relies on CompanyMemberInfo's
                    // equals; new members are appended after the placeholder.
                    for (CompanyMemberInfo member : members) {
                        if (!this.members.contains(member)) {
                            this.members.add(member);
                        }
                    }
                    // The adapter is refreshed with the same list so the grid draws the appended
                    // members.
                    memberAdapter.replaceItems(this.members);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_company);

        // Created before initViews so the click handlers that load industries and submit the
        // company can use it.
        apiHelper = new ApiRequests(this);

        initViews();
    }
}
