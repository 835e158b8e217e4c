/*
 * Builds the account tab: a header showing the avatar, name, company and a QR button, plus menu
 * rows, each a MainMenuItemHolder that reports clicks to this fragment's onClick, which routes
 * them by view id. onCreateView creates the ApiRequests loader and stores rootView before
 * initViews builds the rows and calls refreshProfile. refreshProfile reads the current user from
 * AccountManager to fill the header and decides which rows are visible. The switch-company row
 * depends on a company count cached in AppPreferences, and a cached -1 triggers a server fetch.
 * String keys bound in bindRefreshTypes let other screens request partial updates.
 */
package com.ixvelor.sfim.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.company.fragment.SwitchCompanyFragment;
import com.ixvelor.sfim.company.model.CompanyInfo;
import com.ixvelor.sfim.main.activity.CustomerServicesActivity;
import com.ixvelor.sfim.main.activity.MyFavoriteActivity;
import com.ixvelor.sfim.main.list.MainMenuItemHolder;
import com.ixvelor.sfim.main.model.ItemState;
import com.ixvelor.sfim.main.reminder.ReminderManager;
import com.ixvelor.sfim.me.fragment.PersonalInfoFragment;
import com.ixvelor.sfim.redpacket.wallet.WalletHelper;
import com.ixvelor.sfim.setting.activity.SettingActivity;
import com.ixvelor.sfim.utils.QrCodeUtils;
import com.ixvelor.sfim.xcbean.MeBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.StateRestorable;
import evvirel.commons.ui.refreshable.RefreshableHeader;
import evvirel.commons.ui.refreshable.RefreshableLayout;
import evvirel.commons.ui.refreshable.RefreshableViews;
import evvirel.commons.util.Logger2;

public class MyFragment extends MainTabFragment implements View.OnClickListener {

    private View rootView;
    private RefreshableLayout refreshLayout;

    private MainMenuItemHolder favoriteItem;
    private MainMenuItemHolder walletItem;
    private MainMenuItemHolder robotItem;
    private MainMenuItemHolder settingItem;
    private MainMenuItemHolder switchItem;

    private View robotDivider;
    private View switchDivider;
    private View favoriteDivider;

    private HeaderViewHolder headerHolder;

    /**
     * Created in onCreateView before initViews, because refreshProfile may call loadCompanyList
     * right away.
     */
    private ApiRequests companyInfoLoader;
    private LifecycleTask.Handle companyListRequest;

    /**
     * initMenuItems has to run before refreshProfile, because refreshProfile writes into
     * headerHolder and the row holders.
     */
    private void initViews() {
        refreshLayout = (RefreshableLayout) rootView.findViewById(R.id.swl_information_main);
        RefreshableHeader refreshHeader = (RefreshableHeader) rootView
                .findViewById(R.id.refreshable_header);
        CommonHelper.styleRefreshHeader(refreshHeader);
        refreshLayout.setHeaderHandler(refreshHeader);

        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshHandler(new RefreshableViews() {
            @Override
            protected void onRefresh(RefreshableLayout view) {
                // A pull repeats the same profile refresh as the first display.
                refreshProfile();
                onRefreshRequested();
            }
        });
        initMenuItems();
        refreshProfile();
        onRefreshRequested();
    }

    /**
     * The avatar loads with avatar_def as its placeholder. An empty companyName hides the company
     * line. The online-service row is always shown. A company id of -1 hides favorites.
     */
    private void refreshProfile() {
        String accountIcon = AccountManager.getAccountIcon(AccountManager.getCurrentUser().accid);
        PickerImageLoader.loadImage(this, accountIcon, headerHolder.avatarView, R.drawable.avatar_def, true);

        MeBean cu = AccountManager.getCurrentUser();
        headerHolder.nameText.setText(cu.name);
        if (StringUtil.isEmpty(cu.companyName)) {
            headerHolder.companyText.setVisibility(View.GONE);
        } else {
            headerHolder.companyText.setVisibility(View.VISIBLE);
            headerHolder.companyText.setText(cu.companyName);
        }

        showRobotItem();

        boolean isIndividual = AccountManager.getCurrentCompanyId() == -1;
        if (isIndividual) {
            hideFavorite();
        } else {
            showFavorite();
        }

        updateSwitchVisibility();
    }

