/*
 * Runs the calculator screen on top of its base fragment. It relabels slider keys for each
 * calculation mode and solves linear systems and polynomials entered in an equation grid, then
 * lays out the results. It also manages the statistics grids and their sort commands, and slides
 * the keyboard down to reveal history. A menu selection sets calculationCore.calcMode and then
 * calls two methods: applyMode rebuilds editors and layout, and applyModeKeys restores the
 * KeyState snapshot of default key faces before writing the mode's own labels. Both retry on a 50
 * ms Handler post until the views and pager pages exist. Keys that need a follow-up go through
 * shared fields. pendingVarAction arms Save To and Clear Var for the next memory variable key, and
 * the userData keys given to handleEnterKey (AssignedVar, STAT Editor, Num Box) are the same keys
 * handleResultActions acts on.
 */
package com.ralrotec.calculatorplus;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.MutableInt;
import android.util.SizeF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrotec.ViewUtils;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CTokenSet;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.gridview.MathGridView;
import com.ralrotec.infinitymodule.BaseKeyboardFragment;
import com.ralrotec.infinitymodule.FreeMenuFragment;
import com.ralrotec.infinitymodule.JsonConfigLoader;
import com.ralrotec.infinitymodule.MatrixPadFragment;
import com.ralrotec.infinitymodule.MenuFragment;
import com.ralrotec.infinitymodule.NumberConversionFragment;
import com.ralrotec.infinitymodule.PaidMenuFragment;
import com.ralrotec.infinitymodule.PromoFragment;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathcore.EquationSolver;
import com.ralrotec.mathcore.MathOperations;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditable;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.ColorPalette;
import com.ralrotec.uicomponent.DictionaryDisplayView;
import com.ralrotec.uicomponent.documentview.HistoryView;
import com.ralrotec.uicomponent.eqnviews.EQNResultView;
import com.ralrotec.uicomponent.eqnviews.EQNView;
import com.calbelix.pager.TabFragmentAdapter;
import com.calbelix.view.ButtonMenu;
import com.calbelix.view.ButtonSliderExView;
import com.calbelix.view.ButtonSliderWhiteExView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the keyboard and matrix pad listener interfaces, so those fragments send typed keys,
 * base changes and matrix edits back here. The callbacks are onKeyInput, onBaseChanged,
 * onFunctionKeyInput, onMatrixInsert, onMatrixResize, onDone and onMatrixChanged.
 */
public class CalculatorScreen extends CalculatorBaseFragment implements BaseKeyboardFragment.KeyboardListener, MatrixPadFragment.MatrixPadListener
{
    /**
     * Snapshot of a slider key's labels, scales and drawables so it can be restored later.
     */
    public static class KeyState
    {
        /**
         * Type string of the slider. It is handed back unchanged to setData when the state is
         * reapplied.
         */
        public String type;
        public String label;
        public String altLabel;

        /**
         * Main-face and shifted-face text scales. applyToView writes them with the NoUpdate
         * setters, and the setData call that follows then refreshes the key.
         */
        public float textScale;
        public float textShiftScale;

        /**
         * Image, highlight and background drawables, kept as references and passed back to setData
         * in the same order.
         */
        public Drawable imageDrawable;
        public Drawable highlightDrawable;
        public Drawable bgDrawable;

        /**
         * The key this snapshot was read from. applyToView writes to the view it is given, not to
         * this one.
         */
        public View view;

        /**
         * Returns null for a missing key, so callers can put the result straight into a map.
         * applyKeyStates later skips null entries.
         */
        public static KeyState fromView(View panelView)
        {
            if (panelView == null) {
                return null;
            }

            return new KeyState(panelView);
        }

        /**
         * Reads the same set of values from either slider class through that class's own getters.
         * The false and true arguments select the main face and the shifted face. Any other view
         * type leaves every field at its default: null strings and drawables, and zero scales.
         */
        public KeyState(View panelView)
        {
            if (panelView instanceof ButtonSliderExView) {
                ButtonSliderExView slider = (ButtonSliderExView)panelView;

                this.label = slider.getText(false);
                this.altLabel = slider.getText(true);

                this.textScale = slider.getTextScale();
                this.textShiftScale = slider.getTextShiftScale();

                this.imageDrawable = slider.getImageDrawable();
                this.highlightDrawable = slider.getImageDrawableHighlight();
                this.bgDrawable = slider.getImageBGDrawable();

                this.type = slider.getType();
                this.view = panelView;
            }
            else if (panelView instanceof ButtonSliderWhiteExView) {
                ButtonSliderWhiteExView slider = (ButtonSliderWhiteExView)panelView;

                this.label = slider.getDisplayValue(false);
                this.altLabel = slider.getDisplayValue(true);

                this.textScale = slider.getTextScale();
                this.textShiftScale = slider.getTextShiftScale();

                this.imageDrawable = slider.getImageDrawable();
                this.highlightDrawable = slider.getImageDrawableHighlight();
                this.bgDrawable = slider.getImageBGDrawable();

                this.type = slider.getType();
                this.view = panelView;
            }
        }

        /**
         * Resets textColor to 0, which drops an accent colour that setSliderKey gave the key in
         * some mode. The scales are set before setData so the key's single refresh already uses
         * them. The key's current shift state is read from the key and passed back unchanged.
         */
        public void applyToView(View panelView)
        {
            if (panelView == null) {
                return;
            }

            if (panelView instanceof ButtonSliderExView) {
                ButtonSliderExView slider = (ButtonSliderExView)panelView;

                slider.textColor = 0;
                slider.setTextScaleNoUpdate(this.textScale);
                slider.setTextShiftScaleNoUpdate(this.textShiftScale);

                slider.setData(
                        this.label,
                        this.altLabel,
                        this.imageDrawable,
                        this.highlightDrawable,
                        this.bgDrawable,
                        this.type,
                        slider.getShift()
                );
            }
            else if (panelView instanceof ButtonSliderWhiteExView) {
                ButtonSliderWhiteExView slider = (ButtonSliderWhiteExView)panelView;

                slider.textColor = 0;
                slider.setTextScaleNoUpdate(this.textScale);
                slider.setTextShiftScaleNoUpdate(this.textShiftScale);

                slider.setData(
                        this.label,
                        this.altLabel,
                        this.imageDrawable,
                        this.highlightDrawable,
                        this.bgDrawable,
                        this.type,
                        slider.getShift()
                );
            }
        }
    }

    /**
     * Relabels one key found by id under keyboardRoot, and returns quietly if the key is missing.
     * A zero textScale or textShiftScale keeps the key's current scale, and a null altLabel keeps
     * its current shifted face. textColor is always written, so 0 is stored as given. Example:
     * (root, key34, "Xi+", "Res", 0.9f, 0, c, 0) sets the main scale to 0.9, keeps the shift
     * scale, and shows Xi+ with Res as the alternate face.
     */
    public static void setSliderKey(View keyboardRoot, int keyID, String label, String altLabel, float textScale, float textShiftScale, int textColor, int reserved)
    {
        View panelView = keyboardRoot.findViewById(keyID);
        if (panelView == null) {
            return;
        }

        if (panelView instanceof ButtonSliderExView) {
            ButtonSliderExView keyView = (ButtonSliderExView)panelView;
            keyView.textColor = textColor;

            if (textScale != 0) {
                keyView.setTextScaleNoUpdate(textScale);
            }

            if (textShiftScale != 0) {
                keyView.setTextShiftScaleNoUpdate(textShiftScale);
            }

            keyView.setValues(label, (altLabel == null) ? keyView.getText(true) : altLabel);
        }
        else if (panelView instanceof ButtonSliderWhiteExView) {
            ButtonSliderWhiteExView keyView = (ButtonSliderWhiteExView)panelView;
            keyView.textColor = textColor;

            if (textScale != 0) {
                keyView.setTextScaleNoUpdate(textScale);
            }

            if (textShiftScale != 0) {
                keyView.setTextShiftScaleNoUpdate(textShiftScale);
            }

            keyView.setValues(label, (altLabel == null) ? keyView.getDisplayValue(true) : altLabel);
        }
    }

    /**
     * -100 means "not captured yet". setStatEditorVisible records the display's right margin the
     * first time it is called for the main stat editor, and restores that margin whenever it hides
     * a grid.
     */
    public int savedRightMargin = -100;
    /**
     * Guards the one-time relabelling of pager page 2 that applyModeKeys performs in debugMode.
     */
    public boolean extraKeysApplied = false;
    /**
     * Command prefixes that showStatSummary joins with the list arguments, which is why each name
     * ends in a space. regressionIndex selects a name modulo the array length. Example: index 7
     * gives 7 % 5 = 2, which is "ExpReg ".
     */
    public String[] regressionNames = new String[]{
            "LinReg(a+bx) ",
            "PwrReg ",
            "ExpReg ",
            "LnReg ",
            "QuadReg "
    };
    public int regressionIndex = 0;

    /**
     * Names of the statistics result variables. showStatSummary sets each one to zero before it
     * reruns the statistics commands. Each name is padded on both sides with six-per-em spaces,
     * the same padding that registerCommands uses for the a to e keys.
     */
    public String[] statLabels = {"\u2006a\u2006", "\u2006b\u2006", "\u2006c\u2006", "\u2006d\u2006", "\u2006e\u2006",
            "\u2006r\u2006", "\u2006r\u00b2\u2006", "\u2006R\u00b2\u2006", "\u2006x\u2081\u2006", "\u2006y\u2081\u2006",
            "\u2006x\u2082\u2006", "\u2006y\u2082\u2006", "\u2006x\u2083\u2006", "\u2006y\u2083\u2006",
            "\u2006x\u0305\u2006", "\u2006\u03a3x\u2006", "\u2006\u03a3x\u00b2\u2006", "\u2006Sx\u2006",
            "\u2006\u03c3x\u2006", "\u2006n\u2006", "\u2006\u0233\u2006", "\u2006\u03a3y\u2006",
            "\u2006\u03a3y\u00b2\u2006", "\u2006Sy\u2006", "\u2006\u03c3y\u2006", "\u2006\u03a3xy\u2006",
            "\u2006minX\u2006", "\u2006maxX\u2006", "\u2006minY\u2006", "\u2006maxY\u2006"};

    /**
     * Default faces of selected keys on pager page 1, keyed by view id. applyModeKeys fills this
     * map once and reapplies it before each mode's labels, so relabels from one mode never carry
     * into the next.
     */
    public HashMap<Integer, KeyState> primaryKeyStates;
    /**
     * The same kind of snapshot for six keys on pager page 2.
     */
    public HashMap<Integer, KeyState> secondaryKeyStates;

    /**
     * Created on the first showNumberEntry call and reused afterwards. Each show adds it over the
     * calculator layout, and its back callback removes it again.
     */
    public NumberConversionFragment numberPad;
    /**
     * Built once by showMainMenu, as the free kind in debugMode and the paid kind otherwise. It is
     * added on each open and removed by hideMenu.
     */
    public MenuFragment menuFragment;
    /**
     * Promotion screen, built once by onConverterKey. onResumeHook passes sale figures to it while
     * both counters are positive.
     */
    public PromoFragment upgradeFragment;

    /**
     * The promotion's sale percent ("D%") and its hours left ("DD") from the news feed; the sale
     * badge shows while both are positive.
     */
    public int spareCounterA;
    public int spareCounterB;

    /**
     * The Infinity statistics document (variables and sort buttons), built on first use.
     */
    public HistoryView defaultHistory;

    /**
     * 1 when a page is opened from the Infinity keypad.
     */
    public int pageOrigin;

    /**
     * Set once applyModeKeys has relabelled the keys.
     */
    public boolean lastKeyHandled;
    /**
     * The grid inside defaultHistory. onSortKey refreshes it together with the main stat editor.
     */
    public MathEditorView statEditor;

    /**
     * The scaleFactor seen when the views were bound. applyMode copies it back on every mode
     * change, which undoes the value that Base mode computes.
     */
    public double savedInputPercent;

    /**
     * cellRatio of the equation editor right after it is inflated, taken before applyMode replaces
     * the ratio for each mode.
     */
    public SizeF equationSize;

    /**
     * Keys on page 1 that toggleInputPanel tries in this order. Each key's bottom edge defines one
     * possible lift height, and the first key whose lift frees enough space ends the search, so
     * this order decides which heights are tried first.
     */
    public static int[] trigKeyIds = {
            R.id.key36,
            R.id.key31,
            R.id.key26,
            R.id.key21,
            R.id.key16,
            R.id.key11,
            R.id.key6
    };

    /**
     * Copy of the input formula made by refreshLastAnswer. moveDown puts it back into the input
     * when the selection moves past the last history row.
     */
    public EditableMathString lastAnswer;

    /**
     * Output formats that cycleResultFormat steps through. It is built lazily for the current
     * mode, and applyMode and applyModeKeys set it to null so the next use rebuilds it. Being
     * static, it is shared by every instance.
     */
    public static CTokenSet.CTokenDesc[] tokenDescCycle;
    /**
     * Running counter that is never reset and is used modulo the cycle length. Example: with 4
     * formats, a cycleIndex of 5 selects entry 1.
     */
    public int cycleIndex;

    /**
     * Set by CalculatorFragment.handleResult after a result outside the EQN modes; the next key tap
     * reads it once and clears it.
     */
    public boolean bypassFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * In the Infinity core it switches on insert mode and overwrites shared static palette
     * entries. Every view that reads ColorPalette afterwards sees these colours. The separate
     * channel fields repeat the same 83/107/125 and 108/196/252 triples as textGray and nearWhite,
     * so code that reads channels directly gets the same colours.
     */
    @Override
    protected void initState()
    {
        super.initState();

        if (VersionControl.defaultCore == VersionControl.CoreType.CoreInfinity) {
            insertMode = true;

            ColorPalette.textGray = ColorPalette.rgbaFraction(83/255.0, 107/255.0, 125/255.0, 1);
            ColorPalette.lightGray = grayColor(0.4117647058823529, 0.25);

            ColorPalette.baseRed = 83;
            ColorPalette.baseGreen = 107;
            ColorPalette.baseBlue = 125;

            ColorPalette.nearWhite = ColorPalette.rgbaFraction(108/255.0, 196/255.0, 252/255.0, 1);
            ColorPalette.faintOverlay = grayColor(1.0, 0.25);

            ColorPalette.altRed = 108;
            ColorPalette.altGreen = 196;
            ColorPalette.altBlue = 252;
        }
    }

