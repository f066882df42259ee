package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrotec.calculatorinfinityall.R;

/**
 * Binding for the content menu layout: one child with an id, plus a private root frame.
 */
public class ContentMenuBinding extends ViewDataBinding {
    private static final b sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final FrameLayout layoutContentMenu;
    private long mDirtyFlags;
    private final FrameLayout rootFrame;

    static {
        sViewsWithIds.put(R.id.layoutContentMenu, 1);
    }

    public ContentMenuBinding(android.databinding.e bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // Length 2 covers the root in slot 0 and layoutContentMenu in slot 1.
        Object[] bindings = a(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.layoutContentMenu = (FrameLayout) bindings[1];
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        a(root);
        markDirty();
    }

    public void markDirty() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        e();
    }

    @Override
    public boolean c() {
        synchronized (this) {
            // Any nonzero value counts as dirty, including the -1 set in the constructor.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void b() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            // Clears the flag under the same lock c() reads it with.
            this.mDirtyFlags = 0;
        }
    }
}
