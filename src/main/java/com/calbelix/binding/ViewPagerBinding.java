/*
 * Exposes a root FrameLayout's ViewPager and content menu frame as typed fields, found by
 * mapBindings into a 3-slot array with the root at slot 0. It binds no variables, so the dirty
 * flags only mark whether executeBindings has run since the last invalidateAll.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrotec.calculatorinfinityall.R;

public class ViewPagerBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    public final FrameLayout contentMenuLayout;
    /**
     * Private; callers reach the root through getRoot().
     */
    private final FrameLayout rootLayout;
    public final ViewPager viewPager;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.viewPager, 1);
        sViewsWithIds.put(R.id.layoutContentMenu, 2);
    }

    public ViewPagerBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // Slot 1 holds the pager and slot 2 the menu frame, so 3 slots cover them plus the root.
        Object[] views = mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds);
        contentMenuLayout = (FrameLayout) views[2];
        this.rootLayout = (FrameLayout) views[0];
        this.rootLayout.setTag(null);
        // The cast to the support-library ViewPager throws ClassCastException if the layout
        // declares another class under that id.
        viewPager = (ViewPager) views[1];
        setRootTag(view);
        // Called after setRootTag, so the binding is complete before a rebind is scheduled.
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

    // The layout has no bound variables; only the dirty flags are cleared.
    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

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
