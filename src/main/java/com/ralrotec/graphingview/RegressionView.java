/*
 * A collapsible selector of regression names with an attached info area. Child views are looked up
 * by id in onFinishInflate, so every other method needs inflation to have finished first. When
 * collapsed, only the first button shows the current choice. Tapping the expand button grows the
 * scroll container to the view's full height. Tapping another button swaps its text into the first
 * button, collapses the list and reports the new name to selectListener. toggleExpanded shares the
 * expanded, animating and expandedHeight fields with the click handler and the running height
 * animation.
 */
package com.ralrotec.graphingview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrotec.ViewUtils;

public class RegressionView extends ConstraintLayout
{
    /**
     * The first argument is the clicked button, which after the swap shows the previous selection;
     * the second is the newly selected text.
     */
    public interface OnSelectListener {
        void onSelect(Object sender, String selectedName);
    }

    protected ViewGroup infoView;
    /**
     * Host for the view passed to setInfoView; it stays null until onFinishInflate runs.
     */
    protected ViewGroup infoContainer;
    protected int skinId;

    public View topSeparator;
    public View midSeparator;

    public ScrollView regContainer;
    public TextView regButton1;
    public TextView regButton2;
    public TextView regButton3;
    public TextView regButton4;
    public TextView regButton5;

    public TextView expandButton;
    /**
     * Set by toggleExpanded; the button click handler ignores clicks while this is false.
     */
    public boolean expanded;

    /**
     * True from animator start until onAnimationEnd; toggleExpanded does nothing while it is set,
     * so a second tap cannot start a competing animation.
     */
    protected boolean animating = false;

    public RegressionView.OnSelectListener selectListener;

    public RegressionView(Context context) {
        super(context);
        setup();
    }

    public RegressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public RegressionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * A view can have only one parent, so both the old and the new info view are detached before
     * the new one is added; this lets a view move here from elsewhere.
     */
    public void setInfoView ( ViewGroup view ) {
        if ( infoView != null ) { ViewUtils.removeFromParent(infoView); }
        infoView = view;
        ViewUtils.removeFromParent(infoView);
        infoContainer.addView(infoView);
    }

    /**
     * Only even skin ids recolor the background, separators and button texts; odd ids leave the
     * current colors as they are. The separators and buttons must already be bound by inflation.
     */
    public void setSkinID ( int _skinID ) {
        skinId = _skinID;
        if ( skinId % 2 == 0 ) {
            setBackgroundColor(Color.parseColor("#f3f3f4"));
            topSeparator.setBackgroundColor(Color.parseColor("#32646464"));
            midSeparator.setBackgroundColor(Color.parseColor("#5A646464"));
            int color = Color.parseColor("#636261");
            regButton1.setTextColor(color);
            regButton2.setTextColor(color);
            regButton3.setTextColor(color);
            regButton4.setTextColor(color);
            regButton5.setTextColor(color);
            expandButton.setTextColor(color);
        }
    }

    public void setup() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every child lookup happens here, after the layout's children exist; the fields are null
        // before this point.
        topSeparator = findViewById(GraphViewResources.ViewIds.TopSeparator);
        midSeparator = findViewById(GraphViewResources.ViewIds.MidSeparator);
        regContainer = (ScrollView)findViewById(GraphViewResources.ViewIds.RegContainerView);
        regButton1 = (TextView)findViewById(GraphViewResources.ViewIds.ButReg1);
        regButton2 = (TextView)findViewById(GraphViewResources.ViewIds.ButReg2);
        regButton3 = (TextView)findViewById(GraphViewResources.ViewIds.ButReg3);
        regButton4 = (TextView)findViewById(GraphViewResources.ViewIds.ButReg4);
        regButton5 = (TextView)findViewById(GraphViewResources.ViewIds.ButReg5);
        expandButton = (TextView)findViewById(GraphViewResources.ViewIds.ButExpandCont);
        infoContainer = (ViewGroup)findViewById(GraphViewResources.ViewIds.InfoContainer);

