/*
 * Holds typed references to the slider buttons and nine row containers of a keypad layout, filled
 * once from an inflated view tree. The static table gives each layout id a slot. The constructor
 * hands that table and a slot count of 49 to mapBindings and casts the returned array entries into
 * the public fields. With no variables or observable fields, the dirty flags only record whether a
 * rebind pass is pending, and that pass updates no view. Callers read the fields after
 * construction, and setVariable and onFieldChange return false for any input.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotec.calculatorinfinityall.R;
import com.calbelix.view.ButtonSliderExView;

/**
 * Extends ViewDataBinding so the data binding runtime can create it and schedule its rebinds. View
 * lookups happen only in the constructor.
 */
public class SliderKeypadBinding extends ViewDataBinding {
    /**
     * Null, so mapBindings resolves no included layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a resource id to its slot index in the array from mapBindings. It is written only in
     * the static block.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Each key button fills one slot, with no separate label slot; for example key1Button is at
     * slot 2 and key2Button at slot 3.
     */
    public final ButtonSliderExView key1Button;
    public final ButtonSliderExView key10Button;
    public final ButtonSliderExView key11Button;
    public final ButtonSliderExView key12Button;
    public final ButtonSliderExView key13Button;
    public final ButtonSliderExView key14Button;
    public final ButtonSliderExView key15Button;
    public final ButtonSliderExView key16Button;
    public final ButtonSliderExView key17Button;
    public final ButtonSliderExView key18Button;
    public final ButtonSliderExView key19Button;
    public final ButtonSliderExView key2Button;
    public final ButtonSliderExView key20Button;
    public final ButtonSliderExView key21Button;
    public final ButtonSliderExView key22Button;
    public final ButtonSliderExView key23Button;
    public final ButtonSliderExView key24Button;
    public final ButtonSliderExView key25Button;
    public final ButtonSliderExView key26Button;
    public final ButtonSliderExView key27Button;
    public final ButtonSliderExView key28Button;
    public final ButtonSliderExView key29Button;
    public final ButtonSliderExView key3Button;
    public final ButtonSliderExView key30Button;
    public final ButtonSliderExView key31Button;
    public final ButtonSliderExView key32Button;
    public final ButtonSliderExView key33Button;
    public final ButtonSliderExView key34Button;
    public final ButtonSliderExView key35Button;
    public final ButtonSliderExView key36Button;
    public final ButtonSliderExView key37Button;
    public final ButtonSliderExView key38Button;
    public final ButtonSliderExView key39Button;
    /**
     * Starts as -1, with all bits set, so bindings are pending before invalidateAll runs.
     */
    private long mDirtyFlags = -1;
    public final ButtonSliderExView key4Button;
    public final ButtonSliderExView key5Button;
    public final ButtonSliderExView key6Button;
    public final ButtonSliderExView key7Button;
    public final ButtonSliderExView key8Button;
    public final ButtonSliderExView key9Button;
    /**
     * Slot 0, the root of the tree, found by its layout tag rather than through the table.
     */
    public final LinearLayout rootLayout;
    /**
     * Row containers at slots 1, 6, 11, 17, 23, 29, 35, 41 and 47. Rows 1 and 2 are followed by
     * four key slots, rows 3 to 8 by five, and row 9 by one, for 39 keys in all.
     */
    public final LinearLayout row1;
    public final LinearLayout row2;
    public final LinearLayout row3;
    public final LinearLayout row4;
    public final LinearLayout row5;
    public final LinearLayout row6;
    public final LinearLayout row7;
    public final LinearLayout row8;
    public final LinearLayout row9;
    
    static {
        // Slots run from 1 to 48 without gaps. Slot 0 is left for the root, which has no entry.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layoutRow1, 1);
        sViewsWithIds.put(R.id.key1, 2);
        sViewsWithIds.put(R.id.key2, 3);
        sViewsWithIds.put(R.id.key3, 4);
        sViewsWithIds.put(R.id.key4, 5);
        sViewsWithIds.put(R.id.layoutRow2, 6);
        sViewsWithIds.put(R.id.key5, 7);
        sViewsWithIds.put(R.id.key6, 8);
        sViewsWithIds.put(R.id.key7, 9);
        sViewsWithIds.put(R.id.key8, 10);
        sViewsWithIds.put(R.id.layoutRow3, 11);
        sViewsWithIds.put(R.id.key9, 12);
        sViewsWithIds.put(R.id.key10, 13);
        sViewsWithIds.put(R.id.key11, 14);
        sViewsWithIds.put(R.id.key12, 15);
        sViewsWithIds.put(R.id.key13, 16);
        sViewsWithIds.put(R.id.layoutRow4, 17);
        sViewsWithIds.put(R.id.key14, 18);
        sViewsWithIds.put(R.id.key15, 19);
        sViewsWithIds.put(R.id.key16, 20);
        sViewsWithIds.put(R.id.key17, 21);
        sViewsWithIds.put(R.id.key18, 22);
        sViewsWithIds.put(R.id.layoutRow5, 23);
        sViewsWithIds.put(R.id.key19, 24);
        sViewsWithIds.put(R.id.key20, 25);
        sViewsWithIds.put(R.id.key21, 26);
        sViewsWithIds.put(R.id.key22, 27);
        sViewsWithIds.put(R.id.key23, 28);
        sViewsWithIds.put(R.id.layoutRow6, 29);
        sViewsWithIds.put(R.id.key24, 30);
        sViewsWithIds.put(R.id.key25, 31);
        sViewsWithIds.put(R.id.key26, 32);
        sViewsWithIds.put(R.id.key27, 33);
        sViewsWithIds.put(R.id.key28, 34);
        sViewsWithIds.put(R.id.layoutRow7, 35);
        sViewsWithIds.put(R.id.key29, 36);
        sViewsWithIds.put(R.id.key30, 37);
        sViewsWithIds.put(R.id.key31, 38);
        sViewsWithIds.put(R.id.key32, 39);
        sViewsWithIds.put(R.id.key33, 40);
        sViewsWithIds.put(R.id.layoutRow8, 41);
        sViewsWithIds.put(R.id.key34, 42);
        sViewsWithIds.put(R.id.key35, 43);
        sViewsWithIds.put(R.id.key36, 44);
        sViewsWithIds.put(R.id.key37, 45);
        sViewsWithIds.put(R.id.key38, 46);
        sViewsWithIds.put(R.id.layoutRow9, 47);
        sViewsWithIds.put(R.id.key39, 48);
    }
    
