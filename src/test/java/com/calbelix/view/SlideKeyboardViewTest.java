/*
 * Robolectric tests that put SlideKeyboardView in a bare activity and check its three pager pages,
 * the classes of their keys, the texts taps send, shift and the menu bar. show builds the keyboard
 * with a style, registers the recording Calculator and idles the main looper. Every test must call
 * show before keyId or tap lookups, since they need its activity. setUp clears the static shift
 * flag first, because that flag is shared by all keyboards.
 */
package com.calbelix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.base.BlackKeyboard1Fragment;
import com.calbelix.base.BlackKeyboard2Fragment;
import com.calbelix.base.BlackKeyboard4Fragment;
import com.calbelix.base.KeyboardBaseFragment;
import com.calbelix.base.KeyboardFragment;
import com.calbelix.base.WhiteKeyboard1Fragment;
import com.calbelix.base.WhiteKeyboard2Fragment;
import com.calbelix.listener.KeyboardListener;
import com.calbelix.pager.TabFragmentAdapter;
import com.ralrotec.calculatorinfinityall.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The Infinity keypad: SlideKeyboardView shows three pages in a pager and a menu bar; taps reach
 * the KeyboardListener the calculator registers, and "Shift" shifts the next key on every page.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideKeyboardViewTest {

    /** Stands where CalculatorBaseFragment's slideKeyboardListener stands. */
    static class Calculator implements KeyboardListener {
        /**
         * Holds every text the keyboard reports, in order; long presses are prefixed with "long "
         * so the assertions can tell them from taps.
         */
        final List<String> keys = new ArrayList<>();

        @Override
        public void onKeyPressed(View view, String text, String editText) {
            keys.add(text);
        }

        @Override
        public void onKeyLongPressed(View view, String value, String currentText) {
            keys.add("long " + value);
        }

        /**
         * Shift and style changes are ignored here; the shift test reads isKeyLocked and the
         * recorded texts instead.
         */
        @Override
        public void onShiftChanged(boolean shiftOn) {
        }

        @Override
        public void onStyleChanged(int style) {
        }
    }

    private AppCompatActivity activity;
    private Calculator calculator;

    @Before
    public void setUp() {
        // shiftOn is static, so a shift left on by one test would otherwise change the first key
        // tapped in the next.
        KeyboardBaseFragment.shiftOn = false;
        calculator = new Calculator();
    }

    /** The keyboard in an activity of its own, as CalculatorView holds it. */
    private SlideKeyboardView show(int style) {
        // A fresh activity per call; keyId reads resources from this field, so it only works after
        // show.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SlideKeyboardView keyboard = new SlideKeyboardView(activity);
        activity.setContentView(keyboard, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        keyboard.initView(style);
        keyboard.setOnkeyListener(calculator);
        // Runs the work queued on the main thread during setup, so tests find the pages when they
        // look up keys.
        shadowOf(Looper.getMainLooper()).idle();
        return keyboard;
    }

    /** A finger lands on the key's face, the child the key inflated into itself. */
    private static void tap(View key) {
        // Clicks the key's first child rather than the key itself; assertTrue passes only if
        // performClick reports that a click listener handled it.
        assertTrue(((ViewGroup) key).getChildAt(0).performClick());
    }

    @Test
    public void bothStylesBuildTheirThreePagesThroughTheirBindings() {
        Class<?>[][] pages = {
                {BlackKeyboard4Fragment.class, BlackKeyboard1Fragment.class, BlackKeyboard2Fragment.class},
                {KeyboardFragment.class, WhiteKeyboard1Fragment.class, WhiteKeyboard2Fragment.class}};
        Class<?>[] keyClass = {ButtonSliderExView.class, ButtonSliderWhiteExView.class};
        // Keys per page, by page index: ids key1 to key39 on page 0, key1 to key40 on page 1 and
        // key1 to key41 on page 2. Row style - 1 of pages and keyClass gives the expected classes.
        int[] keyCount = {39, 40, 41};
        for (int style = 1; style <= 2; style++) {
            SlideKeyboardView keyboard = show(style);
            TabFragmentAdapter adapter = (TabFragmentAdapter) ((ViewPager) keyboard.findViewById(R.id.viewPager)).getAdapter();
            assertEquals(3, adapter.getCount());
            for (int page = 0; page < 3; page++) {
                assertEquals(pages[style - 1][page], adapter.getItem(page).getClass());
                for (int n = 1; n <= keyCount[page]; n++) {
                    View key = keyboard.findPageView(page, keyId(n));
                    assertEquals(keyClass[style - 1], key.getClass());
                }
            }
            assertTrue(keyboard.getMenuButton(3) instanceof ButtonMenu);
        }
    }

    private int keyId(int n) {
        // Looks up the id by name at run time, so n = 7 finds the id named key7; an unknown name
        // gives 0.
        return activity.getResources().getIdentifier("key" + n, "id", activity.getPackageName());
    }

    @Test
    public void aTappedKeySendsItsValueToTheCalculator() {
        SlideKeyboardView keyboard = show(1);

        tap(keyboard.findPageView(1, R.id.key13));
        tap(keyboard.findPageView(1, R.id.key21));
        tap(keyboard.findPageView(1, R.id.key39));

        // On style 1, page 1, keys 13, 21 and 39 send Sin, 7 and Equal in tap order.
        assertEquals(List.of("Sin", "7", "Equal"), calculator.keys);
    }

    @Test
    public void shiftKeyShiftsTheNextKeyOnEveryPage() {
        SlideKeyboardView keyboard = show(2);

        // Key 10 on page 1 is Shift; its own text is sent and it locks shift. The first key13 tap
        // on page 2 then sends the inverse form. The second tap sends the plain form, which shows
        // that shift lasts for one key.
        tap(keyboard.findPageView(1, R.id.key10));
        assertTrue(SlideKeyboardView.isKeyLocked());
        tap(keyboard.findPageView(2, R.id.key13));
        tap(keyboard.findPageView(2, R.id.key13));

        assertFalse(SlideKeyboardView.isKeyLocked());

        assertEquals(List.of("Shift \u25b4", "Sinh\u207b\u00b9", "Sinh"), calculator.keys);
    }

    @Test
    public void pagerSwitchesPagesAndTheMenuBarSendsItsCommands() {
        SlideKeyboardView keyboard = show(1);
        ViewPager pager = (ViewPager) keyboard.findViewById(R.id.viewPager);
        // The pager opens on the middle page, index 1, not on page 0.
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        tap(keyboard.findPageView(2, R.id.key2));
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        tap(keyboard.findPageView(0, R.id.key1));

        tap(keyboard.getMenuButton(3));
        // btnMenu1 is clicked directly rather than through tap and sends MainMenu, after Menu 4
        // from menu button 3.
        keyboard.findViewById(R.id.btnMenu1).performClick();

        assertEquals(List.of("RAD", "F1", "Menu 4", "MainMenu"), calculator.keys);
    }
}
