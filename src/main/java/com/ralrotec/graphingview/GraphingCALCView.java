/*
 * Builds a bottom panel where the user types values for one graph object and switches between a
 * value table (input, result and derivative rows) and an integral table (lower bound, upper bound
 * and result rows). After inflation, onFinishInflate wires the arrow and mode keys. setSkin
 * colours the widgets and the tables' default colour, and setFunction shows the object's name and
 * then calls setCalcMode, which fills the chosen table on first use and makes it activeTable.
 * Keyboard labels go through keyAliases in onKeyPressed and act on activeTable, as the arrow keys
 * do. show and hide slide the panel in and out.
 */
package com.ralrotec.graphingview;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ralrotec.ViewUtils;
import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.listview.MathTableView;

import java.util.HashMap;

/**
 * Listens to its own slide animations so that onAnimationEnd can clear the animating flag and,
 * after hide, detach the panel.
 */
public class GraphingCALCView extends ConstraintLayout implements Animation.AnimationListener {

    /**
     * The graph object last passed to setFunction; its runtime type picks the first value-table
     * header and decides whether onModeClick may switch to integral mode.
     */
    GraphingFoundation.GraphObject currentFunction;
    /**
     * Null until set; setCalcMode treats any mode other than value mode, null included, as
     * integral mode.
     */
    GraphingView.GraphCALCMode calcMode;
    /**
     * The table that key input and the arrow keys act on; it is assigned only in setCalcMode, so
     * that must run before onKeyPressed or any arrow handler.
     */
    MathTableView activeTable;
    public ViewGroup panelView;

    public ViewGroup displayView;
    public ViewGroup headerView;
    public TextView fxLabel;
    public TextView fxBackButton;
    public TextView fxNextButton;
    public TextView closeButton;
    public TextView keyLeft;
    public TextView keyRight;
    public TextView keyUp;
    public TextView keyDown;
    public TextView butCalcMode;
    public MathTableView valueTable;
    public MathTableView integralTable;
    public Guideline keyboardTopGuide;
    /**
     * The keyboard the host adds in its SetupListener.
     */
    public View keyboardView;

    /**
     * True from the start of show or hide until onAnimationEnd; while it is set, show and hide
     * return at once.
     */
    private boolean animating;
    /**
     * Set only by hide, so onAnimationEnd removes the panel after the slide-out but not after the
     * slide-in.
     */
    private boolean removeAfterAnimation;

    /**
     * Maps a keyboard label to the text inserted into the table, e.g. the label "Sin" maps to
     * "sin("; a label with no entry is inserted as it is.
     */
    HashMap keyAliases;
    /**
     * 0 selects the light palette in setSkin; any other value keeps white table text, and 1 is the
     * default set at construction.
     */
    int skin;

    public GraphingCALCView(Context context) {
        super(context);
        initKeyAliases();
    }

