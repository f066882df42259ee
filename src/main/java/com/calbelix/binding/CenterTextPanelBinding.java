/*
 * Binds a panel layout's frame, one linear row and five text views to fields, finding each once in
 * the constructor by walking the inflated tree. Construction fills the fields from mapBindings and
 * attaches this binding to the root. It then calls invalidateAll(), which marks the binding dirty
 * and schedules a rebind, and executeBindings() later only clears that flag. The dirty flag is the
 * only state these methods share.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrotec.calculatorinfinityall.R;

public class CenterTextPanelBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to the array slot mapBindings fills for it; slot 0 is the root, so these
     * six ids use slots 1 to 6.
     */
    private static final SparseIntArray sViewsWithIds;

    public final FrameLayout rootFrame;
    public final LinearLayout layoutLeftTop;
    public final TextView txtCenter1;
    public final TextView txtCenter2;
    public final TextView txtCenterTop;
    public final TextView txtLeftTop;
    public final TextView txtLeftTop2;
    private long dirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txtCenterTop, 1);
        sViewsWithIds.put(R.id.txtCenter2, 2);
        sViewsWithIds.put(R.id.txtCenter1, 3);
        sViewsWithIds.put(R.id.layoutLeftTop, 4);
        sViewsWithIds.put(R.id.txtLeftTop, 5);
        sViewsWithIds.put(R.id.txtLeftTop2, 6);
    }

    public CenterTextPanelBinding(DataBindingComponent dataBindingComponent, View root) {
        // The 0 says no observable fields are tracked, which is why onFieldChange has no cases.
        super(dataBindingComponent, root, 0);
        // Starting at -1 sets every bit, so hasPendingBindings() reports pending work until executeBindings() clears it.
        this.dirtyFlags = -1L;
        // Size 7 covers the root slot plus the six ids; it must exceed the largest slot number or
        // the casts below would read past the array.
        Object[] objArr = mapBindings(dataBindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.rootFrame = (FrameLayout) objArr[0];
        this.rootFrame.setTag(null);
        this.layoutLeftTop = (LinearLayout) objArr[4];
        this.txtCenter1 = (TextView) objArr[3];
        this.txtCenter2 = (TextView) objArr[2];
        this.txtCenterTop = (TextView) objArr[1];
        this.txtLeftTop = (TextView) objArr[5];
        this.txtLeftTop2 = (TextView) objArr[6];
        setRootTag(root);
        invalidateAll();
    }

    // Marks every binding dirty and requests a rebind
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    // Whether bindings are pending
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value counts as pending, so both the -1 from construction and the 1 from
            // invalidateAll() count.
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
        // With no layout variables, every id falls through and false tells the caller the variable
        // was not used.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }
}
