/*
 * Keeps the customer service layout in step with a CustomerServiceViewModel and turns taps into
 * view model calls. Three sources can mark it dirty: the view model reference (0x4), its
 * moreButtonVisibility field (0x1) and its helpItems list (0x2). The last two are watched through
 * observable slots 0 and 1. executeBindings redoes only the parts whose mask holds a set bit. Six
 * click listeners are made once in the constructor, and all of them route through
 * _internalCallbackOnClick, which reads the view model at tap time.
 */
package com.ixvelor.fslinker.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Binds the customer service page: the help list with its divider, the "more" button's
 * visibility, and taps on the page's entries forwarded to the view model.
 */
public class ServicesActivityBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * The help list receives both the divider decoration and the adapter.
     */
    @NonNull
    private final android.support.v7.widget.RecyclerView mboundView1;
    /**
     * Its visibility follows moreButtonVisibility, and a tap on it calls showAllItems.
     */
    @NonNull
    private final android.widget.TextView mboundView2;
    /**
     * mboundView3 to mboundView7 receive no bound values, only a click listener each.
     */
    @NonNull
    private final android.view.View mboundView3;
    @NonNull
    private final android.view.View mboundView4;
    @NonNull
    private final android.view.View mboundView5;
    @NonNull
    private final android.view.View mboundView6;
    @NonNull
    private final android.view.View mboundView7;
    // variables
    @Nullable
    private com.ixvelor.sfim.main.viewmodel.CustomerServiceViewModel viewModel;

    // runtime
    @NonNull
    private final android.view.View.OnClickListener[] clickCallbacks = new android.view.View.OnClickListener[6];
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings gathers the layout's eight tagged views into bindings[]. Each tag is cleared
     * once its view is held.
     */
    public ServicesActivityBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // Two observable slots: 0 is viewModel.moreButtonVisibility, 1 is viewModel.helpItems.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.support.v7.widget.RecyclerView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.view.View) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.view.View) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.view.View) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.view.View) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.view.View) bindings[7];
        this.mboundView7.setTag(null);
        setRootTag(root);
        // listeners: source ids 1 to 6 belong to views 2 to 7
        for (int i = 0; i < clickCallbacks.length; i++) {
            // For example, clickCallbacks[0] gets source id 1 and is set on mboundView2, so a tap
            // there arrives as case 1 and calls showAllItems.
            clickCallbacks[i] = new android.databinding.generated.callback.OnClickListener(this, i + 1);
        }
        // The first pass runs with only the initial bit set, which every mask matches.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the initial bit; every mask in executeBindings includes it.
                dirtyFlags = 0x8L;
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
        // 4 is the id of viewModel here as well. Any other id returns false.
        if (4 == variableId) {
            setViewModel((com.ixvelor.sfim.main.viewmodel.CustomerServiceViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.ixvelor.sfim.main.viewmodel.CustomerServiceViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // 0x4 is part of masks 0xd, 0xe and 0xc, so a new view model redoes the visibility,
            // the list adapter and the decoration.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Both slots report whole-value changes with field id 0.
        if ((localFieldId == 0 || localFieldId == 1) && fieldId == 0) {
            synchronized(this) {
                    // For example, a helpItems change sets 0x2, which only mask 0xe contains, so
                    // only the adapter is reset and the visibility and divider are left alone.
                    dirtyFlags |= (localFieldId == 0) ? 0x1L : 0x2L;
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
        com.ixvelor.sfim.main.viewmodel.CustomerServiceViewModel viewModel = this.viewModel;
        android.databinding.ObservableField<java.lang.Integer> viewModelMoreButtonVisibility = null;
        java.lang.Integer viewModelMoreButtonVisibilityGet = null;
        android.databinding.ObservableList viewModelHelpItems = null;
        me.tatarka.bindingcollectionadapter2.ItemBinding viewModelItemBinding = null;
        me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter viewModelAdapter = null;
        com.ixvelor.sfim.main.ui.HelpDividerDecoration viewModelHelper = null;

        // 0xd is 0x1, 0x4 and the initial 0x8.
        if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // read viewModel.moreButtonVisibility
                    viewModelMoreButtonVisibility = viewModel.moreButtonVisibility;
                }
                // Moves slot 0's listener to the current field. With no view model it registers
                // null, which drops the listener on any earlier field.
                updateRegistration(0, viewModelMoreButtonVisibility);
                if (viewModelMoreButtonVisibility != null) {
                    viewModelMoreButtonVisibilityGet = viewModelMoreButtonVisibility.get();
                }
        }
        // 0xe is 0x2, 0x4 and the initial 0x8.
        if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    // read viewModel.helpItems, viewModel.itemBinding, viewModel.adapter
                    viewModelHelpItems = viewModel.helpItems;
                    viewModelItemBinding = viewModel.itemBinding;
                    viewModelAdapter = viewModel.adapter;
                }
                updateRegistration(1, viewModelHelpItems);
        }
        // helper is a plain field with no observable slot, so only a new view model or the initial
        // pass re-reads it.
        if ((dirtyFlags & 0xcL) != 0 && viewModel != null) {
            // read viewModel.helper
            viewModelHelper = viewModel.helper;
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // The listeners never change, so they are attached on the initial pass only.
            this.mboundView2.setOnClickListener(clickCallbacks[0]);
            this.mboundView3.setOnClickListener(clickCallbacks[1]);
            this.mboundView4.setOnClickListener(clickCallbacks[2]);
            this.mboundView5.setOnClickListener(clickCallbacks[3]);
            this.mboundView6.setOnClickListener(clickCallbacks[4]);
            this.mboundView7.setOnClickListener(clickCallbacks[5]);
        }
        if ((dirtyFlags & 0xcL) != 0 && viewModelHelper != null) {
            // Runs on every pass matching 0xc while a helper is present, so the same view can
            // receive this call more than once over its life.
            com.ixvelor.sfim.main.adapter.BindingAdapters.bindDecorator(this.mboundView1, viewModelHelper);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // A missing value unboxes to 0, View.VISIBLE.
            this.mboundView2.setVisibility(viewModelMoreButtonVisibilityGet == null ? 0 : viewModelMoreButtonVisibilityGet);
        }
        // The adapter needs an item binding, so nothing is set until a view model is there.
        if ((dirtyFlags & 0xeL) != 0 && viewModelItemBinding != null) {
            // viewModel.adapter is passed as the adapter argument on every pass matching 0xe,
            // together with the current helpItems list.
            me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapters.setAdapter(this.mboundView1, viewModelItemBinding, viewModelHelpItems, viewModelAdapter, null, null);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Copied into a local so that a setViewModel on another thread cannot change it between
        // the null check and the call.
        com.ixvelor.sfim.main.viewmodel.CustomerServiceViewModel viewModel = this.viewModel;
        // Read at tap time; without a view model a tap does nothing.
        if (viewModel == null) {
            return;
        }
        // A source id outside 1 to 6 does nothing.
        switch (sourceId) {
            case 1:
                viewModel.showAllItems(callbackArg_0);
                break;
            case 2:
                viewModel.toggleExpanded(callbackArg_0);
                break;
            case 3:
                viewModel.openHandbook(callbackArg_0);
                break;
            case 4:
                viewModel.showTelephonePopup(callbackArg_0);
                break;
            case 5:
                viewModel.openBarrierSubmit(callbackArg_0);
                break;
            case 6:
                viewModel.openSuggest(callbackArg_0);
                break;
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): viewModel.moreButtonVisibility
        flag 1 (0x2L): viewModel.helpItems
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
