/*
 * Keeps a RecyclerView in step with a WatchAllMessageViewModel. Setting the view model, or a
 * change to its items list, sets a bit in dirtyFlags and asks for a rebind. executeBindings later
 * takes and clears those bits under the lock, re-reads attachCallback, itemBinding and items,
 * moves the list listener to the current items list, and resets the grid's adapter. The back
 * button is only captured as a field, and nothing here binds it.
 */
package com.ixvelor.fslinker.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Binds the "all pictures and videos" page: the view model's items go into the grid through the
 * binding collection adapter, with the view model's span adapter.
 */
public class FragmentWatchAllMessageBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final android.support.v7.widget.RecyclerView recyclerView;
    /**
     * No value or listener is set on this view by the binding code.
     */
    @NonNull
    public final android.widget.ImageView backButton;
    // variables
    @Nullable
    private com.ixvelor.sfim.common.media.viewmodel.WatchAllMessageViewModel viewModel;

    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings collects the layout's three tagged views into bindings[] in the order the casts
     * below expect. Each tag is cleared once its view is held.
     */
    public FragmentWatchAllMessageBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // One observable slot, used for viewModel.items.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.recyclerView = (android.support.v7.widget.RecyclerView) bindings[1];
        this.recyclerView.setTag(null);
        this.backButton = (android.widget.ImageView) bindings[2];
        this.backButton.setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value with only the initial bit and schedules the first
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the initial bit. Mask 0x7 covers items (0x1), viewModel (0x2) and
                // initial.
                dirtyFlags = 0x4L;
        }
        // Schedules executeBindings rather than running it now. Bits only accumulate until that
        // pass takes them.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit left means executeBindings has not run since the last change.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4 is the id this binding uses for viewModel. Any other id changes nothing and returns
        // false.
        if (4 == variableId) {
            setViewModel((com.ixvelor.sfim.common.media.viewmodel.WatchAllMessageViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.ixvelor.sfim.common.media.viewmodel.WatchAllMessageViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // Every bit falls inside mask 0x7 in executeBindings, so a new view model leads to a
            // full re-read of its three fields.
            dirtyFlags |= 0x2L;
        }
        // Tells observers of this binding that variable 4 changed.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only one, registered by updateRegistration(0, items) in
                // executeBindings.
                return onChangeViewModelItems((android.databinding.ObservableArrayList<java.lang.Object>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelItems(android.databinding.ObservableArrayList<java.lang.Object> viewModelItems, int fieldId) {
        // Only field id 0 marks items dirty. Any other id is ignored and reported as unhandled.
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
            // Copying and clearing under the lock means a change that arrives during this pass
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.ixvelor.sfim.common.media.viewmodel.WatchAllMessageViewModel viewModel = this.viewModel;
        com.ixvelor.sfim.main.adapter.GridSpanAdapter viewModelAttachCallback = null;
        android.databinding.ObservableArrayList viewModelItems = null;
        me.tatarka.bindingcollectionadapter2.ItemBinding viewModelItemBinding = null;

        // Every bit in 0x7 leads to the same work. For example, an items change alone (0x1) still
        // re-reads attachCallback, itemBinding and items.
        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    // read viewModel.attachCallback
                    viewModelAttachCallback = viewModel.attachCallback;
                    // read viewModel.itemBinding
                    viewModelItemBinding = viewModel.itemBinding;
                    // read viewModel.items
                    viewModelItems = viewModel.items;
                }
                // Runs even without a view model, so a listener on an old items list is released.
                updateRegistration(0, viewModelItems);
        }
        // The adapter needs an item binding, so nothing is set until a view model is there.
        if ((dirtyFlags & 0x7L) != 0 && viewModelItemBinding != null) {
            // With no view model the guard above skips this call, so the previous adapter stays on
            // the grid.
            me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapters.setAdapter(this.recyclerView, viewModelItemBinding, viewModelItems, viewModelAttachCallback, null, null);
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): viewModel.items
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
