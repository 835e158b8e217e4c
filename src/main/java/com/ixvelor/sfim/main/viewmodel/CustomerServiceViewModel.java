/*
 * Backs the customer-service screen. The constructor starts two requests through the inherited
 * execute: one fills the help question list, the other stores the handbook, hotline, fault-report
 * and suggestion addresses. Question results are split into the first five shown items and a
 * held-back rest that showAllItems appends on demand. The click handlers, reached through data
 * binding, open those addresses in WebViewActivity or HelpAndFeedbackWebViewActivity.
 * showTelephonePopup builds a popup whose showing and dismissal are mirrored in popupVisibility.
 */
package com.ixvelor.sfim.main.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixvelor.fslinker.R;
import com.ixvelor.fslinker.binding.DialogCallBinding;
import com.ixvelor.sfim.common.api.ApiClient;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.main.activity.WebViewActivity;
import com.ixvelor.sfim.main.entity.HelpItem;
import com.ixvelor.sfim.main.model.AddressBean;
import com.ixvelor.sfim.main.model.QuestionBean;
import com.ixvelor.sfim.main.ui.HelpDividerDecoration;
import com.ixvelor.sfim.setting.activity.HelpAndFeedbackWebViewActivity;
import me.tatarka.bindingcollectionadapter2.ItemBinding;
import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class CustomerServiceViewModel extends ApiClient {

    public ObservableField<Boolean> loading = new ObservableField<>();
    public ObservableList<HelpItem> helpItems = new ObservableArrayList<>();
    public ItemBinding<HelpItem> itemBinding = ItemBinding.of(1, R.layout.layout_help_item);

    public ObservableField<Integer> moreButtonVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableBoolean expanded = new ObservableBoolean();
    public ObservableBoolean checked = new ObservableBoolean();
    public me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter adapter = new me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter<>();
    public HelpDividerDecoration helper = new HelpDividerDecoration();

    /**
     * Questions after the fifth, kept out of helpItems until showAllItems appends them.
     */
    public List<HelpItem> extraItems = new ArrayList<>();
    public ObservableField<Integer> popupVisibility = new ObservableField<>(View.GONE);
    /**
     * Replaced by each showTelephonePopup call; dismissPopup and the popup's cancel handler act on
     * whichever popup is current.
     */
    private PopupWindow popupWindow;

    /**
     * These address fields start empty and are only filled by the success callback of loadAddress,
     * so a tap before that passes the initial value on.
     */
    private String handbookUrl = "";
    public String hotline = "";
    private String suggestUrl = "";
    private String barrierSubmitUrl = "";

    public CustomerServiceViewModel() {
        loadData();
        // Adds this view model as an extra on every help item layout, so item rows can reach its
        // handlers such as openItem.
        itemBinding.bindExtra(6, this);
    }

    /**
     * Hands the address to HelpAndFeedbackWebViewActivity under the "loadurl" extra; the
     * fault-report and suggestion handlers use this path.
     */
    private void startHelpActivity(Context context, String url) {
        Intent intent = new Intent(context, HelpAndFeedbackWebViewActivity.class);
        intent.putExtra("loadurl", url);
        context.startActivity(intent);
    }

    /**
     * The share flag becomes shareRight on the options; both callers in this class pass true.
     */
    private void openWebPage(Context context, String url, boolean share) {
        WebViewActivity.Options options = new WebViewActivity.Options();
        options.shareRight = share;

        WebViewActivity.startWebViewWithOptions(context, url, true, options);
    }

    /**
     * Runs listAllQuestions through the inherited execute and hands the parsed QuestionBean to
     * callback.
     */
    private void loadQuestions(ResultCallback<QuestionBean> callback) {
        execute(new LifecycleTask.Producer() {
            @Override
            protected LifecycleTask.Cancellable start(LifecycleTask.Emitter cb) {
                return subscribeWithCallback(sfApiService.listAllQuestions(), cb);
            }
        }, callback);
    }

    /**
     * Same pattern as loadQuestions, but for getConsumerServiceConfig, yielding an AddressBean.
     */
    private void loadAddress(ResultCallback<AddressBean> callback) {
        execute(new LifecycleTask.Producer() {
            @Override
            protected LifecycleTask.Cancellable start(LifecycleTask.Emitter cb) {
                return subscribeWithCallback(sfApiService.getConsumerServiceConfig(), cb);
            }
        }, callback);
    }

    private void loadData() {
        loadQuestions(new ResultCallback<QuestionBean>() {
            @Override
            public void onSuccess(QuestionBean resultBean) {

                // success is compared to the string "true", so a null or any other value, or a
                // null list, leaves the shown items as they were.
                if (resultBean != null && "true".equals(resultBean.success) && resultBean.obj != null) {
                    // Only the shown list is cleared here; extraItems is not.
                    helpItems.clear();

                    // Only the first five questions are shown; the rest wait until "more" is tapped
                    if (resultBean.obj.size() > 5) {
                        // With eight questions, indices 0 to 4 land in helpItems here and 5 to 7
                        // in extraItems below, and the more button stays visible.
                        for (int i = 0; i < 5; i++) {
                            HelpItem helpItem = new HelpItem();
                            QuestionBean.QuestionItem questionItem = resultBean.obj.get(i);
                            helpItem.name.set(questionItem.question);
                            helpItem.url.set(questionItem.detailUrl);
                            helpItems.add(helpItem);
                        }
                        for (int i = 5; i < resultBean.obj.size(); i++) {
                            HelpItem helpItem = new HelpItem();
                            QuestionBean.QuestionItem questionItem = resultBean.obj.get(i);
                            helpItem.name.set(questionItem.question);
                            helpItem.url.set(questionItem.detailUrl);
                            extraItems.add(helpItem);
                        }
                    } else {
                        // With five or fewer questions nothing is held back, so the more button is
                        // hidden and every question is shown; an empty list shows none.
                        moreButtonVisibility.set(View.GONE);
                        for (int i = 0; i < resultBean.obj.size(); i++) {
                            HelpItem helpItem = new HelpItem();
                            QuestionBean.QuestionItem questionItem = resultBean.obj.get(i);
                            helpItem.name.set(questionItem.question);
                            helpItem.url.set(questionItem.detailUrl);
                            helpItems.add(helpItem);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });

        loadAddress(new ResultCallback<AddressBean>() {
            @Override
            public void onSuccess(AddressBean resultBean) {
                // The four addresses are replaced together and only on a reported success; any
                // other outcome keeps their earlier values.
                if (resultBean != null && "true".equals(resultBean.success) && resultBean.obj != null) {
                    handbookUrl = resultBean.obj.handbookUrl;
                    hotline = resultBean.obj.hotline;
                    barrierSubmitUrl = resultBean.obj.barrierSubmitUrl;
                    suggestUrl = resultBean.obj.suggestUrl;
                }
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtil.error("CustomerServiceViewModel", "get addressList fail");
            }
        });
    }

    /**
     * Does nothing until showTelephonePopup has created a popup.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }


    /**
     * Appends the held-back questions after the five already shown and hides the more button so
     * the list is only extended from this button once.
     */
    public void showAllItems(View v) {
        helpItems.addAll(extraItems);
        moreButtonVisibility.set(View.GONE);
    }

    public void openItem(View v, HelpItem bean) {
        // Opens the tapped question's detail address with sharing enabled.
        openWebPage(v.getContext(), bean.url.get(), true);
    }

    public void toggleExpanded(View view) {
        expanded.set(!expanded.get());
    }

    public void openHandbook(View view) {
        openWebPage(view.getContext(), handbookUrl, true);
    }

    public void showTelephonePopup(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(view.getContext());
            // The root view is passed only as the parent for layout parameters; with attach false
            // the view is not added to it, because the PopupWindow hosts it.
            DialogCallBinding popupBinding = DataBindingUtil.inflate(inflater,
                    R.layout.layout_popup_telephone, (ViewGroup) view.getRootView(), false);
            // The popup layout gets this view model as its handler, so its bindings can reach this
            // class's public fields and methods.
            popupBinding.setHandler(this);

            View popupView = popupBinding.getRoot();
            // The final true makes the popup focusable, which together with outside touch lets a
            // tap outside dismiss it.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            //点击空白处时，隐藏掉pop窗口
            popupWindow.setOutsideTouchable(true);
            // Set before showing so bound views react at the same moment the popup appears.
            popupVisibility.set(View.VISIBLE);
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            popupBinding.cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    popupVisibility.set(View.GONE);
                }
            });
            popupBinding.callText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call text only flips checked here.
                    checked.set(!checked.get());
                }
            });
            // Covers dismissals that skip the cancel handler, such as an outside tap, so
            // popupVisibility returns to GONE on every dismissal.
            popupWindow.setOnDismissListener(() -> {
                popupVisibility.set(View.GONE);
            });
        } catch (Exception e) {
            // Any failure while building or showing the popup is printed and swallowed rather than
            // thrown to the binding caller.
            e.printStackTrace();
        }
    }

    public void openBarrierSubmit(View view) {
        // Uses barrierSubmitUrl as loaded by loadAddress.
        startHelpActivity(view.getContext(), barrierSubmitUrl);
    }

    public void openSuggest(View view) {
        // Uses suggestUrl as loaded by loadAddress.
        startHelpActivity(view.getContext(), suggestUrl);
    }
}
