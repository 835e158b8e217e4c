/*
 * Shows the companies the signed-in user belongs to, other than the current one, and lets them
 * switch to one of them. onCreateView wires the views and then either shows a NoCompanyFragment
 * child, when there is no current company, or calls loadCompanies. loadCompanies passes each
 * result to onCompaniesLoaded, which fills the adapter; if the list is empty, it clears the
 * account's company fields and moves to the no-company state. bindRefreshTypes registers the
 * "corp_new_added" and "corp_new_clear" handlers, and onDestroyView sends "corp_new_clear" itself.
 * Each item's button calls switchCompany, which asks the server to change company and then hands
 * the returned account to AccountManager.switchAccount.
 */
package com.ixvelor.sfim.company.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.company.activity.CompanySettingActivity;
import com.ixvelor.sfim.company.model.CompanyInfo;
import com.ixvelor.sfim.main.fragment.NoCompanyFragment;
import com.ixvelor.sfim.xcbean.MeBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.GenericActivity;
import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.StateRestorable;
import evvirel.commons.ui.adapterview.GenericAdapter;
import evvirel.commons.ui.adapterview.ItemViewAdapter;
import evvirel.commons.ui.refreshable.RefreshableHeader;
import evvirel.commons.ui.refreshable.RefreshableLayout;
import evvirel.commons.ui.refreshable.RefreshableViews;
import evvirel.commons.util.Logger2;

public class SwitchCompanyFragment extends TFragment {

    /**
     * Created in onCreateView with this fragment and used for both the list request and the
     * change-company request.
     */
    private ApiRequests companyService;
    /**
     * The newly added company read from AppPreferences; bindItem shows the is_new marker only on
     * the item with the same companyId, and null hides every marker.
     */
    private CompanyInfo currentCompany;
    /**
     * Full list including the current company, copied before the current one is removed for
     * display; it stays null until a load returns a non-empty list.
     */
    private ArrayList<CompanyInfo> allCompanies;
    /**
     * Handle of the latest list request; it stays null when onCreateView takes the no-company
     * path, so the "corp_new_added" handler then reloads nothing.
     */
    private LifecycleTask.Handle loadRequest;

    // views
    private View noCompanyContainer;
    /**
     * Hidden by showNoCompany, which shows the fragment container in its place.
     */
    private View contentContainer;
    private TextView companyNameView;
    private RefreshableLayout refreshLayout;
    private LoadingView loadingView;
    private GenericAdapter<CompanyInfo> companyAdapter;

