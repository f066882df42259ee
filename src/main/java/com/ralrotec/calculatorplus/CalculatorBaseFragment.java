/*
 * Builds and drives the calculator screen. onCreateView inflates one of two layouts depending on
 * the active core and finds the CalculatorView inside it. setupCalculator then creates the
 * TokenEvaluator, applies the light or dark skin (mostly by skinIndex parity) and starts worker
 * threads for core data, key maps, the history bar and the saved input state. Keys from the static
 * and slide keyboards, the alpha pad (onCommand) and menu documents (openChildNode,
 * handleCommandName) all take the same path: sound and vibration, lite-build blocking, a
 * commandMap lookup by label, and otherwise translation through the MathPrint or Classic label map
 * into onTextReady. The class casts itself to CalculatorFragment throughout, so it works only as
 * that subclass, which supplies view stacking, evaluation and display handling; many hooks here
 * are empty for it to override. Shared state includes activeEditor, which every handler edits,
 * alphaState, and the HistoryView menus that are created on first use.
 */
package com.ralrotec.calculatorplus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.util.MutableBoolean;
import android.util.SizeF;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralrotec.AdManager;
import com.ralrotec.BillingManager;
import com.ralrotec.ViewUtils;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.doclist.HistoryQueueView;
import com.ralrotec.doclist.Node;
import com.ralrotec.doclist.NodeListAdapter;
import com.ralrotec.doclist.PlistLoader;
import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.graphingview.GraphingView;
import com.ralrotec.graphingview.MainTableView;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.gridview.MathGridView;
import com.ralrotec.language.Language;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.MathEditable;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.ColorPalette;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.DictionaryDisplayView;
import com.ralrotec.uicomponent.FxHistoryBar;
import com.ralrotec.uicomponent.GeoSolverView;
import com.ralrotec.uicomponent.MainDisplay;
import com.ralrotec.uicomponent.ProgramEditorView;
import com.ralrotec.uicomponent.ProgramTableView;
import com.ralrotec.uicomponent.TableEditorView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.YVarView;
import com.ralrotec.uicomponent.alphapad.AlphaPadFragment;
import com.ralrotec.uicomponent.alphapad.AlphaPadListener;
import com.ralrotec.uicomponent.cviews.CSubtitleBoxView;
import com.ralrotec.uicomponent.documentview.DocumentPage;
import com.ralrotec.uicomponent.documentview.HistoryView;
import com.ralrotec.uicomponent.eqnviews.EQNResultView;
import com.ralrotec.uicomponent.eqnviews.EQNView;
import com.ralrotec.uicomponent.statplot.STATPlotView;
import com.calbelix.pager.TabFragmentAdapter;
import com.calbelix.listener.KeyboardListener;
import com.calbelix.view.ButtonExView;
import com.calbelix.view.SlideKeyboardView;
import com.calbelix.view.StaticKeyboardView;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

/**
 * As a CalculationCoreBase.ResultListener it receives the core's results, and as an
 * AlphaPadListener the alpha pad's keys, so onCommand, onResult, onValues and onSubmit below are
 * called from those two sources rather than from this class.
 */
public class CalculatorBaseFragment  extends Fragment implements CalculationCoreBase.ResultListener, AlphaPadListener {

    /**
     * Tag passed to createDocument for every HistoryView menu built on first use (share, list,
     * stat, math and the rest), so all of them are created under one document root.
     */
    public static String documentRootTag = "DocumentRootController1";

    /**
     * The inflated layout root; setupCalculator paints its background by skin parity.
     */
    public View     rootView;
    /**
     * Listener installed on the static keyboard by setupKeyboards; it is kept so that a second
     * call reattaches the same object instead of creating another.
     */
    public KeyboardListener keyboardListener;
    public KeyboardListener slideKeyboardListener;
    /**
     * Set at the start of setupCalculator, so a second onCreateView on the same instance does not
     * rebuild the core or rebind the views.
     */
    protected boolean              initialized;

    protected EQNView eqnView;
    protected EQNResultView eqnResultView;
    /**
     * Flipped by the RCL command; decides whether the display's rclLabel is visible.
     */
    protected boolean indicatorVisible;
    /**
     * Flipped by the Ins command through toggleInsertMode.
     */
    protected boolean insertMode;
    /**
     * Alpha input state. toggleAlpha turns 0 into 1, lockAlpha turns 0 or 1 into 2, and onCommand
     * and onSubmit reset anything but 2 to 0 after one key, so 1 lasts a single key and 2 stays
     * until released.
     */
    protected int alphaState;
    /**
     * Flipped only by the alpha pad's Shift command in onCommand.
     */
    protected boolean shiftActive;
    protected double scaleFactor;
    /**
     * Cursor of the Entry command as it walks back through the history. CLEAR on an already empty
     * main input sets it to null, so the next recall starts again from the newest cell.
     */
    protected MathTableView.CellPosition selectionRange;

    HashMap actionMap;
    ArrayList<HashMap> historyList;
    TableEditorView equationEditor;
    TableEditorView tvmEditor;
    TableEditorView tableSetEditor;
    TableEditorView windowEditor;
    DictionaryDisplayView dictionaryView;
    HashMap pendingMap;
    GeoSolverView geoSolverView;
    View overlayView;
    ProgramEditorView programEditor;
    ProgramTableView programTable;
    /**
     * The value isRepeatGuard saved for each keyboard at its previous call; the next key press
     * compares against it.
     */
    public boolean staticKeyRepeat;
    public boolean slideKeyRepeat;
    public boolean viewsReady;

    HistoryView shareHistory;
    HistoryView listHistory;
    HistoryView statHistory;
    HistoryView testHistory;
    HistoryView mathHistory;
    HistoryView angleHistory;
    HistoryView appsHistory;
    HistoryView drawHistory;
    HistoryView prgmHistory;
    HistoryView distHistory;
    HistoryView varsHistory;
    HistoryView matrixHistory;
    HistoryView memHistory;
    HistoryView catalogHistory;
    HistoryView tutorialHistory;
    /**
     * Public so CalculatorFragment can set them; openChildNode closes a visible graphView after a
     * pick made from graphHistory.
     */
    public HistoryView tableHistory;
    public HistoryView graphHistory;

    /**
     * Set by the core-loading thread once loadCoreData returns; false during loading.
     */
    protected boolean started;
    public boolean resumed;

    /**
     * Created once in setupCalculator. Every command handler reads or changes it, and the loader
     * thread fills it in the background.
     */
    public TokenEvaluator calculationCore;
    protected CObject.IndexedExpression objectHandler;
    /**
     * Command handlers keyed by key or menu label. registerCommands fills it and
     * registerCommandsAlt runs after it, so a later registration of the same label replaces the
     * earlier handler.
     */
    protected HashMap<String, CommandHandler>  commandMap;
    /**
     * Label-to-text maps for the MathPrint and Classic display modes; sendMappedInput picks one by
     * the active editor's display mode.
     */
    protected HashMap mathPrintMap;
    protected HashMap classicMap;
    /**
     * Alias names that handleCommandName replaces before looking up commandMap.
     */
    protected HashMap shortcutMap;
    /**
     * Labels that show the upgrade prompt in the lite build. It is null in the full build, which
     * is why every use checks it for null first.
     */
    protected HashMap upgradeBlockMap;
    /**
     * Titles left open in the lite build: isProBlocked blocks any menu title not found here, and
     * list rows show their PRO badge unless their title is a key here.
     */
    protected HashMap proBlockMap;
    /**
     * Labels that skip the subtitle hint. Only the key set matters; every value is an empty
     * string.
     */
    protected HashMap insertMap;
    /**
     * View id to key code. onKeyboardEvent sends the code to calculationCore.setOutputIndex for
     * each key press, and ids not in the map send 0.
     */
    protected HashMap<Integer, Integer> keyIdToCode;
    protected HashMap buttonMap;

    /**
     * The editor that every input, cursor and clear command acts on. It changes through
     * CalculatorFragment.setActiveEditor when a list, matrix or other editor opens.
     */
    protected MathEditable activeEditor;
    /**
     * View stacks. quitCalc pops from primaryViews and statViews only while they hold more than
     * one entry.
     */
    protected ArrayList primaryViews;
    protected ArrayList secondaryViews;
    /**
     * Compared in handleEnterKey with the matrix, list and equation editors, so that an Enter on
     * empty input applies that editor's pending value.
     */
    Object focusedEditor;
    protected ArrayList statViews;
    protected ArrayList listViews;
    protected HashMap menuMap;
    protected ArrayList varViews;
    protected MathGridView.EdgeTextView edgeText;
    protected HashMap unusedMap;
    protected MathEditorView listEditorView;
    protected MathEditorView matrixEditorView;

    public ConstraintLayout constraintRoot;
    public STATPlotView statPlotView;
    public YVarView yVarView;
    public MainTableView mainTableView;
    public WeakReference<YVarConfigView> yVarConfigRef;
    public FxHistoryBar fxHistoryBar;
    public StaticKeyboardView staticKeyboard;
    public SlideKeyboardView slideKeyboard;
    public AlphaPadFragment alphaPad;
    public GraphingView graphView;
    public GraphingView.RenderingView graphRenderView;
    public GraphingView secondGraphView;
    public GraphingView.RenderingView secondRenderView;
    public ConfigView configView;
    public CSubtitleBoxView subtitleBox;
    protected int pageIndex;
    /**
     * Read and written only through getBusy and setBusy, which synchronize on this fragment so
     * threads see one value.
     */
    protected boolean busy;
    /**
     * When set, sendMappedInput logs each mapped label.
     */
    public boolean debugLogging;
    /**
     * mainHandler and delayedRunnable schedule the loading indicator in handleEnterKey. Both are
     * created on first use and reused, which lets each Enter cancel the previous schedule.
     */
    public Handler mainHandler;
    public Runnable delayedRunnable;

    DocumentPage documentPage;
    HashMap<Object, DocumentPage> documentPages;
    View currentView;
    ArrayList viewStack;
    /**
     * Skin number taken from the core's defaultIndex. Even values use the light palette and odd
     * values the dark one in most places, while a few display colours test for exactly 0.
     */
    public int skinIndex;
    /**
     * When set before setup, applyViewSizing applies the core's offset margins to it; when null
     * that step is skipped.
     */
    public ViewGroup mainContainer;
    public CalculatorView calculatorView;
    /**
     * Host callbacks. onCancel is sent after dialogs close when the core's entryCount is 1, and
     * onClose is sent when a time-limited build runs out.
     */
    public CalculatorCallback callbacks;
    public View backgroundView;
    public MainDisplay mainDisplay;

    /**
     * Set by the loader thread after loadCoreData returns.
     */
    protected boolean coreLoaded = false;
    int pendingIndex = 0;
    /**
     * Package whose launch intent showProDialog looks up in the lite build.
     */
    public String proPackageName = "com.ralrotec.calculatorplus";
    /**
     * Number of this launch: loadPrefs sets it to the stored count plus one. showOffsetConfig and
     * the launch threshold check in setupCalculator both read it.
     */
    int launchTimes = 0;
    long runningTime = 0L;
    long startTimeMs = 0L;
    public int viewWidth = 0;
    public int viewHeight = 0;
    public Handler uiHandler = null;
    /**
     * Attempts made by applyRootMargins; its error path stops retrying once this reaches 2.
     */
    private int retryCount = 0;

    /**
     * Fractions are scaled by 255 and truncated, not rounded, so grayColor(0.5, 1.0) gives each
     * colour channel 127 with alpha 255.
     */
    public static int grayColor(double v, double a) {
        int gray = (int) (v * 255);
        return Color.argb((int) (a * 255), gray, gray, gray);
    }

    /**
     * Each fraction from 0 to 1 is scaled by 255 and truncated; argbColor(1.0, 0.5, 0.0, 0.5)
     * gives alpha 127, red 255, green 127 and blue 0.
     */
    public static int argbColor(double r, double g, double b, double a) {
        return Color.argb((int) (a * 255), (int) (r * 255), (int) (g * 255), (int) (b * 255));
    }

    /**
     * Pairs alternating keys and values. An odd item count drops the last item, so mapOf("a", 1,
     * "b") returns {a=1}, and a later duplicate key replaces the earlier value.
     */
    public static HashMap mapOf(Object ... items) {
        HashMap map = new HashMap(items.length / 2);
        for(int i = 0; i < items.length; i += 2) {
            if(i + 1 >= items.length) {
                break;
            }
            map.put(items[i], items[i + 1]);
        }
        return map;
    }

    /**
     * Accepts "%@" placeholders as well as Java ones by turning each "%@" into "%s" before
     * String.format, so "%@ = %d" with ("x", 3) logs "x = 3" under the NSLog tag.
     */
    public static void logFormatted(String format, Object ... args) {
        Log.i("NSLog", String.format(format.replace("%@", "%s"), args));
    }

    public String localize(String v) {
        return Language.translate(v);
    }

    /**
     * Adds the child to calculatorView with zero-size params pinned to all four edges of the
     * calculator view, which in a ConstraintLayout makes it fill that view. A null child is
     * ignored.
     */
    public void addChildView(View child) {
        if(child == null) {
            return;
        }

        calculatorView.addView(child);
        ConstraintLayout.LayoutParams lpos = new ConstraintLayout.LayoutParams(0,0);
        lpos.leftToLeft = calculatorView.getId();
        lpos.rightToRight = calculatorView.getId();
        lpos.topToTop = calculatorView.getId();
        lpos.bottomToBottom = calculatorView.getId();
        child.setLayoutParams(lpos);
    }

