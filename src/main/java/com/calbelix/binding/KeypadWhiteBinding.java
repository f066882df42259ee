/*
 * Binds the white-styled keypad layout: one root frame, seven row containers and forty white
 * slider keys, each reached through a typed final field instead of repeated view lookups. A static
 * table from view id to array slot guides mapBindings, and the constructor casts the resulting
 * slots into the fields. invalidateAll, hasPendingBindings and executeBindings share one dirty
 * word under the object's lock. With no variables and no observed fields, a rebind does nothing
 * beyond clearing that word.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralrotec.calculatorinfinityall.R;
import com.calbelix.view.ButtonSliderWhiteExView;

public class KeypadWhiteBinding extends ViewDataBinding {

    /**
     * Null tells mapBindings that no nested include layouts need their own bindings.
     */
    private static final IncludedLayouts includedLayouts = null;

    /**
     * Gives the array slot for each view id passed to mapBindings; only ids listed here are placed
     * into numbered slots above zero.
     */
    private static final SparseIntArray viewIdIndex = new SparseIntArray();

    static {
        // Each row container precedes its keys: layoutRow3 takes 13, so key11 through key15 fill
        // 14 to 18 and layoutRow4 follows at 19.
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
        // The seventh row carries ten keys, key31 to key40 in slots 38 to 47, twice as many as any
        // earlier row.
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
     * Declared in text order rather than numeric order; each field is final and assigned once by
     * the constructor.
     */
    public final ButtonSliderWhiteExView key1;
    public final ButtonSliderWhiteExView key10;
    public final ButtonSliderWhiteExView key11;
    public final ButtonSliderWhiteExView key12;
    public final ButtonSliderWhiteExView key13;
    public final ButtonSliderWhiteExView key14;
    public final ButtonSliderWhiteExView key15;
    public final ButtonSliderWhiteExView key16;
    public final ButtonSliderWhiteExView key17;
    public final ButtonSliderWhiteExView key18;
    public final ButtonSliderWhiteExView key19;
    public final ButtonSliderWhiteExView key2;
    public final ButtonSliderWhiteExView key20;
    public final ButtonSliderWhiteExView key21;
    public final ButtonSliderWhiteExView key22;
    public final ButtonSliderWhiteExView key23;
    public final ButtonSliderWhiteExView key24;
    public final ButtonSliderWhiteExView key25;
    public final ButtonSliderWhiteExView key26;
    public final ButtonSliderWhiteExView key27;
    public final ButtonSliderWhiteExView key28;
    public final ButtonSliderWhiteExView key29;
    public final ButtonSliderWhiteExView key3;
    public final ButtonSliderWhiteExView key30;
    public final ButtonSliderWhiteExView key31;
    public final ButtonSliderWhiteExView key32;
    public final ButtonSliderWhiteExView key33;
    public final ButtonSliderWhiteExView key34;
    public final ButtonSliderWhiteExView key35;
    public final ButtonSliderWhiteExView key36;
    public final ButtonSliderWhiteExView key37;
    public final ButtonSliderWhiteExView key38;
    public final ButtonSliderWhiteExView key39;
    public final ButtonSliderWhiteExView key4;
    public final ButtonSliderWhiteExView key40;
    public final ButtonSliderWhiteExView key5;
    public final ButtonSliderWhiteExView key6;
    public final ButtonSliderWhiteExView key7;
    public final ButtonSliderWhiteExView key8;
    public final ButtonSliderWhiteExView key9;
    /**
     * Slot 0 belongs to the frame, which has no entry in the id table and is taken from the root
     * view during mapping.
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
     * Nonzero from the start so hasPendingBindings() reports pending work before invalidateAll has run. Every
     * access happens under this object's lock.
     */
    private long dirtyFlags = -1;

    /**
     * The given root must come from the white keypad layout: a view of the wrong class in any slot
     * makes its cast throw ClassCastException, and an absent view leaves its field null.
     */
    public KeypadWhiteBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 48 equals one frame plus seven rows plus forty keys, one more than the top slot index
        // 47.
        final Object[] bindings = mapBindings(bindingComponent, root, 48, includedLayouts, viewIdIndex);
        this.key1 = (ButtonSliderWhiteExView) bindings[2];
        this.key10 = (ButtonSliderWhiteExView) bindings[12];
        this.key11 = (ButtonSliderWhiteExView) bindings[14];
        this.key12 = (ButtonSliderWhiteExView) bindings[15];
        this.key13 = (ButtonSliderWhiteExView) bindings[16];
        this.key14 = (ButtonSliderWhiteExView) bindings[17];
        this.key15 = (ButtonSliderWhiteExView) bindings[18];
        this.key16 = (ButtonSliderWhiteExView) bindings[20];
        this.key17 = (ButtonSliderWhiteExView) bindings[21];
        this.key18 = (ButtonSliderWhiteExView) bindings[22];
        this.key19 = (ButtonSliderWhiteExView) bindings[23];
        this.key2 = (ButtonSliderWhiteExView) bindings[3];
        this.key20 = (ButtonSliderWhiteExView) bindings[24];
        this.key21 = (ButtonSliderWhiteExView) bindings[26];
        this.key22 = (ButtonSliderWhiteExView) bindings[27];
        this.key23 = (ButtonSliderWhiteExView) bindings[28];
        this.key24 = (ButtonSliderWhiteExView) bindings[29];
        this.key25 = (ButtonSliderWhiteExView) bindings[30];
        this.key26 = (ButtonSliderWhiteExView) bindings[32];
        this.key27 = (ButtonSliderWhiteExView) bindings[33];
        this.key28 = (ButtonSliderWhiteExView) bindings[34];
        this.key29 = (ButtonSliderWhiteExView) bindings[35];
        this.key3 = (ButtonSliderWhiteExView) bindings[4];
        this.key30 = (ButtonSliderWhiteExView) bindings[36];
        this.key31 = (ButtonSliderWhiteExView) bindings[38];
        this.key32 = (ButtonSliderWhiteExView) bindings[39];
        this.key33 = (ButtonSliderWhiteExView) bindings[40];
        this.key34 = (ButtonSliderWhiteExView) bindings[41];
        this.key35 = (ButtonSliderWhiteExView) bindings[42];
        this.key36 = (ButtonSliderWhiteExView) bindings[43];
        this.key37 = (ButtonSliderWhiteExView) bindings[44];
        this.key38 = (ButtonSliderWhiteExView) bindings[45];
        this.key39 = (ButtonSliderWhiteExView) bindings[46];
        this.key4 = (ButtonSliderWhiteExView) bindings[5];
        this.key40 = (ButtonSliderWhiteExView) bindings[47];
        this.key5 = (ButtonSliderWhiteExView) bindings[6];
        this.key6 = (ButtonSliderWhiteExView) bindings[8];
        this.key7 = (ButtonSliderWhiteExView) bindings[9];
        this.key8 = (ButtonSliderWhiteExView) bindings[10];
        this.key9 = (ButtonSliderWhiteExView) bindings[11];
        this.frame = (FrameLayout) bindings[0];
        // Removes the tag mapBindings relied on to identify the frame as slot 0, so the view does
        // not keep it.
        this.frame.setTag(null);
        this.layoutRow1 = (LinearLayout) bindings[1];
        this.layoutRow2 = (LinearLayout) bindings[7];
        this.layoutRow3 = (LinearLayout) bindings[13];
        this.layoutRow4 = (LinearLayout) bindings[19];
        this.layoutRow5 = (LinearLayout) bindings[25];
        this.layoutRow6 = (LinearLayout) bindings[31];
        this.layoutRow7 = (LinearLayout) bindings[37];
        // Records this binding as the root view's tag so the library can look the binding up from
        // the root later.
        setRootTag(root);
        // Sets the dirty word and requests the first binding pass, keeping the lifecycle the same
        // as bindings that do have work.
        invalidateAll();
    }

    /**
     * The dirty word is set first. requestRebind() is called only after the lock is released.
     */
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value marks the binding as pending; 1 is the only flag this class ever
            // sets.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // A nonzero word means the initial -1 or a later invalidateAll has not yet been
            // cleared by executeBindings.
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
            // Copy and reset happen under the same lock, so a concurrent invalidateAll is either
            // absorbed by this pass or stays set for a later one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no binding variables, so there are no cases and false is returned
        // for every id.
        switch(variableId) {
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields registered in the constructor, no observable is ever watched and
        // this always reports no change.
        switch (localFieldId) {
        }
        return false;
    }
}
