package com.ralrotec.jobs;

import static com.ralrotec.calculatorplus.CalculatorHost.alert;
import static com.ralrotec.calculatorplus.CalculatorHost.alertMessage;
import static com.ralrotec.calculatorplus.CalculatorHost.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.calculatorplus.CalculatorHost;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.uicomponent.eqnviews.EQNResultView;
import com.shawnlin.numberpicker.NumberPicker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import services.ServiceServer;

/**
 * The Infinity core's jobs tapped as a user would: the number viewer, the user functions F₁–F₃,
 * number bases, typed equations, the EQN grids, the mode menu, unit and currency conversion
 * through MathFunctionRegistry.resolver as MainActivity installs it, and the constants list. The
 * rules themselves are tested in infinitymodule (NumberConversionFragmentTest) and
 * synovel.app.conversion (UnitConversionTest); the free edition's promo on the converter key in
 * ScreensJobsTest.freeEditionShowsThePromoWithTheSale.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class InfinityJobsTest {

    @After
    public void restoreBuild() {
        VersionControl.debugMode = false;
        VersionControl.isPurchased = false;
        System.clearProperty("exrate.url");
    }

    private static List<String> screen(CalculatorHost host) {
        return CalculatorHost.texts(host.topWindow());
    }

    private static List<String> alertItems() {
        List<String> items = new ArrayList<>();
        for (CharSequence item : shadowOf(alert()).getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    private static String error(CUtility.ErrorCondition condition) {
        return TokenEvaluator.errorToString(condition);
    }

    /** The view of that type the window shows. */
    private static <T extends View> T shown(Class<T> type, View view) {
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = shown(type, ((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows of a table of roots: name and value. */
    private static List<String> roots(MathTableView table) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getCellCount(); i++) {
            rows.add(table.getCell(i).Header + table.getCell(i).MathString.getText());
        }
        return rows;
    }

    /** Turns the base wheel one step down at a time (a finger on its lower row) until it shows base. */
    private static void turnBaseWheel(CalculatorHost host, int base) throws InterruptedException {
        NumberPicker wheel = shown(NumberPicker.class, host.topWindow());
        for (int i = 0; i < 20 && wheel.getValue() + 2 != base; i++) {
            host.touch(wheel, 0.5f, 0.9f, 0);
        }
        assertEquals(base, wheel.getValue() + 2);
    }

    // Job 5: "⎋" opens the number viewer on the result; a row's tap copies it. With nothing
    // evaluated yet there is no real result to show.
    @Test
    public void numberViewerShowsTheResultInItsNotationsAndCopiesOne() throws InterruptedException {
        CalculatorHost infinity = CalculatorHost.start(true);
        infinity.tapAll("Close", "⎋");
        assertEquals(error(CUtility.ErrorCondition.TI_ERROR_NONREAL_ANS), alertMessage());

        infinity.tapAll("OK", "2", "5", "5", "⎋");
        assertEquals(Arrays.asList("255", "= 255"), infinity.history());
        List<String> viewer = screen(infinity);
        assertTrue(viewer.toString(), viewer.containsAll(Arrays.asList("2.55E2", "11111111", "377", "FF")));
        infinity.tapAll("FF");
        ClipboardManager clipboard = (ClipboardManager) infinity.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FF", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        infinity.tapAll("〈 Back");
        assertFalse(screen(infinity).contains("Hexadecimal"));
    }

    // F(X) assigns the input to F₁; the F1 key inserts its call. The free edition
    // (debugMode) offers F₁ alone.
    @Test
    public void inputAssignedToF1IsCalledWithItsArgument() throws InterruptedException {
        CalculatorHost infinity = CalculatorHost.start(true);
        infinity.tapAll("Close", "Shift ▴", "HIS", "Assign to F1");
        assertEquals("Empty Equation", shadowOf(alert()).getTitle().toString());

        infinity.tapAll("OK", "3", "X", "–", "5", "Shift ▴", "HIS");
        assertEquals(Arrays.asList("Assign to F1", "Assign to F2", "Assign to F3", "Cancel"), alertItems());
        infinity.tapAll("Assign to F1", "AC", "Menu 4", "F1", "Menu 4", "2", ")", "Equal");
        assertEquals(Arrays.asList("F₁(2)", "= 1"), infinity.history());

        VersionControl.debugMode = true;
        infinity.tapAll("X", "Shift ▴", "HIS");
        assertEquals(Arrays.asList("Assign to F1", "Cancel"), alertItems());
    }

    // Job 10: ‣HEX from the alpha pad's Base tab; Base-N mode with its bit keys, the base wheel
    // that shows the history in another base, and 2's. The restricted core has no bases.
    @Test
    public void numberBasesConvertAndBitOperatorsWork() throws InterruptedException {
        CalculatorHost infinity = CalculatorHost.start(true);
        infinity.tapAll("Close", "2", "5", "5", "Menu 2", "BASE", "‣HEX", "Equal");
        assertEquals("= FF", last(infinity.history()));

        infinity.tapAll("MainMenu", "Base-N", "1", "2", "AND", "1", "0", "=");
        assertEquals(Arrays.asList("12 ANDB 10", "= 8"), infinity.history().subList(2, 4));
        infinity.tapAll("2", "5", "5", "=", "NOT", "0", ")", "=");
        assertEquals("= - 1", last(infinity.history()));
        turnBaseWheel(infinity, 16);
        assertEquals(Arrays.asList("= FF", "NOTB(0)", "= - 01"), infinity.history().subList(5, 8));
        infinity.tapAll("2's");
        assertEquals("= FF", last(infinity.history()));

        VersionControl.isPurchased = true;
        infinity = CalculatorHost.start(true);
        infinity.tapAll("Close", "2", "5", "5", "Menu 2", "BASE", "‣HEX", "Equal");
        assertTrue(alertMessage().contains(error(CUtility.ErrorCondition.TI_ERROR_VERSION)));
    }

    // An input holding "=" is solved and its roots shown; "=" with nothing after it is a
    // syntax error. The restricted core solves no cubic.
    @Test
    public void typedEquationShowsItsRoots() throws InterruptedException {
        CalculatorHost infinity = CalculatorHost.start(true);
        infinity.tapAll("Close", "X", "Menu 4", "[=]", "Menu 4", "Equal");
        assertEquals(error(CUtility.ErrorCondition.TI_ERROR_SYNTAX), alertMessage());

        infinity.tapAll("OK", "AC", "X", "X²", "–", "5", "X", "+", "6", "Menu 4", "[=]", "Menu 4", "0", "Equal");
        EQNResultView solution = shown(EQNResultView.class, infinity.topWindow());
        assertEquals(Arrays.asList("X₁ = 2", "X₂ = 3"), roots(solution.solutionTable));

        VersionControl.isPurchased = true;
        infinity = CalculatorHost.start(true);
        infinity.tapAll("Close", "X", "Shift ▴", "X²", "–", "X", "Menu 4", "[=]", "Menu 4", "0", "Equal");
        assertTrue(alertMessage().contains(error(CUtility.ErrorCondition.TI_ERROR_VERSION)));
    }

    // The EQNxy grid takes A, B, C of each equation and shows x and y; a system without
    // one solution is a math error.
    @Test
    public void equationGridSolvesTwoUnknowns() throws InterruptedException {
        CalculatorHost infinity = CalculatorHost.start(true);
        infinity.tapAll("Close", "MainMenu", "Equation xy");
        assertTrue(screen(infinity).containsAll(Arrays.asList("2-Unknowns Linear", "Ax", "By", "= C")));
        infinity.tapAll("1", "Equal", "1", "Equal", "2", "Equal", "1", "Equal", "1", "Equal", "3", "Equal");
        assertEquals("Math Error", shadowOf(alert()).getTitle().toString());

        // The mode starts again on a new grid.
        infinity.tapAll("OK", "MainMenu", "Equation xy", "1", "Equal", "1", "Equal", "3", "Equal", "1", "Equal", "–", "1", "Equal", "1", "Equal");
        EQNResultView solution = shown(EQNResultView.class, infinity.topWindow());
        assertEquals(Arrays.asList("X = 2", "Y = 1"), roots(solution.solutionTable));
    }

    // MainMenu opens the mode menu; Statistics leads to its two modes. The free edition
    // (debugMode) offers six modes and the Infinity (upgrade) item.
    @Test
    public void modeMenuSwitchesTheCalculatorsMode() throws InterruptedException {
        CalculatorHost infinity = CalculatorHost.start(true);
        infinity.tapAll("Close", "MainMenu", "Statistics", "Regression");
        assertEquals(CalculationCoreBase.CalcMode.Mode_Regression, infinity.fragment().calculationCore.calcMode);
        infinity.tapAll("MainMenu", "Complex");
        assertEquals(CalculationCoreBase.CalcMode.Mode_Complex, infinity.fragment().calculationCore.calcMode);
        assertTrue(screen(infinity).contains("CMX"));
        infinity.tapAll("MainMenu", "Tutorial");
        assertTrue(screen(infinity).contains("Number Bases"));

        VersionControl.debugMode = true;
        infinity = CalculatorHost.start(true);
        infinity.tapAll("Close", "MainMenu");
        assertFalse(infinity.tap("Base-N"));
        infinity.tapAll("Infinity");
        assertEquals(CalculationCoreBase.CalcMode.Mode_Calculator, infinity.fragment().calculationCore.calcMode);
        infinity.tapAll("MainMenu", "Equation x²");
        assertEquals(CalculationCoreBase.CalcMode.Mode_DegEQN2, infinity.fragment().calculationCore.calcMode);
    }

    // The Converter key's pad inserts value"unit"⇨"unit", which the core
    // hands to MathFunctionRegistry.resolver as MainActivity installs it: lengths, temperatures
    // with their offsets, currencies at the rates the rate service served. A unit the pad does not
    // know shows None and inserts nothing; one edited into the input is undefined.
    @Test
    public void converterPadInsertsConversionsTheResolverComputes() throws Exception {
        File dir = Files.createTempDirectory("rates").toFile();
        String rates = new String(Files.readAllBytes(new File("stubs/services/exchange_rate.json").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(dir, "exchange_rate.json").toPath(),
                rates.replaceFirst("\"USDEUR\": *[0-9.eE+-]+", "\"USDEUR\": 0.5").getBytes(StandardCharsets.UTF_8));
        HttpServer server = ServiceServer.start(0, dir);
        try {
            System.setProperty("exrate.url", "http://127.0.0.1:" + server.getAddress().getPort() + ServiceServer.RATES_PATH);
            CalculatorHost infinity = CalculatorHost.start(true);
            infinity.tapAll("Close", "Menu 2", "123", "2", ".", "5", "ABC", "K", "M", "Next→", "M", "Insert", "Equal");
            assertEquals(Arrays.asList("2.5\"km\"⇨\"m\"", "= 2 500"), infinity.history());

            infinity.tapAll("Menu 2", "⌫", "Q", "Q");
            assertTrue(screen(infinity).contains("None"));
            infinity.tapAll("Insert", "⌫", "⌫", "F", "A", "H", "2.5KM", "⌫", "⌫", "⌫", "⌫", "⌫", "123", "1", "0", "0", "ABC", "C", "E", "L");
            assertEquals("", infinity.input());
            infinity.tapAll("Insert", "Equal");
            assertEquals(Arrays.asList("100\"°C\"⇨\"°F\"", "= 212"), infinity.history().subList(2, 4));

            infinity.tapAll("Menu 2", "Insert", "Left", "Del", "Del", "X", "Equal");
            assertEquals(error(CUtility.ErrorCondition.TI_ERROR_UNDEFINED), alertMessage());

            infinity.tapAll("OK", "AC", "Menu 2", "FAH", "⌫", "⌫", "⌫", "U", "S", "D", "100CEL", "⌫", "⌫", "⌫", "⌫", "⌫", "⌫",
                    "123", "9", "0", "ABC", "E", "U", "R", "Insert", "Equal");
            assertEquals(Arrays.asList("90\"EUR\"⇨\"USD\"", "= 180"), infinity.history().subList(4, 6));
        } finally {
            server.stop(0);
        }
    }

    // The constants list shows each constant with its value; a pick after a number is
    // inserted with a multiplication.
    @Test
    public void constantPickedAfterANumberIsMultiplied() throws InterruptedException {
        CalculatorHost infinity = CalculatorHost.start(true);
        infinity.tapAll("Close", "2", "Menu 3");
        assertTrue(screen(infinity).containsAll(Arrays.asList("Speed of light in vacuum", "c = 2.99792458E8 m/s")));
        infinity.tapAll("Speed of light in vacuum");
        assertEquals("2✱2.99792458E8", infinity.input());
        infinity.tapAll("Equal");
        assertEquals("= 599 584 916", last(infinity.history()));
        assertNull(CalculatorHost.dialog());
    }
}
