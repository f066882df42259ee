/*
 * Binds the same views as the center text panel binding: a root frame, a linear row and five text
 * views, each found once through mapBindings in the constructor. After the fields are filled,
 * setRootTag attaches this binding to the root. invalidateAll() then sets the dirty flag and
 * schedules a rebind, which executeBindings() answers by clearing the flag.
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

public class CenterTextPanelCopyBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Created at its declaration, which runs before the static block below, so the map exists when
     * the ids are put in; slot 0 is kept for the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final FrameLayout rootFrame;
    public final LinearLayout layoutLeftTop;
    public final TextView txtCenter1;
    public final TextView txtCenter2;
    public final TextView txtCenterTop;
    public final TextView txtLeftTop;
    public final TextView txtLeftTop2;
    private long dirtyFlags;

    static {
        sViewsWithIds.put(R.id.txtCenterTop, 1);
        sViewsWithIds.put(R.id.txtCenter2, 2);
        sViewsWithIds.put(R.id.txtCenter1, 3);
        sViewsWithIds.put(R.id.layoutLeftTop, 4);
        sViewsWithIds.put(R.id.txtLeftTop, 5);
        sViewsWithIds.put(R.id.txtLeftTop2, 6);
    }

    public CenterTextPanelCopyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Starting at -1 sets every bit, so hasPendingBindings() reports pending work until executeBindings() clears it.
        this.dirtyFlags = -1L;
        // Seven slots: the root at 0 and the six mapped ids at 1 to 6; adding an id means raising
        // this size too.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.rootFrame = (FrameLayout) bindings[0];
        // Only the root's tag is reset here; setRootTag below then attaches this binding to the
        // root view.
        this.rootFrame.setTag(null);
        this.layoutLeftTop = (LinearLayout) bindings[4];
        this.txtCenter1 = (TextView) bindings[3];
        this.txtCenter2 = (TextView) bindings[2];
        this.txtCenterTop = (TextView) bindings[1];
        this.txtLeftTop = (TextView) bindings[5];
        this.txtLeftTop2 = (TextView) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    // Marks every binding dirty and requests a rebind
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        // Requested after the lock is released, so the monitor is held only for the flag write.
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
        // No variables are declared for this layout, so any id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        // No observed fields exist, so a field change never asks for a rebind.
        return false;
    }
}
