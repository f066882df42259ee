/*
 * Holds references to a scientific keypad's six rows and twenty-five ButtonExView keys, each
 * looked up once through mapBindings when the binding is built. The id table assigns slots in
 * groups, a row id followed by five key ids. The constructor copies every slot into its field, and
 * the fields are declared in name order, not slot order. invalidateAll() then sets the dirty flag
 * and schedules a rebind, and executeBindings() only clears it, since nothing is bound to data.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotec.calculatorinfinityall.R;
import com.calbelix.view.ButtonExView;

public class ScientificKeypadBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot: row ids take 1, 7, 13, 19 and 25, each followed by five key
     * ids, so layoutRow2 at slot 7 is followed by key6 to key10 at slots 8 to 12.
     */
    private static final SparseIntArray sViewsWithIds;

    public final ButtonExView key10;
    public final ButtonExView key11;
    public final ButtonExView key12;
    public final ButtonExView key13;
    public final ButtonExView key14;
    public final ButtonExView key15;
    public final ButtonExView key16;
    public final ButtonExView key17;
    public final ButtonExView key18;
    public final ButtonExView key19;
    public final ButtonExView key2;
    public final ButtonExView key20;
    public final ButtonExView key21;
    public final ButtonExView key22;
    public final ButtonExView key23;
    public final ButtonExView key24;
    public final ButtonExView key25;
    public final ButtonExView key2ND;
    public final ButtonExView key3;
    public final ButtonExView key4;
    public final ButtonExView key5;
    public final ButtonExView key6;
    public final ButtonExView key7;
    public final ButtonExView key8;
    public final ButtonExView key9;
    public final LinearLayout layoutRow0;
    public final LinearLayout layoutRow1;
    public final LinearLayout layoutRow2;
    public final LinearLayout layoutRow3;
    public final LinearLayout layoutRow4;
    public final LinearLayout layoutRow5;
    private long dirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layoutRow1, 1);
        sViewsWithIds.put(R.id.key2ND, 2);
        sViewsWithIds.put(R.id.key2, 3);
        sViewsWithIds.put(R.id.key3, 4);
        sViewsWithIds.put(R.id.key4, 5);
        sViewsWithIds.put(R.id.key5, 6);
        sViewsWithIds.put(R.id.layoutRow2, 7);
        sViewsWithIds.put(R.id.key6, 8);
        sViewsWithIds.put(R.id.key7, 9);
        sViewsWithIds.put(R.id.key8, 10);
        sViewsWithIds.put(R.id.key9, 11);
        sViewsWithIds.put(R.id.key10, 12);
        sViewsWithIds.put(R.id.layoutRow3, 13);
        sViewsWithIds.put(R.id.key11, 14);
        sViewsWithIds.put(R.id.key12, 15);
        sViewsWithIds.put(R.id.key13, 16);
        sViewsWithIds.put(R.id.key14, 17);
        sViewsWithIds.put(R.id.key15, 18);
        sViewsWithIds.put(R.id.layoutRow4, 19);
        sViewsWithIds.put(R.id.key16, 20);
        sViewsWithIds.put(R.id.key17, 21);
        sViewsWithIds.put(R.id.key18, 22);
        sViewsWithIds.put(R.id.key19, 23);
        sViewsWithIds.put(R.id.key20, 24);
        sViewsWithIds.put(R.id.layoutRow5, 25);
        sViewsWithIds.put(R.id.key21, 26);
        sViewsWithIds.put(R.id.key22, 27);
        sViewsWithIds.put(R.id.key23, 28);
        sViewsWithIds.put(R.id.key24, 29);
        sViewsWithIds.put(R.id.key25, 30);
    }

    public ScientificKeypadBinding(DataBindingComponent dataBindingComponent, View root) {
        super(dataBindingComponent, root, 0);
        // Starting at -1 sets every bit, so hasPendingBindings() reports pending work from construction until executeBindings()
        // clears it.
        this.dirtyFlags = -1L;
        // Size 31 is one root slot plus 30 mapped ids; the highest slot, 30 for key25, must stay
        // below it, so adding a key means raising this number.
        Object[] objArr = mapBindings(dataBindingComponent, root, 31, sIncludes, sViewsWithIds);
        // Each key is read from its slot, not in declaration order; key10 comes from slot 12, the
        // last slot of the group that starts with layoutRow2 at 7. A view of another type at that
        // id makes the cast throw ClassCastException.
        this.key10 = (ButtonExView) objArr[12];
        this.key11 = (ButtonExView) objArr[14];
        this.key12 = (ButtonExView) objArr[15];
        this.key13 = (ButtonExView) objArr[16];
        this.key14 = (ButtonExView) objArr[17];
        this.key15 = (ButtonExView) objArr[18];
        this.key16 = (ButtonExView) objArr[20];
        this.key17 = (ButtonExView) objArr[21];
        this.key18 = (ButtonExView) objArr[22];
        this.key19 = (ButtonExView) objArr[23];
        this.key2 = (ButtonExView) objArr[3];
        this.key20 = (ButtonExView) objArr[24];
        this.key21 = (ButtonExView) objArr[26];
        this.key22 = (ButtonExView) objArr[27];
        this.key23 = (ButtonExView) objArr[28];
        this.key24 = (ButtonExView) objArr[29];
        this.key25 = (ButtonExView) objArr[30];
        this.key2ND = (ButtonExView) objArr[2];
        this.key3 = (ButtonExView) objArr[4];
        this.key4 = (ButtonExView) objArr[5];
        this.key5 = (ButtonExView) objArr[6];
        this.key6 = (ButtonExView) objArr[8];
        this.key7 = (ButtonExView) objArr[9];
        this.key8 = (ButtonExView) objArr[10];
        this.key9 = (ButtonExView) objArr[11];
        // layoutRow0 is the root in slot 0 and is the only view whose tag is reset here.
        this.layoutRow0 = (LinearLayout) objArr[0];
        this.layoutRow0.setTag(null);
        // Row slots 1, 7, 13, 19 and 25 are six apart because five key slots sit between each
        // pair.
        this.layoutRow1 = (LinearLayout) objArr[1];
        this.layoutRow2 = (LinearLayout) objArr[7];
        this.layoutRow3 = (LinearLayout) objArr[13];
        this.layoutRow4 = (LinearLayout) objArr[19];
        this.layoutRow5 = (LinearLayout) objArr[25];
        // Attaches this binding to the root view, after every field has been set.
        setRootTag(root);
        invalidateAll();
    }

    // Marks every binding dirty and requests a rebind
    public void invalidateAll() {
        // invalidateAll(), hasPendingBindings() and executeBindings() all lock this binding, so a flag written here is seen by hasPendingBindings() or executeBindings() on
        // another thread.
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        // Scheduled outside the lock; the lock covers only the flag write.
        requestRebind();
    }

    // Whether bindings are pending
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            // Zero only after executeBindings() has run and no invalidateAll() has followed.
            return false;
        }
    }

    // Clears the dirty flags; this layout has no bound expressions
    @Override
    protected void executeBindings() {
        synchronized (this) {
            long j = this.dirtyFlags;
            // After this, hasPendingBindings() returns false until the next invalidateAll().
            this.dirtyFlags = 0;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
        }
        // No variables are declared, so every id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        // Nothing is observed, so a field change never schedules a rebind.
        return false;
    }
}
