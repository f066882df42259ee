package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

public class LinearContainerBinding extends ViewDataBinding {
    private static final ViewDataBinding.b sIncludes = null;
    /**
     * Null because no child view is recorded by id; only the root is looked up.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private final LinearLayout rootLayout;
    private long dirtyFlags;

    public LinearContainerBinding(android.databinding.e dataBindingComponent, View root) {
        super(dataBindingComponent, root, 0);
        // Starting at -1 sets every bit, so c() reports pending work until b() clears it.
        this.dirtyFlags = -1L;
        // One slot is enough: index 0 is the root LinearLayout.
        Object[] bindings = a(dataBindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        a(root);
        h();
    }

    // Marks every binding dirty and requests a rebind
    public void h() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        e();
    }

    // Whether bindings are pending
    @Override
    public boolean c() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    // Clears the dirty flags; this layout has no bound expressions
    @Override
    protected void b() {
        synchronized (this) {
            long j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
