/*
 * Keeps the app's active string table in static state and swaps it when the language changes. init
 * stores the context and starting index. selectLanguage maps an index to a language code, finds
 * that code's raw resource and starts a background thread that parses it with LanguageReader.
 * translate then looks keys up in the published map. A generation counter lets only the newest
 * selection's load be published, and localeIndex is built only once context is non-null, so init
 * should run first.
 */
package com.ralrotec.language;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class Language {

    static int defaultIndex = 1;
    static int languageIndex;
    static String currentLanguage = "en";
    public static volatile HashMap<String, String> strings;
    public static Context context;

    public static int lastIndex = -1;
    public static volatile LanguageReader reader;
    /**
     * Incremented by each selectLanguage call; a background load publishes only if the value it
     * captured still matches, so a slower, older load cannot replace a newer table.
     */
    private static int loadGeneration;

    /**
     * Language code to raw resource id, filled once from indexToCode for codes that have a
     * resource.
     */
    public static HashMap<String, Integer> localeIndex = new HashMap<>();
    public static HashMap<Integer, String> indexToCode = new HashMap<>();

    public static void
    init(Context ctx, int initialLanguage) {

        languageIndex = initialLanguage;
        context = ctx;
    }

    /**
     * Returns the requested index even when the code fell back to index 1 or "en". When nothing
     * matches, no load starts and translate keeps returning keys.
     */
    public static int
    selectLanguage(int index) {

        languageIndex = index;
        try {
            // Filled lazily on the first call and never changed afterwards.
            if (indexToCode.size() <= 0) {

                indexToCode.put(1, "en");
                indexToCode.put(2, "es");
                indexToCode.put(3, "pt");
                indexToCode.put(4, "de");
                indexToCode.put(5, "fr");
                indexToCode.put(6, "ja");
                indexToCode.put(7, "hans");
                indexToCode.put(8, "hant");
                indexToCode.put(9, "ko");
                indexToCode.put(10, "vi");
                indexToCode.put(11, "it");
                indexToCode.put(12, "ru");
                indexToCode.put(13, "nl");
                indexToCode.put(14, "th");
                indexToCode.put(15, "ar");
                indexToCode.put(16, "tr");
                indexToCode.put(17, "hi");
                indexToCode.put(18, "ms");
                indexToCode.put(19, "bn");
                indexToCode.put(20, "jv");
            }
            // Each code's table is the raw resource lang_<code>.
            if (localeIndex.size() <= 0 && context != null) {
                for (String code : indexToCode.values()) {
                    // getIdentifier gives 0 when no such resource exists, so that code is left out
                    // and can never be matched.
                    int id = context.getResources().getIdentifier("lang_" + code, "raw", context.getPackageName());
                    if (id != 0)
                        localeIndex.put(code, id);
                }
            }
            // index 0 means: follow the system locale
            if (languageIndex == 0)
                currentLanguage = Locale.getDefault().toString().toLowerCase();
            else {
                currentLanguage = indexToCode.get(index);
                if (currentLanguage == null)
                    currentLanguage = indexToCode.get(1);
                if (currentLanguage == null)
                    currentLanguage = "en";
            }
            final int generation;
            // Bumping the generation and clearing reader together makes translate return raw keys
            // until the new table is published.
            synchronized (Language.class) {
                generation = ++loadGeneration;
                reader = null;
            }
            // try the full code, then its first two letters, then the part after '#'
            Number languageNumber = localeIndex.get(currentLanguage);
            // With system locale "pt_BR" the code is "pt_br"; the full lookup fails and the first
            // two letters, "pt", match. For "zh_CN_#Hans", lowered to "zh_cn_#hans", neither
            // "zh_cn_#hans" nor "zh" matches, so the text after '#', "hans", is used.
            if (languageNumber == null && currentLanguage.length()  > 2) {
                String currentLanguageShort = currentLanguage.substring(0, 2);
                languageNumber = localeIndex.get(currentLanguageShort);
                if (languageNumber == null && currentLanguage.length()  > 2) {
                    int idx = currentLanguage.indexOf('#');
                    if (idx > 0 && idx < currentLanguage.length() -1) {
                        currentLanguageShort = currentLanguage.substring(idx + 1, currentLanguage.length());
                        languageNumber = localeIndex.get(currentLanguageShort);
                    }
                }
            }
            if (languageNumber != null) {
                final Number languageNumber1 = languageNumber;

                // the string table is read in the background
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        loadLanguage(languageNumber1.intValue(), generation);
                    }
                });
                thread.start();
            }
        }
        catch (Exception e) {
        }
        return languageIndex;
    }

    /**
     * The argument is a raw resource id as stored in localeIndex. Generation -1 loads on the
     * calling thread and always publishes, whatever selection is current.
     */
    static public void
    loadLanguage(int languageIndex) {
        loadLanguage(languageIndex, -1);
    }

    private static void
    loadLanguage(int languageIndex, int generation) {

        try {
            long t1 = System.nanoTime();

            LanguageReader rdr = new LanguageReader(context, languageIndex);
            rdr.load();

            long t2 = System.nanoTime();
            long elapsable = t2 - t1;
            synchronized (Language.class) {
                // Drops the result if another selectLanguage call started since this load began.
                if (generation != -1 && generation != loadGeneration)
                    return;
                // strings is written before reader, so once translate sees a non-null reader the
                // map is already visible.
                strings = rdr.getMap();
                reader = rdr;
            }
            Log.i("*Language", String.format("Reading Time %d ms", elapsable / 1000000));
        }
        catch (Exception e){
        }
    }

    public static int
    getLanguageIndex() {

        return languageIndex;
    }

    /**
     * Returns the key itself when no table is loaded or the key is absent.
     */
    public static String
    translate(String key) {

        if (reader == null)
            return key;

        Object value = strings.get(key);
        if (value != null)
            return (String)value;

        return key;
    }

}
