/*
 * Holds typed references to the views of a keypad layout so callers can reach each key without
 * looking views up by id. The static table gives each view id a fixed slot number, and the
 * constructor passes it to mapBindings, which walks the inflated root and returns an array indexed
 * by those slots. Each slot is then cast into its final field, the root is tagged with this
 * binding, and a first binding pass is requested. The binding declares no variables or observed
 * fields, so the lifecycle methods only track and clear the dirty flags.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrotec.calculatorinfinityall.R;

public class KeypadBinding2 extends ViewDataBinding {
    /**
     * A null value tells mapBindings that the layout has no included layouts, so every slot is
     * filled from the view tree and the id table alone.
     */
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps each view's resource id to its index in the array that mapBindings returns. Index 0 is
     * never put here because the root view takes slot 0. The table is static and filled once, in
     * the static block, before any instance can be built, so every binding shares it.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Each key field is final and assigned exactly once in the constructor from its slot. The
     * declaration order is alphabetical by name, so key10 comes before key2, and it does not match
     * slot order or screen position.
     */
    public final FrameLayout key1;
    public final FrameLayout key10;
    public final FrameLayout key11;
    public final FrameLayout key12;
    public final FrameLayout key13;
    public final FrameLayout key14;
    public final FrameLayout key15;
    public final FrameLayout key16;
    public final FrameLayout key17;
    public final FrameLayout key18;
    public final FrameLayout key19;
    public final FrameLayout key2;
    public final FrameLayout key20;
    public final FrameLayout key21;
    public final FrameLayout key22;
    public final FrameLayout key23;
    public final FrameLayout key24;
    public final FrameLayout key25;
    public final FrameLayout key26;
    public final FrameLayout key27;
    public final FrameLayout key28;
    public final FrameLayout key29;
    public final FrameLayout key3;
    public final FrameLayout key30;
    public final FrameLayout key31;
    public final FrameLayout key32;
    public final FrameLayout key33;
    public final FrameLayout key34;
    public final FrameLayout key35;
    public final FrameLayout key36;
    public final FrameLayout key37;
    public final FrameLayout key38;
    public final FrameLayout key39;
    public final FrameLayout key4;
    public final FrameLayout key40;
    public final FrameLayout key41;
    public final FrameLayout key6;
    public final FrameLayout key7;
    public final FrameLayout key8;
    public final FrameLayout key9;
    /**
     * The six row containers take slots 1, 10, 21, 32, 43 and 54. In the table, each row's slot
     * comes right before the slots of the keys listed after it.
     */
    public final LinearLayout layoutRow1;
    public final LinearLayout layoutRow2;
    public final LinearLayout layoutRow3;
    public final LinearLayout layoutRow4;
    public final LinearLayout layoutRow5;
    public final LinearLayout layoutRow6;
    /**
     * Starts with every bit set, so hasPendingBindings is true even before the first invalidateAll.
     * invalidateAll replaces the value with 1 rather than adding a bit.
     */
    private long mDirtyFlags = -1;
    /**
     * Slot 0 of the mapped array, which is the root view passed to the constructor.
     */
    public final LinearLayout rootLayout;
    public final TextView txtCenter1;
    public final TextView txtCenter10;
    public final TextView txtCenter11;
    public final TextView txtCenter12;
    public final TextView txtCenter13;
    public final TextView txtCenter14;
    public final TextView txtCenter15;
    public final TextView txtCenter16;
    public final TextView txtCenter17;
    public final TextView txtCenter18;
    public final TextView txtCenter19;
    public final TextView txtCenter2;
    public final TextView txtCenter20;
    public final TextView txtCenter21;
    public final TextView txtCenter22;
    public final TextView txtCenter23;
    public final TextView txtCenter24;
    public final TextView txtCenter25;
    public final TextView txtCenter26;
    public final TextView txtCenter27;
    public final TextView txtCenter28;
    public final TextView txtCenter29;
    public final TextView txtCenter3;
    public final TextView txtCenter30;
    public final TextView txtCenter31;
    public final TextView txtCenter32;
    public final TextView txtCenter33;
    public final TextView txtCenter34;
    public final TextView txtCenter35;
    public final TextView txtCenter36;
    /**
     * txtCenter37 and txtCenter38 are ImageViews even though they share the txtCenter names. The
     * casts in the constructor must stay in step with the view type used in the layout, or
     * construction fails with a ClassCastException.
     */
    public final ImageView txtCenter37;
    public final ImageView txtCenter38;
    public final TextView txtCenter39;
    public final TextView txtCenter4;
    public final TextView txtCenter40;
    public final TextView txtCenter41;
    public final TextView txtCenter6;
    public final TextView txtCenter7;
    public final TextView txtCenter8;
    public final TextView txtCenter9;

    static {
        // Slots are numbered in pairs after each row: the key container gets the first number and
        // its centered child the next one. For example, key1 is 2 and txtCenter1 is 3, and key2 is
        // 4 and txtCenter2 is 5. No key5 or txtCenter5 entry exists, so after txtCenter4 at 9 the
        // numbering goes on with layoutRow2 at 10 and key6 at 11.
        sViewsWithIds.put(R.id.layoutRow1, 1);
        sViewsWithIds.put(R.id.key1, 2);
        sViewsWithIds.put(R.id.txtCenter1, 3);
        sViewsWithIds.put(R.id.key2, 4);
        sViewsWithIds.put(R.id.txtCenter2, 5);
        sViewsWithIds.put(R.id.key3, 6);
        sViewsWithIds.put(R.id.txtCenter3, 7);
        sViewsWithIds.put(R.id.key4, 8);
        sViewsWithIds.put(R.id.txtCenter4, 9);
        sViewsWithIds.put(R.id.layoutRow2, 10);
        sViewsWithIds.put(R.id.key6, 11);
        sViewsWithIds.put(R.id.txtCenter6, 12);
        sViewsWithIds.put(R.id.key7, 13);
        sViewsWithIds.put(R.id.txtCenter7, 14);
        sViewsWithIds.put(R.id.key8, 15);
        sViewsWithIds.put(R.id.txtCenter8, 16);
        sViewsWithIds.put(R.id.key9, 17);
        sViewsWithIds.put(R.id.txtCenter9, 18);
        sViewsWithIds.put(R.id.key10, 19);
        sViewsWithIds.put(R.id.txtCenter10, 20);
        sViewsWithIds.put(R.id.layoutRow3, 21);
        sViewsWithIds.put(R.id.key11, 22);
        sViewsWithIds.put(R.id.txtCenter11, 23);
        sViewsWithIds.put(R.id.key12, 24);
        sViewsWithIds.put(R.id.txtCenter12, 25);
        sViewsWithIds.put(R.id.key13, 26);
        sViewsWithIds.put(R.id.txtCenter13, 27);
        sViewsWithIds.put(R.id.key14, 28);
        sViewsWithIds.put(R.id.txtCenter14, 29);
        sViewsWithIds.put(R.id.key15, 30);
        sViewsWithIds.put(R.id.txtCenter15, 31);
        sViewsWithIds.put(R.id.layoutRow4, 32);
        sViewsWithIds.put(R.id.key16, 33);
        sViewsWithIds.put(R.id.txtCenter16, 34);
        sViewsWithIds.put(R.id.key17, 35);
        sViewsWithIds.put(R.id.txtCenter17, 36);
        sViewsWithIds.put(R.id.key18, 37);
        sViewsWithIds.put(R.id.txtCenter18, 38);
        sViewsWithIds.put(R.id.key19, 39);
        sViewsWithIds.put(R.id.txtCenter19, 40);
        sViewsWithIds.put(R.id.key20, 41);
        sViewsWithIds.put(R.id.txtCenter20, 42);
        sViewsWithIds.put(R.id.layoutRow5, 43);
        sViewsWithIds.put(R.id.key21, 44);
        sViewsWithIds.put(R.id.txtCenter21, 45);
        sViewsWithIds.put(R.id.key22, 46);
        sViewsWithIds.put(R.id.txtCenter22, 47);
        sViewsWithIds.put(R.id.key23, 48);
        sViewsWithIds.put(R.id.txtCenter23, 49);
        sViewsWithIds.put(R.id.key24, 50);
        sViewsWithIds.put(R.id.txtCenter24, 51);
        sViewsWithIds.put(R.id.key25, 52);
        sViewsWithIds.put(R.id.txtCenter25, 53);
        // The last row holds sixteen key pairs, key26 through key41, at slots 55 to 86. This makes
        // 86 the highest index in the table.
        sViewsWithIds.put(R.id.layoutRow6, 54);
        sViewsWithIds.put(R.id.key26, 55);
        sViewsWithIds.put(R.id.txtCenter26, 56);
        sViewsWithIds.put(R.id.key27, 57);
        sViewsWithIds.put(R.id.txtCenter27, 58);
        sViewsWithIds.put(R.id.key28, 59);
        sViewsWithIds.put(R.id.txtCenter28, 60);
        sViewsWithIds.put(R.id.key29, 61);
        sViewsWithIds.put(R.id.txtCenter29, 62);
        sViewsWithIds.put(R.id.key30, 63);
        sViewsWithIds.put(R.id.txtCenter30, 64);
        sViewsWithIds.put(R.id.key31, 65);
        sViewsWithIds.put(R.id.txtCenter31, 66);
        sViewsWithIds.put(R.id.key32, 67);
        sViewsWithIds.put(R.id.txtCenter32, 68);
        sViewsWithIds.put(R.id.key33, 69);
        sViewsWithIds.put(R.id.txtCenter33, 70);
        sViewsWithIds.put(R.id.key34, 71);
        sViewsWithIds.put(R.id.txtCenter34, 72);
        sViewsWithIds.put(R.id.key35, 73);
        sViewsWithIds.put(R.id.txtCenter35, 74);
        sViewsWithIds.put(R.id.key36, 75);
        sViewsWithIds.put(R.id.txtCenter36, 76);
        sViewsWithIds.put(R.id.key37, 77);
        sViewsWithIds.put(R.id.txtCenter37, 78);
        sViewsWithIds.put(R.id.key38, 79);
        sViewsWithIds.put(R.id.txtCenter38, 80);
        sViewsWithIds.put(R.id.key39, 81);
        sViewsWithIds.put(R.id.txtCenter39, 82);
        sViewsWithIds.put(R.id.key40, 83);
        sViewsWithIds.put(R.id.txtCenter40, 84);
        sViewsWithIds.put(R.id.key41, 85);
        sViewsWithIds.put(R.id.txtCenter41, 86);
    }

    /**
     * Builds the binding over an already inflated view tree. The fields are read from the mapped
     * array, so mapBindings has to run before any of the assignments.
     */
    public KeypadBinding2(DataBindingComponent bindingComponent, View root) {
        // The last argument is the count of local observable fields. Zero matches the empty switch
        // in onFieldChange, since nothing is observed.
        super(bindingComponent, root, 0);
        // The size 87 is the highest slot, 86, plus one for slot 0. If a view is added to the
        // table with a higher index, this number must grow with it, or the new slot falls outside
        // the array.
        Object[] bindings = mapBindings(bindingComponent, root, 87, sIncludes, sViewsWithIds);
        this.key1 = (FrameLayout) bindings[2];
        this.key10 = (FrameLayout) bindings[19];
        this.key11 = (FrameLayout) bindings[22];
        this.key12 = (FrameLayout) bindings[24];
        this.key13 = (FrameLayout) bindings[26];
        this.key14 = (FrameLayout) bindings[28];
        this.key15 = (FrameLayout) bindings[30];
        this.key16 = (FrameLayout) bindings[33];
        this.key17 = (FrameLayout) bindings[35];
        this.key18 = (FrameLayout) bindings[37];
        this.key19 = (FrameLayout) bindings[39];
        this.key2 = (FrameLayout) bindings[4];
        this.key20 = (FrameLayout) bindings[41];
        this.key21 = (FrameLayout) bindings[44];
        this.key22 = (FrameLayout) bindings[46];
        this.key23 = (FrameLayout) bindings[48];
        this.key24 = (FrameLayout) bindings[50];
        this.key25 = (FrameLayout) bindings[52];
        this.key26 = (FrameLayout) bindings[55];
        this.key27 = (FrameLayout) bindings[57];
        this.key28 = (FrameLayout) bindings[59];
        this.key29 = (FrameLayout) bindings[61];
        this.key3 = (FrameLayout) bindings[6];
        this.key30 = (FrameLayout) bindings[63];
        this.key31 = (FrameLayout) bindings[65];
        this.key32 = (FrameLayout) bindings[67];
        this.key33 = (FrameLayout) bindings[69];
        this.key34 = (FrameLayout) bindings[71];
        this.key35 = (FrameLayout) bindings[73];
        this.key36 = (FrameLayout) bindings[75];
        this.key37 = (FrameLayout) bindings[77];
        this.key38 = (FrameLayout) bindings[79];
        this.key39 = (FrameLayout) bindings[81];
        this.key4 = (FrameLayout) bindings[8];
        this.key40 = (FrameLayout) bindings[83];
        this.key41 = (FrameLayout) bindings[85];
        this.key6 = (FrameLayout) bindings[11];
        this.key7 = (FrameLayout) bindings[13];
        this.key8 = (FrameLayout) bindings[15];
        this.key9 = (FrameLayout) bindings[17];
        // The root is read from slot 0, and its plain view tag is then cleared. setRootTag below
        // uses a separate keyed tag on the same view, so clearing the plain tag does not undo that
        // link.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.layoutRow1 = (LinearLayout) bindings[1];
        this.layoutRow2 = (LinearLayout) bindings[10];
        this.layoutRow3 = (LinearLayout) bindings[21];
        this.layoutRow4 = (LinearLayout) bindings[32];
        this.layoutRow5 = (LinearLayout) bindings[43];
        this.layoutRow6 = (LinearLayout) bindings[54];
        this.txtCenter1 = (TextView) bindings[3];
        this.txtCenter10 = (TextView) bindings[20];
        this.txtCenter11 = (TextView) bindings[23];
        this.txtCenter12 = (TextView) bindings[25];
        this.txtCenter13 = (TextView) bindings[27];
        this.txtCenter14 = (TextView) bindings[29];
        this.txtCenter15 = (TextView) bindings[31];
        this.txtCenter16 = (TextView) bindings[34];
        this.txtCenter17 = (TextView) bindings[36];
        this.txtCenter18 = (TextView) bindings[38];
        this.txtCenter19 = (TextView) bindings[40];
        this.txtCenter2 = (TextView) bindings[5];
        this.txtCenter20 = (TextView) bindings[42];
        this.txtCenter21 = (TextView) bindings[45];
        this.txtCenter22 = (TextView) bindings[47];
        this.txtCenter23 = (TextView) bindings[49];
        this.txtCenter24 = (TextView) bindings[51];
        this.txtCenter25 = (TextView) bindings[53];
        this.txtCenter26 = (TextView) bindings[56];
        this.txtCenter27 = (TextView) bindings[58];
        this.txtCenter28 = (TextView) bindings[60];
        this.txtCenter29 = (TextView) bindings[62];
        this.txtCenter3 = (TextView) bindings[7];
        this.txtCenter30 = (TextView) bindings[64];
        this.txtCenter31 = (TextView) bindings[66];
        this.txtCenter32 = (TextView) bindings[68];
        this.txtCenter33 = (TextView) bindings[70];
        this.txtCenter34 = (TextView) bindings[72];
        this.txtCenter35 = (TextView) bindings[74];
        this.txtCenter36 = (TextView) bindings[76];
        // These two slots are cast to ImageView, unlike the other centered children.
        this.txtCenter37 = (ImageView) bindings[78];
        this.txtCenter38 = (ImageView) bindings[80];
        this.txtCenter39 = (TextView) bindings[82];
        this.txtCenter4 = (TextView) bindings[9];
        this.txtCenter40 = (TextView) bindings[84];
        this.txtCenter41 = (TextView) bindings[86];
        this.txtCenter6 = (TextView) bindings[12];
        this.txtCenter7 = (TextView) bindings[14];
        this.txtCenter8 = (TextView) bindings[16];
        this.txtCenter9 = (TextView) bindings[18];
        // Records this binding on the root view so the binding can be found again from that view.
        // It runs after all fields are set, so a caller that finds the binding through the view
        // sees every field filled.
        setRootTag(root);
        // Called last, after the fields are set, so the first requested pass runs against a fully
        // built object. It replaces the initial -1 in the flags with 1.
        invalidateAll();
    }

    // Flags all bindings as dirty, then asks the base class for a new binding pass.
    public void invalidateAll() {
        // Every read and write of mDirtyFlags after construction is made while holding this
        // monitor. This keeps the reset in executeBindings and the check in hasPendingBindings
        // consistent with this write.
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        // The rebind is requested outside the lock, so the base class does not run under this
        // object's monitor when it schedules the pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value counts as pending, whether it is the initial -1 or the 1 set by
            // invalidateAll.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            // The flags return to zero only through executeBindings. Between an invalidateAll and
            // the next pass, this method therefore returns true.
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        // This binding has no flag bits to decode. The value is copied only so the reset below
        // happens inside the same locked step as the read.
        long dirtyFlags;
        synchronized (this) {
            // The flags are read and reset to 0 in one locked step. A invalidateAll that arrives after
            // this sets them nonzero again and stays pending. No variables exist, so nothing is
            // applied to the views here.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    /**
     * The switch has no cases, so every variable id falls through and the method returns false.
     * This tells the caller the variable does not belong to this layout, and nothing is stored.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change is ever treated as relevant.
        // Returning false means a change never causes a rebind through this path.
        switch (localFieldId) {
        }
        return false;
    }
}
