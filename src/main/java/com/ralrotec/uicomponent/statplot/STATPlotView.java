/*
 * Editor for six stat plots that collects the tab layouts and color buttons of six STATPlotItem
 * children into parallel lists indexed by plot. setProperties copies the map entries LXIndex,
 * LYIndex, LineType, DotType and ColorID into tab selections and button colors. saveSelections
 * writes the selected tabs back into the same maps. A shared color palette is detached at
 * inflation, moved into the tapped plot's row by attachPaletteTo, and pickColor records the entry
 * chosen there. Button colors are set only once setStdColors has run, and saveSelections and
 * pickColor read the maps that setProperties stored.
 */
package com.ralrotec.uicomponent.statplot;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrotec.ViewUtils;
import com.ralrotec.calculatorinfinityall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class STATPlotView extends ConstraintLayout {
    /**
     * Per-plot property maps handed in by setProperties; saveSelections and pickColor edit these
     * same map objects in place.
     */
    ArrayList<HashMap> plotProperties;
    /**
     * Palette colors indexed by ColorID; index i also colors the palette entry tagged with i.
     */
    ArrayList<Integer> stdColors;
    public ViewGroup colorPalette;

    public ArrayList<STATPlotItem> plotItems;

    public ArrayList<TabLayout> xTabLayouts;
    public ArrayList<TabLayout> yTabLayouts;
    public ArrayList<TabLayout> lineTypeTabLayouts;
    public ArrayList<TabLayout> dotTypeTabLayouts;
    public ArrayList<Button> colorButtons;

    /**
     * Value 0 selects the skin whose fixed colors and icons setSkinID and applyTabColors apply;
     * any other value leaves the inflated styling.
     */
    int skinId = 1;
    /**
     * Index in colorButtons of the plot whose row holds the palette, or -1 after a second tap
     * closes it; pickColor writes to this plot.
     */
    int selectedButtonIndex;

    public STATPlotView(Context context)
    {
        super(context);
    }

    public STATPlotView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public STATPlotView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        plotItems = new ArrayList<>();
        xTabLayouts = new ArrayList<>();
        yTabLayouts = new ArrayList<>();
        lineTypeTabLayouts = new ArrayList<>();
        dotTypeTabLayouts = new ArrayList<>();
        colorButtons = new ArrayList<>();

        colorPalette = (ViewGroup)findViewById(R.id.ColorView);
        // The palette starts detached and appears only when attachPaletteTo adds it to a plot row.
        ViewUtils.removeFromParent(colorPalette);

        plotItems.add((STATPlotItem)findViewById(R.id.ViewPlot1));
        plotItems.add((STATPlotItem)findViewById(R.id.ViewPlot2));
        plotItems.add((STATPlotItem)findViewById(R.id.ViewPlot3));
        plotItems.add((STATPlotItem)findViewById(R.id.ViewPlot4));
        plotItems.add((STATPlotItem)findViewById(R.id.ViewPlot5));
        plotItems.add((STATPlotItem)findViewById(R.id.ViewPlot6));

        // Each list gets one entry per plot in the same order, so index i in every list refers to
        // the same plot item.
        for(STATPlotItem item : plotItems)
        {
            xTabLayouts.add(item.xTabs);
            yTabLayouts.add(item.yTabs);
            lineTypeTabLayouts.add(item.lineTabs);
            dotTypeTabLayouts.add(item.dotTabs);
            colorButtons.add(item.colorButton);

            item.colorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v instanceof Button)
                    {
                        attachPaletteTo((Button)v);
                    }
                    else
                        attachPaletteTo(null);
                }
            });
        }

        // Runs after the lists are filled because setSkinID walks them.
        setSkinID(1);
    }

    /**
     * Components run from 0 to 1 and are scaled to 0-255 by truncation, e.g. 0.5 gives 127 and 1
     * gives 255.
     */
    public static int argbColor(double r, double g, double b, double a) {
        return Color.argb((int)(a*255), (int)(r*255), (int)(g*255), (int)(b*255));
    }

    /**
     * Same scaling as argbColor, with one value used for red, green and blue.
     */
    public static int grayColor(double g, double a) {
        return Color.argb((int)(a*255), (int)(g*255), (int)(g*255), (int)(g*255));
    }

    public void applyTabColors(ArrayList<TabLayout> tabs) {
        if(skinId != 0)
            return;

        for(TabLayout tab : tabs) {
            tab.setTabTextColors(grayColor(0.37254901960784315, 1),
                    argbColor(0.40784313725490196, 0.7058823529411765, 0.9803921568627451, 1));
            tab.setSelectedTabIndicatorColor(grayColor(0.8431372549019608, 1));
        }
    }

    void selectTab(TabLayout layout, int tabID) {
        if(layout == null)
            return;

        // Indexes outside the tab range, including the -1 that setProperties derives from a stored
        // 0, are ignored and leave the current selection.
        if(tabID >= 0 && tabID < layout.getTabCount())
            layout.getTabAt(tabID).select();
    }

    public void setSkinID(int idx)
    {
        skinId = idx;

        // Only skin 0 changes anything here; for other ids the background, labels and icons keep
        // their inflated values.
        if(skinId == 0) {
            setBackgroundColor(argbColor(0.9725490196078431, 0.9725490196078431, 0.9725490196078431, 1));
            for (STATPlotItem item : plotItems) {
                item.xLabel.setTextColor(argbColor(0.3176470588235294, 0.30980392156862746, 0.30196078431372547, 1));
                item.yLabel.setTextColor(argbColor(0.3176470588235294, 0.30980392156862746, 0.30196078431372547, 1));
            }
        }

        for(TabLayout l : lineTypeTabLayouts) {
            if(skinId == 0) {
                // Expects at least four tabs in each line-type layout, one icon per tab 0 to 3.
                l.getTabAt(0).setIcon(R.mipmap.stat_plot_dot_0);
                l.getTabAt(1).setIcon(R.mipmap.stat_plot_line_0);
                l.getTabAt(2).setIcon(R.mipmap.stat_plot_dotline_0);
                l.getTabAt(3).setIcon(R.mipmap.stat_plot_bar_0);
            }
            if(skinId == 0)
                l.setSelectedTabIndicatorColor(argbColor(0.40784313725490196, 0.7058823529411765, 0.9803921568627451, 1));
        }

        applyTabColors(xTabLayouts);
        applyTabColors(yTabLayouts);
        applyTabColors(dotTypeTabLayouts);
    }

    public void setProperties(ArrayList<HashMap> props)
    {
        TabLayout lrLayout;

        // Locked on this view, as setStdColors is, so the two do not interleave their updates.
        synchronized (this) {
            plotProperties = props;

            // List indices are stored 1-based; a missing entry selects the last tab
            for (int i = 0; i < xTabLayouts.size() && i < props.size(); i++) {
                lrLayout = xTabLayouts.get(i);
                Object idxObj = props.get(i).get("LXIndex");

                if(idxObj != null && idxObj instanceof Number) {
                    Integer val = ((Number)idxObj).intValue();
                    // Worked case: LXIndex 3 selects tab 2; a value above the tab count calls
                    // nothing and keeps the previous tab.
                    if(val <= lrLayout.getTabCount())
                        selectTab(lrLayout, ((Number)idxObj).intValue() - 1);
                }
                else
                    selectTab(lrLayout, lrLayout.getTabCount()-1);
            }

            // Same 1-based rule for LYIndex.
            for (int i = 0; i < yTabLayouts.size() && i < plotProperties.size(); i++) {
                lrLayout = yTabLayouts.get(i);
                Object idxObj = props.get(i).get("LYIndex");

                if(idxObj != null && idxObj instanceof Number) {
                    Integer val = ((Number)idxObj).intValue();
                    if(val <= lrLayout.getTabCount())
                        selectTab(lrLayout, ((Number)idxObj).intValue() - 1);
                }
                else
                    selectTab(lrLayout, lrLayout.getTabCount()-1);
            }

            // LineType and DotType are stored 0-based; a missing entry selects tab 0 and an
            // out-of-range value changes nothing.
            for (int i = 0; i < lineTypeTabLayouts.size() && i < plotProperties.size(); i++) {
                lrLayout = lineTypeTabLayouts.get(i);
                Object idxObj = props.get(i).get("LineType");

                if(idxObj != null && idxObj instanceof Number) {
                    Integer val = ((Number)idxObj).intValue();
                    if(val < lrLayout.getTabCount())
                        selectTab(lrLayout, ((Number) idxObj).intValue());
                }
                else
                    selectTab(lrLayout, 0);
            }

            for (int i = 0; i < dotTypeTabLayouts.size() && i < props.size(); i++) {
                lrLayout = dotTypeTabLayouts.get(i);
                Object idxObj = props.get(i).get("DotType");

                if(idxObj != null && idxObj instanceof Number) {
                    Integer val = ((Number)idxObj).intValue();
                    if(val < lrLayout.getTabCount())
                        selectTab(lrLayout, ((Number) idxObj).intValue());
                }
                else
                    selectTab(lrLayout, 0);
            }

            // Skipped entirely until setStdColors has supplied the palette colors.
            for (int i = 0; i < colorButtons.size() && stdColors != null && i < props.size(); i++) {
                Button btn = colorButtons.get(i);
                Object idxObj = props.get(i).get("ColorID");

                // The default is stdColors[i+1], so plot 0 starts with palette entry 1 and plot 2
                // with entry 3; a ColorID then overrides it, e.g. ColorID 5 gives stdColors[5].
                if(i + 1 < stdColors.size())
                    btn.setBackgroundColor(stdColors.get(i+1));
                if(idxObj != null && idxObj instanceof Number) {
                    Integer val = ((Number)idxObj).intValue();
                    if(val < stdColors.size())
                        btn.setBackgroundColor(stdColors.get(((Number) idxObj).intValue()));
                }
            }
        }
    }

    public void setStdColors(ArrayList<Integer> colors)
    {
        View pickerView;

        synchronized (this) {
            stdColors = colors;

            for(int i = 0; i < stdColors.size() && colorPalette != null; i++) {
                // Palette entries are found by tags holding their decimal index, so entry 0 has
                // tag "0"; indexes without a matching view are skipped.
                pickerView = colorPalette.findViewWithTag(String.format(Locale.US, "%d", i));
                if(pickerView != null) {
                    pickerView.setBackgroundColor(stdColors.get(i));
                    // Each call replaces the listener; a click passes the entry itself, whose tag
                    // pickColor parses as the ColorID.
                    pickerView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(v instanceof Button)
                            {
                                pickColor((Button) v);
                            }
                            else
                                pickColor(null);
                        }
                    });
                }
            }
        }
    }

    public void saveSelections()
    {
        TabLayout lrLayout;
        // Positions are saved 1-based to match setProperties; position 6 or beyond removes the
        // key, which setProperties reads back as the last tab. Example: tab 2 saves LXIndex 3,
        // which reloads as tab 2.
        for(int i=0; i<xTabLayouts.size() && i<plotProperties.size(); i++) {
            lrLayout = xTabLayouts.get(i);
            HashMap props = plotProperties.get(i);
            if(lrLayout.getSelectedTabPosition() >= 6) {
                props.remove("LXIndex");
            }
            else
                props.put("LXIndex", lrLayout.getSelectedTabPosition() + 1);
        }
        // Same mapping for the Y list, stored under LYIndex.
        for(int i=0; i<yTabLayouts.size() && i<plotProperties.size(); i++) {
            lrLayout = yTabLayouts.get(i);
            HashMap props = plotProperties.get(i);
            if(lrLayout.getSelectedTabPosition() >= 6) {
                props.remove("LYIndex");
            }
            else
                props.put("LYIndex", lrLayout.getSelectedTabPosition() + 1);
        }
        // Tab 0 is the default that setProperties selects for a missing key, so it is saved by
        // removing the key rather than writing 0.
        for(int i=0; i<lineTypeTabLayouts.size() && i<plotProperties.size(); i++) {
            lrLayout = lineTypeTabLayouts.get(i);
            HashMap props = plotProperties.get(i);
            if(lrLayout.getSelectedTabPosition() == 0)
                props.remove("LineType");
            else
                props.put("LineType", lrLayout.getSelectedTabPosition());
        }
        for(int i=0; i<dotTypeTabLayouts.size() && i<plotProperties.size(); i++) {
            lrLayout = dotTypeTabLayouts.get(i);
            HashMap props = plotProperties.get(i);
            if(lrLayout.getSelectedTabPosition() == 0)
                props.remove("DotType");
            else
                props.put("DotType", lrLayout.getSelectedTabPosition());
        }
    }

    public void attachPaletteTo(Button btn)
    {
        // The palette goes into the button's own parent, so it overlays that plot's row.
        ViewGroup parent = (ViewGroup)btn.getParent();

        // Tapping the same button again closes the palette
        if(colorPalette.getParent() == parent) {
            ViewUtils.removeFromParent(colorPalette);
            selectedButtonIndex = -1;
        }
        else {
            ViewUtils.removeFromParent(colorPalette);
            // Detaching first lets addView accept a palette that is still in another row.
            parent.addView(colorPalette);

            // The palette takes this view's solid background color so it matches the panel behind
            // it.
            if(this.getBackground() instanceof ColorDrawable)
                colorPalette.setBackgroundColor(((ColorDrawable)getBackground()).getColor());

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
            params.leftToLeft = parent.getId();
            params.rightToRight = parent.getId();
            params.topToTop = parent.getId();
            // The bottom edge is tied to the id TabListY, so the palette spans from the row's top
            // down to that view.
            params.bottomToBottom = R.id.TabListY;
            colorPalette.setLayoutParams(params);
            // Gives -1 when btn is not one of the plot buttons, and pickColor then does nothing.
            selectedButtonIndex = colorButtons.indexOf(btn);
        }
    }
    public void pickColor(Button btn)
    {
        // Acts only while the stored index lies inside plotProperties; after a close tap the index
        // is -1 and the pick is ignored.
        int idx = selectedButtonIndex;

        if(idx >= 0 && idx < plotProperties.size())
        {
            int colorId = Integer.parseInt((String)btn.getTag());
            HashMap props = plotProperties.get(idx);
            // Stores the chosen index in the plot's map, where setProperties reads it to color the
            // button.
            props.put("ColorID", colorId);
            if(idx >= 0 && idx <= colorButtons.size() && idx < stdColors.size())
                colorButtons.get(idx).setBackgroundColor(stdColors.get(colorId));
            ViewUtils.removeFromParent(colorPalette);
        }
    }
}
