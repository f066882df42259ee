package com.ralrotec.calculatorplus;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.lorrerio.app.model.Constant;
import com.lorrerio.app.ui.ConverterFragment;
import com.ralrotec.ViewUtils;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.doclist.NodeListView;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.graphingview.RegressionView;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.MathEditable;
import com.ralrotec.uicomponent.ColorPalette;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.alphapad.AlphaPadFragment;
import com.ralrotec.uicomponent.documentview.DocumentPage;
import com.ralrotec.uicomponent.documentview.HistoryView;
import java.util.ArrayList;
import java.util.HashMap;

public class CalculatorFragment extends CalculatorBaseFragment
        implements CalculationCoreBase.CalcEventListener, MathEditorView.MoveGuard, MathTableView.Delegate,
        MathEditable.EditListener, ConfigView.ConfigListener, YVarConfigView.OnChangeListener, DocumentPage.ContentClickListener {

    Handler handler;

    Runnable historyRunnable;

    boolean isCalculating = false;

    void updateGuideline() {
        if (calculatorView.guideline == null || staticKeyboard == null) return;

        // The container is not laid out yet, and dividing by a zero height would give an infinite
        // or NaN percent, so nothing changes until layout.
        if (calculatorView.alphaContainer.getHeight() <= 0) return;
        View keyNine = staticKeyboard.findViewById(R.id.key9);
        // The bottom edge of key9 (one pixel below it) is mapped into alphaContainer coordinates,
        // and its y divided by the container height gives the guideline fraction. For example, y =
        // 300 in a 1200 px container gives 0.25. Only the TI-84 core uses this; other cores pin
        // the guideline at 0.
        Point p = ViewUtils.offsetPointBetweenViews(new Point(0, keyNine.getHeight()+1), keyNine, calculatorView.alphaContainer);
        if (VersionControl.defaultCore == VersionControl.CoreType.CoreTi84) {
            calculatorView.guideline.setGuidelinePercent((float)p.y / calculatorView.alphaContainer.getHeight());
        }
        else {
            calculatorView.guideline.setGuidelinePercent(0);
        }
    }

    // Shows the alpha pad, or hides its container when the alpha state does not use it
    @Override
    public void onDismissed(Object item) {
        // Alpha states 1 and 2 use the pad. Any other state collapses the container with GONE.
        if (this.alphaState == 1 || this.alphaState == 2) {
            // The container stays INVISIBLE (keeping its layout space) until the posted runnable
            // below shows it. That runnable runs after the keyboard's layout pass, so
            // updateGuideline reads measured heights.
            calculatorView.alphaContainer.setVisibility(View.INVISIBLE);
            // The pad is created once and reused. Its kind (converter pad or plain) is fixed by
            // the item passed on this first call, even if later calls pass a different item.
            if (alphaPad == null) {
                if (("Converter".equals(item)) || ("Constant".equals(item))) {
                    alphaPad = AlphaPadFragment.newInstance(R.layout.converter_pad);
                    alphaPad.floating = true;
                    alphaPad.initialTab = 4;
                }
                else {
                    alphaPad = new AlphaPadFragment();
                }
                alphaPad.theme = skinIndex;
                alphaPad.listener = this;
                ((AppCompatActivity) getHostActivity()).getSupportFragmentManager().beginTransaction().setCustomAnimations(0, 0).replace(R.id.AlphaContainer, alphaPad).commit();
                calculatorView.activeAlphaPad = alphaPad;
                alphaPad.closeListener = new ConverterFragment.OnItemPickedListener() {
                    @Override
                    public int onItemPicked(Object sender, String itemPicked, Object itemData) {
                        // "CLOSE" hides the pad. Constants are inserted with a multiply, and other
                        // picks are inserted as text. A floating pad closes after each pick.
                        if (itemPicked.equals("CLOSE")) {
                            hideAlphaPad(null);
                        }
                        else {
                            if (itemData instanceof Constant){
                                CalculatorFragment.this.insertWithMultiply(itemPicked);
                            }
                            else {
                                CalculatorFragment.this.insertText(itemPicked);
                            }

                            if (alphaPad.floating) hideAlphaPad(null);
                        }
                        return 0;
                    }
                };
                alphaPad.freeBadgeListener = new AlphaPadFragment.FreeBadgeListener() {
                    @Override
                    public void onBadgeClick(Object sender) {
                        TokenEvaluator core = calculationCore;
                        String errorString = TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_VERSION);
                        showUpgradePrompt("UPGRADE", errorString);
                    }
                };
            }


            // Animated in
            if (("Converter".equals(item)) || ("Constant".equals(item))) {
                alphaPad.animateIn();
            }

            if ("Constant".equals(item)) {
                alphaPad.setConverterVisible(true);
            }
            if ("Converter".equals(item)) {
                alphaPad.setConverterVisible(false);
            }

            // Display body
            if (staticKeyboard != null) {
                // The static keyboard takes precedence. With neither keyboard, the container stays
                // INVISIBLE.
                staticKeyboard.post(new Runnable() {
                    @Override
                    public void run() {
                        calculatorView.alphaContainer.setVisibility(View.VISIBLE);
                        updateGuideline();
                    }
                });
            }
            else if (slideKeyboard != null) {
                slideKeyboard.post(new Runnable() {
                    @Override
                    public void run() {
                        calculatorView.alphaContainer.setVisibility(View.VISIBLE);
                        updateGuideline();
                    }
                });
            }
        }
        else
            calculatorView.alphaContainer.setVisibility(View.GONE);
    }

    /**
     * alphaPad must already exist. The container collapses 200 ms later so the out animation is
     * visible before it disappears.
     */
    public void hideAlphaPad(Object sender) {
        alphaPad.animateOut();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                calculatorView.alphaContainer.setVisibility(View.GONE);
            }
        }, 200);

    }

    public void initRegressionView() {

        if (graphOwner == null) {
            LayoutInflater.from(getHostActivity());
            try {

                // The regression document is created once and then reused.
                graphOwner = (HistoryView) createDocument("Infinity Regression Doc", R.raw.inf_reg_vars, "inf_reg_hist");

                graphView.getGraphPanel().regressionView.setInfoView(graphOwner);
                graphOwner.infoMode = true;
            }
            catch (Exception e) {

            }
        }


        graphOwner.refreshView();

        // The listener is replaced on every call. Labels that match none of these keep the
        // previous regressionIndex, but the summary and graph still refresh.
        graphView.getGraphPanel().regressionView.selectListener = new RegressionView.OnSelectListener() {
            @Override
            public void onSelect(Object sender, String item) {
                if ("Linear Y = A + Bx".equals(item)) {
                    regressionIndex = 0;
                }
                else if ("Logarithm Y = A + B⋅Ln(x)".equals(item)) {
                    regressionIndex = 3;
                }
                else if ("Exponent Y = A⋅Bˣ".equals(item)) {
                    regressionIndex = 2;
                }
                else if ("Power Y = A⋅x\u1D2E".equals(item)) {
                    regressionIndex = 1;
                }
                else if ("Quadratic Y = Ax² + Bx + C".equals(item)) {
                    regressionIndex = 4;
                }
                showStatSummary();
                // Need to update graph
                HashMap props = loadGraphEQNProperties();
                // Only the Y₉ graph is rebuilt, so the regression curve picks up the new
                // regressionIndex. It is replaced at the same index so graph order is kept. It is
                // skipped when the expression has no items and no display text.
                for (int i = 0; i < calculationCore.graphingCore.getGraphs().size(); i++) {
                    GraphingFoundation.GraphObject obj = (GraphingFoundation.GraphObject) calculationCore.graphingCore.getGraphs().get(i);
                    if (obj.name.equals("Y\u2089")) {
                        CObject.Expression expr = calculationCore.getFunction(obj.name);
                        if (expr != null && (expr.items.size() > 0 || (expr.editor != null && ((expr.editor.getDisplayText() != null) && (expr.editor.getDisplayText().length() > 0))))) {
                            GraphingFoundation.FunctionObject newFunc = new GraphingFoundation.FunctionObject(0,0,0,0,0, expr, false);
                            newFunc.lineWidth = 1.5;
                            newFunc.setStyle(Integer.valueOf(9));
                            newFunc.name = obj.name;
                            Object properties = props.get(obj.name);
                            if (properties != null && properties instanceof HashMap) {
                                newFunc.setProperties((HashMap) properties);
                            }
                            calculationCore.graphingCore.getGraphs().set(i, newFunc);
                            graphView.getGraphPanel().setNeedCalculation(true);
                        }
                    }

                }
            }
        };
    }

    public void showView(Object sender, boolean animated) {
        if (sender == null) return;
        // Senders that are not Views are ignored and leave currentView unchanged.
        if (sender instanceof View) {
            View v = (View)sender;
            // A view already in calculatorView is only shown and raised. Otherwise it is detached
            // from its old parent first, because addView rejects a view that still has one.
            if (v.getParent() == calculatorView) {
                v.setVisibility(View.VISIBLE);
                try {
                    calculatorView.bringChildToFront(v);
                } catch (Exception e) {
                }

            }
            else {
                if (v.getParent() != null && v.getParent() instanceof ViewGroup) {
                    ((ViewGroup)v.getParent()).removeView(v);
                }
                calculatorView.addView(v);
            }

            if (animated && sender instanceof ViewGroup) {
                if (sender instanceof NodeListView) {
                    NodeListView nodeListView = (NodeListView) sender;
                    nodeListView.animateDismiss = true;
                }


                ViewGroup group = (ViewGroup) sender;
                // Slides in from below by the converted height. fillAfter keeps the end position
                // after the animation.
                TranslateAnimation anim = new TranslateAnimation(0, 0, ViewUtils.dpToPx(calculatorView.getHeight()), 0);
                anim.setDuration(400);
                anim.setFillAfter(true);
                group.startAnimation(anim);
            }
            currentView = v;


        }
    }

    public void showViewWithoutAnimation(Object sender) {
        showView(sender, false);
    }

    public void showPeriodicTable(Object sender) {
        // The periodic table is inflated once and kept in spareView until onLowMemory drops it.
        if (spareView == null) {

            LayoutInflater inflater = LayoutInflater.from(getHostActivity());
            spareView = inflater.inflate(R.layout.periodic_table, null);

            View closeButton = spareView.findViewById(R.id.ButClose);
            if (closeButton != null)
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.removeFromParent(spareView);
                    }
                });

        }

        // Skin 1 gets a dark gray backdrop.
        if (skinIndex == 1) {
                spareView.setBackgroundColor(grayColor(0.165, 1));
        }
        if (spareView.getParent() == calculatorView) {
            spareView.setVisibility(View.VISIBLE);
            try {
                calculatorView.bringChildToFront(spareView);
            } catch (Exception e) {
            }
        }
        else {
            ViewUtils.removeFromParent(spareView);
            addChildView(spareView);
        }
    }

    /**
     * Even skins get gray close text and a blue title, and odd skins get light text. Skin 0 uses
     * the data_compact background, and all other skins use sk1_data_compact. Missing views are
     * skipped.
     */
    public static void styleHeader(View view, int skinIndex) {

        View HeaderView = view.findViewById(R.id.HeaderView);
        if (HeaderView != null) {
            HeaderView.setBackgroundResource(skinIndex == 0 ? R.mipmap.data_compact : R.mipmap.sk1_data_compact);
        }

        View close = view.findViewWithTag("HeaderViewButClose");
        if (close instanceof Button) {
            ((Button) close).setTextColor(skinIndex % 2 == 0 ? ColorPalette.textGray : ColorPalette.nearWhite);
        }
        if (close instanceof TextView) {
            ((TextView) close).setTextColor(skinIndex % 2 == 0 ? ColorPalette.textGray : ColorPalette.nearWhite);
        }

        View label = view.findViewById(R.id.LbTitle);
        if (label instanceof TextView) {
            ((TextView) label).setTextColor(Color.parseColor(skinIndex % 2 == 0 ? "#538ac3" : "#DEDEDE"));
        }

        view.findViewById(R.id.tabs);
    }


    public Object createDocument(String name, int resourceID, String historyID) {

        HistoryView doc;

        if (name.equals("Infinity Doc")) {
            doc = new HistoryView(getHostActivity(), R.layout.stat_result_view);
        }
        else if (name.equals("Infinity Regression Doc")) {
            doc = new HistoryView(getHostActivity(), R.layout.regression_result_view);
            doc.setHideHistoryQueue(true);
        }
        else {
            doc = new HistoryView(getHostActivity());
        }

        // Tutorial documents hide the history queue.
        if (resourceID == R.raw.um_tut) doc.setHideHistoryQueue(true);
        if (resourceID == R.raw.um_inf_tut) doc.setHideHistoryQueue(true);



        // Even skins use the white style. Every skin except 1 gets the styled header.
        if (skinIndex % 2  == 0) {
            doc.applyStyle("white");
        }

        if (skinIndex != 1) {
            styleHeader(doc, skinIndex);
        }

        doc.setAnimationOn(false);
        doc.setClickable(true);
        doc.setFocusable(true);

        doc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        doc.setHistName(historyID);
        doc.setUpContent(resourceID);

        if (resourceID == R.raw.catalog) doc.buildSectionIndex();

        // The listener is built for this specific document.
        doc.setListInfoListener(historyListenerFor(doc));
        return doc;
    }

    /**
     * A nonzero "Disable" gives the label plus ⛔ with no drawing symbol. Otherwise the label gets
     * " = " or the drawing-type symbol. For example, "Y1" with no properties gives "Y1 = ". A
     * "DrawingType" entry must be a Number.
     */
    public String formatSeriesLabel(String seriesLabel, Object properties) {
        String drawingTypeName = "=";
        if (properties != null && properties instanceof HashMap) {
            HashMap info = (HashMap) properties;
            Object disable = info.get("Disable");
            if (disable instanceof Number && ((Number) disable).intValue() != 0) {
                return seriesLabel + "\u26D4";
            }
            Object drawingType = info.get("DrawingType");
            if (drawingType != null) {
                drawingTypeName = GraphingFoundation.drawingTypeSymbol(Integer.valueOf(((Number) drawingType).intValue()));
            }
        }

        return seriesLabel + String.format(" %s ", drawingTypeName);
    }

    /**
     * Colors are chosen in this order: an explicit "Color" string (used as parsed, without
     * brightening), then an in-range ColorID, then colorIndex, then blue. Palette colors are
     * scaled by br and clamped, with alpha forced to 255. With br 1.1275, a channel of 200 becomes
     * 225 and 240 becomes 255.
     */
    public int pickColor(int colorIndex, Object properties, ArrayList<Integer> colors) {
        if (properties == null || (!(properties instanceof HashMap))) {
            properties = new HashMap();
        }

        double br = skinIndex % 2 == 0 ? 0.95 : 1.1275;


        HashMap map = (HashMap) properties;
        Object value = map.get("Color");
        if (value != null && value instanceof String) {
            return Color.parseColor((String) value);
        }
        Object colorID = map.get("ColorID");
        if (colorID instanceof Number) {
            int id = ((Number) colorID).intValue();
            if (id >= 0 && id < colors.size()) {
                int nextColor0 = colors.get(id);
                int r0 = Color.red(nextColor0);
                int g0 = Color.green(nextColor0);
                int b0 = Color.blue(nextColor0);
                return Color.argb(255, Math.min(255, (int)(r0 * br)), Math.min(255, (int)(g0 * br)), Math.min(255, (int)(b0 * br)));
            }
        }
        if (colorIndex >= 0 && colorIndex < colors.size()) {
            int nextColor = colors.get(colorIndex);
            int r = Color.red(nextColor);
            int g = Color.green(nextColor);
            int b = Color.blue(nextColor);
            return Color.argb(255, Math.min(255, (int)(r * br)), Math.min(255, (int)(g * br)), Math.min(255, (int)(b * br)));
        }
        return Color.BLUE;
    }

    public void saveAppPrefs() {
        try {
            // Mode 0 is private mode. apply() writes asynchronously, and exceptions are swallowed
            // so saving never interrupts the lifecycle.
            SharedPreferences prefs = getHostActivity().getSharedPreferences("AppPreData", 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("MainAppLanguage", calculationCore.maxDigits);
            edit.putInt("Skin", calculationCore.defaultIndex);

            edit.putInt("TopOffset", calculationCore.lastErrorCode);

            edit.putInt("BotOffset", calculationCore.errorCount);
            edit.putInt("ForceFullScreen", calculationCore.entryCount);
            edit.apply();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The config view and the program editor are flushed into the core before the core is
     * persisted. Core data is saved only once started.
     */
    void saveAndCleanUp() {
        if (configView != null && configView.getParent() != null && configView.getVisibility() == View.VISIBLE) {
            configView.saveToCore();
        }
        if (activeEditor != null) {
            if (activeEditor == programEditorView) {
                commitActiveView();
            }
        }

        if (started) {
            calculationCore.saveConfig(getHostActivity());
            calculationCore.saveCoreData(getHostActivity());
        }
        if (getBusy()) {
            setBusy(false);
            // Cancels the pending history runnable before saving the last 40 history cells, so it
            // cannot run after this save.
            if (this.handler != null && historyRunnable != null) handler.removeCallbacks(historyRunnable);
            mainDisplay.history.saveRecentCells("History_Data", 40, false);
        }
        saveAppPrefs();
    }

    @Override
    public void onStop() {
        // State is saved before the superclass stops the fragment.
        saveAndCleanUp();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag records that a pause happened. onResume reads it before clearing it, and then
        // calls onDismissed(null) only when entryCount is 1.
        isCalculating = true;

        try {
            SharedPreferences prefs = getHostActivity().getSharedPreferences("AppPreData", 0);
            SharedPreferences.Editor edit = prefs.edit();
            // Adds whole seconds since onResume set startTimeMs. For example, 125400 ms adds 125,
            // and the remainder of each session is dropped.
            runningTime += ((System.currentTimeMillis() - startTimeMs) / 1000);
            edit.putInt("LaunchTimes", launchTimes);
            edit.putLong("RunningTimes", runningTime);
            edit.apply();
        } catch (Exception e) {
            // ignore
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isCalculating && callbacks != null && calculationCore.entryCount == 1) {
            callbacks.onDismissed(null);
        }
        isCalculating = false;
        // start timing
        startTimeMs = System.currentTimeMillis();
    }

    @Override
    public void onLowMemory() {
        // showPeriodicTable re-inflates the table on its next call.
        spareView = null;

        super.onLowMemory();
    }

    public void resetState() {
    }

    void releaseResources() {
    }

}
