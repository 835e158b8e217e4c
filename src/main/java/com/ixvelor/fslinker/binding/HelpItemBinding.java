/*
 * Binds one help entry to a single rich-drawable text view: the view shows item.name, and a click
 * forwards the view and the item to the handler's openItem. Setting item or handler sets a dirty
 * bit and asks for a rebind. executeBindings then reads the bits, re-registers a listener on the
 * item's observable name so later changes to it rebind too, and updates only the parts whose bits
 * are set. The click path reads the fields at click time, so a handler change needs no view
 * update.
 */
package com.ixvelor.fslinker.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class HelpItemBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final com.tolstykh.textviewrichdrawable.TextViewRichDrawable textView;
    // variables
    @Nullable
    private com.ixvelor.sfim.main.entity.HelpItem item;
    @Nullable
    private com.ixvelor.sfim.main.viewmodel.CustomerServiceViewModel handler;

    // runtime
    @Nullable
    private final android.view.View.OnClickListener clickCallback;
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;

    public HelpItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // One observable slot, slot 0, holds item.name, so changes to it reach onFieldChange.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.textView = (com.tolstykh.textviewrichdrawable.TextViewRichDrawable) bindings[0];
        this.textView.setTag(null);
        setRootTag(root);
        // listeners
        clickCallback = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x8, the full-pass bit. The executeBindings mask 0xb includes it,
                // so a full pass both rereads the name and attaches the click listener.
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
        if (1 == variableId) {
            setItem((com.ixvelor.sfim.main.entity.HelpItem) variable);
        }
        else if (6 == variableId) {
            setHandler((com.ixvelor.sfim.main.viewmodel.CustomerServiceViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable com.ixvelor.sfim.main.viewmodel.CustomerServiceViewModel handler) {
        this.handler = handler;
        synchronized(this) {
            // Marks bit 0x4. Neither mask in executeBindings (0xb and 0x8) contains it, so a
            // handler change alone rebinds no view.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    public void setItem(@Nullable com.ixvelor.sfim.main.entity.HelpItem item) {
        this.item = item;
        synchronized(this) {
            // Bit 0x2 is in mask 0xb, so a new item rereads its name. It is not in 0x8, so the
            // listener is not reattached: 0x2 & 0x8 is 0.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered observable, item.name; other slots report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeItemName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemName(android.databinding.ObservableField<java.lang.String> ItemName, int fieldId) {
        // Only change id 0, which ObservableField.set reports, marks bit 0x1; returning true makes
        // the base class schedule a rebind.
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
        final com.ixvelor.sfim.main.entity.HelpItem item = this.item;
        com.ixvelor.sfim.main.viewmodel.CustomerServiceViewModel handler = this.handler;
        java.lang.String ItemNameGet = null;
        android.databinding.ObservableField<java.lang.String> ItemName = null;

        if ((dirtyFlags & 0xbL) != 0) {


                if (item != null) {
                    // read item.name
                    ItemName = item.name;
                }
                // Moves the slot 0 listener to the current name field. When item is null, null is
                // registered and no name field stays watched.
                updateRegistration(0, ItemName);


                // With a null item or name, ItemNameGet stays null and the text view is set to
                // null.
                if (ItemName != null) {
                    // read item.name.get()
                    ItemNameGet = ItemName.get();
                }
        }
        if ((dirtyFlags & 0xbL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textView, ItemNameGet);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            this.textView.setOnClickListener(clickCallback);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {

        com.ixvelor.sfim.main.entity.HelpItem item = this.item;
        com.ixvelor.sfim.main.viewmodel.CustomerServiceViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;



        // A null handler turns the click into a no-op; item is passed even when null.
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {






            handler.openItem(callbackArg_0, item);
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): item.name
        flag 1 (0x2L): item
        flag 2 (0x4L): handler
        flag 3 (0x8L): null
    flag mapping end*/
}
