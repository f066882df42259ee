/*
 * Custom constraint layout that, once inflated, looks up its child views and guidelines by id and
 * keeps them in public fields for other code, then moves the guidelines that split the display
 * area from the keyboard. updateGuidelines picks a keyboard-up or keyboard-down percentage from
 * dimension resources by core type, adjusts it by percentOffset and the two override fields, and
 * either sets the guides at once or hands them to animateGuideline. animateRelayout either puts
 * the display bottom at keyboardTop or restores the percent captured at inflation and defers to
 * updateGuidelines, then anchors the base keyboard container. onFinishInflate must run first,
 * because every other method reads the fields it fills.
 */
package com.ralrotec.calculatorplus;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.graphingview.MainTableView;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.mathview.MathEditable;
import com.ralrotec.uicomponent.FxHistoryBar;
import com.ralrotec.uicomponent.MainDisplay;
import com.ralrotec.uicomponent.ProgramEditorView;
import com.ralrotec.uicomponent.ProgramTableView;
import com.ralrotec.uicomponent.YVarView;
import com.ralrotec.uicomponent.alphapad.AlphaPadFragment;
import com.ralrotec.uicomponent.cviews.CSubtitleBoxView;
import com.ralrotec.uicomponent.eqnviews.EQNResultView;
import com.ralrotec.uicomponent.eqnviews.EQNView;
import com.calbelix.view.SlideKeyboardView;
import com.calbelix.view.StaticKeyboardView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CalculatorView extends ConstraintLayout
{
    public ProgramEditorView programEditor;
    public ProgramTableView programTable;

    public WeakReference<View> configViewRef;
    public ArrayList<CSubtitleBoxView> subtitleBoxes;

    public TokenEvaluator calculationEngine;

    /**
     * Chooses the DOWN or UP percentage dimension in updateGuidelines.
     */
    public boolean keyboardDown;
    public Guideline displayTopGuide;

    public EQNResultView equationResult;
    public MainDisplay mainDisplay;

    public StaticKeyboardView staticKeyboard;
    public MathEditorView statEditorView;
    public FxHistoryBar fxHistoryBar;
    public SlideKeyboardView slideKeyboard;

    public FrameLayout displayBgFrame, adsFrame, displayFrame;
    public ViewGroup baseKeyboardContainer;
    public ViewGroup matrixPadContainer;
    public Guideline keyboardTopGuide;
    public Guideline displayBottomGuide;
    public FrameLayout alphaContainer;
    public Guideline guideline;
    public AlphaPadFragment activeAlphaPad;
    public ConstraintLayout alphaParentContainer;
    public TextView angleLabel;
    public TextView modeLabel;
    public YVarView yVarView;
    public MainTableView mainTableView;
    public MathEditorView editorX;
    public MathEditorView editorY;
    public EQNView equationEditor;

    /**
     * The table editor (Window, TblSet, TVM, geometry, equation solver) on screen, or null.
     */
    public MathEditable activeEditor;

    /**
     * Fractions of the view's height: keyboardTop is where the display ends above the keys and
     * baseKeyboardTop where the base keyboard starts; 0 leaves the layout's own guides.
     */
    public double keyboardTop;
    /**
     * Turned into pixels by multiplying with getHeight() in animateRelayout; for example 0.5 on a
     * 1600 px tall view gives an 800 px top margin for the base keyboard.
     */
    public double baseKeyboardTop;

    public ImageView bgTopPart;
    public ConstraintLayout bgBotPart;
    public ImageView bgBotImagePart;
    public ConstraintLayout displayBgView;
    public View bgTopPartGuide;

    public CalculatorView(Context context) {
        super(context);
    }

    public CalculatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalculatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Each lookup yields null when the id is absent from the inflated layout, and a cast
        // throws if the view has another type; the guide and base keyboard fields are null-checked
        // wherever they are used later.
        displayTopGuide=(Guideline) this.findViewById(R.id.guideDisplayTop);
        displayBgFrame =(FrameLayout) this.findViewById(R.id.layoutDisplayBGFrame);
        adsFrame=(FrameLayout) this.findViewById(R.id.layoutAdsFrame);
        displayFrame=(FrameLayout) this.findViewById(R.id.layoutDisplayFrame);

        mainDisplay=(MainDisplay) this.findViewById(R.id.Display);
        statEditorView=(MathEditorView) this.findViewById(R.id.STATEditor);

        displayBgView=(ConstraintLayout) this.findViewById(R.id.BGDisplayView);
        bgTopPartGuide=this.findViewById(R.id.BGTopPartGuide);
        bgTopPart=(ImageView) this.findViewById(R.id.BGTopPart);
        bgBotPart=(ConstraintLayout) this.findViewById(R.id.BGBotPart);
        bgBotImagePart=(ImageView) this.findViewById(R.id.BGBotImagePart);

        staticKeyboard=(StaticKeyboardView)findViewById(R.id.Keyboard);

        fxHistoryBar=(FxHistoryBar)this.findViewById(R.id.FxBar);
        slideKeyboard=(SlideKeyboardView) this.findViewById(R.id.SlideKeyboard);
        baseKeyboardContainer=(ViewGroup) this.findViewById(R.id.BaseKeyboard);
        matrixPadContainer=(ViewGroup) this.findViewById(R.id.MatrixPad);
        alphaContainer=(FrameLayout) this.findViewById(R.id.AlphaContainer);
        angleLabel =(TextView) this.findViewById(R.id.LbAngle);
        modeLabel =(TextView) this.findViewById(R.id.LbMode);
        alphaParentContainer=(ConstraintLayout) this.findViewById(R.id.AlphaParentContainer);

        guideline=(Guideline) this.findViewById(R.id.guideAlphaPadTop);
        keyboardTopGuide=(Guideline) this.findViewById(R.id.guideKeyboardTop);
        displayBottomGuide=(Guideline) this.findViewById(R.id.guideDisplayBot);
        // Keeps the layout's own percent for the display-bottom guide so animateRelayout can put
        // it back after keyboardTop or updateGuidelines has moved it.
        if (displayBottomGuide != null && displayBottomGuide.getLayoutParams() instanceof ConstraintLayout.LayoutParams)
            displayBottomGuidePercent = ((ConstraintLayout.LayoutParams) displayBottomGuide.getLayoutParams()).guidePercent;
    }

    /**
     * -1 marks that no percent was captured; this initializer runs during construction, before
     * onFinishInflate, so it never overwrites a captured value.
     */
    private float displayBottomGuidePercent = -1f;

    public void setSkin(int skinId)
    {
    }
    /**
     * Animates a guide from its current guidePercent to eV with accelerate-decelerate easing; each
     * frame sets start + (eV - start) * fraction, so start 0.6, eV 0.7 and fraction 0.5 give 0.65.
     * Any exception jumps straight to eV.
     */
    public void animateGuideline(final Guideline guide, final float eV, int duration)
    {
        try
        {
            ConstraintLayout.LayoutParams parms = (ConstraintLayout.LayoutParams) guide.getLayoutParams();
            final float start = parms.guidePercent;
            // No animator is started when the guide is already at the target.
            if (start == eV) {
                return;
            }

            ValueAnimator animator = ValueAnimator.ofFloat(start, eV);
            animator.setDuration(duration);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        // Params are read again on every frame and passed back through
                        // setLayoutParams so each new percent triggers a layout pass.
                        ConstraintLayout.LayoutParams parms = (ConstraintLayout.LayoutParams) guide.getLayoutParams();
                        parms.guidePercent = start + ((eV - start) * animation.getAnimatedFraction());
                        guide.setLayoutParams(parms);
                    } catch (Exception ex) {
                        ((Guideline) guide).setGuidelinePercent(eV);
                    }

                }
            });
            animator.start();
        }
        catch (Exception ex)
        {
            ((Guideline) guide).setGuidelinePercent(eV);
        }
    }

    /**
     * Values above 0 replace the resource percentage; percentOffset is added to the resource value
     * and to the display override but not to the keyboard override.
     */
    double displayPercentOverride = 0;
    double keyboardPercentOverride = 0;
    float percentOffset = 0f;

    /**
     * Does nothing when keyboardTopGuide is null, and swallows any exception, leaving the guides
     * wherever they were.
     */
    public void updateGuidelines(int duration)
    {
        try
        {
            if(keyboardTopGuide!=null)
            {
                TypedValue outValue = new TypedValue();

                // Four resources cover the two core types times keyboard up or down; getValue with
                // resolveRefs true gives a float that getFloat reads.
                if(VersionControl.defaultCore== VersionControl.CoreType.CoreInfinity) {

                    if (keyboardDown)
                        getResources().getValue(R.dimen.KB_INF_DOWN_PERCENT, outValue, true);
                    else
                        getResources().getValue(R.dimen.KB_INF_UP_PERCENT, outValue, true);

                }
                else
                {
                    if (keyboardDown)
                        getResources().getValue(R.dimen.KBDOWN_PERCENT, outValue, true);
                    else
                        getResources().getValue(R.dimen.KBUP_PERCENT, outValue, true);
                }

                if(duration<=0)
                {
                    // Example: resource 0.55 and offset 0.05 give eV 0.6; a display override of
                    // 0.4 makes dV 0.45; a keyboard override of 0.7 puts the keyboard guide at 0.7
                    // with no offset.
                    float eV=outValue.getFloat()+percentOffset;
                    float dV=eV;

                    if(keyboardPercentOverride > 0)
                        ((Guideline)keyboardTopGuide).setGuidelinePercent((float)this.keyboardPercentOverride);
                    else
                        ((Guideline)keyboardTopGuide).setGuidelinePercent(eV);

                    if(this.displayPercentOverride>0) dV=(float)displayPercentOverride+percentOffset;

                    // The display-bottom guide moves only for the Infinity core or a positive
                    // offset; when both hold the same value is applied twice.
                    if(VersionControl.defaultCore==VersionControl.CoreType.CoreInfinity)
                    {
                        if(displayBottomGuide!=null)
                            ((Guideline) displayBottomGuide).setGuidelinePercent((float)dV);
                    }

                    if(percentOffset>0)
                    {
                        if(displayBottomGuide!=null)
                            ((Guideline) displayBottomGuide).setGuidelinePercent((float)dV);
                    }
                }
                else // DO ANIMATION
                {
                    // Same values as the immediate branch, but every move goes through
                    // animateGuideline over duration ms.
                    float eV=outValue.getFloat()+percentOffset;
                    float dV=eV;

                    if(keyboardPercentOverride > 0)
                        animateGuideline(keyboardTopGuide,(float)keyboardPercentOverride,duration);
                    else
                        animateGuideline(keyboardTopGuide,eV,duration);

                    if(this.displayPercentOverride>0) dV=(float)displayPercentOverride+percentOffset;

                    if(VersionControl.defaultCore==VersionControl.CoreType.CoreInfinity)
                    {
                        if(displayBottomGuide!=null)
                            animateGuideline(displayBottomGuide,dV,duration);
                    }

                    if(percentOffset>0)
                    {
                        if(displayBottomGuide!=null)
                            animateGuideline(displayBottomGuide,dV,duration);
                    }
                }
            }
        }
        catch (Exception ex){}
    }

    public void resetGuidelines() {

        updateGuidelines(0);
    }

    /**
     * Applies the layout with no animation.
     */
    public void relayout() {
        animateRelayout(0);
    }

    /**
     * Moves the display's bottom to keyboardTop and the base keyboard's top to baseKeyboardTop,
     * over duration ms; a value of 0 gives the place back to the layout's guides.
     */
    public void animateRelayout(int duration) {
        // A positive keyboardTop takes priority, and in that case updateGuidelines is not called,
        // so the keyboard-top guide keeps its place.
        if (keyboardTop > 0 && displayBottomGuide != null) {
            if (duration <= 0)
                displayBottomGuide.setGuidelinePercent((float) keyboardTop);
            else
                animateGuideline(displayBottomGuide, (float) keyboardTop, duration);
        } else {
            // These conditions are exactly the cases in which updateGuidelines leaves the
            // display-bottom guide alone, so the captured percent is restored here instead.
            if (displayBottomGuide != null && VersionControl.defaultCore != VersionControl.CoreType.CoreInfinity && percentOffset <= 0) {
                // A negative, never-captured percent is set directly rather than animated.
                if (duration <= 0 || displayBottomGuidePercent < 0)
                    displayBottomGuide.setGuidelinePercent(displayBottomGuidePercent);
                else
                    animateGuideline(displayBottomGuide, displayBottomGuidePercent, duration);
            }
            updateGuidelines(duration);
        }

        // With baseKeyboardTop positive, the container is detached from the keyboard guide and
        // pinned to the parent top by a pixel margin; otherwise it sits right below
        // keyboardTopGuide. Before the first layout getHeight() is 0, which makes that margin 0.
        if (baseKeyboardContainer != null && baseKeyboardContainer.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) baseKeyboardContainer.getLayoutParams();
            if (baseKeyboardTop > 0) {
                params.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.topMargin = (int) (baseKeyboardTop * getHeight());
            } else if (keyboardTopGuide != null) {
                params.topToTop = ConstraintLayout.LayoutParams.UNSET;
                params.topToBottom = keyboardTopGuide.getId();
                params.topMargin = 0;
            }
            // Params are reapplied even when neither branch changed them.
            baseKeyboardContainer.setLayoutParams(params);
        }
    }
}