        // prevent touch event propagation to parent
        regContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // The expand button is treated as optional; the five regression buttons and the container
        // are used without a null check.
        if ( expandButton != null ) {
            expandButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleExpanded();
                }
            });
        }

        // One listener is shared by all five buttons, and the view argument tells them apart.
        // Example: the list is expanded, button1 shows "A" and button3 shows "B"; tapping button3
        // leaves button1 with "B" and button3 with "A", collapses the list and reports "B".
        OnClickListener lstReg = new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    RegressionView parent = RegressionView.this;
                    // A tap while collapsed, or on the button that already holds the selection,
                    // changes nothing.
                    if ( ! parent.expanded || view == parent.regButton1 ) { return; }

                    TextView clickedText = (TextView)view;
                    String newVal = clickedText.getText().toString();
                    String oldVal = parent.regButton1.getText().toString();
                    parent.regButton1.setText(newVal);
                    clickedText.setText(oldVal);
                    // The collapse runs before the listener is notified, so the listener already
                    // sees the new text in regButton1 and expanded set to false.
                    parent.toggleExpanded();
                    if (parent.selectListener != null) {
                        parent.selectListener.onSelect(view, newVal);
                    }
                } catch ( Exception e ) {
                }
            }
        };

        regButton1.setOnClickListener(lstReg);
        regButton2.setOnClickListener(lstReg);
        regButton3.setOnClickListener(lstReg);
        regButton4.setOnClickListener(lstReg);
        regButton5.setOnClickListener(lstReg);
    }

    /**
     * Stays -1 until the first toggle and then keeps the container's starting height. Every later
     * collapse animates back to that value.
     */
    float expandedHeight = -1;
    public void toggleExpanded() {
        if ( regContainer == null ) { return; }
        final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)regContainer.getLayoutParams();
        if ( params == null ) { return; }
        if ( animating ) { return; }

        if ( expandedHeight < 0) {
            expandedHeight = params.height;
        }

        final float fromHeight = (float)params.height;

        final float toHeight;
        // A 2-pixel tolerance treats a container within 2 px of this view's height as fully open.
        // Example: view 400, container 80 gives from 80, which is below 398, so the target is 400.
        // The next call starts from 400, which is at least 398, so the target is the recorded 80.
        if ( fromHeight >= getHeight() - 2) {
            toHeight = expandedHeight;
        } else {
            toHeight = (float)getHeight();
        }

        // The same test is repeated to update the button arrow, the touch listener and the
        // expanded flag in step with the direction chosen above.
        if ( fromHeight >= getHeight() - 2 ) {
            expandButton.setText("▼");
            regContainer.setOnTouchListener(null);
            expanded = false;
        } else {
            expandButton.setText("▲");
            // prevent touch event propagation to parent
            regContainer.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            expanded = true;
        }

        try {
            if (animating) { return; }

            // The animator's values are not read directly; the update listener rebuilds the height
            // itself from the two captured endpoints.
            ValueAnimator animator = ValueAnimator.ofFloat(fromHeight, toHeight);
            animator.setDuration(250);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        // The animated fraction already has the accelerate-decelerate interpolator
                        // applied. Example: from 80 to 400 at fraction 0.5 gives 80 + 320 * 0.5 =
                        // 240. The float result is truncated to whole pixels.
                        float currentValue = animation.getAnimatedFraction();
                        int intVal = (int)(fromHeight + (toHeight - fromHeight)*currentValue);
                        params.height = intVal;
                        regContainer.setLayoutParams(params);
                    } catch (Exception e) {
                        // If applying an intermediate height throws, the container jumps straight
                        // to the final height.
                        params.height = (int)toHeight;
                        regContainer.setLayoutParams(params);
                    }
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }
            });

            // The flag is raised just before start, and only the end callback clears it.
            animating = true;
            animator.start();

        } catch (Exception e) {
            animating = false;
            // If building or starting the animator fails, the flag is reset and the final height
            // is applied at once, so the toggle still takes effect.
            params.height = (int)toHeight;
            regContainer.setLayoutParams(params);
        }
    }
}
