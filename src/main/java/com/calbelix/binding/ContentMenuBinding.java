/*
 * Binds a layout whose root is a FrameLayout holding one more FrameLayout, and exposes that inner
 * view as layoutContentMenu. The constructor has the base class walk the view tree into a two-slot
 * array and then marks the binding dirty. executeBindings() only clears the dirty flag, because no
 * variables or observable fields are handled.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrotec.calculatorinfinityall.R;

public class ContentMenuBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps the inner layout's resource id to slot 1. The root takes slot 0, so mapBindings needs 2
     * slots.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final FrameLayout layoutContentMenu;
    private long mDirtyFlags;
    private final FrameLayout rootFrame;

    static {
        sViewsWithIds.put(R.id.layoutContentMenu, 1);
    }

    public ContentMenuBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.layoutContentMenu = (FrameLayout) bindings[1];
        // Slot 0 is the root view, which the id map never lists. Its tag is cleared before
        // setRootTag(root) runs.
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            // Clears the flag under the same lock hasPendingBindings() reads it with.
            this.mDirtyFlags = 0;
        }
    }

    /**
     * No variable ids are handled, so every call falls through and returns false.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }
}
