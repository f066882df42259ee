/*
 * Holds direct references to every view in a fixed keypad layout: one root LinearLayout, six row
 * LinearLayouts and forty-one ButtonSliderExView keys, each in a public final field. The static
 * block maps each view id to a slot number. The constructor hands that table to mapBindings, which
 * walks the inflated tree once and returns an array indexed by those slots, and each field is cast
 * out of its slot. The class declares no variables and observes no fields, so the cycle of
 * invalidateAll, hasPendingBindings and executeBindings only sets and clears one dirty bit and
 * never changes a view. The root passed in must come from the matching layout, or the casts fail.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public class ButtonSliderExBinding extends android.databinding.ViewDataBinding  {

    /**
     * A null value tells mapBindings that this layout has no included sub-layouts, so no nested
     * binding objects are created or stored.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Id-to-slot table shared by all instances and filled once at class load. Slot 0 is never
     * listed because mapBindings puts the root view there itself. Rows take slots 1, 7, 13, 19, 25
     * and 31, and keys fill the slots between them. For keyN with N up to 25, the slot is N +
     * ceil(N/5): key1 gives 1+1 = 2, key10 gives 10+2 = 12, key11 gives 11+3 = 14.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Every slot must be distinct and below 48, the array length the constructor passes to
        // mapBindings. Two ids sharing a slot would write the same array cell, leaving one of the
        // fields holding the wrong view.
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.layoutRow1, 1);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key1, 2);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key2, 3);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key3, 4);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key4, 5);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key5, 6);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.layoutRow2, 7);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key6, 8);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key7, 9);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key8, 10);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key9, 11);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key10, 12);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.layoutRow3, 13);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key11, 14);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key12, 15);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key13, 16);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key14, 17);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key15, 18);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.layoutRow4, 19);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key16, 20);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key17, 21);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key18, 22);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key19, 23);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key20, 24);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.layoutRow5, 25);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key21, 26);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key22, 27);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key23, 28);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key24, 29);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key25, 30);
        // Row 6 is followed by sixteen keys (key26 to key41, slots 32 to 47) rather than five.
        // From key26 on, the slot is simply the key number plus six: key41 gives 47.
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.layoutRow6, 31);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key26, 32);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key27, 33);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key28, 34);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key29, 35);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key30, 36);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key31, 37);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key32, 38);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key33, 39);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key34, 40);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key35, 41);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key36, 42);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key37, 43);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key38, 44);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key39, 45);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key40, 46);
        sViewsWithIds.put(com.ralrotec.calculatorinfinityall.R.id.key41, 47);
    }
    // views
    public final com.calbelix.view.ButtonSliderExView key1;
    public final com.calbelix.view.ButtonSliderExView key10;
    public final com.calbelix.view.ButtonSliderExView key11;
    public final com.calbelix.view.ButtonSliderExView key12;
    public final com.calbelix.view.ButtonSliderExView key13;
    public final com.calbelix.view.ButtonSliderExView key14;
    public final com.calbelix.view.ButtonSliderExView key15;
    public final com.calbelix.view.ButtonSliderExView key16;
    public final com.calbelix.view.ButtonSliderExView key17;
    public final com.calbelix.view.ButtonSliderExView key18;
    public final com.calbelix.view.ButtonSliderExView key19;
    public final com.calbelix.view.ButtonSliderExView key2;
    public final com.calbelix.view.ButtonSliderExView key20;
    public final com.calbelix.view.ButtonSliderExView key21;
    public final com.calbelix.view.ButtonSliderExView key22;
    public final com.calbelix.view.ButtonSliderExView key23;
    public final com.calbelix.view.ButtonSliderExView key24;
    public final com.calbelix.view.ButtonSliderExView key25;
    public final com.calbelix.view.ButtonSliderExView key26;
    public final com.calbelix.view.ButtonSliderExView key27;
    public final com.calbelix.view.ButtonSliderExView key28;
    public final com.calbelix.view.ButtonSliderExView key29;
    public final com.calbelix.view.ButtonSliderExView key3;
    public final com.calbelix.view.ButtonSliderExView key30;
    public final com.calbelix.view.ButtonSliderExView key31;
    public final com.calbelix.view.ButtonSliderExView key32;
    public final com.calbelix.view.ButtonSliderExView key33;
    public final com.calbelix.view.ButtonSliderExView key34;
    public final com.calbelix.view.ButtonSliderExView key35;
    public final com.calbelix.view.ButtonSliderExView key36;
    public final com.calbelix.view.ButtonSliderExView key37;
    public final com.calbelix.view.ButtonSliderExView key38;
    public final com.calbelix.view.ButtonSliderExView key39;
    public final com.calbelix.view.ButtonSliderExView key4;
    public final com.calbelix.view.ButtonSliderExView key40;
    public final com.calbelix.view.ButtonSliderExView key41;
    public final com.calbelix.view.ButtonSliderExView key5;
    public final com.calbelix.view.ButtonSliderExView key6;
    public final com.calbelix.view.ButtonSliderExView key7;
    public final com.calbelix.view.ButtonSliderExView key8;
    public final com.calbelix.view.ButtonSliderExView key9;
    /**
     * The inflated root itself, always slot 0. It is the only field filled without an entry in
     * sViewsWithIds.
     */
    public final android.widget.LinearLayout layoutRoot;
    public final android.widget.LinearLayout layoutRow1;
    public final android.widget.LinearLayout layoutRow2;
    public final android.widget.LinearLayout layoutRow3;
    public final android.widget.LinearLayout layoutRow4;
    public final android.widget.LinearLayout layoutRow5;
    public final android.widget.LinearLayout layoutRow6;

    /**
     * Starts at -1 with all 64 bits set, so hasPendingBindings is true from the start. Every read
     * and write of this field shown here happens inside synchronized(this).
     */
    private long mDirtyFlags = -1;
    /**
     * The 0 passed to super is the number of observable fields this binding listens to, which
     * matches the empty switch in onFieldChange. mapBindings fills a 48-slot array from the tree
     * under root, and each cast below reads one slot. A view whose id matches but whose class
     * differs throws ClassCastException here.
     */
    public ButtonSliderExBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds);
        this.key1 = (com.calbelix.view.ButtonSliderExView) bindings[2];
        this.key10 = (com.calbelix.view.ButtonSliderExView) bindings[12];
        this.key11 = (com.calbelix.view.ButtonSliderExView) bindings[14];
        this.key12 = (com.calbelix.view.ButtonSliderExView) bindings[15];
        this.key13 = (com.calbelix.view.ButtonSliderExView) bindings[16];
        this.key14 = (com.calbelix.view.ButtonSliderExView) bindings[17];
        this.key15 = (com.calbelix.view.ButtonSliderExView) bindings[18];
        this.key16 = (com.calbelix.view.ButtonSliderExView) bindings[20];
        this.key17 = (com.calbelix.view.ButtonSliderExView) bindings[21];
        this.key18 = (com.calbelix.view.ButtonSliderExView) bindings[22];
        this.key19 = (com.calbelix.view.ButtonSliderExView) bindings[23];
        this.key2 = (com.calbelix.view.ButtonSliderExView) bindings[3];
        this.key20 = (com.calbelix.view.ButtonSliderExView) bindings[24];
        this.key21 = (com.calbelix.view.ButtonSliderExView) bindings[26];
        this.key22 = (com.calbelix.view.ButtonSliderExView) bindings[27];
        this.key23 = (com.calbelix.view.ButtonSliderExView) bindings[28];
        this.key24 = (com.calbelix.view.ButtonSliderExView) bindings[29];
        this.key25 = (com.calbelix.view.ButtonSliderExView) bindings[30];
        this.key26 = (com.calbelix.view.ButtonSliderExView) bindings[32];
        this.key27 = (com.calbelix.view.ButtonSliderExView) bindings[33];
        this.key28 = (com.calbelix.view.ButtonSliderExView) bindings[34];
        this.key29 = (com.calbelix.view.ButtonSliderExView) bindings[35];
        this.key3 = (com.calbelix.view.ButtonSliderExView) bindings[4];
        this.key30 = (com.calbelix.view.ButtonSliderExView) bindings[36];
        this.key31 = (com.calbelix.view.ButtonSliderExView) bindings[37];
        this.key32 = (com.calbelix.view.ButtonSliderExView) bindings[38];
        this.key33 = (com.calbelix.view.ButtonSliderExView) bindings[39];
        this.key34 = (com.calbelix.view.ButtonSliderExView) bindings[40];
        this.key35 = (com.calbelix.view.ButtonSliderExView) bindings[41];
        this.key36 = (com.calbelix.view.ButtonSliderExView) bindings[42];
        this.key37 = (com.calbelix.view.ButtonSliderExView) bindings[43];
        this.key38 = (com.calbelix.view.ButtonSliderExView) bindings[44];
        this.key39 = (com.calbelix.view.ButtonSliderExView) bindings[45];
        this.key4 = (com.calbelix.view.ButtonSliderExView) bindings[5];
        this.key40 = (com.calbelix.view.ButtonSliderExView) bindings[46];
        this.key41 = (com.calbelix.view.ButtonSliderExView) bindings[47];
        this.key5 = (com.calbelix.view.ButtonSliderExView) bindings[6];
        this.key6 = (com.calbelix.view.ButtonSliderExView) bindings[8];
        this.key7 = (com.calbelix.view.ButtonSliderExView) bindings[9];
        this.key8 = (com.calbelix.view.ButtonSliderExView) bindings[10];
        this.key9 = (com.calbelix.view.ButtonSliderExView) bindings[11];
        this.layoutRoot = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag now that the view is held in layoutRoot. setRootTag then attaches
        // this binding to the root view.
        this.layoutRoot.setTag(null);
        this.layoutRow1 = (android.widget.LinearLayout) bindings[1];
        this.layoutRow2 = (android.widget.LinearLayout) bindings[7];
        this.layoutRow3 = (android.widget.LinearLayout) bindings[13];
        this.layoutRow4 = (android.widget.LinearLayout) bindings[19];
        this.layoutRow5 = (android.widget.LinearLayout) bindings[25];
        this.layoutRow6 = (android.widget.LinearLayout) bindings[31];
        setRootTag(root);
        // Schedules a first rebind so the initial dirty flags are consumed by executeBindings.
        invalidateAll();
    }
    /**
     * Sets the single dirty bit under the lock, then calls requestRebind outside it, so scheduling
     * does not run while this monitor is held. Only bit 0x1 exists because there is nothing else
     * to track; it replaces the initial -1.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * No variable ids are handled, so every id falls through and returns false. This tells the
     * caller that the variable is not part of this layout; the passed object is ignored.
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
