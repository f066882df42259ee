package com.ralrotec.jobs;

import static com.ralrotec.calculatorplus.CalculatorHost.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrotec.BillingManager;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.calculatorplus.CalculatorHost;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.listview.MathTableView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import services.ServiceServer;

/**
 * The screens' jobs tapped as a user would: share, copy, paste and save the input as an image;
 * the settings panel; the language tab; menus, catalog and the tutorial's documents; upgrade,
 * promo, rating and support. Jobs behind a lite, purchase, trial or promo check are tried behind
 * it. Already covered in CalculatorScreensTest: MODE → Degree, the MATH menu insert and the lite
 * build's upgrade prompt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ScreensJobsTest {

    @After
    public void restoreBuild() {
        VersionControl.liteVersion = false;
        VersionControl.isPurchased = false;
        VersionControl.debugMode = false;
        VersionControl.timeLimited = false;
        System.clearProperty("ralrotec.news.url");
    }

    /** A launch of the app, past the screen-offset panel of its first two launches. */
    private static CalculatorHost start(boolean infinity) throws InterruptedException {
        CalculatorHost host = CalculatorHost.start(infinity);
        if (CalculatorHost.texts(host.topWindow()).contains("Top offset")) {
            host.tapAll("Close");
        }
        return host;
    }

    private static List<String> screen(CalculatorHost host) {
        return CalculatorHost.texts(host.topWindow());
    }

    private static void press(int button) throws InterruptedException {
        alert().getButton(button).performClick();
        CalculatorHost.settle();
    }

    /** The activity the app started last (the system's handlers are not there to take it). */
    private static Intent lastStarted() {
        Intent last = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = next;
        }
        return last;
    }

    /** The texts of the menu row that shows title. */
    private static List<String> row(CalculatorHost host, String title) {
        return row(host.topWindow(), title);
    }

    private static List<String> row(View view, String title) {
        if (view instanceof ListView) {
            for (int i = 0; i < ((ListView) view).getChildCount(); i++) {
                List<String> texts = CalculatorHost.texts(((ListView) view).getChildAt(i));
                if (texts.contains(title)) {
                    return texts;
                }
            }
        } else if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                List<String> found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // The Share menu (2ND X,T,θ,n) shares or copies the history and the input; the input
    // is pasted back and saved to the gallery as a picture.
    @Test
    public void shareCopyPasteAndSaveTheInput() throws InterruptedException {
        CalculatorHost ti = start(false);
        ti.tapAll("2", "+", "3", "×", "4", "Enter");
        ti.tapAll("2ND", "Share", "Last Calculation");
        Intent shared = lastStarted();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("2+3✱4\n14", shared.getStringExtra(Intent.EXTRA_TEXT));

        // The copy tab repeats the share captions; the input line goes to the clipboard.
        ti.tapAll("7", "÷", "2", "2ND", "Share", "Copy", "Input Section");
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) ti.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("7/2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ti.tapAll("CLEAR", "2ND", "Share", "Input Section");
        assertEquals("Empty Input", ShadowToast.getTextOfLatestToast());
        assertNull(lastStarted());

        // A double tap on the input line offers the clipboard.
        assertTrue(ti.doubleTap("Input"));
        ti.tapAll("Paste");
        assertEquals("7/2", ti.input());

        // The first Save asks for the storage permission, which the user allows; the next one asks
        // and writes the picture to the gallery.
        ti.tapAll("2ND", "Share", "Save", "Input As Image");
        assertNull(CalculatorHost.dialog());
        ti.tapAll("2ND", "Share", "Save", "Input As Image");
        assertEquals("Save Image to Photos Gallery", shadowOf(alert()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(ti.activity.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(inserts.size() - 1).getUri());
    }

    // Settings other than the angle (MODE → Degree is in CalculatorScreensTest): the
    // decimals tab rounds results, and the screen-offset bar moves the calculator until Reset
    // Offset puts it back.
    @Test
    public void settingsRoundResultsAndOffsetTheScreen() throws InterruptedException {
        CalculatorHost ti = start(false);
        ti.tapAll("MODE", "2", "Close", "1", "÷", "3", "Enter");
        List<String> history = ti.history();
        assertEquals("= 0.33", history.get(history.size() - 1));

        ti.tapAll("MODE");
        ViewGroup.MarginLayoutParams frame = (ViewGroup.MarginLayoutParams) ti.fragment().mainContainer.getLayoutParams();
        assertEquals(0, frame.topMargin);
        ti.touch(ti.fragment().configView.seekBarTop, 0.75f, 0.5f, 0);
        assertTrue(String.valueOf(frame.topMargin), frame.topMargin > 0);
        ti.tapAll("Reset Offset");
        assertEquals(0, frame.topMargin);
        assertEquals(ti.fragment().configView.seekBarTop.getMax() / 2, ti.fragment().configView.seekBarTop.getProgress());
        ti.tapAll("Close");
    }

    // The language tab restarts the app, which then shows that language's texts.
    @Test
    public void languageTabRestartsTheAppInThatLanguage() throws InterruptedException {
        CalculatorHost ti = start(false);
        assertTrue(screen(ti).contains("Enter"));
        // The app restarts (a second launch shows the screen-offset panel again).
        ti.tapAll("MODE", "Deutsch", "Close", "Close", "MODE");
        List<String> settings = screen(ti);
        assertTrue(settings.toString(), settings.contains("Winkel"));
        assertTrue(settings.toString(), settings.contains("Einstellungen"));
        assertTrue(settings.toString(), settings.contains("Bildschirmversatz"));
        assertTrue(settings.toString(), settings.contains("Bewerten"));
        assertFalse(settings.contains("Haptic Feedback"));
    }

    // The tutorial ([ ? ]) opens a document whose example is inserted when tapped; in the
    // lite build the menus mark what it does not offer with PRO, the tutorial does not.
    @Test
    public void tutorialDocumentInsertsItsExampleAndLiteMenusMarkPro() throws InterruptedException {
        VersionControl.liteVersion = true;
        CalculatorHost ti = start(false);
        ti.tapAll("MATH");
        assertTrue(row(ti, "fMin(").contains("PRO"));
        assertFalse(row(ti, "³√(").contains("PRO"));
        ti.tapAll("Close", "[ ? ]");
        assertFalse(row(ti, "Getting Started").contains("PRO"));

        ti.tapAll("Getting Started");
        assertTrue(screen(ti).contains("Type an expression with the keys and press ENTER. The input and its result are added to the history above the input line."));
        ti.tapAll("14");
        assertEquals("2+3×4", ti.input());
    }

    // Lite build: the upgrade prompt leads to the store; the settings' rate, support and
    // website buttons open their pages.
    @Test
    public void upgradePromptOpensTheStoreAndSettingsOpenSupport() throws InterruptedException {
        VersionControl.liteVersion = true;
        CalculatorHost ti = start(false);
        ti.tapAll("MATH", "fMin(");
        assertEquals("Watch Video", alert().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent store = lastStarted();
        assertEquals(VersionControl.playStoreUrl, store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        ti.tapAll("MODE", "Rate & Review");
        assertEquals("market://details?id=" + ti.activity.getPackageName(), lastStarted().getDataString());
        ti.tapAll("Support Email");
        Intent mail = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(VersionControl.supportEmail, mail.getData().getSchemeSpecificPart());
        ti.tapAll("Official Website");
        assertEquals(VersionControl.websiteUrl, lastStarted().getDataString());
    }

    // Restricted core (isPurchased): Y= marks the functions it does not offer [PRO+] and
    // opening one shows the upgrade prompt.
    @Test
    public void restrictedCoreMarksProFunctions() throws InterruptedException {
        VersionControl.isPurchased = true;
        CalculatorHost ti = start(false);
        ti.tapAll("Y=");
        MathTableView functions = ti.fragment().yVarView.tableView;
        assertFalse(functions.getCell(0).Header.contains("[PRO+]"));
        assertTrue(functions.getCell(2).Header, functions.getCell(2).Header.endsWith("[PRO+]"));
        assertFalse(functions.getCell(2).Editable);
    }

    // Free Infinity edition (debugMode): the converter key shows the promo with the sale
    // read from the news service; ★ asks for a rating.
    @Test
    public void freeEditionShowsThePromoWithTheSale() throws Exception {
        HttpServer news = ServiceServer.start(0, new File("stubs/services"));
        try {
            System.setProperty("ralrotec.news.url", "http://127.0.0.1:" + news.getAddress().getPort() + ServiceServer.NEWS_PATH);
            VersionControl.debugMode = true;
            CalculatorHost infinity = start(true);

            assertTrue(infinity.turnPage(true));
            infinity.tapAll("Shift ▴", "★");
            assertEquals("Rate this app", shadowOf(alert()).getTitle().toString());
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals("market://details?id=" + infinity.activity.getPackageName(), lastStarted().getDataString());

            infinity.touch(infinity.activity.findViewById(R.id.btnMenu2), 0.5f, 0.5f, 0);
            List<String> promo = screen(infinity);
            assertTrue(promo.toString(), promo.contains("Go Pro"));
            assertEquals("30", promo.get(promo.indexOf("% off, ") - 1));
            assertEquals("48", promo.get(promo.indexOf(" h left") - 1));
            infinity.tapAll("Video");
            assertEquals(VersionControl.adsVideoUrl, lastStarted().getDataString());
        } finally {
            news.stop(0);
        }
    }

    // Lite build with the Pro app installed: it offers to open it. A purchase (reported
    // by the billing service: here the test's own call) stores PRIAP and restarts; a time-limited
    // build out of its window drops it again and closes.
    @Test
    public void liteOffersProAndPurchaseAndTimeLimitRestart() throws InterruptedException {
        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.ralrotec.calculatorplus";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pro);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pro.packageName);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = pro.packageName;
        main.activityInfo.name = pro.packageName + ".MainActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, main);

        VersionControl.liteVersion = true;
        CalculatorHost lite = CalculatorHost.start(false);
        assertEquals("Pro Version", shadowOf(alert()).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(pro.packageName, lastStarted().getPackage());

        BillingManager.purchaseListener.onPurchased("upgrade", null);
        CalculatorHost.settle();
        assertEquals("14XML", lite.activity.getSharedPreferences("AppPreData", 0).getString("PRIAP", null));
        assertTrue(lite.activity.isFinishing());
        assertNotNull(lastStarted());

        VersionControl.timeLimited = true;
        CalculatorHost limited = CalculatorHost.start(false);
        CalculatorHost.settle(); // the window is checked 3 s after start
        assertNull(limited.activity.getSharedPreferences("AppPreData", 0).getString("PRIAP", null));
        assertTrue(limited.activity.isFinishing());
    }
}
