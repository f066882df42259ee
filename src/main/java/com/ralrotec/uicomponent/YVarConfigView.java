/*
 * Edits a set of integer properties for one entry through tab bars and color buttons. After
 * inflation it finds its tab bars, color button rows and close button by id and wires their
 * clicks. The caller sets fxType, defIndex and a properties map, and each of these setters posts a
 * refreshState run on a Handler. That run copies the map's values into tab selections and the
 * header text color. Color taps write ColorID straight into the same map. Tab choices are written
 * back by saveState when the view is detached, which then passes the map, or null if it is empty,
 * to the listener. The map is edited in place, so the caller sees the changes in the object it
 * passed.
 */
package com.ralrotec.uicomponent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrotec.calculatorinfinityall.R;

import java.util.ArrayList;
import java.util.HashMap;

public class YVarConfigView extends ConstraintLayout {


    /**
     * Only 0 changes anything in setSkinID; other values keep the inflated defaults.
     */
    protected int skinId  ;


    public static interface OnChangeListener{
        void onChanged(YVarConfigView configView, HashMap info);
    }

    public TextView headerLabel ;
    public ViewGroup buttonRow1,buttonRow2;
    public TextView closeButton;
    public TabLayout signTabs ,onOffTabs, lineTabs, lineWidthTabs;


    public View colorsView;
    public YVarConfigView.OnChangeListener listener;
    /**
     * Indexed both by the numeric tag on each row button and by the ColorID property.
     */
    protected ArrayList<Integer> standardColors;

    public  String fxLabel, fxDescription;
    protected String fxType;
    /**
     * The color index treated as the default: choosing it removes ColorID, and refreshState uses
     * it when ColorID is absent.
     */
    protected int defIndex;
    public int spareIndex;
    protected HashMap properties;




    public synchronized int getDefIndex() {
        return  defIndex;
    }

    /**
     * Unlike the other constructors this one skips resetIndices, so signIndex and lineIndex stay 0
     * instead of -1.
     */
    public YVarConfigView(Context context) {
        super(context);
    }