    /**
     * A cached count of -1 starts a server fetch whose callback stores the count and calls this
     * method again, which then takes the second branch. Example: three companies stored as 3 show
     * the switch row; a count of 0 or 1 hides it.
     */
    private void updateSwitchVisibility() {
        if (AppPreferences.getKeyCompanySize() == -1) {
            loadCompanyList();
        } else {
            if (AppPreferences.getKeyCompanySize() <= 1) {
                hideSwitchItem();
            } else {
                showSwitchItem();
            }
        }
    }

    private void initMenuItems() {
        headerHolder = new HeaderViewHolder(rootView.findViewById(R.id.ic_header), this);
        favoriteDivider = rootView.findViewById(R.id.v_fav_top_divider);
        favoriteItem = new MainMenuItemHolder(rootView.findViewById(R.id.ic_fav),
                new ItemState(getString(R.string.collect), 0, R.drawable.icon_slide_favorite, true, true), this);
        favoriteItem.refresh();

        walletItem = new MainMenuItemHolder(rootView.findViewById(R.id.ic_mon),
                new ItemState(getString(R.string.wallet), 0, R.drawable.icon_slide_wallet, true, true), this);
        walletItem.refresh();

        switchDivider = rootView.findViewById(R.id.v_switch_top_divider);
        switchItem = new MainMenuItemHolder(rootView.findViewById(R.id.ic_switch),
                new ItemState(getString(R.string.switch_company), 0, R.drawable.icon_slide_switch, true, true), this);
        switchItem.refresh();
        // A stored new-company record, read with a null default, shows the row's unread marker; a
        // null result hides it.
        if (AppPreferences.getNewCorpInfo((CompanyInfo) null) == null) {
            switchItem.getUnreadView().setVisibility(View.GONE);
        } else {
            switchItem.getUnreadView().setVisibility(View.VISIBLE);
        }

        robotDivider = rootView.findViewById(R.id.v_robot_top_divider);
        robotItem = new MainMenuItemHolder(rootView.findViewById(R.id.ic_robot),
                new ItemState(getString(R.string.online_service), 0, R.drawable.icon_online_service, true, true), this);
        robotItem.refresh();

        settingItem = new MainMenuItemHolder(rootView.findViewById(R.id.ic_setting),
                new ItemState(getString(R.string.set), 0, R.drawable.icon_slide_setting_press, true, true), this);
        settingItem.refresh();
    }

    private void hideFavorite() {
        favoriteDivider.setVisibility(View.GONE);
        favoriteItem.getRootView().setVisibility(View.GONE);
    }

    private void showFavorite() {
        favoriteDivider.setVisibility(View.VISIBLE);
        favoriteItem.getRootView().setVisibility(View.VISIBLE);
    }

    private void hideSwitchItem() {
        switchDivider.setVisibility(View.GONE);
        switchItem.getRootView().setVisibility(View.GONE);
        // The reminder indicator follows the row: -1 while the row is hidden.
        ReminderManager.getInstance().setType5Indicator(-1);
    }

    private void showSwitchItem() {
        switchDivider.setVisibility(View.VISIBLE);
        switchItem.getRootView().setVisibility(View.VISIBLE);
        // When the row is shown, the indicator is 1 only if the unread marker is visible.
        // initMenuItems sets that marker before refreshProfile first reaches this check.
        if (switchItem.getUnreadView().getVisibility() == View.VISIBLE) {
            ReminderManager.getInstance().setType5Indicator(1);
        } else {
            ReminderManager.getInstance().setType5Indicator(-1);
        }
    }

    private void showRobotItem() {
        robotItem.getRootView().setVisibility(View.VISIBLE);
        robotDivider.setVisibility(View.VISIBLE);
    }

    private void onRefreshRequested() {

    }

