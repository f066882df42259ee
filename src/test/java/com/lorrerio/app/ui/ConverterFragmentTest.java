/*
 * Robolectric tests that add a ConverterFragment to a bare FragmentActivity and drive it through
 * handleKeypress, its insert button and its constants list. Every text the fragment passes to
 * resultListener is appended to inserted, and each test checks its result by comparing that list.
 */
package com.lorrerio.app.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorrerio.app.model.ConstantRow;
import com.synovel.app.AppResources;
import com.synovel.app.RequestQueueManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConverterFragmentTest {

    /**
     * JUnit 4 builds a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> inserted = new ArrayList<>();

    private ConverterFragment open() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // This static field is set before the fragment is added, so code run while the fragment is
        // created sees this test's activity.
        RequestQueueManager.appContext = activity;
        ConverterFragment fragment = new ConverterFragment();
        // The stub records only the text argument and returns 0.
        fragment.resultListener = (which, text, item) -> { inserted.add(text); return 0; };
        // commitNow runs the transaction at once, so getView() is non-null by the time open()
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void typedUnitsShowTheConversionAndInsertIt() {
        ConverterFragment fragment = open();
        // "2", "." and "5" type 2.5, then "k" and "m" type km. After "Next→", the final "m" ends
        // up as the right-hand unit, since tvUnitRight then reads "2500 m" (2.5 km × 1000).
        for (String key : new String[]{"2", ".", "5", "k", "m", "Next→", "m"}) {
            fragment.handleKeypress(key);
        }
        TextView right = (TextView) fragment.getView().findViewById(AppResources.ViewIds.tvUnitRight);
        assertEquals("2500 m", right.getText().toString());
        // The exponent form "1e3" is read as 1000.0 and the trailing unit is ignored. The delta is
        // 0, so the match must be exact.
        assertEquals(1000.0, ConverterFragment.parseLeadingNumber("1e3 m"), 0.0);

        fragment.insertButton.performClick();
        // The inserted text is the typed number, the quoted source unit, ⇨ and the quoted target
        // unit.
        assertEquals(Arrays.asList("2.5\"km\"⇨\"m\""), inserted);
    }

    @Test
    public void constantsListShowsValuesAndInsertsOne() {
        ConverterFragment fragment = open();
        fragment.toggleConstants();
        ListAdapter rows = fragment.constList.getAdapter();
        // The list holds 22 constants. Row 0's value string joins the symbol, the number in
        // Double.toString form and the unit.
        assertEquals(22, rows.getCount());
        ConstantRow light = (ConstantRow) rows.getItem(0);
        assertEquals("c = 2.99792458E8 m/s", light.getValue());
        TextView fullName = (TextView) rows.getView(0, null, fragment.constList).findViewById(com.ralrotec.calculatorinfinityall.R.id.tvFullName);
        assertEquals("Speed of light in vacuum", fullName.getText().toString());

        // A null view at position 0 acts as a tap on the first row. Only the bare number
        // "2.99792458E8" is passed on, without symbol or unit.
        fragment.constList.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("2.99792458E8"), inserted);
    }
}
