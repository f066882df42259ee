package com.ralrotec.calculatorplus;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbelix.view.ButtonMenu;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.listview.MathTableView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What Robolectric does as the app's host, for the start command and the tests: starts
 * MainActivity, taps what the screen shows by its label and reads the calculator's display.
 */
public class CalculatorHost {

    public final MainActivity activity;

    private CalculatorHost(MainActivity activity) {
        this.activity = activity;
    }

    /** Starts MainActivity with the TI-84 core, or the Infinity core. */
    public static CalculatorHost start(boolean infinity) throws InterruptedException {
        VersionControl.CoreType core = infinity ? VersionControl.CoreType.CoreInfinity : VersionControl.CoreType.CoreTi84;
        VersionControl.defaultCore = core;
        VersionControl.activeCore = core;
        CalculatorHost host = new CalculatorHost(Robolectric.buildActivity(MainActivity.class).setup().get());
        settle();
        return host;
    }

    /**
     * Lets the app's worker threads (key maps, evaluation) finish and runs what they post to the
     * main thread, with the app's delayed steps: about 3 s of app time.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(15);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The TI-84 calculator, past the screen-offset panel of a first launch. */
    public static CalculatorHost ti84() throws InterruptedException {
        CalculatorHost host = start(false);
        host.tapAll("Close");
        return host;
    }

    /** The newest of the rows. */
    public static String last(List<String> rows) {
        assertFalse(rows.isEmpty());
        return rows.get(rows.size() - 1);
    }

    /** The alert dialog that is showing. */
    public static AlertDialog alert() {
        assertTrue(dialog() instanceof AlertDialog);
        return (AlertDialog) dialog();
    }

    /** The message of the alert dialog that is showing. */
    public static String alertMessage() {
        return shadowOf(alert()).getMessage().toString();
    }

    public CalculatorFragment fragment() {
        return activity.calculatorFragment;
    }

    /** A dialog that is showing, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The window on top: a dialog that is showing, else the activity's. */
    public View topWindow() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /**
     * Taps the topmost view on screen that shows label (exactly, else ignoring case) with a finger:
     * a touch down and up at its middle, sent to the window on top, and lets the app settle; false
     * when nothing there shows it. A view scrolled out of sight is scrolled into view first. A
     * second function is printed on its key, so it is tapped after "2ND", as on the calculator.
     */
    public boolean tap(String label) throws InterruptedException {
        View root = topWindow();
        List<View> found = new ArrayList<>();
        findText(root, label, false, found);
        if (found.isEmpty()) {
            findText(root, label, true, found);
        }
        // Views on screen come first, later ones drawn over earlier ones.
        List<View> ordered = new ArrayList<>();
        for (int i = found.size() - 1; i >= 0; i--) {
            if (found.get(i).getGlobalVisibleRect(new Rect())) {
                ordered.add(found.get(i));
            }
        }
        for (int i = found.size() - 1; i >= 0; i--) {
            if (!ordered.contains(found.get(i))) {
                ordered.add(found.get(i));
            }
        }
        for (View view : ordered) {
            Rect onScreen = new Rect();
            if (!view.getGlobalVisibleRect(onScreen)) {
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                shadowOf(Looper.getMainLooper()).idle();
                if (!view.getGlobalVisibleRect(onScreen)) {
                    continue;
                }
            }
            if (touch(root, onScreen.exactCenterX(), onScreen.exactCenterY())) {
                settle();
                return true;
            }
        }
        return false;
    }

    /** Taps each label in turn; fails on the first one the screen does not show. */
    public void tapAll(String... labels) throws InterruptedException {
        for (String label : labels) {
            if (!tap(label)) {
                throw new AssertionError("No \"" + label + "\" on the screen");
            }
        }
    }

    private static void findText(View view, String label, boolean ignoreCase, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (ignoreCase ? text.equalsIgnoreCase(label) : text.equals(label)) {
                found.add(view);
            }
        } else if (ignoreCase && (label.equals(view.getTag()) || label.equals(String.valueOf(view.getContentDescription()))
                || (view instanceof ButtonMenu && label.equals(((ButtonMenu) view).getValue())))) {
            found.add(view); // with no text shown: an image named by its description or the command it sends (tag, value)
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findText(group.getChildAt(i), label, ignoreCase, found);
            }
        }
    }

    /** A touch down and, 50 ms later, up at (x, y) of the window; true when something took it. */
    private static boolean touch(View root, float x, float y) {
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        boolean taken = root.dispatchTouchEvent(press);
        press.recycle();
        MotionEvent release = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(release);
        release.recycle();
        return taken;
    }

    /** The input line. */
    public String input() {
        return fragment().mainDisplay.inputView.getText();
    }

    /** The history rows: entries as typed, results as "= result". */
    public List<String> history() {
        List<String> rows = new ArrayList<>();
        MathTableView history = fragment().mainDisplay.historyView;
        for (int i = 0; i < history.getCellCount(); i++) {
            MathTableView.MathCellRecord row = history.getCell(i);
            if (row.Result != null) {
                rows.add("= " + row.Result.label);
            } else if (row.MathString != null) {
                rows.add(row.MathString.getText());
            }
        }
        return rows;
    }

    /** The texts of the views on screen under view, in drawing order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
