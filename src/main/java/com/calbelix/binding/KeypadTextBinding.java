/*
 * Binds a keypad layout with the same id-to-slot map as KeypadBinding3, but reads the six
 * direction slots as four TextView labels and two ImageView icons. The static block assigns the
 * slots. The constructor fills a 62-slot array from the view tree and casts each slot into a
 * public final field, then tags the root and marks itself dirty. A dirty flag guarded by the lock
 * on this is the only mutable state. invalidateAll() sets it, hasPendingBindings() reads it and
 * executeBindings() clears it, since no variables or observable fields are handled.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrotec.calculatorinfinityall.R;
import com.calbelix.view.ButtonExView;

public class KeypadTextBinding extends ViewDataBinding {
    /**
     * Null because this layout passes no included layouts to mapBindings.
     */
    private static final IncludedLayouts sIncludes = null;
    /**
     * Resource id to slot index, filled once in the static block. The highest index is 61, which
     * fixes the array size at 62: 1 root, 9 rows, 46 keys and 6 direction views.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Four direction slots are typed TextView and two are typed ImageView, so the layout must hold
     * views of those types under these ids.
     */
    public final TextView btnDownLabel;
    public final ImageView btnDownExtraIcon;
    public final TextView btnLeftLabel;
    public final TextView btnRightLabel;
    public final TextView btnUpLabel;
    public final ImageView btnUpExtraIcon;
    public final ButtonExView key1;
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
    public final ButtonExView key26;
    public final ButtonExView key27;
    public final ButtonExView key28;
    public final ButtonExView key29;
    public final ButtonExView key2ND;
    public final ButtonExView key3;
    public final ButtonExView key30;
    public final ButtonExView key31;
    public final ButtonExView key32;
    public final ButtonExView key33;
    public final ButtonExView key34;
    public final ButtonExView key35;
    public final ButtonExView key36;
    public final ButtonExView key37;
    public final ButtonExView key38;
    public final ButtonExView key39;
    public final ButtonExView key4;
    public final ButtonExView key40;
    public final ButtonExView key41;
    public final ButtonExView key42;
    public final ButtonExView key43;
    public final ButtonExView key44;
    public final ButtonExView key45;
    public final ButtonExView key46;
    public final ButtonExView key5;
    public final ButtonExView key7;
    public final ButtonExView key8;
    public final ButtonExView key9;
    public final LinearLayout layoutRow1;
    public final LinearLayout layoutRow2;
    public final LinearLayout layoutRow3;
    public final LinearLayout layoutRow4;
    public final LinearLayout layoutRow5;
    public final LinearLayout layoutRow6;
    public final LinearLayout layoutRow7;
    public final LinearLayout layoutRow8;
    public final LinearLayout layoutRow9;
    /**
     * Nonzero while a rebind is pending. The constructor starts it at -1 and invalidateAll()
     * replaces that with 1.
     */
    private long mDirtyFlags;
    public final LinearLayout rootLayout;

    static {
        // Row one sits at slot 1 with key1 to key5 in slots 2 to 6. From layoutRow3 on, each row
        // sits six slots after the last (20, 26, ..., 56) and is followed by its five keys. For
        // example, layoutRow9 is 56 and key42 to key46 are 57 to 61.
        sViewsWithIds.put(R.id.layoutRow1, 1);
        sViewsWithIds.put(R.id.key1, 2);
        sViewsWithIds.put(R.id.key2, 3);
        sViewsWithIds.put(R.id.key3, 4);
        sViewsWithIds.put(R.id.key4, 5);
        sViewsWithIds.put(R.id.key5, 6);
        sViewsWithIds.put(R.id.layoutRow2, 7);
        // There is no key6. key2ND takes slot 8, right after layoutRow2 at 7, and key7 to key11
        // follow in slots 9 to 13.
        sViewsWithIds.put(R.id.key2ND, 8);
        sViewsWithIds.put(R.id.key7, 9);
        sViewsWithIds.put(R.id.key8, 10);
        sViewsWithIds.put(R.id.key9, 11);
        sViewsWithIds.put(R.id.key10, 12);
        sViewsWithIds.put(R.id.key11, 13);
        // The direction ids take slots 14 to 19, after row two's keys and before layoutRow3. Their
        // order here (right, left, up-extra, down-extra, up, down) is the order of indices the
        // constructor reads back.
        sViewsWithIds.put(R.id.btnRight, 14);
        sViewsWithIds.put(R.id.btnLeft, 15);
        sViewsWithIds.put(R.id.btnUp_Extra, 16);
        sViewsWithIds.put(R.id.btnDown_Extra, 17);
        sViewsWithIds.put(R.id.btnUp, 18);
        sViewsWithIds.put(R.id.btnDown, 19);
        sViewsWithIds.put(R.id.layoutRow3, 20);
        sViewsWithIds.put(R.id.key12, 21);
        sViewsWithIds.put(R.id.key13, 22);
        sViewsWithIds.put(R.id.key14, 23);
        sViewsWithIds.put(R.id.key15, 24);
        sViewsWithIds.put(R.id.key16, 25);
        sViewsWithIds.put(R.id.layoutRow4, 26);
        sViewsWithIds.put(R.id.key17, 27);
        sViewsWithIds.put(R.id.key18, 28);
        sViewsWithIds.put(R.id.key19, 29);
        sViewsWithIds.put(R.id.key20, 30);
        sViewsWithIds.put(R.id.key21, 31);
        sViewsWithIds.put(R.id.layoutRow5, 32);
        sViewsWithIds.put(R.id.key22, 33);
        sViewsWithIds.put(R.id.key23, 34);
        sViewsWithIds.put(R.id.key24, 35);
        sViewsWithIds.put(R.id.key25, 36);
        sViewsWithIds.put(R.id.key26, 37);
        sViewsWithIds.put(R.id.layoutRow6, 38);
        sViewsWithIds.put(R.id.key27, 39);
        sViewsWithIds.put(R.id.key28, 40);
        sViewsWithIds.put(R.id.key29, 41);
        sViewsWithIds.put(R.id.key30, 42);
        sViewsWithIds.put(R.id.key31, 43);
        sViewsWithIds.put(R.id.layoutRow7, 44);
        sViewsWithIds.put(R.id.key32, 45);
        sViewsWithIds.put(R.id.key33, 46);
        sViewsWithIds.put(R.id.key34, 47);
        sViewsWithIds.put(R.id.key35, 48);
        sViewsWithIds.put(R.id.key36, 49);
        sViewsWithIds.put(R.id.layoutRow8, 50);
        sViewsWithIds.put(R.id.key37, 51);
        sViewsWithIds.put(R.id.key38, 52);
        sViewsWithIds.put(R.id.key39, 53);
        sViewsWithIds.put(R.id.key40, 54);
        sViewsWithIds.put(R.id.key41, 55);
        sViewsWithIds.put(R.id.layoutRow9, 56);
        sViewsWithIds.put(R.id.key42, 57);
        sViewsWithIds.put(R.id.key43, 58);
        sViewsWithIds.put(R.id.key44, 59);
        sViewsWithIds.put(R.id.key45, 60);
        sViewsWithIds.put(R.id.key46, 61);
    }

    /**
     * Wraps a view tree that is already inflated. The fields are read from the array only after
     * mapBindings returns, and setRootTag and invalidateAll run only after every field is set.
     */
    public KeypadTextBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 is the number of observable local fields, which agrees with onFieldChange()
        // handling none.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // 62 must stay one above the highest mapped index, 61 for key46. Any id mapped higher
        // needs this count raised to match.
        Object[] bindings = mapBindings(bindingComponent, root, 62, sIncludes, sViewsWithIds);
        // Slots 19, 15, 14 and 18 are cast to TextView and slots 17 and 16 to ImageView. A layout
        // with another view type under any of these ids makes the constructor throw
        // ClassCastException.
        this.btnDownLabel = (TextView) bindings[19];
        this.btnDownExtraIcon = (ImageView) bindings[17];
        this.btnLeftLabel = (TextView) bindings[15];
        this.btnRightLabel = (TextView) bindings[14];
        this.btnUpLabel = (TextView) bindings[18];
        this.btnUpExtraIcon = (ImageView) bindings[16];
        // Keys read their slots from the id map: key1 is 2, key10 is 12, key12 is 21 and so on,
        // with the row slots skipped.
        this.key1 = (ButtonExView) bindings[2];
        this.key10 = (ButtonExView) bindings[12];
        this.key11 = (ButtonExView) bindings[13];
        this.key12 = (ButtonExView) bindings[21];
        this.key13 = (ButtonExView) bindings[22];
        this.key14 = (ButtonExView) bindings[23];
        this.key15 = (ButtonExView) bindings[24];
        this.key16 = (ButtonExView) bindings[25];
        this.key17 = (ButtonExView) bindings[27];
        this.key18 = (ButtonExView) bindings[28];
        this.key19 = (ButtonExView) bindings[29];
        this.key2 = (ButtonExView) bindings[3];
        this.key20 = (ButtonExView) bindings[30];
        this.key21 = (ButtonExView) bindings[31];
        this.key22 = (ButtonExView) bindings[33];
        this.key23 = (ButtonExView) bindings[34];
        this.key24 = (ButtonExView) bindings[35];
        this.key25 = (ButtonExView) bindings[36];
        this.key26 = (ButtonExView) bindings[37];
        this.key27 = (ButtonExView) bindings[39];
        this.key28 = (ButtonExView) bindings[40];
        this.key29 = (ButtonExView) bindings[41];
        this.key2ND = (ButtonExView) bindings[8];
        this.key3 = (ButtonExView) bindings[4];
        this.key30 = (ButtonExView) bindings[42];
        this.key31 = (ButtonExView) bindings[43];
        this.key32 = (ButtonExView) bindings[45];
        this.key33 = (ButtonExView) bindings[46];
        this.key34 = (ButtonExView) bindings[47];
        this.key35 = (ButtonExView) bindings[48];
        this.key36 = (ButtonExView) bindings[49];
        this.key37 = (ButtonExView) bindings[51];
        this.key38 = (ButtonExView) bindings[52];
        this.key39 = (ButtonExView) bindings[53];
        this.key4 = (ButtonExView) bindings[5];
        this.key40 = (ButtonExView) bindings[54];
        this.key41 = (ButtonExView) bindings[55];
        this.key42 = (ButtonExView) bindings[57];
        this.key43 = (ButtonExView) bindings[58];
        this.key44 = (ButtonExView) bindings[59];
        this.key45 = (ButtonExView) bindings[60];
        this.key46 = (ButtonExView) bindings[61];
        this.key5 = (ButtonExView) bindings[6];
        this.key7 = (ButtonExView) bindings[9];
        this.key8 = (ButtonExView) bindings[10];
        this.key9 = (ButtonExView) bindings[11];
        // The root comes from slot 0, which the id map never uses. Its tag is cleared before
        // setRootTag(root) runs.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Row layouts sit at slots 1, 7, 20, 26, 32, 38, 44, 50 and 56.
        this.layoutRow1 = (LinearLayout) bindings[1];
        this.layoutRow2 = (LinearLayout) bindings[7];
        this.layoutRow3 = (LinearLayout) bindings[20];
        this.layoutRow4 = (LinearLayout) bindings[26];
        this.layoutRow5 = (LinearLayout) bindings[32];
        this.layoutRow6 = (LinearLayout) bindings[38];
        this.layoutRow7 = (LinearLayout) bindings[44];
        this.layoutRow8 = (LinearLayout) bindings[50];
        this.layoutRow9 = (LinearLayout) bindings[56];
        // Stores this binding on the root view once all fields are set.
        setRootTag(root);
        // Keeps the flag nonzero and requests a rebind, so hasPendingBindings() stays true until
        // executeBindings() runs.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Always set to 1, whatever the earlier value. The write shares the lock on this with
            // hasPendingBindings() and executeBindings(). requestRebind() is called after the lock is released.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * Returns true from construction, and after any invalidateAll(), until executeBindings()
     * resets the flag to zero.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * None of these views is bound to data, so a rebind only resets the flag.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clears the flag under the same lock hasPendingBindings() reads it with.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    /**
     * No variable ids are declared, so every call returns false.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
        }
        return false;
    }

    /**
     * No observable fields are registered, so this returns false for any id.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }
}
