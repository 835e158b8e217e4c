/*
 * Binds one service entry's views: a logo image whose URL is the observable prefix's value joined
 * to the item's logo path, a name text, and a click on the inner item layout that is passed on,
 * with the item, to the view model. Each setter stores its value, raises a bit in dirtyFlags and
 * requests a rebind. executeBindings later takes and clears those bits under the lock and updates
 * only the views they affect. Bit 1 is the prefix, 2 the data item, 4 the click handler and 8 a
 * full refresh from invalidateAll. The prefix is also observed, so a change to its contents raises
 * bit 1 again without a setter call.
 */
package com.ixvelor.fslinker.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.main.adapter.BindingAdapters;
import com.ixvelor.sfim.main.model.ServicesBean;
import com.ixvelor.sfim.main.viewmodel.ServicesViewModel;

public class ServiceItemBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Views that have ids but no binding expression, mapped to slots 4 to 7 in the array from
     * mapBindings; slots 0 to 3 hold the views driven by expressions.
     */
    static
    {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fl_content, 4);
        sViewsWithIds.put(R.id.iv_delete_tip, 5);
        sViewsWithIds.put(R.id.iv_unread_tip, 6);
        sViewsWithIds.put(R.id.iv_new_tip, 7);
    }
    @NonNull
    public final FrameLayout flContent;
    @NonNull
    public final ImageView ivDeleteTip;
    @NonNull
    public final ImageView ivNewTip;
    @NonNull
    public final ImageView ivServiceLogo;
    @NonNull
    public final ImageView ivUnreadTip;
    @NonNull
    public final LinearLayout rootLayout;
    @Nullable
    private ObservableField prefixField;
    @NonNull
    private final LinearLayout itemLayout;
    @Nullable
    private final View.OnClickListener clickListener;
    @Nullable
    private ServicesBean.ServiceItem.DataItem dataItem;
    @Nullable
    private ServicesViewModel clickHandler;
    /**
     * Pending-change bits; every read and write happens inside synchronized (this), so a setter on
     * one thread cannot lose a bit while executeBindings clears them.
     */
    private long dirtyFlags = -1L;
    @NonNull
    public final TextView tvServiceName;

    public void setPrefix(@Nullable ObservableField prefix)
    {
        // Moves the observer at local field 0 to the new prefix, so later set calls on it reach
        // onFieldChange; passing null stops the observation.
        updateRegistration(0, prefix);
        this.prefixField = prefix;
        synchronized (this)
        {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Only raises bit 4, which no test in executeBindings checks; the handler is read when a click
     * happens, so a new one takes effect on the next click without any view update.
     */
    public void setClickHandler(@Nullable ServicesViewModel clickHandler)
    {
        this.clickHandler = clickHandler;
        synchronized (this)
        {
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    public void setDataItem(@Nullable ServicesBean.ServiceItem.DataItem dataItem)
    {
        this.dataItem = dataItem;
        synchronized (this)
        {
            dirtyFlags |= 2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * Copies and zeroes the dirty bits under the lock, then reads the three fields once, so values
     * set during the run are left for the next pass. Example: after setDataItem alone the bits are
     * 2, so 2 & 11 rebuilds the logo URL and 2 & 10 resets the name, while 2 & 8 skips the
     * listener; after a prefix change the bits are 1, so only the logo is redone.
     */
    @Override
    protected void executeBindings()
    {
        long dirtyFlags;
        String serviceLogoUrl;
        ServicesBean.ServiceItem.DataItem dataItem;
        ObservableField prefix;
        ServicesViewModel clickHandler;
        String serviceName;
        String prefixString;
        Object obj;
        synchronized (this)
        {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        serviceName = null;
        serviceLogoUrl = null;
        dataItem = this.dataItem;
        prefix = this.prefixField;
        clickHandler = this.clickHandler;

        if ((dirtyFlags & 11) != 0)
        {
            if (dataItem != null)
            {
                serviceLogoUrl = dataItem.serviceLogoPath;
            }
            if (prefix != null)
            {
                obj = prefix.get();
            }
            else
            {
                obj = null;
            }
            // String.valueOf turns a missing prefix or a null value into the text "null", which
            // then starts the URL; a null data item likewise leaves "null" after the prefix.
            prefixString = String.valueOf(obj);
            serviceLogoUrl = prefixString + serviceLogoUrl;
            if ((dirtyFlags & 10) != 0)
            {
                if (dataItem != null)
                {
                    serviceName = dataItem.name;
                }
            }
        }
        if ((dirtyFlags & 11) != 0)
        {
            BindingAdapters.bindImageUrl(this.ivServiceLogo, serviceLogoUrl);
        }
        // Only invalidateAll sets bit 8, so the click listener is attached after construction and
        // the setters never reset it.
        if ((dirtyFlags & 8) != 0)
        {
            this.itemLayout.setOnClickListener(this.clickListener);
        }
        if ((dirtyFlags & 10) != 0)
        {
            TextViewBindingAdapter.setText(this.tvServiceName, serviceName);
        }
    }

    @Override
    public boolean hasPendingBindings()
    {
        synchronized (this)
        {
            return this.dirtyFlags != 0;
        }
    }

    /**
     * Replaces the bits rather than adding to them, and 8 passes all three tests in
     * executeBindings, so every view is refreshed on the next pass.
     */
    @Override
    public void invalidateAll()
    {
        synchronized (this)
        {
            dirtyFlags = 8;
        }
        requestRebind();
    }

    /**
     * The binding library calls this when an observed field changes; only local field 0, the
     * prefix, is registered, and a true result makes the library schedule a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId)
    {
        switch (localFieldId)
        {
            case 0:
                return onPrefixChanged((ObservableField) object, fieldId);
        }
        return false;
    }

    /**
     * Only field id 0 marks the logo dirty; any other id is ignored and returns false.
     */
    private boolean onPrefixChanged(ObservableField prefix, int fieldId)
    {
        switch (fieldId)
        {
            case 0:
            {
                synchronized (this)
                {
                    this.dirtyFlags |= 1;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches by variable id: 3, 2 and 6 go to the data item, prefix and click handler setters,
     * and any other id returns false so the caller knows the variable was not taken.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)
    {
        boolean variableSet = true;
        if (3 == variableId)
        {
            setDataItem((ServicesBean.ServiceItem.DataItem) variable);
        }
        else if (2 == variableId)
        {
            setPrefix((ObservableField) variable);
        }
        else if (6 == variableId)
        {
            setClickHandler((ServicesViewModel) variable);
        }
        else
        {
            variableSet = false;
        }
        return variableSet;
    }
    /**
     * The 1 passed up is the number of observable local fields, here the prefix; mapBindings fills
     * eight slots, and the setTag(null) calls clear the binding tags from the four
     * expression-driven views.
     */
    public ServiceItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root)
    {
        super(bindingComponent, root, 1);
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.flContent = (FrameLayout) bindings[4];
        this.ivDeleteTip = (ImageView) bindings[5];
        this.ivNewTip = (ImageView) bindings[7];
        this.ivServiceLogo = (ImageView) bindings[2];
        this.ivServiceLogo.setTag(null);
        this.ivUnreadTip = (ImageView) bindings[6];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.itemLayout = (LinearLayout) bindings[1];
        this.itemLayout.setTag(null);
        this.tvServiceName = (TextView) bindings[3];
        this.tvServiceName.setTag(null);
        setRootTag(root);
        // listeners
        this.clickListener = new OnClickListener(this, 1);
        // Sets bit 8 so the first pass attaches the click listener and draws the logo and name
        // even before any setter runs; the listener built above reports source id 1 to
        // _internalCallbackOnClick.
        invalidateAll();
    }

    /**
     * Receives clicks from the item layout's listener; sourceId is not checked because only one
     * listener, id 1, exists here.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0)
    {
            // localize variables for thread safety
            ServicesBean.ServiceItem.DataItem dataItem = this.dataItem;
            ServicesViewModel clickHandler = this.clickHandler;
            // clickHandler != null
            boolean clickHandlerJavaLangObjectNull = false;

            // The handler was copied to a local, so the null check and the call use the same
            // object; with no handler the click is dropped, while a null data item is still passed
            // through.
            clickHandlerJavaLangObjectNull = (clickHandler) != (null);
            if (clickHandlerJavaLangObjectNull)
            {
                clickHandler.onItemClick(callbackArg_0, dataItem);
            }
    }
}
