/*
 * Drives a GMathView in MathPrint mode through its editing calls and checks the resulting text,
 * caret index and laid-out width. Each key goes through insertText and the caret through
 * moveRight, moveLeft and setCursor. Width is measured by laying out the formula state directly.
 */
package com.ralrotec.mathview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.gmstrings.GMathStringFoundation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GMathViewEditingTest {

    private GMathView view;

    @Before
    public void setUp() {
        view = new GMathView(RuntimeEnvironment.getApplication());
        view.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint);
    }

    /**
     * Measures the current formula: the view's mathStyle is copied into its drawing info before
     * layoutString, and the root box width is read after it.
     */
    private float laidOutWidth() {
        EditableMathString text = view.getFormulaState();
        GMathStringFoundation.DrawInfo info = view.getDrawingInfo();
        info.style = view.mathStyle;
        text.layoutString(info);
        return text.getRootBox().width;
    }

    @Test
    public void typedKeysGiveTheCoreTextAndAWiderLayoutEachTime() {
        float width = laidOutWidth();
        // Five keys of one code unit each, so the caret ends at index 5 after 2+3×4, and every key
        // must make the laid-out width strictly larger than before.
        for (String key : new String[] {"2", "+", "3", "\u00d7", "4"}) {
            view.insertText(key, true, true);
            float newWidth = laidOutWidth();
            assertTrue("width after " + key, newWidth > width);
            width = newWidth;
        }
        assertEquals("2+3\u00d74", view.getText());
        assertEquals(5, view.getSelectionIndex());
    }

    @Test
    public void caretStepsOverTemplateHeadAndBackspaceThereRemovesTheTemplate() {
        for (String key : new String[] {"5", "+", "n/d(,)", "1"}) {
            view.insertText(key, true, true);
        }
        view.moveRight();
        view.insertText("2", true, true);
        assertEquals("5+n/d(1,2)", view.getText());

        view.setCursor(0);
        // In 5+n/d(1,2) index 2 is before n and index 6 is before 1, so one right step jumps over
        // the template head n/d( and one left step from 6 returns to 2. The comma and the closing
        // parenthesis each take one step.
        int[] rightStops = {1, 2, 6, 7, 8, 9, 10};
        for (int stop : rightStops) {
            assertEquals(stop, view.moveRight());
        }
        int[] leftStops = {9, 8, 7, 6, 2};
        for (int stop : leftStops) {
            assertEquals(stop, view.moveLeft());
        }

        // At the start of the numerator, backspace takes the fraction away and keeps its parts.
        view.setCursor(6);
        view.deleteBackward();
        assertEquals("5+12", view.getText());
        assertEquals(2, view.getSelectionIndex());
    }
}