    /**
     * Maps refresh type keys, the same names passed to GenericActivity.sendRefreshBroadcast, to
     * the handlers that run for them.
     */
    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> map) {
        super.bindRefreshTypes(map);
        map.put("corp_new_added", new StateRestorable() {
            @Override
            public void restoreState(Bundle bundle) {
                currentCompany = AppPreferences.getNewCorpInfo(null);
                // A cancelled load is restarted directly; if the list is already on screen,
                // starting the pull-to-refresh runs loadCompanies through the refresh handler
                // instead.
                if (null != loadRequest && loadRequest.isCancelled()) {
                    loadCompanies();
                } else if (loadingView.isShowingContent()) {
                    refreshLayout.setRefresh(true);
                }
            }
        });
        map.put("corp_new_clear", new StateRestorable() {
            @Override
            public void restoreState(Bundle bundle) {
                currentCompany = null;
                // Rebinding every row hides all is_new markers, because currentCompany is now
                // null.
                companyAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((GenericFragmnetActivity) getActivity()).setTitle(R.string.switch_company);
        View contentView = inflater.inflate(R.layout.switch_company, container, false);
        companyService = new ApiRequests(this);
        currentCompany = AppPreferences.getNewCorpInfo(null);

        noCompanyContainer = contentView.findViewById(R.id.fragment_container);
        contentContainer = contentView.findViewById(R.id.content_container);
        companyNameView = (TextView) contentView.findViewById(R.id.current_company);
        refreshLayout = (RefreshableLayout) contentView.findViewById(R.id.refreshable_content);
        RefreshableHeader refreshHeader = (RefreshableHeader) contentView.findViewById(R.id.refreshable_header);
        loadingView = (LoadingView) contentView.findViewById(R.id.loading_view);
        ListView companies = (ListView) contentView.findViewById(R.id.company_list);

        // The header takes its name from the account rather than from the loaded list, so it shows
        // even before or without a load.
        companyNameView.setText(AccountManager.getCurrentUser().companyName);

        // The settings icon opens the company settings (invite, leave, delete) over all companies.
        View settingIcon = ActionBarRightViews.addRightImageView((GenericFragmnetActivity) getActivity(), R.drawable.title_icon_setting);
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompanySettingActivity.start(getActivity(), allCompanies);
            }
        });

        CommonHelper.styleRefreshHeader(refreshHeader);
        // Pull-to-refresh stays off until the first load ends; both the success and the error path
        // turn it back on.
        refreshLayout.setEnabled(false);
        refreshLayout.setHeaderHandler(refreshHeader);
        refreshLayout.setRefreshHandler(new RefreshableViews() {
            @Override
            protected void onRefresh(RefreshableLayout view) {
                loadCompanies();
            }
        });
        companyAdapter = createAdapter(inflater);
        companies.setAdapter(companyAdapter);
        companies.addFooterView(new View(getActivity()));

        // An id of -1 means the account has no current company, so no request is made.
        if (AccountManager.getCurrentCompanyId() == -1) {
            showNoCompany();
        } else {
            loadCompanies();
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the stored new-company info and broadcasting "corp_new_clear" makes other
        // screens drop their new-company markers as well.
        AppPreferences.removeNewCorpInfo();
        GenericActivity.sendRefreshBroadcast(getActivity(), "corp_new_clear", null);
        companyNameView = null;
        refreshLayout = null;
        loadingView = null;
        companyAdapter = null;
    }

    /**
     * Rows are built by createItemView and filled by bindItem; the position argument is ignored in
     * both.
     */
    private GenericAdapter<CompanyInfo> createAdapter(final LayoutInflater inflater) {
        return new GenericAdapter<>(getActivity(), new ItemViewAdapter<CompanyInfo>() {
            @Override
            public View createView(Context context, int i, CompanyInfo company) {
                return createItemView(inflater);
            }

            @Override
            public void bindView(Context context, int i, View view, CompanyInfo company) {
                bindItem(view, company);
            }
        });
    }

    /**
     * A request still in flight is cancelled before the new one replaces the handle.
     */
    private void loadCompanies() {
        // A handle that is already cancelled is not cancelled a second time.
        if (null != loadRequest && !loadRequest.isCancelled()) {
            loadRequest.cancel();
        }
        // On error, the refresh indicator stops and the error state replaces the loading view only
        // if no content was shown yet, so a failed refresh keeps the old list visible.
        loadRequest = companyService.getCompanyList(new ResultCallback<BaseEntity<List<CompanyInfo>>>() {

            @Override
            public void onSuccess(BaseEntity<List<CompanyInfo>> result) {
                onCompaniesLoaded(result);
            }

            @Override
            public void onError(Throwable throwable) {
                Logger2.error(SwitchCompanyFragment.class, "load company list failed.", throwable);
                refreshLayout.setEnabled(true);
                CommonHelper.showError(getActivity(), throwable);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefresh(false);
                }
                if (!loadingView.isShowingContent()) {
                    loadingView.showError();
                }
            }
        });
    }

    /**
     * Depends on the ViewHolder order set in createItemView (icon, name, is_new, switch button);
     * changing either order breaks these casts.
     */
    private void bindItem(View item, final CompanyInfo companyInfo) {
        ItemViewAdapter.ViewHolder holder = (ItemViewAdapter.ViewHolder) item.getTag();
        View[] views = holder.getViews();
        ImageView icon = (ImageView) views[0];
        TextView name = (TextView) views[1];
        View isNewView = views[2];
        Button switchView = (Button) views[3];
        PickerImageLoader.loadCompanyLogo(companyInfo.icon, icon);
        name.setText(companyInfo.name);
        // Compares longValue so that two Long instances are compared by value; for example,
        // currentCompany id 12 shows the marker on item 12 and hides it on item 7.
        isNewView.setVisibility(null == currentCompany || currentCompany.companyId.longValue() != companyInfo.companyId.longValue() ? View.GONE : View.VISIBLE);

        // The listener is set again on every bind because row views are reused, so the button
        // always targets the company bound to it.
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCompany(companyInfo);
            }
        });
    }

    private void onCompaniesLoaded(BaseEntity<List<CompanyInfo>> result) {
        refreshLayout.setEnabled(true);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefresh(false);
        }
        // The stored count is updated only for a non-null list, but "refresh_company_size" is
        // broadcast in every case.
        if (null != result.obj) {
            AppPreferences.setKeyCompanySize(result.obj.size());
        }
        GenericActivity.sendRefreshBroadcast(getContext(), "refresh_company_size", null);
        // A null or empty list clears the account's company fields and switches the account;
        // showNoCompany runs only if that switch succeeds, while the empty state is shown right
        // away.
        if (null == result.obj || result.obj.isEmpty()) {
            CommonHelper.showToast(getContext(), R.string.dialog_company_list_empty_hint);
            MeBean account = AccountManager.getCurrentUser();
            account.companyName = "";
            account.currentCompanyId = null;
            account.deptId = null;
            account.jobNumber = "";
            account.accid = null;
            account.deptName = "";
            account.token = "";
            AccountManager.switchAccount(this, account, true, new AccountManager.SwitchCallback() {
                @Override
                public void onSuccess() {
                    showNoCompany();
                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
            loadingView.showEmpty();
        } else {
            // The copy keeps the current company for the settings screen, while result.obj loses
            // it below and feeds the adapter.
            allCompanies = new ArrayList<>(result.obj);
            // Removes the first entry whose id equals the current company id; for example, ids [3,
            // 5, 8] with current company 5 give the adapter [3, 8] and allCompanies [3, 5, 8], and
            // a null current id removes nothing.
            for (Iterator<CompanyInfo> itr = result.obj.iterator(); itr.hasNext(); ) {
                CompanyInfo companyInfo = itr.next();
                if (companyInfo.companyId.equals(AccountManager.getCurrentUser().currentCompanyId)) {
                    itr.remove();
                    break;
                }
            }
            companyAdapter.replaceItems(result.obj);
            loadingView.showContent();
        }
    }

    /**
     * The loading dialog is dismissed on each outcome: a server error, a failed account switch, or
     * a successful one; the header name changes only after the account switch succeeds.
     */
    private void switchCompany(final CompanyInfo companyInfo) {
        LoadingDialog.show(getActivity(), getString(R.string.switch_company_switching));
        companyService.changeCompany(companyInfo.companyId, new ResultCallback<BaseEntity<MeBean>>() {
            @Override
            public void onSuccess(final BaseEntity<MeBean> result) {
                AccountManager.switchAccount(SwitchCompanyFragment.this, result.obj, false, new AccountManager.SwitchCallback() {
                    @Override
                    public void onSuccess() {
                        LoadingDialog.dismiss();
                        CommonHelper.showLongToast(getActivity(), R.string.switch_company_switching_success);
                        companyNameView.setText(result.obj.companyName);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LoadingDialog.dismiss();
                    }
                });

            }

            @Override
            public void onError(Throwable throwable) {
                Logger2.error(SwitchCompanyFragment.class, "change company failed.", throwable);
                LoadingDialog.dismiss();
                CommonHelper.showError(getActivity(), throwable);
            }
        });
    }

    @NonNull
    private View createItemView(LayoutInflater inflater) {
        // Inflated without a parent; the tag holds the four views in the order bindItem reads
        // them.
        View item = inflater.inflate(R.layout.switch_company_list_item, null);
        View icon = item.findViewById(R.id.company_icon);
        View name = item.findViewById(R.id.company_name);
        View isNewView = item.findViewById(R.id.is_new);
        View switchView = item.findViewById(R.id.company_switch);
        item.setTag(new ItemViewAdapter.ViewHolder(icon, name, isNewView, switchView));
        return item;
    }

    private void showNoCompany() {
        // Checking for GONE keeps the NoCompanyFragment from being added twice, since both
        // onCreateView and the empty-list path can call this.
        if (noCompanyContainer.getVisibility() == View.GONE) {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, new NoCompanyFragment()).commit();
            noCompanyContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
        }
    }

}
