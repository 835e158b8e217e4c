/*
 * Binds a TitleBean's observable title text to a single TextView inside a root LinearLayout.
 * setTitleBean stores the bean and raises bit 2, a change inside the bean's current title field
 * raises bit 1 through onFieldChange, and invalidateAll sets bit 4. executeBindings clears the
 * bits under the lock and, for any of them, reads the title again and shows it. Observation
 * follows the bean: each pass registers local field 0 on whatever title field the current bean
 * holds.
 */
package com.ixvelor.fslinker.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.sfim.main.entity.TitleBean;

public class TitleBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextView tvTitle;
    @Nullable
    private TitleBean titleBean;
    /**
     * Pending-change bits, touched only inside synchronized (this); they start with every bit set,
     * and the constructor's invalidateAll then replaces them with 4.
     */
    private long dirtyFlags = -1L;

    public TitleBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root)
    {
        super(bindingComponent, root, 1);
        // Two slots: 0 is the root layout and 1 the title view, both cleared of their binding tags
        // below.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvTitle = (TextView) bindings[1];
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setTitleBean(@Nullable TitleBean titleBean)
    {
        this.titleBean = titleBean;
        synchronized (this)
        {
            dirtyFlags |= 2;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected void executeBindings()
    {
        long dirtyFlags;
        String title;
        ObservableField<String> title1;
        TitleBean titleBean;
        synchronized (this)
        {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        title = null;
        title1 = null;
        titleBean = this.titleBean;

        // Mask 7 covers all three bits, so any change reads the whole chain again. Example: a null
        // bean leaves title1 null, updateRegistration drops the old observer, and the text is set
        // to null.
        if ((dirtyFlags & 7) != 0)
        {
            if (titleBean != null)
            {
                title1 = titleBean.title;
            }
            // Registering during the pass moves the observer when a new bean brings a different
            // title field, so changes to the old field stop reaching this binding.
            updateRegistration(0, title1);
            if (title1 != null)
            {
                title = title1.get();
            }
        }
        if ((dirtyFlags & 7) != 0)
        {
            TextViewBindingAdapter.setText(this.tvTitle, title);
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

    @Override
    public void invalidateAll()
    {
        synchronized (this)
        {
            dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId)
    {
        switch (localFieldId)
        {
            case 0:
                return onTitleChanged((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    /**
     * Only field id 0 marks the title dirty; a true result lets the library schedule the rebind.
     */
    private boolean onTitleChanged(ObservableField<String> title, int fieldId)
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)
    {
        boolean variableSet = false;
        // Only id 5 is accepted; any other id leaves the binding untouched and returns false.
        if (5 == variableId)
        {
            variableSet = true;
            setTitleBean((TitleBean) variable);
        }
        return variableSet;
    }

}