    public YVarConfigView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        resetIndices();
    }

    public YVarConfigView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetIndices();
    }

    public int signIndex, lineIndex;
    void resetIndices(){signIndex=-1;lineIndex=-1;}


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerLabel = (TextView)findViewById(R.id.LbHeader);

        closeButton = (TextView)findViewById(R.id.ButClose);
        signTabs = (TabLayout)findViewById(R.id.SegSign);
        lineTabs = (TabLayout)findViewById(R.id.SegLine);
        onOffTabs = (TabLayout) findViewById(R.id.SegOnOff);
        colorsView = findViewById(R.id.ColorsView);
        lineWidthTabs = (TabLayout) findViewById(R.id.SegLineWidth);

        buttonRow1 = (ViewGroup)findViewById(R.id.ButtonRow1);
        buttonRow2 = (ViewGroup)findViewById(R.id.ButtonRow2);
        bindRowClicks(buttonRow1);
        bindRowClicks(buttonRow2);

        if ( closeButton != null) {
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCloseClicked(view);
                }
            });
        }
    }

    /**
     * Routes each child's click to onColorSelected. The per-child try lets a failing child be
     * skipped without stopping the loop.
     */
    public void bindRowClicks(ViewGroup viewGroup)
    {
        if ( viewGroup==null ) return;
        View c;
        int i;
        for (i=0;i<viewGroup.getChildCount();i++)
        {
            try
            {
                c = viewGroup.getChildAt(i);
                c.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onColorSelected(view);
                    }
                });
            }
            catch(Exception e)
            {
            }
        }

    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        saveState();
    }



    /**
     * Uses the same math as ColorPalette.rgbaFraction, since 255.0f widens to exactly 255.0.
     */
    public static int argbFromFractions(double r, double g, double b, double a){    return Color.argb((int)(a * 255.0f), (int)(r * 255.0f), (int)(g * 255.0f), (int)(b * 255.0f) );}
    public static int grayFromFraction(double g, double a){    int ig; ig=(int)(g*255); return Color.argb((int)(a*255), ig,ig,ig);}


    /**
     * Styling applies only for skin 0, and the indicator alpha of 0.5 truncates to 127.
     */
    public void styleTabs(TabLayout t)
    {

        if (skinId== 0 ) {

            t.setTabTextColors(
                    this.grayFromFraction(112.0/255.0, 1.0)
                    , this.argbFromFractions(104.0/255.0, 180.0/255.0, 250.0/255.0, 1.0));

           t.setSelectedTabIndicatorColor(this.grayFromFraction(180.0/255.0, 0.5));
        }
    }

    /**
     * Needs the tab fields set by onFinishInflate first, because styleTabs uses them without a
     * null check. Switching away from 0 later does not undo the skin 0 styling.
     */
    public void setSkinID(int whichSkin)
    {
        skinId= whichSkin;
        if ( skinId == 0) {
            styleTabs(lineTabs);
            styleTabs(signTabs);
            styleTabs(onOffTabs);
            styleTabs(lineWidthTabs);

            this.setBackgroundColor  ( this.argbFromFractions(248.0/255.0,248.0/255.0,248.0/255.0,1.0));
        }
    }


    /**
     * Returns def when the map is null, the key is absent, or the value is not a Number (the
     * failed cast is caught). A stored Double 2.7 yields 2 through intValue.
     */
    public int getIntProperty(Object key, HashMap h, int def)
    {
        if ( h == null ) return def;
        try
        {
            Number n = (Number)h.get(key);
            if ( n==null ) return def;
            return n.intValue();
        }
        catch(Exception e)
        {
            return def;
        }
    }


    Handler handler=null;
    /**
     * Creates both objects only once. new Handler() binds to the Looper of the thread that first
     * calls a setter, so refreshState later runs on that thread.
     */
    void ensureHandler()
    {
        if ( handler==null )
            handler = new Handler();
        if ( refreshRunnable==null )
        {
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshState();
                }
            };
        }
    }


    Runnable refreshRunnable=null;

    /**
     * Removing the pending run before posting means back-to-back calls to setFxType, setDefIndex
     * and setProperties collapse into a single refreshState run about 1 ms later.
     */
    public synchronized void  setFxType(String fxType)
    {
        this.fxType = fxType;
        ensureHandler();
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed( refreshRunnable,1);

    }

    public synchronized void setDefIndex(int defIndex)
    {
        this.defIndex = defIndex;
        ensureHandler();
        handler.removeCallbacks( refreshRunnable);
        handler.postDelayed( refreshRunnable,1);
    }

    public synchronized void setProperties(HashMap properties)
    {
        this.properties = properties;
        ensureHandler();
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 1);
    }

    /**
     * Each child's tag is parsed as an index into colors, so tag "3" gets colors.get(3). A missing
     * or non-numeric tag, or an out-of-range index, throws and leaves that child's background as
     * it was.
     */
    public void applyRowColors(ArrayList<Integer>colors, ViewGroup viewGroup )
    {
        int i;
        View v;
        for (i=0;i<viewGroup.getChildCount();i++)
        {
            try {
                v = viewGroup.getChildAt(i);
                v.setBackgroundColor( colors.get( Integer.parseInt((String)v.getTag())) );
            }catch (Exception e)
            {
            }
        }
    }


    /**
     * Applied at once rather than through the handler, so the rows must already be inflated;
     * refreshState reads the same list for the header color.
     */
    public synchronized void setStdColors(ArrayList<Integer>colors) {
        standardColors = colors;
        applyRowColors( standardColors, buttonRow1);
        applyRowColors( standardColors, buttonRow2);
    }




    /**
     * Mirrors saveState: fxType picks which tab bar is shown and how the properties map onto its
     * positions. The whole body sits in one try, so an exception such as a null fxType or a
     * missing tab ends the remaining steps.
     */
    public void refreshState()
    {
        int i;
        try {
            if (fxType.equals("GFunc")) {
                signTabs.setVisibility(View.VISIBLE);
                onOffTabs.setVisibility(View.INVISIBLE);
                lineTabs.setVisibility(View.INVISIBLE);
                // A non-zero Disable selects the last tab, which stands for disabled.
                i = this.getIntProperty("Disable", properties, 0);
                if ( i!=0 )
                    signTabs.getTabAt( signTabs.getTabCount()-1).select();
                else {
                    // -10 marks an absent key, and absent counts as 0, so after the +2 shift it
                    // selects tab 2. DrawingType -2 maps to tab 0 and -1 maps to tab 1.
                    i = this.getIntProperty("DrawingType", properties, -10);
                    if ( i==-10 ) i=0;
                    i+=2;
                    if ( i>=0 && i<signTabs.getTabCount() )
                        signTabs.getTabAt(i).select();
                }
            }
            else if (fxType.equals("GPar") || fxType.equals("GPol") )
            {
                onOffTabs.setVisibility(View.VISIBLE);
                signTabs.setVisibility(View.INVISIBLE);
                lineTabs.setVisibility(View.INVISIBLE);
                i = this.getIntProperty("Disable", properties, 0);
                // Disable is used directly as the tab position: 0 selects the first tab and 1 the
                // second.
                onOffTabs.getTabAt(i).select();
            }
            else if (fxType.equals("GSeq") )
            {
                lineTabs.setVisibility(View.VISIBLE);
                onOffTabs.setVisibility(View.INVISIBLE);
                signTabs.setVisibility(View.INVISIBLE);
                i = this.getIntProperty("Disable", properties, 0);
                if ( i!=0 )
                    lineTabs.getTabAt(lineTabs.getTabCount()-1).select();
                else {
                    i = this.getIntProperty("LineType", properties, 0);
                    if ( i>=0 && i<lineTabs.getTabCount() )
                        lineTabs.getTabAt(i).select();
                }

            }


            // line width
            i = this.getIntProperty("Width", properties, 0);
            // An absent or non-positive Width selects the first width tab, and any positive width
            // selects the second.
            if ( i<=0 )
                lineWidthTabs.getTabAt(0).select();
            else
                lineWidthTabs.getTabAt(1).select();

            // Falls back to defIndex; an index outside standardColors leaves the header color
            // unchanged.
            i = this.getIntProperty("ColorID", properties, defIndex);

            if ( i>=0 && i<standardColors.size()) {
                headerLabel.setTextColor(standardColors.get(i));
            }


        }
        catch(Exception e)
        {
        }

    }


    /**
     * Writes tab positions back as the inverse of refreshState, keeping defaults out of the map by
     * removing their keys. It reads fxType and properties without null checks, and fxType must be
     * one of the four handled names, because foo is used below.
     */
    public void saveState()
    {

        int i;

        TabLayout foo=null;

        if ( fxType.equals("GFunc")) {
            foo = signTabs;
            // Tab 2 is the default and removes DrawingType, and earlier tabs store their position
            // minus 2, so tab 0 stores -2. The last tab stores no DrawingType and leaves any old
            // value in place.
            if ( signTabs.getSelectedTabPosition()==2)
                properties.remove("DrawingType");
            else if ( signTabs.getSelectedTabPosition()<signTabs.getTabCount()-1 )
                properties.put("DrawingType", signTabs.getSelectedTabPosition()-2);
        }
        else
        if ( fxType.equals("GPar") || fxType.equals("GPol") )
            foo = this.onOffTabs;
        else
        if ( fxType.equals("GSeq") ) {
            foo = lineTabs;
            // Tab 0 removes LineType, and the other tabs before the last store their position.
            if ( lineTabs.getSelectedTabPosition()==0)
                properties.remove("LineType");
            else if ( lineTabs.getSelectedTabPosition()<lineTabs.getTabCount()-1 )
                properties.put("LineType",lineTabs.getSelectedTabPosition());
        }

            // the last tab means "disabled"
            i=foo.getSelectedTabPosition();
            // On a two-tab bar, position 1 is the last one and sets Disable to 1, while position 0
            // removes it.
            if (i>=foo.getTabCount()-1 ) {
                properties.put("Disable", 1);
            } else {
                properties.remove("Disable");

            }

            // line width
            i=lineWidthTabs.getSelectedTabPosition();
            // Tab 0 removes Width and tab 1 stores 3, which refreshState reads back as positive
            // and so maps to tab 1.
            if ( i==0 )
                properties.remove("Width");
            else
                properties.put("Width",3);



        if ( listener !=null )
        {
            HashMap h = properties;
            if ( properties.size()<=0 )
                h=null ;

            listener.onChanged( this, h);
        }

    }
    /**
     * The header takes the button's ColorDrawable color, which applyRowColors set from
     * standardColors. The header is recolored before the tag is parsed, so it can change even if
     * the parse fails and ColorID stays as it was.
     */
    public void onColorSelected(View v)
    {
        try
        {
            int ix;
            headerLabel.setTextColor( ((ColorDrawable)v.getBackground()).getColor());
            ix = Integer.parseInt((String)v.getTag());
            if ( ix==defIndex )
                properties.remove("ColorID");
            else
                properties.put("ColorID",ix);
        }
        catch(Exception e)
        {
        }


    }

    /**
     * Removes only this view, and the detach then runs saveState and the listener. The guard
     * checks the sender's parent, not this view's.
     */
    public void onCloseClicked( View sender)
    {
        if ( sender == null || sender.getParent()==null ) return;
        try {
            ((ViewGroup) this.getParent()).removeView(this);
        }
        catch(Exception e)
        {
        }
    }

}
