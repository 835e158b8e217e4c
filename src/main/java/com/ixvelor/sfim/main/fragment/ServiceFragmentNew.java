package com.ixvelor.sfim.main.fragment;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.Observable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvelor.fslinker.R;
import com.ixvelor.fslinker.binding.ServiceListBinding;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.ShareEvent;
import com.ixvelor.sfim.common.eventbus.notify.DisconnectEvent;
import com.ixvelor.sfim.common.eventbus.notify.StateChangeEvent;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.layout.CarouselView;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.manager.CarouselStore;
import com.ixvelor.sfim.main.model.ServicesBean;
import com.ixvelor.sfim.main.viewmodel.ServicesViewModel;
import com.ixvelor.sfim.utils.ServiceUtils;

import de.greenrobot.event.EventBus;

import java.util.Map;

import evvirel.commons.ui.StateRestorable;
import evvirel.commons.ui.refreshable.RefreshableHeader;
import evvirel.commons.ui.refreshable.RefreshableLayout;
import evvirel.commons.ui.refreshable.RefreshableViews;

/**
 * 应用Tab
 */
public class ServiceFragmentNew extends MainTabFragment {
    private ServiceListBinding binding;
    private ServicesViewModel viewModel;
    private AppManager dataManager;

    private void handleItemClick(ServicesBean.ImageData.ImgDataItem item) {
        String type = item.type;
        if (TextUtils.isEmpty(type)) {
            return;
        }

        if (TextUtils.equals("service", type)) {
            ServicesBean.ServiceItem.DataItem serviceItem = ServiceUtils.findServiceByCode(item.syskey);
            if (serviceItem != null && serviceItem.permission == 1) {
                ServiceUtils.openServiceItem(getActivity(),
                        serviceItem,
                        dataManager, null);
            } else {
                DialogHelper.showFinishedToast(getActivity(), getString(R.string.service_check_tip), null);
            }

        } else if (TextUtils.equals("url", type)) {
            try {
                String url = item.action;
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                if (!url.startsWith("http")) {
                    url = "http://" + url;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                getActivity().startActivity(intent);
            } catch (Exception e) {
                LogUtil.info("onCarouselItemClick", Log.getStackTraceString(e));
            }
        }
    }

    private boolean hasNoData() {
        return viewModel.banners.isEmpty() && viewModel.items.isEmpty();
    }

    private void initRefresh() {
        RefreshableHeader header = (RefreshableHeader) getView().findViewById(R.id.refreshable_header);
        CommonHelper.styleRefreshHeader(header);
        binding.refreshLayout.setEnabled(false);
        binding.refreshLayout.setHeaderHandler(header);
        binding.refreshLayout.setRefreshHandler(new RefreshableViews() {
            @Override
            protected void onRefresh(RefreshableLayout container) {
                viewModel.loadServices();
            }
        });
    }

    private void initCarousel() {
        binding.carousel.setAdapter(new CarouselView.CarouselAdapter() {
            @Override
            public View getView(int position) {
                View carouselItem = getActivity().getLayoutInflater().inflate(R.layout.carousel_item, null);
                ImageView image = (ImageView) carouselItem.findViewById(com.zenrinex.avchat.R.id.image);
                ServiceUtils.adjustHeightToScreen(image);
                final ServicesBean.ImageData.ImgDataItem item = viewModel.banners.get(position);
                PickerImageLoader.loadBannerImage(item.imgUrl, image);

                carouselItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleItemClick(item);
                    }
                });

                return carouselItem;
            }

            @Override
            public boolean isEmpty() {
                return viewModel.banners.isEmpty();
            }

            @Override
            public int getCount() {
                return viewModel.banners.size();
            }
        });
    }

    private void updateViews() {
        //update carousel
        ServiceUtils.adjustHeightToScreen(binding.carousel);
        binding.carousel.refresh();

        if (viewModel.banners.size() <= 1 && binding.carousel.isAutoScrolling()) {
            binding.carousel.stopAutoScroll();
        }

        if (viewModel.banners.size() > 1 && !binding.carousel.isAutoScrolling()) {
            binding.carousel.startAutoScroll();
        }

        if (!viewModel.banners.isEmpty()) {
            binding.carousel.setVisibility(View.VISIBLE);
            binding.refreshLayout.setEnabled(true);
        } else {
            binding.carousel.setVisibility(View.GONE);
        }

        if (!viewModel.items.isEmpty()) {
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.refreshLayout.setEnabled(true);
        } else {
            binding.recyclerView.setVisibility(View.GONE);
        }

        if (hasNoData()) {
            binding.loadingView.showEmpty();
            binding.refreshLayout.setEnabled(true);
        } else {
            binding.loadingView.showContent();
        }

        if (binding.refreshLayout.isRefreshing()) {
            binding.refreshLayout.setRefresh(false);
        }
    }

    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> refreshTypes) {
        super.bindRefreshTypes(refreshTypes);
        refreshTypes.put("update_micro_state", new StateRestorable() {
            @Override
            public void restoreState(Bundle savedInstanceState) {
                viewModel.loadServices();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dataManager = AppManager.getInstance();
        initRefresh();
        viewModel.loadServices();
        initCarousel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        EventBus.getDefault().register(this);

        binding = DataBindingUtil.inflate(inflater, R.layout.service_num, container, false);
        viewModel = new ServicesViewModel();
        binding.setViewModel(viewModel);
        return binding.getRoot();
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        if (binding.carousel != null && !binding.carousel.isAutoScrolling()) {
            binding.carousel.startAutoScroll();
        }

        CarouselStore.refresh();
        Analytics.onEvent("wfw_view");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(StateChangeEvent event) {
        viewModel.loadServices();
    }

    public void onEventMainThread(DisconnectEvent event) {
        updateViews();
    }

    public void onEventMainThread(ShareEvent event) {
        if (event.success) {
            viewModel.loadServices();
        } else {
            binding.refreshLayout.setRefresh(false);
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
        if (binding.carousel != null && binding.carousel.isAutoScrolling()) {
            binding.carousel.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.refreshCount.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                updateViews();
            }
        });
    }

}
