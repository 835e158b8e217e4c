/*
 * Drives the service grid. loadServices fetches the service catalogue and caches it per account
 * under cacheKey. When the response is empty, it reuses the cached copy instead. Each category
 * becomes a TitleBean header followed by its permitted items in the flat items list, and
 * itemBinding picks a title or item layout by class. Banners and host come from the same response.
 * refreshCount rises once per finished request, successful or not, so bound views can react to
 * every completed load. onItemClick opens either the service center or the chosen service.
 */
package com.ixvelor.sfim.main.viewmodel;

import android.databinding.ObservableArrayList;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.api.ApiClient;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.main.adapter.GridSpanAdapter;
import com.ixvelor.sfim.main.activity.ServiceCenterActivity;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.entity.TitleBean;
import com.ixvelor.sfim.main.model.ServicesBean;
import com.ixvelor.sfim.main.ui.GroupDividerDecoration;
import com.ixvelor.sfim.utils.ObjectCache;
import com.ixvelor.sfim.utils.ServiceUtils;
import me.tatarka.bindingcollectionadapter2.ItemBinding;
import me.tatarka.bindingcollectionadapter2.OnItemBind;
import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.util.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServicesViewModel extends ApiClient {

    /**
     * Built from the current account on each call, so an account switch reads and writes its own
     * cached services.
     */
    public static String cacheKey() {
        return AccountManager.getAccount() + "_services";
    }

    /**
     * Only signals that a load finished; its value says nothing about how many services exist.
     */
    public ObservableInt refreshCount = new ObservableInt();

    public List<ServicesBean.ImageData.ImgDataItem> banners = new ArrayList<>();
    public ObservableField<String> host = new ObservableField<>();

    /**
     * Holds TitleBean headers and DataItem entries interleaved in display order.
     */
    public ObservableArrayList<Object> items = new ObservableArrayList<>();
    public GridSpanAdapter itemHelper = new GridSpanAdapter();
    /**
     * Chooses the layout from the object's class; an object of any other class gets no layout set
     * here.
     */
    public ItemBinding<Object> itemBinding = ItemBinding.of(new OnItemBind<Object>() {
        @Override
        public void onItemBind(ItemBinding itemBinding, int i, Object o) {
            if(o instanceof ServicesBean.ServiceItem.DataItem) {
                itemBinding.set(3, R.layout.service_num_item_new);
            } else if(o instanceof TitleBean) {
                itemBinding.set(5, R.layout.service_num_item_title);
            }
        }
    });
    public GroupDividerDecoration uiHelper = new GroupDividerDecoration();

    public ServicesViewModel() {
        // Makes host and this view model available to every item layout as binding extras.
        itemBinding.bindExtra(2, host);
        itemBinding.bindExtra(6, this);
    }

    /**
     * Generic only in the callback type; the producer calls getServices in every case.
     */
    private <D> void request(ResultCallback<D> callback) {
        execute(new LifecycleTask.Producer() {
            @Override
            protected LifecycleTask.Cancellable start(LifecycleTask.Emitter cb) {
                return subscribeWithCallback(sfApiService.getServices("YOUR_APP_ID" , "YOUR_APP_KEY"), cb);
            }
        }, callback);
    }

    public void loadServices() {
        request(new ResultCallback<ServicesBean>() {
            @Override
            public void onSuccess(ServicesBean resultBean) {
                ObjectCache cache = ObjectCache.get(NimApplication.getInstance());
                String cacheKey = cacheKey();

                // Fall back to the cached copy when the request returned nothing
                if (resultBean == null) {
                    resultBean = (ServicesBean) cache.getAsObject(cacheKey);
                } else {
                    // A non-null response replaces the cached copy before its unpermitted items
                    // are removed below.
                    cache.put(cacheKey, resultBean);
                }

                // Null here means neither a response nor a cache entry; then only refreshCount
                // changes.
                if (resultBean != null) {
                    if (resultBean.services != null) {
                        // Cleared only when services is present, so a response without services
                        // keeps the previous grid.
                        items.clear();
                        int i = 0;
                        // For categories A with items a1 (permission 0), a2, a3 and B with null
                        // data, items become title A, a2, a3, title B.
                        while(i < resultBean.services.size()) {
                            ServicesBean.ServiceItem serviceItem = resultBean.services.get(i);
                            TitleBean title = new TitleBean();
                            title.title.set(serviceItem.categorySubName);

                            items.add(title);
                            // Edits the response's own list in place.
                            removeUnpermitted(serviceItem.data);
                            // A null data list adds nothing, because addAll rejects a null collection;
                            // removeUnpermitted lets null through.
                            if (serviceItem.data != null) {
                                items.addAll(serviceItem.data);
                            }
                            i++;
                        }
                    }

                    if (resultBean.imgdata != null) {
                        banners.clear();
                        // A missing or empty dataList yields one banner holding defaultImg, so
                        // banners is never left empty when imgdata is present.
                        if (resultBean.imgdata.dataList == null || resultBean.imgdata.dataList.size() == 0) {
                            ServicesBean.ImageData.ImgDataItem item = new ServicesBean.ImageData.ImgDataItem();
                            item.imgUrl = resultBean.imgdata.defaultImg;
                            banners.add(item);
                        } else {
                            banners.addAll(resultBean.imgdata.dataList);
                        }
                    }

                    // Set even when the response's host is null.
                    host.set(resultBean.host);
                }
                refreshCount.set(refreshCount.get() + 1);
            }

            @Override
            public void onError(Throwable throwable) {
                refreshCount.set(refreshCount.get() + 1);
                Logger2.error(getClass(), "get micro service titles failed.", throwable);
            }
        });
    }

    public void onItemClick(View view, ServicesBean.ServiceItem.DataItem item) {
        try {
            String isTj = item.isTj;
            // parseBoolean accepts only "true" in any letter case; that case opens the service
            // center with a null argument and records "service_add", and every other value opens
            // the service itself.
            if (!TextUtils.isEmpty(isTj) && Boolean.parseBoolean(isTj)) {
                ServiceCenterActivity.start(view.getContext(), null);
                Analytics.onEvent("service_add");
                return;
            }
            ServiceUtils.openServiceItem(view.getContext(), item, AppManager.getInstance(), null);
        } catch (Exception e) {
            // Any failure while opening is logged under the "onClickBanner" tag and not rethrown.
            LogUtil.error("onClickBanner", Log.getStackTraceString(e));
        }
    }

    // Drops the items the user has no permission for
    public void removeUnpermitted(List<ServicesBean.ServiceItem.DataItem> datas) {
        // Removes entries whose permission is exactly 0 and keeps every other value; removing
        // through the iterator avoids ConcurrentModificationException, and a null list is left
        // alone.
        if (datas != null) {
            for (Iterator<ServicesBean.ServiceItem.DataItem> iterator = datas.iterator(); iterator.hasNext();) {
                if (iterator.next().permission == 0) {
                    iterator.remove();
                }
            }
        }
    }
}
