/*
 * Binds a call dialog layout rooted in a ConstraintLayout and exposes its six child views as
 * fields, so callers can reach them directly. The constructor finds the views through mapBindings
 * using the id-to-slot table, then invalidateAll schedules a binding pass. The layout declares one
 * variable, a CustomerServiceViewModel handler, set through setVariable or setHandler.
 * executeBindings pushes nothing into the views; it only clears the dirty flags.
 */
package com.ixvelor.fslinker.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvelor.fslinker.R;

public class DialogCallBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the array mapBindings returns. For example, R.id.tvCall
        // goes to slot 6, which the constructor casts into callText; slot 0 is the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv, 1);
        sViewsWithIds.put(R.id.tv2, 2);
        sViewsWithIds.put(R.id.v_divider, 3);
        sViewsWithIds.put(R.id.tvCancel, 4);
        sViewsWithIds.put(R.id.view, 5);
        sViewsWithIds.put(R.id.tvCall, 6);
    }
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    @NonNull
    public final com.tolstykh.textviewrichdrawable.TextViewRichDrawable titleText;
    @NonNull
    public final android.widget.TextView subtitleText;
    @NonNull
    public final android.widget.TextView callText;
    @NonNull
    public final android.widget.TextView cancelText;
    @NonNull
    public final android.view.View divider;
    @NonNull
    public final android.view.View contentView;
    // variables
    @Nullable
    private com.ixvelor.sfim.main.viewmodel.CustomerServiceViewModel handler;

    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;

    public DialogCallBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // The 0 tells the base class there are no observable fields to listen to, which is why
        // onFieldChange returns false.
        super(bindingComponent, root, 0);
        // Seven slots: the root at 0 plus the six ids in sViewsWithIds at 1 to 6.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.callText = (android.widget.TextView) bindings[6];
        this.cancelText = (android.widget.TextView) bindings[4];
        this.contentView = (android.view.View) bindings[5];
        this.divider = (android.view.View) bindings[3];
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        // Clears the tag mapBindings used to locate the root view.
        this.mboundView0.setTag(null);
        this.subtitleText = (android.widget.TextView) bindings[2];
        this.titleText = (com.tolstykh.textviewrichdrawable.TextViewRichDrawable) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the only dirty bit this binding uses; once set, hasPendingBindings
                // returns true until executeBindings runs.
                dirtyFlags = 0x2L;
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
        // Variable id 6 is the handler; any other id returns false, so the caller knows this
        // layout has no such variable.
        if (6 == variableId) {
            setHandler((com.ixvelor.sfim.main.viewmodel.CustomerServiceViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable com.ixvelor.sfim.main.viewmodel.CustomerServiceViewModel handler) {
        this.handler = handler;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the same lock invalidateAll uses, so a change
            // arriving during the pass is kept for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
