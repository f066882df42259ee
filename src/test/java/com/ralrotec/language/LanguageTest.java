package com.ralrotec.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private Locale savedLocale;

    @Before
    public void setUp() {
        savedLocale = Locale.getDefault();
        Language.init(RuntimeEnvironment.getApplication(), 0);
    }

    @After
    public void tearDown() {
        Locale.setDefault(savedLocale);
    }

    /** The table loads on a background thread; wait until translate gives something else than the key. */
    private static String translated(String key) throws InterruptedException {
        for (int i = 0; i < 200 && Language.translate(key).equals(key); i++)
            Thread.sleep(25);
        return Language.translate(key);
    }

    @Test
    public void selectingGermanTranslatesSettingsLabels() throws Exception {
        assertEquals(4, Language.selectLanguage(4));

        assertEquals("Winkel", translated("Angle"));
        assertEquals("Sprache", Language.translate("Language"));
        // escaped newline in key and value
        assertEquals("M\u00f6chten Sie\n%@ l\u00f6schen?", Language.translate("Do You Want to Delete\n%@"));
        // keys without an entry come back unchanged
        assertEquals("sin(", Language.translate("sin("));
    }

    @Test
    public void everyListedLanguageHasATableThatLoads() throws Exception {
        for (int index = 2; index <= 20; index++) {
            Language.selectLanguage(index);
            assertNotEquals("language " + index, "Settings", translated("Settings"));
        }
    }

    @Test
    public void systemLocaleFallsBackToItsScript() throws Exception {
        // "zh_TW_#Hant": neither the full code nor "zh" has a table, the script "hant" has
        Locale.setDefault(new Locale.Builder().setLanguage("zh").setRegion("TW").setScript("Hant").build());
        Language.selectLanguage(0);

        assertEquals("\u8a2d\u5b9a", translated("Settings"));
    }
}
