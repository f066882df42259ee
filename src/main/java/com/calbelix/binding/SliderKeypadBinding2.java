/*
 * Binds a slider keypad layout so each ButtonSliderWhiteExView and each row container is a typed
 * field. A static id-to-slot table drives mapBindings, which fills a 49-slot array from the
 * inflated tree with the root at slot 0. The constructor then casts slots into fields, tags the
 * root with this binding and marks it dirty. With no bound variables, the dirty flags are the only
 * state: invalidateAll sets them, hasPendingBindings reads them and executeBindings clears them,
 * all under this object's monitor.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotec.calculatorinfinityall.R;
import com.calbelix.view.ButtonSliderWhiteExView;

public class SliderKeypadBinding2 extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Filled once in the static block; the slot numbers here must agree with the indices the
     * constructor reads.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts at -1 so the binding counts as pending before any invalidateAll.
     */
    private long mDirtyFlags = -1L;
    /**
     * Each key field is cast to ButtonSliderWhiteExView; a view of another class under that id
     * makes construction throw ClassCastException.
     */
    public final ButtonSliderWhiteExView key1Slider;
    public final ButtonSliderWhiteExView key10Slider;
    public final ButtonSliderWhiteExView key11Slider;
    public final ButtonSliderWhiteExView key12Slider;
    public final ButtonSliderWhiteExView key13Slider;
    public final ButtonSliderWhiteExView key14Slider;
    public final ButtonSliderWhiteExView key15Slider;
    public final ButtonSliderWhiteExView key16Slider;
    public final ButtonSliderWhiteExView key17Slider;
    public final ButtonSliderWhiteExView key18Slider;
    public final ButtonSliderWhiteExView key19Slider;
    public final ButtonSliderWhiteExView key2Slider;
    public final ButtonSliderWhiteExView key20Slider;
    public final ButtonSliderWhiteExView key21Slider;
    public final ButtonSliderWhiteExView key22Slider;
    public final ButtonSliderWhiteExView key23Slider;
    public final ButtonSliderWhiteExView key24Slider;
    public final ButtonSliderWhiteExView key25Slider;
    public final ButtonSliderWhiteExView key26Slider;
    public final ButtonSliderWhiteExView key27Slider;
    public final ButtonSliderWhiteExView key28Slider;
    public final ButtonSliderWhiteExView key29Slider;
    public final ButtonSliderWhiteExView key3Slider;
    public final ButtonSliderWhiteExView key30Slider;
    public final ButtonSliderWhiteExView key31Slider;
    public final ButtonSliderWhiteExView key32Slider;
    public final ButtonSliderWhiteExView key33Slider;
    public final ButtonSliderWhiteExView key34Slider;
    public final ButtonSliderWhiteExView key35Slider;
    public final ButtonSliderWhiteExView key36Slider;
    public final ButtonSliderWhiteExView key37Slider;
    public final ButtonSliderWhiteExView key38Slider;
    public final ButtonSliderWhiteExView key39Slider;
    public final ButtonSliderWhiteExView key4Slider;
    public final ButtonSliderWhiteExView key5Slider;
    public final ButtonSliderWhiteExView key6Slider;
    public final ButtonSliderWhiteExView key7Slider;
    public final ButtonSliderWhiteExView key8Slider;
    public final ButtonSliderWhiteExView key9Slider;
    /**
     * The root is public here and is also returned by getRoot().
     */
    public final LinearLayout rootLayout;
    /**
     * Rows take slots 1, 6, 11, 17, 23, 29, 35, 41 and 47.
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
        // Rows 1 and 2 each hold four keys: row 1 is at slot 1 with key1 to key4 at 2 to 5.
        sViewsWithIds.put(R.id.layoutRow1, 1);
        sViewsWithIds.put(R.id.key1, 2);
        sViewsWithIds.put(R.id.key2, 3);
        sViewsWithIds.put(R.id.key3, 4);
        sViewsWithIds.put(R.id.key4, 5);
        // Row 2 is at slot 6 with key5 to key8 at 7 to 10.
        sViewsWithIds.put(R.id.layoutRow2, 6);
        sViewsWithIds.put(R.id.key5, 7);
        sViewsWithIds.put(R.id.key6, 8);
        sViewsWithIds.put(R.id.key7, 9);
        sViewsWithIds.put(R.id.key8, 10);
        // From row 3 on, rows hold five keys, so the slots step by six: row 3 is at 11 with key9
        // to key13 at 12 to 16.
        sViewsWithIds.put(R.id.layoutRow3, 11);
        sViewsWithIds.put(R.id.key9, 12);
        sViewsWithIds.put(R.id.key10, 13);
        sViewsWithIds.put(R.id.key11, 14);
        sViewsWithIds.put(R.id.key12, 15);
        sViewsWithIds.put(R.id.key13, 16);
        // The same step continues through row 8 at 41, whose keys key34 to key38 sit at 42 to 46.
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
        // Row 9 at 47 has one key, key39 at 48, which is the highest slot and gives the count of
        // 49 in the constructor.
        sViewsWithIds.put(R.id.key39, 48);
    }

    public SliderKeypadBinding2(DataBindingComponent bindingComponent, View view) {
        // The 0 says no observable local fields are tracked, which matches the empty
        // onFieldChange.
        super(bindingComponent, view, 0);
        // Slots for ids that mapBindings does not find in the tree stay null, and the matching
        // field is then null.
        Object[] views = mapBindings(bindingComponent, view, 49, sIncludes, sViewsWithIds);
        // For example, R.id.key1 maps to 2, so views[2] becomes key1Slider; assignment order does
        // not matter because each field reads its own slot.
        key1Slider = (ButtonSliderWhiteExView) views[2];
        key10Slider = (ButtonSliderWhiteExView) views[13];
        key11Slider = (ButtonSliderWhiteExView) views[14];
        key12Slider = (ButtonSliderWhiteExView) views[15];
        key13Slider = (ButtonSliderWhiteExView) views[16];
        key14Slider = (ButtonSliderWhiteExView) views[18];
        key15Slider = (ButtonSliderWhiteExView) views[19];
        key16Slider = (ButtonSliderWhiteExView) views[20];
        key17Slider = (ButtonSliderWhiteExView) views[21];
        key18Slider = (ButtonSliderWhiteExView) views[22];
        key19Slider = (ButtonSliderWhiteExView) views[24];
        key2Slider = (ButtonSliderWhiteExView) views[3];
        key20Slider = (ButtonSliderWhiteExView) views[25];
        key21Slider = (ButtonSliderWhiteExView) views[26];
        key22Slider = (ButtonSliderWhiteExView) views[27];
        key23Slider = (ButtonSliderWhiteExView) views[28];
        key24Slider = (ButtonSliderWhiteExView) views[30];
        key25Slider = (ButtonSliderWhiteExView) views[31];
        key26Slider = (ButtonSliderWhiteExView) views[32];
        key27Slider = (ButtonSliderWhiteExView) views[33];
        key28Slider = (ButtonSliderWhiteExView) views[34];
        key29Slider = (ButtonSliderWhiteExView) views[36];
        key3Slider = (ButtonSliderWhiteExView) views[4];
        key30Slider = (ButtonSliderWhiteExView) views[37];
        key31Slider = (ButtonSliderWhiteExView) views[38];
        key32Slider = (ButtonSliderWhiteExView) views[39];
        key33Slider = (ButtonSliderWhiteExView) views[40];
        key34Slider = (ButtonSliderWhiteExView) views[42];
        key35Slider = (ButtonSliderWhiteExView) views[43];
        key36Slider = (ButtonSliderWhiteExView) views[44];
        key37Slider = (ButtonSliderWhiteExView) views[45];
        key38Slider = (ButtonSliderWhiteExView) views[46];
        key39Slider = (ButtonSliderWhiteExView) views[48];
        key4Slider = (ButtonSliderWhiteExView) views[5];
        key5Slider = (ButtonSliderWhiteExView) views[7];
        key6Slider = (ButtonSliderWhiteExView) views[8];
        key7Slider = (ButtonSliderWhiteExView) views[9];
        key8Slider = (ButtonSliderWhiteExView) views[10];
        key9Slider = (ButtonSliderWhiteExView) views[12];
        this.rootLayout = (LinearLayout) views[0];
        // Clears the root's plain tag after mapBindings has read the views.
        this.rootLayout.setTag(null);
        row1Layout = (LinearLayout) views[1];
        row2Layout = (LinearLayout) views[6];
        row3Layout = (LinearLayout) views[11];
        row4Layout = (LinearLayout) views[17];
        row5Layout = (LinearLayout) views[23];
        row6Layout = (LinearLayout) views[29];
        row7Layout = (LinearLayout) views[35];
        row8Layout = (LinearLayout) views[41];
        row9Layout = (LinearLayout) views[47];
        // Attaches this binding to the root so the library can find it from the view later.
        setRootTag(view);
        // Runs last so any scheduled rebind sees every field assigned.
        invalidateAll();
    }

    /**
     * Raises the flags under the lock and then calls requestRebind outside it, so the lock is
     * never held across that call.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * Returns true until executeBindings next runs and clears the flags.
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
        // Clearing happens under the same monitor as invalidateAll, so a concurrent invalidation
        // is not half applied.
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    /**
     * No case matches any id, so the method returns false for every variable.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
        }
        return false;
    }

    /**
     * Always returns false, because no fields are observed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }
}
