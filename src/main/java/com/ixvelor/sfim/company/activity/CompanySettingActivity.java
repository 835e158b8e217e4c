/*
 * Lists the user's companies and lets them invite members, leave, or delete one from a per-row
 * popup menu. onCreate reads the list passed in by start and builds the adapter from it, and a
 * CREATE_COMPANY refresh reloads it from the server. Leaving and deleting follow the same path: a
 * confirm dialog, then an API call under a loading dialog, then an account switch with the
 * returned MeBean. After that the screen either closes or drops the row. The list, the adapter and
 * the current popup window are shared fields that these callbacks read and replace.
 */
package com.ixvelor.sfim.company.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.company.model.CompanyInfo;
import com.ixvelor.sfim.xcbean.MeBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.GenericActivity;
import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.StateRestorable;
import evvirel.commons.ui.adapterview.GenericAdapter;
import evvirel.commons.ui.dialog.AlertDialogs;
import evvirel.commons.util.Logger2;

public class CompanySettingActivity extends TActionBarActivity {
    /**
     * Backing list of rows. It is given to the adapter at creation, then edited in place or
     * replaced by the load and switch callbacks.
     */
    private List<CompanyInfo> companyList;
    private GenericAdapter companyAdapter;
    /**
     * Popup for the row last tapped. It is rebuilt on each menu tap and dismissed by the account
     * switch and set-default callbacks.
     */
    private PopupWindow actionMenuWindow;
    /**
     * Popup placement offsets in pixels, read from dimension resources the first time the menu
     * view is inflated.
     */
    private int popOffsetX;
    private int popOffsetY;
    private int popOffsetYUp;

    private long currentCompanyId;

    /**
     * Menu content view, inflated once and shared by every popup window built afterwards.
     */
    private View actionMenuView;
    private ApiRequests companyApi;

    private LoadingView loadingView;

