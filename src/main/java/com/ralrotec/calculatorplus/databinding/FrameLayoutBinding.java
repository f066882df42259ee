/*
 * Binds a layout whose only view is a FrameLayout root and which has no variables. The constructor
 * maps the root into frameLayout, clears its tag and marks everything dirty. executeBindings then
 * just clears the flags, because there is nothing to bind.
 */
package com.ralrotec.calculatorplus.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

public class FrameLayoutBinding extends ViewDataBinding {
    private static final IncludedLayouts includes = null;
    private static final SparseIntArray viewsIndex = null;
    /**
     * Starts with all bits set, so hasPendingBindings reports true until the first executeBindings
     * runs. invalidateAll narrows it to the single bit 0x1.
     */
    private long dirtyFlags = -1;
    public final FrameLayout frameLayout;

    public FrameLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Maps exactly one view, the root, so rw0[0] is the FrameLayout.
        Object[] rw0 = mapBindings(bindingComponent, root, 1, includes, viewsIndex);
        this.frameLayout = (FrameLayout) rw0[0];
        this.frameLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
                long dirtyFlags = this.dirtyFlags;
                this.dirtyFlags = 0;
        }
    }

    /**
     * No variables exist, so every id falls through and false reports that it was not consumed.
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
