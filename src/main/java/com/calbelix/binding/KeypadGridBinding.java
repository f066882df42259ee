/*
 * Holds typed references to the views of a six-row calculator keypad layout, built once from an
 * inflated view tree. The static table maps each layout id to a slot index. The constructor passes
 * that table and a slot count of 87 to mapBindings, then casts entries of the returned array into
 * the public fields. With no variables and no observable fields, the dirty flags only record
 * whether a rebind pass is pending, and executeBindings changes no view. Callers read the fields
 * after construction, and setVariable and onFieldChange return false for any input.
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

/**
 * Extends ViewDataBinding so the data binding runtime can create it and schedule its rebinds. All
 * view lookups happen once in the constructor, and the final fields stay fixed for the life of the
 * binding.
 */
public class KeypadGridBinding extends ViewDataBinding {
    /**
     * Null, so mapBindings resolves no included layouts into slots.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view's resource id to its slot in the array that mapBindings returns. It is filled
     * once in the static block and not written afterwards.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Key cell containers, each in the slot just before its label or icon; for example key1Cell is
     * at slot 2 and label1 at slot 3.
     */
    public final FrameLayout key1Cell;
    public final FrameLayout key10Cell;
    public final FrameLayout key11Cell;
    public final FrameLayout key12Cell;
    public final FrameLayout key13Cell;
    public final FrameLayout key14Cell;
    public final FrameLayout key15Cell;
    public final FrameLayout key16Cell;
    public final FrameLayout key17Cell;
    public final FrameLayout key18Cell;
    public final FrameLayout key19Cell;
    public final FrameLayout key2Cell;
    public final FrameLayout key20Cell;
    public final FrameLayout key21Cell;
    public final FrameLayout key22Cell;
    public final FrameLayout key23Cell;
    public final FrameLayout key24Cell;
    public final FrameLayout key25Cell;
    public final FrameLayout key26Cell;
    public final FrameLayout key27Cell;
    public final FrameLayout key28Cell;
    public final FrameLayout key29Cell;
    public final FrameLayout key3Cell;
    public final FrameLayout key30Cell;
    public final FrameLayout key31Cell;
    public final FrameLayout key32Cell;
    public final FrameLayout key33Cell;
    public final FrameLayout key34Cell;
    public final FrameLayout key35Cell;
    public final FrameLayout key36Cell;
    public final FrameLayout key37Cell;
    public final FrameLayout key38Cell;
    public final FrameLayout key39Cell;
    /**
     * Starts as -1, with every bit set, so hasPendingBindings is true even before the constructor
     * calls invalidateAll.
     */
    private long mDirtyFlags = -1;
    public final FrameLayout key4Cell;
    public final FrameLayout key40Cell;
    public final FrameLayout key41Cell;
    public final FrameLayout key6Cell;
    public final FrameLayout key7Cell;
    public final FrameLayout key8Cell;
    public final FrameLayout key9Cell;
    /**
     * Slot 0, the root of the inflated tree; the constructor clears its tag.
     */
    public final LinearLayout rootLayout;
    /**
     * Row containers at slots 1, 10, 21, 32, 43 and 54. Each row's slot comes right before those
     * of the key and label pairs listed after it in the static table.
     */
    public final LinearLayout row1;
    public final LinearLayout row2;
    public final LinearLayout row3;
    public final LinearLayout row4;
    public final LinearLayout row5;
    public final LinearLayout row6;
    /**
     * Text labels, one after each key cell except keys 37 to 40, whose following slots hold the
     * ImageView fields instead.
     */
    public final TextView label1;
    public final TextView label10;
    public final TextView label11;
    public final TextView label36;
    /**
     * Image views at slots 78, 80, 82 and 84, each right after its key cell at 77, 79, 81 and 83.
     */
    public final ImageView icon37;
    public final ImageView icon38;
    public final ImageView icon39;
    public final TextView label4;
    public final ImageView icon40;
    public final TextView label41;
    public final TextView label6;
    public final TextView label7;
    public final TextView label8;
    public final TextView label9;
    public final TextView label12;
    public final TextView label13;
    public final TextView label14;
    public final TextView label15;
    public final TextView label16;
    public final TextView label17;
    public final TextView label18;
    public final TextView label19;
    public final TextView label2;
    public final TextView label20;
    public final TextView label21;
    public final TextView label22;
    public final TextView label23;
    public final TextView label24;
    public final TextView label25;
    public final TextView label26;
    public final TextView label27;
    public final TextView label28;
    public final TextView label29;
    public final TextView label3;
    public final TextView label30;
    public final TextView label31;
    public final TextView label32;
    public final TextView label33;
    public final TextView label34;
    public final TextView label35;
    