    @NonNull
    private View createItemView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_company_setting, null);
        ImageView companyLog = (ImageView) view.findViewById(R.id.company_logo);
        TextView companyName = (TextView) view.findViewById(R.id.company_name);
        TextView administrators = (TextView) view.findViewById(R.id.administrator);
        TextView defaultFlag = (TextView) view.findViewById(R.id.default_flag);
        ImageView menu = (ImageView) view.findViewById(R.id.menu);

        evvirel.commons.ui.adapterview.ItemViewAdapter.ViewHolder holder = new evvirel.commons.ui.adapterview.ItemViewAdapter.ViewHolder(companyLog,
                companyName, administrators, defaultFlag, menu);
        view.setTag(holder);
        return view;
    }

    private void initViews() {
        setTitle(R.string.company_setting_title);
        loadingView = (LoadingView) findViewById(R.id.loading_view);

        // Opens the company creation screen; this list is only reloaded when a CREATE_COMPANY
        // refresh arrives.
        TextView textView = ActionBarRightViews.addRightTextView(this, getString(R.string.company_setting_action_bar_menu_create));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("create_cmpny");
                CreateCompanyActivity.start(CompanySettingActivity.this, false, null);
            }
        });

        ListView list = (ListView) findViewById(R.id.company_list);

        // Row views come from createItemView and are filled with company data by bindItemView.
        companyAdapter = new GenericAdapter<>(this, companyList, new evvirel.commons.ui.adapterview.ItemViewAdapter<CompanyInfo>() {
            @Override
            public View createView(Context context, int position, CompanyInfo company) {
                return createItemView(context);
            }

            @Override
            public void bindView(Context context, int position, View view, CompanyInfo company) {
                bindItemView(view, company);
            }
        });

        list.setAdapter(companyAdapter);
        // A missing or empty list from the intent shows the empty state; a later successful load
        // replaces the adapter items.
        if (companyList == null || companyList.isEmpty()) {
            loadingView.showEmpty();
        } else {
            loadingView.showContent();
        }
    }

    private void showExitConfirm(final long companyId) {
        // Only the positive button starts exitCompany; any other button just dismisses the dialog.
        AlertDialogs.showDialog(this, null, getString(R.string.company_setting_exit_company_hint),
                new String[]{getString(R.string.company_setting_confirm), getString(R.string.company_setting_cancel)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            exitCompany(companyId);
                        }
                        dialog.dismiss();
                    }
                }, true, false);
    }

    /**
     * The list travels as a Serializable extra under company_info_list, which is why an ArrayList
     * is taken. onCreate reads it back under the same key.
     */
    public static void start(Context context, ArrayList<CompanyInfo> mCompanyList) {
        Intent intent = new Intent(context, CompanySettingActivity.class);
        intent.putExtra("company_info_list", mCompanyList);
        context.startActivity(intent);
    }

    private void bindItemView(View view, final CompanyInfo info) {
        evvirel.commons.ui.adapterview.ItemViewAdapter.ViewHolder holder = (evvirel.commons.ui.adapterview.ItemViewAdapter.ViewHolder) view.getTag();
        View[] views = holder.getViews();

        // Indexes follow the order in which createItemView passed the views to the ViewHolder.
        ImageView companyLogo = (ImageView) views[0];
        TextView companyName = (TextView) views[1];
        TextView administrators = (TextView) views[2];
        TextView defaultFlag = (TextView) views[3];
        final ImageView menu = (ImageView) views[4];

        // The default marker is hidden on every row.
        defaultFlag.setVisibility(View.GONE);

        PickerImageLoader.loadCompanyLogo(info.icon, companyLogo);
        companyName.setText(info.name);

        // Joins non-empty admin names, each followed by the comma string, then deletes the last
        // character to drop the trailing separator. For admins A, an empty name and B this gives
        // A,B. With no usable names the text stays empty.
        String administratorsStr = "";
        if (info.admins != null && !info.admins.isEmpty()) {
            StringBuilder nameBuilder = new StringBuilder();
            final String comma = getString(R.string.common_comma);
            for (CompanyInfo.CompanyAdminInfo admin : info.admins) {
                if (!TextUtils.isEmpty(admin.adminName)) {
                    nameBuilder.append(admin.adminName);
                    nameBuilder.append(comma);
                }
            }
            if (nameBuilder.length() > 1) {
                nameBuilder.deleteCharAt(nameBuilder.length() - 1);
            }
            administratorsStr = nameBuilder.toString();
        }
        // Names are wrapped in the administrator format string only when at least one exists;
        // otherwise the label is set to the empty text.
        administrators.setText(!TextUtils.isEmpty(administratorsStr) ? String.format(getResources().getString(
                R.string.inviting_by_mobile_administrator), administratorsStr) : administratorsStr);

        // The listener captures this row's info, so the menu acts on the tapped company.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionMenu(menu, info);
            }
        });
    }

    /**
     * 切换岗位
     *
     * @param bean MeBean
     */
    private void switchCompany(BaseEntity<MeBean> bean, final long companyId) {
        // Read before switchAccount is called, so onSuccess compares against the company that was
        // current at that moment.
        final long curCompanyId = AccountManager.getCurrentCompanyId();
        // Used only in the log line.
        final String newCompanyId = String.valueOf(bean.obj.currentCompanyId);
        Logger2.info(CompanySettingActivity.class, "------curCompanyId: " + curCompanyId + "   newCompanyId: " + newCompanyId);

        AccountManager.switchAccount(this, bean.obj, true, new AccountManager.SwitchCallback() {
            @Override
            public void onSuccess() {
                // Exit is only reachable from the popup menu, so the window is set here. The
                // loading dialog opened by exitCompany is closed in this callback.
                actionMenuWindow.dismiss();
                LoadingDialog.dismiss();
                // Leaving the company that was current closes the screen; leaving another one
                // removes only its row.
                if (curCompanyId == companyId) {
                    finish();
                } else {
                    // Stops right after the first removal, so the for-each loop never advances
                    // over the changed list; any later entry with the same id stays.
                    for (CompanyInfo info : companyList) {
                        if (info.companyId == companyId) {
                            companyList.remove(info);
                            break;
                        }
                    }
                    companyAdapter.replaceItems(companyList);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed switch also closes the screen, even though the server has already
                // accepted the exit.
                LoadingDialog.dismiss();
                finish();
            }
        });
    }

    private void loadCompanies() {
        // Shows a loading dialog that both callbacks dismiss.
        LoadingDialog.show(this, getString(R.string.data_loading), false);
        companyApi.getCompanyList(new ResultCallback<BaseEntity<List<CompanyInfo>>>() {
            @Override
            public void onSuccess(BaseEntity<List<CompanyInfo>> result) {
                LoadingDialog.dismiss();
                // The copy sets the company count, which is stored in preferences and broadcast as
                // refresh_company_size before the empty check.
                companyList = new ArrayList<>(result.obj);

                AppPreferences.setKeyCompanySize(companyList.size());
                GenericActivity.sendRefreshBroadcast(CompanySettingActivity.this, "refresh_company_size", null);

                // On an empty response only a toast is shown; the adapter and loading view keep
                // their previous state.
                if (companyList.isEmpty()) {
                    CommonHelper.showToast(CompanySettingActivity.this, R.string.dialog_company_list_empty_hint);
                } else {
                    // The adapter is then given the response list itself rather than the copy made
                    // above.
                    companyList = result.obj;
                    companyAdapter.replaceItems(companyList);
                    loadingView.showContent();
                }
            }

            @Override
            public void onError(Throwable ex) {
                Logger2.error(CompanySettingActivity.class, "get company data", ex);
                LoadingDialog.dismiss();
                CommonHelper.showError(CompanySettingActivity.this, ex);
            }
        });
    }

    /**
     * Same confirm flow as showExitConfirm: only the positive button reaches deleteCompany.
     */
    private void showDeleteConfirm(final long companyId) {
        AlertDialogs.showDialog(this, null, getString(R.string.company_setting_delete_company_hint),
                new String[]{getString(R.string.company_setting_confirm), getString(R.string.company_setting_cancel)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteCompany(companyId);
                        }
                        dialog.dismiss();
                    }
                }, true, false);
    }

    private void showActionMenu(View attachView, final CompanyInfo companyInfo) {
        // A popup still open from another row is closed and dropped before a new one is built.
        if (actionMenuWindow != null) {
            if (actionMenuWindow.isShowing()) {
                actionMenuWindow.dismiss();
            }
            actionMenuWindow = null;
        }
        // The menu view and the offsets are set up on the first call only and reused after that.
        if (actionMenuView == null) {
            actionMenuView = LayoutInflater.from(this).inflate(R.layout.view_company_action_menu, null);
            actionMenuView.setFocusable(true);
            actionMenuView.setFocusableInTouchMode(true);
            popOffsetX = getResources().getDimensionPixelOffset(R.dimen.company_setting_pop_off_x);
            popOffsetY = getResources().getDimensionPixelOffset(R.dimen.company_setting_pop_off_y);
            popOffsetYUp = getResources().getDimensionPixelOffset(R.dimen.company_setting_pop_off_y_up);
        }
        // A focusable window with a background drawable and outside touch enabled closes when the
        // user touches outside it.
        actionMenuWindow = new PopupWindow(actionMenuView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        actionMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
        //设置popupWindow以外区域是否可以响应事件
        actionMenuWindow.setOutsideTouchable(true);
        actionMenuWindow.setFocusable(true);
        actionMenuWindow.setTouchable(true);

        // Every listener is reassigned on each call, because the shared menu view would otherwise
        // still act on the previously tapped company.
        final TextView actionInviting = (TextView) actionMenuView.findViewById(R.id.action_inviting);
        actionInviting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEventParam("invite_user", "src", "invite_click");
                InvitingMembersActivity.startForCompany(CompanySettingActivity.this, companyInfo.companyId);
                actionMenuWindow.dismiss();
            }
        });

        TextView actionQuit = (TextView) actionMenuView.findViewById(R.id.action_quit);
        actionQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitConfirm(companyInfo.companyId);
            }
        });

        TextView actionDelete = (TextView) actionMenuView.findViewById(R.id.action_delete);
        // The current user is an admin when any admin entry's id equals their user id. Entries
        // with a null id are skipped before the unboxing comparison.
        boolean isAdmin = false;
        long currentUserId = AccountManager.getCurrentUser().userId;
        if (companyInfo.admins != null) {
            for (CompanyInfo.CompanyAdminInfo admin : companyInfo.admins) {
                if (admin.adminId != null && (admin.adminId == currentUserId)) {
                    isAdmin = true;
                    break;
                }
            }
        }
        // Invite and delete appear only for admins; quit is always shown.
        if (isAdmin) {
            actionInviting.setVisibility(View.VISIBLE);
            actionDelete.setVisibility(View.VISIBLE);
        } else {
            actionInviting.setVisibility(View.GONE);
            actionDelete.setVisibility(View.GONE);
        }
        actionDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm(companyInfo.companyId);
            }
        });

        // Set-default is hidden on every menu.
        TextView actionSetDefault = (TextView) actionMenuView.findViewById(R.id.action_set_default);
        actionSetDefault.setVisibility(View.GONE);
        actionSetDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefaultCompany(companyInfo.companyId);
            }
        });

        // The helper returns an x and y pair, used to place the window from its top-start corner
        // with the configured offsets.
        int[] location = CommonHelper.calculatePopupPosition(this, attachView, actionMenuView, false,
                popOffsetX, popOffsetX, popOffsetY, popOffsetYUp);

        actionMenuWindow.showAtLocation(attachView, Gravity.START | Gravity.TOP, location[0], location[1]);
    }


    /**
     * 切换账号
     *
     * @param bean      MeBean
     * @param companyId 公司id
     */
    private void switchCompanyForDelete(BaseEntity<MeBean> bean, final long companyId) {
        // Works like switchCompany for deletion, and also sends a DELETE_COMPANY refresh once the
        // switch succeeds.
        final long curCompanyId = AccountManager.getCurrentCompanyId();
        final String newCompanyId = String.valueOf(bean.obj.currentCompanyId);

        Logger2.info(CompanySettingActivity.class, "------curCompanyId: " + curCompanyId + "   newCompanyId: " + newCompanyId);

        AccountManager.switchAccount(this, bean.obj, true, new AccountManager.SwitchCallback() {
            @Override
            public void onSuccess() {
                actionMenuWindow.dismiss();
                LoadingDialog.dismiss();
                // The refresh is sent before deciding whether to close the screen or drop the row.
                GenericActivity.sendRefreshBroadcast(CompanySettingActivity.this, "DELETE_COMPANY", null);

                if (companyId == curCompanyId) {
                    finish();
                } else {
                    for (CompanyInfo info : companyList) {
                        if (info.companyId == companyId) {
                            companyList.remove(info);
                            break;
                        }
                    }
                    companyAdapter.replaceItems(companyList);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 退出公司相关操作
     */
    private void exitCompany(final long companyId) {
        // The loading dialog stays up through the account switch; switchCompany or this error path
        // closes it.
        LoadingDialog.show(this, getString(R.string.data_loading), false);
        companyApi.exitCompany(companyId, new ResultCallback<BaseEntity<MeBean>>() {
            @Override
            public void onSuccess(BaseEntity<MeBean> result) {
                // The returned MeBean is the account state that switchCompany passes to
                // switchAccount.
                switchCompany(result, companyId);
            }

            @Override
            public void onError(Throwable ex) {
                LoadingDialog.dismiss();
                CommonHelper.showError(CompanySettingActivity.this, ex);
            }
        });
    }

    /**
     * 删除公司账号并切换账号
     *
     * @param companyId 公司id
     */
    private void deleteCompany(final long companyId) {
        LoadingDialog.show(this, getString(R.string.data_loading), false);
        // Same flow as exitCompany; on success switchCompanyForDelete closes the loading dialog.
        companyApi.deleteCompany(companyId, new ResultCallback<BaseEntity<MeBean>>() {
            @Override
            public void onSuccess(BaseEntity<MeBean> result) {
                switchCompanyForDelete(result, companyId);
            }

            @Override
            public void onError(Throwable ex) {
                LoadingDialog.dismiss();
                CommonHelper.showError(CompanySettingActivity.this, ex);
            }
        });
    }

    private void setDefaultCompany(long companyId) {
        LoadingDialog.show(this, getString(R.string.data_loading), false);
        // On success it only closes the loading dialog and the menu; the list and the account stay
        // as they are.
        companyApi.changeCompany(companyId, new ResultCallback<BaseEntity<MeBean>>() {
            @Override
            public void onSuccess(BaseEntity<MeBean> result) {
                LoadingDialog.dismiss();
                actionMenuWindow.dismiss();
            }

            @Override
            public void onError(Throwable ex) {
                LoadingDialog.dismiss();
                CommonHelper.showError(CompanySettingActivity.this, ex);
            }
        });
    }

    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> bindings) {
        super.bindRefreshTypes(bindings);
        // Keeps the parent's bindings and adds a CREATE_COMPANY refresh that reloads the list from
        // the server.
        bindings.put("CREATE_COMPANY", new StateRestorable() {
            @Override
            public void restoreState(Bundle extras) {
                loadCompanies();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_setting);
        // The API helper and the passed-in list must be ready before initViews, which builds the
        // adapter from companyList.
        companyApi = new ApiRequests(this);
        currentCompanyId = AccountManager.getCurrentCompanyId();

        Intent intent = getIntent();
        if (intent != null) {
            // Unchecked cast of the extra written by start. A missing extra leaves companyList
            // null, and initViews then shows the empty state.
            companyList = (List<CompanyInfo>) intent.getSerializableExtra("company_info_list");
        }
        initViews();
    }
}