    private void loadCompanyList() {
        if (companyListRequest == null || !companyListRequest.isCancelled()) {
            companyListRequest = companyInfoLoader.getCompanyList(new ResultCallback<BaseEntity<List<CompanyInfo>>>() {
                @Override
                public void onSuccess(BaseEntity<List<CompanyInfo>> data) {
                    // Copying into a fresh list makes a null obj count as zero companies, which
                    // hides the switch row.
                    List<CompanyInfo> companyList = new ArrayList<>();
                    if (data.obj != null) {
                        companyList.addAll(data.obj);
                    }
                    AppPreferences.setKeyCompanySize(companyList.size());
                    updateSwitchVisibility();
                }

                @Override
                public void onError(Throwable error) {
                    // Errors are only logged; the cached count keeps its previous value, so a
                    // cached -1 triggers another fetch on the next update.
                    Logger2.error(MyFragment.class, "get company info list faile", error);
                }
            });
        }
    }

    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> refreshers) {
        super.bindRefreshTypes(refreshers);
        refreshers.put("AVATAR_UPDATE", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                String accountIcon = AccountManager.getAccountIcon(AccountManager.getCurrentUser().accid);
                PickerImageLoader.loadImage(MyFragment.this, accountIcon, headerHolder.avatarView, R.drawable.avatar_def, true);
            }
        });
        refreshers.put("update_personal_info", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                String accountIcon = AccountManager.getAccountIcon(AccountManager.getCurrentUser().accid);
                PickerImageLoader.loadImage(MyFragment.this, accountIcon, headerHolder.avatarView, R.drawable.avatar_def, true);
                refreshProfile();
            }
        });

        refreshers.put("corp_new_added", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                switchItem.getUnreadView().setVisibility(View.VISIBLE);
            }
        });
        refreshers.put("corp_new_clear", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                switchItem.getUnreadView().setVisibility(View.GONE);
            }
        });
        refreshers.put("corp_size_change", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                loadCompanyList();
            }
        });
        refreshers.put("refresh_company_size", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                updateSwitchVisibility();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The header and QR ids come from HeaderViewHolder and the row ids from the
        // MainMenuItemHolder rows, all of which use this fragment as their listener.
        switch (v.getId()) {
            case R.id.iv_qrcode:
                QrCodeUtils.showPersonalQrCodeDialog(getContext());
                break;
            case R.id.ic_header:
                GenericFragmnetActivity.startFromContext(getActivity(), PersonalInfoFragment.class, null);
                break;
            case R.id.ic_fav:
                MyFavoriteActivity.start(getActivity());
                Analytics.onEvent("myclt_view");
                break;
            case R.id.ic_mon:
                WalletHelper.openWallet(getActivity());
                break;
            case R.id.ic_switch:
                // Logs the switch click with its source before opening SwitchCompanyFragment.
                Analytics.onEventParam("change_cmpny", "src", "click_tx_change");
                GenericFragmnetActivity.startFromContext(getActivity(), SwitchCompanyFragment.class, null);
                break;
            case R.id.ic_robot:
                Intent rIntent = new Intent(getContext(), CustomerServicesActivity.class);
                startActivity(rIntent);
                break;
            case R.id.ic_setting:
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The base view is ignored; this fragment uses its own layout.
        View v = inflater.inflate(R.layout.fragment_my_main_layout, container, false);
        companyInfoLoader = new ApiRequests(this);
        // rootView has to be set before initViews, which finds every view through it.
        rootView = v;
        initViews();
        return v;
    }

    /**
     * Looks up the header's child views once and sends clicks on both the whole header and the QR
     * icon to the given listener. The QR icon is found inside the header, so its own listener
     * handles taps on it, and onClick sees iv_qrcode instead of ic_header.
     */
    class HeaderViewHolder {
        View itemView;
        TextView companyText;
        TextView nameText;
        XCRoundImageView avatarView;
        ImageView qrCodeView;

        View.OnClickListener clickListener;

        public HeaderViewHolder(View headerView, View.OnClickListener clickListener) {
            this.itemView = headerView;
            companyText = (TextView) itemView.findViewById(R.id.tv_company);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (XCRoundImageView) itemView.findViewById(R.id.iv_head);
            qrCodeView = (ImageView) itemView.findViewById(R.id.iv_qrcode);

            this.clickListener = clickListener;
            itemView.setOnClickListener(this.clickListener);
            qrCodeView.setOnClickListener(this.clickListener);
        }
    }
}
