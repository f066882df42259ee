package com.ralrotec.calculatorplus;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbelix.view.ButtonMenu;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.listview.MathTableView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What Robolectric does as the app's host, for the start command and the tests: starts
 * MainActivity, taps what the screen shows by its label, as Android follows the app into the
 * MainActivity it restarts and allows the permissions it asks for, and reads the calculator's
 * display. Every finger move of the start command and the tests is here.
 */
public class CalculatorHost {

    public MainActivity activity;
    private ActivityController<MainActivity> controller;
    private ShadowActivity.PermissionsRequest answered;

    private CalculatorHost(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Starts MainActivity with the TI-84 core, or the Infinity core. */
    public static CalculatorHost start(boolean infinity) throws InterruptedException {
        VersionControl.CoreType core = infinity ? VersionControl.CoreType.CoreInfinity : VersionControl.CoreType.CoreTi84;
        VersionControl.defaultCore = core;
        VersionControl.activeCore = core;
        CalculatorHost host = new CalculatorHost(Robolectric.buildActivity(MainActivity.class).setup());
        settle();
        return host;
    }

    /**
     * The user closes the app and opens it again: the activity goes through pause, stop and
     * destroy, and MainActivity starts again in the same app data.
     */
    public void restart() throws InterruptedException {
        launch(activity.getIntent());
    }

    private void launch(Intent intent) throws InterruptedException {
        controller.pause().stop().destroy();
        settle();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    /**
     * What Android does after a finger's move, once the app has settled: a permission that the app
     * requests and its manifest lists is allowed, as by a user in the system's dialog; when the
     * activity has finished and started MainActivity, that one starts in the same app data.
     */
    private void answer() throws InterruptedException {
        settle();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            List<String> listed = Arrays.asList(shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                boolean allowed = listed.contains(request.requestedPermissions[i]);
                if (allowed) {
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions[i]);
                }
                results[i] = allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            settle();
        }
        Intent next = null;
        for (Intent started; activity.isFinishing() && (started = shadow.getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && MainActivity.class.getName().equals(started.getComponent().getClassName())) {
                next = started;
            }
        }
        if (next != null) {
            launch(next);
        }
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
        return tap(label, false);
    }

    /**
     * Two taps, 150 ms apart, on what shows label, as tap() finds it, after the screen has drawn
     * the window (the input line places its caret while drawn); false when nothing shows it.
     */
    public boolean doubleTap(String label) throws InterruptedException {
        draw();
        return tap(label, true);
    }

    /** The label "Input" names the input line, which shows no label of its own. */
    private boolean tap(String label, boolean twice) throws InterruptedException {
        View root = topWindow();
        List<View> found = new ArrayList<>();
        findText(root, label, false, found);
        if (found.isEmpty() && label.equals("Input") && fragment() != null && fragment().mainDisplay != null) {
            found.add(fragment().mainDisplay.inputView);
        }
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
            long down = SystemClock.uptimeMillis();
            if (stroke(down, onScreen.exactCenterX(), onScreen.exactCenterY(), onScreen.exactCenterX(), onScreen.exactCenterY(), 0)) {
                if (twice) {
                    stroke(down + 150, onScreen.exactCenterX(), onScreen.exactCenterY(), onScreen.exactCenterX(), onScreen.exactCenterY(), 0);
                }
                answer();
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
            if ((ignoreCase ? text.equalsIgnoreCase(label) : text.equals(label))
                    || ignoreCase && label.equals(String.valueOf(view.getContentDescription()))) {
                found.add(view); // or a glyph, as the light keypad's arrows, named by its description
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

    /**
     * A finger on view at the fractions fx, fy of its size (scrolled into sight first), held for
     * holdMs of app time and lifted; then the app settles.
     */
    public void touch(View view, float fx, float fy, long holdMs) throws InterruptedException {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * fx, y = at[1] + view.getHeight() * fy;
        stroke(SystemClock.uptimeMillis(), x, y, x, y, holdMs);
        answer();
    }

    /**
     * A finger drawn across the Infinity keypad to its next page (or back to the previous one);
     * false when that keypad is not on screen.
     */
    public boolean turnPage(boolean next) throws InterruptedException {
        Rect pad = new Rect();
        if (fragment() == null || fragment().slideKeyboard == null || !fragment().slideKeyboard.findViewById(R.id.viewPager).getGlobalVisibleRect(pad)) {
            return false;
        }
        float from = next ? pad.right - 20 : pad.left + 20, to = next ? pad.left + 20 : pad.right - 20;
        stroke(SystemClock.uptimeMillis(), from, pad.exactCenterY(), to, pad.exactCenterY(), 0);
        answer();
        return true;
    }

    /**
     * The user picks file in the picker that the app opened for a picture (ACTION_GET_CONTENT, in a
     * chooser or not): the activity gets RESULT_OK with the file's URI as the data, as from the
     * system's picker; false when no picker is open.
     */
    public boolean pickPhoto(File file) throws InterruptedException {
        ShadowActivity.IntentForResult picker = null;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            Intent asked = Intent.ACTION_CHOOSER.equals(started.intent.getAction()) ? started.intent.getParcelableExtra(Intent.EXTRA_INTENT) : started.intent;
            if (asked != null && Intent.ACTION_GET_CONTENT.equals(asked.getAction())) {
                picker = started;
            }
        }
        if (picker == null) {
            return false;
        }
        activity.onActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file.getAbsoluteFile())));
        answer();
        return true;
    }

    /**
     * A finger on the window on top: down at (x0, y0) at the app time down, held holdMs, drawn to
     * (x1, y1) in ten steps of 10 ms when that is elsewhere, and lifted (50 ms after a tap); true
     * when something took the touch.
     */
    private boolean stroke(long down, float x0, float y0, float x1, float y1, long holdMs) {
        View root = topWindow();
        boolean taken = send(root, down, down, MotionEvent.ACTION_DOWN, x0, y0);
        if (holdMs > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        }
        long at = down + holdMs;
        boolean moves = x0 != x1 || y0 != y1;
        for (int step = 1; moves && step <= 10; step++) {
            send(root, down, at + step * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 10, y0 + (y1 - y0) * step / 10);
        }
        send(root, down, at + (moves ? 110 : 50), MotionEvent.ACTION_UP, x1, y1);
        return taken;
    }

    private static boolean send(View root, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        boolean taken = root.dispatchTouchEvent(event);
        event.recycle();
        return taken;
    }

    /** The screen draws the window (the input line places its caret while drawn). */
    private void draw() throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
        settle();
    }

    /**
     * The window drawn on canvas as a device's frame, at the clock's time: a direct draw otherwise
     * runs at the window's drawing time 0, which only the system's frames set, before any slide-in
     * began.
     */
    public void draw(Canvas canvas) {
        View decor = activity.getWindow().getDecorView();
        ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        decor.draw(canvas);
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