    /**
     * After the base class has bound the views, this method first sets the math string colour map,
     * but only in the Infinity core with skin 0. It then saves scaleFactor for applyMode, makes
     * history rows interactive and styles the stat editor. Only when debugMode is also set does it
     * fetch the remote configuration. That configuration's D% and DD values feed the sale notices
     * through onResumeHook.
     */
    @Override
    void findCalcView(View rootKeyboard)
    {
        super.findCalcView(rootKeyboard);

        if ((VersionControl.defaultCore == VersionControl.CoreType.CoreInfinity) && (skinIndex == 0)) {
            EditableMathString.fillColorMap(
                    Color.parseColor("#e69e48"),
                    Color.parseColor("#bf6464"),
                    Color.parseColor("#536b7d"),
                    Color.parseColor("#81a13b"),
                    Color.parseColor("#bf6464")
            );
        }

        this.savedInputPercent = scaleFactor;
        mainDisplay.historyView.interactive = true;

        this.styleEditorView(calculatorView.statEditorView);

        if ((VersionControl.defaultCore == VersionControl.CoreType.CoreInfinity) && (VersionControl.debugMode)) {

            // The feed address comes from a system property when one is set; otherwise the
            // built-in default is used.
            final JsonConfigLoader jsonLoader = new JsonConfigLoader(this.getActivity(), System.getProperty("ralrotec.news.url", "http://news.example/api/v1/news"));
            jsonLoader.addListener(new JsonConfigLoader.ConfigLoadListener() {

                @Override
                public void onLoaded(HashMap<String, String> rules)
                {
                    // A missing or non-numeric value throws inside the try and is ignored. DD is
                    // parsed only after D% has been stored, so a valid D% with a bad DD sets
                    // spareCounterA, leaves spareCounterB unchanged and skips onResumeHook.
                    try {
                        if ((rules.get("D%") != null) && (Integer.parseInt(rules.get("D%")) > 0)) {
                            CalculatorScreen.this.spareCounterA = Integer.parseInt(rules.get("D%"));
                            CalculatorScreen.this.spareCounterB = Integer.parseInt(rules.get("DD"));

                            CalculatorScreen.this.onResumeHook();
                        }
                    }
                    catch (Exception exa) {
                    }
                }

                @Override
                public void onError(String message, Exception exception)
                {
                }

            });

            // The load is posted to run 350 ms later on the current thread's looper rather than
            // started immediately.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    jsonLoader.load();
                }

            }, 350L);
        }
    }

    /**
     * 450 ms after the base hook, this shows sale notices when both counters are positive. It
     * shows the free menu's notification and the promotion badge. In debugMode it also puts the
     * sale icon on menu button 1 and starts an alpha pulse. The pulse starts only while uiHandler
     * is null and then creates it, so repeated calls do not start a second loop.
     */
    @Override
    public void onResumeHook()
    {
        super.onResumeHook();

        try {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    // The counters are read when the delayed task runs, not when onResumeHook is
                    // called. A configuration load that finishes in between is therefore still
                    // seen.
                    if ((CalculatorScreen.this.menuFragment != null) && (CalculatorScreen.this.menuFragment instanceof FreeMenuFragment)
                            && (CalculatorScreen.this.spareCounterA > 0) && (CalculatorScreen.this.spareCounterB > 0)) {
                        ((FreeMenuFragment)(CalculatorScreen.this.menuFragment)).showNotification();
                    }

                    if ((CalculatorScreen.this.upgradeFragment != null) && (CalculatorScreen.this.spareCounterA > 0) && (CalculatorScreen.this.spareCounterB > 0)) {
                        CalculatorScreen.this.upgradeFragment.showSaleBadge(Integer.valueOf(CalculatorScreen.this.spareCounterA), Integer.valueOf(CalculatorScreen.this.spareCounterB));
                    }

                    if ((VersionControl.debugMode) && (CalculatorScreen.this.spareCounterA > 0) && (CalculatorScreen.this.spareCounterB > 0)) {
                        try {
                            Drawable menuUpgradeDrawable;
                            if (CalculatorScreen.this.skinIndex == 0) {
                                menuUpgradeDrawable = CalculatorScreen.this.getResources().getDrawable(R.mipmap.menu_upgrade_sale);
                            }
                            else {
                                menuUpgradeDrawable = CalculatorScreen.this.getResources().getDrawable(R.mipmap.sk1_menu_upgrade_sale);
                            }

                            if (menuUpgradeDrawable != null) {
                                CalculatorScreen.this.slideKeyboard.getMenuButton(1).setImageDrawable(menuUpgradeDrawable);
                            }
                        }
                        catch (Exception exa) {
                        }

                        if (CalculatorScreen.this.uiHandler == null) {
                            CalculatorScreen.this.uiHandler = new Handler();

                            // Pulses the upgrade button while a sale is running
                            Runnable r = new Runnable() {

                                @Override
                                public void run()
                                {
                                    // The pulse alternates based on the current alpha. Above 0.825
                                    // it fades to 0.65 and checks again after 500 ms; otherwise it
                                    // fades back to 1 and waits 2300 ms. One full cycle therefore
                                    // takes about 2.8 s, and each fade lasts 350 ms.
                                    if (CalculatorScreen.this.slideKeyboard.getMenuButton(1).getAlpha() > 0.825) {
                                        CalculatorScreen.this.slideKeyboard.getMenuButton(1).animate().alpha(0.65f).setDuration(350L);
                                        CalculatorScreen.this.uiHandler.postDelayed(this, 500L);
                                    }
                                    else {
                                        CalculatorScreen.this.slideKeyboard.getMenuButton(1).animate().alpha(1.0f).setDuration(350L);
                                        CalculatorScreen.this.uiHandler.postDelayed(this, 2300L);
                                    }
                                }

                            };

                            // The first pulse runs 2 s after the sale is confirmed; each run posts
                            // the next one.
                            CalculatorScreen.this.uiHandler.postDelayed(r, 2000L);
                        }
                    }
                }

            }, 450L);
        }
        catch (Exception exa) {
        }
    }

    /**
     * Null editors and cores other than Infinity are left unchanged. Otherwise cells are narrowed
     * to 35% width in two columns and the skin is applied unless it is skin 1. Every grid layer
     * except cell and header fill becomes transparent, and the Clear and DEL buttons are wired.
     * Even skin indexes also get white cell and header fill and blue text on those two buttons.
     */
    public void styleEditorView(MathEditorView mainEditor)
    {
        if (mainEditor == null) {
            return;
        }

        if (VersionControl.defaultCore == VersionControl.CoreType.CoreInfinity) {
            if (mainEditor != null) {
                // Only the width ratio changes; the current height ratio is kept.
                mainEditor.cellRatio = new SizeF(0.35f, mainEditor.cellRatio.getHeight());
                mainEditor.columnCount = 2;

                if (skinIndex != 1) {
                    mainEditor.setSkinID(skinIndex);
                }

                // Even skins fill cells and headers with white. The transparent assignments below
                // do not touch these two fields.
                if ((skinIndex % 2) == 0) {
                    mainEditor.gridView.cellBackground = Color.WHITE;
                    mainEditor.gridView.headerBackground = Color.WHITE;
                }

                mainEditor.setBackgroundColor(Color.TRANSPARENT);

                mainEditor.gridView.setBackgroundColor(Color.TRANSPARENT);

                mainEditor.gridView.evenRowBackground = Color.TRANSPARENT;
                mainEditor.gridView.oddRowBackground = Color.TRANSPARENT;
                mainEditor.gridView.headerRowBackground = Color.TRANSPARENT;
                mainEditor.gridView.gridBackground = Color.TRANSPARENT;

                mainEditor.gridView.getTable().setSelector(new ColorDrawable(Color.TRANSPARENT));

                View headerView = mainEditor.gridView.findViewById(R.id.LbFixHeader);
                if (headerView != null) {
                    headerView.setBackgroundColor(Color.TRANSPARENT);
                }

                headerView = mainEditor.gridView.findViewById(R.id.LeftHeader);
                if (headerView != null) {
                    headerView.setBackgroundColor(Color.TRANSPARENT);
                }

                // This header keeps the grid's headerBackground instead of going transparent, so
                // it is white on even skins.
                headerView = mainEditor.gridView.findViewById(R.id.LbFixHeaderFix);
                if (headerView != null) {
                    headerView.setBackgroundColor(mainEditor.gridView.headerBackground);
                }

                View imageButton = mainEditor.findViewById(R.id.ButSTATClear);
                if ((skinIndex % 2 == 0) && ((imageButton) instanceof TextView)) {
                    ((TextView)imageButton).setTextColor(Color.parseColor("#5393cf"));
                }
                if (imageButton != null) {
                    imageButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View self)
                        {
                            CalculatorScreen.this.showClearStatDialog(CalculatorScreen.this, self, "Clear");
                        }

                    });
                }

                imageButton = mainEditor.findViewById(R.id.ButSTATDEL);
                if ((skinIndex % 2 == 0) && ((imageButton) instanceof TextView)) {
                    ((TextView)imageButton).setTextColor(Color.parseColor("#5393cf"));
                }
                if (imageButton != null) {
                    imageButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View self)
                        {
                            CalculatorScreen.this.onStatDelKey(CalculatorScreen.this, self, "DEL");
                        }

                    });
                }
            }
        }
    }

    /**
     * Maps memory key labels to the variable names used by the core. It is static and built only
     * once, so every instance shares it.
     */
    public static HashMap<String, String> memoryLabelMap;

    /**
     * Builds memoryLabelMap on first use. onMemoryKey and onMemoryVarKey look labels up in it, and
     * a label that is not in the map gives null.
     */
    void initMemoryLabelMap()
    {
        if (memoryLabelMap != null) {
            return;
        }

        memoryLabelMap = new HashMap<String, String>();
        memoryLabelMap.put("\u25B8M", "\u200AM\u200A");
        memoryLabelMap.put("M\u25C2", "\u200AM\u200A");
        memoryLabelMap.put("X\u25C2", "\u200Ax\u200A");
        memoryLabelMap.put("Y\u25C2", "\u200Ay\u200A");
        memoryLabelMap.put("Z\u25C2", "\u200Az\u200A");
        memoryLabelMap.put("M+", "\u200AM+\u200A");
        memoryLabelMap.put("M\u2013", "\u200AM\u2013\u200A");
        // The letter keys A to E and M1 to M5 map to variable names; M1 to M5 use subscript
        // digits.
        memoryLabelMap.put("MA", "A");
        memoryLabelMap.put("M1", "M\u2081");
        memoryLabelMap.put("MB", "B");
        memoryLabelMap.put("M2", "M\u2082");
        memoryLabelMap.put("MC", "C");
        memoryLabelMap.put("M3", "M\u2083");
        memoryLabelMap.put("MD", "D");
        memoryLabelMap.put("M4", "M\u2084");
        memoryLabelMap.put("ME", "E");
        memoryLabelMap.put("M5", "M\u2085");
    }

    /**
     * Labels of keys that do not pull the pager back during a pending store in onKeyTapped. Only
     * presence matters: every listed label maps to an empty string, which is not null.
     */
    public static HashMap<String, String> hiddenLabels;

    void initHiddenLabels()
    {
        if (hiddenLabels != null) {
            return;
        }

        hiddenLabels = new HashMap<String, String>();
        hiddenLabels.put("Shift \u25B4", "");
        hiddenLabels.put("DEG", "");
        hiddenLabels.put("RAD", "");
        hiddenLabels.put("F(X)", "");
        hiddenLabels.put("Oxy", "");
        hiddenLabels.put("Graph", "");
        hiddenLabels.put("R", "");
        hiddenLabels.put("D", "");

        hiddenLabels.put("; ;", "");
        hiddenLabels.put("MainMenu", "");
        hiddenLabels.put("Menu 2", "");
        hiddenLabels.put("Menu 3", "");
        hiddenLabels.put("Menu 4", "");
    }

    /**
     * 0 means no action, 1 is armed by Save To and 2 by Clear Var. onMemoryVarKey consumes the
     * value, and onKeyTapped resets it when other keys are pressed.
     */
    public int pendingVarAction;

    /**
     * Mode 1 with a non-empty input evaluates it through handleEnterKey tagged with AssignedVar,
     * and handleResultActions then stores the new result. Mode 1 with an empty input stores the
     * newest result found in history and refreshes history. Mode 2 sets the variable to zero.
     * Other modes do nothing, and unknown variable names store nothing.
     */
    public void assignToVariable(String varName, int mode)
    {
        if (mode == 1) {
            if ((activeEditor.getSelectedText() != null) && (activeEditor.getSelectedText().length() > 0)) {
                HashMap<String, Object> userData = new HashMap<String, Object>();
                userData.put("AssignedVar", varName);

                this.handleEnterKey(this, null, "Enter", userData);
            }
            else {
                this.storeResultInVariable((CObject.ResultValue)null, mainDisplay.historyView, varName);
                mainDisplay.historyView.refreshAfterChange(2);
            }
        }
        else if (mode == 2) {
            CObject.Variable variable = this.calculationCore.getVariable(varName);
            if (variable == null) {
                return;
            }

            variable.setValue(MCObject.fromDouble(0.0));
        }
    }

    /**
     * Reacts to a tapped slider key, identified by its main face text and its shifted face text.
     * It cancels a pending variable action, continues from the last answer when a minus sign is
     * typed right after a result, and brings the pager back from page 2 during a pending store.
     * Any exception in the body is caught and ignored.
     */
    public void onKeyTapped(Object sender)
    {
        try {
            String handlerType = "";

            ButtonSliderExView svButton = null;
            ButtonSliderWhiteExView swButton = null;
            if (sender instanceof ButtonSliderExView) {
                svButton = (ButtonSliderExView)sender;
                handlerType = svButton.getText(false);
            }
            else if (sender instanceof ButtonSliderWhiteExView) {
                swButton = (ButtonSliderWhiteExView)sender;
                handlerType = swButton.getDisplayValue(false);
            }

            // Any key other than the two arming keys cancels a pending variable action. handlerType
            // is a key's first face, so its second face (Save To is the second function of 0) and
            // the Shift key that reaches it count too.
            String secondFace = svButton != null ? svButton.getText(true) : swButton != null ? swButton.getDisplayValue(true) : "";
            if (!handlerType.equals("Clear Var") && !handlerType.equals("Save To") && !"Save To".equals(secondFace) && !"Clear Var".equals(secondFace) && !handlerType.equals("Shift \u25B4")) {
                this.pendingVarAction = 0;
            }

            // Runs right after a result (bypassFlag), outside Statistics and Regression. An input
            // that is exactly a minus sign becomes the last-answer name followed by minus, so the
            // new expression continues from the previous answer. The caret is then placed at the
            // end with nothing selected.
            if ((VersionControl.defaultCore == VersionControl.CoreType.CoreInfinity) && (this.bypassFlag) && (activeEditor.getSelectedText().equals("\u2212"))
                    && (this.calculationCore.calcMode != CalculationCoreBase.CalcMode.Mode_Statistics)
                    && (this.calculationCore.calcMode != CalculationCoreBase.CalcMode.Mode_Regression)) {
                activeEditor.setText(CTokenSet.forCoreType().lastAnswerName + "\u2212");
                activeEditor.selectRange(activeEditor.getSelectedText().length(), 0);
            }

            // While the core waits for a store target, any slider key not listed in hiddenLabels
            // moves the pager from page 2 back to page 1 with animation. On any other page nothing
            // changes.
            if ((this.calculationCore.pendingStore) && (this.slideKeyboard != null) && ((svButton != null) || (swButton != null))) {
                this.initHiddenLabels();
                if (hiddenLabels.get(handlerType) == null) {
                    ViewPager viewPager = (ViewPager)this.slideKeyboard.findViewById(R.id.viewPager);
                    TabFragmentAdapter panelAdapter = (TabFragmentAdapter)viewPager.getAdapter();
                    if (viewPager.getCurrentItem() == 2) {
                        viewPager.setCurrentItem(1, true);
                    }
                }
            }

            bypassFlag = false;
        }
        catch (Exception exa) {
        }
    }

    /**
     * Infinity core only. If history has focus, the selection is first parked past the last row.
     * The input formula is then copied into lastAnswer. If the keyboard is lifted it is lowered,
     * because toggleInputPanel with -1 and no force always takes its lowering path.
     */
    public void refreshLastAnswer(Object sender)
    {
        if (VersionControl.defaultCore == VersionControl.CoreType.CoreInfinity) {
            if (mainDisplay.historyView == this.focusedEditor) {
                MathTableView table = (MathTableView)this.focusedEditor;
                selectionRange = new MathTableView.CellPosition(0, table.getCellCount());
            }

            lastAnswer = activeEditor.getFormulaState().copyState();

            if (this.keyboardRaised) {
                this.toggleInputPanel(-1.0, false);
            }
        }
    }

    /**
     * Reads coefficients from eqnMatrix as real parts only, so imaginary parts are dropped, and
     * solves according to the mode. On success it fills three tables: the equations rebuilt from
     * the matrix, the determinants or the discriminant, and the labelled solutions. It then
     * positions the sections with guidelines and returns true. On failure, or for a mode other
     * than the four EQN modes, it shows a Math Error alert and returns false; the alert message is
     * empty for other modes.
     */
    public boolean solveAndShowEquations(MCObject.MCMatrix eqnMatrix, CalculationCoreBase.CalcMode mode)
    {
        CalculatorFragment window = (CalculatorFragment)this;

        ArrayList<MCObject> row = new ArrayList<MCObject>();

        ArrayList<String> fixedVars = new ArrayList<String>();
        ArrayList<String> equations = new ArrayList<String>();
        ArrayList<String> determinants = new ArrayList<String>();
        ArrayList<String> footers = new ArrayList<String>();
        ArrayList<String> results = new ArrayList<String>();

        EquationSolver.SolverState solvResult = null;
        boolean isInequality = false;

        String exceptionStatus = "";

        // Two unknowns: each matrix row holds the A, B and C of Ax + By = C, so the matrix must
        // have at least 2 rows and 3 columns.
        if (mode == CalculationCoreBase.CalcMode.Mode_UnkEQN2) {
            fixedVars.add("\u200Ax\u200A");
            fixedVars.add("\u200Ay\u200A");

            double[] binderA = new double[3];
            double[] binderB = new double[3];

            for (int i = 0; i < 3; i++) {
                MCObject valA = eqnMatrix.elementAtZeroBased(eqnMatrix.getElements(), 0, i);
                binderA[i] = valA.getComplex().getRealPart();

                MCObject valB = eqnMatrix.elementAtZeroBased(eqnMatrix.getElements(), 1, i);
                binderB[i] = valB.getComplex().getRealPart();
            }

            solvResult = EquationSolver.solveLinear2Full(binderA, binderB);
            // A null state or a resultType of 0 or less is reported as no unique solution, and no
            // result rows are built.
            if ((solvResult == null) || (solvResult.resultType <= 0)) {
                exceptionStatus = "The System of Linear Equations has NO Solution OR Infinitely Many Solutions";
            }
            else {
                footers.add("X = ");
                footers.add("Y = ");

                // Values are formatted with the current outputFormat, which the fraction button
                // toggles before it calls this method again.
                String valA = this.calculationCore.appendResult("", new Complex(solvResult.solution1, 0.0), this.outputFormat);
                String valB = this.calculationCore.appendResult("", new Complex(solvResult.solution2, 0.0), this.outputFormat);

                results.add(valA);
                results.add(valB);
            }
        }
        else if (mode == CalculationCoreBase.CalcMode.Mode_UnkEQN3) {
            fixedVars.add("\u200Ax\u200A");
            fixedVars.add("\u200Ay\u200A");
            fixedVars.add("\u200Az\u200A");

            double[] binderA = new double[4];
            double[] binderB = new double[4];
            double[] binderC = new double[4];

            for (int i = 0; i < 4; i++) {
                MCObject valA = eqnMatrix.elementAtZeroBased(eqnMatrix.getElements(), 0, i);
                binderA[i] = valA.getComplex().getRealPart();

                MCObject valB = eqnMatrix.elementAtZeroBased(eqnMatrix.getElements(), 1, i);
                binderB[i] = valB.getComplex().getRealPart();

                MCObject valC = eqnMatrix.elementAtZeroBased(eqnMatrix.getElements(), 2, i);
                binderC[i] = valC.getComplex().getRealPart();
            }

            solvResult = EquationSolver.solveLinear3Full(binderA, binderB, binderC);
            if ((solvResult == null) || (solvResult.resultType <= 0)) {
                exceptionStatus = "The System of Linear Equations has NO Solution OR Infinitely Many Solutions";
            }
            else {
                footers.add("X = ");
                footers.add("Y = ");
                footers.add("Z = ");

                String valA = this.calculationCore.appendResult("", new Complex(solvResult.solution1, 0.0), this.outputFormat);
                String valB = this.calculationCore.appendResult("", new Complex(solvResult.solution2, 0.0), this.outputFormat);
                String valC = this.calculationCore.appendResult("", new Complex(solvResult.solution3, 0.0), this.outputFormat);

                results.add(valA);
                results.add(valB);
                results.add(valC);
            }
        }
        else if (mode == CalculationCoreBase.CalcMode.Mode_DegEQN2) {
            // The constant term gets an empty label, so buildEquation receives exactly one label
            // per matrix column.
            fixedVars.add("\u200Ax\u200A\u00B2\u200A");
            fixedVars.add("\u200Ax\u200A");
            fixedVars.add("");

            MCObject valA = eqnMatrix.elementAtZeroBased(eqnMatrix.getElements(), 0, 0);
            double binderA = valA.getComplex().getRealPart();

            MCObject valB = eqnMatrix.elementAtZeroBased(eqnMatrix.getElements(), 0, 1);
            double binderB = valB.getComplex().getRealPart();

            MCObject valC = eqnMatrix.elementAtZeroBased(eqnMatrix.getElements(), 0, 2);
            double binderC = valC.getComplex().getRealPart();

            // For the quadratic, root1 with root4 and root2 with root5 are read as the real and
            // imaginary parts of the two roots.
            solvResult = EquationSolver.solveQuadraticFull(binderA, binderB, binderC);
            if ((solvResult == null) || (solvResult.resultType <= 0)) {
                exceptionStatus = "Please check the A B C of Your Equation !";
            }
            else {
                footers.add("X\u2081 = ");
                footers.add("X\u2082 = ");

                String valA2 = this.calculationCore.appendResult("", new Complex(solvResult.root1, solvResult.root4), this.outputFormat);
                String valB2 = this.calculationCore.appendResult("", new Complex(solvResult.root2, solvResult.root5), this.outputFormat);

                results.add(valA2);
                results.add(valB2);
            }

            // Both polynomial modes pass true to buildEquation; the linear systems pass false.
            isInequality = true;
        }
        else if (mode == CalculationCoreBase.CalcMode.Mode_DegEQN3) {
            fixedVars.add("\u200Ax\u200A\u00B3\u200A");
            fixedVars.add("\u200Ax\u200A\u00B2\u200A");
            fixedVars.add("\u200Ax\u200A");
            fixedVars.add("");

            MCObject valA = eqnMatrix.elementAtZeroBased(eqnMatrix.getElements(), 0, 0);
            double binderA = valA.getComplex().getRealPart();

            MCObject valB = eqnMatrix.elementAtZeroBased(eqnMatrix.getElements(), 0, 1);
            double binderB = valB.getComplex().getRealPart();

            MCObject valC = eqnMatrix.elementAtZeroBased(eqnMatrix.getElements(), 0, 2);
            double binderC = valC.getComplex().getRealPart();

            MCObject valD = eqnMatrix.elementAtZeroBased(eqnMatrix.getElements(), 0, 3);
            double binderD = valD.getComplex().getRealPart();

            solvResult = EquationSolver.solveCubicFull(binderA, binderB, binderC, binderD);
            if ((solvResult == null) || (solvResult.resultType <= 0)) {
                exceptionStatus = "Please check the A B C D of Your Equation !";
            }
            else {
                footers.add("X\u2081 = ");
                footers.add("X\u2082 = ");
                footers.add("X\u2083 = ");

                // The cubic's first root is always built as a real number, while the other two
                // take root5 and root6 as their imaginary parts.
                String valA2 = this.calculationCore.appendResult("", new Complex(solvResult.root1, 0.0), this.outputFormat);
                String valB2 = this.calculationCore.appendResult("", new Complex(solvResult.root2, solvResult.root5), this.outputFormat);
                String valC2 = this.calculationCore.appendResult("", new Complex(solvResult.root3, solvResult.root6), this.outputFormat);

                results.add(valA2);
                results.add(valB2);
                results.add(valC2);
            }

            isInequality = true;
        }

        // Linear systems list D, Dx, Dy and, for three unknowns, Dz, taken from det1 to det4.
        // Polynomials list the discriminant instead. appendResult puts each prefix text in front
        // of the formatted number.
        if ((solvResult != null) && (solvResult.resultType > 0)) {
            if ((mode == CalculationCoreBase.CalcMode.Mode_UnkEQN2) || (mode == CalculationCoreBase.CalcMode.Mode_UnkEQN3)) {
                determinants.add(this.calculationCore.appendResult("D   = ", new Complex(solvResult.det1, 0.0), this.outputFormat));
                determinants.add(this.calculationCore.appendResult("Dx = ", new Complex(solvResult.det2, 0.0), this.outputFormat));
                determinants.add(this.calculationCore.appendResult("Dy = ", new Complex(solvResult.det3, 0.0), this.outputFormat));
            }

            if (mode == CalculationCoreBase.CalcMode.Mode_UnkEQN3) {
                determinants.add(this.calculationCore.appendResult("Dz = ", new Complex(solvResult.det4, 0.0), this.outputFormat));
            }

            if ((mode == CalculationCoreBase.CalcMode.Mode_DegEQN2) || (mode == CalculationCoreBase.CalcMode.Mode_DegEQN3)) {
                determinants.add(this.calculationCore.appendResult("Delta = ", new Complex(solvResult.discriminant, 0.0), this.outputFormat));
            }

            // row is cleared for each matrix row, so each buildEquation call receives only that
            // row's coefficients, in column order.
            for (int i = 0; i < eqnMatrix.getRowCount(); i++) {
                row.clear();

                for (int j = 0; j < eqnMatrix.getColCount(); j++) {
                    row.add(eqnMatrix.elementAtZeroBased(eqnMatrix.getElements(), i, j));
                }

                equations.add(this.calculationCore.buildEquation(row, fixedVars, this.outputFormat, isInequality));
            }

            // Stored so that saveResultToVariable reads the same solution that the tables display,
            // including after the fraction toggle re-solves.
            this.equationResult = solvResult;
            this.equationMode = mode;

            // Each table is cleared and restyled before it is refilled, so re-running this method
            // (for example from the fraction button) replaces rows instead of appending them.
            eqnResultView.equationTable.clearCells();
            styleTable(eqnResultView.equationTable);

            int color = eqnResultView.equationTable.textColor;

            for (int i = 0; i < equations.size(); i++) {
                EditableMathString estring = new EditableMathString(equations.get(i));
                estring.layoutTokens();

                MathTableView.MathCellRecord line = MathTableView.MathCellRecord.create(
                        null,
                        "",
                        estring,
                        null,
                        GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint,
                        null,
                        false);

                eqnResultView.equationTable.addCell(line, false);
                // Row header and text colours follow the text colour that styleTable has just set
                // on the table.
                eqnResultView.equationTable.getLastCell().HeaderColor = color;
                eqnResultView.equationTable.getLastCell().TextColor = color;
            }

            eqnResultView.equationTable.refreshAdapter();

            eqnResultView.determinantTable.clearCells();
            styleTable(eqnResultView.determinantTable);

            color = eqnResultView.determinantTable.textColor;

            for (int i = 0; i < determinants.size(); i++) {
                EditableMathString estring = new EditableMathString(determinants.get(i));
                estring.layoutTokens();

                MathTableView.MathCellRecord line = MathTableView.MathCellRecord.create(
                        null,
                        "",
                        estring,
                        null,
                        GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint,
                        null,
                        false);

                eqnResultView.determinantTable.addCell(line, false);
                eqnResultView.determinantTable.getLastCell().HeaderColor = color;
                eqnResultView.determinantTable.getLastCell().TextColor = color;
            }

            eqnResultView.determinantTable.refreshAdapter();

            eqnResultView.solutionTable.clearCells();
            styleTable(eqnResultView.solutionTable);

            color = eqnResultView.solutionTable.textColor;

            for (int i = 0; i < results.size(); i++) {
                EditableMathString estring = new EditableMathString(results.get(i));
                estring.layoutTokens();

                // Solution rows carry their footer label, such as X = or X₁ =, as header text.
                // footers and results are filled together, so index i is valid in both lists.
                MathTableView.MathCellRecord line = MathTableView.MathCellRecord.create(
                        null,
                        footers.get(i),
                        estring,
                        null,
                        GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint,
                        null,
                        false);

                eqnResultView.solutionTable.addCell(line, false);
                eqnResultView.solutionTable.getLastCell().HeaderColor = color;
                eqnResultView.solutionTable.getLastCell().TextColor = color;
            }

            eqnResultView.solutionTable.refreshAdapter();

            // Row heights are kept per section so the overflow pass below can subtract the height
            // of a section's last row.
            ArrayList<Double> cellHeightA = new ArrayList<Double>();
            ArrayList<Double> cellHeightB = new ArrayList<Double>();
            ArrayList<Double> cellHeightC = new ArrayList<Double>();

            // Each section starts 40 dp below the running total. equationGuide sits after 40 dp
            // plus all equation rows, and determinantGuide sits another 40 dp plus the determinant
            // rows further down. Example: with 40 dp equal to 100 px and two 50 px equation rows,
            // equationGuide is placed at 200 px.
            float optimalContentHeight = ViewUtils.dpToPx(40.0f);

            for (int i = 0; i < eqnResultView.equationTable.getCellCount(); i++) {
                double perfectSize = eqnResultView.equationTable.measureCellHeight(i);
                cellHeightA.add(Double.valueOf(perfectSize));
                optimalContentHeight = (float)(optimalContentHeight + perfectSize);
            }

            if (eqnResultView.equationGuide != null) {
                // Setting the percent to -1 turns off percentage positioning, so the begin offset
                // set next is the one that applies.
                eqnResultView.equationGuide.setGuidelinePercent(-1.0f);
                eqnResultView.equationGuide.setGuidelineBegin((int)optimalContentHeight);
            }

            optimalContentHeight = optimalContentHeight + ViewUtils.dpToPx(40.0f);

            for (int i = 0; i < eqnResultView.determinantTable.getCellCount(); i++) {
                double perfectSize = eqnResultView.determinantTable.measureCellHeight(i);
                cellHeightB.add(Double.valueOf(perfectSize));
                optimalContentHeight = (float)(optimalContentHeight + perfectSize);
            }

            if (eqnResultView.determinantGuide != null) {
                eqnResultView.determinantGuide.setGuidelinePercent(-1.0f);
                eqnResultView.determinantGuide.setGuidelineBegin((int)optimalContentHeight);
            }

            optimalContentHeight = optimalContentHeight + ViewUtils.dpToPx(40.0f);

            for (int i = 0; i < eqnResultView.solutionTable.getCellCount(); i++) {
                double perfectSize = eqnResultView.solutionTable.measureCellHeight(i);
                cellHeightC.add(Double.valueOf(perfectSize));
                optimalContentHeight = (float)(optimalContentHeight + perfectSize);
            }

            // Shrink the upper sections until the whole result fits above the keyboard
            try {
                // While the total is taller than the view less 95 dp, up to two passes each remove
                // the last determinant row's height from determinantGuide and from the total. If
                // the list is already empty, get throws and the catch ends all shrinking.
                for (int i = 0; i < 2; i++) {
                    if (optimalContentHeight > (calculatorView.getHeight() - ViewUtils.dpToPx(95.0f))) {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)eqnResultView.determinantGuide.getLayoutParams();
                        layoutParams.guideBegin = (int)(layoutParams.guideBegin - cellHeightB.get(cellHeightB.size() - 1));
                        eqnResultView.determinantGuide.setLayoutParams(layoutParams);

                        optimalContentHeight = (float)(optimalContentHeight - cellHeightB.get(cellHeightB.size() - 1));
                        cellHeightB.remove(cellHeightB.size() - 1);
                    }
                }

                // Next, one equation row's height comes off both guides, because the determinant
                // section starts below the equation section and has to move up with it.
                if (optimalContentHeight > (calculatorView.getHeight() - ViewUtils.dpToPx(95.0f))) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)eqnResultView.equationGuide.getLayoutParams();
                    layoutParams.guideBegin = (int)(layoutParams.guideBegin - cellHeightA.get(cellHeightA.size() - 1));
                    eqnResultView.equationGuide.setLayoutParams(layoutParams);

                    layoutParams = (ConstraintLayout.LayoutParams)eqnResultView.determinantGuide.getLayoutParams();
                    layoutParams.guideBegin = (int)(layoutParams.guideBegin - cellHeightA.get(cellHeightA.size() - 1));
                    eqnResultView.determinantGuide.setLayoutParams(layoutParams);

                    optimalContentHeight = (float)(optimalContentHeight - cellHeightA.get(cellHeightA.size() - 1));
                    cellHeightA.remove(cellHeightA.size() - 1);
                }

                // If the content still overflows, both guides move up a further 5 dp. The total is
                // not updated after this last step.
                if (optimalContentHeight > (calculatorView.getHeight() - ViewUtils.dpToPx(95.0f))) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)eqnResultView.equationGuide.getLayoutParams();
                    layoutParams.guideBegin = (int)(layoutParams.guideBegin - ViewUtils.dpToPx(5.0f));
                    eqnResultView.equationGuide.setLayoutParams(layoutParams);

                    layoutParams = (ConstraintLayout.LayoutParams)eqnResultView.determinantGuide.getLayoutParams();
                    layoutParams.guideBegin = (int)(layoutParams.guideBegin - ViewUtils.dpToPx(5.0f));
                    eqnResultView.determinantGuide.setLayoutParams(layoutParams);
                }
            }
            catch (Exception exa) {
            }

            return true;
        }

        // Reached when solving failed or when the mode matched none of the branches above.
        window.showAlertOnMainThread("Math Error", exceptionStatus);
        return false;
    }

    /**
     * Inflates the result view once and wires its row save buttons. Every call then rebinds the
     * fraction button to this matrix and mode and solves. The view is shown only if solving
     * succeeded, so a failed solve leaves the previous display as it was.
     */
    public void showEquationResult(final MCObject.MCMatrix eqnMatrix, final CalculationCoreBase.CalcMode mode)
    {
        if (this.eqnResultView == null) {
            this.eqnResultView = (EQNResultView)(LayoutInflater.from(getContext()).inflate(R.layout.equation_result, null));
            calculatorView.equationResult = this.eqnResultView;

            // List rows are recycled, so each layout pass rebinds the save button of every visible
            // row. The row's mathView.extraFlags (its row) decides which value saveResultToVariable stores.
            this.eqnResultView.solutionTable.getListView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB)
                {
                    for (int i = 0; i < CalculatorScreen.this.eqnResultView.solutionTable.getListView().getChildCount(); i++) {
                        try {
                            View childView = CalculatorScreen.this.eqnResultView.solutionTable.getListView().getChildAt(i);
                            if (childView instanceof MathTableView.MathTableCellView) {
                                MathTableView.MathTableCellView dataView = (MathTableView.MathTableCellView)childView;
                                final GMathView mathView = (GMathView)(dataView.findViewById(R.id.MathView));
                                ImageButton fieldButton = (ImageButton)(dataView.findViewById(R.id.ButSave));
                                fieldButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View self)
                                    {
                                        CalculatorScreen.this.saveResultToVariable(mathView.extraFlags);
                                    }

                                });
                            }
                        }
                        catch (Exception exa) {
                        }
                    }
                }

            });

            this.eqnResultView.equationTable.interactive = true;
            this.eqnResultView.determinantTable.interactive = true;
            this.eqnResultView.solutionTable.interactive = true;
        }

        // Rebound on every call so the listener always holds the latest matrix and mode. It
        // switches outputFormat between fractions and none and then re-solves, which rewrites all
        // three tables.
        this.eqnResultView.fractionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View self)
            {
                if (CalculatorScreen.this.outputFormat != CTokenSet.CTokenDesc.CTk_FO_ToFrac) {
                    CalculatorScreen.this.outputFormat = CTokenSet.CTokenDesc.CTk_FO_ToFrac;
                }
                else {
                    CalculatorScreen.this.outputFormat = CTokenSet.CTokenDesc.CTk_None;
                }

                CalculatorScreen.this.solveAndShowEquations(eqnMatrix, mode);
            }

        });

        if (!solveAndShowEquations(eqnMatrix, mode)) {
            return;
        }

        // The tables are refreshed again once the view has been shown.
        this.eqnResultView.show(calculatorView);
        this.eqnResultView.equationTable.refreshAdapter();
        this.eqnResultView.determinantTable.refreshAdapter();
        this.eqnResultView.solutionTable.refreshAdapter();
    }

    /**
     * Output format for equation results, either CTk_None or CTk_FO_ToFrac. The result view's
     * fraction button switches between the two.
     */
    public CTokenSet.CTokenDesc outputFormat = CTokenSet.CTokenDesc.CTk_None;

    /**
     * Last successful solver state. saveResultToVariable returns early while it is null.
     */
    public EquationSolver.SolverState equationResult;

    /**
     * Mode that equationResult was solved in.
     */
    public CalculationCoreBase.CalcMode equationMode;

    /**
     * Saves one solved value into x, y or z and shows a toast. For linear systems idx 0, 1 and 2
     * go to x, y and z; for the polynomials every root goes to x. An index the solved mode lacks
     * stores nothing.
     */
    public void saveResultToVariable(int idx)
    {
        if (this.equationResult == null) {
            return;
        }

        // The mode is the one equationResult was solved in, kept alongside it.
        CalculationCoreBase.CalcMode mode = this.equationMode;

        Complex value = null;
        String name = "\u200Ax\u200A";

        if ((mode == CalculationCoreBase.CalcMode.Mode_UnkEQN2) || (mode == CalculationCoreBase.CalcMode.Mode_UnkEQN3)) {
            if (idx == 0) {
                value = new Complex(this.equationResult.solution1, 0.0);
            }
            else if (idx == 1) {
                value = new Complex(this.equationResult.solution2, 0.0);
                name = "\u200Ay\u200A";
            }
        }

        if ((mode == CalculationCoreBase.CalcMode.Mode_UnkEQN3) && (idx == 2)) {
            value = new Complex(this.equationResult.solution3, 0.0);
            name = "\u200Az\u200A";
        }

        if ((mode == CalculationCoreBase.CalcMode.Mode_DegEQN2) || (mode == CalculationCoreBase.CalcMode.Mode_DegEQN3)) {
            if (idx == 0) {
                // A quadratic's first root may be complex; a cubic's first root is real
                value = new Complex(this.equationResult.root1, (mode == CalculationCoreBase.CalcMode.Mode_DegEQN2) ? this.equationResult.root4 : 0.0);
            }
            else if (idx == 1) {
                value = new Complex(this.equationResult.root2, this.equationResult.root5);
            }
        }

        if ((mode == CalculationCoreBase.CalcMode.Mode_DegEQN3) && (idx == 2)) {
            value = new Complex(this.equationResult.root3, this.equationResult.root6);
        }

        if (value == null) {
            return;
        }

        // The toast shows the value in the current outputFormat and the variable name in upper
        // case, with its padding kept.
        String promptText = localize("The Value ") + this.calculationCore.appendResult("", value, this.outputFormat) + localize(" was saved to Variable ") + name.toUpperCase();

        try {
            // If getVariable returns null, the call throws inside the try, so nothing is stored
            // and no toast appears.
            this.calculationCore.getVariable(name).setValue(MCObject.fromComplex(value));
            Toast.makeText(this.getContext(), promptText, Toast.LENGTH_SHORT).show();
        }
        catch (Exception exa) {
        }
    }

    /**
     * Stores a result into a variable and returns 1, or 0 when nothing was stored. With no result
     * given, it takes the newest history row that has one and, on success, relabels that row's
     * header with the target. M+ and M– add the result to M or subtract it from M, and leave M
     * unchanged if the operation reports an error. Any other name receives the value directly and
     * gets a pointer mark after it in the header.
     */
    public int storeResultInVariable(CObject.ResultValue result, MathTableView displayTable, String newValue)
    {
        MathTableView.MathCellRecord record = null;

        if ((result == null) && (displayTable != null)) {
            // Scans from the newest row. When a result was passed in, this loop is skipped and
            // record stays null, so no header is changed.
            for (int i = displayTable.getCellCount() - 1; i >= 0; i--) {
                record = displayTable.getCell(i);
                if (record.Result != null) {
                    result = record.Result;
                    break;
                }
            }
        }

        if (result == null) {
            return 0;
        }

        String title;
        if ((newValue != null) && (newValue.equals("\u200AM+\u200A"))) {
            CObject.Variable vA = this.calculationCore.getVariable("\u200AM\u200A");
            if (vA == null) {
                return 0;
            }

            // Example: with M = 5 and a result of 3, M+ gives M = 8 and M– gives M = 5 − 3 = 2.
            MCObject newCore = MathOperations.addOperator.apply(vA.getValue(), result.getValue());
            if (newCore.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                return 0;
            }

            vA.setValue(newCore);
            title = newValue + "  ";
        }
        else if ((newValue != null) && (newValue.equals("\u200AM\u2013\u200A"))) {
            CObject.Variable vA = this.calculationCore.getVariable("\u200AM\u200A");
            if (vA == null) {
                return 0;
            }

            MCObject newCore = MathOperations.subtractOperator.apply(vA.getValue(), result.getValue());
            if (newCore.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                return 0;
            }

            vA.setValue(newCore);
            title = newValue + "  ";
        }
        else {
            CObject.Variable vA = this.calculationCore.getVariable(newValue);
            if (vA == null) {
                return 0;
            }

            vA.setValue(result.getValue());
            title = newValue + "\u25C2  ";
        }

        if (record != null) {
            record.Header = title;
        }

        return 1;
    }

    /**
     * Post-processes a result according to userData. It converts history in Base mode, stores into
     * AssignedVar, feeds the STAT grid and opens the number box. The return value counts what
     * happened: 1 for a successful store, plus 1 when the STAT Editor entry was handled without an
     * exception, including the case where a non-real error was shown.
     */
    public int handleResultActions(CObject.ResultValue result, MathTableView displayTable, HashMap<String, Object> userData)
    {
        // In Base mode the newest history rows are reformatted into the current default base
        // first, even when userData is null.
        if (this.calculationCore.calcMode == CalculationCoreBase.CalcMode.Mode_Base) {
            this.convertHistoryBase(CalculationCoreBase.ParseOptions.defaultDesc, true);
        }

        if ((userData == null) || ((result == null) && (displayTable == null))) {
            return 0;
        }

        int count;

        try {
            // A value under AssignedVar that is not a String fails the cast, and the catch counts
            // that as no store.
            String newValue = (String)(userData.get("AssignedVar"));
            if ((newValue != null) && (newValue.length() > 0)) {
                count = storeResultInVariable(result, displayTable, newValue);
            }
            else {
                count = 0;
            }
        }
        catch (Exception exa) {
            count = 0;
        }

        try {
            CalculatorFragment window = (CalculatorFragment)this;

            if (userData.get("STAT Editor") != null) {
                MathEditorView statView = (MathEditorView)(userData.get("STAT Editor"));

                // The result is taken from userData when none was passed in. If it is still null,
                // the next line throws and the rest of this block is skipped.
                if (result == null) {
                    result = (CObject.ResultValue)(userData.get("Result"));
                }

                // Only real values go into the grid; a complex value shows a nonreal answer error
                // instead.
                if ((result.getValue() != null) && (result.getValue().isReal())) {
                    // The selection is read before applyResult, so the Regression branch can move
                    // on from the cell that was just edited. With no selection, the first cell is
                    // assumed.
                    MathGridView.CellPosition cPos = statView.gridView.getSelectedPosition();
                    if (cPos == null) {
                        cPos = new MathGridView.CellPosition(0, 0, 0);
                    }

                    statView.applyResult(result, true);

                    Object mode = userData.get("Mode");
                    statView.gridView.getSelectedPosition();

                    // Statistics: L₁ holds the values and L₂ their frequencies. After L₂ is padded
                    // to L₁'s length, the one-variable statistics command is run again so the
                    // summary matches the grid.
                    if (mode == CalculationCoreBase.CalcMode.Mode_Statistics) {
                        CObject.Variable V1 = (CObject.Variable)((ArrayList)statView.getDisplayObject()).get(0);
                        CObject.Variable V2 = (CObject.Variable)((ArrayList)statView.getDisplayObject()).get(1);

                        MCObject.MCList l1 = (MCObject.MCList)(V1.getValue());
                        MCObject.MCList l2 = (MCObject.MCList)(V2.getValue());

                        // Default frequency of new values is 1
                        while (l2.getList().size() < l1.getList().size()) {
                            l2.getList().add(MCObject.fromDouble(1.0));
                        }

                        MutableInt rs = new MutableInt(0);
                        window.calculate(new EditableMathString("Infinity 1V Stats L\u2081,L\u2082"), rs, false);
                    }
                    else if (mode == CalculationCoreBase.CalcMode.Mode_Regression) {
                        CObject.Variable V1 = (CObject.Variable)((ArrayList)statView.getDisplayObject()).get(0);
                        CObject.Variable V2 = (CObject.Variable)((ArrayList)statView.getDisplayObject()).get(1);
                        CObject.Variable V3 = (CObject.Variable)((ArrayList)statView.getDisplayObject()).get(2);

                        MCObject.MCList l1 = (MCObject.MCList)(V1.getValue());
                        MCObject.MCList l2 = (MCObject.MCList)(V2.getValue());
                        MCObject.MCList l3 = (MCObject.MCList)(V3.getValue());

                        // Regression: the frequency list, the third one, is padded to the longer
                        // of X and Y. Example: with 4 X values, 3 Y values and 2 frequencies, two
                        // 1s are added and the frequency list reaches length 4.
                        while (l3.getList().size() < l1.getList().size()) {
                            l3.getList().add(MCObject.fromDouble(1.0));
                        }

                        while (l3.getList().size() < l2.getList().size()) {
                            l3.getList().add(MCObject.fromDouble(1.0));
                        }

                        // Entry moves across the grid: after the X column it selects the Y cell of
                        // the same row, and after the Y column it selects the X cell of the next
                        // row. Any other column keeps its selection.
                        if (cPos != null) {
                            if (cPos.getColumn() == 0) {
                                statView.gridView.selectPosition(new MathGridView.CellPosition(cPos.column, cPos.getRow(), cPos.getColumn() + 1));
                            }
                            else if (cPos.getColumn() == 1) {
                                statView.gridView.selectPosition(new MathGridView.CellPosition(cPos.column, cPos.getRow() + 1, 0));
                            }
                        }

                        this.showStatSummary();
                    }
                }
                else {
                    window.showAlertOnMainThread(
                            "ERROR",
                            TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_NONREAL_ANS));
                }

                // Counted even when the non-real error was shown instead of writing to the grid.
                count++;
            }
        }
        catch (Exception exa) {
        }

        try {
            CalculatorFragment window = (CalculatorFragment)this;

            // Num Box: a real result opens the number conversion pad with its real part; anything
            // else shows a nonreal answer error.
            if (userData.get("Num Box") != null) {
                if (result == null) {
                    result = (CObject.ResultValue)(userData.get("Result"));
                }

                if ((result != null) && (result.getValue() != null) && (result.getValue().isReal())) {
                    this.showNumberEntry(result.getValue().Number.getRealPart());
                }
                else {
                    window.showAlertOnMainThread(
                            "ERROR",
                            TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_NONREAL_ANS));
                }
            }
        }
        catch (Exception exa) {
        }

        return count;
    }

    /**
     * Reformats history results into the base given by descAs. Only base tokens from BIN to HEX in
     * enum order are accepted; null or any other token returns at once. It works only while
     * history has focus. With onlyLastEntry the loop starts two rows from the end, so it covers
     * the newest entry and its result row.
     */
    public void convertHistoryBase(CTokenSet.CTokenDesc descAs, boolean onlyLastEntry)
    {
        if ((descAs == null) || (descAs.ordinal() < CTokenSet.CTokenDesc.CTk_Base_BIN.ordinal()) || (descAs.ordinal() > CTokenSet.CTokenDesc.CTk_Base_HEX.ordinal())) {
            return;
        }

        try {
            if (mainDisplay.historyView == this.focusedEditor) {
                MathTableView table = (MathTableView)this.focusedEditor;
                int start = 0;
                if (onlyLastEntry) {
                    start = table.getCellCount() - 2;
                }

                // The output format is found by offset: descAs minus BIN, added to ToBase02. BIN
                // gives ToBase02 itself, and a token k places after BIN gives the format k places
                // after ToBase02. Both enums must therefore list the bases in the same order.
                for (int i = start; i < table.getCellCount(); i++) {
                    MathTableView.MathCellRecord rec = table.getCell(i);

                    if ((rec == null) || (rec.Result == null)) {
                        continue;
                    }

                    // Map the base token onto the matching "convert to base" output format
                    rec.Result.desc = CTokenSet.CTokenDesc.fromIndex(
                            descAs.ordinal()
                            - CTokenSet.CTokenDesc.CTk_Base_BIN.ordinal()
                            + CTokenSet.CTokenDesc.CTk_FO_ToBase02.ordinal());
                    // formatResult rebuilds Result.label from the new desc. The label is then
                    // copied into the row's math string so the table shows the converted text.
                    this.calculationCore.formatResult(rec.Result);

                    if (rec.MathString != null) {
                        rec.MathString.getText().equals(rec.Result.label);
                        rec.MathString.setText(rec.Result.label);
                    }
                }

                table.refreshAfterChange(0);
            }
        }
        catch (Exception exa) {
        }
    }

    /**
     * Lowers the keyboard to make room for history. It lifts when forced, or when the keyboard is
     * at rest and infinityPos is zero or more. The lift is the first one, in trigKeyIds order, for
     * which inputHeight plus the lift minus 3 dp reaches infinityPos; if none does, the last key
     * found is used. All other calls take the lowering path.
     */
    public void toggleInputPanel(double infinityPos, boolean forceOn)
    {
        if (this.slideKeyboard == null) {
            return;
        }

        try {
            if (forceOn || ((this.slideKeyboard.getTranslationY() <= 1.0f) && (infinityPos >= 0.0))) {
                Fragment panelFragment = ((TabFragmentAdapter)((ViewPager)this.slideKeyboard.findViewById(R.id.viewPager)).getAdapter()).getItem(1);

                View key1 = panelFragment.getView().findViewById(R.id.key1);
                View key6 = panelFragment.getView().findViewById(R.id.key6);

                ((ViewGroup)this.slideKeyboard.getParent()).setClipChildren(true);
                ViewUtils.offsetPointBetweenViews(new Point(0, key6.getHeight()), key6, this.calculatorView);
                Point referredOrigin = ViewUtils.offsetPointBetweenViews(new Point(0, 0), key1, this.calculatorView);

                // Lower the keyboard row by row until the requested height is free
                double infinityHeight = 0.0;
                for (int i = 0; i < trigKeyIds.length; i++) {
                    View trigView = panelFragment.getView().findViewById(trigKeyIds[i]);
                    if (trigView != null) {
                        Point referredPt = ViewUtils.offsetPointBetweenViews(new Point(0, trigView.getHeight()), trigView, this.calculatorView);
                        infinityHeight = calculatorView.getHeight() - referredPt.y;

                        // Example: an inputHeight of 300 px, a candidate lift of 200 px and 3 dp
                        // equal to 8 px give 492. A request of 450 stops here, while 500 moves on
                        // to the next key.
                        if ((this.mainDisplay.inputHeight + infinityHeight - ViewUtils.dpToPx(3.0f)) >= infinityPos) {
                            break;
                        }
                    }
                }

                // keyboardRaised is set only when a lift of more than 1 px was found; otherwise it
                // keeps its previous value.
                if (infinityHeight > 1.0) {
                    this.keyboardRaised = true;
                }

                float baseAdjust = this.slideKeyboard.getTranslationY();
                // The lift is added to the current translation, so a forced call while already
                // moved pushes the keyboard further down.
                this.slideKeyboard.animate().setDuration(250L).translationY((int)(baseAdjust + infinityHeight));

                // keyboardTop becomes the fraction of the view height at which page 1's first key
                // will sit after the move.
                this.calculatorView.keyboardTop = (referredOrigin.y + infinityHeight) / calculatorView.getHeight();
                this.calculatorView.animateRelayout(255);

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    // Runs every 20 ms until 280 ms have passed. Each run scrolls history by a
                    // twelfth of the view height and then jumps to the last row.
                    int elapsed = 0;

                    @Override
                    public void run()
                    {
                        ((CalculatorFragment)CalculatorScreen.this).scrollTable(CalculatorScreen.this.mainDisplay.historyView, (float)(CalculatorScreen.this.calculatorView.getHeight() / 12));
                        this.elapsed += 20;
                        if (this.elapsed < 280) {
                            handler.postDelayed(this, 20L);
                        }
                        CalculatorScreen.this.mainDisplay.historyView.scrollToLastRow(Integer.valueOf(1));
                    }

                }, 20L);

                // While the keyboard is lifted, key10 on page 1 shows the format-cycle face, which
                // registerCommandsAlt maps to cycleResultFormat. restoreTrigKey puts the saved
                // face back when the keyboard is lowered.
                View shiftKey = this.slideKeyboard.findPageView(1, R.id.key10);
                if (shiftKey instanceof ButtonSliderExView) {
                    ButtonSliderExView shiftSlider = (ButtonSliderExView)shiftKey;
                    shiftSlider.setData("#\u21CB\u00BD", null, null, null, shiftSlider.getImageBGDrawable(), "1", shiftSlider.getShift());
                    return;
                }

                if (shiftKey instanceof ButtonSliderWhiteExView) {
                    ButtonSliderWhiteExView shiftSlider = (ButtonSliderWhiteExView)shiftKey;
                    shiftSlider.setData("#\u21CB\u00BD", null, null, null, shiftSlider.getImageBGDrawable(), "1", shiftSlider.getShift());
                }
                return;
            }

            // Lowering path: keyboardRaised is cleared even when the keyboard is already at rest,
            // and in that case the method returns without animating.
            this.keyboardRaised = false;

            if (this.slideKeyboard.getTranslationY() <= 1.0f) {
                return;
            }

            this.slideKeyboard.animate().setDuration(250L).translationY(0.0f);

            this.calculatorView.keyboardTop = 0.0;
            this.calculatorView.animateRelayout(255);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                int elapsed = 0;

                @Override
                public void run()
                {
                    // Every 30 ms until 270 ms have passed, the input height is capped at
                    // scaleFactor of the display height and converted to the percent the display
                    // uses. Example: a 1000 px display, scaleFactor 0.4 and a 500 px input give
                    // 400 px and a percent of 1 − 0.4 = 0.6.
                    CalculatorScreen.this.mainDisplay.inputHeight = (float)Math.min(CalculatorScreen.this.mainDisplay.inputHeight, CalculatorScreen.this.scaleFactor * CalculatorScreen.this.mainDisplay.getHeight());
                    CalculatorScreen.this.mainDisplay.setInputHeightPercent((float)(1.0 - CalculatorScreen.this.mainDisplay.inputHeight / CalculatorScreen.this.mainDisplay.getHeight()));
                    CalculatorScreen.this.mainDisplay.updateLayout();

                    this.elapsed += 30;
                    if (this.elapsed < 270) {
                        handler.postDelayed(this, 30L);
                    }
                }

            }, 30L);

            this.restoreTrigKey();
        }
        catch (Exception exa) {
        }
    }

    /**
     * Set when toggleInputPanel lifts the keyboard and cleared on both lowering paths.
     * refreshLastAnswer reads it to decide whether to lower.
     */
    public boolean keyboardRaised;

    /**
     * Restores key10's default face on page 1 from the snapshot. Nothing happens until
     * applyModeKeys has taken the snapshot.
     */
    public void restoreTrigKey()
    {
        if (this.primaryKeyStates == null) {
            return;
        }

        KeyState panelState = this.primaryKeyStates.get(R.id.key10);
        if (panelState == null) {
            return;
        }

        panelState.applyToView(this.slideKeyboard.findPageView(1, R.id.key10));
    }

    /**
     * Sets every statistics result variable that exists in the core to zero and clears the Y₉
     * function. It then runs two-variable stats on L₃ to L₅, followed by the selected regression
     * with Y₉ as its last argument. Any exception stops the sequence quietly.
     */
    public void showStatSummary()
    {
        try {
            for (int i = 0; i < statLabels.length; i++) {
                CObject.Variable varObj = this.calculationCore.getVariable(statLabels[i]);
                if (varObj != null) {
                    varObj.setValue(MCObject.fromDouble(0.0));
                }
            }

            this.calculationCore.defineFunction("", "Y\u2089", (ArrayList)null);
            CalculatorFragment window = (CalculatorFragment)this;
            MutableInt rs = new MutableInt(0);
            window.calculate(new EditableMathString("\u200A2-Var Stats L\u2083,L\u2084,L\u2085"), rs, false);
            // regressionIndex modulo the number of names picks the regression. The name already
            // ends in a space, so the list arguments follow directly.
            window.calculate(new EditableMathString(this.regressionNames[this.regressionIndex % this.regressionNames.length] + "L\u2083,L\u2084,L\u2085,Y\u2089"), rs, false);
        }
        catch (Exception exa) {
        }
    }

    /**
     * With input present, it checks that the text tokenizes, defines functionName over x, and
     * returns true. F₂ also takes y, and F₃ takes both y and z, when the text uses them. Without
     * input, an existing definition is cleared and reported, and an empty one gets a hint naming
     * the F(X) or GRAPH key. Those paths return false.
     */
    public boolean assignFunction(MathEditable editor, String functionName, boolean fromGraph)
    {
        CalculatorFragment window = (CalculatorFragment)this;

        if ((editor.getSelectedText() != null) && (editor.getSelectedText().length() > 0)) {
            String expression = editor.getSelectedText();
            CObject.ParseResult parsed = this.calculationCore.tokenize(new CObject.Editor(expression), (CalculationCoreBase.ParseOptions)null);
            if (parsed.errorState.error != CUtility.ErrorCondition.TI_SUCCESS) {
                window.showAlertOnMainThread("ERROR", TokenEvaluator.errorToString(parsed.errorState.error));
                return false;
            }

            ArrayList<CObject.Variable> arguments = new ArrayList<CObject.Variable>();
            arguments.add(this.calculationCore.getVariable("\u200Ax\u200A"));
            // Checks use the padded variable tokens. Example: F₂ with x + y gets (x, y), F₂ with
            // 2x gets only x, and F₃ with only y still gets (x, y, z).
            if (functionName.equals("F\u2082") && expression.contains("\u200Ay\u200A")) {
                arguments.add(this.calculationCore.getVariable("\u200Ay\u200A"));
            }
            else if (functionName.equals("F\u2083") && (expression.contains("\u200Ay\u200A") || expression.contains("\u200Az\u200A"))) {
                arguments.add(this.calculationCore.getVariable("\u200Ay\u200A"));
                arguments.add(this.calculationCore.getVariable("\u200Az\u200A"));
            }

            this.calculationCore.defineFunction(expression, functionName, arguments);

            if (!fromGraph && (mainDisplay.graphPreview != null)) {
                Toast.makeText(this.getContext(), functionName, Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        String existing = this.calculationCore.getExpression(functionName);
        if ((existing != null) && (existing.length() > 0)) {
            this.calculationCore.defineFunction("", functionName, new ArrayList());
            window.showAlertOnMainThread("", functionName + " Cleared!");
        }
        else if (!fromGraph) {
            window.showAlertOnMainThread("Empty Equation",
                    "Please Input an Equation, Following by Pressing [F(X)] to Assign it!\nEx: 3x-5 [F(X)]");
        }
        else {
            window.showAlertOnMainThread("Empty Equation",
                    "Please Input an Equation, Following by Pressing [GRAPH] to Assign it!\nEx: 2x\u00b2-3x [GRAPH]");
        }

        return false;
    }

    /**
     * Creates the conversion pad once, gives it value, and adds it over the calculator layout; its
     * back callback removes it. new BigDecimal(double) keeps the exact binary value, so 0.1
     * arrives as 0.1000000000000000055511151231257827… and not as 0.1.
     */
    public void showNumberEntry(double value)
    {
        if (this.numberPad == null) {
            this.numberPad = NumberConversionFragment.newInstance(this.skinIndex % 2 != 0);
            final ClipboardManager clipboard = (ClipboardManager)(this.getActivity().getSystemService(this.getActivity().CLIPBOARD_SERVICE));

            NumberConversionFragment.ConversionBackListener listener = new NumberConversionFragment.ConversionBackListener() {

                @Override
                public void onBack()
                {
                    // Back removes the pad, but the same instance stays in numberPad for the next
                    // show.
                    CalculatorScreen.this.getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                            .remove(CalculatorScreen.this.numberPad)
                            .commit();

                    if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType("text/plain")) {
                        clipboard.getPrimaryClip().getItemAt(0);
                    }
                }

            };

            this.numberPad.setListener(listener);
        }

        this.numberPad.setValue(new BigDecimal(value));

        this.getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.layoutCalculator, this.numberPad)
                .commit();
    }

    /**
     * Reopens a stored equation: the dictionary title selects the mode, and its EQN Matrix entry
     * goes to showEquationResult. Any of the four titles returns true even if solving then fails.
     * Other titles, other cores and any exception return false.
     */
    public boolean openEquationFromDictionary(MCObject.MCDictionary dictionary)
    {
        try {
            if (VersionControl.defaultCore == VersionControl.CoreType.CoreInfinity) {
                if ("EQN Degree 2".equals(dictionary.Title)) {
                    MCObject.MCMatrix matrix = (MCObject.MCMatrix)(dictionary.getDictionary().get("EQN Matrix"));
                    this.showEquationResult(matrix, CalculationCoreBase.CalcMode.Mode_DegEQN2);
                    return true;
                }
                else if ("EQN Degree 3".equals(dictionary.Title)) {
                    MCObject.MCMatrix matrix = (MCObject.MCMatrix)(dictionary.getDictionary().get("EQN Matrix"));
                    this.showEquationResult(matrix, CalculationCoreBase.CalcMode.Mode_DegEQN3);
                    return true;
                }
                else if ("EQN 2 Unknowns".equals(dictionary.Title)) {
                    MCObject.MCMatrix matrix = (MCObject.MCMatrix)(dictionary.getDictionary().get("EQN Matrix"));
                    this.showEquationResult(matrix, CalculationCoreBase.CalcMode.Mode_UnkEQN2);
                    return true;
                }
                else if ("EQN 3 Unknowns".equals(dictionary.Title)) {
                    MCObject.MCMatrix matrix = (MCObject.MCMatrix)(dictionary.getDictionary().get("EQN Matrix"));
                    this.showEquationResult(matrix, CalculationCoreBase.CalcMode.Mode_UnkEQN3);
                    return true;
                }

                return false;
            }
        }
        catch (Exception exa) {
        }

        return false;
    }

    /**
     * Shows or hides a stat grid. For the main stat editor it also moves the display's right
     * margin: on show to the editor's width plus 3 dp, on hide back to the saved margin. On show
     * with variable names, it sets column headers from fieldNames and binds the named core
     * variables. For the main editor it also scrolls to the last row and selects it.
     */
    void setStatEditorVisible(final MathEditorView statWindow, boolean visible, List<String> varNames, List<String> fieldNames)
    {
        if (statWindow == null) {
            return;
        }

        try {
            // Remember the display's original right margin once
            if ((this.savedRightMargin == -100) && (statWindow == this.calculatorView.statEditorView)) {
                this.savedRightMargin = ((FrameLayout.LayoutParams)(this.mainDisplay.getLayoutParams())).rightMargin;
            }

            if (!visible) {
                statWindow.setVisibility(View.INVISIBLE);
                statWindow.setFocusable(false);
                statWindow.setClickable(false);
                ((FrameLayout.LayoutParams)(this.mainDisplay.getLayoutParams())).rightMargin = this.savedRightMargin;
            }
            else {
                statWindow.setVisibility(View.VISIBLE);
                statWindow.setFocusable(true);
                statWindow.setClickable(true);
                if (statWindow == this.calculatorView.statEditorView) {
                    ((FrameLayout.LayoutParams)(this.mainDisplay.getLayoutParams())).rightMargin = ((FrameLayout.LayoutParams)(statWindow.getLayoutParams())).width + (int)ViewUtils.dpToPx(3.0f);
                }

                if (varNames == null) {
                    return;
                }

                ArrayList<Object> varList = new ArrayList<Object>(varNames);
                ArrayList<Object> displayList = new ArrayList<Object>(varNames.size());

                if (fieldNames != null) {
                    if (statWindow.gridView.columnLabels == null) {
                        statWindow.gridView.columnLabels = new ArrayList<String>();
                    }

                    ArrayList<String> headerLabels = statWindow.gridView.columnLabels;

                    headerLabels.clear();
                    for (String s : fieldNames) {
                        headerLabels.add(s);
                    }
                }

                for (Object s : varList) {
                    if (!(s instanceof String)) {
                        continue;
                    }

                    displayList.add(this.calculationCore.getVariable((String)s));
                }

                statWindow.setDisplayObject(displayList);

                // The selection moves 100 ms after the scroll, on a later pass of the message
                // loop.
                if (statWindow == this.calculatorView.statEditorView) {
                    statWindow.gridView.scrollToSelection(new MathGridView.CellPosition(0, statWindow.gridView.getRowCount() - 1, 0));
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run()
                        {
                            statWindow.moveSelectionTo(new MathGridView.CellPosition(0, statWindow.gridView.getRowCount() - 1, 0));
                        }

                    }, 100L);
                }
            }
        }
        catch (Exception exa) {
        }
    }

    /**
     * Reapplies each saved face to the key with the same id in panelFragment's view. Ids missing
     * from the view and null snapshots are skipped.
     */
    void applyKeyStates(Fragment panelFragment, HashMap<Integer, KeyState> keyStateMap)
    {
        for (Integer keyId : keyStateMap.keySet()) {
            KeyState info = keyStateMap.get(keyId);

            View view = panelFragment.getView().findViewById(keyId);
            if ((view != null) && (info != null)) {
                info.applyToView(view);
            }
        }
    }

    /**
     * Removes menuFragment from the layout; the instance is kept for the next showMainMenu.
     */
    void hideMenu()
    {
        this.getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .remove(this.menuFragment)
                .commit();
    }

    /**
     * Every selection hides the menu first. Settings and Tutorial open other screens. A mode item
     * sets calcMode and then runs applyMode and applyModeKeys in that order. Infinity calls
     * callbacks.resolveCode when callbacks is set. Anything else does nothing more. Labels are
     * compared to item.toString() ignoring case.
     */
    protected void setupMenu(MenuFragment fragment)
    {
        fragment.setMenuListener(new MenuFragment.MenuListener() {

            @Override
            public void onItemSelected(MenuFragment.MenuItem item)
            {
                CalculatorScreen.this.hideMenu();

                boolean modeChanged = true;
                if (item.toString().equalsIgnoreCase("Settings")) {
                    CalculatorScreen.this.openModeMenu(null, null, "Settings");
                    modeChanged = false;
                }
                else if (item.toString().equalsIgnoreCase("Tutorial")) {
                    CalculatorFragment window = (CalculatorFragment)CalculatorScreen.this;
                    // The tutorial document is built once and reused; directOpen and closeOnLeaf
                    // are set again on every open.
                    if (CalculatorScreen.this.tutorialHistory == null) {
                        CalculatorScreen.this.tutorialHistory = (HistoryView)window.createDocument(CalculatorBaseFragment.documentRootTag,
                                R.raw.um_inf_tut, "um_inf_tut_hist");
                    }
                    CalculatorScreen.this.tutorialHistory.directOpen = true;
                    CalculatorScreen.this.tutorialHistory.closeOnLeaf = true;
                    window.presentDocument(CalculatorScreen.this.tutorialHistory);
                    modeChanged = false;
                }
                else if (item.toString().equalsIgnoreCase("Calculator")) {
                    CalculatorScreen.this.calculationCore.calcMode = CalculationCoreBase.CalcMode.Mode_Calculator;
                }
                else if (item.toString().equalsIgnoreCase("SingleVar")) {
                    CalculatorScreen.this.calculationCore.calcMode = CalculationCoreBase.CalcMode.Mode_Statistics;
                }
                else if (item.toString().equalsIgnoreCase("Regression")) {
                    CalculatorScreen.this.calculationCore.calcMode = CalculationCoreBase.CalcMode.Mode_Regression;
                }
                else if (item.toString().equalsIgnoreCase("BaseMode")) {
                    CalculatorScreen.this.calculationCore.calcMode = CalculationCoreBase.CalcMode.Mode_Base;
                }
                else if (item.toString().equalsIgnoreCase("Complex")) {
                    CalculatorScreen.this.calculationCore.calcMode = CalculationCoreBase.CalcMode.Mode_Complex;
                }
                else if (item.toString().equalsIgnoreCase("Algebra")) {
                    CalculatorScreen.this.calculationCore.calcMode = CalculationCoreBase.CalcMode.Mode_Algebra;
                }
                else if (item.toString().equalsIgnoreCase("MatVec")) {
                    CalculatorScreen.this.calculationCore.calcMode = CalculationCoreBase.CalcMode.Mode_MatVec;
                }
                else if (item.toString().equalsIgnoreCase("EQNxyz")) {
                    CalculatorScreen.this.calculationCore.calcMode = CalculationCoreBase.CalcMode.Mode_UnkEQN3;
                }
                else if (item.toString().equalsIgnoreCase("EQNxy")) {
                    CalculatorScreen.this.calculationCore.calcMode = CalculationCoreBase.CalcMode.Mode_UnkEQN2;
                }
                else if (item.toString().equalsIgnoreCase("EQNx2")) {
                    CalculatorScreen.this.calculationCore.calcMode = CalculationCoreBase.CalcMode.Mode_DegEQN2;
                }
                else if (item.toString().equalsIgnoreCase("EQNx3")) {
                    CalculatorScreen.this.calculationCore.calcMode = CalculationCoreBase.CalcMode.Mode_DegEQN3;
                }
                else {
                    if (item.toString().equalsIgnoreCase("Infinity") && (CalculatorScreen.this.callbacks != null)) {
                        CalculatorScreen.this.callbacks.resolveCode(null);
                    }
                    modeChanged = false;
                }

                if (modeChanged) {
                    CalculatorScreen.this.applyMode(CalculatorScreen.this.calculationCore.calcMode);
                    CalculatorScreen.this.applyModeKeys(CalculatorScreen.this.calculationCore.calcMode);
                }
            }

            @Override
            public void onDismiss()
            {
                CalculatorScreen.this.hideMenu();
            }

        });
    }

    /**
     * Retries applyModeKeys 50 ms later. It is used while the pager's adapter, its pages or their
     * views are not ready yet.
     */
    public void switchModeLater(final CalculationCoreBase.CalcMode mode)
    {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run()
            {
                CalculatorScreen.this.applyModeKeys(mode);
            }

        }, 50L);
    }

    /**
     * Reconfigures the screen for a mode. It resets number mode, layout and keyboard position,
     * then sets up the EQN editor, the Base keyboard or the stat grid as the mode requires.
     * Finally it writes the three-letter prompt and updates the angle labels. While the fragment
     * view is missing or has no size, it reposts itself every 50 ms.
     */
    public void applyMode(final CalculationCoreBase.CalcMode mode)
    {
        if ((this.getView() == null) || (this.getView().getHeight() == 0) || (this.getView().getWidth() == 0)) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    CalculatorScreen.this.applyMode(mode);
                }

            }, 50L);

            return;
        }

        final CalculatorFragment window = (CalculatorFragment)this;

        // Clearing defaultDesc turns off base formatting, unless the Base branch below sets it
        // again.
        CalculationCoreBase.ParseOptions.defaultDesc = null;
        if (this.calculatorView.matrixPadContainer != null) {
            this.calculatorView.matrixPadContainer.setVisibility(View.GONE);
        }

        this.calculationCore.numMode = CalculationCoreBase.CoreNum.CoreNumREAL;

        // Restores the input scale that Base mode changes, and puts the keyboard back at rest with
        // no lift.
        this.scaleFactor = this.savedInputPercent;
        this.calculatorView.baseKeyboardTop = 0.0;
        this.calculatorView.keyboardTop = 0.0;
        this.calculatorView.relayout();
        this.slideKeyboard.animate().setDuration(1L).translationY(0.0f);

        this.mainDisplay.inputHeight = 0.0f;
        this.mainDisplay.setInputHeightPercent(0.999999f);
        this.mainDisplay.updateLayout();

        String prompt = "CAL";

        // Makes cycleResultFormat rebuild its format list for the new mode.
        tokenDescCycle = null;
        if (mode == CalculationCoreBase.CalcMode.Mode_Complex) {
            prompt = "CMX";
            this.calculationCore.numMode = CalculationCoreBase.CoreNum.CoreNumIMAG;
        }
        else if (mode == CalculationCoreBase.CalcMode.Mode_MatVec) {
            prompt = "MAT";
            this.calculationCore.numMode = CalculationCoreBase.CoreNum.CoreNumIMAG;
        }

        // All four EQN modes share one editor, which is built only once; later calls only relabel
        // it, resize it and give it a fresh matrix.
        if ((mode == CalculationCoreBase.CalcMode.Mode_UnkEQN2) || (mode == CalculationCoreBase.CalcMode.Mode_UnkEQN3) || (mode == CalculationCoreBase.CalcMode.Mode_DegEQN2) || (mode == CalculationCoreBase.CalcMode.Mode_DegEQN3)) {
            prompt = "EQN";
            int keyColor = ColorPalette.nearWhite;

            if (this.eqnView == null) {
                this.eqnView = (EQNView)(LayoutInflater.from(getContext()).inflate(R.layout.equation_editor, null));
                this.eqnView.refreshDisplay();

                calculatorView.equationEditor = this.eqnView;

                this.eqnView.changeListener = new MathEditorView.ValueChangeListener() {

                    @Override
                    public void onValueChanged(Object source, Object newValue)
                    {
                        window.showError(source, newValue);
                    }

                };

                this.eqnView.finishListener = new EQNView.EditCompleteListener() {

                    @Override
                    public void onEditCompleted(Object source)
                    {
                        CalculatorScreen.this.showEquationResult((MCObject.MCMatrix)(CalculatorScreen.this.eqnView.getDisplayObject()), CalculatorScreen.this.calculationCore.calcMode);
                    }

                };

                if (window.skinIndex != 1) {
                    this.eqnView.setSkinID(window.skinIndex);
                }

                // Taken before the per-mode branches below replace cellRatio.
                this.equationSize = this.eqnView.cellRatio;

                // Skin 0 colours the editor text with textGray; other skins keep nearWhite.
                if (this.skinIndex == 0) {
                    keyColor = ColorPalette.textGray;
                }

                this.eqnView.mathView.setTextColor(keyColor);
                this.eqnView.mathView.setHeaderColor(keyColor);
                this.eqnView.mathView.setCaretColor(keyColor);

                this.eqnView.gridView.cellTextSize = 16.0f;
                this.eqnView.gridView.headerTextSize = 16.0f;
                this.eqnView.gridView.gridTextSize = 16.0f;
            }

            this.eqnView.gridView.setBackgroundColor(Color.TRANSPARENT);

            Guideline footGuide = (Guideline)this.eqnView.findViewById(R.id.footer_guide);

            MCObject.MCMatrix matrix = new MCObject.MCMatrix();
            double newValue;

            // size holds rows and then columns, and resizeFromList shapes the empty matrix from
            // it. Example: two unknowns give 2 and 3, a 2×3 matrix with A, B and C for each
            // equation.
            MCObject.MCLinkedObject size = new MCObject.MCLinkedObject(2);

            if (this.eqnView.gridView.columnLabels == null) {
                this.eqnView.gridView.columnLabels = new ArrayList<String>();
            }

            if (this.eqnView.columnLabels == null) {
                this.eqnView.columnLabels = new ArrayList<String>();
            }

            if (this.eqnView.rowLabels == null) {
                this.eqnView.rowLabels = new ArrayList<String>();
            }

            ArrayList<String> headerLabels = this.eqnView.gridView.columnLabels;
            ArrayList<String> footerLabels = this.eqnView.columnLabels;
            ArrayList<String> elementLabels = this.eqnView.rowLabels;

            headerLabels.clear();
            footerLabels.clear();
            elementLabels.clear();

            if (mode == CalculationCoreBase.CalcMode.Mode_UnkEQN2) {
                size.getList().add(MCObject.fromReal(2.0));
                size.getList().add(MCObject.fromReal(3.0));

                if (footGuide != null) {
                    // The footer guideline ends a number of 5.75ths of the display height less 26
                    // dp: 3 parts for two unknowns, 2 for three and 4 for the polynomials.
                    // Example: a 1176 px display with 26 dp equal to 66 px gives 1110 / 5.75 × 3 ≈
                    // 579 px.
                    footGuide.setGuidelineEnd((int)(((double)calculatorView.displayFrame.getHeight() - ViewUtils.dpToPx(26.0f)) / 5.75 * 3.0));
                    newValue = 0.62;
                }
                else {
                    newValue = 0.75;
                }

                if (this.eqnView.formulaLabel != null) {
                    this.eqnView.formulaLabel.setText("Ax+By=C");
                }

                if (this.eqnView.titleLabel != null) {
                    this.eqnView.titleLabel.setText("2-Unknowns Linear");
                }

                headerLabels.add("Ax");
                headerLabels.add("By");
                headerLabels.add("= C");

                footerLabels.add("\u2081");
                footerLabels.add("\u2082");

                elementLabels.add("A");
                elementLabels.add("B");
                elementLabels.add("C");

                this.eqnView.cellRatio = new SizeF(0.25f, (float)newValue);
                this.eqnView.rowCount = 2;
                this.eqnView.columnCount = 3;
                this.eqnView.clearModified();
                this.eqnView.requestLayout();
            }
            else if (mode == CalculationCoreBase.CalcMode.Mode_UnkEQN3) {
                size.getList().add(MCObject.fromReal(3.0));
                size.getList().add(MCObject.fromReal(4.0));

                if (footGuide != null) {
                    footGuide.setGuidelineEnd((int)(((double)calculatorView.displayFrame.getHeight() - ViewUtils.dpToPx(26.0f)) / 5.75 * 2.0));
                }

                if (this.eqnView.formulaLabel != null) {
                    this.eqnView.formulaLabel.setText("Ax+By+Cz=D");
                }

                if (this.eqnView.titleLabel != null) {
                    this.eqnView.titleLabel.setText("3-Unknowns Linear");
                }

                headerLabels.add("Ax");
                headerLabels.add("By");
                headerLabels.add("Cz");
                headerLabels.add("= D");

                footerLabels.add("\u2081");
                footerLabels.add("\u2082");
                footerLabels.add("\u2083");

                elementLabels.add("A");
                elementLabels.add("B");
                elementLabels.add("C");
                elementLabels.add("D");

                // Three unknowns use a fixed height ratio of 0.75, whether or not the footer guide
                // exists.
                this.eqnView.cellRatio = new SizeF(0.25f, (float)0.75);
                this.eqnView.rowCount = 3;
                this.eqnView.columnCount = 4;
                this.eqnView.clearModified();
                this.eqnView.requestLayout();
            }
            else if (mode == CalculationCoreBase.CalcMode.Mode_DegEQN2) {
                size.getList().add(MCObject.fromReal(1.0));
                size.getList().add(MCObject.fromReal(3.0));

                if (footGuide != null) {
                    footGuide.setGuidelineEnd((int)(((double)calculatorView.displayFrame.getHeight() - ViewUtils.dpToPx(26.0f)) / 5.75 * 4.0));
                    newValue = 0.4799999999999999;
                }
                else {
                    newValue = 0.75;
                }

                if (this.eqnView.formulaLabel != null) {
                    this.eqnView.formulaLabel.setText("Ax\u00B2+Bx+C=0");
                }

                if (this.eqnView.titleLabel != null) {
                    this.eqnView.titleLabel.setText("Quadratic");
                }

                headerLabels.add("Ax\u00B2");
                headerLabels.add("Bx");
                headerLabels.add("C");

                elementLabels.add("A");
                elementLabels.add("B");
                elementLabels.add("C");

                // Both polynomial editors use a width ratio of 0.001 together with the chosen
                // height ratio.
                this.eqnView.cellRatio = new SizeF(0.001f, (float)newValue);
                this.eqnView.rowCount = 1;
                this.eqnView.columnCount = 3;
                this.eqnView.clearModified();
                this.eqnView.requestLayout();
            }
            else if (mode == CalculationCoreBase.CalcMode.Mode_DegEQN3) {
                size.getList().add(MCObject.fromReal(1.0));
                size.getList().add(MCObject.fromReal(4.0));

                if (footGuide != null) {
                    footGuide.setGuidelineEnd((int)(((double)calculatorView.displayFrame.getHeight() - ViewUtils.dpToPx(26.0f)) / 5.75 * 4.0));
                    newValue = 0.4799999999999999;
                }
                else {
                    newValue = 0.75;
                }

                if (this.eqnView.formulaLabel != null) {
                    this.eqnView.formulaLabel.setText("Ax\u00B3+Bx\u00B2+Cx+D=0");
                }

                if (this.eqnView.titleLabel != null) {
                    this.eqnView.titleLabel.setText("Cubic");
                }

                headerLabels.add("Ax\u00B3");
                headerLabels.add("Bx\u00B2");
                headerLabels.add("Cx");
                headerLabels.add("D");

                elementLabels.add("A");
                elementLabels.add("B");
                elementLabels.add("C");
                elementLabels.add("D");

                this.eqnView.cellRatio = new SizeF(0.001f, (float)newValue);
                this.eqnView.rowCount = 1;
                this.eqnView.columnCount = 4;
                this.eqnView.clearModified();
                this.eqnView.requestLayout();
            }

            matrix.resizeFromList(size);

            // The order matters. The old editor and aux view are popped, the equation editor is made
            // the active editor, then pushed. It is added to the layout only once.
            window.popView();
            window.popAuxView();
            window.setActiveEditor((MathEditable)this.eqnView);
            window.pushAuxView(this.eqnView);

            // Added to the display frame only when it is not attached yet, so repeated EQN
            // selections never add it twice.
            if (this.eqnView.getParent() == null) {
                this.calculatorView.displayFrame.addView(this.eqnView);
            }

            // A fresh empty matrix replaces earlier coefficients on every EQN mode switch.
            this.eqnView.setDisplayObject(matrix);
        }
        else {
            // Leaving the EQN modes detaches the editor. It is popped from the editor and aux
            // stacks only where it is currently the active or focused one.
            ViewUtils.removeFromParent(this.eqnView);
            if (this.activeEditor == this.eqnView) {
                window.popView();
            }
            if (this.focusedEditor == this.eqnView) {
                window.popAuxView();
            }
        }

        // Base mode uses decimal as the default base. The base keyboard is created once and
        // registered as its key listener. setBaseIndex(8) is attempted and any failure is ignored,
        // and then the layout is moved.
        if (mode == CalculationCoreBase.CalcMode.Mode_Base) {
            prompt = "PRO";
            CalculationCoreBase.ParseOptions.defaultDesc = CTokenSet.CTokenDesc.CTk_Base_DEC;

            if (this.calculatorView.baseKeyboardContainer != null) {
                this.calculatorView.baseKeyboardContainer.setVisibility(View.VISIBLE);

                if (this.baseKeyboard == null) {
                    this.baseKeyboard = BaseKeyboardFragment.newThemedInstance(this.skinIndex == 1);

                    this.getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_NONE)
                            .add(R.id.BaseKeyboard, this.baseKeyboard)
                            .commit();

                    this.baseKeyboard.setKeyListener(this);
                }
            }

            try {
                this.baseKeyboard.setBaseIndex(8);
            }
            catch (Exception exa) {
            }

            // Keyboard tops as fractions of the view height: 0.18 for the base keyboard and 0.1925
            // for the main one.
            this.calculatorView.baseKeyboardTop = 0.18;
            this.calculatorView.keyboardTop = 0.1925;

            this.calculatorView.relayout();

            // scaleFactor becomes the share of the keyboardTop band left after one input line plus
            // 6 dp. Example: a 60 px line, 6 dp equal to 15 px, keyboardTop 0.1925 and a 2000 px
            // view give 1 − 75 / 385 ≈ 0.805.
            this.scaleFactor = 1.0 - (this.mainDisplay.inputView.mathStyle.height + ViewUtils.dpToPx(6.0f)) / (this.calculatorView.keyboardTop * calculatorView.getHeight());
        }
        else if (this.calculatorView.baseKeyboardContainer != null) {
            this.calculatorView.baseKeyboardContainer.setVisibility(View.GONE);
        }

        if ((mode == CalculationCoreBase.CalcMode.Mode_Statistics) || (mode == CalculationCoreBase.CalcMode.Mode_Regression)) {
            prompt = "STA";

            if ((this.calculatorView.statEditorView != null) && (mode == CalculationCoreBase.CalcMode.Mode_Statistics)) {
                float[] widthArray = new float[10];
                for (int i = 0; i < widthArray.length; i++) {
                    widthArray[i] = 0;
                }

                // The first column gains 28 dp and the second loses the same amount, so the total
                // width is unchanged; all other extras stay 0.
                widthArray[0] = ViewUtils.dpToPx(28.0f);
                widthArray[1] = -widthArray[0];
                this.calculatorView.statEditorView.gridView.columnWidthExtras = widthArray;

                this.calculatorView.statEditorView.gridView.cellTextSize = 12.0f;
                // Statistics binds L₁ and L₂ under the headers Val and Freq and computes the
                // one-variable summary straight away.
                this.setStatEditorVisible(this.calculatorView.statEditorView, true, Arrays.asList(new String[]{"L\u2081", "L\u2082"}), Arrays.asList(new String[]{"Val", "Freq"}));

                try {
                    ((Guideline)this.calculatorView.statEditorView.findViewById(R.id.ButSTAT_guide)).setGuidelinePercent(0.77f);
                }
                catch (Exception exa) {
                }

                try {
                    MutableInt rs = new MutableInt(0);
                    window.calculate(new EditableMathString("Infinity 1V Stats L\u2081,L\u2082"), rs, false);
                }
                catch (Exception exa) {
                }
            }

            if ((this.calculatorView.statEditorView != null) && (mode == CalculationCoreBase.CalcMode.Mode_Regression)) {
                float[] widthArray = new float[10];
                for (int i = 0; i < widthArray.length; i++) {
                    widthArray[i] = 0;
                }

                this.calculatorView.statEditorView.gridView.columnWidthExtras = widthArray;

                this.calculatorView.statEditorView.gridView.cellTextSize = 12.0f;
                // Regression binds L₃ to L₅ under X, Y and Freq with no width extras, then
                // recomputes the summary.
                this.setStatEditorVisible(this.calculatorView.statEditorView, true, Arrays.asList(new String[]{"L\u2083", "L\u2084", "L\u2085"}), Arrays.asList(new String[]{"X", "Y", "Freq"}));

                try {
                    ((Guideline)this.calculatorView.statEditorView.findViewById(R.id.ButSTAT_guide)).setGuidelinePercent(0.59f);
                }
                catch (Exception exa) {
                }

                this.showStatSummary();
            }
        }
        else {
            this.setStatEditorVisible(this.calculatorView.statEditorView, false, null, null);
        }

        if (mode == CalculationCoreBase.CalcMode.Mode_Algebra) {
            prompt = "ALG";
        }

        if (this.calculatorView.modeLabel != null) {
            this.calculatorView.modeLabel.setText(prompt);
        }

        // Runs for every mode and refreshes the angle indicator and the angle keys for the core's
        // current unit.
        this.updateAngleLabels();
    }

    /**
     * Created the first time onModeSpecificKey runs in MatVec mode, and kept afterwards.
     */
    MatrixPadFragment matrixPad;
    /**
     * Created by applyMode in Base mode. onKeyInput and onFunctionKeyInput pass it as the sender.
     */
    BaseKeyboardFragment baseKeyboard;

    /**
     * Menu button 3's first image. Modes that swap in a stat or matrix icon get it back on the
     * next mode change.
     */
    Drawable menuDrawable;

    /**
     * Sets key faces for a mode across the three pager pages. It retries in 50 ms while the
     * adapter, its pages or their views are missing. It gives up if the pager or adapter is of
     * another type or has fewer than three pages. Each call first restores the default faces and
     * menu icon, then relabels the keys the mode needs; modes without a case keep the defaults.
     */
    public void applyModeKeys(CalculationCoreBase.CalcMode mode)
    {
        if (this.slideKeyboard == null) {
            return;
        }

        View viewPage = this.slideKeyboard.findViewById(R.id.viewPager);
        if (!(viewPage instanceof ViewPager)) {
            return;
        }

        PagerAdapter panelAdapter = ((ViewPager)viewPage).getAdapter();
        if (panelAdapter == null) {
            this.switchModeLater(mode);
            return;
        }

        if (!(panelAdapter instanceof TabFragmentAdapter)) {
            return;
        }

        TabFragmentAdapter tabAdapter = (TabFragmentAdapter)panelAdapter;
        if (tabAdapter.getCount() == 0) {
            this.switchModeLater(mode);
            return;
        }

        if (tabAdapter.getCount() < 3) {
            return;
        }

        Fragment defaultFragment = tabAdapter.getItem(0);
        Fragment primaryFragment = tabAdapter.getItem(1);
        Fragment auxFragment = tabAdapter.getItem(2);

        if ((defaultFragment.getView() == null) || (primaryFragment.getView() == null) || (auxFragment.getView() == null)) {
            this.switchModeLater(mode);
            return;
        }

        // Only once, in debugMode, keys on page 2 get the same text on both faces: trig, inverse
        // and hyperbolic functions, MOD, GCD, F1 and the degree key.
        if ((VersionControl.debugMode) && (!this.extraKeysApplied)) {
            this.extraKeysApplied = true;

            CalculatorScreen.setSliderKey(auxFragment.getView(), R.id.key8, "Sin", "Sin", 0, 0, 0, 0);
            CalculatorScreen.setSliderKey(auxFragment.getView(), R.id.key9, "Cos", "Cos", 0, 0, 0, 0);
            CalculatorScreen.setSliderKey(auxFragment.getView(), R.id.key10, "Tan", "Tan", 0, 0, 0, 0);
            CalculatorScreen.setSliderKey(auxFragment.getView(), R.id.key13, "Sin\u207B\u00B9", "Sin\u207B\u00B9", 0, 0, 0, 0);
            CalculatorScreen.setSliderKey(auxFragment.getView(), R.id.key14, "Cos\u207B\u00B9", "Cos\u207B\u00B9", 0, 0, 0, 0);
            CalculatorScreen.setSliderKey(auxFragment.getView(), R.id.key15, "Tan\u207B\u00B9", "Tan\u207B\u00B9", 0, 0, 0, 0);
            CalculatorScreen.setSliderKey(auxFragment.getView(), R.id.key18, "Sinh", "Sinh", 0, 0, 0, 0);
            CalculatorScreen.setSliderKey(auxFragment.getView(), R.id.key19, "Cosh", "Cosh", 0, 0, 0, 0);
            CalculatorScreen.setSliderKey(auxFragment.getView(), R.id.key20, "Tanh", "Tanh", 0, 0, 0, 0);
            CalculatorScreen.setSliderKey(auxFragment.getView(), R.id.key23, "Sinh\u207B\u00B9", "Sinh\u207B\u00B9", 0, 0, 0, 0);
            CalculatorScreen.setSliderKey(auxFragment.getView(), R.id.key24, "Cosh\u207B\u00B9", "Cosh\u207B\u00B9", 0, 0, 0, 0);
            CalculatorScreen.setSliderKey(auxFragment.getView(), R.id.key25, "Tanh\u207B\u00B9", "Tanh\u207B\u00B9", 0, 0, 0, 0);

            CalculatorScreen.setSliderKey(auxFragment.getView(), R.id.key30, "MOD", "MOD", 0, 0, 0, 0);
            CalculatorScreen.setSliderKey(auxFragment.getView(), R.id.key35, "GCD", "GCD", 0, 0, 0, 0);

            CalculatorScreen.setSliderKey(auxFragment.getView(), R.id.key37, "F1", "F1", 0, 0, 0, 0);
            CalculatorScreen.setSliderKey(auxFragment.getView(), R.id.key38, "\u00B0\u2033'", "\u00B0\u2033'", 0, 0, 0, 0);
        }

        // Snapshot the default keys once so every mode can start from them
        if ((this.primaryKeyStates == null) || (this.secondaryKeyStates == null)) {
            // The snapshot is taken after the one-time debug labels, so page 2's saved defaults
            // include them. It is taken before any mode relabelling below.
            this.primaryKeyStates = new HashMap<Integer, KeyState>();
            this.secondaryKeyStates = new HashMap<Integer, KeyState>();

            this.primaryKeyStates.put(R.id.key1, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key1)));
            this.primaryKeyStates.put(R.id.key2, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key2)));
            this.primaryKeyStates.put(R.id.key3, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key3)));
            this.primaryKeyStates.put(R.id.key4, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key4)));
            this.primaryKeyStates.put(R.id.key5, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key5)));
            this.primaryKeyStates.put(R.id.key6, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key6)));
            this.primaryKeyStates.put(R.id.key7, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key7)));
            this.primaryKeyStates.put(R.id.key8, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key8)));
            this.primaryKeyStates.put(R.id.key9, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key9)));
            this.primaryKeyStates.put(R.id.key10, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key10)));
            this.primaryKeyStates.put(R.id.key11, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key11)));
            this.primaryKeyStates.put(R.id.key12, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key12)));
            this.primaryKeyStates.put(R.id.key13, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key13)));
            this.primaryKeyStates.put(R.id.key14, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key14)));
            this.primaryKeyStates.put(R.id.key15, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key15)));
            this.primaryKeyStates.put(R.id.key16, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key16)));
            this.primaryKeyStates.put(R.id.key17, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key17)));
            this.primaryKeyStates.put(R.id.key34, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key34)));
            this.primaryKeyStates.put(R.id.key38, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key38)));
            this.primaryKeyStates.put(R.id.key40, KeyState.fromView(primaryFragment.getView().findViewById(R.id.key40)));

            this.secondaryKeyStates.put(R.id.key8, KeyState.fromView(auxFragment.getView().findViewById(R.id.key8)));
            this.secondaryKeyStates.put(R.id.key9, KeyState.fromView(auxFragment.getView().findViewById(R.id.key9)));
            this.secondaryKeyStates.put(R.id.key10, KeyState.fromView(auxFragment.getView().findViewById(R.id.key10)));
            this.secondaryKeyStates.put(R.id.key13, KeyState.fromView(auxFragment.getView().findViewById(R.id.key13)));
            this.secondaryKeyStates.put(R.id.key14, KeyState.fromView(auxFragment.getView().findViewById(R.id.key14)));
            this.secondaryKeyStates.put(R.id.key15, KeyState.fromView(auxFragment.getView().findViewById(R.id.key15)));
        }

        View panelView = slideKeyboard.findViewById(R.id.btnMenu3);
        ButtonMenu menuButton = (panelView instanceof ButtonMenu) ? (ButtonMenu)panelView : null;
        if ((menuDrawable == null) && (menuButton != null)) {
            menuDrawable = menuButton.getImageDrawable();
        }

        if ((menuButton != null) && (menuButton.getImageDrawable() != menuDrawable)) {
            menuButton.setImageDrawable(menuDrawable);
        }

        // debugMode hides menu button 2 and resets button 1 to the plain upgrade icon. It then
        // reruns onResumeHook, which puts the sale icon back while a sale is active.
        if (VersionControl.debugMode) {
            slideKeyboard.getMenuButton(2).setVisibility(View.GONE);
            if (skinIndex == 0) {
                slideKeyboard.getMenuButton(1).setImageDrawable(getResources().getDrawable(R.mipmap.menu_upgrade));
            }
            else {
                slideKeyboard.getMenuButton(1).setImageDrawable(getResources().getDrawable(R.mipmap.sk1_menu_upgrade));
            }

            this.onResumeHook();
        }

        try {
            tokenDescCycle = null;
            // Defaults are applied first, so keys relabelled by a previous mode do not carry over.
            this.applyKeyStates(primaryFragment, this.primaryKeyStates);
            this.applyKeyStates(auxFragment, this.secondaryKeyStates);

            switch (mode) {

                case Mode_Statistics:
                    if (menuButton != null) {
                        if (skinIndex == 0) {
                            menuButton.setImageDrawable(getResources().getDrawable(R.mipmap.menu_stat));
                        }
                        else {
                            menuButton.setImageDrawable(getResources().getDrawable(R.mipmap.sk1_menu_stat));
                        }
                    }

                    if (skinIndex == 0) {
                        // key34 becomes the Xi+ key, which registerCommandsAlt maps to
                        // onStatEnterKey, with Res on its other face and a text colour that
                        // depends on the skin.
                        CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key34, "Xi+", "Res", 0.9f, 0, Color.parseColor("#5299d5"), 0);
                    }
                    else {
                        CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key34, "Xi+", "Res", 0.9f, 0, Color.parseColor("#85c9fd"), 0);
                    }

                    break;

                case Mode_Regression:
                    if (menuButton != null) {
                        if (skinIndex == 0) {
                            menuButton.setImageDrawable(getResources().getDrawable(R.mipmap.menu_stat));
                        }
                        else {
                            menuButton.setImageDrawable(getResources().getDrawable(R.mipmap.sk1_menu_stat));
                        }
                    }

                    if (skinIndex == 0) {
                        CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key34, "Xi+", "Res", 0.9f, 0, Color.parseColor("#5299d5"), 0);
                    }
                    else {
                        CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key34, "Xi+", "Res", 0.9f, 0, Color.parseColor("#85c9fd"), 0);
                    }

                    break;

                case Mode_Complex:
                    {
                        CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key13, "r\u2220\u03B8", "Sin", 0, 0, 0, 0);
                        CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key14, "Arg", "Cos", 0, 0, 0, 0);
                        CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key15, "Conj", "Tan", 0, 0, 0, 0);

                        if (skinIndex == 0) {
                            CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key34, "\uD835\uDC8A", "\u2220", 0, 0, Color.parseColor("#5299d5"), 0);
                        }
                        else {
                            CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key34, "\uD835\uDC8A", "\u2220", 0, 0, Color.parseColor("#85c9fd"), 0);
                        }

                        // key38 keeps its default shifted label, so only its main face changes to
                        // the format toggle that cycleResultFormat handles.
                        KeyState pState = this.primaryKeyStates.get(R.id.key38);
                        String altLabel = (pState != null) ? pState.altLabel : "";

                        if (skinIndex == 0) {
                            CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key38, "\uD835\uDC8A\u21CB\u2220", altLabel, 0, 0, Color.parseColor("#5299d5"), 0);
                        }
                        else {
                            CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key38, "\uD835\uDC8A\u21CB\u2220", altLabel, 0.925f, 0, Color.parseColor("#85c9fd"), 0);
                        }

                        CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key40, "Res", "Res", 0, 0, 0, 0);
                        break;
                    }

                case Mode_MatVec:
                    if (menuButton != null) {
                        if (skinIndex == 0) {
                            menuButton.setImageDrawable(getResources().getDrawable(R.mipmap.menu_mat));
                        }
                        else {
                            menuButton.setImageDrawable(getResources().getDrawable(R.mipmap.sk1_menu_mat));
                        }
                    }

                    // Keys 11 to 17 get matrix operations on their main face, and the usual
                    // functions are spelled out for the alternate face.
                    CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key11, "Cross", "\u03C0", 0, 0, 0, 0);
                    CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key12, "Dot", "Ln", 0, 0, 0, 0);

                    CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key13, "Det", "Sin", 0, 0, 0, 0);
                    CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key14, "RRef", "Cos", 0, 0, 0, 0);
                    CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key15, "Cramer", "Tan", 0.9f, 0, 0, 0);

                    CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key16, " [   ]\u207B\u00B9", "X", 0, 0, 0, 0);
                    CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key17, " [   ]\u1D40", "X\u00B2", 0, 0, 0, 0);

                    if (skinIndex == 0) {
                        CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key34, "\uD835\uDC8A", "\u2220", 0, 0, Color.parseColor("#5299d5"), 0);
                    }
                    else {
                        CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key34, "\uD835\uDC8A", "\u2220", 0.925f, 0, Color.parseColor("#85c9fd"), 0);
                    }

                    CalculatorScreen.setSliderKey(primaryFragment.getView(), R.id.key40, "Res", "Res", 0, 0, 0, 0);
                    break;

                default:
                    break;
            }
        }
        catch (Exception exa) {
        }

        this.lastKeyHandled = true;
    }

    /**
     * Shows the current unit in the angle label. Page 2's key2 shows the unit that toggleAngleUnit
     * will switch to: RAD from DEG, DEG from RAD and RAD from GRA. key36 shows R in DEG and D in
     * RAD and is left unchanged in GRA.
     */
    public void updateAngleLabels()
    {
        if (this.calculatorView.angleLabel != null) {
            if (this.calculationCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG) {
                this.calculatorView.angleLabel.setText("DEG");
            }

            if (this.calculationCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitRAD) {
                this.calculatorView.angleLabel.setText("RAD");
            }

            if (this.calculationCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitGRA) {
                this.calculatorView.angleLabel.setText("GRA");
            }
        }

        if (this.slideKeyboard != null) {
            View panelObject = this.slideKeyboard.findPageView(2, R.id.key2);

            if (panelObject instanceof ButtonSliderExView) {
                ButtonSliderExView keyView = (ButtonSliderExView)panelObject;

                if (this.calculationCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG) {
                    keyView.setValues("RAD", keyView.getText(true));
                }

                if (this.calculationCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitRAD) {
                    keyView.setValues("DEG", keyView.getText(true));
                }

                if (this.calculationCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitGRA) {
                    keyView.setValues("RAD", keyView.getText(true));
                }
            }
            else if (panelObject instanceof ButtonSliderWhiteExView) {
                ButtonSliderWhiteExView keyView = (ButtonSliderWhiteExView)panelObject;

                if (this.calculationCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG) {
                    keyView.setValues("RAD", keyView.getDisplayValue(true));
                }

                if (this.calculationCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitRAD) {
                    keyView.setValues("DEG", keyView.getDisplayValue(true));
                }

                if (this.calculationCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitGRA) {
                    keyView.setValues("RAD", keyView.getDisplayValue(true));
                }
            }

            panelObject = this.slideKeyboard.findPageView(2, R.id.key36);

            if (panelObject instanceof ButtonSliderExView) {
                ButtonSliderExView keyView = (ButtonSliderExView)panelObject;

                if (this.calculationCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG) {
                    keyView.setValues(" R ", keyView.getText(true));
                }

                if (this.calculationCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitRAD) {
                    keyView.setValues(" D ", keyView.getText(true));
                }
            }
            else if (panelObject instanceof ButtonSliderWhiteExView) {
                ButtonSliderWhiteExView keyView = (ButtonSliderWhiteExView)panelObject;

                if (this.calculationCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG) {
                    keyView.setValues(" R ", keyView.getDisplayValue(true));
                }

                if (this.calculationCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitRAD) {
                    keyView.setValues(" D ", keyView.getDisplayValue(true));
                }
            }
        }
    }

    /**
     * In the Infinity core only, after the base mappings, this pairs insertion text (first
     * argument) with key labels (second). Templates keep commas for their empty argument slots. °
     * is registered twice, first with the ° ″ ' label and then with the D label.
     */
    @Override
    public void registerCommands()
    {
        super.registerCommands();
        if (VersionControl.defaultCore != VersionControl.CoreType.CoreInfinity) {
            return;
        }

        registerInsertMapping((Object)"\u00b3\u221a()", (Object)"\u00b3\u221a");

        registerInsertMapping((Object)"\u00b3\u200a", (Object)"X\u00b3");
        registerInsertMapping((Object)"\u00d7", (Object)"\u00d7");
        registerInsertMapping((Object)"\u00f7", (Object)"\u00f7");
        registerInsertMapping((Object)"\u200ax\u200a", (Object)"X");
        registerInsertMapping((Object)"\u200ay\u200a", (Object)"Y");
        registerInsertMapping((Object)"\u200az\u200a", (Object)"Z");
        registerInsertMapping((Object)"\u200aM\u200a", (Object)"M");
        registerInsertMapping((Object)"\u02c6()", (Object)"X\u207f");

        registerInsertMapping((Object)"\u00b0", (Object)"\u00b0\u2033'");
        registerInsertMapping((Object)" = ", (Object)"[=]");

        registerInsertMapping((Object)"\u02e3\u221ay(,)", (Object)"\u207f\u221a");
        registerInsertMapping((Object)"sinh(", (Object)"Sinh");
        registerInsertMapping((Object)"cosh(", (Object)"Cosh");
        registerInsertMapping((Object)"tanh(", (Object)"Tanh");
        registerInsertMapping((Object)"sinh\u207b\u00b9(", (Object)"Sinh\u207b\u00b9");
        registerInsertMapping((Object)"cosh\u207b\u00b9(", (Object)"Cosh\u207b\u00b9");
        registerInsertMapping((Object)"tanh\u207b\u00b9(", (Object)"Tanh\u207b\u00b9");
        registerInsertMapping((Object)" MOD ", (Object)"MOD");
        registerInsertMapping((Object)"!", (Object)"X!");
        registerInsertMapping((Object)"fnIntX(,,)", (Object)"\u222bdx");
        registerInsertMapping((Object)"nDeriv(,,)", (Object)"\u03b4/dx");

        registerInsertMapping((Object)"logab(,)", (Object)"Log\u2090b");
        registerInsertMapping((Object)"\u03a3(,,,)", (Object)"\u2211x");
        registerInsertMapping((Object)"\u220f(,,,)", (Object)"\u220fx");

        registerInsertMapping((Object)"NPr(", (Object)"NPr");

        registerInsertMapping((Object)"\u00b0", (Object)" D ");
        registerInsertMapping((Object)"\u02b3", (Object)" R ");
        registerInsertMapping((Object)"\u2190", (Object)"RevSTO");
        registerInsertMapping((Object)";", (Object)"; ;");
        registerInsertMapping((Object)"i", (Object)"\uD835\uDC8A");
        registerInsertMapping((Object)"\u2220", (Object)"r\u2220\u03b8");
        registerInsertMapping((Object)"Arg(", (Object)"Arg");
        registerInsertMapping((Object)"Conj(", (Object)"Conj");

        registerInsertMapping((Object)" ANDB ", (Object)"AND");
        registerInsertMapping((Object)" ORB ", (Object)"OR");
        registerInsertMapping((Object)" XORB ", (Object)"XOR");
        registerInsertMapping((Object)"NOTB(", (Object)"NOT");
        registerInsertMapping((Object)" << ", (Object)"<<");
        registerInsertMapping((Object)" >> ", (Object)">>");

        registerInsertMapping((Object)"Bb", (Object)"BASE02");
        registerInsertMapping((Object)"B\u2083", (Object)"BASE03");
        registerInsertMapping((Object)"B\u2084", (Object)"BASE04");
        registerInsertMapping((Object)"B\u2085", (Object)"BASE05");
        registerInsertMapping((Object)"B\u2086", (Object)"BASE06");
        registerInsertMapping((Object)"B\u2087", (Object)"BASE07");
        registerInsertMapping((Object)"Bo", (Object)"BASE08");
        registerInsertMapping((Object)"B\u2089", (Object)"BASE09");
        registerInsertMapping((Object)"Bd", (Object)"BASE10");
        registerInsertMapping((Object)"B\u2081\u2081", (Object)"BASE11");
        registerInsertMapping((Object)"B\u2081\u2082", (Object)"BASE12");
        registerInsertMapping((Object)"B\u2081\u2083", (Object)"BASE13");
        registerInsertMapping((Object)"B\u2081\u2084", (Object)"BASE14");
        registerInsertMapping((Object)"B\u2081\u2085", (Object)"BASE15");
        registerInsertMapping((Object)"Bh", (Object)"BASE16");

        registerInsertMapping((Object)"RRef(", (Object)"RRef");
        registerInsertMapping((Object)"CRR(", (Object)"Cramer");
        registerInsertMapping((Object)"\u2715", (Object)"Cross");
        registerInsertMapping((Object)"\u2022", (Object)"Dot");
        registerInsertMapping((Object)"Det(", (Object)"Det");
        registerInsertMapping((Object)"\u207b\u00b9", (Object)" [   ]\u207b\u00b9");
        registerInsertMapping((Object)"\u1d40", (Object)" [   ]\u1d40");

        registerInsertMapping((Object)"\u2006a\u2006", (Object)"\u2006A\u2006");
        registerInsertMapping((Object)"\u2006b\u2006", (Object)"\u2006B\u2006");
        registerInsertMapping((Object)"\u2006c\u2006", (Object)"\u2006C\u2006");
        registerInsertMapping((Object)"\u2006d\u2006", (Object)"\u2006D\u2006");
        registerInsertMapping((Object)"\u2006e\u2006", (Object)"\u2006E\u2006");

        registerInsertMapping((Object)"Percentile(", (Object)"Percentile");
        registerInsertMapping((Object)"PDF(,\u2006x\u0305\u2006,\u2006\u03c3x\u2006)", (Object)"PDF");
        // The CDF template fills the first argument with 1E-99 and the last two with the x̄ and σx
        // statistics variables, and leaves the second argument empty.
        registerInsertMapping((Object)"CDF(1E-99,,\u2006x\u0305\u2006,\u2006\u03c3x\u2006)", (Object)"CDF");
        registerInsertMapping((Object)"PDF(,,)", (Object)"iPDF");
        registerInsertMapping((Object)"CDF(,,,)", (Object)"iCDF");

        // Extra buttonMap entries are keyed by the same template text; their values are stored
        // exactly as given.
        this.buttonMap.put("PDF(,\u2006x\u0305\u2006,\u2006\u03c3x\u2006)", "");
        this.buttonMap.put("CDF(1E-99,,\u2006x\u0305\u2006,\u2006\u03c3x\u2006)", 10);
        this.buttonMap.put("PDF(,,)", "");
        this.buttonMap.put("CDF(,,,)", "");

        this.buttonMap.put("F\u2082(,)", 3);
        this.buttonMap.put("F\u2083(,,)", 3);
    }

    /**
     * Mirrors registerCommands for the classic map, with two differences: the cube root inserts
     * ³√( without a closing bracket, and the power key inserts ^ instead of ˆ(). This method adds
     * no buttonMap entries.
     */
    @Override
    public void fillClassicMap()
    {
        super.fillClassicMap();

        if (VersionControl.defaultCore != VersionControl.CoreType.CoreInfinity) {
            return;
        }

        putClassicMapping((Object)"\u00b3\u221a(", "\u00b3\u221a");

        putClassicMapping((Object)"\u00b3\u200a", "X\u00b3");
        putClassicMapping((Object)"\u00d7", "\u00d7");
        putClassicMapping((Object)"\u00f7", "\u00f7");
        putClassicMapping((Object)"\u200ax\u200a", "X");
        putClassicMapping((Object)"\u200ay\u200a", "Y");
        putClassicMapping((Object)"\u200az\u200a", "Z");
        putClassicMapping((Object)"\u200aM\u200a", "M");
        putClassicMapping((Object)"^", "X\u207f");

        putClassicMapping((Object)"\u00b0", "\u00b0\u2033'");
        putClassicMapping((Object)" = ", "[=]");

        putClassicMapping((Object)"\u02e3\u221ay(,)", "\u207f\u221a");
        putClassicMapping((Object)"sinh(", "Sinh");
        putClassicMapping((Object)"cosh(", "Cosh");
        putClassicMapping((Object)"tanh(", "Tanh");
        putClassicMapping((Object)"sinh\u207b\u00b9(", "Sinh\u207b\u00b9");
        putClassicMapping((Object)"cosh\u207b\u00b9(", "Cosh\u207b\u00b9");
        putClassicMapping((Object)"tanh\u207b\u00b9(", "Tanh\u207b\u00b9");
        putClassicMapping((Object)" MOD ", "MOD");
        putClassicMapping((Object)"!", "X!");
        putClassicMapping((Object)"fnIntX(,,)", "\u222bdx");
        putClassicMapping((Object)"nDeriv(,,)", "\u03b4/dx");

        putClassicMapping((Object)"logab(,)", "Log\u2090b");
        putClassicMapping((Object)"\u03a3(,,,)", "\u2211x");
        putClassicMapping((Object)"\u220f(,,,)", "\u220fx");

        putClassicMapping((Object)"NPr(", "NPr");

        putClassicMapping((Object)"\u00b0", " D ");
        putClassicMapping((Object)"\u02b3", " R ");
        putClassicMapping((Object)"\u2190", "RevSTO");
        putClassicMapping((Object)";", "; ;");
        putClassicMapping((Object)"i", "\uD835\uDC8A");
        putClassicMapping((Object)"\u2220", "r\u2220\u03b8");
        putClassicMapping((Object)"Arg(", "Arg");
        putClassicMapping((Object)"Conj(", "Conj");

        putClassicMapping((Object)" ANDB ", "AND");
        putClassicMapping((Object)" ORB ", "OR");
        putClassicMapping((Object)" XORB ", "XOR");
        putClassicMapping((Object)"NOTB(", "NOT");
        putClassicMapping((Object)" << ", "<<");
        putClassicMapping((Object)" >> ", ">>");

        putClassicMapping((Object)"Bb", "BASE02");
        putClassicMapping((Object)"B\u2083", "BASE03");
        putClassicMapping((Object)"B\u2084", "BASE04");
        putClassicMapping((Object)"B\u2085", "BASE05");
        putClassicMapping((Object)"B\u2086", "BASE06");
        putClassicMapping((Object)"B\u2087", "BASE07");
        putClassicMapping((Object)"Bo", "BASE08");
        putClassicMapping((Object)"B\u2089", "BASE09");
        putClassicMapping((Object)"Bd", "BASE10");
        putClassicMapping((Object)"B\u2081\u2081", "BASE11");
        putClassicMapping((Object)"B\u2081\u2082", "BASE12");
        putClassicMapping((Object)"B\u2081\u2083", "BASE13");
        putClassicMapping((Object)"B\u2081\u2084", "BASE14");
        putClassicMapping((Object)"B\u2081\u2085", "BASE15");
        putClassicMapping((Object)"Bh", "BASE16");

        putClassicMapping((Object)"RRef(", "RRef");
        putClassicMapping((Object)"CRR(", "Cramer");
        putClassicMapping((Object)"\u2715", "Cross");
        putClassicMapping((Object)"\u2022", "Dot");
        putClassicMapping((Object)"Det(", "Det");
        putClassicMapping((Object)"\u207b\u00b9", " [   ]\u207b\u00b9");
        putClassicMapping((Object)"\u1d40", " [   ]\u1d40");

        putClassicMapping((Object)"\u2006a\u2006", "\u2006A\u2006");
        putClassicMapping((Object)"\u2006b\u2006", "\u2006B\u2006");
        putClassicMapping((Object)"\u2006c\u2006", "\u2006C\u2006");
        putClassicMapping((Object)"\u2006d\u2006", "\u2006D\u2006");
        putClassicMapping((Object)"\u2006e\u2006", "\u2006E\u2006");

        putClassicMapping((Object)"Percentile(", "Percentile");
        putClassicMapping((Object)"PDF(,\u2006x\u0305\u2006,\u2006\u03c3x\u2006)", "PDF");
        putClassicMapping((Object)"CDF(1E-99,,\u2006x\u0305\u2006,\u2006\u03c3x\u2006)", "CDF");
        putClassicMapping((Object)"PDF(,,)", "iPDF");
        putClassicMapping((Object)"CDF(,,,)", "iCDF");
    }

    /**
     * In the Infinity core only, binds key labels to handlers through putCommand, handler first
     * and label second. Several labels share one handler, which tells them apart by signal; this
     * applies to the jump keys, F1 to F3, GCD and LCM, and the angle keys. Other handlers ignore
     * which label fired.
     */
    @Override
    public void registerCommandsAlt()
    {
        super.registerCommandsAlt();
        if (VersionControl.defaultCore != VersionControl.CoreType.CoreInfinity) {
            return;
        }

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onToggleSelectionKey(sender, buttonValue, signal);
            }

        }, "# \u25b8 \u25a1");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onToggleSelectionKey(sender, buttonValue, signal);
            }

        }, "\u25a1 \u25c2 #");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                toggleHistoryPanel(sender, buttonValue, signal);
            }

        }, "HIS");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onFunctionKey(sender, buttonValue, signal);
            }

        }, "F1");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onFunctionKey(sender, buttonValue, signal);
            }

        }, "F2");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onFunctionKey(sender, buttonValue, signal);
            }

        }, "F3");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                showGraphDialog(sender, buttonValue, signal);
            }

        }, "GRP");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                showFxDialog(sender, buttonValue, signal);
            }

        }, "FX");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                showGraph(sender, buttonValue, signal);
            }

        }, "lo");

        // Memory store keys: memoryLabelMap turns the label into a variable name, and
        // assignToVariable mode 1 stores into it.
        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onMemoryKey(sender, buttonValue, signal);
            }

        }, "\u25b8M");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onMemoryKey(sender, buttonValue, signal);
            }

        }, "X\u25c2");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onMemoryKey(sender, buttonValue, signal);
            }

        }, "Y\u25c2");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onMemoryKey(sender, buttonValue, signal);
            }

        }, "Z\u25c2");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onMemoryKey(sender, buttonValue, signal);
            }

        }, "M\u25c2");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                cycleResultFormat(sender, buttonValue, signal);
            }

        }, "#\u21CB\u00BD");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                cycleResultFormat(sender, buttonValue, signal);
            }

        }, "\uD835\uDC8A\u21CB\u2220");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onAnsKey(sender, buttonValue, signal);
            }

        }, "\u238b");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                toggleAngleUnit(sender, buttonValue, signal);
            }

        }, "DEG");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                toggleAngleUnit(sender, buttonValue, signal);
            }

        }, "GRA");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                toggleAngleUnit(sender, buttonValue, signal);
            }

        }, "RAD");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                showFxDialog(sender, buttonValue, signal);
            }

        }, "F(X)");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                showGraph(sender, buttonValue, signal);
            }

        }, "Oxy");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                showGraphDialog(sender, buttonValue, signal);
            }

        }, "Graph");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onGcdLcmKey(sender, buttonValue, signal);
            }

        }, "GCD");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onGcdLcmKey(sender, buttonValue, signal);
            }

        }, "LCM");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onMemoryKey(sender, buttonValue, signal);
            }

        }, "M+");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onMemoryKey(sender, buttonValue, signal);
            }

        }, "M\u2013");

        // Save To and Clear Var only arm pendingVarAction; the next memory variable key does the
        // actual work.
        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                armSaveToVar(sender, buttonValue, signal);
            }

        }, "Save To");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                armClearVar(sender, buttonValue, signal);
            }

        }, "Clear Var");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onDmsKey(sender, buttonValue, signal);
            }

        }, "DMS");

        // MA to ME and M1 to M5 insert their variable, unless a Save To or Clear Var is waiting.
        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onMemoryVarKey(sender, buttonValue, signal);
            }

        }, "MA");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onMemoryVarKey(sender, buttonValue, signal);
            }

        }, "MB");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onMemoryVarKey(sender, buttonValue, signal);
            }

        }, "MC");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onMemoryVarKey(sender, buttonValue, signal);
            }

        }, "MD");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onMemoryVarKey(sender, buttonValue, signal);
            }

        }, "ME");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onMemoryVarKey(sender, buttonValue, signal);
            }

        }, "M1");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onMemoryVarKey(sender, buttonValue, signal);
            }

        }, "M2");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onMemoryVarKey(sender, buttonValue, signal);
            }

        }, "M3");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onMemoryVarKey(sender, buttonValue, signal);
            }

        }, "M4");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onMemoryVarKey(sender, buttonValue, signal);
            }

        }, "M5");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                showMainMenu(sender, buttonValue, signal);
            }

        }, "Main Menu 1");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onConverterKey(sender, buttonValue, signal);
            }

        }, "Menu 2");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onConverterKey(sender, buttonValue, signal);
            }

        }, "ConverterMenu");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onModeSpecificKey(sender, buttonValue, signal);
            }

        }, "Menu 3");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onModeSpecificKey(sender, buttonValue, signal);
            }

        }, "ConstantMenu");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onTogglePagerKey(sender, buttonValue, signal);
            }

        }, "Menu 4");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                backspaceInput(sender, buttonValue, signal);
            }

        }, "Del");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                moveLeft(sender, buttonValue, signal);
            }

        }, "Left");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                moveRight(sender, buttonValue, signal);
            }

        }, "Right");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                moveUp(sender, buttonValue, signal);
            }

        }, "Up");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                moveDown(sender, buttonValue, signal);
            }

        }, "Down");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                pressEnter(sender, buttonValue, signal);
            }

        }, "Equal");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                onStatEnterKey(sender, buttonValue, signal);
            }

        }, "Xi+");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                showMainMenu(sender, buttonValue, signal);
            }

        }, "MainMenu");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                toggleResultFlag(sender, buttonValue, signal);
            }

        }, "2s");

        putCommand(new CommandHandler() {

            @Override
            public void handle(Object sender, Object buttonValue, String signal)
            {
                requestRateReview(sender, buttonValue, signal);
            }

        }, "\u2605");
    }

    /**
     * Forwards a base keyboard key as if it came from that keyboard, using the text as value and
     * signal. Null is dropped.
     */
    @Override
    public void onKeyInput(String stringValue)
    {
        if (stringValue == null) {
            return;
        }

        onKeyboardEvent(this.baseKeyboard, stringValue, stringValue, stringValue);
    }

    /**
     * Maps BASE02 to BASE16 to base tokens. If the default base changes, every history result is
     * converted to the new base. An unknown string gives null, which clears the default base
     * unless it was already null; convertHistoryBase then returns at once for null.
     */
    @Override
    public void onBaseChanged(String stringValue)
    {
        if (stringValue == null) {
            return;
        }

        CTokenSet.CTokenDesc desc = null;

        if (stringValue.equals("BASE02")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BIN;
        }
        else if (stringValue.equals("BASE03")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE3;
        }
        else if (stringValue.equals("BASE04")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE4;
        }
        else if (stringValue.equals("BASE05")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE5;
        }
        else if (stringValue.equals("BASE06")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE6;
        }
        else if (stringValue.equals("BASE07")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE7;
        }
        else if (stringValue.equals("BASE08")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_OCT;
        }
        else if (stringValue.equals("BASE09")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE9;
        }
        else if (stringValue.equals("BASE10")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_DEC;
        }
        else if (stringValue.equals("BASE11")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE11;
        }
        else if (stringValue.equals("BASE12")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE12;
        }
        else if (stringValue.equals("BASE13")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE13;
        }
        else if (stringValue.equals("BASE14")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE14;
        }
        else if (stringValue.equals("BASE15")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_BASE15;
        }
        else if (stringValue.equals("BASE16")) {
            desc = CTokenSet.CTokenDesc.CTk_Base_HEX;
        }

        if (desc == CalculationCoreBase.ParseOptions.defaultDesc) {
            return;
        }

        CalculationCoreBase.ParseOptions.defaultDesc = desc;

        // false means every history row is converted, not only the newest entry.
        this.convertHistoryBase(CalculationCoreBase.ParseOptions.defaultDesc, false);
    }

    /**
     * Same forwarding as onKeyInput, but without the null check.
     */
    @Override
    public void onFunctionKeyInput(String stringValue)
    {
        onKeyboardEvent(this.baseKeyboard, stringValue, stringValue, stringValue);
    }

    /**
     * Hides the matrix pad and selects the given position in the active editor with the flag set.
     * Layouts without a pad container do nothing.
     */
    @Override
    public void onMatrixInsert(int tag, int cursorPosition)
    {
        if (this.calculatorView.matrixPadContainer == null) {
            return;
        }

        this.calculatorView.matrixPadContainer.setVisibility(View.GONE);
        activeEditor.selectRangeWithFlag(tag, cursorPosition, true);
    }

    /**
     * Hides the matrix pad and resizes the matrix at tag in the active editor. Layouts without a
     * pad container do nothing.
     */
    @Override
    public void onMatrixResize(int tag, int cursorPosition)
    {
        if (this.calculatorView.matrixPadContainer == null) {
            return;
        }

        this.calculatorView.matrixPadContainer.setVisibility(View.GONE);
        activeEditor.resizeMatrix(tag, cursorPosition);
    }

    /**
     * Hides the matrix pad when the layout has one.
     */
    @Override
    public void onDone()
    {
        if (this.calculatorView.matrixPadContainer == null) {
            return;
        }

        this.calculatorView.matrixPadContainer.setVisibility(View.GONE);
    }

    /**
     * In Statistics or Regression, with an empty input and a stat grid present, left moves between
     * grid cells. Otherwise the base caret movement applies.
     */
    @Override
    public void moveLeft(Object sender, Object buttonValue, String signal)
    {
        if (((calculationCore.calcMode != CalculationCoreBase.CalcMode.Mode_Statistics) && (this.calculationCore.calcMode != CalculationCoreBase.CalcMode.Mode_Regression))
                || (activeEditor.getSelectedText().length() > 0) || (this.calculatorView.statEditorView == null)) {
            super.moveLeft(sender, buttonValue, signal);
            return;
        }

        this.calculatorView.statEditorView.moveCellLeft();
    }

    /**
     * Same rule as moveLeft, moving one grid cell to the right.
     */
    @Override
    public void moveRight(Object sender, Object buttonValue, String signal)
    {
        if (((calculationCore.calcMode != CalculationCoreBase.CalcMode.Mode_Statistics) && (this.calculationCore.calcMode != CalculationCoreBase.CalcMode.Mode_Regression))
                || (activeEditor.getSelectedText().length() > 0) || (this.calculatorView.statEditorView == null)) {
            super.moveRight(sender, buttonValue, signal);
            return;
        }

        this.calculatorView.statEditorView.moveCellRight();
    }

    /**
     * Applies outside the Ti84 core while the main input is active. At the first position, the
     * stat modes move the grid selection up and other modes select an unresolved history entry.
     * Anywhere else in the input nothing happens. Other cores and other editors use the base
     * behaviour.
     */
    @Override
    public void moveUp(Object sender, Object buttonValue, String signal)
    {
        if ((VersionControl.defaultCore != VersionControl.CoreType.CoreTi84)
                && (activeEditor == mainDisplay.inputView)) {
            if (activeEditor.getSelectionIndex() == activeEditor.getFirstIndex()) {
                if ((calculationCore.calcMode == CalculationCoreBase.CalcMode.Mode_Statistics) || (this.calculationCore.calcMode == CalculationCoreBase.CalcMode.Mode_Regression)) {
                    if (this.calculatorView.statEditorView != null) {
                        this.calculatorView.statEditorView.moveCellUp();
                    }
                    return;
                }

                this.selectUnresolved(sender, buttonValue, signal);
            }
        }
        else {
            super.moveUp(sender, buttonValue, signal);
        }
    }

    /**
     * At the last input position, the stat modes move the grid down. Other modes move the history
     * selection down to the next entry without a result and load its text, or park past the end;
     * in the Infinity core parking past the end brings lastAnswer back into the input. At any
     * other position nothing happens.
     */
    @Override
    public void moveDown(Object sender, Object buttonValue, String signal)
    {
        if ((VersionControl.defaultCore != VersionControl.CoreType.CoreTi84)
                && (this.activeEditor == mainDisplay.inputView)) {
            if (this.activeEditor.getSelectionIndex() == this.activeEditor.getLastIndex()) {
                if ((calculationCore.calcMode != CalculationCoreBase.CalcMode.Mode_Statistics) && (this.calculationCore.calcMode != CalculationCoreBase.CalcMode.Mode_Regression)) {
                    if (this.activeEditor instanceof DictionaryDisplayView) {
                        return;
                    }

                    CalculatorFragment window = (CalculatorFragment)this;
                    MathTableView tableView = window.mainDisplay.historyView;

                    // On a history row, including the last, the selection steps down; otherwise it
                    // parks one past the end.
                    if ((selectionRange != null) && (selectionRange.row < tableView.getCellCount())) {
                        boolean selectionResolved = false;

                        // Step down to the next entry that has no result yet
                        for (int i = selectionRange.row + 1; i < tableView.getCellCount(); i++) {
                            MathTableView.MathCellRecord cellData = tableView.getCell(i);
                            if (cellData.Result == null) {
                                selectionRange = new MathTableView.CellPosition(0, i);
                                this.activeEditor.setText(cellData.MathString.getText());
                                selectionResolved = true;
                                break;
                            }
                        }

                        // No unresolved entry lies below, so the selection parks one past the last
                        // row.
                        if (!selectionResolved) {
                            selectionRange = new MathTableView.CellPosition(0, tableView.getCellCount());
                        }

                        if ((VersionControl.defaultCore == VersionControl.CoreType.CoreInfinity) && (selectionRange.row == tableView.getCellCount())
                                && (lastAnswer != null) && (this.activeEditor instanceof GMathView)) {
                            GMathView mathView = (GMathView)this.activeEditor;
                            // autoFormat is switched off only for setContent and then restored to
                            // its previous value.
                            boolean olderAutoFormat = mathView.autoFormat;
                            mathView.autoFormat = false;
                            mathView.setContent(lastAnswer.copyState(), this.activeEditor.getHeader(), 1);
                            mathView.autoFormat = olderAutoFormat;
                        }

                        return;
                    }

                    // No valid selection: park past the end and leave the input untouched.
                    selectionRange = new MathTableView.CellPosition(0, tableView.getCellCount());
                    return;
                }

                if (this.calculatorView.statEditorView != null) {
                    this.calculatorView.statEditorView.moveCellDown();
                }
                return;
            }
        }
        else {
            super.moveDown(sender, buttonValue, signal);
        }
    }

    /**
     * Each sort button alternates, starting with ascending (SortA); onSortKey flips the toggle
     * after every run.
     */
    public boolean sortValToggle;
    public boolean sortAbsToggle;
    public boolean sortFreToggle;

    /**
     * Applies only to the statistics document: it shows that document's variable grid on tab 1 and
     * hides it on any other tab.
     */
    @Override
    public void onTabSelected(Object sender, int groupIndex)
    {
        if (sender == this.defaultHistory) {
            View view = this.defaultHistory.findViewById(R.id.STATVarView);
            if (view == null) {
                return;
            }

            if (groupIndex == 1) {
                view.setVisibility(View.VISIBLE);
            }
            else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onMatrixChanged(int tag, int cursorPosition)
    {
    }

    /**
     * The two jump keys call jumpForward or jumpBackward on the active editor, chosen by the
     * signal text.
     */
    public void onToggleSelectionKey(Object sender, Object buttonValue, String signal)
    {
        if (signal.equals("# \u25b8 \u25a1")) {
            this.activeEditor.jumpForward();
        }
        else if (signal.equals("\u25a1 \u25c2 #")) {
            this.activeEditor.jumpBackward();
        }
    }

    /**
     * Emptiness is checked before the base clear runs. Clearing a main input that was already
     * empty while the keyboard is moved down then calls toggleHistoryPanel, which lowers the
     * keyboard.
     */
    @Override
    public void clearInput(Object sender, Object buttonValue, String signal)
    {
        boolean emptyEditor = false;

        if ((this.activeEditor == mainDisplay.inputView) && (this.activeEditor.getSelectedText().length() <= 0)) {
            emptyEditor = true;
        }

        super.clearInput(sender, buttonValue, signal);

        if (emptyEditor && (this.slideKeyboard != null) && (this.slideKeyboard.getTranslationY() >= 1.0f)) {
            this.toggleHistoryPanel(sender, buttonValue, signal);
        }
    }

    /**
     * Moves the keyboard between rest and a lift that clears key6 on page 1; the lift is the
     * distance from key6's bottom edge to the view bottom. Raising scrolls history for 280 ms.
     * Lowering clears keyboardRaised, caps the input height over 270 ms and restores key10. Unlike
     * toggleInputPanel, raising here sets neither keyboardRaised nor the key10 face.
     */
    public void toggleHistoryPanel(Object sender, Object buttonValue, String signal)
    {
        if (this.slideKeyboard == null) {
            return;
        }

        try {
            if (this.slideKeyboard.getTranslationY() <= 1.0f) {
                ViewPager viewPager = (ViewPager)this.slideKeyboard.findViewById(R.id.viewPager);
                Fragment panelFragment = ((TabFragmentAdapter)(viewPager.getAdapter())).getItem(1);

                View key1 = panelFragment.getView().findViewById(R.id.key1);
                View key6 = panelFragment.getView().findViewById(R.id.key6);

                ((ViewGroup)slideKeyboard.getParent()).setClipChildren(true);
                Point referredPt = ViewUtils.offsetPointBetweenViews(new Point(0, key6.getHeight()), key6, calculatorView);
                Point referredOrigin = ViewUtils.offsetPointBetweenViews(new Point(0, 0), key1, calculatorView);

                double infinityHeight = calculatorView.getHeight() - referredPt.y;

                this.slideKeyboard.animate().setDuration(250L).translationY((int)infinityHeight);

                this.calculatorView.keyboardTop = (referredOrigin.y + infinityHeight) / calculatorView.getHeight();
                this.calculatorView.animateRelayout(255);

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    int elapsed = 0;

                    @Override
                    public void run()
                    {
                        ((CalculatorFragment)CalculatorScreen.this).scrollTable(CalculatorScreen.this.mainDisplay.historyView, (float)(CalculatorScreen.this.calculatorView.getHeight() / 12));

                        this.elapsed += 20;
                        if (this.elapsed < 280) {
                            handler.postDelayed(this, 20L);
                        }
                    }

                }, 20L);
            }
            else {
                this.keyboardRaised = false;

                this.slideKeyboard.animate().setDuration(250L).translationY(0.0f);

                this.calculatorView.keyboardTop = 0.0;
                this.calculatorView.animateRelayout(255);

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    int elapsed = 0;

                    @Override
                    public void run()
                    {
                        CalculatorScreen.this.mainDisplay.inputHeight = (float)Math.min(CalculatorScreen.this.mainDisplay.inputHeight, CalculatorScreen.this.scaleFactor * CalculatorScreen.this.mainDisplay.getHeight());
                        CalculatorScreen.this.mainDisplay.setInputHeightPercent((float)(1.0 - CalculatorScreen.this.mainDisplay.inputHeight / CalculatorScreen.this.mainDisplay.getHeight()));

                        CalculatorScreen.this.mainDisplay.updateLayout();

                        this.elapsed += 30;
                        if (this.elapsed < 270) {
                            handler.postDelayed(this, 30L);
                        }
                    }

                }, 30L);

                this.restoreTrigKey();
            }
        }
        catch (Exception exa) {
        }
    }

    /**
     * Inserts a call to F₁, F₂ or F₃; any other signal is inserted as it is. For F₂ and F₃ the
     * stored argument list has the padded x, y and z removed, leaving only the separators, and a
     * bare () falls back to an open bracket. Example: if getArgumentList returns (x,y), the
     * removals leave (,), which gives F₂(,) with two empty slots.
     */
    public void onFunctionKey(Object sender, Object buttonValue, String signal)
    {
        String labelValue = signal;

        if (signal.equals("F1")) {
            labelValue = "F\u2081(";
        }
        else if (signal.equals("F2")) {
            String arguments = calculationCore.getArgumentList("F\u2082").replace("\u200Ax\u200A", "").replace("\u200Ay\u200A", "")
                    .replace("\u200Az\u200A", "");

            labelValue = !arguments.equals("()") ? "F\u2082" + arguments : "F\u2082(";
        }
        else if (signal.equals("F3")) {
            labelValue = "F\u2083(";

            String arguments = calculationCore.getArgumentList("F\u2083").replace("\u200Ax\u200A", "").replace("\u200Ay\u200A", "")
                    .replace("\u200Az\u200A", "");

            if (!arguments.equals("()")) {
                labelValue = "F\u2083" + arguments;
            }
        }

        sendMappedInput((Object)null, labelValue);
    }

    /**
     * Offers plotting the input as F₁, F₂ or F₃ and then graphing, opening the graph directly, or
     * cancelling. Even skins get a light theme and odd skins a dark one, with an unthemed builder
     * as fallback. In debugMode only three items exist, so positions 1 and 2 mean Open Graph and
     * Cancel, which the click handler checks.
     */
    public void showGraphDialog(final Object sender, final Object buttonValue, final String signal)
    {
        AlertDialog.Builder builder;

        try {
            if ((this.skinIndex % 2) == 0) {
                builder = new AlertDialog.Builder(this.getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
            }
            else {
                builder = new AlertDialog.Builder(this.getContext(), android.R.style.Theme_Material_Dialog_Alert);
            }
        }
        catch (Exception exa) {
            try {
                builder = new AlertDialog.Builder(this.getContext());
            }
            catch (Exception exb) {
                return;
            }
        }

        try {
            builder.setTitle(localize("Graph Page Action"));

            CharSequence[] items = new CharSequence[]
                    {
                            localize("Plot as F1"),
                            localize("Plot as F2"),
                            localize("Plot as F3"),
                            localize("Open Graph"),
                            localize("Cancel")
                    };

            if (VersionControl.debugMode) {
                items = new String[]
                        {
                                localize("Plot Now !"),
                                localize("Open Graph"),
                                localize("Cancel")
                        };
            }

            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which) {
                        case 0: {
                            CalculatorScreen.this.dismissDialog();
                            // The graph opens only when assignFunction returns true; an empty
                            // input instead clears the function or shows the hint.
                            if (CalculatorScreen.this.assignFunction(activeEditor, "F\u2081", false)) {
                                CalculatorScreen.this.showGraph(sender, buttonValue, signal);
                            }
                            break;
                        }
                        case 1: {
                            CalculatorScreen.this.dismissDialog();
                            if (VersionControl.debugMode) {
                                CalculatorScreen.this.showGraph(sender, buttonValue, signal);
                            }
                            else {
                                if (CalculatorScreen.this.assignFunction(activeEditor, "F\u2082", false)) {
                                    CalculatorScreen.this.showGraph(sender, buttonValue, signal);
                                }
                            }

                            break;
                        }
                        case 2: {
                            CalculatorScreen.this.dismissDialog();
                            if (!VersionControl.debugMode) {
                                if (CalculatorScreen.this.assignFunction(activeEditor, "F\u2083", false)) {
                                    CalculatorScreen.this.showGraph(sender, buttonValue, signal);
                                }
                            }

                            break;
                        }
                        case 3: {
                            CalculatorScreen.this.dismissDialog();
                            CalculatorScreen.this.showGraph(sender, buttonValue, signal);
                            break;
                        }
                        case 4: {
                            CalculatorScreen.this.dismissDialog();
                            break;
                        }
                        default:
                            break;
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (Exception exa) {
        }
    }

    /**
     * Assigns the input to F₁, F₂ or F₃. If the input uses y, the F₂ and F₃ items show their
     * argument lists. In debugMode only F₁ and Cancel remain, so position 1 only dismisses the
     * dialog.
     */
    public void showFxDialog(final Object sender, final Object buttonValue, final String signal)
    {
        AlertDialog.Builder builder;

        try {
            if ((this.skinIndex % 2) == 0) {
                builder = new AlertDialog.Builder(this.getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
            }
            else {
                builder = new AlertDialog.Builder(this.getContext(), android.R.style.Theme_Material_Dialog_Alert);
            }
        }
        catch (Exception exa) {
            try {
                builder = new AlertDialog.Builder(this.getContext());
            }
            catch (Exception exb) {
                return;
            }
        }

        try {
            builder.setTitle(localize("Fx Assignment"));

            CharSequence[] items = new CharSequence[]
                    {
                            localize("Assign to F1"),
                            localize("Assign to F2"),
                            localize("Assign to F3"),
                            localize("Cancel")
                    };

            if (VersionControl.debugMode) {
                items = new String[]
                        {
                                localize("Assign to F1"),
                                localize("Cancel")
                        };
            }
            else if (activeEditor.getSelectedText().contains("\u200Ay\u200A")) {
                items[1] = localize("Assign to F2(X,Y)");
                items[2] = localize("Assign to F3(X,Y,Z)");
            }

            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which) {
                        case 0: {
                            CalculatorScreen.this.assignFunction(activeEditor, "F\u2081", false);
                            CalculatorScreen.this.dismissDialog();
                            break;
                        }
                        case 1: {
                            if (!VersionControl.debugMode) {
                                CalculatorScreen.this.assignFunction(activeEditor, "F\u2082", false);
                            }

                            CalculatorScreen.this.dismissDialog();
                            break;
                        }
                        case 2: {
                            if (!VersionControl.debugMode) {
                                CalculatorScreen.this.assignFunction(activeEditor, "F\u2083", false);
                            }

                            CalculatorScreen.this.dismissDialog();
                            break;
                        }
                        case 3: {
                            CalculatorScreen.this.dismissDialog();
                            break;
                        }
                        default:
                            break;
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (Exception exa) {
        }
    }

    /**
     * Stores into the variable mapped from the key label through assignToVariable mode 1. M+ and
     * M– reach the add and subtract paths of storeResultInVariable, because their mapped names are
     * the ones it checks for.
     */
    public void onMemoryKey(Object sender, Object buttonValue, String signal)
    {
        if (this.activeEditor == null) {
            return;
        }

        this.initMemoryLabelMap();

        this.assignToVariable(memoryLabelMap.get(signal), 1);
    }

    /**
     * Consumes pendingVarAction: 1 stores the result into the key's variable, 2 sets it to zero,
     * and 0 inserts the variable name. The action is cleared afterwards, so each arming covers
     * exactly one key.
     */
    public void onMemoryVarKey(Object sender, Object buttonValue, String signal)
    {
        this.initMemoryLabelMap();

        String varName = memoryLabelMap.get(signal);
        if (this.pendingVarAction == 1) {
            this.assignToVariable(varName, 1);
        }
        else if (this.pendingVarAction == 2) {
            this.assignToVariable(varName, 2);
        }
        else {
            sendMappedInput((Object)null, varName);
        }

        this.pendingVarAction = 0;
    }

    /**
     * Moves the newest history result to the next output format for the mode, stopping at the
     * first format whose text differs from what is shown. It then adjusts the input area to the
     * row's new height, and lowers the keyboard further if the row no longer fits. It works only
     * while history has focus and its last row has a result.
     */
    public void cycleResultFormat(Object sender, Object buttonValue, String signal)
    {
        try {
            if (mainDisplay.historyView == this.focusedEditor) {
                final MathTableView table = (MathTableView)this.focusedEditor;
                MathTableView.MathCellRecord data = table.getLastCell();
                if ((data == null) || (data.Result == null)) {
                    return;
                }

                if (tokenDescCycle == null) {
                    if ((this.calculationCore.calcMode == CalculationCoreBase.CalcMode.Mode_Complex) || (this.calculationCore.calcMode == CalculationCoreBase.CalcMode.Mode_MatVec)) {
                        // Complex and MatVec offer polar form; other modes offer
                        // degree-minute-second in its place.
                        tokenDescCycle = new CTokenSet.CTokenDesc[]
                                {
                                        CTokenSet.CTokenDesc.CTk_None,
                                        CTokenSet.CTokenDesc.CTk_FO_ToPolar,
                                        CTokenSet.CTokenDesc.CTk_FO_ToFrac,
                                        CTokenSet.CTokenDesc.CTk_FO_TomFrac
                                };
                    }
                    else {
                        tokenDescCycle = new CTokenSet.CTokenDesc[]
                                {
                                        CTokenSet.CTokenDesc.CTk_None,
                                        CTokenSet.CTokenDesc.CTk_FO_ToFrac,
                                        CTokenSet.CTokenDesc.CTk_FO_TomFrac,
                                        CTokenSet.CTokenDesc.CTk_FO_ToDMS
                                };
                    }
                }

                double beforeHeight = 0.0;
                if (table.getCellCount() > 0) {
                    beforeHeight = table.measureCellHeight(table.getCellCount() - 1);
                }

                // Advance through the formats until one actually changes the displayed text
                for (int i = 0; i < tokenDescCycle.length; i++) {
                    // Example: with four formats and cycleIndex 2, the loop tries entries 3, 0, 1
                    // and 2 in turn. If none changes the text, it ends on entry 2 with cycleIndex
                    // four higher.
                    this.cycleIndex++;

                    data.Result.desc = tokenDescCycle[this.cycleIndex % tokenDescCycle.length];
                    this.calculationCore.formatResult(data.Result);

                    boolean found;
                    if (data.MathString != null) {
                        found = !data.MathString.getText().equals(data.Result.label);
                        data.MathString.setText(data.Result.label);
                    }
                    else {
                        found = false;
                    }

                    if (found) {
                        break;
                    }
                }

                final double afterHeight = table.measureCellHeight(table.getCellCount() - 1);
                // The last row's change in height is applied to the input area, capped at
                // scaleFactor of the display. If the row already filled the cap, the input shrinks
                // toward the new height instead. Example: input 200 px and a row growing from 80
                // to 120 px give 240 px when the cap is 400.
                double current = mainDisplay.inputHeight - beforeHeight + afterHeight;

                if (beforeHeight >= scaleFactor * mainDisplay.getHeight() - 1.0) {
                    mainDisplay.inputHeight = (float)Math.min(afterHeight, mainDisplay.inputHeight);
                    mainDisplay.inputHeight = (float)Math.min(mainDisplay.inputHeight, scaleFactor * mainDisplay.getHeight());
                }
                else {
                    mainDisplay.inputHeight = (float)Math.min(current, scaleFactor * mainDisplay.getHeight());
                }

                mainDisplay.setInputHeightPercent((float)(1.0 - mainDisplay.inputHeight / mainDisplay.getHeight()));
                mainDisplay.updateLayout();

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run()
                    {
                        table.scrollToLastRow(Integer.valueOf(0));
                    }

                }, 17L);

                table.refreshAfterChange(0);

                // If the new row is taller than the input area, toggleInputPanel is forced with
                // the row height as the space needed, 22 ms later and after the queued scroll.
                if (afterHeight > mainDisplay.inputHeight) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run()
                        {
                            CalculatorScreen.this.toggleInputPanel(afterHeight, true);
                        }

                    }, 22L);
                }
            }
        }
        catch (Exception exa) {
        }
    }

    /**
     * Action of the mode key. MatVec shows the matrix pad and Statistics opens the statistics
     * document. Regression sets graph properties for Y₉ and statistics plot 1, then opens the
     * graph with the Infinity Regression signal. Any other mode opens the Constant page.
     */
    public void onModeSpecificKey(Object sender, Object buttonValue, String signal)
    {
        CalculatorFragment window = (CalculatorFragment)this;

        if (calculationCore.calcMode == CalculationCoreBase.CalcMode.Mode_MatVec) {
            if (this.calculatorView.matrixPadContainer != null) {
                this.calculatorView.matrixPadContainer.setVisibility(View.VISIBLE);

                if (this.matrixPad == null) {
                    this.matrixPad = MatrixPadFragment.newInstance(this.skinIndex == 1);

                    this.getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .add(R.id.MatrixPad, this.matrixPad)
                            .commit();

                    this.matrixPad.setListener(this);
                }

                // The resize key is enabled only while the editor reports a caret position of 0 or
                // more.
                if (activeEditor.getCaretPosition() >= 0) {
                    this.matrixPad.enableResizeKey();
                }
                else {
                    this.matrixPad.disableResizeKey();
                }
            }
        }
        else if (calculationCore.calcMode == CalculationCoreBase.CalcMode.Mode_Statistics) {
            // historyView holds the value from before creation, so the document is refreshed only
            // on later opens, not on the first.
            HistoryView historyView = this.defaultHistory;

            if (this.defaultHistory == null) {
                this.defaultHistory = (HistoryView)(window.createDocument("Infinity Doc", R.raw.inf_stat_vars, "inf_stat_hist"));
                View statView = this.defaultHistory.findViewById(R.id.STATVarView);
                if (statView instanceof MathEditorView) {
                    this.statEditor = (MathEditorView)statView;

                    float[] widthArray = new float[10];
                    for (int i = 0; i < widthArray.length; i++) {
                        widthArray[i] = 0;
                    }

                    widthArray[0] = ViewUtils.dpToPx(60.0f);
                    widthArray[1] = -widthArray[0];
                    this.statEditor.gridView.columnWidthExtras = widthArray;

                    this.statEditor.cellRatio = new SizeF(0.3f, 0.875f);

                    this.statEditor.columnCount = 2;
                    // The row count fills the view height below 154 dp at 40.5 dp per row.
                    // Example: a 640 dp view gives (640 − 154) / 40.5 = 12 rows.
                    this.statEditor.rowCount = (int)((ViewUtils.pxToDp(calculatorView.getHeight()) - 154.0) / 40.5);
                    this.statEditor.gridView.headerRowBackground = Color.TRANSPARENT;
                    this.statEditor.gridView.gridBackground = Color.TRANSPARENT;

                    if (skinIndex != 1) {
                        statEditor.setSkinID(skinIndex);
                    }

                    // Bound to L₁ and L₂ like the main stat grid and then hidden; onTabSelected
                    // shows it on tab 1.
                    this.setStatEditorVisible(this.statEditor, true, Arrays.asList(new String[]{"L\u2081", "L\u2082"}), Arrays.asList(new String[]{"Val", "Freq"}));
                    this.statEditor.setVisibility(View.INVISIBLE);
                }

                TextView textView = (TextView)(this.defaultHistory.findViewById(R.id.ButSortVal));
                if (textView != null) {
                    textView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View self)
                        {
                            CalculatorScreen.this.onSortKey(CalculatorScreen.this.defaultHistory, self, "SortVal");
                        }

                    });
                }

                textView = (TextView)(this.defaultHistory.findViewById(R.id.ButSortAbs));
                if (textView != null) {
                    textView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View self)
                        {
                            CalculatorScreen.this.onSortKey(CalculatorScreen.this.defaultHistory, self, "SortAbs");
                        }

                    });
                }

                textView = (TextView)(this.defaultHistory.findViewById(R.id.ButSortFre));
                if (textView != null) {
                    textView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View self)
                        {
                            CalculatorScreen.this.onSortKey(CalculatorScreen.this.defaultHistory, self, "SortFre");
                        }

                    });
                }
            }

            window.showView(this.defaultHistory, true);

            if (historyView != null) {
                this.defaultHistory.refreshAll();
                if (this.statEditor != null) {
                    this.statEditor.refreshGrid();
                }
            }
        }
        else if (calculationCore.calcMode == CalculationCoreBase.CalcMode.Mode_Regression) {
            // Y₉ gets a Width property of 3, and the first statistics plot gets LXIndex 3 and
            // LYIndex 4. A missing plot entry is ignored.
            HashMap graphProperties = window.loadGraphEQNProperties();
            HashMap<String, Object> graphProperty = new HashMap<String, Object>();
            graphProperty.put("Width", 3);
            graphProperties.put("Y\u2089", graphProperty);

            try {
                HashMap plotProperty = (HashMap)window.loadSTATPlotProperties().get(0);
                plotProperty.put("LXIndex", 3);
                plotProperty.put("LYIndex", 4);
            }
            catch (Exception exa) {
            }

            this.showGraph(sender, buttonValue, "Infinity Regression");
        }
        else {
            this.pageOrigin = 1;
            window.openPage((Object)"Constant");
        }
    }

    /**
     * Switches the keyboard pager to page 1, or from page 1 to page 2, without animation.
     */
    public void onTogglePagerKey(Object sender, Object buttonValue, String signal)
    {
        try {
            if (this.slideKeyboard == null) {
                return;
            }

            ViewPager viewPager = (ViewPager)this.slideKeyboard.findViewById(R.id.viewPager);
            TabFragmentAdapter panelAdapter = (TabFragmentAdapter)viewPager.getAdapter();
            if (viewPager.getCurrentItem() != 1) {
                viewPager.setCurrentItem(1, false);
            }
            else {
                viewPager.setCurrentItem(2, false);
            }
        }
        catch (Exception exa) {
        }
    }

    /**
     * Each sort button runs a sort command on the statistics lists and then flips its own toggle,
     * so presses alternate between SortA and SortD. SortVal puts L₁ first, SortFre puts L₂ first,
     * and SortAbs puts abs(L₁) first. Both stat grids are refreshed afterwards.
     */
    public void onSortKey(Object sender, Object buttonValue, String signal)
    {
        try {
            CalculatorFragment window = (CalculatorFragment)this;
            MutableInt rs = new MutableInt(0);
            if ("SortVal".equals(signal)) {
                String prefix = this.sortValToggle ? "SortD" : "SortA";

                window.calculate(new EditableMathString(prefix + "(L\u2081,L\u2082)"), rs, false);
                this.sortValToggle = !this.sortValToggle;
            }
            else if ("SortFre".equals(signal)) {
                String prefix = this.sortFreToggle ? "SortD" : "SortA";

                window.calculate(new EditableMathString(prefix + "(L\u2082,L\u2081)"), rs, false);
                this.sortFreToggle = !this.sortFreToggle;
            }
            else if ("SortAbs".equals(signal)) {
                String prefix = this.sortAbsToggle ? "SortD" : "SortA";

                window.calculate(new EditableMathString(prefix + "(abs(L\u2081),L\u2081,L\u2082)"), rs, false);
                this.sortAbsToggle = !this.sortAbsToggle;
            }

            if (this.calculatorView.statEditorView != null) {
                this.calculatorView.statEditorView.refreshGrid();
            }

            if (statEditor != null) {
                this.statEditor.refreshGrid();
            }
        }
        catch (Exception exa) {
        }
    }

    /**
     * Asks for confirmation before emptying every list bound to the main stat grid. It then
     * recomputes the mode's summary and selects the last row again. Both buttons call
     * callbacks.onCancel when the core reports exactly one entry.
     */
    public void showClearStatDialog(Object sender, Object buttonValue, String signal)
    {
        if (this.calculatorView.statEditorView == null) {
            return;
        }

        final CalculatorFragment window = (CalculatorFragment)this;
        AlertDialog alertDialog;

        try {
            if ((this.skinIndex % 2) == 0) {
                alertDialog = new AlertDialog.Builder(this.getContext(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
            }
            else {
                alertDialog = new AlertDialog.Builder(this.getContext(), android.R.style.Theme_Material_Dialog_Alert).create();
            }
        }
        catch (Exception exa) {
            alertDialog = new AlertDialog.Builder(this.getContext()).create();
        }

        alertDialog.setMessage(localize("Clear Data"));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, localize("Clear STAT Data"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                if ((CalculatorScreen.this.callbacks != null) && (CalculatorScreen.this.calculationCore.entryCount == 1)) {
                    CalculatorScreen.this.callbacks.onCancel(null);
                }

                try {
                    // The lists are cleared through the variables bound to the grid, so the core's
                    // list variables are emptied as well.
                    for (CObject.Variable obj : (ArrayList<CObject.Variable>)CalculatorScreen.this.calculatorView.statEditorView.getDisplayObject()) {
                        ((MCObject.MCList)(obj.getValue())).clear();
                    }

                    if (CalculatorScreen.this.calculationCore.calcMode == CalculationCoreBase.CalcMode.Mode_Statistics) {
                        MutableInt rs = new MutableInt(0);
                        window.calculate(new EditableMathString("Infinity 1V Stats L\u2081,L\u2082"), rs, false);
                    }
                    else if (CalculatorScreen.this.calculationCore.calcMode == CalculationCoreBase.CalcMode.Mode_Regression) {
                        CalculatorScreen.this.showStatSummary();
                    }
                }
                catch (Exception exa) {
                }

                CalculatorScreen.this.calculatorView.statEditorView.refreshGrid();
                CalculatorScreen.this.calculatorView.statEditorView.gridView.scrollToSelection(new MathGridView.CellPosition(0, CalculatorScreen.this.calculatorView.statEditorView.gridView.getRowCount() - 1, 0));
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run()
                    {
                        CalculatorScreen.this.calculatorView.statEditorView.moveSelectionTo(new MathGridView.CellPosition(0, CalculatorScreen.this.calculatorView.statEditorView.gridView.getRowCount() - 1, 0));
                    }

                }, 100L);
            }

        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, localize("Cancel"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                if ((CalculatorScreen.this.callbacks != null) && (CalculatorScreen.this.calculationCore.entryCount == 1)) {
                    CalculatorScreen.this.callbacks.onCancel(null);
                }
            }

        });

        alertDialog.show();
    }

    /**
     * With input present, it evaluates the input through handleEnterKey, tagged with the stat grid
     * and the current mode. handleResultActions reads those tags to write the value into the grid.
     * An empty input is ignored.
     */
    public void onStatEnterKey(Object sender, Object buttonValue, String signal)
    {
        if ((activeEditor.getSelectedText() != null) && (activeEditor.getSelectedText().length() > 0)) {
            HashMap<String, Object> userData = new HashMap<String, Object>();
            userData.put("STAT Editor", this.calculatorView.statEditorView);
            userData.put("Mode", calculationCore.calcMode);

            this.handleEnterKey(this, null, "Enter", userData);
        }
    }

    /**
     * Removes the selected row from every bound list, which keeps values and frequencies aligned.
     * It then recomputes the mode's summary. That recomputation runs even if the removal threw,
     * but not when nothing is selected.
     */
    public void onStatDelKey(Object sender, Object buttonValue, String signal)
    {
        if (this.calculatorView.statEditorView == null) {
            return;
        }

        try {
            MathGridView.CellPosition pos = this.calculatorView.statEditorView.gridView.getSelectedPosition();
            if (pos == null) {
                return;
            }

            ArrayList freList = (ArrayList)this.calculatorView.statEditorView.getDisplayObject();
            for (int i = 0; i < freList.size(); i++) {
                ((MCObject.MCList)(((CObject.Variable)freList.get(i)).getValue())).removeAt(pos.getRow());
            }

            this.calculatorView.statEditorView.refreshGrid();
        }
        catch (Exception exa) {
        }

        CalculatorFragment window = (CalculatorFragment)this;
        if (this.calculationCore.calcMode == CalculationCoreBase.CalcMode.Mode_Statistics) {
            MutableInt rs = new MutableInt(0);
            window.calculate(new EditableMathString("Infinity 1V Stats L\u2081,L\u2082"), rs, false);
        }
        else if (this.calculationCore.calcMode == CalculationCoreBase.CalcMode.Mode_Regression) {
            this.showStatSummary();
        }
    }

    /**
     * With an empty input, it opens the number pad with the newest real history result, or reports
     * a nonreal answer. Otherwise it evaluates the input tagged Num Box, so handleResultActions
     * opens the pad with the new result.
     */
    public void onAnsKey(Object sender, Object buttonValue, String signal)
    {
        if (activeEditor.getSelectedText().length() <= 0) {
            CalculatorFragment window = (CalculatorFragment)this;
            CObject.ResultValue resultValue = null;

            for (int i = mainDisplay.historyView.getCellCount() - 1; i >= 0; i--) {
                MathTableView.MathCellRecord record = mainDisplay.historyView.getCell(i);
                if (record.Result != null) {
                    resultValue = record.Result;
                    break;
                }
            }

            if ((resultValue != null) && (resultValue.getValue() != null) && (resultValue.getValue().isReal())) {
                this.showNumberEntry(resultValue.getValue().Number.getRealPart());
                return;
            }

            window.showAlertOnMainThread("ERROR", TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_NONREAL_ANS));
            return;
        }

        HashMap<String, Object> userData = new HashMap<String, Object>();
        userData.put("Num Box", "");

        this.handleEnterKey(this, null, "Enter", userData);
    }

    /**
     * DEG and RAD swap with each other, and GRA goes to RAD. This key therefore never switches to
     * GRA. The labels are then refreshed.
     */
    public void toggleAngleUnit(Object sender, Object buttonValue, String signal)
    {
        if (this.calculationCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG) {
            this.calculationCore.angleUnit = CalculationCoreBase.CoreAngleUnit.CoreAngleUnitRAD;
        }
        else if (this.calculationCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitRAD) {
            this.calculationCore.angleUnit = CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG;
        }
        else if (this.calculationCore.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitGRA) {
            this.calculationCore.angleUnit = CalculationCoreBase.CoreAngleUnit.CoreAngleUnitRAD;
        }

        this.updateAngleLabels();
    }

    public void armSaveToVar(Object sender, Object buttonValue, String signal)
    {
        this.pendingVarAction = 1;
    }

    public void armClearVar(Object sender, Object buttonValue, String signal)
    {
        this.pendingVarAction = 2;
    }

    /**
     * Inserts DMS(,,) and then moves left three times, once for each of the characters , , and ).
     * In a plain text input this leaves the caret in the first slot.
     */
    public void onDmsKey(Object sender, Object buttonValue, String signal)
    {
        sendMappedInput((Object)null, "DMS(,,)");
        this.moveLeft(sender, buttonValue, signal);
        this.moveLeft(sender, buttonValue, signal);
        this.moveLeft(sender, buttonValue, signal);
    }

    /**
     * Inserts the two-slot template and moves left twice, past the comma and the closing bracket.
     */
    public void onGcdLcmKey(Object sender, Object buttonValue, String signal)
    {
        if (signal.equals("GCD")) {
            sendMappedInput((Object)null, "GCD(,)");
            this.moveLeft(sender, buttonValue, signal);
            this.moveLeft(sender, buttonValue, signal);
        }
        else if (signal.equals("LCM")) {
            sendMappedInput((Object)null, "LCM(,)");
            this.moveLeft(sender, buttonValue, signal);
            this.moveLeft(sender, buttonValue, signal);
        }
    }

    /**
     * Flips the newest history result's index between 0 and 1; any value other than 0 becomes 0.
     * It then reformats the row, updates the layout and scrolls to the last row. It works only
     * while history has focus.
     */
    public void toggleResultFlag(Object sender, Object buttonValue, String signal)
    {
        try {
            if (mainDisplay.historyView == this.focusedEditor) {
                final MathTableView table = (MathTableView)this.focusedEditor;
                MathTableView.MathCellRecord data = table.getLastCell();

                if ((data == null) || (data.Result == null)) {
                    return;
                }

                if (data.Result.index == 0) {
                    data.Result.index = 1;
                }
                else {
                    data.Result.index = 0;
                }

                this.calculationCore.formatResult(data.Result);

                if (data.MathString != null) {
                    data.MathString.getText().equals(data.Result.label);
                    data.MathString.setText(data.Result.label);
                }

                mainDisplay.updateLayout();

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run()
                    {
                        table.scrollToLastRow(Integer.valueOf(0));
                    }

                }, 20L);

                table.refreshAfterChange(0);
            }
        }
        catch (Exception exa) {
        }
    }

    /**
     * Builds the menu once: the free kind in debugMode and the paid kind otherwise, with the skin
     * 0 flag choosing the styling. Once built it wires the menu and runs onResumeHook so a pending
     * sale notice can appear. Every call adds it over the calculator layout.
     */
    public void showMainMenu(Object sender, Object buttonValue, String signal)
    {
        if (this.menuFragment == null) {
            if (VersionControl.debugMode) {
                this.menuFragment = FreeMenuFragment.newFreeInstance(skinIndex == 0 ? false : true);
            }
            else {
                this.menuFragment = PaidMenuFragment.newInstance(skinIndex == 0 ? false : true);
            }

            this.setupMenu(this.menuFragment);
            this.onResumeHook();
        }

        this.menuFragment.onViewsReady();

        this.getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.layoutCalculator, this.menuFragment)
                .commit();
    }

    /**
     * When both debugMode and checkPurchases are set, it shows the promotion screen, replacing the
     * content of the calculator layout rather than adding to it. The screen is built once with its
     * four actions. Otherwise it opens the Converter page with pageOrigin set to 1.
     */
    public void onConverterKey(Object sender, Object buttonValue, String signal)
    {
        if ((VersionControl.debugMode) && (VersionControl.checkPurchases)) {
            if (upgradeFragment == null) {
                this.upgradeFragment = PromoFragment.newInstance();
                this.upgradeFragment.setListener(new PromoFragment.PromoListener() {

                    @Override
                    public void onClose()
                    {
                        CalculatorScreen.this.getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.anim.enter_from_bottom, R.anim.extit_to_bottom)
                                .remove(CalculatorScreen.this.upgradeFragment)
                                .commit();
                    }

                    @Override
                    public void onReview()
                    {
                        try {
                            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(VersionControl.reviewUrl));
                            CalculatorScreen.this.getContext().startActivity(browser);
                        }
                        catch (Exception exa) {
                        }
                    }

                    @Override
                    public void onUpgrade()
                    {
                        if (CalculatorScreen.this.callbacks != null) {
                            CalculatorScreen.this.callbacks.resolveCode(null);
                        }
                    }

                    @Override
                    public void onVideo()
                    {
                        try {
                            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(VersionControl.adsVideoUrl));
                            CalculatorScreen.this.getContext().startActivity(browser);
                        }
                        catch (Exception exa) {
                        }
                    }

                });

                this.onResumeHook();
            }

            this.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_bottom, R.anim.extit_to_bottom)
                    .replace(R.id.layoutCalculator, this.upgradeFragment)
                    .commit();
        }
        else {
            CalculatorFragment window = (CalculatorFragment)this;
            this.pageOrigin = 1;
            window.openPage((Object)"Converter");
        }
    }
}
