/*
 * Robolectric tests for StaticKeyboardView. The nested Calculator stands in as the
 * KeyboardListener and records each key value it is handed. show() builds a keyboard, attaches it
 * to a live activity, inits it, registers the listener and idles the main looper; tap() clicks a
 * key the way a finger lands on it. The first test inflates both skin layouts directly through
 * DataBindingUtil and walks their trees to count ButtonExView keys and check their texts. The
 * other two drive a shown keyboard and compare the recorded value list as a whole.
 */
package com.calbelix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.binding.KeypadBinding3;
import com.calbelix.binding.KeypadTextBinding;
import com.calbelix.listener.KeyboardListener;
import com.ralrotec.calculatorinfinityall.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The TI-84 keypad: StaticKeyboardView shows it through its binding, and a tap on a key hands the
 * key's value to the KeyboardListener the calculator registers.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticKeyboardViewTest {

    /** Stands where CalculatorBaseFragment's keyboardListener stands. */
    static class Calculator implements KeyboardListener {
        /**
         * Holds the text argument of every onKeyPressed call, in call order. The tests compare the
         * whole list, so one extra or one missing callback breaks the equality.
         */
        final List<String> keys = new ArrayList<>();
        /**
         * Starts at 0 and keeps the last value given to onStyleChanged.
         */
        int style;

        @Override
        public void onKeyPressed(View view, String text, String editText) {
            keys.add(text);
        }

        /**
         * Long presses and shift changes are not recorded. A shift is seen only as the "2ND" value
         * and as the changed text of the next key.
         */
        @Override
        public void onKeyLongPressed(View view, String value, String currentText) {
        }

        @Override
        public void onShiftChanged(boolean shiftOn) {
        }

        @Override
        public void onStyleChanged(int style) {
            this.style = style;
        }

        /**
         * Throws IndexOutOfBoundsException when no key has been pressed, because the index becomes
         * -1.
         */
        String last() {
            return keys.get(keys.size() - 1);
        }
    }

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume to a visible window, so
        // setContentView and clicks act on a live view tree.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * The listener is registered only after init. The style assertion in
     * aTappedKeySendsItsValueToTheCalculator therefore passes only if onStyleChanged reaches the
     * listener from setOnkeyListener or from work that the idle below runs.
     */
    private StaticKeyboardView show(boolean isBlack, Calculator calculator) {
        StaticKeyboardView keyboard = new StaticKeyboardView(activity);
        activity.setContentView(keyboard, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        keyboard.init(isBlack);
        keyboard.setOnkeyListener(calculator);
        // Runs every task queued on the main looper, such as work posted by init or layout, before
        // any key is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        return keyboard;
    }

    /** A finger lands on the key's face, the child the key inflated into itself. */
    private static void tap(View key) {
        // A key with no children makes getChildAt(0) return null, and the click below then throws
        // instead of failing.
        View face = key instanceof ViewGroup ? ((ViewGroup) key).getChildAt(0) : key;
        // performClick returns true only when a click listener is attached, so a face without one
        // fails here.
        assertTrue(face.performClick());
    }

    @Test
    public void bothSkinsInflateThroughTheirBindingsWithAValueOnEveryKey() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // A null parent with attach false returns the generated binding for the layout. The
        // instanceof checks below pin which binding class each skin maps to.
        ViewDataBinding black = DataBindingUtil.inflate(inflater, R.layout.view_static_keyboard_black, null, false);
        ViewDataBinding white = DataBindingUtil.inflate(inflater, R.layout.view_static_keyboard_white, null, false);
        assertTrue(black instanceof KeypadBinding3);
        assertTrue(white instanceof KeypadTextBinding);
        // The boolean picks which of a key's two texts is read. False gives "Y=" on the black
        // skin's key1, and true gives "STAT Plot" on the white skin's key1.
        assertEquals("Y=", ((KeypadBinding3) black).key1.pickText(false));
        assertEquals("STAT Plot", ((KeypadTextBinding) white).key1.pickText(true));

        for (ViewDataBinding binding : new ViewDataBinding[] {black, white}) {
            List<ButtonExView> keys = new ArrayList<>();
            collectKeys(binding.getRoot(), keys);
            // Each skin must hold exactly 46 ButtonExView keys. One more or one fewer in either
            // layout fails here.
            assertEquals(46, keys.size());
            for (ButtonExView key : keys) {
                // An empty text in either slot fails the test. A null text throws instead.
                assertFalse(key.pickText(false).isEmpty());
                assertFalse(key.pickText(true).isEmpty());
            }
        }
    }

    /**
     * Searches the tree depth first and does not descend into a ButtonExView, so views nested
     * inside a key are never counted as keys.
     */
    private static void collectKeys(View view, List<ButtonExView> keys) {
        if (view instanceof ButtonExView) {
            keys.add((ButtonExView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectKeys(((ViewGroup) view).getChildAt(i), keys);
            }
        }
    }

    @Test
    public void aTappedKeySendsItsValueToTheCalculator() {
        Calculator calculator = new Calculator();
        StaticKeyboardView keyboard = show(true, calculator);
        assertEquals(1, calculator.style);

        // On the black skin these four taps send "Sin", "1", "Enter" and "UP", in that order.
        tap(keyboard.findViewById(R.id.key18));
        tap(keyboard.findViewById(R.id.key38));
        tap(keyboard.findViewById(R.id.key46));
        tap(keyboard.findViewById(R.id.btnUp));

        assertEquals(List.of("Sin", "1", "Enter", "UP"), calculator.keys);
    }

    @Test
    public void secondKeyShiftsTheNextKeyOnly() {
        Calculator calculator = new Calculator();
        StaticKeyboardView keyboard = show(false, calculator);

        tap(keyboard.findViewById(R.id.key2ND));
        // Right after 2ND this returns true and the shift stays in force, because the next key18
        // still sends "Sin⁻¹".
        assertTrue(keyboard.handleBackPressed());
        tap(keyboard.findViewById(R.id.key18));
        // Once key18 has used up the shift, this returns false and the following key18 sends plain
        // "Sin".
        assertFalse(keyboard.handleBackPressed());
        tap(keyboard.findViewById(R.id.key18));

        assertEquals(List.of("2ND", "Sin\u207b\u00b9", "Sin"), calculator.keys);
    }
}