    public GraphingCALCView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initKeyAliases();
    }

    public GraphingCALCView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initKeyAliases();
    }

    /**
     * Converts 0–1 channel fractions into a packed colour by truncating each fraction times 255,
     * e.g. 0.5 gives 127 and 1.0 gives 255; Color.argb takes alpha first, so the parameters are
     * reordered for the call.
     */
    public static int argb(double r, double g, double b, double a) {
        return Color.argb((int)(a * 255.0), (int)(r * 255.0), (int)(g * 255.0), (int)(b * 255.0));
    }

    void initKeyAliases() {
        skin = 1;

        // Each putKeyAlias call stores the label as the key, so two labels may share one inserted
        // text, as "²" and "X²" do, while a repeated label would replace the earlier entry.
        keyAliases = new HashMap();
        putKeyAlias("⁻¹","X⁻¹");
        putKeyAlias("sin⁻¹(","Sin⁻¹");
        putKeyAlias("sin(","Sin");
        putKeyAlias("cos⁻¹(","Cos⁻¹");
        putKeyAlias("cos(","Cos");
        putKeyAlias("tan⁻¹(","Tan⁻¹");
        putKeyAlias("tan(","Tan");
        putKeyAlias("^","Λ");
        putKeyAlias("ʳ","r");
        putKeyAlias("√(","√");
        putKeyAlias("³√(","³√");
        putKeyAlias("²\u200a","²");
        putKeyAlias("²\u200a","X²");
        putKeyAlias("³\u200a","³");
        putKeyAlias("³\u200a","X³");
        putKeyAlias("E","EE");
        putKeyAlias("-","(-)");
        putKeyAlias("-","(–)");
        putKeyAlias("/","÷");
        putKeyAlias("✱","×");
        putKeyAlias("−","–");
        putKeyAlias("+","+");
        putKeyAlias("\u200a10^(","10ˣ");
        putKeyAlias("log(","Log");
        putKeyAlias("\u200ae^(","eˣ");
        putKeyAlias("ln(","Ln");
    }

    /**
     * The argument order is inserted text first and key label second, the reverse of the map's key
     * and value order.
     */
    void putKeyAlias(String actualText, String checkText) {
        keyAliases.put(checkText, actualText);
    }

    @Override
    protected void onFinishInflate() {
        // Looks up the child views once the layout is inflated; a listener is attached only when
        // its view is found, but setSkin and setCalcMode use these views without null checks, so
        // the layout must contain them.
        super.onFinishInflate();

        displayView = findViewById(GraphViewResources.ViewIds.DisplayView);
        headerView = findViewById(GraphViewResources.ViewIds.HeaderView);

        fxLabel = findViewById(GraphViewResources.ViewIds.LbFx);
        fxBackButton = findViewById(GraphViewResources.ViewIds.ButFxBack);
        fxNextButton = findViewById(GraphViewResources.ViewIds.ButFxNext);
        closeButton = findViewById(GraphViewResources.ViewIds.ButClose);
        keyLeft = findViewById(GraphViewResources.ViewIds.KeyLeft);
        keyRight = findViewById(GraphViewResources.ViewIds.KeyRight);
        keyUp = findViewById(GraphViewResources.ViewIds.KeyUp);
        keyDown = findViewById(GraphViewResources.ViewIds.KeyDown);
        butCalcMode = findViewById(GraphViewResources.ViewIds.ButCalcMode);

        valueTable = findViewById(GraphViewResources.ViewIds.TblVal);

        integralTable = findViewById(GraphViewResources.ViewIds.TblIntg);

        keyboardTopGuide = findViewById(GraphViewResources.ViewIds.guideKBTop);

        if (butCalcMode != null) {
            butCalcMode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onModeClick(view);
                }
            });
        }

        if (keyLeft != null) {
            keyLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLeftClick(view);
                }
            });
        }

        if (keyRight != null) {
            keyRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRightClick(view);
                }
            });
        }

        if (keyUp != null) {
            keyUp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onUpClick(view);
                }
            });
        }

        if (keyDown != null) {
            keyDown.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDownClick(view);
                }
            });
        }
    }

    /**
     * Skin 0 recolours the arrow, mode and close keys, the header, display and panel backgrounds
     * and both tables; panelView is optional and is skipped when null. Any other skin only sets
     * the tables to white. Table colours reach the cells only when setCalcMode next copies
     * defaultDrawInfo.color into them, so this should run before setCalcMode.
     */
    public void setSkin(int skin) {
        this.skin = skin;
        if (this.skin == 0) {
            int lightBlue = argb(0.11372549019607843, 0.6431372549019608, 0.9529411764705882, 1.0);
            keyLeft.setTextColor(lightBlue);
            keyRight.setTextColor(lightBlue);
            keyUp.setTextColor(lightBlue);
            keyDown.setTextColor(lightBlue);
            butCalcMode.setTextColor(lightBlue);

            headerView.setBackgroundColor(argb(0.9529411764705882,0.9529411764705882,0.9568627450980393,1.0));
            displayView.setBackgroundColor(argb(0.9803921568627451,0.9803921568627451,0.9803921568627451,1.0));
            if (panelView != null)
                panelView.setBackgroundColor(argb(0.8862745098039215,0.8862745098039215,0.8862745098039215,1.0));

            int grey45 = argb(0.3058823529411765, 0.2980392156862745, 0.29411764705882354, 1.0);
            closeButton.setTextColor(grey45);

            int grey64 = argb(0.25098039215686274, 0.24313725490196078, 0.23529411764705882, 1.0);
            valueTable.defaultDrawInfo.color = grey64;
            valueTable.textColor = grey64;
            integralTable.defaultDrawInfo.color = grey64;
            integralTable.textColor = grey64;
        } else {
            valueTable.defaultDrawInfo.color = Color.WHITE;
            valueTable.textColor = Color.WHITE;
            integralTable.defaultDrawInfo.color = Color.WHITE;
            integralTable.textColor = Color.WHITE;
        }

    }

    public GraphingView.GraphCALCMode getCalcMode() {
        return calcMode;
    }

    /**
     * Synchronized on the panel. Each table gets its three cells only while it is empty, so text
     * typed earlier survives later mode switches.
     */
    public void setCalcMode(GraphingView.GraphCALCMode calcMode) {
        synchronized (this) {
            this.calcMode = calcMode;

            if (this.calcMode == GraphingView.GraphCALCMode.GraphCALCModeVal) {

                if (valueTable.getCellCount() <= 0) {
                    String startPoint = "";

                    EditableMathString editX = new EditableMathString(startPoint);
                    MathTableView.MathCellRecord xCell = MathTableView.MathCellRecord.create(null, "X=", editX, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, true);
                    valueTable.addCell(xCell, false);

                    EditableMathString editY = new EditableMathString(startPoint);
                    MathTableView.MathCellRecord yCell = MathTableView.MathCellRecord.create(null, "Y=", editY, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, false);
                    valueTable.addCell(yCell, false);

                    EditableMathString editDx = new EditableMathString(startPoint);
                    MathTableView.MathCellRecord dxCell = MathTableView.MathCellRecord.create(null, "dy/dx=", editDx, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, false);
                    valueTable.addCell(dxCell, false);
                }

                // Cell 0 is the input row, and its header follows the object type; e.g. a polar
                // function shows "θ=", and any other type, null included, shows "X=".
                MathTableView.MathCellRecord editCell = valueTable.getCell(0);
                if(currentFunction instanceof GraphingFoundation.SequenceFunction) {
                    editCell.Header = "η=";
                } else if (currentFunction instanceof GraphingFoundation.PolarFunction) {
                    editCell.Header = "θ=";
                } else if (currentFunction instanceof GraphingFoundation.ParametricFunction) {
                    editCell.Header = "T=";
                } else {
                    editCell.Header = "X=";
                }

                // Only one table is visible at a time; INVISIBLE keeps the hidden table's layout
                // space.
                valueTable.setVisibility(View.VISIBLE);
                integralTable.setVisibility(View.INVISIBLE);

                valueTable.refreshAdapter();

                // Returns the newly shown table to its first row so input starts at the top.
                MathTableView.CellPosition firstPos = new MathTableView.CellPosition(0, 0);
                valueTable.scrollToCell(firstPos, true);

                activeTable = valueTable;
                activeTable.setCaretVisible(true);

                butCalcMode.setText("Val d/dx");
            } else {

                if (integralTable.getCellCount() <= 0) {
                    String startPoint = "";

                    EditableMathString edit1 = new EditableMathString(startPoint);
                    MathTableView.MathCellRecord cellRec1 = MathTableView.MathCellRecord.create(null, "Lower=", edit1, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, true);
                    integralTable.addCell(cellRec1, false);

                    EditableMathString edit2 = new EditableMathString(startPoint);
                    MathTableView.MathCellRecord cellRec2 = MathTableView.MathCellRecord.create(null, "Upper=", edit2, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, true);
                    integralTable.addCell(cellRec2, false);

                    EditableMathString edit3 = new EditableMathString(startPoint);
                    MathTableView.MathCellRecord cellRec3 = MathTableView.MathCellRecord.create(null, "∫dx=", edit3, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, false);
                    integralTable.addCell(cellRec3, false);
                }

                valueTable.setVisibility(View.INVISIBLE);
                integralTable.setVisibility(View.VISIBLE);

                integralTable.refreshAdapter();

                MathTableView.CellPosition firstPos = new MathTableView.CellPosition(0, 0);
                integralTable.scrollToCell(firstPos, true);

                activeTable = integralTable;
                activeTable.setCaretVisible(true);

                butCalcMode.setText("∫dx");
            }

            // A scale of 0, the field's initial value, means unset, so the table falls back to
            // 0.735.
            if (scale != 0) {
                activeTable.classicScale = this.scale;
            } else {
                activeTable.classicScale = 0.735;
            }

            // Copies the table's default colour, set by setSkin, into the header and text colour
            // of every cell, including any just created above.
            for (int i = 0, max = activeTable.getCellCount(); i < max; i++) {
                MathTableView.MathCellRecord cellRec = activeTable.getCell(i);

                cellRec.HeaderColor = activeTable.defaultDrawInfo.color;
                cellRec.TextColor = activeTable.defaultDrawInfo.color;
            }
        }
    }

    public void setShiftMode(boolean shiftMode) {

    }

    public void refreshDisplay() {

    }

    public float scale = (float)0.000000;

    /**
     * A color of 0 means none was given: skin 1 uses white and any other skin black. Names longer
     * than 35 characters are cut to 33 plus an ellipsis, so a 40-character name is shown as 34
     * characters. Every path ends in setCalcMode, which refreshes the input header for the new
     * object.
     */
    public void setFunction(java.lang.String name, int color, GraphingFoundation.GraphObject makeFunc) {

        if (color == 0) {
            if (skin == 1) {
                color = Color.WHITE;
            } else {
                color = Color.BLACK;
            }
        }

        String funcStr = name;
        if (funcStr.length() > 35) {
            funcStr = funcStr.substring(0, 33) + "…";
        }

        fxLabel.setTextColor(color);
        fxLabel.setText(funcStr);

        currentFunction = makeFunc;

        fxBackButton.setTextColor(color);
        fxNextButton.setTextColor(color);

        // parametric, polar and sequence graphs only offer value mode
        if (makeFunc instanceof GraphingFoundation.ParametricFunction || makeFunc instanceof GraphingFoundation.PolarFunction || makeFunc instanceof GraphingFoundation.SequenceFunction) {
            // Both inner branches end in value mode.
            if (calcMode != GraphingView.GraphCALCMode.GraphCALCModeVal) {
                setCalcMode(GraphingView.GraphCALCMode.GraphCALCModeVal);
            } else {
                setCalcMode(calcMode);
            }
        } else {
            // Other object types keep the current mode; a null mode sends setCalcMode into its
            // integral branch.
            setCalcMode(calcMode);
        }
    }

    /**
     * Adds the panel to p and slides it up from below over 200 ms; a call made while a slide runs
     * is ignored.
     */
    public void show(ViewGroup p) {
        if (animating) return;

        animating = true;

        p.addView(this);

        // The panel height is 0.52473766 of the parent's height converted to dp, e.g. a 1000-px
        // parent gives the dp value of about 524.7 px; 335 dp is used when the parent has no
        // measured height yet.
        float frameHeight = 335;
        if (p != null) {
            if (p.getHeight() > 0) {
                frameHeight = ViewUtils.pxToDp(p.getHeight() * 0.52473766f);
            }
        }

        // A MATCH_CONSTRAINT width tied to the parent's left and right stretches the panel across
        // it, and the bottom tie pins it to the parent's bottom edge.
        ConstraintLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, (int)ViewUtils.dpToPx(frameHeight));
        params.leftToLeft = p.getId();
        params.rightToRight = p.getId();
        params.bottomToBottom = p.getId();
        setLayoutParams(params);

        // slide in from below
        TranslateAnimation anim = new TranslateAnimation(0, 0, ViewUtils.dpToPx(frameHeight), 0);
        anim.setDuration(200);
        // fillAfter keeps the panel at the animation's end position once it finishes.
        anim.setFillAfter(true);
        anim.setAnimationListener(this);
        startAnimation(anim);
    }

    /**
     * Maps the label through keyAliases, then acts on activeTable: "2ND" and "Enter" do nothing,
     * "DEL" deletes backward, "Ins" toggles shiftActive, "Clear" empties the text and shows the
     * caret, and anything else is inserted with shiftActive passed on, e.g. "÷" inserts "/".
     */
    public void onKeyPressed(View view, String buttonText) {
        String keyText = buttonText;
        if (keyAliases.get(keyText) != null) {
            keyText = (String)keyAliases.get(keyText);
        }

        if (!keyText.equals("2ND")) {
            if (keyText.equals("DEL"))
                activeTable.deleteBackward();
            else if (keyText.equals("Ins"))
                shiftActive ^= true;
            else if (keyText.equals("Clear")) {
                activeTable.setText("");
                activeTable.setCaretVisible(true);
            } else if (!keyText.equals("Enter")) {
                activeTable.insertText(keyText, false, shiftActive);

                // Only this label is followed by two extra caret moves to the right.
                if (keyText.equals("π/2")) {
                    activeTable.moveRight();
                    activeTable.moveRight();
                }

            }
        }
    }
    /**
     * Toggled by the "Ins" key and passed as the last argument of every insertText call made by
     * onKeyPressed.
     */
    boolean shiftActive;

    /**
     * The arrow handlers ignore their argument and forward the move to activeTable.
     */
    public void onUpClick(Object buttonText) {
        activeTable.moveUp();
    }

    public void onDownClick(Object buttonText) {
        activeTable.moveDown();
    }

    public void onLeftClick(Object buttonText) {
        activeTable.moveLeft();
    }

    public void onRightClick(Object buttonText) {
        activeTable.moveRight();
    }

    /**
     * From value mode, only a FunctionObject may switch to integral mode, and other object types
     * stay in value mode; from any other mode, null included, the panel returns to value mode.
     */
    public void onModeClick(Object toggle) {

        if (calcMode == GraphingView.GraphCALCMode.GraphCALCModeVal) {
            if (currentFunction instanceof GraphingFoundation.FunctionObject) {

            } else {
                return;
            }
            setCalcMode(GraphingView.GraphCALCMode.GraphCALCModeIntg);

        } else {
            setCalcMode(GraphingView.GraphCALCMode.GraphCALCModeVal);
        }
    }

    /**
     * Ignored while a slide runs or when the panel has no parent. Slides down by the panel's own
     * height over 200 ms and flags removal, so onAnimationEnd detaches the panel.
     */
    public void hide(Object sender) {
        if (animating || getParent() == null)
            return;

        animating = true;
        removeAfterAnimation = true;

        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, getHeight());
        anim.setDuration(200);
        anim.setFillAfter(true);
        anim.setAnimationListener(this);
        startAnimation(anim);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // show and hide already set this flag before starting their animations.
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clears the flag after either slide, but removes the panel from its parent only after a
        // slide started by hide.
        animating = false;
        if (removeAfterAnimation) {
            removeAfterAnimation = false;
            ViewUtils.removeFromParent(this);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