    /**
     * Puts plain text on the clipboard with an empty label. A missing context makes requireNonNull
     * throw; the catch swallows it and nothing is copied.
     */
    public void copyToClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(getContext()).getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", text);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
        } catch(Exception aa) {}
    }

    /**
     * A view counts as shown only if it is VISIBLE, its alpha is above 0.90 and it has a parent.
     * handleBackPressed uses this to decide what a back press should close.
     */
    public boolean isViewShown(View v) {
        if(v == null) {
            return false;
        }

        if(v.getVisibility() != View.VISIBLE || v.getAlpha() <= 0.90) {
            return false;
        }

        if(v.getParent() == null) {
            return false;
        }

        return true;
    }

    /**
     * onInit runs from the constructor: after this class's field initializers but before any
     * subclass's, so an override must not rely on subclass fields being set yet.
     */
    public CalculatorBaseFragment() {
        onInit();
    }

    public synchronized boolean getBusy() {
        return busy;
    }

    public synchronized void setBusy(boolean value) {
        busy = value;
    }

    /**
     * Inflates the layout for the active core, reads the launch counters, builds the calculator in
     * findCalcView and then shows the startup dialogs. loadPrefs must run before showOffsetConfig
     * because that check reads launchTimes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The core's palette and input defaults are in place before the views are built.
        initState();

        View r = null;
        // The calculatorplus_main layout is used only for the CoreTi84 core type; every other core
        // gets calculatorinfinity_main.
        if(VersionControl.activeCore == VersionControl.CoreType.CoreTi84) {
            r = inflater.inflate(R.layout.calculatorplus_main, container, false);
            rootView = r;
        } else {
            r = inflater.inflate(R.layout.calculatorinfinity_main, container, false);
            rootView = r;
        }
        loadPrefs();
        findCalcView(r);
        showProDialog();
        showOffsetConfig();
        return r;
    }

    /**
     * Reads the launch count and total running time from the AppPreData preferences. launchTimes
     * becomes the stored count plus one for this launch; any failure leaves both counters at 0.
     */
    public void loadPrefs() {
        try {
            SharedPreferences prefs = getContext().getSharedPreferences("AppPreData", Context.MODE_PRIVATE);
            prefs.edit();
            launchTimes = prefs.getInt("LaunchTimes", 0) + 1; // +1 Current Launch
            runningTime = prefs.getLong("RunningTimes", 0L);

        } catch (Exception dd) {

        }
    }

    /**
     * In the lite build only, offers to open the package named by proPackageName. The offer
     * appears when that package has a launch intent; otherwise nothing is shown.
     */
    void showProDialog() {
        if(!VersionControl.liteVersion) {
            return;
        }

        if(getActivity() == null) {
            return;
        }

        try {
            // A non-null launch intent is the test that the other package is installed.
            final Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(proPackageName);
            if (intent != null) {
                AlertDialog dialog = null;
                try {
                    // Even skins take the light material alert theme and odd skins the dark one;
                    // if building the themed dialog throws, the default theme is used instead.
                    if(skinIndex % 2 == 0)
                        dialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
                    else
                        dialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert).create();
                } catch (Exception ks) {
                     dialog = new AlertDialog.Builder(getContext()).create();
                }

                dialog.setTitle(localize("Pro Version"));
                dialog.setMessage(localize("Pro Version is INSTALLED on this device, Do you want to open Pro Version?"));
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, localize("Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // When the core's entryCount is 1, the host is told of the dismissal
                        // through onCancel, as after every dialog in this class.
                        if(callbacks != null && calculationCore.entryCount == 1)   {
                            callbacks.onCancel(null);
                        }
                    }
                });

                dialog.setButton(DialogInterface.BUTTON_POSITIVE, localize("Open"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(callbacks != null && calculationCore.entryCount == 1)   {
                            callbacks.onCancel(null);
                        }

                        // A failed launch is ignored because the dialog has already closed.
                        try {
                            startActivity(intent);
                        } catch (Exception a) {

                        }
                    }
                });
                dialog.show();
            }
        } catch (Exception obch) {

        }

    }

    /**
     * Opens the offset settings on the first two launches only. launchTimes is the stored count
     * plus one, so stored counts of 0 and 1 give 1 and 2; from 3 on the method returns.
     */
    void showOffsetConfig() {
        if(launchTimes > 2) {
            return;
        }

        try {
            ((CalculatorFragment) this).showConfigView("Offset Config");
        } catch (Exception aa) {}
    }

    /**
     * The calculator view is either the inflated root itself or the root's first child.
     * setupCalculator is called in both cases and relies on calculatorView having been found.
     */
    void findCalcView(View r) {
        if(r instanceof CalculatorView) {
            calculatorView = (CalculatorView) r;
        } else if(r instanceof ViewGroup) {
            ViewGroup gp = (ViewGroup) r;
            if(gp.getChildCount() > 0) {
                if(gp.getChildAt(0) instanceof CalculatorView) {
                    calculatorView = (CalculatorView) gp.getChildAt(0);
                }
            }
        }

        setupCalculator();
    }

    /**
     * Builds everything in a fixed order: first the core and its configuration, then the language
     * and translators, skin colours, keyboards, history bar and display. Later steps read core
     * fields such as defaultIndex, expMode and showTable, which only have their values after
     * loadConfig.
     */
    void setupCalculator() {
        if(initialized) {
            return;
        }

        initialized = true;

        final CalculatorFragment c = ((CalculatorFragment)this);

        scaleFactor = 0.825;

        viewStack = new ArrayList();

        // The core is attached to the view before configuration, so the view and this fragment
        // share one instance.
        calculationCore = new TokenEvaluator();
        calculatorView.calculationEngine = calculationCore;

        BillingManager.applyInfinityTitles(this, calculationCore, getContext(), null);

        // The event listener is set only when this object implements CalcEventListener, which a
        // subclass may do.
        if(this instanceof CalculationCoreBase.CalcEventListener) {
            calculationCore.setListener((CalculationCoreBase.CalcEventListener) this);
        }

        calculationCore.context = getContext();
        // loadConfig must come before applyMathPrintMode and the skin reads below, which depend on
        // the values it loads.
        calculationCore.loadConfig(getContext());

        BillingManager.applyMathPrintMode(this, calculationCore, getContext(),null);

        // Preload Language
        Language.selectLanguage(calculationCore.maxDigits);
        installFormatters();

        // Core data loads off the main thread. coreLoaded and started turn true only after
        // loadCoreData returns, so any code reading them sees false while loading is in progress.
        new Thread(new Runnable() {
            @Override
            public void run() {
                calculationCore.loadCoreData(getContext());
                coreLoaded = true;
                // From now on what the user changes is saved over what was loaded.
                started = true;
            }
        }).start();

        // From here on the core reports results to this fragment through onResult, onValues and
        // the other listener methods.
        calculationCore.callback = this;
        // skinIndex comes from the loaded configuration, so everything coloured below must follow
        // loadConfig.
        skinIndex = calculationCore.defaultIndex;
        // The view has no size yet at this point. After 25 ms its width and height go to the
        // graphing core; nothing happens if calculatorView is null by then.
        Handler hd = new Handler();
        hd.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(calculatorView == null) {
                    return;
                }
                calculationCore.graphingCore.setViewSize(calculatorView.getWidth(), calculatorView.getHeight());
            }
        },25);


        // applyViewSizing reads the core's offsets, so it must follow loadConfig.
        applyViewSizing();

        if(skinIndex % 2 == 0) {
            // Make Light Skin
            rootView.setBackgroundColor(grayColor(0.9803921568627451, 1.0));
        } else {
            // Make Dark Skin
            rootView.setBackgroundColor(argbColor(0.10196078431372549, 0.10196078431372549, 0.10588235294117647, 1.0));
        }

        // setSkin receives the parity: 0 for light, 1 for dark.
        calculatorView.setSkin( skinIndex % 2);

        // The keyboards are taken from the calculator view only once. init(false) sets up the
        // light keys and init(true) the dark ones.
        if(staticKeyboard == null && calculatorView.staticKeyboard != null) {
            staticKeyboard = calculatorView.staticKeyboard;

            if(skinIndex % 2 == 0) {
                staticKeyboard.init(false);
            } else if(skinIndex % 2 == 1) {
                staticKeyboard.init(true);
            }
        }

        // The slide keyboard uses 2 for light and 1 for dark, and the mode and mode keys are
        // applied only when it is first attached.
        if(slideKeyboard == null && calculatorView.slideKeyboard != null) {
            slideKeyboard = calculatorView.slideKeyboard;

            if(skinIndex % 2 == 0) {
                slideKeyboard.initView(2);
            } else if(skinIndex % 2 == 1) {
                slideKeyboard.initView(1);
            }

            c.applyMode(calculationCore.calcMode);
            c.applyModeKeys(calculationCore.calcMode);
        }

        // Relabel key42 as the help key once the keyboard has laid it out
        if((VersionControl.helpKeyEnabled || VersionControl.tutorialKeyEnabled) && staticKeyboard != null ) {
            // The lookup repeats every 100 ms until key42 exists. When it is found as a
            // ButtonExView its label becomes "[ ? ]", which commandMap sends to
            // showTutorialHistory.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View keyView = staticKeyboard.findViewById(R.id.key42);
                    if(keyView == null) {
                        handler.postDelayed(this, 100);
                    }

                    if(keyView instanceof ButtonExView) {
                        ButtonExView bv = (ButtonExView) keyView;
                        bv.setValues("[ ? ]", bv.pickText(true));
                    }
                }
            }, 100);
        }

        // Maps and keyboard listeners are set up on a worker thread. Until initMaps has filled
        // mathPrintMap and classicMap, sendMappedInput drops keys.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setupKeyboards();
            }
        }).start();


        // The history bar's saved entries load on a worker thread. Its background colour here
        // tests skinIndex == 0 rather than parity.
        if(fxHistoryBar == null && calculatorView.fxHistoryBar != null) {
            fxHistoryBar = calculatorView.fxHistoryBar;
            fxHistoryBar.scale = 7.0F;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setupHistoryBar();
                }
            }).start();

            if(skinIndex == 0) {
                fxHistoryBar.setBackgroundColor(ColorPalette.grayFraction(0.9607843137254902, 1.0));
            } else {
                fxHistoryBar.setBackgroundColor(ColorPalette.grayFraction(0.11764705882352941, 1.0));
            }

        }

        // The display is configured once. activeEditor starts as its input view, and the history
        // view forwards taps to this fragment as its delegate.
        if(mainDisplay == null) {
            mainDisplay = calculatorView.mainDisplay;

            // Every later editing command goes to this input view until another editor is set.
            activeEditor = mainDisplay.inputView;

            constraintRoot = calculatorView.displayBgView;

            mainDisplay.historyView.forwardTaps = true;

            mainDisplay.historyView.setDelegate(this);

            // The editor's drawing mode follows the core's expression mode; that mode later
            // decides which label map sendMappedInput uses.
            if(calculationCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpMATHPRINT) {
                activeEditor.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint);
            } else {
                activeEditor.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic);
            }

            // Only skin 0 takes these light display colours; any other skin index takes the dark
            // branch below.
            if(skinIndex == 0) {
                mainDisplay.historyView.rowPadding = skinIndex;
                int textColor = ColorPalette.textGray;

                mainDisplay.separatorView.setBackgroundColor(ColorPalette.lightGray);

                // With no constraint background view, the display paints its own background.
                if(constraintRoot == null) {
                    mainDisplay.setBackgroundColor(ColorPalette.offWhite);
                }

                mainDisplay.inputView.setTextColor(textColor);
                mainDisplay.inputView.setCaretColor(textColor);
                // The display's labels are inflated light, for the dark skin.
                mainDisplay.rclLabel.setTextColor(textColor);
                mainDisplay.notiLabel.setTextColor(textColor);
                calculatorView.angleLabel.setTextColor(textColor);
                calculatorView.modeLabel.setTextColor(textColor);

                mainDisplay.historyView.defaultDrawInfo.color = textColor;
                if(backgroundView != null) {
                    backgroundView.setBackgroundColor(Color.WHITE);
                }

                // The loading spinner is tinted by multiplying it with a shade at 0.85.
                mainDisplay.loadingView.getIndeterminateDrawable().setColorFilter(ColorPalette.shadeOf(1.0, 0.85), PorterDuff.Mode.MULTIPLY);

                if(calculatorView.bgTopPart != null) {
                    calculatorView.bgTopPart.setImageResource(R.mipmap.main_display);
                }

                if(calculatorView.bgBotImagePart != null) {
                    calculatorView.bgBotImagePart.setImageResource(R.mipmap.main_display_ext);
                }

            } else {
                mainDisplay.historyView.rowPadding = skinIndex;
                int textColor = ColorPalette.nearWhite;

                mainDisplay.separatorView.setBackgroundColor(ColorPalette.faintOverlay);
                if(constraintRoot == null) {
                    mainDisplay.setBackgroundColor(ColorPalette.charcoal);
                }

                mainDisplay.inputView.setTextColor(textColor);
                mainDisplay.inputView.setCaretColor(textColor);

                mainDisplay.historyView.defaultDrawInfo.color = Color.WHITE;
                if(backgroundView != null) {
                    backgroundView.setBackgroundColor(Color.WHITE);
                }

                mainDisplay.loadingView.getIndeterminateDrawable().setColorFilter(ColorPalette.tintOf(1.0, 0.85), PorterDuff.Mode.MULTIPLY);
            }
        }

        mainDisplay.inputView.pasteLabel = localize("Paste");

        mainDisplay.inputView.pasteEnabled = true;

        mainDisplay.setClickable(true);
        // Touches on the display are forwarded to CalculatorFragment.onTouchEvent.
        mainDisplay.touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return c.onTouchEvent(event);
            }
        };

        // The view stacks start empty on each setup, and the history view is the first one pushed
        // as an auxiliary view.
        primaryViews = new ArrayList();
        secondaryViews = new ArrayList();
        statViews = new ArrayList();
        listViews = new ArrayList();

        c.setActiveEditor(activeEditor);

        c.pushAuxView(mainDisplay.historyView);

        activeEditor.setText("");

        // The keyboard starts down when the core's showTable flag is set; toggleFormat later flips
        // both together.
        c.calculatorView.keyboardDown = calculationCore.showTable;

        calculatorView.resetGuidelines();

        // Saved display state loads on a worker thread; setupInputEditor restores it on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setupInputEditor();
            }
        }).start();

        // At the end of setup the host gets onCancel when entryCount is 1, as after each dialog.
        if(callbacks != null && calculationCore.entryCount == 1) {
            callbacks.onCancel(null);
        }

        // When the core's entryCount is 0, the navigation bar is coloured to match skin 0 or the
        // dark skin on API 21 and later; failures are ignored.
        if(calculationCore.entryCount == 0) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (skinIndex == 0) {
                        getActivity().getWindow().setNavigationBarColor(Color.argb(255, 230, 230, 230));
                    } else {
                        getActivity().getWindow().setNavigationBarColor(Color.argb(255, 26, 26, 27));
                    }
                }
            } catch (Exception af) {
            }
        }

        // Time-limited builds check every 3 seconds whether the current Unix time in seconds lies
        // between limitStart and limitEnd, with limitStart above 0. With limits 100 and 200, a
        // time of 150 keeps checking; at 201 the upgrade state is reset, the host is closed and
        // the checks stop.
        if(VersionControl.timeLimited) {
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    long val = VersionControl.limitStart;
                    long vEnd = VersionControl.limitEnd;
                    long ts = System.currentTimeMillis() / 1000;

                    if(0 < val && val <= ts && ts <= vEnd) {
                        // Still inside the allowed period, check again later
                        h.postDelayed(this, 3000);
                    } else {
                        try {
                            BillingManager.resetUpgradeState(getContext().getSharedPreferences("AppPreData", Context.MODE_PRIVATE));
                        } catch (Exception fok) {}

                        if(callbacks != null)   {
                            callbacks.onClose(null);
                        }
                    }
                }
            }, 3000);

        }

        // From launch number launchThreshold on, the root margins and the ad area are set up after
        // 1 second; a threshold of 0 turns this off.
        if(VersionControl.launchThreshold > 0 && launchTimes >= VersionControl.launchThreshold) {
            Handler dha  = new Handler();
            dha.postDelayed(new Runnable() {
                @Override public void run() {
                    applyRootMargins();
                }
            }, 1000);
        }

    }

    /**
     * Places the ad frame, then sets the display offset as 47 dp over the view height. If
     * dpToPx(47) returns 141 and the view is 1410 px tall, percentOffset is 0.1. The keyboard-up
     * percentage comes from the KBUP_PERCENT resource.
     */
    void applyRootMargins() {
        // The counter is raised before the attempt: a failing first call schedules one retry after
        // 2 seconds, and a failure on the second call (count 2) stops.
        retryCount++;

        try {
            // Without an ads frame nothing is changed and no retry is scheduled.
            if(calculatorView.adsFrame != null) {
                AdManager.getDefaultStatus(getActivity(), calculatorView.adsFrame, calculatorView.displayTopGuide, (int) ViewUtils.pxToDp(calculatorView.getHeight()), null);
                float height = calculatorView.getHeight();

                calculatorView.percentOffset = ViewUtils.dpToPx(47.0F) / height;

                TypedValue ft = new TypedValue();
                getResources().getValue(R.dimen.KBUP_PERCENT, ft, true);
                calculatorView.displayPercentOverride = ft.getFloat();

                calculatorView.resetGuidelines();
            }
        } catch (Exception aa) {
            // Retry once after a delay
            if(retryCount >= 2) {
                return;
            }
            Handler ho = new Handler();
            ho.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyRootMargins();
                }
            }, 2000);

        }
    }

    /**
     * Sets static translators on NodeListAdapter and GraphingFoundation, so their labels go
     * through Language.translate. They are shared by the whole process and replaced on each setup.
     */
    void installFormatters() {
        NodeListAdapter.translator = new NodeListAdapter.Translator() {
            @Override
            public String translate(String value) {
                return Language.translate(value);
            }
        };

        GraphingFoundation.translator = new GraphingFoundation.TextTranslator() {
            @Override
            public String translate(String txt, Object ctx) {
                return Language.translate(txt);
            }
        };

    }

    /**
     * Does nothing unless mainContainer was set. The margins are applied only when its params are
     * FrameLayout params, and the parent's background follows skin 0 or the dark colour.
     */
    void applyViewSizing() {

        if(mainContainer == null) {
            return;
        }

        ViewGroup.LayoutParams params = mainContainer.getLayoutParams();
        if(params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams mp = (FrameLayout.LayoutParams) params;
            // The settings' screen-offset bars keep the top and bottom space (dp) in the core's
            // lastErrorCode and errorCount.
            mp.topMargin = (int) ViewUtils.dpToPx(calculationCore.lastErrorCode);
            mp.bottomMargin = (int) ViewUtils.dpToPx(calculationCore.errorCount);
        }

        mainContainer.setLayoutParams(params);


        // The parent must be a View for its background to be set.
        if(mainContainer.getParent() != null && mainContainer.getParent() instanceof View) {
            if(skinIndex == 0) {
                ((View) mainContainer.getParent()).setBackgroundColor(Color.argb(255, 249, 249, 249));
            } else {
                ((View) mainContainer.getParent()).setBackgroundColor(Color.argb(255, 33, 33, 34));
            }
        }


    }

    /**
     * Creates the lookup tables and fills them. It is called from setupKeyboards on a worker
     * thread; the capacities are only sizing hints.
     */
    void initMaps() {
        mathPrintMap = new HashMap(65);
        classicMap = new HashMap(70);
        shortcutMap = new HashMap(5);
        commandMap = new HashMap(120);
        insertMap = new HashMap(20);
        buttonMap = new HashMap();
        keyIdToCode = new HashMap();

        fillMathPrintMap();
        fillClassicMap();
        registerCommands();
        registerCommandsAlt();
        fillShortcuts();
        fillInsertMap();
        fillKeyIdMap();
    }

    /**
     * Runs on a worker thread. It loads the FxBar history, then scrolls to the newest entry on the
     * main thread 700 ms later. Picking an entry goes through openChildNode with the bar as
     * sender, which skips the subtitle hint.
     */
    void setupHistoryBar() {
        if(fxHistoryBar != null) {
            if (skinIndex % 2 == 0) {
                fxHistoryBar.setStyle("white");
            }

            // The bar's history is saved and loaded under the name FxBar; only even skins switch
            // it to the white style.
            fxHistoryBar.setHistname("FxBar");
            fxHistoryBar.loadHistory();

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    fxHistoryBar.scrollToLatest();
                }
            }, 700);

            fxHistoryBar.setHistoryListener(new HistoryQueueView.HistoryListener() {
                @Override
                public void onNodeSelected(Node node) {
                    openChildNode(fxHistoryBar, null, node.getMap());
                }

            });
        }
    }

    /**
     * initMaps runs first so that commandMap exists before any listener can fire. Both listeners
     * route presses and long presses to onKeyboardEvent, each with its own keyboard as context.
     */
    void setupKeyboards() {
        initMaps();

        if(staticKeyboard != null) {
            if(keyboardListener == null) {
                keyboardListener = new KeyboardListener() {

                    @Override
                    public void onKeyPressed(View keyView, String type, String value) {
                        onKeyboardEvent(staticKeyboard, keyView, type, value);
                    }

                    @Override
                    public void onKeyLongPressed(View keyView, String type, String value) {
                        onKeyboardEvent(staticKeyboard, keyView, type, value);
                    }

                    @Override
                    public void onStyleChanged(int code) {
                    }

                    @Override
                    public void onShiftChanged(boolean type) {
                    }
                };
            }
            // The same listener object is reattached if setupKeyboards runs again.
            staticKeyboard.setOnkeyListener(keyboardListener);
        }

        if(slideKeyboard != null && slideKeyboardListener == null) {
            slideKeyboardListener = new KeyboardListener() {
                @Override
                public void onKeyPressed(View keyView, String type, String value) {
                    onKeyboardEvent(slideKeyboard, keyView, type, value);
                }

                @Override
                public void onKeyLongPressed(View keyView, String type, String value) {
                    onKeyboardEvent(slideKeyboard, keyView, type, value);
                }

                @Override
                public void onStyleChanged(int code) {

                }

                @Override
                public void onShiftChanged(boolean type) {

                }
            };
            slideKeyboard.setOnkeyListener(slideKeyboardListener);
        }

        // The repeat listeners need the key views to exist, so binding is tried 800 ms after setup
        // and, if that fails, once more 500 ms later. attempts reaches 3 on the third run, which
        // returns without trying.
        final Handler incept = new Handler(Looper.getMainLooper());

        incept.postDelayed(new Runnable() {
            int attempts = 0;

            @Override
            public void run() {
                // Try to attach the repeat listeners, at most a few times
                attempts++;
                if(attempts >= 3) {
                    return;
                }

                if(!tryBindKeyboards()) {
                    incept.postDelayed(this, 500);
                }
            }
        }, 800);

    }

    /**
     * Display state loads on the calling worker thread and is restored on the main thread 100 ms
     * later. The size callback checks every 300 ms until calculatorView has a non-zero width and
     * height, then reports that size once.
     */
    void setupInputEditor() {
        final CalculatorFragment c = ((CalculatorFragment)this);

        c.loadDisplayState();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                c.restoreDisplayState();
            }
        }, 100);


        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                 if(calculatorView.getHeight() != 0 && calculatorView.getWidth() != 0) {
                     c.onCalculatorSized(new SizeF(calculatorView.getWidth(), calculatorView.getHeight()));
                 } else {
                     handler.postDelayed(this, 300);
                 }
            }
        }, 300);
    }

    /**
     * Table colours by skin, where only skin 0 is light. Separators use alpha 240 or 255 unless
     * the active core is CoreInfinity, which uses alpha 55.
     */
    public void styleTable(MathTableView tableView) {
        int skin = this.skinIndex;
        if(skin == 0) {
            tableView.textColor = tableView.headerColor = ColorPalette.textGray;
            tableView.separatorColor = Color.argb(VersionControl.activeCore != VersionControl.CoreType.CoreInfinity ? 240 : 55, 198, 198, 201);
            tableView.caretColor = tableView.textColor;
        } else {
            tableView.textColor = tableView.headerColor = ColorPalette.nearWhite;
            tableView.separatorColor = Color.argb(VersionControl.activeCore != VersionControl.CoreType.CoreInfinity ? 255 : 55, 237, 237, 237);
            tableView.caretColor = tableView.textColor;
        }
    }

    /**
     * Stores value to key, so the second argument is the lookup label and the first the text
     * inserted: putMathPrintMapping("sin(", "Sin") makes mathPrintMap.get("Sin") return "sin(".
     */
    public void putMathPrintMapping(Object key, Object value) {
        mathPrintMap.put(value, key);
    }

    // The Infinity core's MathPrint inserts (CalculatorScreen.registerCommands).
    public void registerInsertMapping(Object key, Object value) {
        // Same inversion: the second argument is the label.
        putMathPrintMapping(key, value);
    }

    /**
     * Several labels can map to the same insert text, and a label given twice keeps its last text.
     * MathPrint entries insert templates with empty argument slots, as "nPr" inserting "Pnr(,)"
     * where Classic inserts " nPr ".
     */
    public void fillMathPrintMap() {
        putMathPrintMapping( "\u207b\u00b9", "X\u207b\u00b9");
        putMathPrintMapping( "sin\u207b\u00b9(", "Sin\u207b\u00b9");
        putMathPrintMapping( "sin\u207b\u00b9(", "Sin\u00af\u00b9");
        putMathPrintMapping( "sin(", "Sin");
        putMathPrintMapping( "cos\u207b\u00b9(", "Cos\u207b\u00b9");
        putMathPrintMapping( "cos\u207b\u00b9(", "Cos\u00af\u00b9");
        putMathPrintMapping( "cos(", "Cos");
        putMathPrintMapping( "tan\u207b\u00b9(", "Tan\u207b\u00b9");
        putMathPrintMapping( "tan\u207b\u00b9(", "Tan\u00af\u00b9");
        putMathPrintMapping( "tan(", "Tan");
        putMathPrintMapping( "\u02c6()", "^");
        putMathPrintMapping( "\u02c6()", "\u039b");
        putMathPrintMapping( "\u221a()", "\u221a");
        putMathPrintMapping( "\u00b2\u200a", "\u00b2");
        putMathPrintMapping( "\u00b2\u200a", "X\u00b2");
        putMathPrintMapping( "E", "EE");
        putMathPrintMapping( "/", "\u00f7");
        putMathPrintMapping( "\u2731", "\u00d7");
        putMathPrintMapping( "\u2212", "\u2013");
        putMathPrintMapping( "+", "+");
        putMathPrintMapping( "-", "(-)");
        putMathPrintMapping( "-", "(\u2013)");

        putMathPrintMapping( "\u200a10^()", "10\u02e3");
        putMathPrintMapping( "\u200a10^()", "10\u00d7");

        putMathPrintMapping( "log(", "Log");
        putMathPrintMapping( "\u200ae^()", "e\u02e3");
        putMathPrintMapping( "\u200ae^()", "e\u00d7");
        putMathPrintMapping( "ln(", "Ln");

        putMathPrintMapping( "\u2192", " STO\u27a7");
        putMathPrintMapping( "\u2192", "STO\u27a7");
        putMathPrintMapping( "\u2192", "Store \u2192");

        putMathPrintMapping( "L\u2081", "L1");
        putMathPrintMapping( "L\u2082", "L2");
        putMathPrintMapping( "L\u2083", "L3");
        putMathPrintMapping( "L\u2084", "L4");
        putMathPrintMapping( "L\u2085", "L5");
        putMathPrintMapping( "L\u2086", "L6");
        putMathPrintMapping( " and ", "and");
        putMathPrintMapping( " or ", "or");

        putMathPrintMapping( " xor ", "xor");
        putMathPrintMapping( " ANDB ", "ANDB");
        putMathPrintMapping( " ORB ", "ORB");
        putMathPrintMapping( " XORB ", "XORB");

        putMathPrintMapping( "\u00b3\u221a()", "\u00b3\u221a(");
        putMathPrintMapping( "\u02e3\u221ay(,)", "\u02e3\u221a");
        putMathPrintMapping( "nDeriv(,,)", "nDeriv(");
        putMathPrintMapping( "fnInt(,,,)", "fnInt(");
        putMathPrintMapping( "\u03a3(,,,)", "\u03a3(");
        putMathPrintMapping( "logab(,)", "logBASE(");
        putMathPrintMapping( "abs()", "abs(");

        putMathPrintMapping( "Un/d\u200a(,,)", "Un/d");
        putMathPrintMapping( "n/d(,)", "n/d");
        putMathPrintMapping( "Pnr(,)", "nPr");
        putMathPrintMapping( "Cnr(,)", "nCr");
        putMathPrintMapping( "\u200a1-Var Stats ", "1-Var Stats");
        putMathPrintMapping( "\u200a2-Var Stats ", "2-Var Stats");

        putMathPrintMapping( "Bb", "BIN");
        putMathPrintMapping( "Bo", "OCT");
        putMathPrintMapping( "Bh", "HEX");

        putMathPrintMapping( " SHL ", "SHL");
        putMathPrintMapping( " SHR ", "SHR");
        putMathPrintMapping( "\u200a2's(", "2's(");

        putMathPrintMapping( "u", "U ");
        putMathPrintMapping( "v", "V ");
        putMathPrintMapping( "w", "W ");

        putMathPrintMapping( " ", "Space \u2423");
    }

    /**
     * Same inversion as putMathPrintMapping, for the Classic mode map.
     */
    public void putClassicMapping(Object key, Object value) {
        classicMap.put(value, key);
    }

    /**
     * Classic inserts plain prefixes such as "nDeriv(" and "abs(", and "n/d" inserts only "/". It
     * also has two program templates that span several lines, "If Then End" and "If Then Else
     * End".
     */
    public void fillClassicMap() {
        putClassicMapping( "\u207b\u00b9", "X\u207b\u00b9");
        putClassicMapping( "sin\u207b\u00b9(", "Sin\u207b\u00b9");
        putClassicMapping( "sin\u207b\u00b9(", "Sin\u00af\u00b9");
        putClassicMapping( "sin(", "Sin");
        putClassicMapping( "cos\u207b\u00b9(", "Cos\u207b\u00b9");
        putClassicMapping( "cos\u207b\u00b9(", "Cos\u00af\u00b9");
        putClassicMapping( "cos(", "Cos");
        putClassicMapping( "tan\u207b\u00b9(", "Tan\u207b\u00b9");
        putClassicMapping( "tan\u207b\u00b9(", "Tan\u00af\u00b9");
        putClassicMapping( "tan(", "Tan");
        putClassicMapping( "^", "^");
        putClassicMapping( "^", "\u039b");
        putClassicMapping( "\u221a(", "\u221a");
        putClassicMapping( "\u00b2\u200a", "\u00b2");
        putClassicMapping( "\u00b2\u200a", "X\u00b2");
        putClassicMapping( "E", "EE");
        putClassicMapping( "/", "\u00f7");
        putClassicMapping( "\u2731", "\u00d7");
        putClassicMapping( "\u2212", "\u2013");
        putClassicMapping( "+", "+");
        putClassicMapping( "-", "(-)");
        putClassicMapping( "-", "(\u2013)");

        putClassicMapping( "\u200a10^(", "10\u02e3");
        putClassicMapping( "\u200a10^(", "10\u00d7");

        putClassicMapping( "log(", "Log");
        putClassicMapping( "\u200ae^(", "e\u02e3");
        putClassicMapping( "\u200ae^(", "e\u00d7");
        putClassicMapping( "ln(", "Ln");

        putClassicMapping( "\u2192", " STO\u27a7");
        putClassicMapping( "\u2192", "STO\u27a7");
        putClassicMapping( "\u2192", "Store \u2192");

        putClassicMapping( "L\u2081", "L1");
        putClassicMapping( "L\u2082", "L2");
        putClassicMapping( "L\u2083", "L3");
        putClassicMapping( "L\u2084", "L4");
        putClassicMapping( "L\u2085", "L5");
        putClassicMapping( "L\u2086", "L6");
        putClassicMapping( " and ", "and");
        putClassicMapping( " or ", "or");

        putClassicMapping( " xor ", "xor");
        putClassicMapping( " ANDB ", "ANDB");
        putClassicMapping( " ORB ", "ORB");
        putClassicMapping( " XORB ", "XORB");

        putClassicMapping( "\u00b3\u221a(", "\u00b3\u221a(");
        putClassicMapping( "\u02e3\u221a", "\u02e3\u221a");
        putClassicMapping( "nDeriv(", "nDeriv(");
        putClassicMapping( "fnInt(", "fnInt(");
        putClassicMapping( "\u03a3(", "\u03a3(");
        putClassicMapping( "logBASE(", "logBASE(");
        putClassicMapping( "abs(", "abs(");

        putClassicMapping( "Un/d\u200a(", "Un/d");
        putClassicMapping( "/", "n/d");
        putClassicMapping( " nPr ", "nPr");
        putClassicMapping( " nCr ", "nCr");
        putClassicMapping( "\u200a1-Var Stats ", "1-Var Stats");
        putClassicMapping( "\u200a2-Var Stats ", "2-Var Stats");

        putClassicMapping( "Bb", "BIN");
        putClassicMapping( "Bo", "OCT");
        putClassicMapping( "Bh", "HEX");

        putClassicMapping( " SHL ", "SHL");
        putClassicMapping( " SHR ", "SHR");
        putClassicMapping( "\u200a2's(", "2's(");

        putClassicMapping( "u", "U ");
        putClassicMapping( "v", "V ");
        putClassicMapping( "w", "W ");

        // Each line of a template after the first starts with ":", so one key inserts a whole
        // block.
        putClassicMapping( "If :Then \n:\n:End", "If Then End");
        putClassicMapping( "If :Then \n:\n:Else\n:\n:End", "If Then Else End");

        putClassicMapping( " ", "Space \u2423");
    }

    /**
     * Keyed by the label, the second argument; registering a label again replaces its handler.
     */
    public void putCommand(Object command, Object perform) {
        commandMap.put((String)perform, (CommandHandler)command);
    }

    public void putMapping(HashMap map, Object key, Object value) {
        map.put(key, value);
    }

    /**
     * Registers one handler per label. Labels that differ only by trailing spaces reach different
     * actions, as "History (All Entries)" shares while "History (All Entries) " copies.
     */
    public void registerCommands() {

        putCommand( new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showStatSection(sender, context, text);
            }
        }, "STAT Plot");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showYVarSection(sender, context, text);
            }
        }, "Y=");

        // "TBLSET" runs showGraphSection, which opens the table setup; "Window" below runs
        // showTableSection, which opens the window editor.
        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showGraphSection(sender, context, text);
            }
        }, "TBLSET");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showTableSection(sender, context, text);
            }
        }, "Window");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openFormatMenu(sender, context, text);
            }
        }, "Format");
        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                toggleFormat(sender, context, text);
            }
        }, "< Fx >");
        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                toggleFormat(sender, context, text);
            }
        }, "< FX >");
        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                undoInput(sender, context, text);
            }
        }, "Undo");
        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                redoInput(sender, context, text);
            }
        }, "Redo");
        // "Table" runs showTable, which ends in CalculatorFragment.showGraphView.
        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showTable(sender, context, text);
            }
        }, "Table");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showGraph(sender, context, text);
            }
        }, "Graph");

        // The three shift labels all go to onSecondKey, an empty hook in this class.
        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                onSecondKey(sender, context, text);
            }
        }, "2ND");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                onSecondKey(sender, context, text);
            }
        }, "Shift \u25b4");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                onSecondKey(sender, context, text);
            }
        }, "Shift");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                quitCalc(sender, context, text);
            }
        }, "Quit");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openModeMenu(sender, context, text);
            }
        }, "MODE");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                toggleInsertMode(sender, context, text);
            }
        }, "Ins");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                deleteInput(sender, context, text);
            }
        }, "DEL");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                backspaceInput(sender, context, text);
            }
        }, "\u232b");

        // The arrow glyphs and the UP, DOWN, LEFT and RIGHT names reach the same movement
        // handlers.
        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                moveUp(sender, context, text);
            }
        }, "\u25b2");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                moveDown(sender, context, text);
            }
        }, "\u25bc");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                moveUp(sender, context, text);
            }
        }, "UP");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                moveDown(sender, context, text);
            }
        }, "DOWN");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                moveLeft(sender, context, text);
            }
        }, "LEFT");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                moveRight(sender, context, text);
            }
        }, "RIGHT");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                lockAlpha(sender, context, text);
            }
        }, "Lock");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                toggleAlpha(sender, context, text);
            }
        }, "ALPHA");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showShareHistory(sender, context, text);
            }
        }, "Share");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                insertVariableX(sender, context, text);
            }
        }, "X,T\u03a6n");

        // The share entries: all history, the last 6 history cells, the last 2 cells, the input
        // text, and the input drawn as a JPEG.
        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                shareAllHistory(sender, context, text);
            }
        }, "History (All Entries)");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                shareLast3History(sender, context, text);
            }
        }, "Last 3 Calculations");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                shareLastHistory(sender, context, text);
            }
        }, "Last Calculation");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                shareInput(sender, context, text);
            }
        }, "Input Section");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                shareInputImage(sender, context, text);
            }
        }, "Input As Image");

        // Copy entries reuse the share labels with one trailing space, and "Input As Image  " with
        // two spaces goes to shareEquationImage.
        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                copyAllHistory(sender, context, text);
            }
        }, "History (All Entries) ");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                copyLast3History(sender, context, text);
            }
        }, "Last 3 Calculations ");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                copyLastHistory(sender, context, text);
            }
        }, "Last Calculation ");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                copyInput(sender, context, text);
            }
        }, "Input Section ");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                onKeyAction(sender, context, text);
            }
        }, "Input As Image ");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                shareEquationImage(sender, context, text);
            }
        }, "Input As Image  ");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showListHistory(sender, context, text);
            }
        }, "List");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showStatHistory(sender, context, text);
            }
        }, "STAT");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openListEditor(sender, context, text);
            }
        }, "Edit...");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showTestHistory(sender, context, text);
            }
        }, "Test");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showMathHistory(sender, context, text);
            }
        }, "MATH");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openSolverMenu(sender, context, text);
            }
        }, "Solver...");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showAngleHistory(sender, context, text);
            }
        }, "Angle");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showAppsHistory(sender, context, text);
            }
        }, "APPS");

        // "TVM Solver..." opens the TVM editor; each shape solver label passes its own text to
        // openSolver, which hands it on to showGeoSolver.
        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openStatSolver(sender, context, text);
            }
        }, "TVM Solver...");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openSolver(sender, context, text);
            }
        }, "Triangle Solver...");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openSolver(sender, context, text);
            }
        }, "Rectangle Solver...");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openSolver(sender, context, text);
            }
        }, "Square Solver...");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openSolver(sender, context, text);
            }
        }, "Parallelogram Solver...");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openSolver(sender, context, text);
            }
        }, "Trapezoid Solver...");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openSolver(sender, context, text);
            }
        }, "Circle Solver...");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openSolver(sender, context, text);
            }
        }, "Ellipse Solver...");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openSolver(sender, context, text);
            }
        }, "Sector Circle Solver...");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openSolver(sender, context, text);
            }
        }, "Sector Ellipse Solver...");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openSolver(sender, context, text);
            }
        }, "Ring Solver...");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openPeriodicTable(sender, context, text);
            }
        }, "Periodic Table...");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showDrawHistory(sender, context, text);
            }
        }, "Draw");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showPrgmHistory(sender, context, text);
            }
        }, "PRGM");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showDistHistory(sender, context, text);
            }
        }, "Dist");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showVarsHistory(sender, context, text);
            }
        }, "VARS");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showMatrixHistory(sender, context, text);
            }
        }, "Matrix");

        // Each matrix label, ending in a space or an ellipsis, opens the matrix editor;
        // openMatrixEditor removes that last character to get the variable name.
        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[A] ");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[B] ");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[C] ");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[D] ");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[E] ");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[F] ");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[G] ");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[H] ");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[I] ");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[J] ");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[A]\u2026");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[B]\u2026");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[C]\u2026");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[D]\u2026");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[E]\u2026");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[F]\u2026");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[G]\u2026");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[H]\u2026");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[I]\u2026");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                openMatrixEditor(sender, context, text);
            }
        }, "[J]\u2026");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                toggleIndicator(sender, context, text);
            }
        }, "RCL");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showMemHistory(sender, context, text);
            }
        }, "MEM");

        // "STOP" only marks the graph dirty.
        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                clearMemory(sender, context, text);
            }
        }, "STOP");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showHelpMenu(sender, context, text);
            }
        }, "?.");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showHelpMenu(sender, context, text);
            }
        }, ".?.");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showTutorialHistory(sender, context, text);
            }
        }, "TUT");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showTutorialHistory(sender, context, text);
            }
        }, "[ ? ]");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                showCatalogHistory(sender, context, text);
            }
        }, "Catalog");

        // CLEAR and AC share clearInput.
        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                clearInput(sender, context, text);
            }
        }, "CLEAR");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                clearInput(sender, context, text);
            }
        }, "AC");

        // selectUnresolved puts the previous unevaluated history entry into the editor.
        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                selectUnresolved(sender, context, text);
                activeEditor.selectRange(activeEditor.getLastIndex(), 0); // the recalled entry is edited from its end
            }
        }, "Entry");

        // Enter and the padded "=" both evaluate through handleEnterKey with no extra variables.
        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                pressEnter(sender, context, text);
            }
        }, "Enter");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                pressEnter(sender, context, text);
            }
        }, "\u200a=\u200a");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                solveEquations(sender, context, text);
            }
        }, "Solve");

        // These three build a command dictionary for onResult instead of acting here.
        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                requestBackgroundPhoto(sender, context, text);
            }
        }, "Background Photo");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                requestBackgroundFill(sender, context, text);
            }
        }, "Background Photo Fill");

        putCommand(new CommandHandler() {
            @Override
            public void handle(Object sender, Object context, String text) {
                requestRateReview(sender, context, text);
            }
        }, "Rate & Review");

        // Both block tables are rebuilt on each call; outside the lite build upgradeBlockMap ends
        // as null and proBlockMap stays empty.
        upgradeBlockMap = new HashMap();

        proBlockMap = new HashMap();

        if(VersionControl.liteVersion) {
            // In the lite build only "Solve" is blocked on every key and menu path; the long
            // proBlockMap list below names what menu rows leave open.
            putMapping(upgradeBlockMap, "Solve", "");
            // Only the presence of a key is tested and every value is empty, so a key listed twice
            // has no extra effect.
            putMapping(proBlockMap, "(", "");
            putMapping(proBlockMap, ")", "");
            putMapping(proBlockMap, "{", "");
            putMapping(proBlockMap, "}", "");
            putMapping(proBlockMap, "[", "");
            putMapping(proBlockMap, "]", "");
            putMapping(proBlockMap, ",", "");
            putMapping(proBlockMap, ":", "");
            putMapping(proBlockMap, "+", "");
            putMapping(proBlockMap, "\u2212", "");
            putMapping(proBlockMap, "*", "");
            putMapping(proBlockMap, "\u00d7", "");
            putMapping(proBlockMap, "\u2731", "");
            putMapping(proBlockMap, "/", "");
            putMapping(proBlockMap, "-", "");
            putMapping(proBlockMap, "=", "");
            putMapping(proBlockMap, "\u2260", "");
            putMapping(proBlockMap, "Un/d", "");
            putMapping(proBlockMap, "n/d", "");
            putMapping(proBlockMap, "sin(", "");
            putMapping(proBlockMap, "sin\u207b\u00b9(", "");
            putMapping(proBlockMap, "cos(", "");
            putMapping(proBlockMap, "cos\u207b\u00b9(", "");
            putMapping(proBlockMap, "tan(", "");
            putMapping(proBlockMap, "tan\u207b\u00b9(", "");

            putMapping(proBlockMap, "Sin", "");
            putMapping(proBlockMap, "Sin\u207b\u00b9", "");
            putMapping(proBlockMap, "Cos", "");
            putMapping(proBlockMap, "Cos\u207b\u00b9", "");
            putMapping(proBlockMap, "Tan", "");
            putMapping(proBlockMap, "Tan\u207b\u00b9", "");

            putMapping(proBlockMap, "sinh(", "");
            putMapping(proBlockMap, "sinh\u207b\u00b9(", "");
            putMapping(proBlockMap, "cosh(", "");
            putMapping(proBlockMap, "cosh\u207b\u00b9(", "");
            putMapping(proBlockMap, "tanh(", "");
            putMapping(proBlockMap, "tanh\u207b\u00b9(", "");

            putMapping(proBlockMap, "Sinh", "");
            putMapping(proBlockMap, "Sinh\u207b\u00b9", "");
            putMapping(proBlockMap, "Cosh", "");
            putMapping(proBlockMap, "Cosh\u207b\u00b9", "");
            putMapping(proBlockMap, "Tanh", "");
            putMapping(proBlockMap, "Tanh\u207b\u00b9", "");

            putMapping(proBlockMap, "\u221a(", "");
            putMapping(proBlockMap, "sqrt(", "");
            putMapping(proBlockMap, "\u221a", "");
            putMapping(proBlockMap, "\u00b3\u221a(", "");
            putMapping(proBlockMap, "ln(", "");
            putMapping(proBlockMap, "log(", "");
            putMapping(proBlockMap, "\u200ae^(", "");
            putMapping(proBlockMap, "logab(", "");
            putMapping(proBlockMap, "\u200a10^(", "");
            putMapping(proBlockMap, "logBASE(", "");
            putMapping(proBlockMap, "e^(", "");
            putMapping(proBlockMap, "10^(", "");
            putMapping(proBlockMap, "e\u02e3", "");
            putMapping(proBlockMap, "10\u02e3", "");

            putMapping(proBlockMap, "fnInt(", "");
            putMapping(proBlockMap, "\u03a3(", "");
            putMapping(proBlockMap, "abs(", "");
            putMapping(proBlockMap, "!", "");
            putMapping(proBlockMap, "lcm(", "");
            putMapping(proBlockMap, "gcd(", "");
            putMapping(proBlockMap, "\u00b0", "");
            putMapping(proBlockMap, "\u02b3", "");
            putMapping(proBlockMap, "\u02c6(", "");
            putMapping(proBlockMap, "\u207b\u00b9", "");
            putMapping(proBlockMap, "\u00b2\u200a", "");
            putMapping(proBlockMap, "\u00b3\u200a", "");
            putMapping(proBlockMap, "\u00b3\u200a", "");
            putMapping(proBlockMap, "\u02e3\u221ay(", "");
            putMapping(proBlockMap, "\u02e3\u221a", "");
            putMapping(proBlockMap, "i", "");

            putMapping(proBlockMap, "\u2023Frac", "");
            putMapping(proBlockMap, "\u2023Un/d", "");
            putMapping(proBlockMap, "\u2023DMS", "");
            putMapping(proBlockMap, "\u2023Dec", "");

            putMapping(proBlockMap, "\u200a1-Var Stats ", "");
            putMapping(proBlockMap, "1-Var Stats", "");

            putMapping(proBlockMap, "STAT Plot", "");
            putMapping(proBlockMap, "TBLSET", "");
            putMapping(proBlockMap, "Format", "");
            putMapping(proBlockMap, "Redo", "");
            putMapping(proBlockMap, "Table", "");
            putMapping(proBlockMap, "Ins", "");
            putMapping(proBlockMap, "Lock", "");
            putMapping(proBlockMap, "Share", "");
            putMapping(proBlockMap, "List", "");
            putMapping(proBlockMap, "Test", "");
            putMapping(proBlockMap, "Angle", "");
            putMapping(proBlockMap, "Matrix", "");

            putMapping(proBlockMap, "\u03c0", "");
            putMapping(proBlockMap, "e", "");
            putMapping(proBlockMap, "EE", "");

            putMapping(proBlockMap, "RCL", "");
            putMapping(proBlockMap, "MEM", "");
            putMapping(proBlockMap, "Catalog", "");
            putMapping(proBlockMap, "Entry", "");
            putMapping(proBlockMap, "Ans", "");
            putMapping(proBlockMap, "Res", "");

            putMapping(proBlockMap, "[A]\u2026", "");
            putMapping(proBlockMap, "[B]\u2026", "");
            putMapping(proBlockMap, "[A]", "");
            putMapping(proBlockMap, "[B]", "");

            // Solver identifiers are listed alongside labels, because isProBlocked checks whatever
            // MainTitle a menu row carries.
            putMapping(proBlockMap, "QUAD_SOLVER", "");

            putMapping(proBlockMap, "SYS_EQN_XY_SOLVER", "");

            putMapping(proBlockMap, "Y\u2081", "");
            putMapping(proBlockMap, "Y\u2082", "");

            putMapping(proBlockMap, "Edit...", "");
            putMapping(proBlockMap, "fnIntX(", "");

        } else  {
            upgradeBlockMap = null;
        }
    }

    /**
     * handleCommandName replaces these names before looking up commandMap, so "DispGraph" runs the
     * Graph handler.
     */
    public void fillShortcuts() {
        shortcutMap.put("DispGraph", "Graph");
        shortcutMap.put("DispTable", "Table");
    }

    /**
     * Keyed by the second argument; the values are empty and unused.
     */
    public void putInsertMap(Object value, Object key) {
        insertMap.put(key, value);
    }

    // Keys that do not show the subtitle hint
    public void fillInsertMap() {
        // "Ins" is listed twice; the second put changes nothing.
        putInsertMap( "", "Ins");
        putInsertMap( "", " ");

        putInsertMap( "", "0");
        putInsertMap( "", "1");
        putInsertMap( "", "2");
        putInsertMap( "", "3");
        putInsertMap( "", "4");
        putInsertMap( "", "5");
        putInsertMap( "", "6");
        putInsertMap( "", "7");
        putInsertMap( "", "8");
        putInsertMap( "", "9");

        putInsertMap( "", "(");
        putInsertMap( "", ")");
        putInsertMap( "", "\u00b2");
        putInsertMap( "", "^");
        putInsertMap( "", ".");

        putInsertMap( "", "+");
        putInsertMap( "", "\u2013");
        putInsertMap( "", "\u00d7");
        putInsertMap( "", "\u00f7");
        putInsertMap( "", "(-)");
        putInsertMap( "", "(\u2013)");

        putInsertMap( "", "Quit");
        putInsertMap( "", "Ins");
        putInsertMap( "", "Lock");
        putInsertMap( "", "Share");
        putInsertMap( "", "2ND");
        putInsertMap( "", "Shift");

    }

    /**
     * Each key view id gets a code for setOutputIndex. btnUp and btnUp_Extra share 25 and btnDown
     * and btnDown_Extra share 34, while key42 and any unlisted view fall back to 0 in
     * onKeyboardEvent.
     */
    public void fillKeyIdMap() {
        keyIdToCode.put(R.id.key1, 11);
        keyIdToCode.put(R.id.key2, 12);
        keyIdToCode.put(R.id.key3, 13);
        keyIdToCode.put(R.id.key4, 14);
        keyIdToCode.put(R.id.key5, 15);

        keyIdToCode.put(R.id.key2ND, 21);
        keyIdToCode.put(R.id.key7, 22);
        keyIdToCode.put(R.id.key8, 23);
        keyIdToCode.put(R.id.btnLeft, 24);

        keyIdToCode.put(R.id.btnUp, 25);
        keyIdToCode.put(R.id.btnUp_Extra, 25);
        keyIdToCode.put(R.id.btnRight, 26);
        keyIdToCode.put(R.id.key9, 31);
        keyIdToCode.put(R.id.key10, 32);
        keyIdToCode.put(R.id.key11, 33);
        keyIdToCode.put(R.id.btnDown, 34);

        keyIdToCode.put(R.id.btnDown_Extra, 34);
        keyIdToCode.put(R.id.key12, 41);
        keyIdToCode.put(R.id.key13, 42);
        keyIdToCode.put(R.id.key14, 43);
        keyIdToCode.put(R.id.key15, 44);
        keyIdToCode.put(R.id.key16, 45);
        keyIdToCode.put(R.id.key17, 51);
        keyIdToCode.put(R.id.key18, 52);
        keyIdToCode.put(R.id.key19, 53);
        keyIdToCode.put(R.id.key20, 54);
        keyIdToCode.put(R.id.key21, 55);
        keyIdToCode.put(R.id.key22, 61);
        keyIdToCode.put(R.id.key23, 62);
        keyIdToCode.put(R.id.key24, 63);
        keyIdToCode.put(R.id.key25, 64);
        keyIdToCode.put(R.id.key26, 65);
        keyIdToCode.put(R.id.key27, 71);
        keyIdToCode.put(R.id.key28, 72);
        keyIdToCode.put(R.id.key29, 73);
        keyIdToCode.put(R.id.key30, 74);
        keyIdToCode.put(R.id.key31, 75);
        keyIdToCode.put(R.id.key32, 81);
        keyIdToCode.put(R.id.key33, 82);
        keyIdToCode.put(R.id.key34, 83);
        keyIdToCode.put(R.id.key35, 84);
        keyIdToCode.put(R.id.key36, 85);
        keyIdToCode.put(R.id.key37, 91);

        keyIdToCode.put(R.id.key38, 92);
        keyIdToCode.put(R.id.key39, 93);
        keyIdToCode.put(R.id.key40, 94);
        keyIdToCode.put(R.id.key41, 95);
        keyIdToCode.put(R.id.key43, 102);
        keyIdToCode.put(R.id.key44, 103);
        keyIdToCode.put(R.id.key45, 104);
        keyIdToCode.put(R.id.key46, 105);
    }

    /**
     * Finds the view with longClickID under rootView and gives it its own RepeatTouchListener,
     * replacing any touch listener it had. A null root or a missing view leaves everything
     * unchanged.
     */
    public void bindTouchRepeat(View rootView, int longClickID) {
        if(rootView == null) {
            return;
        }

        View targetView = rootView.findViewById(longClickID);
        if(targetView == null) {
            return;
        }

        targetView.setOnTouchListener(new RepeatTouchListener());
    }

    /**
     * Returns false when there is nothing to bind yet, so setupKeyboards tries again. The static
     * keyboard's keys are bound at once, while the slide keyboard needs its pager, an adapter with
     * at least two pages and a created view for page 1.
     */
    public boolean tryBindKeyboards() {
        if(staticKeyboard == null && slideKeyboard == null) {
            return false;
        }

        if(staticKeyboard != null) {
            bindTouchRepeat(staticKeyboard, R.id.key8);
            bindTouchRepeat(staticKeyboard, R.id.btnUp);
            bindTouchRepeat(staticKeyboard, R.id.btnDown);

            bindTouchRepeat(staticKeyboard, R.id.btnLeft);
            bindTouchRepeat(staticKeyboard, R.id.btnRight);
            // Here key1 is looked up inside the key8 view, not in the whole keyboard.
            bindTouchRepeat(staticKeyboard.findViewById(R.id.key8), R.id.key1);
        }

        if(slideKeyboard != null) {
            View pagerView = slideKeyboard.findViewById(R.id.viewPager);
            ViewPager pager = pagerView instanceof ViewPager ? (ViewPager) pagerView : null;
            if(pager == null) {
                return false;
            }

            TabFragmentAdapter adapter = (TabFragmentAdapter) pager.getAdapter();
            if(adapter == null) {
                return false;
            }

            if(adapter.getCount() < 2) {
                return false;
            }

            Fragment test = adapter.getItem(1);
            if(test == null || test.getView() == null) {
                return false;
            }

            bindTouchRepeat(test.getView().findViewById(R.id.key3), R.id.key1);
            bindTouchRepeat(test.getView().findViewById(R.id.key5), R.id.key1);
            bindTouchRepeat(test.getView().findViewById(R.id.key7), R.id.key1);
            bindTouchRepeat(test.getView().findViewById(R.id.key8), R.id.key1);
            bindTouchRepeat(test.getView().findViewById(R.id.key9), R.id.key1);


            // Page 0's view is used without a null check; only page 1's view is tested above.
            Fragment test2 = adapter.getItem(0);
            bindTouchRepeat(test2.getView().findViewById(R.id.key3), R.id.key1);
            bindTouchRepeat(test2.getView().findViewById(R.id.key4), R.id.key1);
            bindTouchRepeat(test2.getView().findViewById(R.id.key6), R.id.key1);
            bindTouchRepeat(test2.getView().findViewById(R.id.key7), R.id.key1);
            bindTouchRepeat(test2.getView().findViewById(R.id.key8), R.id.key1);

        }

        return true;
    }

    /**
     * Returns the flag saved at the previous call for the matching keyboard, then stores a fresh
     * one: from handleBackPressed for the static keyboard, from SlideKeyboardView.isKeyLocked for
     * the slide keyboard. The answer therefore reflects the state at the previous key, and any
     * other sender returns false.
     */
    public boolean isRepeatGuard(Object sender) {
        boolean guard;
        if(staticKeyboard != null && sender == staticKeyboard) {
            guard = staticKeyRepeat;
            staticKeyRepeat = staticKeyboard.handleBackPressed();
        } else {
            guard = false;
        }

        if(slideKeyboard != null && sender == slideKeyboard) {
            if(slideKeyRepeat) {
                guard = true;
            }
            slideKeyRepeat = SlideKeyboardView.isKeyLocked();
        }

        return guard;
    }

    /**
     * Looks up the label in the map for the active editor's mode and passes the result, or the
     * label itself when unmapped, to onTextReady: in Classic, "Sin" becomes "sin(" while "7" stays
     * "7". Until initMaps has run both maps are null and the key is dropped.
     */
    public void sendMappedInput(Object sender, String text) {
        if(mathPrintMap != null && classicMap != null) {
            String mappedValue = null;
            if(activeEditor.getDisplayMode() == GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint) {
                mappedValue = (String) mathPrintMap.get(text);
            } else {
                mappedValue =   (String) classicMap.get(text);
            }

            if(mappedValue == null) {
                mappedValue = text;
            }

            if(debugLogging) {
                logFormatted("FClicked %@", mappedValue);
            }

            onTextReady(mappedValue, null);
        }
    }

    /**
     * Handles one key from either keyboard, where context is the keyboard, sender the key view and
     * text the key type string. The key code goes to the core first, then the subtitle hint, then
     * the upgrade prompt, a commandMap handler or mapped input, and finishKeyAction runs in every
     * case.
     */
    public void onKeyboardEvent(Object context, Object sender, String text, Object extra) {
        CalculatorFragment c = (CalculatorFragment) this;
        c.dismissPopup(sender);
        c.playKeySound(null);
        c.vibrateOnKey(null);

        // Only views carry an id; strings and other senders send code 0.
        if(sender != null && sender instanceof View) {
            View v = (View) sender;
            if(keyIdToCode.get(v.getId()) != null) {
                calculationCore.setOutputIndex(keyIdToCode.get(v.getId()));
            } else {
                calculationCore.setOutputIndex(0);
            }
        } else {
            calculationCore.setOutputIndex(0);
        }

        // A String sender replaces the text, so callers may pass the label as sender.
        if(sender instanceof String) {
            text = (String) sender;
        }

        // "ClrDraw" while the Y= table is the editor first closes that view and its auxiliary
        // view.
        if(text != null && text.equals("ClrDraw") && yVarView != null && activeEditor == yVarView.tableView) {
            c.popView();
            c.popAuxView();
        }

        // The || stops at the static keyboard when it reports true, so the slide keyboard's flag
        // is refreshed only when the static one returns false.
        if((isRepeatGuard(staticKeyboard) || isRepeatGuard(slideKeyboard)) && text != null && insertMap.get(text) == null) {
            HashMap mp = new HashMap();
            mp.put("MainTitle", text);

            c.showHistorySubtitle(mp);
        }

        // Lite blocking takes precedence over a registered handler for the same label.
        if(VersionControl.liteVersion && upgradeBlockMap != null && upgradeBlockMap.get(text) != null) {
            c.showUpgradePrompt("UPGRADE", TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_VERSION));
        } else  if(commandMap.get(text) != null) {
            Object o = commandMap.get(text);
            // Handlers receive (keyboard, key view, label) on this path; the other dispatch paths
            // pass different first two arguments.
            if(o instanceof CommandHandler) {
                ((CommandHandler) o).handle(context, sender, text);
            }
        } else {
            sendMappedInput(context, text);
        }

        c.finishKeyAction(sender);

    }

    /**
     * Builds the listener for one HistoryView; b is captured so each callback knows which menu the
     * event came from.
     */
    public HistoryView.ListInfoListener historyListenerFor(final HistoryView b) {
        return new HistoryView.ListInfoListener() {
            public HistoryView historyView = b;

            // A plain node selection passes neither sender nor owner, so openChildNode shows no
            // subtitle hint for it.
            @Override
            public void onNodeSelected(Node node) {
                openChildNode(null, null, node.getMap());
            }

            @Override
            public void onInsertNode(Node node) {
                // Insert gestures in the tutorial do nothing.
                if(b == tutorialHistory) {
                   return;
                }

                openChildNode(b, null, node.getMap());
            }

            @Override
            public void onLeafSelected(Node node) {
                openChildNode(b, null, node.getMap());
            }

            // Nodes with content open as a document page; a row carrying "PRGM" without content
            // goes to confirmDeleteProgram, which runs, edits or deletes that program.
            @Override
            public void onNodeContentShown(Node node, View contentView) {
                CalculatorFragment c = ((CalculatorFragment) CalculatorBaseFragment.this);

                if(contentView != null) {
                    c.showDocumentPage(b, node, contentView);
                } else if(node.getMap().get("PRGM") != null) {
                    confirmDeleteProgram(b, null, node.getMap(), null);
                }
            }

            // Called as a list row is bound. In the lite build the PRO badge shows on rows of
            // every menu except MEM and the tutorial, unless the row's title is in proBlockMap.
            // Rows naming a variable or a Y variable then get its current value.
            @Override
            public void onViewAction(View itemView, int position, Node node) {
                View proView = itemView.findViewById(R.id.tvPRO);
                if(proView != null) {
                    proView.setVisibility(View.GONE);
                }

                // The badge is hidden first, so rows outside these lite rules never show it.
                if(VersionControl.liteVersion && b != memHistory && b != tutorialHistory && proView != null && node != null) {
                    proView.setVisibility(View.VISIBLE);
                    if(proBlockMap.get(node.getMainTitle()) != null) {
                        proView.setVisibility(View.GONE);
                    }
                }

                try {
                    // Rows without a node or without the adapter's ViewHolder tag are left as
                    // bound.
                    if(node == null || !(itemView.getTag() instanceof NodeListAdapter.ViewHolder)) {
                        return;
                    }

                    NodeListAdapter.ViewHolder vp = (NodeListAdapter.ViewHolder) itemView.getTag();

                    HashMap<String, Object> data = node.getMap();
                    if(data == null) {
                        return;
                    }

                    // A "Variable" row shows "title = value" when "VarOnTitle" is set; otherwise
                    // the value replaces its subtitle. An unknown variable or an empty value
                    // leaves the row unchanged.
                    String varName = (String) data.get("Variable");
                    if(varName != null) {
                        CObject.Variable variable = calculationCore.getVariable(varName);
                        if(variable == null) {
                            return;
                        }
                        String valueString = variable.getStringValue();
                        if(valueString.length() <= 0) {
                            return;
                        }

                        if(data.get("VarOnTitle") != null) {
                            if(vp.title != null) {
                                vp.title.setText(vp.title.getText() + " = " + valueString);
                            }
                        } else if(vp.subtitle != null) {
                            vp.subtitle.setText(variable.getStringValue());
                        }
                    }

                    // A "YVariable" row shows its expression. With "VarOnTitle" the subtitle also
                    // becomes the argument list and is made visible; a null expression leaves the
                    // row unchanged.
                    String varNameY = (String) data.get("YVariable");
                    if(varNameY != null) {
                        String valueString = calculationCore.getExpression(varNameY);
                        calculationCore.getArgumentList(varNameY);
                        if(valueString == null) {
                            return;
                        }

                        if(data.get("VarOnTitle") != null) {
                            if(vp.title != null && valueString.length() > 0) {
                                vp.title.setText(vp.title.getText() + " = " + valueString);
                            }

                            if(vp.subtitle != null  && valueString.length() > 0) {
                                vp.subtitle.setText(calculationCore.getArgumentList(varNameY));
                                vp.subtitle.setVisibility(View.VISIBLE);
                            }
                        } else if(vp.subtitle != null) {
                            vp.subtitle.setText(valueString);
                        }
                    }
                } catch (Exception aa) {}
            }

            @Override
            public void onTabSelected(int index) {
                CalculatorBaseFragment.this.onTabSelected((Object) b, index);
            }

            @Override
            public void onPanelToggled(Object sender, Object data, boolean expanded) {
                // Stop the tutorial page when its panel changes
                if(VersionControl.activeCore == VersionControl.CoreType.CoreInfinity && tutorialHistory != null
                        && (sender == tutorialHistory || data == tutorialHistory) && documentPage != null && documentPage.webView != null) {
                    documentPage.webView.loadUrl("about:blank");
                }
            }
        };
    }

    /**
     * Blocks only in the lite build, when row data is given and the sender is neither MEM nor the
     * tutorial menu, and the MainTitle is not a key of proBlockMap. A null title counts as blocked
     * because proBlockMap has no null key.
     */
    public boolean isProBlocked(Object sender, Object owner, HashMap data) {
        CalculatorFragment c = (CalculatorFragment) this;
        if(VersionControl.liteVersion && data != null && sender != memHistory && sender != tutorialHistory) {
            Object title = data.get("MainTitle");
            if(proBlockMap.get(title) == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a pick from any menu: sound and vibration, lite checks, program rows, then the same
     * label dispatch as a key press. Every path returns false.
     */
    public boolean openChildNode(Object sender, Object owner, HashMap data) {
        CalculatorFragment c = (CalculatorFragment) this;
        c.dismissPopup(data);
        c.playKeySound(null);
        c.vibrateOnKey(null);

        if(isProBlocked(sender, owner, data)) {
            c.showUpgradePrompt("UPGRADE", TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_VERSION));
            return false;
        }

        // For the PRGM menu, openNewProgramDialog sets performed to false when it has handled the
        // row itself (new program, run or edit). Only when performed stays true does the row go on
        // as a normal command.
        if(sender != null && sender == prgmHistory) {
            MutableBoolean performed = new MutableBoolean(false);
            boolean result = c.openNewProgramDialog(sender, owner, data, performed);
            if(!performed.value) {
                return result;
            }
        }

        String title = (String) data.get("MainTitle");
        // "About..." in the MEM menu stops here with nothing dispatched.
        if(sender != null && sender == memHistory && title.equals("About...")) {
            return false;
        }

        // Picks from the fx history bar, and picks with neither sender nor owner, show no subtitle
        // hint.
        if((sender != null || owner != null) && sender != fxHistoryBar) {
            c.showHistorySubtitle(data);
        }

        if(VersionControl.liteVersion && upgradeBlockMap != null && upgradeBlockMap.get(title) != null) {
            c.showUpgradePrompt("UPGRADE", TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_VERSION));
        } else if(commandMap.get(title) != null) {
            // On this path handlers receive (menu, row data, title).
            Object o = commandMap.get(title);
            if(o instanceof CommandHandler) {
                ((CommandHandler) o).handle(sender, data, title);
            }
        } else {
            c.sendMappedInput(sender, title);
        }

        // After a pick from the graph menu, a visible graph view with alpha above 0 is closed.
        if(sender != null && sender == graphHistory && graphView != null && graphView.getVisibility() == View.VISIBLE && graphView.getAlpha() > 0.0F) {
            graphView.close((Object) null);
        }

        c.finishKeyAction(data);
        return false;
    }

    /**
     * Runs a command by name. The padded "Create New" label opens the new program dialog, shortcut
     * names are replaced, and handlers are called with (this fragment, name, name).
     */
    public void handleCommandName(String text, Object owner) {
        final CalculatorFragment c = (CalculatorFragment) this;

        if(text.equals("Create New\u200a\u200a\u200a")) {
            MutableBoolean dha = new MutableBoolean(false);
            HashMap spa = new HashMap();
            spa.put("MainTitle", "Create New\u200a\u200a\u200a");
            openNewProgramDialog(null, null, spa, dha);
            return;
        }

        // Only String shortcut targets are applied.
        if(shortcutMap.get(text) != null && shortcutMap.get(text) instanceof String) {
            text = (String) shortcutMap.get(text);
        }

        if(VersionControl.liteVersion && upgradeBlockMap != null && upgradeBlockMap.get(text) != null) {
            c.showUpgradePrompt("UPGRADE", TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_VERSION));
        } else if(commandMap.get(text) != null)  {
            commandMap.get(text).handle(this, text, text);
        } else {
            sendMappedInput(owner, text);
        }

        c.finishKeyAction(text);
    }

    /**
     * Rebuilds one tab's program list: the entry at index context in the document's "List" keeps
     * its first item and gets one leaf per program in the core's history. In edit mode every leaf
     * gets EDIT and only the first size minus rightMargin get DEL, so with 5 programs and
     * rightMargin 2, programs 0 to 2 get DEL. Outside edit mode each leaf gets EXEC.
     */
    public void refreshProgramList(HistoryView location, int context, boolean editMode) {
        try {
            ArrayList list = (ArrayList) ((HashMap) ((ArrayList) location.content.getMap().get("List")).get(context)).get("List");
            // Item 0 survives every rebuild; everything after it is replaced.
            while(list.size() > 1) {
                list.remove(1);
            }

            for(int i = 0; i < calculationCore.getHistory().size(); i++) {
                HashMap entry = (HashMap) calculationCore.getHistory().get(i);

                HashMap leaf = new HashMap();
                leaf.put("MainTitle", entry.get("Name"));
                leaf.put("SubTitle", entry.get("Desc"));
                leaf.put("Type", "Leaf");

                if(editMode) {
                    leaf.put("EDIT", "EDIT");
                    if(i < calculationCore.getHistory().size() - calculationCore.rightMargin) {
                        leaf.put("DEL", "DEL");
                    }
                } else {
                    leaf.put("EXEC", "EXEC");
                }

                // The leaf carries a shallow copy of the program entry under "PRGM", where
                // confirmDeleteProgram reads the name.
                leaf.put("PRGM", new HashMap(entry));
                list.add(leaf);
            }
        } catch (Exception aa) {}
    }

    /**
     * Uses toggleSoftInput, so the outcome depends on the keyboard's current state: SHOW_FORCED to
     * raise it, HIDE_IMPLICIT_ONLY to lower it.
     */
    void setInputMethod(boolean up) {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null)
                return;

            if (up) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        } catch (Exception aa) {
        }
    }

    /**
     * Handles the "Create New" row and program rows. performed is set true on entry and back to
     * false on each path that handles the row: after showing the dialog, after inserting a run
     * call, or after opening the editor. Every path returns false.
     */
    public boolean openNewProgramDialog(final Object sender, final Object owner, final HashMap data, MutableBoolean performed) {
        performed.value = true;
        final CalculatorFragment c = (CalculatorFragment) this;

        String title = (String) data.get("MainTitle");

        if(title.equals("Create New\u200a\u200a\u200a")) {
            AlertDialog.Builder alert = null;

            try {
                if(skinIndex % 2 == 0)
                    alert = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
                else
                    alert = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
            } catch(Exception jkk) {
                alert = new AlertDialog.Builder(getContext());
            }

            final AlertDialog.Builder mbuilder = alert;
            mbuilder.setTitle(localize("NEW PROGRAM"));

            Context context = getContext();
            final LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            final EditText nameField = new EditText(getContext());
            nameField.setHint("Name");
            nameField.setHintTextColor(Color.GRAY);

            if(skinIndex % 2 == 1) {
                nameField.setTextColor(Color.argb(255, 230, 230, 233));
            } else {
                nameField.setTextColor(Color.argb(255, 20, 20, 22));
            }

            final  EditText descField = new EditText(getContext());
            descField.setHint("Description");
            descField.setHintTextColor(Color.GRAY);
            if(skinIndex % 2 == 1) {
                descField.setTextColor(Color.argb(255, 230, 230, 233));
            } else {
                descField.setTextColor(Color.argb(255, 20, 20, 22));
            }

            layout.addView(nameField);
            layout.addView(descField);

            // Names are typed in capitals and descriptions in sentence case; on OK the name is
            // upper-cased again with Locale.US, so the check below sees only capitals.
            nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            descField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

            mbuilder.setView(layout);

            mbuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String programName = nameField.getText().toString().toUpperCase(Locale.US);
                    String programDesc = descField.getText().toString();
                    if(callbacks != null && calculationCore.entryCount == 1)   {
                        callbacks.onCancel(null);
                    }
                    setInputMethod(false);

                    // Each character must be A to Z, 0 to 9, '_' or a space: "MY PROG1" passes
                    // while "A-B" fails at '-'. An empty name also fails.
                    boolean shouldFail = false;
                    // Allow only A-Z, 0-9, '_' and spaces
                    for(int i = 0; i < programName.length(); i++) {
                        char ch = programName.charAt(i);
                        if(!('A' <= ch && ch <= 'Z')) {
                            if(!('0' <= ch && ch <= '9')) {
                                if(!(ch == '_')) {
                                    if(ch == ' ') {
                                        continue;
                                    }

                                    shouldFail = true;
                                    break;
                                }

                            }
                        }
                    }

                    if(programName.length() <= 0) {
                        shouldFail = true;
                    }

                    // The alert is posted 75 ms later instead of being shown at once.
                    if(shouldFail) {
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                c.showAlert("Invalid Name", "Program Name can contain letters\n(A-Z), numbers (0-9), and underscores (_).");
                            }
                        }, 75);
                    } else {
                        // A valid name opens an empty program editor in create mode.
                        c.openProgramEditor(programName, programDesc, true, null);
                    }
                }
            });

            mbuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if(callbacks != null && calculationCore.entryCount == 1)   {
                        callbacks.onCancel(null);
                    }
                    setInputMethod(false);
                }
            });

            mbuilder.show();

            nameField.requestFocus();

            // The soft keyboard is raised for the name field; both buttons lower it again.
            setInputMethod(true);

            performed.value = false;
        } else {
            try {
                // A run row inserts "Prgm NAME" at the caret and moves the caret past it: with the
                // caret at 3 and "Prgm AB" (7 characters), it ends at 10.
                if (data.get("EXEC") != null) {
                    // Insert the program call into the input
                    String programCall = String.format("Prgm %s", title);
                    int selectionIndex = activeEditor.getSelectionIndex();
                    c.sendMappedInput(sender, programCall);
                    activeEditor.selectRange(selectionIndex + programCall.length(), 0);

                    performed.value = false;
                } else if (data.get("EDIT") != null) {
                    // The lite build shows the upgrade prompt instead of editing and returns.
                    if(VersionControl.liteVersion) {
                        String upMsg = TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_VERSION);
                        ((CalculatorFragment) this).showUpgradePrompt("UPGRADE", upMsg);
                        performed.value = false;
                        return false;
                    }

                    c.openProgramEditor((String) data.get("MainTitle"), (String) data.get("SubTitle"), false, null);
                    performed.value = false;
                }
            } catch (Exception cc) {

            }
        }

        return false;
    }

    /**
     * Acts on a PRGM row: a run row is inserted as a call, an edit row without DEL opens the
     * editor, and any other row asks before deleting the program by name. Returns true only on the
     * first two paths; exceptions from a missing PRGM map end silently with false.
     */
    public boolean confirmDeleteProgram(final Object o, final Object owner, final HashMap data, MutableBoolean performed) {
        try {
            if(performed != null) {
                performed.value = false;
            }

            final CalculatorFragment c = (CalculatorFragment) this;
            final HashMap program = (HashMap) data.get("PRGM");

            final String programName = (String)program.get("Name");
            if(data.get("EXEC") != null) {
                prgmHistory.dismiss();
                openNewProgramDialog(o, owner, data, new MutableBoolean(false));
                return true;
            }

            if(data.get("EDIT") != null && data.get("DEL") == null) {
                prgmHistory.dismiss();
                openNewProgramDialog(o, owner, data, new MutableBoolean(false));
                return true;
            }

            if(program != null) {
                AlertDialog dialog    = null;
                try {
                    if(skinIndex % 2 == 0)
                        dialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
                    else
                        dialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert).create();
                } catch (Exception dl) {
                    dialog  = new AlertDialog.Builder(getContext()).create();
                }

                dialog.setTitle(localize("DELETE PROGRAM"));
                // The message template may contain "%@", which is turned into "%s" before
                // formatting with the program name.
                dialog.setMessage(String.format(localize(localize("Do You Want to Delete\n%@").replace("%@", "%s")), programName));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, localize("Yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(callbacks != null && calculationCore.entryCount == 1)   {
                            callbacks.onCancel(null);
                        }

                        // After removal the PRGM menu is shown again, which rebuilds both program
                        // tabs from the core's history.
                        calculationCore.removeEntry((String) program.get("Name"));
                        showPrgmHistory(o, o, "PRGM");
                    }
                });

                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, localize("No"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(callbacks != null && calculationCore.entryCount == 1)   {
                            callbacks.onCancel(null);
                        }
                    }
                });

                dialog.show();
            }
        } catch (Exception cc) {

        }

        return false;
    }

    /**
     * Alpha pad keys arrive here. Shift only toggles shiftActive, keys on the converter tab go to
     * the converter, and any other label is dispatched like a keyboard key, after which a one-shot
     * alpha state ends.
     */
    @Override
    public boolean onCommand(Object sender, Object userData, String command) {
        final CalculatorFragment c = (CalculatorFragment) this;
        c.dismissPopup(command);
        c.playKeySound(null);
        c.vibrateOnKey(null);

        if(command.equals("Shift")) {
            shiftActive ^= true;
            c.finishKeyAction(command);
            return false;
        }

        // While tab 4 of the alpha pad shows the converter with its constants list closed, keys
        // are sent to the converter instead of the input. In the lite build they show the upgrade prompt.
        if(alphaPad.fxTab.getSelectedTabPosition() == 4 && alphaPad.converterFragment != null
                && alphaPad.converterFragment.constList.getVisibility() != View.VISIBLE) {
            if(VersionControl.liteVersion) {
                c.showUpgradePrompt("UPGRADE", TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_VERSION));
                c.finishKeyAction(command);
                return false;
            }

            alphaPad.converterFragment.handleKeypress(command);
            c.finishKeyAction(command);
            alphaPad.converterFragment.updateResults();
            return false;
        }

        // The subtitle hint is skipped for digits, operators and the other insertMap labels.
        if(insertMap.get(command) == null) {
            c.showHistorySubtitle(mapOf(new Object[]{"MainTitle", command}));
        }

        if(VersionControl.liteVersion && upgradeBlockMap != null && upgradeBlockMap.get(command) != null) {
            c.showUpgradePrompt("UPGRADE", TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_VERSION));
        } else if(commandMap.get(command) != null) {
            Object o = commandMap.get(command);
            // On this path handlers receive (sender, label, label).
            if(o instanceof CommandHandler) {
                ((CommandHandler) o).handle(sender, command, command);
            }
        } else {
            c.sendMappedInput(sender, command);
        }

        // A locked alpha state (2) stays; 0 or 1 becomes 0 and onDismissed is called.
        if(alphaState != 2) {
            alphaState = 0;
            c.onDismissed((Object) null);
        }

        c.finishKeyAction(command);

        return false;
    }

    /**
     * Joins history cells one per line, oldest first. count is a number of cells, 0 or less
     * meaning all; from 10 cells, count 6 takes cells 4 to 9. Cells with text give that text, and
     * other cells give their result's label, or its text when the label is empty, prefixed by "[=]
     * " when type is 0. An empty table gives "".
     */
    public String historyText(int count, int type) {
        MathTableView tableView = mainDisplay.historyView;
        if(tableView.getCellCount() <= 0) {
            return "";
        }

        if(count <= 0) {
            count = tableView.getCellCount();
        }

        // The capacity is an estimate of 100 characters per cell.
        StringBuilder builder = new StringBuilder(mainDisplay.historyView.getCellCount() * 100);
        int startIndex = 0;
        int endIndex = tableView.getCellCount();
        if(count < endIndex && count > 0) {
            startIndex = endIndex - count;
        }

        for(int i = startIndex; i < endIndex; i++) {
            MathTableView.MathCellRecord rec = tableView.getCell(i);
            // A cell with non-empty text is taken as an input line; only otherwise is its result
            // used.
            if(rec.MathString != null && rec.MathString.getText() != null && rec.MathString.getText().length() > 0) {
                builder.append(rec.MathString.getText());
            } else if(rec.Result != null) {
                String resultString = "";
                if(rec.Result.label.length() > 0) {
                    resultString = rec.Result.label;
                } else if(rec.Result.text.length() > 0) {
                    resultString = rec.Result.text;
                }
                if(type == 0) {
                    builder.append("[=] " + resultString);
                } else {
                    builder.append(resultString);
                }
            }

            // No newline follows the last cell.
            if(i < endIndex - 1) {
                builder.append("\n");
            }

        }

        return builder.toString();
    }

    /**
     * Draws the editor's formula in black on a white bitmap with a 5 px margin. Classic mode
     * measures one line of text; MathPrint lays the formula out and uses its root box. Returns
     * null when drawing fails or the area exceeds 8,000,000 px: 4000 by 2000 is accepted, 4001 by
     * 2000 is not.
     */
    public Bitmap renderBitmap(MathEditable inputView, boolean showWarning, Object sz) {
        try {
            EditableMathString gs = inputView.getFormulaState();
            GMathStringFoundation.DrawInfo fd = new GMathStringFoundation.DrawInfo();
            fd.drawingType = inputView.getDisplayMode();
            fd.size = new SizeF(1.0F, 1.0F);
            fd.style = mainDisplay.inputView.mathStyle;
            fd.color = Color.BLACK;
            // A very large bound, so layout is not limited by the drawing area.
            fd.bounds = new RectF(0.0F, 0.0F, 100000.0F, 100000.0F);

            RectF bd;
            if(inputView.getDisplayMode() == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
                float width = fd.style.measureString(gs.getText(), fd.style.fontSize);
                bd = new RectF(0.0F, 0.0F, width, fd.style.height);
            } else {
                gs.layoutString(fd);
                bd = new RectF(0.0F, 0.0F, gs.getRootBox().width, gs.getRootBox().height);
            }

            if(bd.width() * bd.height() > 8E06F) {
                if(showWarning) {
                    showToast(localize("Image is Too BIG!"));
                }

                return null;
            }

            int border = 5;

            // The margin is added on both sides: a 200 by 40 formula gives a 210 by 50 bitmap.
            Bitmap bm = Bitmap.createBitmap(((int)bd.width() + border * 2), ((int)bd.height() + border * 2), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            bm.eraseColor(Color.WHITE);

            canvas.translate(border, border);
            gs.draw(canvas, null, fd);
            return bm;
        } catch (Exception aa) {
            return null;
        }
    }

    /**
     * Starts an ACTION_SEND intent with the text as EXTRA_TEXT and type text/plain.
     */
    public void shareText(String content, Object view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Returns a MediaStore content Uri for the image, or null. Without write permission it
     * requests it and returns null, so the share has to be started again after granting. The image
     * is inserted with the title "Sharing Image".
     */
    public Uri saveBitmapUri(Context inContext, Bitmap inImage) {
        try {
            if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions((Activity) getContext(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return null;
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            return Uri.parse(MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Sharing Image", null));

        } catch (Exception kk) {
            return null;
        }
    }

    public void showToast(String msg) {
        if(getContext() == null) {
            return;
        }

        try {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception ee) {}
    }

    /**
     * Shares every history cell, with results prefixed "[=] ".
     */
    public void shareAllHistory(Object sender, Object context, String text) {
        String histText = historyText(-1, 0);
        if(histText != null && histText.length() > 0) {
            shareText(histText, null);
            return;
        }
        showToast(localize("Empty History"));
    }

    public void shareLast3History(Object sender, Object context, String text) {
        // 6 cells cover three input and result pairs when each entry is followed by its result
        // row; the single-calculation variants take 2.
        String histText = historyText(6, 0);
        if(histText != null && histText.length() > 0) {
            shareText(histText, null);
            return;
        }
        showToast(localize("Empty History"));
    }

    public void shareLastHistory(Object sender, Object context, String text) {
        String histText = historyText(2, 0);
        if(histText != null && histText.length() > 0) {
            shareText(histText, null);
            return;
        }
        showToast(localize("Empty History"));
    }

    /**
     * Shares the text returned by the active editor's getSelectedText; empty input shows a toast
     * instead.
     */
    public void shareInput(Object sender, Object context, String text) {
        String inputText = activeEditor.getSelectedText();
        if(inputText != null && inputText.length() > 0) {
            shareText(inputText, null);
            return;
        }
        showToast(localize("Empty Input"));
    }

    /**
     * Program code cannot be shared as an image. The image is saved through saveBitmapUri and sent
     * as image/jpeg, and nothing is sent when no Uri comes back.
     */
    public void shareInputImage(Object sender, Object context, String text) {
        String inputText = activeEditor.getSelectedText();

        if(activeEditor == programEditor) {
            showToast(localize("Unsupported PRGM Code"));
            return;
        }

        if(inputText != null && inputText.length() > 0) {
            try {
                Bitmap img = renderBitmap(activeEditor, true, null);

                Uri bmpUri = saveBitmapUri(getContext(), img);
                if (bmpUri == null) {
                    return;
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                shareIntent.setType("image/jpeg");
                startActivity(shareIntent);
            } catch (Exception gg) {
            }
            return;
        }
        showToast(localize("Empty Input"));
    }

    /**
     * The copy variants mirror the share ones but put the text on the clipboard and confirm with a
     * toast.
     */
    public void copyAllHistory(Object sender, Object context, String text) {
        String histText = historyText(-1, 0);
        if(histText != null && histText.length() > 0) {
            copyToClipboard(histText);
            showToast(localize("Copied"));
            return;
        }
        showToast(localize("Empty History"));
    }

    public void copyLast3History(Object sender, Object context, String text) {
        String histText = historyText(6, 0);
        if(histText != null && histText.length() > 0) {
            copyToClipboard(histText);
            showToast(localize("Copied"));
            return;
        }
        showToast(localize("Empty History"));
    }

    public void copyLastHistory(Object sender, Object context, String text) {
        String histText = historyText(2, 0);
        if(histText != null && histText.length() > 0) {
            copyToClipboard(histText);
            showToast(localize("Copied"));
            return;
        }
        showToast(localize("Empty History"));
    }

    public void copyInput(Object sender, Object context, String text) {
        String inputText = activeEditor.getSelectedText();
        if(inputText != null && inputText.length() > 0) {
            copyToClipboard(inputText);
            showToast(localize("Copied"));
            return;
        }
        showToast(localize("Empty Input"));
    }

    /**
     * Unlike shareInputImage, hands the bitmap to onResult as a "Share" command described as
     * "Equation"; the bitmap is null when rendering failed or was too large.
     */
    public void shareEquationImage(Object sender, Object context, String text) {
        String inputText = activeEditor.getSelectedText();

        if(activeEditor == programEditor) {
            showToast(localize("Unsupported PRGM Code"));
            return;
        }

        if(inputText != null && inputText.length() > 0) {
            Bitmap img = renderBitmap(activeEditor, true, null);
            HashMap data = new HashMap(2);
            data.put("Command", "Share");
            data.put("Image", img);
            data.put("Description", "Equation");
            onResult(calculationCore, data);
            return;
        }
        showToast(localize("Empty Input"));
    }

    /**
     * The alpha pad submits at least two Integers; their absolute values go to onSizeHint as width
     * and height, and then a one-shot alpha state ends as in onCommand. Fewer items are ignored.
     */
    @Override
    public void onSubmit(ArrayList items) {
        if(items.size() < 2) {
            return;
        }

        onSizeHint(Math.abs(((Integer) items.get(0)).intValue()), Math.abs(((Integer) items.get(1)).intValue()));

        if(alphaState != 2) {
            alphaState = 0;
            onDismissed((Object) null);
        }
    }

    /**
     * Goes through the label maps, so text that matches a label is translated first.
     */
    public void insertText(String text) {
        sendMappedInput(null, text);
    }

    // Prefixes an explicit multiplication after a number or closing bracket
    public void insertWithMultiply(String text) {
        // pos is the caret index in the editor text; a caret at 0 or past the end skips the check.
        int pos  = activeEditor.getSelectionIndex();
        if(pos > 0 && pos <= activeEditor.getSelectedText().length()) {
            String t = activeEditor.getSelectedText();
            char c = t.charAt( pos - 1);
            // With "2" before the caret, inserting "sin(" first adds the character both label maps
            // insert for the multiplication key; after "+" nothing is added.
            if( ('0' <= c && c <= '9') || (c == '.') || (c == ')' || c == ']' || c == '}') ) {
                text = "\u2731" + text;
            }
        }

        sendMappedInput(null, text);
    }

    /**
     * Opens CalculatorFragment's first section; any exception is ignored.
     */
    public void showStatSection(Object sender, Object context, String text) {
        try {
            ((CalculatorFragment) this).openSectionOne();
        } catch (Exception aa) {

        }
    }

    public void showYVarSection(Object sender, Object context, String text) {
        try {
            ((CalculatorFragment) this).openSectionTwo();
        } catch (Exception aa) {

        }
    }

    /**
     * Closes the current view and auxiliary view, then opens the table setup for the "TBLSET"
     * command.
     */
    public void showGraphSection(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment) this);
        c.popView();
        c.popAuxView();
        c.showTableSetup();
    }

    /**
     * Closes the current views, then opens the window editor for the "Window" command.
     */
    public void showTableSection(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment) this);
        c.popView();
        c.popAuxView();
        c.showWindowEditor();
    }

    public void openFormatMenu(Object sender, Object context, String text) {
        ((CalculatorFragment) this).showConfigView("Format");
    }

    /**
     * Flips the core's showTable, moves the keyboard to match, then recomputes the layout guides.
     */
    public void toggleFormat(Object sender, Object context, String text) {
        calculationCore.showTable = !calculationCore.showTable;
        calculatorView.keyboardDown = calculationCore.showTable;
        calculatorView.resetGuidelines();
    }

    /**
     * The change is reported to CalculatorFragment with null as the label.
     */
    public void undoInput(Object sender, Object context, String text) {
        activeEditor.undo();
        ((CalculatorFragment) this).onInputChanged(null);
    }

    public void redoInput(Object sender, Object context, String text) {
        activeEditor.redo();
        ((CalculatorFragment) this).onInputChanged(null);
    }

    /**
     * Opens the graph view for the "Table" command. While the second render view is still drawing
     * it retries every 90 ms instead, closing the views again on each retry.
     */
    public void showTable(final Object sender, final Object context, final String text) {
        final CalculatorFragment c = ((CalculatorFragment) this);
        c.popView();
        c.popAuxView();

        // Wait for the running render to finish
        if(c.secondRenderView != null && c.secondRenderView.isRendering()) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    c.showTable(sender, context, text);
                }
            }, 90);

            return;
        }

        c.showGraphView();
    }

    /**
     * Commits pending edits, closes a visible main table and waits in 90 ms steps for any running
     * render. It then moves graphView into calculatorView and shows the regression page for the
     * text "Infinity Regression", or the default page otherwise.
     */
    public void showGraph(final Object sender, final Object context, final String text) {
        final CalculatorFragment c = ((CalculatorFragment) this);
        c.commitAllViews();

        if(c.mainTableView != null && c.mainTableView.getParent() != null && c.mainTableView.getVisibility() == View.VISIBLE) {
            c.popView();
            c.popAuxView();
        }

        if(c.secondRenderView != null && c.secondRenderView.isRendering()) {
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    c.showGraph(sender, context, text);
                }
            }, 90);

            return;
        }

        c.ensureGraphView();

        graphView.setVisibility(View.VISIBLE);
        graphView.setAlpha(1.0F);
        graphView.setFocusable(true);

        // A view can have only one parent, so graphView is detached before addChildView.
        if(graphView.getParent() != null) {
            ((ViewGroup) graphView.getParent()).removeView(graphView);
        }

        addChildView(graphView);
        c.attachGraphView(graphView, false);

        if("Infinity Regression".equals(text)) {
            graphView.showRegression();
            c.initRegressionView();
        } else {
            graphView.showDefaultPage();
        }

        graphView.refresh();
    }

    /**
     * Pops at most one view from each stack, and never the last one of either.
     */
    public void quitCalc(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment) this);
        if(primaryViews.size() > 1) {
            c.popView();
        }

        if(statViews.size() > 1) {
            c.popAuxView();
        }
    }

    public void openModeMenu(Object sender, Object context, String text) {
        ((CalculatorFragment) this).showModeView(context);
    }

    public void toggleInsertMode(Object sender, Object context, String text) {
        insertMode ^= true;
    }

    /**
     * DEL and the backspace key each report their own label to onInputChanged.
     */
    public void deleteInput(Object sender, Object userData, String text) {
        CalculatorFragment c = ((CalculatorFragment)this);
        activeEditor.deleteForward();
        c.onInputChanged("DEL");
    }

    public void backspaceInput(Object sender, Object userData, String text) {
        CalculatorFragment c = ((CalculatorFragment)this);
        activeEditor.deleteBackward();
        c.onInputChanged("\u232b");
    }

    public void moveUp(Object sender, Object context, String text) {
        activeEditor.moveUp();
    }

    /**
     * In an equation editor whose only cell is an EQN cell, down goes to allowVerticalMove instead
     * of moving the caret.
     */
    public void moveDown(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment)this);
        MathEditable editor = this.activeEditor;

        if(editor instanceof TableEditorView) {
            TableEditorView tableEditor = (TableEditorView) editor;
            if(tableEditor.tableView.getCellCount() == 1) {
                MathTableView.MathCellRecord cell  = tableEditor.tableView.getCell(0);
                if(cell.ID instanceof HashMap && ((HashMap)cell.ID).get("EQN") != null) {
                    c.allowVerticalMove(this.activeEditor, null);
                    return;
                }
            }
        }

        this.activeEditor.moveDown();
    }

    public void moveLeft(Object sender, Object context, String text) {
        activeEditor.moveLeft();
    }

    public void moveRight(Object sender, Object context, String text) {
        activeEditor.moveRight();
    }

    /**
     * 0 or 1 becomes 2 and 2 becomes 0, so a second Lock releases the lock.
     */
    public void lockAlpha(Object sender, Object context, String text) {
        final CalculatorFragment c = ((CalculatorFragment) this);
        alphaState = alphaState == 0 || alphaState == 1 ? 2 : 0;
        c.onDismissed((Object) null);
    }

    /**
     * 0 becomes 1, and both 1 and 2 become 0, so ALPHA also ends a lock.
     */
    public void toggleAlpha(Object sender, Object context, String text) {
        final CalculatorFragment c = ((CalculatorFragment) this);
        alphaState = alphaState == 0 ? 1 : 0;
        c.onDismissed((Object) null);
    }

    /**
     * The share menu is created on first use and reused after that; hideInsert is set on every
     * showing.
     */
    public void showShareHistory(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment)this);
        if(shareHistory == null) {
            shareHistory = (HistoryView) c.createDocument(documentRootTag, R.raw.share, "share_hist");
        }
        shareHistory.hideInsert = true;

        c.showViewWithoutAnimation(shareHistory);
    }

    /**
     * Inserts the variable for the core's function mode: X by default, T in CoreFxPAR mode, and
     * one symbol each for CoreFxPOL and CoreFxSEQ.
     */
    public void insertVariableX(Object sender, Object context, String text) {
        String value = "X";
        switch (calculationCore.fxMode) {
            case CoreFxPAR:
                value = "T";
                break;
            case CoreFxPOL:
                value = "\u03b8";
                break;
            case CoreFxSEQ:
                value = "\u03b7";
                break;
            default:
                break;
        }

        sendMappedInput(sender, value);
    }

    /**
     * Created on first use, then reused and shown without animation, like the other menus below.
     */
    public void showListHistory(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment) this);
        if(listHistory == null) {
            listHistory = (HistoryView) c.createDocument(documentRootTag, R.raw.list, "list_hist");
        }

        c.showViewWithoutAnimation(listHistory);
    }

    public void showStatHistory(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment) this);
        if(statHistory == null) {
            statHistory = (HistoryView) c.createDocument(documentRootTag, R.raw.stat, "stat_hist");
        }

        c.showViewWithoutAnimation(statHistory);
    }

    /**
     * Builds the list editor once, then makes it the active editor, pushes it as the auxiliary
     * view, attaches it to the display frame if needed, and loads every list named in the core's
     * history.
     */
    public void openListEditor(Object sender, Object context, String text) {
        final CalculatorFragment c = ((CalculatorFragment) this);
        if(listEditorView == null) {
            listEditorView = (MathEditorView) LayoutInflater.from(getContext()).inflate(R.layout.list_editor_view, null);
            listEditorView.applyExpandedLayout();
            calculatorView.editorX = listEditorView;

            listEditorView.changeListener = new MathEditorView.ValueChangeListener() {
                @Override
                public void onValueChanged(Object sender, Object value) {
                    c.showError(sender, value);
                }
            };

            // Skin 1 leaves the inflated skin in place; other skins are set.
            if(c.skinIndex != 1) {
                listEditorView.setSkinID(c.skinIndex);
            }
        }

        // The views now open are closed before the editor is pushed.
        c.popView();
        c.popAuxView();

        c.setActiveEditor((MathEditable) listEditorView);

        c.pushAuxView(listEditorView);

        if(listEditorView.getParent() == null) {
            calculatorView.displayFrame.addView(listEditorView);
        }

        // Only String entries of calculationCore.history are treated as names; each is replaced by
        // its variable object.
        ArrayList names = new ArrayList(calculationCore.history.size());
        for(Object variable : calculationCore.history) {
            if(!(variable instanceof String)) {
                continue;
            }

            String vname = (String)variable;
            names.add(calculationCore.getVariable(vname));
        }

        listEditorView.setDisplayObject(names);
    }

    public void showTestHistory(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment) this);
        if(testHistory == null) {
            testHistory = (HistoryView) c.createDocument(documentRootTag, R.raw.test, "test_hist");
        }

        c.showViewWithoutAnimation(testHistory);
    }

    public void showMathHistory(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment) this);
        if(mathHistory == null) {
            mathHistory = (HistoryView) c.createDocument(documentRootTag, R.raw.math, "math_hist");
        }

        c.showViewWithoutAnimation(mathHistory);
    }

    /**
     * "Solver..." opens the equation solver after closing the current views.
     */
    public void openSolverMenu(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment) this);
        c.popView();
        c.popAuxView();

        c.showEquationSolver();
    }

    public void showAngleHistory(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment) this);
        if(angleHistory == null) {
            angleHistory = (HistoryView) c.createDocument(documentRootTag, R.raw.angle, "angle_hist");
        }

        c.showViewWithoutAnimation(angleHistory);
    }

    public void showAppsHistory(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment) this);
        if(appsHistory == null) {
            appsHistory = (HistoryView) c.createDocument(documentRootTag, R.raw.apps, "apps_hist");
        }

        c.showViewWithoutAnimation(appsHistory);
    }

    public void openStatSolver(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment) this);
        c.popView();
        c.popAuxView();

        c.showTvmSolver();
    }

    /**
     * The label passed on tells showGeoSolver which shape to open.
     */
    public void openSolver(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment) this);
        c.popView();
        c.popAuxView();

        c.showGeoSolver(text);
    }

    public void openPeriodicTable(Object sender, Object context, String text) {
        ((CalculatorFragment) this).showPeriodicTable(context);
    }

    public void showDrawHistory(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment) this);

        // The Y= table is closed first when it is the editor.
        if(yVarView != null && activeEditor == yVarView.tableView) {
            c.popView();
            c.popAuxView();
        }
        if(drawHistory == null) {
            drawHistory = (HistoryView) c.createDocument(documentRootTag, R.raw.draw, "draw_hist");
        }

        c.showViewWithoutAnimation(drawHistory);
    }

    /**
     * Rebuilds tab 0 as the run list and tab 1 as the edit list on every showing, then reselects
     * the current tab so it shows the new rows.
     */
    public void showPrgmHistory(Object sender, Object context, String text) {
        final CalculatorFragment c = ((CalculatorFragment) this);
        if(prgmHistory == null) {
            prgmHistory = (HistoryView) c.createDocument(documentRootTag, R.raw.prgmcmd, "prgm_hist");
        }

        refreshProgramList(prgmHistory, 0, false);
        refreshProgramList(prgmHistory, 1, true);

        if(prgmHistory.tabs != null) {
            // With no tab bar, tab 0 is selected.
            prgmHistory.selectTab(prgmHistory.tabs.getSelectedTabPosition());
        } else {
            prgmHistory.selectTab(0);
        }

        c.showViewWithoutAnimation(prgmHistory);

    }

    public void showDistHistory(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment) this);
        if(distHistory == null) {
            distHistory = (HistoryView) c.createDocument(documentRootTag, R.raw.dist, "dist_hist");
        }

        c.showViewWithoutAnimation(distHistory);
    }

    /**
     * A newly created menu is shown as built; a reused one is refreshed so its rows show current
     * values.
     */
    public void showVarsHistory(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment) this);

        HistoryView last = varsHistory;

        if(varsHistory == null) {
            varsHistory = (HistoryView) c.createDocument(documentRootTag, R.raw.vars, "vars_hist");
        }

        c.showViewWithoutAnimation(varsHistory);

        if(last != null) {
            varsHistory.refreshAll();
        }

    }

    public void showMatrixHistory(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment) this);
        HistoryView last = matrixHistory;

        if(matrixHistory == null) {
            matrixHistory = (HistoryView) c.createDocument(documentRootTag, R.raw.matrix, "matrix_hist");
        }

        c.showViewWithoutAnimation(matrixHistory);

        if(last != null) {
            matrixHistory.refreshAll();
        }

    }

    /**
     * Opens the matrix named by the label: "[A] " and "[A]…" both lose their last character to
     * give "[A]". Nothing happens unless that variable exists and holds a matrix.
     */
    public void openMatrixEditor(Object sender, Object context, String text) {
        final CalculatorFragment c = (CalculatorFragment) this;
        if(!(text instanceof String)) {
            return;
        }
        String mantissa = text;
        if(mantissa.endsWith(" ") || mantissa.endsWith("\u2026")) {
            mantissa = mantissa.substring(0, mantissa.length() - 1);
        }
        CObject.Variable var = calculationCore.getVariable(mantissa);
        if(!(var != null && MCObject.isMatrix(var.getValue()) )) {
            return;
        }

        // Built once like the list editor, with its own change listener and skin.
        if(matrixEditorView == null) {
            matrixEditorView = (MathEditorView) LayoutInflater.from(getContext()).inflate(R.layout.matrix_editor_view, null);

            matrixEditorView.applyCompactLayout();
            calculatorView.editorY = matrixEditorView;

            matrixEditorView.changeListener = new MathEditorView.ValueChangeListener() {
                @Override
                public void onValueChanged(Object sender, Object value) {
                    c.showError(sender, value);
                }
            };

            if(c.skinIndex != 1) {
                matrixEditorView.setSkinID(c.skinIndex);
            }

        }

        c.popView();
        c.popAuxView();

        c.setActiveEditor((MathEditable) matrixEditorView);
        c.pushAuxView(matrixEditorView);

        if(matrixEditorView.getParent() == null) {
            calculatorView.displayFrame.addView(matrixEditorView);
        }

        // The title reads "Matrix [A]" with the first word localized.
        if(matrixEditorView.titleLabel != null) {
            matrixEditorView.titleLabel.setText(String.format("%s %s",localize("Matrix"), mantissa));
        }

        matrixEditorView.setDisplayObject(var.getValue());
    }

    /**
     * The flag flips even when the display has no rclLabel.
     */
    public void toggleIndicator(Object sender, Object context, String text) {
        CalculatorFragment c = ((CalculatorFragment)this);
        indicatorVisible ^= true;
        if(c.mainDisplay.rclLabel == null) {
            return;
        }

        if(indicatorVisible) {
            c.mainDisplay.rclLabel.setVisibility(View.VISIBLE);
        } else {
            c.mainDisplay.rclLabel.setVisibility(View.INVISIBLE);
        }
    }

    public void showMemHistory(Object sender, Object context, String text) {
        final CalculatorFragment c = ((CalculatorFragment) this);
        if(memHistory == null) {
            memHistory = (HistoryView) c.createDocument(documentRootTag, R.raw.mem, "mem_hist");
        }

        c.showViewWithoutAnimation(memHistory);
    }

    public void clearMemory(Object sender, Object context, String text) {
        calculationCore.setGraphDirty(true);
    }

    /**
     * Offers four items: the catalog and tutorial open their menus, the third starts a support
     * email through ConfigView, and every choice then calls dismissDialog. If no builder can be
     * made, no menu is shown.
     */
    public void showHelpMenu(final Object o, final Object owner, final String data) {
        AlertDialog.Builder alert = null;

        try {
            if (skinIndex % 2 == 0)
                alert = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                alert = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
        } catch (Exception ah) {
            try {
                alert = new AlertDialog.Builder(getContext());
            } catch (Exception ja) {
                return;
            }
        }

        try {
            alert.setTitle(localize("Help"));

            CharSequence[] menuItems = new CharSequence[]{
                    localize("Catalog (Fx List)"),
                    localize("Tutorial"),
                    localize("Support Email"),
                    localize("Cancel")
            };

            alert.setItems(menuItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            showCatalogHistory(o, owner, data);
                            dismissDialog();
                            break;
                        case 1:
                            showTutorialHistory(o, owner, data);
                            dismissDialog();
                            break;
                        case 2:
                            ConfigView.sendSupportEmail(CalculatorBaseFragment.this, getContext());
                            dismissDialog();
                            break;
                        case 3:
                            dismissDialog();
                            break;
                        default:
                            break;
                    }
                }
            });

            alert.create().show();
        } catch (Exception dd) {

        }
    }

    public void showTutorialHistory(Object sender, Object context, String text) {
        final CalculatorFragment c = ((CalculatorFragment) this);
        if(tutorialHistory == null) {
            tutorialHistory = (HistoryView) c.createDocument(documentRootTag, R.raw.um_tut, "um_tut_hist");
        }
        // The tutorial opens its entries directly.
        tutorialHistory.directOpen = true;
        // closeOnLeaf keeps the tutorial's place between openings.
        tutorialHistory.closeOnLeaf = true;

        c.showViewWithoutAnimation(tutorialHistory);
    }

    public void showCatalogHistory(Object sender, Object context, String text) {
        final CalculatorFragment c = ((CalculatorFragment) this);

        if(catalogHistory == null) {
            catalogHistory = (HistoryView) c.createDocument(documentRootTag, R.raw.catalog, "catalog_hist");
        }

        c.showViewWithoutAnimation(catalogHistory);
    }

    /**
     * Clearing depends on the editor: dictionaries ignore it, program editors delete only a
     * selection, and table editors are emptied. Other editors clear their text or, when already
     * empty, reset the main display or close an equation editor.
     */
    public void clearInput(Object sender, Object context, String text) {
        final MathEditable editor = activeEditor;
        final CalculatorFragment c = ((CalculatorFragment) this);

        if(editor instanceof DictionaryDisplayView) {
            return;
        }

        if(editor instanceof ProgramEditorView) {
            ProgramEditorView pv = (ProgramEditorView) editor;
            if(pv.editor.getSelectionLength() > 0) {
                pv.editor.deleteForward();
            }
        } else if(!(editor instanceof TableEditorView) && !(editor instanceof MathTableView)) {
            // In the list editor, with a header cell (column -1) selected and empty input, the
            // list at the selected row's index in the displayed variables is emptied and the
            // selection is restored after the refresh.
            if(editor == listEditorView && listEditorView.gridView != null && listEditorView.gridView.getSelectedPosition() != null
                    && listEditorView.gridView.getSelectedPosition().getColumn() == -1 && activeEditor.getSelectedText() != null
                    && activeEditor.getSelectedText().length() <= 0) {
                try {
                    // Clear the list of the selected column header
                    MCObject.MCList list = (MCObject.MCList) ((CObject.Variable) ((ArrayList) listEditorView.gridView.getDisplayObject())
                            .get(listEditorView.gridView.getSelectedPosition().getRow())).getValue();
                    if(MCObject.isList(list)) {
                        list.clear();
                        MathGridView.CellPosition pos = listEditorView.gridView.getSelectedPosition();
                        listEditorView.gridView.refresh();
                        listEditorView.moveSelectionTo(pos);
                    }
                } catch (Exception se) {

                }

                c.onInputChanged("CLEAR");
                c.onInputCleared(sender);
            } else {
                if(editor instanceof EQNView) {
                    EQNView equationView = (EQNView) editor;
                    if(equationView.getSelectedText() == null || equationView.getSelectedText().length() <= 0) {
                        equationView.closeEditor(null);
                        return;
                    }
                }

                // A non-empty input is emptied first; only a second CLEAR on an empty main input
                // resets the display.
                if(activeEditor.getSelectedText().length() > 0) {
                    activeEditor.setText("");
                    c.onInputChanged("CLEAR");
                    c.onInputCleared(sender);
                } else if(activeEditor == c.mainDisplay.inputView) {
                    selectionRange = null;
                    c.mainDisplay.inputHeight = 0.0F;
                    c.mainDisplay.setInputHeightPercent(0.999999F);
                    c.mainDisplay.reset();
                }
            }
        } else {
            activeEditor.setText("");
            c.onInputCleared(sender);
        }
    }

    // Recalls the previous unevaluated entry from the history, stepping back on each press
    public void selectUnresolved(Object sender, Object context, String text) {
        final MathEditable editor = activeEditor;
        final CalculatorFragment c = ((CalculatorFragment) this);

        if(editor instanceof DictionaryDisplayView) {
            return;
        }

        final MathTableView mathTableView = c.mainDisplay.historyView;

        // A missing cursor, or one at row 0 or below, restarts at the cell count, so the search
        // begins from the newest cell.
        if(selectionRange == null || selectionRange.row <= 0) {
            selectionRange = new MathTableView.CellPosition(0, mathTableView.getCellCount());
        }

        // Walks upward to the nearest cell without a Result. With cells 0, 2 and 4 unresolved
        // among 6, presses recall 4, 2, 0 and then 4 again. If no cell is found, the cursor and
        // the editor stay as they were.
        for(int i = selectionRange.row - 1; i >= 0; i--) {
            MathTableView.MathCellRecord cell = mathTableView.getCell(i);
            if(cell.Result == null) {
                selectionRange = new MathTableView.CellPosition(0, i);
                activeEditor.setText(cell.MathString.getText());
                break;
            }
        }
    }

    /**
     * Runs Enter for the current editor: program editors get a new ":" line, dictionaries insert
     * their value, program tables run or queue input, non-empty input is evaluated on a worker
     * thread, and table editors move to the next row. vara holds extra values handed to
     * evaluateInput.
     */
    public void handleEnterKey(final Object sender, final Object context, final String text, final HashMap vara) {
        Object editor = activeEditor;
        final CalculatorFragment c = ((CalculatorFragment) this);
        // While the core is syncing with debug output on, the last ProgramTableView in
        // primaryViews receives Enter instead of the active editor.
        if(calculationCore.getSyncing() && calculationCore.getDebugOutput()) {
            for(Object item : primaryViews) {
                if(!(item instanceof ProgramTableView)) {
                    continue;
                }
                editor = item;
            }
        }

        if(editor instanceof ProgramEditorView) {
            c.onTextReady("\n:", null);
            return;
        }

        if(editor instanceof DictionaryDisplayView) {
            c.insertDictionaryValue((DictionaryDisplayView) editor, null);
            return;
        }

        if(editor instanceof ProgramTableView) {
            if(calculationCore.getSyncing() && calculationCore.getDebugOutput()) {
                // A frame named ENTER is queued for the running program instead of starting a new
                // run.
                CalculationCoreBase.CallFrame frame = new CalculationCoreBase.CallFrame();
                frame.name = "ENTER";
                calculationCore.queueInput(frame);
            } else {
                c.runSelectedProgram(null);
            }
            return;
        }

        if(!(editor instanceof TableEditorView) && !(editor instanceof MathTableView)) {
            if(editor instanceof MainTableView) {
                c.allowVerticalMove(this.activeEditor, null);
                return;
            }

            // Evaluation runs off the main thread. The spinner is scheduled 350 ms ahead and any
            // earlier schedule is removed first, so rapid presses keep only one spinner pending.
            if(activeEditor.getFormulaState() != null && activeEditor.getFormulaState().getText() != null && activeEditor.getFormulaState().getText().length() > 0) {
                // Show the loading indicator only if evaluation takes a while
                if(mainHandler == null) {
                    mainHandler = new Handler();
                }

                if(delayedRunnable == null) {
                    delayedRunnable = new Runnable() {
                        @Override
                        public void run() {
                            c.showLoadingIndicator();
                        }
                    };
                }

                mainHandler.removeCallbacks(delayedRunnable);
                mainHandler.postDelayed(delayedRunnable, 350);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        c.evaluateInput(vara);
                    }
                }).start();
                return;
            }

            // An Enter on empty input applies the value of the matrix, list or equation editor
            // when it has focus.
            if(matrixEditorView == focusedEditor || listEditorView == focusedEditor || eqnView == focusedEditor) {
                ((MathEditorView) focusedEditor).applyResult(null, true);
            }
            return;
        }

        // Editable tables move down only when allowVerticalMove agrees.
        if(this.activeEditor.isEditable() && !c.allowVerticalMove(this.activeEditor, null)) {
            return;
        }

        this.activeEditor.moveDown();
    }

    public void pressEnter(Object sender, Object context, String text) {
        handleEnterKey(sender, context, text, null);
    }

    /**
     * Picks the solver from the ID of the table editor's first cell: EQN runs the variable solver
     * unless the table has just that one cell, TVMSolver runs the TVM solver, and GeoSolver runs
     * the geometry solver. Other editors are ignored.
     */
    public void solveEquations(Object sender, Object context, String text) {
        final CalculatorFragment c = ((CalculatorFragment) this);
        final MathEditable editor = activeEditor;
        if(editor instanceof TableEditorView) {
            TableEditorView equationView =  (TableEditorView)editor;

            MathTableView.MathCellRecord eqnCell = equationView.tableView.getCell(0);

            if(eqnCell.ID instanceof HashMap && ((HashMap)eqnCell.ID).get("EQN") != null) {
                if(equationView.tableView.getCellCount() == 1) {
                    MathTableView.MathCellRecord cell  = equationView.tableView.getCell(0);
                    if(cell.ID instanceof HashMap && ((HashMap)cell.ID).get("EQN") != null) {
                        c.allowVerticalMove(this.activeEditor, null);
                        return;
                    }
                }

                c.solveVariable(equationView);
            }

            if(eqnCell.ID instanceof HashMap && ((HashMap)eqnCell.ID).get("TVMSolver") != null) {
                c.solveTvm(equationView);
            }

            if(eqnCell.ID instanceof HashMap && ((HashMap)eqnCell.ID).get("GeoSolver") != null) {
                c.allowVerticalMove(editor, null);

                if(editor instanceof GeoSolverView) {
                    c.solveGeometry((GeoSolverView) editor);
                }
            }
        }
    }

    /**
     * Each of these three hands its request to onResult as a command dictionary sent by
     * CalculatorFragment.
     */
    public void requestBackgroundPhoto(Object sender, Object context, String text) {
        final CalculatorFragment c = (CalculatorFragment)this;
        HashMap info = new HashMap();
        info.put("Command", "Background Photo");
        c.onResult((Object) c, info);
    }

    public void requestBackgroundFill(Object sender, Object context, String text) {
        final CalculatorFragment c = (CalculatorFragment)this;
        HashMap info = new HashMap();
        info.put("Command", "Background Photo Fill");
        c.onResult((Object) c, info);
    }

    public void requestRateReview(Object sender, Object context, String text) {
        final CalculatorFragment c = (CalculatorFragment)this;
        HashMap info = new HashMap();
        info.put("Command", "Rate & Review");
        c.onResult((Object) c, info);
    }

    /**
     * Closes the topmost layer and returns false when it handled back; true means nothing was open
     * and the host should act. Order: the open menu document, the config view, the graph view,
     * then the alpha container on the Infinity core.
     */
    public boolean handleBackPressed() {
        if(isViewShown(currentView) && currentView instanceof HistoryView ) {
            ((HistoryView)currentView).dismiss();
            return false;
        }

        if(isViewShown(configView)) {
            configView.close(null);
            return false;
        }

        if(isViewShown(graphView)) {
            graphView.close((Object) null);
            return false;
        }

        // Only on the Infinity core does back close the alpha container, which also ends any alpha
        // state.
        if(VersionControl.activeCore ==  VersionControl.CoreType.CoreInfinity && isViewShown(calculatorView.alphaParentContainer)) {
            if(alphaState != 0) {
                alphaState = 0;
            }

            onDismissed((Object) null);
            return false;
        }

        return true;
    }

    /**
     * Sends onCancel to the host when the core's entryCount is 1; the dialogs call this after
     * closing.
     */
    public void dismissDialog() {
        if(callbacks != null && calculationCore.entryCount == 1)   {
            callbacks.onCancel(null);
        }
    }

    public void onTabSelected(Object sender, int index) {

    }

    /**
     * Sets the state that depends on the core in use; runs before the layout is inflated.
     */
    protected void initState() {

    }

    /**
     * Shows what the promotion counters call for once they change.
     */
    public void onResumeHook() {

    }

    /**
     * Registers the handlers of the Infinity keypad's labels, after registerCommands so they take
     * over shared labels.
     */
    public void registerCommandsAlt() {

    }

    /**
     * Empty here; command dictionaries such as Share images and Background Photo requests arrive
     * for an override to act on.
     */
    @Override
    public void onResult(Object sender, HashMap data) {

    }

    /**
     * The core's command dictionaries ("Clear Entries", "Reset Default", "Background Photo") are
     * results like any other and go to onResult.
     */
    @Override
    public void onCommand(Object sender, HashMap command) {
        onResult(sender, command);
    }

    /**
     * GraphStyle( sends its equation index, style id and optional colour id from the core's
     * thread; the style change redraws the graph, so it is handed on on the main thread.
     */
    @Override
    public void onValues(final ArrayList values) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onResults(values);
            }
        });
    }

    /**
     * Values from onValues are passed on to onStyleSelected.
     */
    @Override
    public void onResults(ArrayList results) {
        onStyleSelected(results);
    }

    public void onStyleSelected(ArrayList styleInfo) {

    }

    /**
     * Every typed key ends here (sendMappedInput) as the text to insert at the active editor's
     * caret; CalculatorFragment does the insertion.
     */
    public void onTextReady(String text, Object optional) {

    }

    public void onItemsChanged(ArrayList items) {

    }

    @Override
    public boolean onKeyClick(Object source, View view) {
        return false;
    }

    /**
     * Called from the constructor, before subclass fields are initialized.
     */
    void onInit() {

    }

    public void refreshState() {

    }

    @Override
    public boolean onAction(Object action) {
        return false;
    }

    public void onSizeHint(int width, int height) {

    }

    public void onDismissed(Object target) {

    }

    public void onKeyAction(Object sender, Object context, String text) {

    }

    public void onSecondKey(Object sender, Object context, String text) {

    }

    // Repeats clicks while a key is held: first after 250 ms, then every 153 ms
    public static class RepeatTouchListener implements View.OnTouchListener {

        public View touchedView;
        public Handler repeatHandler;
        public Runnable repeatTask;
        /**
         * Each bound view gets its own instance, so every key keeps its own pressed flag and task.
         */
        public boolean pressed = false;

        /**
         * Down starts the delay, up or cancel stops it, and other events leave it running;
         * returning false lets the view handle the touch as usual. A key held for 600 ms repeats
         * at 250, 403 and 556 ms.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                pressed = true;
            } else if(motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                pressed = false;
            } else if(motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                pressed = false;
            }

            if(view != null) {
                touchedView = view;
            }

            // The handler and task are made on the first touch, on the thread that delivers
            // touches.
            if(repeatHandler == null) {
                repeatHandler = new Handler();
            }

            if(repeatTask == null) {
                repeatTask = new Runnable() {
                    @Override
                    public void run() {
                        // The task posts itself again after each click until the key is released.
                        touchedView.performClick();
                        repeatHandler.postDelayed(repeatTask, 153);
                    }
                };
            }

            // Any event with the key not pressed cancels pending repeats; only a down event starts
            // one.
            if(!pressed) {
                repeatHandler.removeCallbacks(repeatTask);
            } else if(motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                repeatHandler.postDelayed(repeatTask, 250);
            }

            return false;
        }
    }

    // Loads the catalog plists once and returns an entry only if it has content
    public static class CatalogCache {
        /**
         * Static, so each catalog is shared by every fragment in the process and kept until the
         * process ends.
         */
        static HashMap atoiCatalog;
        static HashMap jtorCatalog;
        static HashMap stozCatalog;
        static HashMap othersCatalog;

        /**
         * The name match ignores case, and an unknown name returns null without loading anything;
         * an existing entry without "Content" also gives null.
         */
        public static HashMap lookup(String catalogName, String title, Context context) {
            int resourceId;
            HashMap catalog;
            if (catalogName.equalsIgnoreCase("CatalogAToI")) {
                resourceId = R.raw.catalog_atoi;
                if (atoiCatalog == null) {
                    atoiCatalog = PlistLoader.loadPlist(R.raw.catalog_atoi, context);
                }
                catalog = atoiCatalog;
            } else if (catalogName.equalsIgnoreCase("CatalogJToR")) {
                resourceId = R.raw.catalog_jtor;
                if (jtorCatalog == null) {
                    jtorCatalog = PlistLoader.loadPlist(R.raw.catalog_jtor, context);
                }
                catalog = jtorCatalog;
            } else if (catalogName.equalsIgnoreCase("CatalogSToZ")) {
                resourceId = R.raw.catalog_stoz;
                if (stozCatalog == null) {
                    stozCatalog = PlistLoader.loadPlist(R.raw.catalog_stoz, context);
                }
                catalog = stozCatalog;
            } else if (catalogName.equalsIgnoreCase("CatalogOthers")) {
                resourceId = R.raw.catalog_others;
                if (othersCatalog == null) {
                    othersCatalog = PlistLoader.loadPlist(R.raw.catalog_others, context);
                }
                catalog = othersCatalog;
            } else {
                resourceId = 0;
                catalog = null;
            }
            if (resourceId != 0 && catalog != null) {
                HashMap entry = (HashMap) catalog.get(title);
                if (entry != null && entry.get("Content") != null) {
                    return entry;
                }
                return null;
            }
            return null;
        }
    }

    /**
     * Host callbacks, set through the callbacks field.
     */
    public interface CalculatorCallback {
        void onOpen(Object userData);

        void onClose(Object userData);

        void onCancel(Object userData);

        int resolveCode(Object code);
    }

    /**
     * The signature every commandMap entry implements; what the first two arguments hold depends
     * on the caller, as noted at each dispatch.
     */
    public interface CommandHandler {
        void handle(Object sender, Object context, String text);
    }
}
