/*
 * Tests the number viewer fragment through Robolectric. open() hosts it in a bare
 * FragmentActivity, sets the value before adding it with commitNow, so its view exists as soon as
 * open() returns. Rows are then read as text by their AppResources ids, and the ENG key is pressed
 * with performClick.
 */
package com.ralrotec.infinitymodule;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.synovel.app.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/**
 * The number viewer shows a value in scientific, engineering, binary, octal and hex notation;
 * the ENG key steps the engineering exponent by three.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberConversionFragmentTest {

    private NumberConversionFragment open(BigDecimal value) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NumberConversionFragment fragment = NumberConversionFragment.newInstance(false);
        fragment.setValue(value);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private String row(NumberConversionFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void wholeNumberInEveryNotationAndEngKeySteps() {
        // 255 = 2.55 × 10² (SCI) = 0.255 × 10³ (ENG); in binary it is 2⁸ − 1 = 11111111, in octal
        // 3·64 + 7·8 + 7 = 377, in hex FF.
        NumberConversionFragment fragment = open(new BigDecimal(255));

        assertEquals("2.55E2", row(fragment, AppResources.IdRes.valueSCI));
        assertEquals("0.255E3", row(fragment, AppResources.IdRes.valueENG));
        assertEquals("11111111", row(fragment, AppResources.IdRes.valueBIN));
        assertEquals("377", row(fragment, AppResources.IdRes.valueOCT));
        assertEquals("FF", row(fragment, AppResources.IdRes.valueHEX));

        // One press lowers the engineering exponent by three, shifting the mantissa three places:
        // 0.255E3 becomes 255E0.
        fragment.getView().findViewById(AppResources.IdRes.buttonENG).performClick();
        assertEquals("255E0", row(fragment, AppResources.IdRes.valueENG));
    }

    @Test
    public void negativeFractionKeepsSignAndBinaryPlaces() {
        NumberConversionFragment fragment = open(new BigDecimal("-2.5"));

        // 2.5 = 2 + 1/2, so binary is 10.1 and hex 2.8 (0.5 = 8/16); in degrees it is 2° 30'. The
        // minus sign stays in front of each.
        assertEquals("-10.1", row(fragment, AppResources.IdRes.valueBIN));
        assertEquals("-2.8", row(fragment, AppResources.IdRes.valueHEX));
        assertEquals("-2° 30' 0.00000\"", row(fragment, AppResources.IdRes.valueDEG));
    }
}
