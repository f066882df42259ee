/*
 * Checks that a MathTableView draws an expression row's ink toward the left and a result row's ink
 * toward the right. The test adds two cell records, has the table's adapter build each row, draws
 * it into a white bitmap of fixed width, and scans the pixels for the first and last columns
 * holding any non-white pixel. Those column bounds are then compared with fractions of the width.
 */
package com.ralrotec.listview;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.gmstrings.GMathStringFoundation.GMathDrawingType;
import com.ralrotec.mcfoundation.MCObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes the draw calls put real pixels into the bitmap, and the column scan
 * depends on those pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MathTableViewRenderTest {

    /**
     * The same width is used for the exact measure spec and for the bitmap, so the ink columns can
     * be compared with fractions of it.
     */
    private static final int WIDTH = 600;

    /** Draws row i of the table as the list would and returns the ink column range, or null. */
    private static int[] inkColumns(MathTableView table, int row) {
        View cell = table.getAdapter().getView(row, null, new FrameLayout(table.getContext()));
        // The width is exact and the height is unspecified, so the row takes its own natural
        // height within 600 pixels.
        cell.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        cell.layout(0, 0, cell.getMeasuredWidth(), cell.getMeasuredHeight());
        // Android refuses a bitmap of zero height, so a row that measures 0 still gets one pixel
        // row.
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, Math.max(1, cell.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        // With a white background, any pixel that differs from white counts as ink.
        bitmap.eraseColor(Color.WHITE);
        cell.draw(new Canvas(bitmap));

        // Columns are scanned left to right, and one inked pixel is enough to mark a column, hence
        // the break. first keeps the leftmost inked column and last keeps the rightmost.
        int first = -1, last = -1;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    if (first < 0) first = x;
                    last = x;
                    break;
                }
            }
        }
        return first < 0 ? null : new int[] {first, last};
    }

    @Test
    public void expressionRowAndResultRowDrawTheirTextOnTheirSides() {
        Context context = RuntimeEnvironment.getApplication();
        MathTableView table = new MathTableView(context);
        // The first row holds only the expression 2+3×4. The second row holds only its result, 14.
        table.addCell(MathTableView.MathCellRecord.create(null, "", new EditableMathString("2+3\u00d74"), null,
                GMathDrawingType.GMathDrawing_MathPrint, null, false), false);
        table.addCell(MathTableView.MathCellRecord.create(null, "", null, null,
                GMathDrawingType.GMathDrawing_MathPrint, new CObject.ResultValue(MCObject.fromReal(14), true), false), false);

        int[] expression = inkColumns(table, 0);
        int[] result = inkColumns(table, 1);
        assertTrue("expression drawn", expression != null);
        // With WIDTH 600, the expression must start before x=150 and end before x=300. The result
        // must start after x=300 and reach at least x=590.
        assertTrue("expression on the left", expression[0] < WIDTH / 4 && expression[1] < WIDTH / 2);
        assertTrue("result drawn", result != null);
        assertTrue("result on the right", result[0] > WIDTH / 2 && result[1] >= WIDTH - 10);
    }
}
