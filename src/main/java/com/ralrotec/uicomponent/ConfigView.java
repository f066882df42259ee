/*
 * Settings panel that mirrors fields of a TokenEvaluator, held weakly in coreReference, onto tab
 * strips and two seek bars, and writes them back. After inflation, onFinishInflate binds child
 * views by id, wires the buttons, and records each label's source text for translation. The host
 * sets coreReference and then calls loadFromCore or reload to show the current values. Tab choices
 * go back to the evaluator through saveToCore, which close calls before hiding the panel, while
 * seek bar drags are written at once; both paths then notify the ConfigListener. Theming and
 * translation walk the view tree and act on children by their tag strings.
 */
package com.ralrotec.uicomponent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrotec.ViewUtils;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.language.Language;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.cfoundation.VersionControl;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ConfigView extends ConstraintLayout {

    /**
     * Callbacks to the host: onConfigClosed after close has saved and hidden the panel,
     * onWatchVideo from the video button, onReset after the reset dialog is confirmed, and onBack
     * after a seek bar drag or a reset button has pushed a change into the evaluator.
     */
    public interface ConfigListener {
        void onConfigClosed(ConfigView view);
        void onWatchVideo(Object target);
        void onReset(Object target);
        void onBack(Object target);
    }

    // Views
    public ConfigListener listener;
    public TextView titleLabel;
    public Button butTopClose;
    public Button butBottomClose;
    public ScrollView container;
    public LinearLayout mainView;
    public View topSeparator;
    public View bottomSeparator;

    // Tabs
    public TabLayout tabNotation;
    public TabLayout tabDecimal;
    public TabLayout tabAngle;
    public TabLayout tabYVar;
    public TabLayout tabNumber;
    public TabLayout tabFraction;
    public TabLayout tabGraphLayout;
    public TabLayout tabPolarGC;
    public TabLayout tabCoordinate;
    public TabLayout tabGrid;
    public TabLayout tabAxes;
    public TabLayout tabDisplay;
    public TabLayout tabFxHint;
    public TabLayout tabSound;
    public TabLayout tabTapic;
    public TabLayout tabFullscreen;
    public TabLayout tabFxReturn;
    public TabLayout tabLanguage;
    public TabLayout tabSkin;

    // Seeks
    public SeekBar seekBarTop;
    public SeekBar seekBarBottom;

    // Buttons
    public Button butResetMode;
    public Button butResetClear;
    public TextView butResetSeek;   // CLICK LABLE
    public Button butUpgrade;
    public Button butRestore;
    public Button butWatchVideo;
    public Button butRateReview;
    public Button butSupportEmail;
    public Button butOfficialWebsite;

    // Control
    public int skin;
    /**
     * Set to true by scrollToGraphTable on each call, before any scrolling is attempted.
     */
    public boolean needsScrollReset;
    /**
     * Held weakly so the panel does not keep the evaluator alive. Once it is unset or collected,
     * getCore returns null and every method that reads or writes settings does nothing.
     */
    public WeakReference<TokenEvaluator> coreReference;
    /**
     * Maps each displayed, translated string back to the source string it came from. A later
     * translation pass can then start from the source instead of translating an already translated
     * label. Created lazily by translate.
     */
    HashMap<String, String> translations;
    public ViewGroup hostView;

    // Construct
    public ConfigView(Context context) {
        super(context);
        initState();
    }

    public ConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public ConfigView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    /**
     * Starts at skin 1, so a first setSkin(1) returns early and only setSkin(0) applies the light
     * colors. Odd values also pick the dark reset dialog theme.
     */
    void initState() {
        // Skin
        skin = 1;
    }

    /**
     * Each channel is a fraction in 0..1, scaled by 255 and truncated: 104.0/255.0 gives 104, and
     * 0.5 gives 127. Values outside 0..1 are passed to Color.argb unclamped.
     */
    public static int makeColor(double r, double g, double b, double a) {
        return Color.argb((int)(a * 255.0), (int)(r * 255.0), (int)(g * 255.0), (int)(b * 255.0));
    }

    /**
     * Uses the same scaling as makeColor, with one value for red, green and blue;
     * makeGray(72.0/255.0, 1.0) is opaque gray 72,72,72.
     */
    public static int makeGray(double g, double a) {
        return Color.argb((int)(a * 255.0), (int)(g * 255.0), (int)(g * 255.0), (int)(g * 255.0));
    }

    /**
     * Both close buttons route to close, so closing by button always saves tab and seek values
     * before hiding. A missing button is skipped.
     */
    void setCloseListener(Button but) {
        if (but == null) return;
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(v);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // MainView
        titleLabel = (TextView)findViewById(R.id.LbTitle);
        // findViewById returns null for ids the layout lacks, and later code checks each control
        // for null before use, so a layout may omit any of these controls.
        butTopClose = (Button)findViewById(R.id.ButTopClose);
            setCloseListener(butTopClose);
        butBottomClose = (Button)findViewById(R.id.ButBottomClose);
            setCloseListener(butBottomClose);
        container = (ScrollView) findViewById(R.id.Container);
        mainView = (LinearLayout) findViewById(R.id.MainView);
        topSeparator = findViewById(R.id.TopSeperator);
        bottomSeparator = findViewById(R.id.BottomSeperator);

        // Editor
        tabNotation = (TabLayout) findViewById(R.id.TabNotation);
        tabDecimal =  (TabLayout) findViewById(R.id.TabDecimal);
        tabAngle =  (TabLayout) findViewById(R.id.TabAngle);
        tabYVar =  (TabLayout) findViewById(R.id.TabYVar);
        tabNumber =  (TabLayout) findViewById(R.id.TabNumber);
        tabFraction =  (TabLayout) findViewById(R.id.TabFraction);
        tabGraphLayout =  (TabLayout) findViewById(R.id.TabGraphLayout);
        tabPolarGC =  (TabLayout) findViewById(R.id.TabPolarGC);
        tabCoordinate =  (TabLayout) findViewById(R.id.TabCoordinate);
        tabGrid =  (TabLayout) findViewById(R.id.TabGrid);
        tabAxes =  (TabLayout) findViewById(R.id.TabAxes);
        tabDisplay =  (TabLayout) findViewById(R.id.TabDisplay);
        tabFxHint =  (TabLayout) findViewById(R.id.TabFxHint);
        tabSound =  (TabLayout) findViewById(R.id.TabSound);
        tabTapic =  (TabLayout) findViewById(R.id.TabTapic);
        tabLanguage =  (TabLayout) findViewById(R.id.TabLanguage);
        tabSkin = (TabLayout) findViewById(R.id.TabSkin);

        // Seek
        seekBarTop = (SeekBar) findViewById(R.id.SeekBarTop);
        seekBarBottom = (SeekBar) findViewById(R.id.SeekBarBot);

        tabFullscreen = (TabLayout) findViewById(R.id.TabFullscreen);
        tabFxReturn = (TabLayout) findViewById(R.id.TabFxReturn);

        // Buttons
        butUpgrade = (Button) findViewById(R.id.ButUpgrade);
        butRestore = (Button) findViewById(R.id.ButRestore);
        butWatchVideo = (Button) findViewById(R.id.ButWVideo);
        butResetMode = (Button) findViewById(R.id.ButResetMODE);
        butResetClear = (Button) findViewById(R.id.ButResetClear);
        butResetSeek = (TextView) findViewById(R.id.ButResetSeek);
        butRateReview = (Button) findViewById(R.id.ButRateReview);
        butSupportEmail = (Button) findViewById(R.id.ButSupportEmail);
        butOfficialWebsite = (Button) findViewById(R.id.ButOfficalWebsite);

        // Upgrade
        if (VersionControl.checkPurchases == false) {
            if (butUpgrade != null) {
                butUpgrade.setEnabled(false);
                butUpgrade.setAlpha(0.45f);
            }
            if (butRestore != null) {
                butRestore.setEnabled(false);
                butRestore.setAlpha(0.45f);
            }
        }

        // On Clicks
        if (butResetSeek != null) {
            // Zeroes both seek values in the evaluator and then reloads, so each bar returns to
            // its midpoint (progress = max/2). Then it tells the listener through onBack.
            butResetSeek.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TokenEvaluator core = getCore();
                    if (core == null) return;

                    core.lastErrorCode = 0;
                    core.errorCount = 0;

                    loadFromCore();

                    if (listener != null) listener.onBack(ConfigView.this);
                }
            });
        }

        if (butResetMode != null) {
            butResetMode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetMode(v);
                }
            });
        }

        // Only asks for confirmation here; the data reset itself is left to the listener's
        // onReset.
        if (butResetClear != null) {
            butResetClear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showResetDialog(v);
                }
            });
        }

        if (butRateReview != null) {
            butRateReview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateApp(v);
                }
            });
        }

        if (butWatchVideo != null) {
            // The video button is shown only while VersionControl.launchCount is below
            // sessionCount. The check runs once, at inflation.
            if (VersionControl.launchCount < VersionControl.sessionCount) {
                butWatchVideo.setVisibility(View.VISIBLE);
            } else {
                butWatchVideo.setVisibility(View.GONE);
            }

            butWatchVideo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onWatchVideo(ConfigView.this);
                }
            });
        }

        if (butSupportEmail != null) {
            butSupportEmail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSupportEmail(v, getContext());
                }
            });
        }

        if (butOfficialWebsite != null) {
            butOfficialWebsite.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebsite(v);
                }
            });
        }

        // One listener serves both bars; saveSeekProgress uses the bar passed in to decide which
        // evaluator field to write.
        if (seekBarTop != null || seekBarBottom != null) {
            // Seek Bar Listener
            SeekBar.OnSeekBarChangeListener lis = new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Skips programmatic changes, so setProgress in loadFromCore neither writes
                    // back into the evaluator nor fires onBack.
                    if (!fromUser) return;

                    // Update
                    saveSeekProgress(seekBar);

                    if (listener != null) listener.onBack(ConfigView.this);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {}
                public void onStopTrackingTouch(SeekBar seekBar) {}
            };

            // Setup
            if (seekBarTop != null) seekBarTop.setOnSeekBarChangeListener(lis);
            if (seekBarBottom != null) seekBarBottom.setOnSeekBarChangeListener(lis);
        }

        // Translate
        setTranslationEnabled(true);
    }

    /**
     * Recolors tagged children depth-first. 'Text' and 'Header' TextViews get dark grays. 'Header'
     * ConstraintLayouts get a light gray background and are then walked. 'Tab' TabLayouts get gray
     * and blue text with a light indicator and are not walked. Any other ViewGroup is walked
     * unchanged, and untagged leaf views are left alone.
     */
    void applyTheme(ViewGroup parent) {
        if (parent == null) return;
        for (int idx = 0; idx < parent.getChildCount(); ++idx) {
            View view = parent.getChildAt(idx);
            if (view instanceof TextView && "Text".equals(view.getTag())) {
                TextView textView = (TextView) view;
                textView.setTextColor(makeGray(72.0 / 255.0, 1.0));
            } else if (view instanceof TextView && "Header".equals(view.getTag())) {
                TextView textView = (TextView) view;
                textView.setTextColor(makeGray(70.0 / 255.0, 1.0));
            } else if (view instanceof ConstraintLayout && "Header".equals(view.getTag())) {
                ConstraintLayout layout = (ConstraintLayout) view;
                layout.setBackgroundColor(makeGray(239.0 / 255.0, 1.0));

                applyTheme(layout);
            } else if (view instanceof TabLayout && "Tab".equals(view.getTag())) {
                TabLayout tabLayout = (TabLayout) view;
                tabLayout.setTabTextColors(makeGray(112.0 / 255.0, 1.0), makeColor(104.0 / 255.0, 180.0 / 255.0, 250.0 / 255.0, 1.0));
                tabLayout.setSelectedTabIndicatorColor(makeGray(225.0 / 255.0, 1.0));
            } else if (view instanceof ViewGroup) {
                applyTheme((ViewGroup) view);
            }
        }
    }

    /**
     * Only index 0 applies colors; any other index just records the value, which showResetDialog
     * uses to choose the dialog theme.
     */
    public void setSkin(int index) {
        if (skin == index) return;
        skin = index;

        if (skin == 0) {
            setBackgroundColor(makeColor(239.0 / 255.0, 239.0 / 255.0, 240.0 / 255.0, 1.0));
            if (mainView != null) mainView.setBackgroundColor(makeColor(247.0 / 255.0, 247.0 / 255.0, 248.0 / 255.0, 1.0));
            // 255.0 * 0.1 / 255.0 is 0.1, which becomes a gray of 25 after truncating 25.5.
            if (titleLabel != null) titleLabel.setTextColor(makeGray(255.0 * 0.1 / 255.0, 1.0));
            if (topSeparator != null) topSeparator.setBackgroundColor(makeGray(222.0 / 255.0, 1.0));
            if (bottomSeparator != null) bottomSeparator.setBackgroundColor(makeGray(222.0 / 255.0, 1.0));
            if (butTopClose != null) butTopClose.setTextColor(makeColor(240.0 / 255.0, 40.0 / 255.0, 40.0 / 255.0, 1.0));
            if (butBottomClose != null) butBottomClose.setTextColor(makeColor(240.0 / 255.0, 40.0 / 255.0, 40.0 / 255.0, 1.0));

            // Container
            applyTheme(mainView);
        }
    }

    /**
     * With saveOriginal true, the text is treated as source: it is translated and the result is
     * recorded against it. Otherwise the text is taken as already shown, mapped back to its
     * recorded source if there is one, and that source is translated again; unrecorded text is
     * translated as it is. Either way the result is recorded. So if source S first showed as A and
     * a later translation of S gives B, a second pass on A translates S and records B against S.
     */
    public String translate(String from, boolean saveOriginal) {
        if (translations == null) translations = new HashMap<>();
        if (saveOriginal) {
            String target = Language.translate(from);
            translations.put(target, from);

            return target;
        }

        String to = translations.get(from);
        String target = Language.translate(to != null ? to : from);
        translations.put(target, from);

        return target;
    }

    /**
     * Translates tagged children in place, recursing into 'Header' ConstraintLayouts and into
     * untagged ViewGroups. Every tab of a 'Tab' TabLayout is translated, so each tab needs
     * non-null text or toString throws.
     */
    void translateGroup(ViewGroup parent, boolean saveOriginal) {
        if (parent == null) return;
        for (int idx = 0; idx < parent.getChildCount(); ++idx) {
            View view = parent.getChildAt(idx);
            if (view instanceof TextView && ("Text".equals(view.getTag()) || "Button".equals(view.getTag()))) {
                TextView textView = (TextView) view;
                textView.setText(translate(textView.getText().toString(), saveOriginal));
            } else if (view instanceof Button && "Button".equals(view.getTag())) {
                Button button = (Button) view;
                button.setText(translate(button.getText().toString(), saveOriginal));
            } else if (view instanceof TextView && "Header".equals(view.getTag())) {
                TextView textView = (TextView) view;
                textView.setText(translate(textView.getText().toString(), saveOriginal));
            } else if (view instanceof ConstraintLayout && "Header".equals(view.getTag())) {
                ConstraintLayout layout = (ConstraintLayout) view;
                translateGroup(layout, saveOriginal);
            } else if (view instanceof TabLayout && "Tab".equals(view.getTag())) {
                TabLayout tabLayout = (TabLayout) view;
                for (int j = 0; j < tabLayout.getTabCount(); ++j) {
                    TabLayout.Tab tab = tabLayout.getTabAt(j);
                    tab.setText(translate(tab.getText().toString(), saveOriginal));
                }
            } else if (view instanceof ViewGroup) {
                translateGroup((ViewGroup) view, saveOriginal);
            }
        }
    }

    /**
     * Called with true after inflation to record the source texts. Calling it with false later
     * re-translates every label from those recorded sources.
     */
    public void setTranslationEnabled(boolean set) {
        translateGroup(mainView, set);
    }

    public void reload() {
        loadFromCore();
    }

    /**
     * Scrolls the container so the graph table label comes into view. The scroll is tried at once
     * when the panel has a size or is not VISIBLE. Otherwise the panel is not laid out yet, so the
     * method re-posts itself every 150 ms until one of those holds.
     */
    public void scrollToGraphTable() {
        needsScrollReset = true;

        if ((getHeight() != 0 && getWidth() != 0) || getVisibility() != VISIBLE) {
            View target = (View) findViewById(R.id.TxtGRAPHTABLE);
            if (target == null || container == null) return;

            // Offset
            Point offset = ViewUtils.offsetPointBetweenViews(new Point(0, 0), target, container);

            // Scroll
            container.smoothScrollBy(container.getScrollX(), offset.y);
        } else {
            // Not laid out yet, retry later
            Handler h = new Handler();
            h.postDelayed(new Runnable(){
                public void run(){
                    scrollToGraphTable();
                }
            }, 150);
        }
    }

    /**
     * Returns null both when no evaluator was attached and when the weakly held one has been
     * collected.
     */
    public TokenEvaluator getCore() {
        if (coreReference == null) return null;
        return (TokenEvaluator) coreReference.get();
    }

    /**
     * Out-of-range indexes are ignored and keep the current selection; for example, an ordinal of
     * 4 on a strip with 3 tabs changes nothing.
     */
    void selectTabIndex(TabLayout layout, int idx) {
        if (layout == null) return;
        if (idx < 0 || idx >= layout.getTabCount()) return;

        TabLayout.Tab tab = layout.getTabAt(idx);
        tab.select();
    }

    /**
     * Maps false to tab 0 and true to tab 1. Strips with fewer than two tabs are left untouched.
     */
    void selectTabFlag(TabLayout layout, boolean set) {
        if (layout == null) return;
        if (layout.getTabCount() < 2) return;

        TabLayout.Tab tab = layout.getTabAt(set ? 1 : 0);
        tab.select();
    }

    /**
     * Pushes evaluator values onto the controls: enum fields by ordinal, booleans to tab 0 or 1.
     * An exception thrown partway is logged and ends the update, so later controls keep their old
     * values.
     */
    public void loadFromCore() {
        TokenEvaluator core = getCore();
        if (core == null) return;

        try {
            selectTabIndex(tabNotation, core.notation.ordinal());
            // The tab index is decimalPlaces + 1, so -1 selects tab 0 and 2 selects tab 3.
            // saveToCore subtracts the 1 again.
            selectTabIndex(tabDecimal, core.decimalPlaces + 1);
            selectTabIndex(tabAngle, core.angleUnit.ordinal());
            selectTabIndex(tabYVar, core.fxMode.ordinal());
            selectTabIndex(tabNumber, core.numMode.ordinal());
            selectTabFlag(tabFraction, core.mixFractionMode);
            selectTabFlag(tabGraphLayout, core.autoRound);
            selectTabFlag(tabPolarGC, core.graphingCore.polarCoordinates);
            selectTabFlag(tabCoordinate, core.graphingCore.showLabels);
            selectTabFlag(tabGrid, core.graphingCore.showGrid);
            selectTabFlag(tabAxes, core.graphingCore.showAxes);
            selectTabIndex(tabDisplay, core.expMode.ordinal());
            selectTabFlag(tabFxHint, core.autoSave);
            selectTabIndex(tabSound, core.historyIndex);
            selectTabFlag(tabTapic, core.locked);
            selectTabIndex(tabFullscreen, core.entryCount);
            selectTabFlag(tabFxReturn, core.pendingStore);

            // Language tab order differs from the stored language index
            if (tabLanguage != null) {
                // core.maxDigits values 1 and 2 select the same tab index, 3 selects tab 5, 4
                // selects tab 3, 5 selects tab 4, and any other value selects tab 0. saveToCore
                // applies the inverse mapping.
                switch (core.maxDigits) {
                    case 1:
                        selectTabIndex(tabLanguage, 1);
                        break;
                    case 2:
                        selectTabIndex(tabLanguage, 2);
                        break;
                    case 3:
                        selectTabIndex(tabLanguage, 5);
                        break;
                    case 4:
                        selectTabIndex(tabLanguage, 3);
                        break;
                    case 5:
                        selectTabIndex(tabLanguage, 4);
                        break;
                    default:
                        selectTabIndex(tabLanguage, 0);
                        break;
                }
            }
            selectTabIndex(tabSkin, core.defaultIndex);

            // Seek
            if (seekBarTop != null)
                seekBarTop.setProgress(core.lastErrorCode + seekBarTop.getMax() / 2);

            // Seek values are stored relative to the bar's midpoint: with max 20, a stored value
            // of -3 sets progress 7. SeekBar clamps progress to 0..max, so large stored values pin
            // the bar to an end.
            if (seekBarBottom != null)
                seekBarBottom.setProgress(core.errorCount  + seekBarBottom.getMax() / 2);
        } catch (Exception e) {
            Log.i("*Config", "Update CORE Error " + e.toString());
        }
    }

    /**
     * Reads each present control back into the evaluator, passing the selected position through
     * fromIndex for the enum fields. It then writes both seek bars with saveSeekProgress(null). As
     * in loadFromCore, an exception is logged and the remaining fields are skipped.
     */
    public void saveToCore() {
        TokenEvaluator core = getCore();
        if (core == null) return;

        try {
            if (tabNotation != null)
                core.notation = CalculationCoreBase.CoreNotation.fromIndex(tabNotation.getSelectedTabPosition());
            if (tabDecimal != null)
                core.decimalPlaces = tabDecimal.getSelectedTabPosition() - 1;
            if (tabAngle != null)
                core.angleUnit = CalculationCoreBase.CoreAngleUnit.fromIndex(tabAngle.getSelectedTabPosition());
            if (tabYVar != null)
                core.fxMode = CalculationCoreBase.CoreFxMode.fromIndex(tabYVar.getSelectedTabPosition());
            if (tabNumber != null)
                core.numMode = CalculationCoreBase.CoreNum.fromIndex(tabNumber.getSelectedTabPosition());
            if (tabFraction != null)
                core.mixFractionMode = (tabFraction.getSelectedTabPosition() == 1);
            if (tabGraphLayout != null)
                core.autoRound = (tabGraphLayout.getSelectedTabPosition() == 1);
            if (tabPolarGC != null)
                core.graphingCore.polarCoordinates = (tabPolarGC.getSelectedTabPosition() == 1);
            if (tabCoordinate != null)
                core.graphingCore.showLabels = (tabCoordinate.getSelectedTabPosition() == 1);
            if (tabGrid != null)
                core.graphingCore.showGrid = (tabGrid.getSelectedTabPosition() == 1);
            if (tabAxes != null)
                core.graphingCore.showAxes = (tabAxes.getSelectedTabPosition() == 1);
            if (tabDisplay != null)
                core.expMode = CalculationCoreBase.CoreExpMode.fromIndex(tabDisplay.getSelectedTabPosition());
            if (tabFxHint != null)
                core.autoSave = (tabFxHint.getSelectedTabPosition() == 1);
            if (tabSound != null)
                core.historyIndex = tabSound.getSelectedTabPosition();
            if (tabTapic != null)
                core.locked = (tabTapic.getSelectedTabPosition() == 1);
            if (tabFullscreen != null)
                core.entryCount = tabFullscreen.getSelectedTabPosition();
            if (tabFxReturn != null)
                core.pendingStore = (tabFxReturn.getSelectedTabPosition() == 1);

            // Language tab order differs from the stored language index
            if (tabLanguage != null) {
                // Positions without a case, including -1 when no tab is selected, leave
                // core.maxDigits unchanged.
                switch (tabLanguage.getSelectedTabPosition()) {
                    case 0:
                        core.maxDigits = 0;
                        break;
                    case 1:
                        core.maxDigits = 1;
                        break;
                    case 2:
                        core.maxDigits = 2;
                        break;
                    case 3:
                        core.maxDigits = 4;
                        break;
                    case 4:
                        core.maxDigits = 5;
                        break;
                    case 5:
                        core.maxDigits = 3;
                        break;
                }
            }
            if (tabSkin != null)
                core.defaultIndex = tabSkin.getSelectedTabPosition();

            // Save Seek
            saveSeekProgress(null);
        } catch (Exception e) {
            Log.i("*Config", "Update CORE Error " + e.toString());
        }
    }

    // SEEK
    public void saveSeekProgress(Object target) {
        // A null target writes both bars, while a specific bar writes only its own field. The
        // stored value is progress minus max/2 with integer division: with max 21 and progress 15
        // it is 15 - 10 = 5.
        TokenEvaluator core = getCore();
        if (core == null) return;

        if (seekBarTop != null && (target == null || target == seekBarTop))
            core.lastErrorCode = seekBarTop.getProgress() - seekBarTop.getMax() / 2;
        if (seekBarBottom != null && (target == null || target == seekBarBottom))
            core.errorCount = seekBarBottom.getProgress() - seekBarBottom.getMax() / 2;
    }

    /**
     * Delegates to ReviewHelper with the view's context; target is not used.
     */
    public void rateApp(Object target) {
        com.rating.review.ReviewHelper.openReview((Context) getContext());
    }

    /**
     * Builds a mailto intent to VersionControl.supportEmail with the support subject and the given
     * body, and shows it through a chooser. Failures, such as no app handling the intent, are
     * swallowed, so nothing visible happens.
     */
    public static void sendEmail(Object target, String text, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", VersionControl.supportEmail, null));
            intent.putExtra(Intent.EXTRA_SUBJECT, VersionControl.supportSubject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(Intent.createChooser(intent, "Contact us..."));
        } catch (Exception e) {
        }
    }

    /**
     * The display size is filled in only when context is an Activity; otherwise the body reports 0
     * x 0. Any exception while building the body falls back to an email with an empty body.
     */
    public static void sendSupportEmail(Object target, Context context) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            if (context instanceof Activity) ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;

            String message  = "OS " + Build.VERSION.RELEASE + " (" + Build.VERSION.INCREMENTAL + "), MODEL " + Build.MODEL + ", Resolution ("
                    + width + " x " + height + ")\n\n\n";

            sendEmail(target, message, context);
        } catch (Exception e) {
            sendEmail(target, "", context);
        }
    }

    /**
     * Opens VersionControl.websiteUrl with ACTION_VIEW; a failure to start the activity is
     * swallowed.
     */
    public void openWebsite(Object target) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VersionControl.websiteUrl));
            getContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Restores evaluator defaults, reloads the controls to show them, then fires onBack. Nothing
     * happens without an evaluator.
     */
    public void resetMode(Object target) {
        TokenEvaluator core = getCore();
        if (core == null) return;

        core.setDefaults();

        loadFromCore();

        if (listener != null) listener.onBack(this);
    }

    /**
     * Even skin values use the light Material alert theme and odd values the dark one. If building
     * with a theme throws, a default builder is used instead.
     */
    public void showResetDialog(Object target) {
        if (getContext() == null) return;

        AlertDialog dialog;

        try
        {
            if (skin % 2 == 0) dialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
            else dialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert).create();
        } catch (Exception e) {
            dialog = new AlertDialog.Builder(getContext()).create();
        }

        dialog.setTitle(Language.translate("Reset Data"));

        dialog.setMessage(Language.translate("Do you want to Reset Data ?"));
        // On Yes the panel is closed first, which saves the current settings and fires
        // onConfigClosed. Only then is onReset fired, so the listener's reset acts on an evaluator
        // that already holds the panel's values.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                close(dialog);

                if (listener != null) listener.onReset(ConfigView.this);
            }
        });
        // No only dismisses the dialog; the panel stays open and nothing is saved.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Saves before hiding so the evaluator holds the panel's values by the time onConfigClosed runs.
     */
    public void close(Object target) {
        saveToCore();

        setVisibility(GONE);

        if (listener != null) listener.onConfigClosed(this);
    }
}
