/*
 * A TableEditorView whose init override is empty and which looks up its reset, graph and solve
 * labels by id once inflated. geoType and target are public fields left for callers to set.
 */
package com.ralrotec.uicomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralrotec.calculatorinfinityall.R;

public class GeoSolverView extends TableEditorView{

    public int geoType;
    public Object target;

    public TextView butReset;
    public TextView butGraph;
    public TextView butSolve;

    public GeoSolverView(Context context) {
        super(context);
    }

    public GeoSolverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeoSolverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The empty body replaces the superclass init, so none of TableEditorView's init code runs
     * when init is called on this view.
     */
    @Override
    void init() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups run after super.onFinishInflate. Each field is null if the layout has no
        // view with that id.
        butReset = (TextView)findViewById(R.id.ButReset);
        butGraph = (TextView)findViewById(R.id.ButGraph);
        butSolve = (TextView)findViewById(R.id.ButSolve);
    }
}
