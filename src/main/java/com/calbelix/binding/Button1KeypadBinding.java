/*
 * Binds a keypad layout's views to typed fields so callers can reach them without looking them up
 * by id. A static table maps each view id to a slot. The constructor has the library's mapBindings
 * walk the inflated tree into a 60-slot array, with slot 0 as the root, and casts each slot into a
 * field. No variables or observable fields are bound, so the only state is a dirty-flag word that
 * invalidateAll raises and executeBindings clears, and setVariable and onFieldChange always return
 * false.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrotec.calculatorinfinityall.R;
import com.calbelix.view.Button1View;

public class Button1KeypadBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the array that mapBindings fills; it is built once in the
     * static block and shared by all instances.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts at -1 so the binding reports pending work even before invalidateAll runs; every read
     * and write holds this object's monitor.
     */
    private long mDirtyFlags = -1L;
    /**
     * The four arrow icons fill slots 14 to 17, after key11 and before row3Layout.
     */
    public final ImageView btnDownIcon;
    public final ImageView btnLeftIcon;
    public final ImageView btnRightIcon;
    public final ImageView btnUpIcon;
    /**
     * Each key field is cast to Button1View; if the layout puts a view of another class under that
     * id, construction throws ClassCastException.
     */
    public final Button1View key1Button;
    public final Button1View key10Button;
    public final Button1View key11Button;
    public final Button1View key12Button;
    public final Button1View key13Button;
    public final Button1View key14Button;
    public final Button1View key15Button;
    public final Button1View key16Button;
    public final Button1View key17Button;
    public final Button1View key18Button;
    public final Button1View key19Button;
    public final Button1View key2Button;
    public final Button1View key20Button;
    public final Button1View key21Button;
    public final Button1View key22Button;
    public final Button1View key23Button;
    public final Button1View key24Button;
    public final Button1View key25Button;
    public final Button1View key26Button;
    public final Button1View key27Button;
    public final Button1View key28Button;
    public final Button1View key29Button;
    public final Button1View key2ndButton;
    public final Button1View key3Button;
    public final Button1View key30Button;
    public final Button1View key31Button;
    public final Button1View key32Button;
    public final Button1View key33Button;
    public final Button1View key34Button;
    public final Button1View key35Button;
    public final Button1View key36Button;
    public final Button1View key37Button;
    public final Button1View key38Button;
    public final Button1View key39Button;
    public final Button1View key4Button;
    public final Button1View key40Button;
    public final Button1View key41Button;
    public final Button1View key42Button;
    public final Button1View key43Button;
    public final Button1View key44Button;
    public final Button1View key45Button;
    public final Button1View key46Button;
    public final Button1View key5Button;
    public final Button1View key7Button;
    public final Button1View key8Button;
    public final Button1View key9Button;
    /**
     * The root is slot 0 and is private here; callers reach the same view through getRoot().
     */
    private final LinearLayout rootLayout;
    /**
     * Row containers take slots 1, 7, 18, 24, 30, 36, 42, 48 and 54.
     */
    public final LinearLayout row1Layout;
    public final LinearLayout row2Layout;
    public final LinearLayout row3Layout;
    public final LinearLayout row4Layout;
    public final LinearLayout row5Layout;
    public final LinearLayout row6Layout;
    public final LinearLayout row7Layout;
    public final LinearLayout row8Layout;
    public final LinearLayout row9Layout;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Row 1 takes slot 1, and its keys key1 to key5 take the next five slots, 2 to 6.
        sViewsWithIds.put(R.id.layoutRow1, 1);
        sViewsWithIds.put(R.id.key1, 2);
        sViewsWithIds.put(R.id.key2, 3);
        sViewsWithIds.put(R.id.key3, 4);
        sViewsWithIds.put(R.id.key4, 5);
        sViewsWithIds.put(R.id.key5, 6);
        sViewsWithIds.put(R.id.layoutRow2, 7);
        // Row 2 has key2ND at slot 8, then key7 to key11 at 9 to 13.
        sViewsWithIds.put(R.id.key2ND, 8);
        sViewsWithIds.put(R.id.key7, 9);
        sViewsWithIds.put(R.id.key8, 10);
        sViewsWithIds.put(R.id.key9, 11);
        sViewsWithIds.put(R.id.key10, 12);
        sViewsWithIds.put(R.id.key11, 13);
        sViewsWithIds.put(R.id.btnRight, 14);
        sViewsWithIds.put(R.id.btnLeft, 15);
        sViewsWithIds.put(R.id.btnUp, 16);
        sViewsWithIds.put(R.id.btnDown, 17);
        // From row 3 on, each row id is followed by five keys, so the slots step by six: row 3 is
        // at 18 with key12 to key16 at 19 to 23, up to row 9 at 54 with key42 to key46 at 55 to
        // 59.
        sViewsWithIds.put(R.id.layoutRow3, 18);
        sViewsWithIds.put(R.id.key12, 19);
        sViewsWithIds.put(R.id.key13, 20);
        sViewsWithIds.put(R.id.key14, 21);
        sViewsWithIds.put(R.id.key15, 22);
        sViewsWithIds.put(R.id.key16, 23);
        sViewsWithIds.put(R.id.layoutRow4, 24);
        sViewsWithIds.put(R.id.key17, 25);
        sViewsWithIds.put(R.id.key18, 26);
        sViewsWithIds.put(R.id.key19, 27);
        sViewsWithIds.put(R.id.key20, 28);
        sViewsWithIds.put(R.id.key21, 29);
        sViewsWithIds.put(R.id.layoutRow5, 30);
        sViewsWithIds.put(R.id.key22, 31);
        sViewsWithIds.put(R.id.key23, 32);
        sViewsWithIds.put(R.id.key24, 33);
        sViewsWithIds.put(R.id.key25, 34);
        sViewsWithIds.put(R.id.key26, 35);
        sViewsWithIds.put(R.id.layoutRow6, 36);
        sViewsWithIds.put(R.id.key27, 37);
        sViewsWithIds.put(R.id.key28, 38);
        sViewsWithIds.put(R.id.key29, 39);
        sViewsWithIds.put(R.id.key30, 40);
        sViewsWithIds.put(R.id.key31, 41);
        sViewsWithIds.put(R.id.layoutRow7, 42);
        sViewsWithIds.put(R.id.key32, 43);
        sViewsWithIds.put(R.id.key33, 44);
        sViewsWithIds.put(R.id.key34, 45);
        sViewsWithIds.put(R.id.key35, 46);
        sViewsWithIds.put(R.id.key36, 47);
        sViewsWithIds.put(R.id.layoutRow8, 48);
        sViewsWithIds.put(R.id.key37, 49);
        sViewsWithIds.put(R.id.key38, 50);
        sViewsWithIds.put(R.id.key39, 51);
        sViewsWithIds.put(R.id.key40, 52);
        sViewsWithIds.put(R.id.key41, 53);
        sViewsWithIds.put(R.id.layoutRow9, 54);
        sViewsWithIds.put(R.id.key42, 55);
        sViewsWithIds.put(R.id.key43, 56);
        sViewsWithIds.put(R.id.key44, 57);
        sViewsWithIds.put(R.id.key45, 58);
        // Slot 59 is the highest index, so the constructor asks mapBindings for 60 slots; a new id
        // needs a new index and a larger count.
        sViewsWithIds.put(R.id.key46, 59);
    }

    public Button1KeypadBinding(DataBindingComponent bindingComponent, View view) {
        // The 0 is the number of observable local fields this binding watches, which matches the
        // empty switch in onFieldChange.
        super(bindingComponent, view, 0);
        // mapBindings puts the root in slot 0 and each view whose id is in sViewsWithIds at its
        // mapped slot; a slot whose id is not found stays null.
        Object[] views = mapBindings(bindingComponent, view, 60, sIncludes, sViewsWithIds);
        btnDownIcon = (ImageView) views[17];
        btnLeftIcon = (ImageView) views[15];
        btnRightIcon = (ImageView) views[14];
        btnUpIcon = (ImageView) views[16];
        // For example, R.id.key1 maps to 2, so views[2] becomes key1Button; fields are read by
        // slot, so the order of these assignments does not matter.
        key1Button = (Button1View) views[2];
        key10Button = (Button1View) views[12];
        key11Button = (Button1View) views[13];
        key12Button = (Button1View) views[19];
        key13Button = (Button1View) views[20];
        key14Button = (Button1View) views[21];
        key15Button = (Button1View) views[22];
        key16Button = (Button1View) views[23];
        key17Button = (Button1View) views[25];
        key18Button = (Button1View) views[26];
        key19Button = (Button1View) views[27];
        key2Button = (Button1View) views[3];
        key20Button = (Button1View) views[28];
        key21Button = (Button1View) views[29];
        key22Button = (Button1View) views[31];
        key23Button = (Button1View) views[32];
        key24Button = (Button1View) views[33];
        key25Button = (Button1View) views[34];
        key26Button = (Button1View) views[35];
        key27Button = (Button1View) views[37];
        key28Button = (Button1View) views[38];
        key29Button = (Button1View) views[39];
        key2ndButton = (Button1View) views[8];
        key3Button = (Button1View) views[4];
        key30Button = (Button1View) views[40];
        key31Button = (Button1View) views[41];
        key32Button = (Button1View) views[43];
        key33Button = (Button1View) views[44];
        key34Button = (Button1View) views[45];
        key35Button = (Button1View) views[46];
        key36Button = (Button1View) views[47];
        key37Button = (Button1View) views[49];
        key38Button = (Button1View) views[50];
        key39Button = (Button1View) views[51];
        key4Button = (Button1View) views[5];
        key40Button = (Button1View) views[52];
        key41Button = (Button1View) views[53];
        key42Button = (Button1View) views[55];
        key43Button = (Button1View) views[56];
        key44Button = (Button1View) views[57];
        key45Button = (Button1View) views[58];
        key46Button = (Button1View) views[59];
        key5Button = (Button1View) views[6];
        key7Button = (Button1View) views[9];
        key8Button = (Button1View) views[10];
        key9Button = (Button1View) views[11];
        row1Layout = (LinearLayout) views[1];
        row2Layout = (LinearLayout) views[7];
        row3Layout = (LinearLayout) views[18];
        row4Layout = (LinearLayout) views[24];
        row5Layout = (LinearLayout) views[30];
        row6Layout = (LinearLayout) views[36];
        row7Layout = (LinearLayout) views[42];
        row8Layout = (LinearLayout) views[48];
        row9Layout = (LinearLayout) views[54];
        // The root comes from slot 0 rather than from the id table, which has no entry for it.
        this.rootLayout = (LinearLayout) views[0];
        // Clears the root's plain tag once mapBindings has read the views.
        this.rootLayout.setTag(null);
        // Attaches this binding to the root view so the library can find the binding from that
        // view later.
        setRootTag(view);
        // Runs last, after every field is set, so any rebind it schedules sees a fully built
        // binding.
        invalidateAll();
    }

    /**
     * Sets the flags to 1 under the lock, then requests the rebind outside it, so requestRebind
     * never runs while this monitor is held.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * Returns true from construction until the first executeBindings, and again after each
     * invalidateAll.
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

    // The layout has no bound variables; only the dirty flags are cleared.
    @Override
    protected void executeBindings() {
        // The flags are reset under the same lock that invalidateAll uses, so a concurrent
        // invalidation is either cleared here or stays set afterward.
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
        }
        // With no case labels, every variableId falls through to false, which tells the caller
        // this layout takes no such variable.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        // Always returns false: with no observed fields, no change can mark this binding dirty.
        return false;
    }
}
