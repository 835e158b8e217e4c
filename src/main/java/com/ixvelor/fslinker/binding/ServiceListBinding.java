/*
 * Binds a service list screen: a refreshable layout at the root holding a loading view, a recycler
 * view, a nested scroll view and a carousel. The ServicesViewModel supplies the item list, item
 * binding, item helper and decoration. executeBindings hands these to the recycler view through
 * BindingAdapters and BindingRecyclerViewAdapters.setAdapter. The list is an ObservableArrayList
 * registered in slot 0, so onFieldChange marks bit 0x1 when it reports change id 0, and the next
 * pass calls setAdapter with the current list. A full pass also turns off nested scrolling and
 * passes a null layout manager.
 */
package com.ixvelor.fslinker.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvelor.fslinker.R;

public class ServiceListBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the scroll view and the carousel are listed here; they go to slots 3 and 4, and the
        // constructor reads them from those slots.
        sViewsWithIds.put(R.id.sv_service, 3);
        sViewsWithIds.put(R.id.service_banner, 4);
    }
    // views
    @NonNull
    public final evvirel.commons.ui.LoadingView loadingView;
    @NonNull
    public final android.support.v7.widget.RecyclerView recyclerView;
    @NonNull
    public final com.ixvelor.sfim.common.ui.layout.CarouselView carousel;
    @NonNull
    public final android.support.v4.widget.NestedScrollView scrollView;
    @NonNull
    public final evvirel.commons.ui.refreshable.RefreshableLayout refreshLayout;
    // variables
    @Nullable
    private com.ixvelor.sfim.main.viewmodel.ServicesViewModel viewModel;

    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;

    public ServiceListBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // One observable slot, used for viewModel.items.
        super(bindingComponent, root, 1);
        // Five slots: the refresh layout at 0, the loading view at 1, the recycler view at 2, and
        // the two ids above at 3 and 4.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.carousel = (com.ixvelor.sfim.common.ui.layout.CarouselView) bindings[4];
        this.loadingView = (evvirel.commons.ui.LoadingView) bindings[1];
        this.loadingView.setTag(null);
        this.recyclerView = (android.support.v7.widget.RecyclerView) bindings[2];
        this.recyclerView.setTag(null);
        this.refreshLayout = (evvirel.commons.ui.refreshable.RefreshableLayout) bindings[0];
        this.refreshLayout.setTag(null);
        this.scrollView = (android.support.v4.widget.NestedScrollView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is the full-pass bit. It lies in every mask in executeBindings (0x7,
                // 0x6, 0x4), so a full pass sets everything.
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (4 == variableId) {
            setViewModel((com.ixvelor.sfim.main.viewmodel.ServicesViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.ixvelor.sfim.main.viewmodel.ServicesViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // Bit 0x2 is in masks 0x7 and 0x6, so a new view model refreshes the decoration and
            // the adapter, but not the nested scrolling or layout manager setup.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only registered observable, the view model's item list.
                return onChangeViewModelItems((android.databinding.ObservableArrayList<java.lang.Object>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelItems(android.databinding.ObservableArrayList<java.lang.Object> viewModelItems, int fieldId) {
        // Change id 0 marks bit 0x1; returning true lets the base class schedule the rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.ixvelor.sfim.main.adapter.GridSpanAdapter viewModelItemHelper = null;
        me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter.ItemIds adapter = null;
        com.ixvelor.sfim.main.viewmodel.ServicesViewModel viewModel = this.viewModel;
        com.ixvelor.sfim.main.ui.GroupDividerDecoration viewModelUiHelper = null;
        android.databinding.ObservableArrayList viewModelItems = null;
        me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter.ViewHolderFactory listener = null;
        me.tatarka.bindingcollectionadapter2.ItemBinding viewModelItemBinding = null;

        if ((dirtyFlags & 0x7L) != 0) {


                // A null view model leaves every value null, and those nulls go on to
                // updateRegistration, bindDecorator and setAdapter.
                if (viewModel != null) {
                    // read viewModel.itemHelper
                    viewModelItemHelper = viewModel.itemHelper;
                    // read viewModel.itemBinding
                    viewModelItemBinding = viewModel.itemBinding;
                    // read viewModel.items
                    viewModelItems = viewModel.items;
                    // The decoration depends on the view model, not on the list. When only the
                    // list changed, the flags are 0x1, 0x1 & 0x6 is 0, and uiHelper is not reread.
                    if ((dirtyFlags & 0x6L) != 0) {
                        // read viewModel.uiHelper
                        viewModelUiHelper = viewModel.uiHelper;
                    }
                }
                // Runs even with a null view model, so the listener moves off the old list, onto
                // the new one or onto none.
                updateRegistration(0, viewModelItems);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Only done on a full pass, since these calls take constant arguments.
            com.ixvelor.sfim.main.adapter.BindingAdapters.bindNestedScrolling(this.recyclerView, false);
            com.ixvelor.sfim.main.adapter.BindingAdapters.bindLayoutManager(this.recyclerView, (android.support.v7.widget.RecyclerView.LayoutManager) null);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            com.ixvelor.sfim.main.adapter.BindingAdapters.bindDecorator(this.recyclerView, viewModelUiHelper);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // adapter and listener are never assigned in this method, so setAdapter receives null
            // for both.
            me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapters.setAdapter(this.recyclerView, viewModelItemBinding, viewModelItems, viewModelItemHelper, adapter, listener);
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): viewModel.items
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
