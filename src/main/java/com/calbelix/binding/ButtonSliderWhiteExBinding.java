/*
 * Holds direct references to a keypad layout's views: a root LinearLayout, six row LinearLayouts
 * and forty-one keys typed as ButtonSliderWhiteExView. It uses the same slot scheme as
 * ButtonSliderExBinding. A static id-to-slot table is filled once and handed with the root to
 * mapBindings in the constructor, which returns one array that every field is cast from. With no
 * variables and no observed fields, the invalidateAll, hasPendingBindings and executeBindings
 * cycle only flips a single dirty bit and leaves all views untouched. The layout behind the root
 * must declare views of these types under these ids, or the constructor's casts throw.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public class ButtonSliderWhiteExBinding extends android.databinding.ViewDataBinding  {

    /**
     * Null means mapBindings has no included layouts to resolve, so the binding owns no child
     * bindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Static map from view id to array slot, built once per class load and read by every
     * constructor call. Slot 0 is left out because mapBindings reserves it for the root view. Row
     * layouts sit at 1, 7, 13, 19, 25 and 31, so each of the first five rows precedes five keys.
     * For key1 to key25 the slot is N + ceil(N/5): key5 gives 5+1 = 6, key6 gives 6+2 = 8, key25
     * gives 25+5 = 30.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots must stay unique and below the array length of 48 given in the constructor. Adding
        // a view means raising that length so the highest slot still fits.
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
        // After row 6 come sixteen keys, key26 through key41, at slots 32 through 47. Their slot
        // is the key number plus six: key30 gives 36.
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
    public final com.calbelix.view.ButtonSliderWhiteExView key1;
    public final com.calbelix.view.ButtonSliderWhiteExView key10;
    public final com.calbelix.view.ButtonSliderWhiteExView key11;
    public final com.calbelix.view.ButtonSliderWhiteExView key12;
    public final com.calbelix.view.ButtonSliderWhiteExView key13;
    public final com.calbelix.view.ButtonSliderWhiteExView key14;
    public final com.calbelix.view.ButtonSliderWhiteExView key15;
    public final com.calbelix.view.ButtonSliderWhiteExView key16;
    public final com.calbelix.view.ButtonSliderWhiteExView key17;
    public final com.calbelix.view.ButtonSliderWhiteExView key18;
    public final com.calbelix.view.ButtonSliderWhiteExView key19;
    public final com.calbelix.view.ButtonSliderWhiteExView key2;
    public final com.calbelix.view.ButtonSliderWhiteExView key20;
    public final com.calbelix.view.ButtonSliderWhiteExView key21;
    public final com.calbelix.view.ButtonSliderWhiteExView key22;
    public final com.calbelix.view.ButtonSliderWhiteExView key23;
    public final com.calbelix.view.ButtonSliderWhiteExView key24;
    public final com.calbelix.view.ButtonSliderWhiteExView key25;
    public final com.calbelix.view.ButtonSliderWhiteExView key26;
    public final com.calbelix.view.ButtonSliderWhiteExView key27;
    public final com.calbelix.view.ButtonSliderWhiteExView key28;
    public final com.calbelix.view.ButtonSliderWhiteExView key29;
    public final com.calbelix.view.ButtonSliderWhiteExView key3;
    public final com.calbelix.view.ButtonSliderWhiteExView key30;
    public final com.calbelix.view.ButtonSliderWhiteExView key31;
    public final com.calbelix.view.ButtonSliderWhiteExView key32;
    public final com.calbelix.view.ButtonSliderWhiteExView key33;
    public final com.calbelix.view.ButtonSliderWhiteExView key34;
    public final com.calbelix.view.ButtonSliderWhiteExView key35;
    public final com.calbelix.view.ButtonSliderWhiteExView key36;
    public final com.calbelix.view.ButtonSliderWhiteExView key37;
    public final com.calbelix.view.ButtonSliderWhiteExView key38;
    public final com.calbelix.view.ButtonSliderWhiteExView key39;
    public final com.calbelix.view.ButtonSliderWhiteExView key4;
    public final com.calbelix.view.ButtonSliderWhiteExView key40;
    public final com.calbelix.view.ButtonSliderWhiteExView key41;
    public final com.calbelix.view.ButtonSliderWhiteExView key5;
    public final com.calbelix.view.ButtonSliderWhiteExView key6;
    public final com.calbelix.view.ButtonSliderWhiteExView key7;
    public final com.calbelix.view.ButtonSliderWhiteExView key8;
    public final com.calbelix.view.ButtonSliderWhiteExView key9;
    /**
     * Root of the inflated tree, taken from slot 0 rather than through an id entry.
     */
    public final android.widget.LinearLayout layoutRoot;
    public final android.widget.LinearLayout layoutRow1;
    public final android.widget.LinearLayout layoutRow2;
    public final android.widget.LinearLayout layoutRow3;
    public final android.widget.LinearLayout layoutRow4;
    public final android.widget.LinearLayout layoutRow5;
    public final android.widget.LinearLayout layoutRow6;

    /**
     * Initial value -1 has every bit set, so a fresh instance already counts as having pending
     * bindings. Access is always inside synchronized(this) in the methods shown.
     */
    private long mDirtyFlags = -1;
    /**
     * Passing 0 to super declares that no observable fields are tracked, consistent with
     * onFieldChange handling none. The array of 48 returned by mapBindings is indexed by the slots
     * from sViewsWithIds. Each cast assumes the view under that id has exactly the stated type, or
     * it throws ClassCastException.
     */
    public ButtonSliderWhiteExBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds);
        this.key1 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[2];
        this.key10 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[12];
        this.key11 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[14];
        this.key12 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[15];
        this.key13 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[16];
        this.key14 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[17];
        this.key15 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[18];
        this.key16 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[20];
        this.key17 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[21];
        this.key18 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[22];
        this.key19 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[23];
        this.key2 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[3];
        this.key20 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[24];
        this.key21 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[26];
        this.key22 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[27];
        this.key23 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[28];
        this.key24 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[29];
        this.key25 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[30];
        this.key26 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[32];
        this.key27 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[33];
        this.key28 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[34];
        this.key29 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[35];
        this.key3 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[4];
        this.key30 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[36];
        this.key31 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[37];
        this.key32 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[38];
        this.key33 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[39];
        this.key34 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[40];
        this.key35 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[41];
        this.key36 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[42];
        this.key37 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[43];
        this.key38 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[44];
        this.key39 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[45];
        this.key4 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[5];
        this.key40 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[46];
        this.key41 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[47];
        this.key5 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[6];
        this.key6 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[8];
        this.key7 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[9];
        this.key8 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[10];
        this.key9 = (com.calbelix.view.ButtonSliderWhiteExView) bindings[11];
        this.layoutRoot = (android.widget.LinearLayout) bindings[0];
        // Drops the tag on the root once the view is stored in layoutRoot. setRootTag right after
        // attaches this binding object to the root instead.
        this.layoutRoot.setTag(null);
        this.layoutRow1 = (android.widget.LinearLayout) bindings[1];
        this.layoutRow2 = (android.widget.LinearLayout) bindings[7];
        this.layoutRow3 = (android.widget.LinearLayout) bindings[13];
        this.layoutRow4 = (android.widget.LinearLayout) bindings[19];
        this.layoutRow5 = (android.widget.LinearLayout) bindings[25];
        this.layoutRow6 = (android.widget.LinearLayout) bindings[31];
        setRootTag(root);
        // Requests the first rebind, during which executeBindings zeroes the flags set above.
        invalidateAll();
    }
    /**
     * Replaces the flags with the lone bit 0x1 under the lock and then calls requestRebind after
     * releasing it. With no variables, one bit is enough to mark the whole binding dirty.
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
     * The switch has no cases, so every variableId returns false, meaning this binding accepts no
     * variables. The variable argument is never stored.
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
