/*
 * Frame view for one stat plot row that inflates its own child layout. It exposes the X and Y
 * labels, the X and Y list tabs, a color button and the dot-type and line-type tabs as public
 * fields, which STATPlotView reads and wires.
 */
package com.ralrotec.uicomponent.statplot;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrotec.calculatorinfinityall.R;

public class STATPlotItem extends FrameLayout {
    public TextView xLabel;
    public TextView yLabel;
    public TabLayout xTabs;
    public TabLayout yTabs;
    public Button colorButton;
    public TabLayout dotTabs;
    public TabLayout lineTabs;

    public STATPlotItem(Context context)
    {
        super(context);
        inflateLayout();
    }

    public STATPlotItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflateLayout();
    }

    public STATPlotItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    /**
     * Adds the stat_plot_item children directly under this frame, so the lookups in
     * onFinishInflate search this view's own subtree.
     */
    void inflateLayout()
    {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        inflater.inflate(R.layout.stat_plot_item,this,true);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Fields stay null until onFinishInflate runs; STATPlotView reads them during its own
        // onFinishInflate.
        xLabel = (TextView)findViewById(R.id.LbX);
        yLabel = (TextView)findViewById(R.id.LbY);

        xTabs = (TabLayout)findViewById(R.id.TabListX);
        yTabs = (TabLayout)findViewById(R.id.TabListY);

        colorButton = (Button)findViewById(R.id.ButColor);
        dotTabs = (TabLayout)findViewById(R.id.TabListDot);
        lineTabs = (TabLayout)findViewById(R.id.TabListLine);
    }
}
