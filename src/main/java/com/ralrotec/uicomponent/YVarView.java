/*
 * Extends TableEditorView and keeps a weak reference to a YVarConfigView, which fillConfigLayout
 * sizes to cover this view.
 */
package com.ralrotec.uicomponent;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;

public class YVarView extends TableEditorView {


    public int fxModeIndex;
    public  WeakReference<YVarConfigView> configRef;




    @Override
    void init() {
        super.init();
    }

    public YVarView(Context context) {
        super(context);
    }

    public YVarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YVarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }




    /**
     * Uses -1, ViewGroup.LayoutParams.MATCH_PARENT, for both sizes and pins all four sides to this
     * view's id, so the config view fills this view's area when both share a ConstraintLayout
     * parent. A null or cleared reference throws inside the try and nothing changes.
     */
    public void fillConfigLayout()
    {
        try
        {
            ConstraintLayout.LayoutParams cp;
            cp = new ConstraintLayout.LayoutParams(-1, -1);
            cp.leftToLeft=this.getId();
            cp.rightToRight=this.getId();
            cp.topToTop=this.getId();
            cp.bottomToBottom=this.getId();
            configRef.get().setLayoutParams(cp);
        }
        catch(Exception e)
        {
        }

    }


}
