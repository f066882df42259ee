/*
 * Finds a compact keypad's outer frame and its one inner frame once at construction and keeps them
 * as fields. A dirty flag is set by invalidateAll() and cleared by executeBindings(). Only the
 * inner frame is public; the root frame stays private.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrotec.calculatorinfinityall.R;

public class CompactKeypadBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    public final FrameLayout layoutCompactKB;
    private final FrameLayout rootFrame;
    private long dirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        // The single mapped id takes slot 1, since slot 0 belongs to the root.
        sViewsWithIds.put(R.id.layoutCompactKB, 1);
    }

    public CompactKeypadBinding(DataBindingComponent dataBindingComponent, View root) {
        super(dataBindingComponent, root, 0);
        // Starting at -1 sets every bit, so hasPendingBindings() reports pending work until executeBindings() clears it.
        this.dirtyFlags = -1L;
        // Two slots: the root at 0 and the inner frame at 1.
        Object[] objArr = mapBindings(dataBindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.layoutCompactKB = (FrameLayout) objArr[1];
        this.rootFrame = (FrameLayout) objArr[0];
        this.rootFrame.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    // Marks every binding dirty and requests a rebind
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        // Requesting the rebind schedules a later executeBindings() rather than running it here.
        requestRebind();
    }

    // Whether bindings are pending
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    // Clears the dirty flags; this layout has no bound expressions
    @Override
    protected void executeBindings() {
        synchronized (this) {
            long j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
        }
        // There are no variables, so false is returned for every id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        // Nothing is observed, so no field change triggers a rebind.
        return false;
    }
}
