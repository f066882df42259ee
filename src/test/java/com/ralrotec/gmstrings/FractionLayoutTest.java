/*
 * Builds a fraction in an editable math string, draws it on an offscreen bitmap in MathPrint style
 * and checks the boxes laid out for its parts. Robolectric's native graphics mode measures text,
 * so the frames have real sizes, and the boxes are read only after draw.
 */
package com.ralrotec.gmstrings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FractionLayoutTest {

    @Test
    public void fractionStacksNumeratorAboveDenominatorInsideItsBox() {
        EditableMathString text = new EditableMathString("");
        // The template puts the caret in the numerator slot; "1" fills it, moveForward steps past
        // the comma, and "2" fills the denominator.
        text.insertValue("n/d(,)", true);
        text.insertValue("1", true);
        text.moveForward();
        text.insertValue("2", true);
        assertEquals("n/d(1,2)", text.getText());

        GMathStringFoundation.DrawInfo info = new GMathStringFoundation.DrawInfo();
        info.style = GMathStringFoundation.MathStyle.instance();
        info.drawingType = GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint;
        text.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)), null, info);

        // Box indices follow the characters of "n/d(1,2)": 0 is the leading n that opens the
        // fraction, 4 is the 1 and 6 is the 2.
        GMathStringFoundation.GMathBox fraction = text.getBox(0);
        RectF numerator = text.getBox(4).frame;
        RectF denominator = text.getBox(6).frame;
        assertTrue(numerator.height() > 0 && denominator.height() > 0);
        assertTrue("numerator above denominator", numerator.bottom <= denominator.top);
        assertTrue(fraction.frame.contains(numerator) && fraction.frame.contains(denominator));
        // The fraction is taller than one line: it reaches above and below a plain glyph.
        assertTrue(fraction.ascent > info.style.ascent && fraction.descent < info.style.descent);
    }
}
