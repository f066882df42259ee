/*
 * Shows a subtitle box inside parentView that fades in and then fades out on its own after
 * durationSeconds. show attaches the box to parentView if needed and restarts one shared hide
 * timer, so each call extends the display time. positionAboveAnchor sizes the box and centers it
 * above the anchor's center. parentView must be set before show is called.
 */
package com.ralrotec.uicomponent.cviews;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrotec.ViewUtils;
import com.ralrotec.calculatorinfinityall.R;

public class CSubtitleBoxView extends ConstraintLayout {
    public TextView subtitleText;
    Handler handler;
    Runnable hideTask;
    /**
     * Added to the left margin and subtracted from the top margin, so a positive y raises the box
     * further.
     */
    PointF offset;


    /**
     * How long the subtitle stays shown before fading out, in seconds; 4 seconds when not positive
     */
    public double durationSeconds;


    public ViewGroup parentView;
    /** Used to calculate position of the SubtitleBox */
    public View anchorView;




    public CSubtitleBoxView(Context context) {
        super(context);
        initDefaults();
    }

    public CSubtitleBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public CSubtitleBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    void initDefaults() {
        offset = new PointF(0,0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        subtitleText = (TextView)findViewById(R.id.SubTitleText);
    }


    /** Positions this SubTitleBoxView above
     * {@link #anchorView} relative to {@link #parentView}
     * */
    public void positionAboveAnchor() {
        // A hidden or faded-out box is not moved; show's starting alpha of 0.20 passes this check.
        if(getVisibility() == INVISIBLE || getVisibility() == GONE || getAlpha() < .19) {
            return;
        }
        if(anchorView==null || parentView == null || !(parentView instanceof ConstraintLayout)) {
            return;
        }
        View view = anchorView;
        ViewGroup target = parentView;

        // The anchor's center is converted into parentView's coordinates.
        Point nutViewAnchorPoint = new Point(view.getWidth()/2,view.getHeight()/2);
        nutViewAnchorPoint = ViewUtils.offsetPointBetweenViews(nutViewAnchorPoint, view, target);

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
            (int)(target.getWidth()*.75),
            (int) ViewUtils.dpToPx(60));

        // Tying the left and top to the parent makes the margins offsets from its top-left corner.
        // Example: anchor center x=500 and parent width 800 give width 600 and left margin
        // 500-300=200.
        lp.leftToLeft = target.getId();
        lp.topToTop = target.getId();

        //center me horizontally over anchor
        lp.leftMargin = nutViewAnchorPoint.x - lp.width/2+(int)offset.x;

        //Position me above anchor
        lp.topMargin = nutViewAnchorPoint.y - lp.height-(int)offset.y;


        setLayoutParams(lp);
    }

    public void show() {
        if(handler==null) {
            handler = new Handler();
        }
        if(hideTask==null) {
            hideTask = new Runnable() {
                public void run() {
                    hide();
                }
            };
        }

        // Cancelling the pending hide restarts the countdown, for example 2500 ms for 2.5 seconds.
        handler.removeCallbacks(hideTask);
        //show it for the set duration, 4 seconds by default
        handler.postDelayed(hideTask, (int)
                (durationSeconds<=0 ? 4000 : 1000*durationSeconds)
        );

        //ensure we are in target's hierarchy
        if(parentView != getParent()) {
            // A view can have only one parent, so it is detached before addView.
            if(getParent()!=null)
                ViewUtils.removeFromParent(CSubtitleBoxView.this);
            parentView.addView(CSubtitleBoxView.this);
        }


        //Animate showing fading in
        setVisibility(VISIBLE);
        setAlpha(0.20F);
        animate().alpha(.865F).setDuration(175);

    }

    public void hide() {
        // Only alpha changes; the view stays VISIBLE and attached.
        animate().alpha(0F).setDuration(450);
    }

}
