/*
 * Gives typed access to a menu layout's image, frame and ButtonMenu views. mapBindings finds them
 * once and places them in a 9-slot array whose slot 0 is the root. It binds no variables, so the
 * dirty flags only track whether executeBindings has run since the last invalidateAll.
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

public class MenuBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Ids map to slots 1 to 8; the root needs no entry because mapBindings puts it in slot 0.
     */
    private static final SparseIntArray sViewsWithIds;
    public final ImageView btnMenu1Image;
    public final ButtonMenu btnMenu2Button;
    public final ButtonMenu btnMenu3Button;
    public final ButtonMenu btnMenu4Button;
    public final ImageView btnMenuArcImage;
    /**
     * Set to -1 at creation, so hasPendingBindings returns true until the first executeBindings.
     */
    private long mDirtyFlags = -1L;
    public final FrameLayout layoutItem1Frame;
    public final FrameLayout layoutItem1CenterFrame;
    /**
     * Public here, so callers can use the root as a LinearLayout without casting getRoot().
     */
    public final LinearLayout rootLayout;
    public final LinearLayout menuMidLayout;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layoutItem1, 1);
        sViewsWithIds.put(R.id.layoutItem1Center, 2);
        sViewsWithIds.put(R.id.btnMenu1, 3);
        sViewsWithIds.put(R.id.btnMenuArc, 4);
        sViewsWithIds.put(R.id.layoutMenuMid, 5);
        sViewsWithIds.put(R.id.btnMenu2, 6);
        sViewsWithIds.put(R.id.btnMenu3, 7);
        sViewsWithIds.put(R.id.btnMenu4, 8);
    }

    public MenuBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // 9 is one more than the largest mapped slot, 8, which belongs to btnMenu4.
        Object[] views = mapBindings(bindingComponent, view, 9, sIncludes, sViewsWithIds);
        btnMenu1Image = (ImageView) views[3];
        // Menu buttons 2 to 4 are cast to ButtonMenu, while button 1 and the arc are plain
        // ImageViews; a class mismatch in the layout throws ClassCastException here.
        btnMenu2Button = (ButtonMenu) views[6];
        btnMenu3Button = (ButtonMenu) views[7];
        btnMenu4Button = (ButtonMenu) views[8];
        btnMenuArcImage = (ImageView) views[4];
        layoutItem1Frame = (FrameLayout) views[1];
        layoutItem1CenterFrame = (FrameLayout) views[2];
        this.rootLayout = (LinearLayout) views[0];
        this.rootLayout.setTag(null);
        menuMidLayout = (LinearLayout) views[5];
        // Runs after all fields are set, so the library can find this binding from the root only
        // once it is complete.
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        // The rebind is requested outside the lock that guards the flags.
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
