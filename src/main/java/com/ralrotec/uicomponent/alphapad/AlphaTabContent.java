/*
 * A ConstraintLayout whose applyTheme paints its background light and recolors the text inside it.
 * applyTextColor walks the children: it recolors TextViews, styles TabLayouts with a fixed
 * selected color, and descends only into LinearLayouts. ConstraintLayouts, FrameLayouts and other
 * containers are skipped, so text nested inside them keeps its color. The constructors only call
 * the empty initViews, so no theming happens until applyTheme is called.
 */
package com.ralrotec.uicomponent.alphapad;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrotec.calculatorinfinityall.R;

public class AlphaTabContent extends ConstraintLayout
{
    public AlphaTabContent(Context context) {
        super(context);
        initViews();
    }

    public AlphaTabContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AlphaTabContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    void initViews()
    {
    }

    /**
     * Recursive and depth-first. Because only LinearLayout children are descended into, a TextView
     * wrapped in any other ViewGroup type is never reached.
     */
    void applyTextColor(ViewGroup cont, int color)
    {
        for (int i = 0; i < cont.getChildCount(); i++) {
            View child = cont.getChildAt(i);

            if (child instanceof TextView) {
                TextView textView = (TextView)child;

                // The free badge keeps its own color
                if(textView.getId() != R.id.TvFreeBadge) {
                    textView.setTextColor(color);
                }
            }
            else if (child instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) child;

                // Unselected tabs take the passed color, and the selected tab text always gets the
                // fixed accent color, whatever color is passed in.
                tabLayout.setTabTextColors(color, Color.parseColor("#1ca4fa"));
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#1ca4fa"));
            }
            else if (child instanceof LinearLayout){
                applyTextColor((ViewGroup)child, color);
            }
        }
    }

    /**
     * Colors are built from 0–255 RGB triples with full alpha. For example, the background becomes
     * argb(255, 249, 249, 249).
     */
    public void applyTheme()
    {
        int[] normalColor = {85, 83, 81};
        int[] normalBackColor = {249, 249, 249};

        setBackgroundColor(Color.argb(255, normalBackColor[0], normalBackColor[1], normalBackColor[2]));

        // Starts at this view itself, so only its direct TextViews, TabLayouts and LinearLayout
        // subtrees are affected.
        applyTextColor(this, Color.argb(255, normalColor[0], normalColor[1], normalColor[2]));
    }
}
