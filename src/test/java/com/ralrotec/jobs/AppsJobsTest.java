package com.ralrotec.jobs;

import static com.ralrotec.calculatorplus.CalculatorHost.alertMessage;
import static com.ralrotec.calculatorplus.CalculatorHost.last;
import static com.ralrotec.calculatorplus.CalculatorHost.ti84;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.calculatorplus.CalculatorHost;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.doclist.Node;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.uicomponent.GeoSolverView;
import com.ralrotec.uicomponent.ProgramTableView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps a user reaches from the MATH, PRGM and APPS menus, tapped as a user would: the equation
 * solver, programs written in the editor, the finance functions, the geometry solvers and the
 * periodic table with the chemistry functions. (The TVM solver's payment and a built-in program
 * are in CalculatorFragmentJobsTest; the lite build's blocked menu items in CalculatorScreensTest.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AppsJobsTest {

    @After
    public void restoreBuild() {
        VersionControl.liteVersion = false;
        VersionControl.isPurchased = false;
    }

    @Test
    public void equationSolverSolvesForTheVariableFromItsGuess() throws InterruptedException {
        CalculatorHost host = ti84();
        // 0 = X² − 2; Enter lists the equation's variables, X is given the guess 1.
        host.tapAll("MATH", "Solver...", "X,TΦn", "X²", "–", "2", "Enter", "1");
        // The Solve key is on the alpha pad.
        host.tapAll("ALPHA", "Solve");
        assertTrue(CalculatorHost.texts(host.topWindow()).toString(),
                CalculatorHost.texts(host.topWindow()).contains("X=1.414213562373"));
    }

    @Test
    public void programWrittenInTheEditorRunsAndIsDeleted() throws InterruptedException {
        CalculatorHost host = ti84();
        host.tapAll("PRGM", "Write a new program");
        List<EditText> fields = new ArrayList<>();
        find(CalculatorHost.dialog().getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText("count"); // the name, typed on the phone's keyboard
        host.tapAll("OK");
        host.tapAll("PRGM", "CTL", "For(", "ALPHA", "I", ",", "1", ",", "3", ")", "Enter");
        host.tapAll("PRGM", "I/O", "Disp", "ALPHA", "I", "Enter");
        host.tapAll("PRGM", "CTL", "End", "Enter", "PRGM", "CTL", "Pause");
        assertTrue(CalculatorHost.texts(host.topWindow()).contains("PROGRAM:COUNT\n:For(I,1,3)\n: Disp I\n:End\n:Pause "));
        host.tapAll("2ND", "MODE"); // Quit

        // EXEC inserts the call; the output stays on screen while the program pauses.
        host.tapAll("PRGM", "EXEC", "COUNT", "Enter");
        List<String> rows = rows(shown(ProgramTableView.class, host).tableView);
        assertEquals("[Prgm COUNT, 1, 2, 3]", rows.toString());
        host.tapAll("Enter");
        assertEquals("= Done", last(host.history()));

        host.tapAll("PRGM", "EDIT", "❌", "Yes");
        host.tapAll("PRGM", "EXEC");
        List<String> menu = CalculatorHost.texts(host.topWindow());
        menu = menu.subList(0, menu.indexOf("Recent")); // the recently picked items follow the list
        assertFalse(menu.contains("COUNT"));
        assertTrue(menu.contains("QUAD_SOLVER"));

        // The lite build runs programs but does not open them in the editor.
        VersionControl.liteVersion = true;
        host = CalculatorHost.start(false);
        host.tap("Close");
        host.tapAll("PRGM", "EDIT", "QUAD_SOLVER");
        assertTrue(alertMessage().contains(TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_VERSION)));
    }

    @Test
    public void programEditorOverwritesAtTheCaretAsTheHomeScreenDoes() throws InterruptedException {
        CalculatorHost host = ti84();
        host.tapAll("PRGM", "Write a new program");
        List<EditText> fields = new ArrayList<>();
        find(CalculatorHost.dialog().getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText("edit");
        // Overwrite is the start mode: the alpha pad's 3×3 matrix replaces the 2 at the caret.
        host.tapAll("OK", "1", "2");
        host.touch(host.fragment().staticKeyboard.findViewById(R.id.btnLeft), 0.5f, 0.5f, 100);
        host.tapAll("ALPHA", "Table", "OK");
        List<String> texts = CalculatorHost.texts(host.topWindow());
        assertTrue(texts.toString(), texts.contains("PROGRAM:EDIT\n:1[[,,][,,][,,]]"));
    }

    @Test
    public void financeMenuFunctionsComputeFromTheirArguments() throws InterruptedException {
        CalculatorHost host = ti84();
        // Cash flows −1000 now, then 600 and 600: net present value at 10 %, internal rate.
        host.tapAll("APPS", "npv(", "1", "0", ",", "(–)", "1", "0", "0", "0", ",", "2ND", "{", "6", "0", "0", ",", "6", "0", "0", "2ND", "}", ")", "Enter");
        assertEquals("= 41.322 314 049 6", last(host.history()));
        host.tapAll("APPS", "irr(", "(–)", "1", "0", "0", "0", ",", "2ND", "{", "6", "0", "0", ",", "6", "0", "0", "2ND", "}", ")", "Enter");
        assertEquals("= 13.066 238 629 1", last(host.history()));
        host.tapAll("APPS", "‣Eff(", "6", ",", "1", "2", ")", "Enter");
        assertEquals("= 6.167 781 186 45", last(host.history()));
    }

    @Test
    public void amortizationFunctionsReadTheTvmSolversValues() throws InterruptedException {
        CalculatorHost host = ti84();
        // N=360, I%=6, PV=200000, P/Y=C/Y=12 (Enter steps down a row); back on N, PMT is solved.
        host.tapAll("APPS", "TVM Solver...", "3", "6", "0", "Enter", "6", "Enter", "2", "0", "0", "0", "0", "0",
                "Enter", "Enter", "Enter", "1", "2", "Enter", "1", "2", "Enter", "2ND", "MODE");
        host.tapAll("APPS", "TVM Solver...", "Enter", "Enter", "Enter", "ALPHA", "Solve", "2ND", "MODE");
        // After 12 payments of 1199.10: balance, principal and interest paid (amortization formula).
        host.tapAll("APPS", "bal(", "1", "2", ")", "Enter");
        assertEquals("= 197 543.976 575", last(host.history()));
        host.tapAll("APPS", "ΣPrn(", "1", ",", "1", "2", ")", "Enter");
        assertEquals("= -2 456.023 424 55", last(host.history()));
        host.tapAll("APPS", "ΣInt(", "1", ",", "1", "2", ",", "2", ")", "Enter");
        assertEquals("= -11 933.19", last(host.history()));
        host.tapAll("APPS", "tvm_N", "Enter");
        assertEquals("= 360", last(host.history()));
    }

    @Test
    public void geometrySolverAndFunctionFillInTheShape() throws InterruptedException {
        CalculatorHost host = ti84();
        host.tapAll("APPS", "Geometry", "Triangle Solver...");
        host.tapAll("Side a=", "3", "Side b=", "4", "Side c=", "5", "Solve");
        MathTableView table = shown(GeoSolverView.class, host).tableView;
        assertEquals("Area S=", table.getCell(10).Header);
        assertEquals("6", table.getCell(10).MathString.getText());
        assertEquals("Circumcircle R=", table.getCell(18).Header);
        assertEquals("2.5", table.getCell(18).MathString.getText());

        // Sides that make no triangle.
        host.tapAll("Reset", "Side a=", "1", "Side b=", "2", "Side c=", "1", "0", "Solve");
        assertEquals(TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_INVALID),
                shadowOf((AlertDialog) CalculatorHost.dialog()).getMessage().toString());
        host.tapAll("OK", "2ND", "MODE");

        // The same solvers as functions, from the catalog: a 3 × 4 rectangle.
        host.tapAll("2ND", "Catalog");
        scrollTo(host.topWindow(), "geo_RectSolve(");
        host.tapAll("geo_RectSolve(", "3", ",", "4", ")", "Enter");
        assertEquals("= a = 3, b = 4, D = 5, P = 14, S = 12, R = 2.5", last(host.history()));
    }

    @Test
    public void periodicTableAndChemistryFunctions() throws InterruptedException {
        CalculatorHost host = ti84();
        host.tapAll("APPS", "Chemistry", "Periodic Table...");
        assertTrue(CalculatorHost.texts(host.topWindow()).contains("26\nFe"));
        host.tapAll("Close");

        host.tapAll("APPS", "Chemistry", "chem_AtomMass(", "2", "6", ")", "Enter");
        assertEquals("= 55.845", last(host.history()));
        // A formula is a string, typed on the alpha pad.
        host.tapAll("APPS", "Chemistry", "chem_MolMass(", "ALPHA", "\"", "ALPHA", "H", "2", "ALPHA", "O", "ALPHA", "\"", ")", "Enter");
        assertEquals("= 18.015 35", last(host.history()));

        // The restricted core has no chemistry.
        VersionControl.isPurchased = true;
        host = CalculatorHost.start(false);
        host.tap("Close");
        host.tapAll("APPS", "Chemistry", "chem_AtomMass(", "2", "6", ")", "Enter");
        assertTrue(alertMessage().contains(TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_VERSION)));
    }

    /** The view of that type the window shows. */
    private static <T extends View> T shown(Class<T> type, CalculatorHost host) {
        List<T> found = new ArrayList<>();
        find(host.topWindow(), type, found);
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static <T extends View> void find(View view, Class<T> type, List<T> found) {
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** Scrolls the menu list on screen down to the item, as a finger would. */
    private static void scrollTo(View root, String title) throws InterruptedException {
        List<ListView> lists = new ArrayList<>();
        find(root, ListView.class, lists);
        for (ListView list : lists) {
            ListAdapter items = list.getAdapter();
            for (int i = 0; items != null && i < items.getCount(); i++) {
                if (items.getItem(i) instanceof Node && title.equals(((Node) items.getItem(i)).getMainTitle())) {
                    list.setSelection(i);
                    CalculatorHost.settle();
                    return;
                }
            }
        }
        throw new AssertionError("No \"" + title + "\" in a list on the screen");
    }

    /** The program screen's rows as shown. */
    private static List<String> rows(MathTableView table) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getCellCount(); i++) {
            MathTableView.MathCellRecord row = table.getCell(i);
            rows.add(row.MathString.getText().trim());
        }
        return rows;
    }
}