    static {
        // Slot numbers run from 1 to 86 without gaps, in the order the ids are listed. Slot 0 is
        // left for the root, which has no entry here.
        sViewsWithIds = new SparseIntArray();
        // Each row id is followed by the key and label id pairs after it; for example layoutRow2
        // at 10 is followed by key6 at 11 and txtCenter6 at 12.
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
     * Every field is assigned exactly once here. A slot that mapBindings did not fill stays null,
     * and casting null leaves that field null.
     */
    public KeypadGridBinding(final DataBindingComponent bindingComponent, final View view) {
        // The 0 is the number of observable local fields, which matches the empty switch in
        // onFieldChange.
        super(bindingComponent, view, 0);
        // 87 is the array size: the highest slot in the table is 86, for txtCenter41, and adding
        // one gives indices 0 to 86.
        final Object[] views = mapBindings(bindingComponent, view, 87, sIncludes, sViewsWithIds);
        this.key1Cell = (FrameLayout)views[2];
        this.key10Cell = (FrameLayout)views[19];
        this.key11Cell = (FrameLayout)views[22];
        this.key12Cell = (FrameLayout)views[24];
        this.key13Cell = (FrameLayout)views[26];
        this.key14Cell = (FrameLayout)views[28];
        this.key15Cell = (FrameLayout)views[30];
        this.key16Cell = (FrameLayout)views[33];
        this.key17Cell = (FrameLayout)views[35];
        this.key18Cell = (FrameLayout)views[37];
        this.key19Cell = (FrameLayout)views[39];
        this.key2Cell = (FrameLayout)views[4];
        this.key20Cell = (FrameLayout)views[41];
        this.key21Cell = (FrameLayout)views[44];
        this.key22Cell = (FrameLayout)views[46];
        this.key23Cell = (FrameLayout)views[48];
        this.key24Cell = (FrameLayout)views[50];
        this.key25Cell = (FrameLayout)views[52];
        this.key26Cell = (FrameLayout)views[55];
        this.key27Cell = (FrameLayout)views[57];
        this.key28Cell = (FrameLayout)views[59];
        this.key29Cell = (FrameLayout)views[61];
        this.key3Cell = (FrameLayout)views[6];
        this.key30Cell = (FrameLayout)views[63];
        this.key31Cell = (FrameLayout)views[65];
        this.key32Cell = (FrameLayout)views[67];
        this.key33Cell = (FrameLayout)views[69];
        this.key34Cell = (FrameLayout)views[71];
        this.key35Cell = (FrameLayout)views[73];
        this.key36Cell = (FrameLayout)views[75];
        this.key37Cell = (FrameLayout)views[77];
        this.key38Cell = (FrameLayout)views[79];
        this.key39Cell = (FrameLayout)views[81];
        this.key4Cell = (FrameLayout)views[8];
        this.key40Cell = (FrameLayout)views[83];
        this.key41Cell = (FrameLayout)views[85];
        this.key6Cell = (FrameLayout)views[11];
        this.key7Cell = (FrameLayout)views[13];
        this.key8Cell = (FrameLayout)views[15];
        this.key9Cell = (FrameLayout)views[17];
        // mapBindings places the root at slot 0 by its layout tag, not through sViewsWithIds.
        this.rootLayout = (LinearLayout)views[0];
        // Clears the layout tag that was used to find the root, so the view no longer carries it
        // once binding is set up.
        this.rootLayout.setTag((Object)null);
        this.row1 = (LinearLayout)views[1];
        this.row2 = (LinearLayout)views[10];
        this.row3 = (LinearLayout)views[21];
        this.row4 = (LinearLayout)views[32];
        this.row5 = (LinearLayout)views[43];
        this.row6 = (LinearLayout)views[54];
        this.label1 = (TextView)views[3];
        this.label10 = (TextView)views[20];
        this.label11 = (TextView)views[23];
        this.label12 = (TextView)views[25];
        this.label13 = (TextView)views[27];
        this.label14 = (TextView)views[29];
        this.label15 = (TextView)views[31];
        this.label16 = (TextView)views[34];
        this.label17 = (TextView)views[36];
        this.label18 = (TextView)views[38];
        this.label19 = (TextView)views[40];
        this.label2 = (TextView)views[5];
        this.label20 = (TextView)views[42];
        this.label21 = (TextView)views[45];
        this.label22 = (TextView)views[47];
        this.label23 = (TextView)views[49];
        this.label24 = (TextView)views[51];
        this.label25 = (TextView)views[53];
        this.label26 = (TextView)views[56];
        this.label27 = (TextView)views[58];
        this.label28 = (TextView)views[60];
        this.label29 = (TextView)views[62];
        this.label3 = (TextView)views[7];
        this.label30 = (TextView)views[64];
        this.label31 = (TextView)views[66];
        this.label32 = (TextView)views[68];
        this.label33 = (TextView)views[70];
        this.label34 = (TextView)views[72];
        this.label35 = (TextView)views[74];
        this.label36 = (TextView)views[76];
        this.icon37 = (ImageView)views[78];
        this.icon38 = (ImageView)views[80];
        this.icon39 = (ImageView)views[82];
        this.label4 = (TextView)views[9];
        this.icon40 = (ImageView)views[84];
        this.label41 = (TextView)views[86];
        this.label6 = (TextView)views[12];
        this.label7 = (TextView)views[14];
        this.label8 = (TextView)views[16];
        this.label9 = (TextView)views[18];
        // Stores this binding on the root view, which is how the data binding runtime maps that
        // view back to its binding.
        this.setRootTag(view);
        // Runs last, so the first rebind request is made only after every field has been assigned.
        invalidateAll();
    }
    
    /**
     * Marks the binding dirty with a single bit, since there are no variables that need separate
     * bits. The flag is set under the lock before requestRebind, so the scheduled pass finds work
     * pending.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        // Called outside the lock; it only schedules the pass, which later reaches executeBindings
        // and clears the flag.
        this.requestRebind();
    }
    
    /**
     * True from construction until the first executeBindings, and again after each invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        // Any nonzero value counts as pending, so both the initial -1 and the 1 set by
        // invalidateAll return true.
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Clears the flags under the lock, so an invalidateAll racing with this pass is either cleared
     * here or seen on the next check. No view is updated because no variables are bound.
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
     * The empty switch matches no id, so any variableId with any value, null included, returns
     * false and nothing is stored.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
        }
        return false;
    }

    /**
     * The constructor registered zero observable fields, so this returns false for any local field
     * id and a change callback never requests a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }
}
