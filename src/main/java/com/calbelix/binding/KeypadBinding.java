/*
 * Wraps an inflated keypad layout of one frame, seven row containers and forty slider keys,
 * exposing each as a typed final field so callers can reach the views without repeated lookups.
 * The static id table tells mapBindings which array slot each view id fills, and the constructor
 * casts those slots into fields. A single dirty word, guarded by the object's lock, links
 * invalidateAll, hasPendingBindings and executeBindings. No variables or observable fields are
 * bound, so a rebind only clears that word and changes no view.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralrotec.calculatorinfinityall.R;
import com.calbelix.view.ButtonSliderExView;

public class KeypadBinding extends ViewDataBinding {

    /**
     * A null value here means the layout is mapped with no nested include bindings to resolve.
     */
    private static final IncludedLayouts includedLayouts = null;

    /**
     * Maps each view id to its slot in the array returned by mapBindings; an id absent from this
     * table gets no slot of its own.
     */
    private static final SparseIntArray viewIdIndex = new SparseIntArray();

    static {
        // Slots run row by row: a row's container comes first, then its keys, so key6 lands at 8
        // because layoutRow2 takes 7 right after key5 at 6.
        viewIdIndex.put(R.id.layoutRow1, 1);
        viewIdIndex.put(R.id.key1, 2);
        viewIdIndex.put(R.id.key2, 3);
        viewIdIndex.put(R.id.key3, 4);
        viewIdIndex.put(R.id.key4, 5);
        viewIdIndex.put(R.id.key5, 6);
        viewIdIndex.put(R.id.layoutRow2, 7);
        viewIdIndex.put(R.id.key6, 8);
        viewIdIndex.put(R.id.key7, 9);
        viewIdIndex.put(R.id.key8, 10);
        viewIdIndex.put(R.id.key9, 11);
        viewIdIndex.put(R.id.key10, 12);
        viewIdIndex.put(R.id.layoutRow3, 13);
        viewIdIndex.put(R.id.key11, 14);
        viewIdIndex.put(R.id.key12, 15);
        viewIdIndex.put(R.id.key13, 16);
        viewIdIndex.put(R.id.key14, 17);
        viewIdIndex.put(R.id.key15, 18);
        viewIdIndex.put(R.id.layoutRow4, 19);
        viewIdIndex.put(R.id.key16, 20);
        viewIdIndex.put(R.id.key17, 21);
        viewIdIndex.put(R.id.key18, 22);
        viewIdIndex.put(R.id.key19, 23);
        viewIdIndex.put(R.id.key20, 24);
        viewIdIndex.put(R.id.layoutRow5, 25);
        viewIdIndex.put(R.id.key21, 26);
        viewIdIndex.put(R.id.key22, 27);
        viewIdIndex.put(R.id.key23, 28);
        viewIdIndex.put(R.id.key24, 29);
        viewIdIndex.put(R.id.key25, 30);
        viewIdIndex.put(R.id.layoutRow6, 31);
        viewIdIndex.put(R.id.key26, 32);
        viewIdIndex.put(R.id.key27, 33);
        viewIdIndex.put(R.id.key28, 34);
        viewIdIndex.put(R.id.key29, 35);
        viewIdIndex.put(R.id.key30, 36);
        viewIdIndex.put(R.id.layoutRow7, 37);
        // Row 7 holds ten keys rather than five, key31 through key40 at slots 38 to 47, which
        // makes 47 the highest slot used.
        viewIdIndex.put(R.id.key31, 38);
        viewIdIndex.put(R.id.key32, 39);
        viewIdIndex.put(R.id.key33, 40);
        viewIdIndex.put(R.id.key34, 41);
        viewIdIndex.put(R.id.key35, 42);
        viewIdIndex.put(R.id.key36, 43);
        viewIdIndex.put(R.id.key37, 44);
        viewIdIndex.put(R.id.key38, 45);
        viewIdIndex.put(R.id.key39, 46);
        viewIdIndex.put(R.id.key40, 47);
    }
    /**
     * Fields are listed in text order (key1, key10, key11 ...), not key number order; the
     * constructor sets each one exactly once.
     */
    public final ButtonSliderExView key1;
    public final ButtonSliderExView key10;
    public final ButtonSliderExView key11;
    public final ButtonSliderExView key12;
    public final ButtonSliderExView key13;
    public final ButtonSliderExView key14;
    public final ButtonSliderExView key15;
    public final ButtonSliderExView key16;
    public final ButtonSliderExView key17;
    public final ButtonSliderExView key18;
    public final ButtonSliderExView key19;
    public final ButtonSliderExView key2;
    public final ButtonSliderExView key20;
    public final ButtonSliderExView key21;
    public final ButtonSliderExView key22;
    public final ButtonSliderExView key23;
    public final ButtonSliderExView key24;
    public final ButtonSliderExView key25;
    public final ButtonSliderExView key26;
    public final ButtonSliderExView key27;
    public final ButtonSliderExView key28;
    public final ButtonSliderExView key29;
    public final ButtonSliderExView key3;
    public final ButtonSliderExView key30;
    public final ButtonSliderExView key31;
    public final ButtonSliderExView key32;
    public final ButtonSliderExView key33;
    public final ButtonSliderExView key34;
    public final ButtonSliderExView key35;
    public final ButtonSliderExView key36;
    public final ButtonSliderExView key37;
    public final ButtonSliderExView key38;
    public final ButtonSliderExView key39;
    public final ButtonSliderExView key4;
    public final ButtonSliderExView key40;
    public final ButtonSliderExView key5;
    public final ButtonSliderExView key6;
    public final ButtonSliderExView key7;
    public final ButtonSliderExView key8;
    public final ButtonSliderExView key9;
    /**
     * The frame sits in slot 0, which the id table never assigns; mapBindings fills that slot from
     * the root view itself.
     */
    public final FrameLayout frame;
    public final LinearLayout layoutRow1;
    public final LinearLayout layoutRow2;
    public final LinearLayout layoutRow3;
    public final LinearLayout layoutRow4;
    public final LinearLayout layoutRow5;
    public final LinearLayout layoutRow6;
    public final LinearLayout layoutRow7;

    /**
     * Starts nonzero so hasPendingBindings() reports pending work even before invalidateAll runs. It is only read
     * or written while holding this object's lock.
     */
    private long dirtyFlags = -1;

    /**
     * The root must be this keypad layout's root view; if a slot holds a view of another class the
     * cast throws ClassCastException, and a view missing from the layout leaves its field null.
     */
    public KeypadBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 48 slots cover the frame, the 7 row containers and the 40 keys, matching the highest
        // slot index of 47 plus one.
        final Object[] bindings = mapBindings(bindingComponent, root, 48, includedLayouts, viewIdIndex);
        this.key1 = (ButtonSliderExView) bindings[2];
        this.key10 = (ButtonSliderExView) bindings[12];
        this.key11 = (ButtonSliderExView) bindings[14];
        this.key12 = (ButtonSliderExView) bindings[15];
        this.key13 = (ButtonSliderExView) bindings[16];
        this.key14 = (ButtonSliderExView) bindings[17];
        this.key15 = (ButtonSliderExView) bindings[18];
        this.key16 = (ButtonSliderExView) bindings[20];
        this.key17 = (ButtonSliderExView) bindings[21];
        this.key18 = (ButtonSliderExView) bindings[22];
        this.key19 = (ButtonSliderExView) bindings[23];
        this.key2 = (ButtonSliderExView) bindings[3];
        this.key20 = (ButtonSliderExView) bindings[24];
        this.key21 = (ButtonSliderExView) bindings[26];
        this.key22 = (ButtonSliderExView) bindings[27];
        this.key23 = (ButtonSliderExView) bindings[28];
        this.key24 = (ButtonSliderExView) bindings[29];
        this.key25 = (ButtonSliderExView) bindings[30];
        this.key26 = (ButtonSliderExView) bindings[32];
        this.key27 = (ButtonSliderExView) bindings[33];
        this.key28 = (ButtonSliderExView) bindings[34];
        this.key29 = (ButtonSliderExView) bindings[35];
        this.key3 = (ButtonSliderExView) bindings[4];
        this.key30 = (ButtonSliderExView) bindings[36];
        this.key31 = (ButtonSliderExView) bindings[38];
        this.key32 = (ButtonSliderExView) bindings[39];
        this.key33 = (ButtonSliderExView) bindings[40];
        this.key34 = (ButtonSliderExView) bindings[41];
        this.key35 = (ButtonSliderExView) bindings[42];
        this.key36 = (ButtonSliderExView) bindings[43];
        this.key37 = (ButtonSliderExView) bindings[44];
        this.key38 = (ButtonSliderExView) bindings[45];
        this.key39 = (ButtonSliderExView) bindings[46];
        this.key4 = (ButtonSliderExView) bindings[5];
        this.key40 = (ButtonSliderExView) bindings[47];
        this.key5 = (ButtonSliderExView) bindings[6];
        this.key6 = (ButtonSliderExView) bindings[8];
        this.key7 = (ButtonSliderExView) bindings[9];
        this.key8 = (ButtonSliderExView) bindings[10];
        this.key9 = (ButtonSliderExView) bindings[11];
        this.frame = (FrameLayout) bindings[0];
        // Clears the tag that mapBindings read to place the frame in slot 0, so the view keeps no
        // leftover tag.
        this.frame.setTag(null);
        this.layoutRow1 = (LinearLayout) bindings[1];
        this.layoutRow2 = (LinearLayout) bindings[7];
        this.layoutRow3 = (LinearLayout) bindings[13];
        this.layoutRow4 = (LinearLayout) bindings[19];
        this.layoutRow5 = (LinearLayout) bindings[25];
        this.layoutRow6 = (LinearLayout) bindings[31];
        this.layoutRow7 = (LinearLayout) bindings[37];
        // Stores this binding as the root's tag, which lets the data binding library find the
        // binding again from the root view.
        setRootTag(root);
        // Marks the binding dirty and schedules a first pass, even though that pass has no views
        // to update.
        invalidateAll();
    }

    /**
     * Sets the dirty word before requestRebind() is called, and requestRebind() runs after the lock is released.
     */
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value counts as pending for hasPendingBindings; 1 is the only bit this
            // binding ever uses.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero means invalidateAll (or the initial -1) has not yet been consumed by
            // executeBindings.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and zeroing happen under one lock, so an invalidateAll that races with this
            // pass is either consumed now or left set for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        // No binding variables exist, so the switch has no cases and every id is rejected with
        // false.
        switch(variableId) {
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The base constructor was given zero local fields, so no observable field is ever tracked
        // and no change causes a rebind.
        switch (localFieldId) {
        }
        return false;
    }
}
