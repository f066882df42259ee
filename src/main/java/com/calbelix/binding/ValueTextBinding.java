/*
 * Binds a value display made of a root frame, an image view and three FixedLineTextView fields,
 * each located once by mapBindings in the constructor. The constructor then attaches this binding
 * to the root and calls invalidateAll(). That sets the dirty flag and schedules a rebind, which
 * executeBindings() completes by clearing the flag.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralrotec.calculatorinfinityall.R;
import com.calbelix.view.FixedLineTextView;

public class ValueTextBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * txtValue, txtValueShift, imgValue and txtTest take slots 1 to 4 in that order; slot 0 is the
     * root frame.
     */
    private static final SparseIntArray sViewsWithIds;

    public final ImageView imgValue;
    public final FrameLayout rootFrame;
    public final FixedLineTextView txtTest;
    public final FixedLineTextView txtValue;
    public final FixedLineTextView txtValueShift;
    private long dirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txtValue, 1);
        sViewsWithIds.put(R.id.txtValueShift, 2);
        sViewsWithIds.put(R.id.imgValue, 3);
        sViewsWithIds.put(R.id.txtTest, 4);
    }

    public ValueTextBinding(DataBindingComponent dataBindingComponent, View root) {
        super(dataBindingComponent, root, 0);
        // Starting at -1 sets every bit, so hasPendingBindings() reports pending work until executeBindings() clears it.
        this.dirtyFlags = -1L;
        // Five slots: the root plus the four mapped ids.
        Object[] objArr = mapBindings(dataBindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.imgValue = (ImageView) objArr[3];
        this.rootFrame = (FrameLayout) objArr[0];
        this.rootFrame.setTag(null);
        // These casts throw ClassCastException if the views at those ids are not
        // FixedLineTextView.
        this.txtTest = (FixedLineTextView) objArr[4];
        this.txtValue = (FixedLineTextView) objArr[1];
        this.txtValueShift = (FixedLineTextView) objArr[2];
        setRootTag(root);
        invalidateAll();
    }

    // Marks every binding dirty and requests a rebind
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        // Asked for after the lock is released, so only the flag write is guarded.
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
        // No variables exist, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        // Nothing is observed, so no change triggers a rebind.
        return false;
    }
}
