package com.ralrotec.calculatorplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command: Robolectric hosts MainActivity, the keys, tabs or list items named on the
 * command line are tapped in turn by their visible labels, as a user's finger would, and then what
 * the screen shows is printed (input line, history rows, an open menu's items and tabs, a dialog's
 * or toast's text) and the window is written as a PNG.
 *
 *   Start [--infinity] [--png FILE] LABEL...
 *
 * The TI-84 core starts unless --infinity asks for the Infinity core (VersionControl.defaultCore
 * and activeCore). Among the labels, --restart closes the app and opens it again,
 * --next-page and --previous-page swipe the Infinity keypad, --double-tap LABEL taps twice
 * ("Input" is the input line), --photo FILE picks FILE in the picture picker that the app has
 * opened. A first launch shows the screen-offset panel over the TI keypad: tap "Close".
 * A second function is printed on its key, so it is tapped after "2ND", as on the calculator. This
 * is not a test: main() hands the run to JUnit only so that Robolectric's sandbox hosts the
 * activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class Start {

    public static void main(String[] args) {
        // The sandbox loads its own copy of this class, so the arguments travel as a property.
        System.setProperty("start.args", String.join("\n", args));
        // The start profile passes the service settings on, empty when not given: then the code's
        // own addresses stay.
        for (String service : new String[]{"exrate.url", "ralrotec.news.url"}) {
            if (System.getProperty(service, "").isEmpty()) {
                System.clearProperty(service);
            }
        }
        org.junit.runner.Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private CalculatorHost host;

    @Test
    public void run() throws Exception {
        String joined = System.getProperty("start.args", "");
        List<String> labels = new ArrayList<>(joined.isEmpty() ? new ArrayList<String>() : Arrays.asList(joined.split("\n")));
        boolean infinity = labels.remove("--infinity");
        File png = new File("start.png");
        int pngAt = labels.indexOf("--png");
        if (pngAt >= 0 && pngAt + 1 < labels.size()) {
            png = new File(labels.remove(pngAt + 1));
            labels.remove(pngAt);
        }

        host = CalculatorHost.start(infinity);
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            boolean done = true;
            if (label.equals("--restart")) {
                host.restart();
            } else if (label.equals("--next-page") || label.equals("--previous-page")) {
                done = host.turnPage(label.equals("--next-page"));
                label = "keypad page";
            } else if (label.equals("--photo") && i + 1 < labels.size()) {
                done = host.pickPhoto(new File(labels.get(++i)));
                label = "photo picker";
            } else if (label.equals("--double-tap") && i + 1 < labels.size()) {
                label = labels.get(++i);
                done = host.doubleTap(label);
            } else {
                done = host.tap(label);
            }
            if (!done) {
                System.out.println("No \"" + label + "\" on the screen");
                break;
            }
        }

        print();
        writePng(png);
        System.out.println("Window: " + png.getAbsolutePath());
    }

    private void print() {
        if (host.fragment() != null && host.fragment().mainDisplay != null) {
            System.out.println("Input: " + host.input());
            System.out.println("History:");
            for (String row : host.history()) {
                System.out.println("  " + row);
            }
        }

        View root = host.activity.getWindow().getDecorView();
        printLists(root);
        printTabs(root);

        Dialog dialog = CalculatorHost.dialog();
        if (dialog instanceof AlertDialog) {
            ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
            System.out.println("Dialog: " + alert.getTitle());
            if (alert.getMessage() != null) {
                System.out.println("  " + alert.getMessage());
            }
            if (((AlertDialog) dialog).getListView() != null && alert.getItems() != null) {
                for (CharSequence item : alert.getItems()) {
                    System.out.println("  - " + item);
                }
            }
            for (int which : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE}) {
                View button = ((AlertDialog) dialog).getButton(which);
                if (button instanceof TextView && button.isShown()) {
                    System.out.println("  [" + ((TextView) button).getText() + "]");
                }
            }
        } else if (dialog != null) {
            System.out.println("Dialog: " + String.join("  ", CalculatorHost.texts(dialog.getWindow().getDecorView())));
        }

        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The rows of every list on screen: an open menu's items. */
    private static void printLists(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                String row = String.join("  ", CalculatorHost.texts(list.getChildAt(i)));
                if (!row.isEmpty()) {
                    rows.add(row);
                }
            }
            if (!rows.isEmpty()) {
                System.out.println("List:");
                for (String row : rows) {
                    System.out.println("  - " + row);
                }
            }
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Tab rows on screen (a menu's sections, the settings' choices); * marks the selected tab. */
    private static void printTabs(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            StringBuilder line = new StringBuilder("Tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                line.append(i == tabs.getSelectedTabPosition() ? " *" : " ").append(tab.getText());
            }
            System.out.println(line);
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTabs(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The activity's window once it has settled, with a showing dialog drawn over its middle. Drawn
     * as a device's frames a second apart, so a panel that slides in shows where it ends; a math
     * view scrolls to its caret while it draws, and shows that scroll next time.
     */
    private void writePng(File file) throws Exception {
        View decor = host.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            canvas.drawColor(Color.WHITE);
            host.draw(canvas);
        }

        Dialog dialog = CalculatorHost.dialog();
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate(Math.max(0, (decor.getWidth() - dialogView.getWidth()) / 2f), Math.max(0, (decor.getHeight() - dialogView.getHeight()) / 2f));
            dialogView.draw(canvas);
            canvas.restore();
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
