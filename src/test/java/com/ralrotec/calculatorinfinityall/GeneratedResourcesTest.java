/*
 * Checks that the Robolectric application runs under the package
 * com.ralrotec.calculatorinfinityall and that a generated R string id resolves to the same text
 * through Context.getString and Resources.getString.
 */
package com.ralrotec.calculatorinfinityall;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeneratedResourcesTest {

    @Test
    public void appResourcesLoadThroughGeneratedR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.ralrotec.calculatorinfinityall", context.getPackageName());
        assertEquals(context.getString(R.string.app_name), context.getResources().getString(R.string.app_name));
    }
}
