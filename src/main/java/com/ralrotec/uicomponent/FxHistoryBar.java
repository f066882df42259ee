/*
 * A HistoryQueueView subclass that adds no behavior. Its three constructors forward to the
 * matching superclass constructors, so it can be created in code or inflated from layout XML.
 */
package com.ralrotec.uicomponent;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrotec.doclist.HistoryQueueView;

public class FxHistoryBar extends HistoryQueueView {

    public FxHistoryBar(Context context) {
        super(context);
    }

    public FxHistoryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FxHistoryBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
