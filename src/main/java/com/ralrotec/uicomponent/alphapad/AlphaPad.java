/*
 * An empty ConstraintLayout: all three standard view constructors chain to the superclass and then
 * call initViews, which does nothing, so the layout behaves like its parent class.
 */
package com.ralrotec.uicomponent.alphapad;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

public class AlphaPad extends ConstraintLayout{

    public AlphaPad(Context context) {
        super(context);
        initViews();
    }

    public AlphaPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AlphaPad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    void initViews()
    {
    }
}
