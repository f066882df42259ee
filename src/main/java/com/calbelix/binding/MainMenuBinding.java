/*
 * Binds a menu layout and exposes its views as public final fields: a LinearLayout root holding
 * two FrameLayouts, a middle LinearLayout, two ImageViews and three ButtonMenu views. The
 * constructor fills a nine-slot array from the view tree, assigns the fields from it, tags the
 * root and marks itself dirty. executeBindings() then only clears the dirty flag, since no
 * variables or observable fields are handled.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrotec.calculatorinfinityall.R;
import com.calbelix.view.ButtonMenu;

public class MainMenuBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Eight ids map to slots 1 to 8. With the root in slot 0 that gives the 9 passed to
     * mapBindings.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageView btnMenu1;
    public final ButtonMenu btnMenu2;
    public final ButtonMenu btnMenu3;
    public final ButtonMenu btnMenu4;
    public final ImageView btnMenuArc;
    public final FrameLayout layoutItem1;
    public final FrameLayout layoutItem1Center;
    public final LinearLayout layoutMenuMid;
    private long mDirtyFlags;
    public final LinearLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.layoutItem1, 1);
        sViewsWithIds.put(R.id.layoutItem1Center, 2);
        sViewsWithIds.put(R.id.btnMenu1, 3);
        sViewsWithIds.put(R.id.btnMenuArc, 4);
        sViewsWithIds.put(R.id.layoutMenuMid, 5);
        sViewsWithIds.put(R.id.btnMenu2, 6);
        sViewsWithIds.put(R.id.btnMenu3, 7);
        sViewsWithIds.put(R.id.btnMenu4, 8);
    }

    public MainMenuBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The flag is nonzero from here on, so hasPendingBindings() reports true until executeBindings() clears it.
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        // btnMenu1 is read as a plain ImageView while btnMenu2 to btnMenu4 are read as ButtonMenu.
        // Each cast must match the view type at that slot, or construction throws
        // ClassCastException.
        this.btnMenu1 = (ImageView) bindings[3];
        this.btnMenu2 = (ButtonMenu) bindings[6];
        this.btnMenu3 = (ButtonMenu) bindings[7];
        this.btnMenu4 = (ButtonMenu) bindings[8];
        this.btnMenuArc = (ImageView) bindings[4];
        this.layoutItem1 = (FrameLayout) bindings[1];
        this.layoutItem1Center = (FrameLayout) bindings[2];
        // Slot 0 is the root, which the id map never lists. Its tag is cleared before
        // setRootTag(root) stores the binding on it.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.layoutMenuMid = (LinearLayout) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the flag to 1 under the lock shared with hasPendingBindings() and executeBindings(),
     * then requests the rebind outside the lock.
     */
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

    /**
     * No view is bound to data, so a rebind only resets the flag to zero.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    /**
     * No variables are declared, so every id returns false.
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