    public SliderKeypadBinding(final DataBindingComponent bindingComponent, final View view) {
        // The 0 is the number of observable local fields, matching the empty switch in
        // onFieldChange.
        super(bindingComponent, view, 0);
        // 49 is one more than the highest slot, 48 for key39, so the array covers indices 0 to 48.
        final Object[] views = mapBindings(bindingComponent, view, 49, sIncludes, sViewsWithIds);
        // A slot that mapBindings did not fill stays null, so its field is null after the cast.
        this.key1Button = (ButtonSliderExView)views[2];
        this.key10Button = (ButtonSliderExView)views[13];
        this.key11Button = (ButtonSliderExView)views[14];
        this.key12Button = (ButtonSliderExView)views[15];
        this.key13Button = (ButtonSliderExView)views[16];
        this.key14Button = (ButtonSliderExView)views[18];
        this.key15Button = (ButtonSliderExView)views[19];
        this.key16Button = (ButtonSliderExView)views[20];
        this.key17Button = (ButtonSliderExView)views[21];
        this.key18Button = (ButtonSliderExView)views[22];
        this.key19Button = (ButtonSliderExView)views[24];
        this.key2Button = (ButtonSliderExView)views[3];
        this.key20Button = (ButtonSliderExView)views[25];
        this.key21Button = (ButtonSliderExView)views[26];
        this.key22Button = (ButtonSliderExView)views[27];
        this.key23Button = (ButtonSliderExView)views[28];
        this.key24Button = (ButtonSliderExView)views[30];
        this.key25Button = (ButtonSliderExView)views[31];
        this.key26Button = (ButtonSliderExView)views[32];
        this.key27Button = (ButtonSliderExView)views[33];
        this.key28Button = (ButtonSliderExView)views[34];
        this.key29Button = (ButtonSliderExView)views[36];
        this.key3Button = (ButtonSliderExView)views[4];
        this.key30Button = (ButtonSliderExView)views[37];
        this.key31Button = (ButtonSliderExView)views[38];
        this.key32Button = (ButtonSliderExView)views[39];
        this.key33Button = (ButtonSliderExView)views[40];
        this.key34Button = (ButtonSliderExView)views[42];
        this.key35Button = (ButtonSliderExView)views[43];
        this.key36Button = (ButtonSliderExView)views[44];
        this.key37Button = (ButtonSliderExView)views[45];
        this.key38Button = (ButtonSliderExView)views[46];
        this.key39Button = (ButtonSliderExView)views[48];
        this.key4Button = (ButtonSliderExView)views[5];
        this.key5Button = (ButtonSliderExView)views[7];
        this.key6Button = (ButtonSliderExView)views[8];
        this.key7Button = (ButtonSliderExView)views[9];
        this.key8Button = (ButtonSliderExView)views[10];
        this.key9Button = (ButtonSliderExView)views[12];
        this.rootLayout = (LinearLayout)views[0];
        // Clears the layout tag that was used to locate the root.
        this.rootLayout.setTag((Object)null);
        this.row1 = (LinearLayout)views[1];
        this.row2 = (LinearLayout)views[6];
        this.row3 = (LinearLayout)views[11];
        this.row4 = (LinearLayout)views[17];
        this.row5 = (LinearLayout)views[23];
        this.row6 = (LinearLayout)views[29];
        this.row7 = (LinearLayout)views[35];
        this.row8 = (LinearLayout)views[41];
        this.row9 = (LinearLayout)views[47];
        // Attaches this binding to the root view so the runtime can look it up from that view.
        this.setRootTag(view);
        // Runs after every field is assigned, so the first rebind request sees a complete binding.
        invalidateAll();
    }
    
    /**
     * One bit is enough because there are no variables to track separately. The flag is written
     * under the lock before requestRebind schedules the pass that clears it.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
    
    /**
     * True from construction until the first executeBindings, and again after each invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Both the initial -1 and the 1 from invalidateAll are nonzero, so both report
            // pending.
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Reads and clears the flags under one lock, so a concurrent invalidateAll is not lost between
     * the read and the clear. No view is updated.
     */
    @Override
    protected void executeBindings() {
        long mDirtyFlags;
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    /**
     * The empty switch matches no id, so every call returns false and stores nothing, null
     * included.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
        }
        return false;
    }

    /**
     * No observable fields were registered, so this returns false for any id and never triggers a
     * rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }
}
