/*
 * Slide-in panel with a header holding close and fraction buttons, plus three MathTableViews with
 * their section labels, divider lines and guidelines. show attaches the panel to a parent, pins it
 * to all four edges and slides it up. hide slides it down, and onAnimationEnd detaches it once
 * that slide-out ends. The animating and pendingHide flags are shared by these three methods: the
 * first keeps a second show from starting mid-slide, and the second marks which animation is the
 * exit.
 */
package com.ralrotec.uicomponent.eqnviews;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ralrotec.ViewUtils;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.listview.MathTableView;

public class EQNResultView extends ConstraintLayout implements Animation.AnimationListener {
    public TextView closeButton;
    public TextView fractionButton;
    public TextView titleLabel;
    public View headerView;

    public MathTableView equationTable;
    public View simpLine;
    public MathTableView determinantTable;
    public View infoLine;
    public MathTableView solutionTable;
    public View rootLine;
    public View endLine;

    public Guideline equationGuide;
    public Guideline determinantGuide;

    public TextView simpLabel;
    public TextView infoLabel;
    public TextView rootsLabel;

    public ViewGroup container;

    /**
     * True from the start of show or hide until an animation ends; show returns early while it is
     * set, so a tap during a slide cannot attach the view twice.
     */
    boolean animating = false;
    /**
     * Set only by hide, so onAnimationEnd can tell the slide-out from the slide-in and detach the
     * view only after the slide-out.
     */
    boolean pendingHide = false;

    public EQNResultView(Context context) {
        super(context);
        setup();
    }

    public EQNResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public EQNResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are resolved from the inflated layout; of these, solutionTable and closeButton
        // are checked for null before use.
        headerView = findViewById(R.id.HeaderView);
        titleLabel = (TextView)findViewById(R.id.LbTitle);
        closeButton = (TextView)findViewById(R.id.ButClose);
        container = (ViewGroup)findViewById(R.id.Container);

        equationGuide = (Guideline)findViewById(R.id.guide_boteqn);
        determinantGuide = (Guideline)findViewById(R.id.guide_botinfo);

        simpLabel = (TextView)findViewById(R.id.LbTextSimp);
        simpLine = findViewById(R.id.SimpLine);
        infoLabel = (TextView)findViewById(R.id.LbTextInfo);
        infoLine = findViewById(R.id.InfoLine);
        rootsLabel = (TextView)findViewById(R.id.LbTextRoots);
        rootLine = findViewById(R.id.RootLine);
        endLine = findViewById(R.id.EndLine);

        fractionButton = (TextView)findViewById(R.id.ButFraction);

        equationTable = (MathTableView)findViewById(R.id.TableEQN);
        determinantTable = (MathTableView)findViewById(R.id.TableInfo);
        solutionTable = (MathTableView)findViewById(R.id.TableRoots);
        if(solutionTable != null)
        {
            // The roots table builds its rows from a different cell layout than the other two
            // tables.
            solutionTable.cellLayoutId = R.layout.mathlistcell_save;
        }

        if(closeButton!=null)
        {
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing goes through the same animated hide as any other caller, with the
                    // button passed as sender.
                    hide(v);
                }
            });
        }
    }

    /**
     * Empty hook run at the end of every constructor, before inflation has bound the child fields,
     * so they are still null when it runs.
     */
    protected void setup() {
    }

    public void show(ViewGroup parent) {
        // A second show during a running animation is dropped; onAnimationEnd clears the flag.
        if(animating) return;
        animating = true;
        if(getParent()!=null)
        {
            // ViewGroup.addView rejects a child that already has a parent, so the view is first
            // detached from wherever it was.
            ViewUtils.removeFromParent(this);
        }
        parent.addView(this);
        // Pin all four sides to the parent
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.leftToLeft = parent.getId();
        params.rightToRight = parent.getId();
        params.topToTop = parent.getId();
        params.bottomToBottom = parent.getId();
        // Zero width and height with constraints on both opposite sides act as match-constraints,
        // so the panel fills the parent when that parent is a ConstraintLayout.
        setLayoutParams(params);

        // Starts below by the parent's height in pixels and ends at 0. fillAfter keeps
        // the end position after the 400 ms slide.
        TranslateAnimation anime = new TranslateAnimation(0, 0, parent.getHeight(), 0);
        anime.setDuration(400);
        anime.setFillAfter(true);
        anime.setAnimationListener(this);
        this.startAnimation(anime);
    }
    public void hide(Object sender) {
        // Does nothing when the view is not attached; a running slide-in gives way to the slide-out.
        if(pendingHide || getParent() == null) return;
        animating = true;
        pendingHide = true;

        // Slides from its place down by its own height in 250 ms, faster than the 400 ms entrance;
        // the listener detaches the view when it ends.
        TranslateAnimation anime = new TranslateAnimation(0, 0, 0, getHeight());
        anime.setDuration(250);
        anime.setFillAfter(true);
        anime.setAnimationListener(this);
        this.startAnimation(anime);
    }
    @Override
    public void onAnimationStart(Animation animation) {
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing the flag lets the next show run.
        animating = false;
        // Detach once the slide-out animation has finished
        if(pendingHide) {
            pendingHide = false;
            clearAnimation(); // else the parent keeps drawing it as a disappearing child
            ViewUtils.removeFromParent(this);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
