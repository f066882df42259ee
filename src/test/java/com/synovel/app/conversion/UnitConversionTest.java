/*
 * Checks unit conversion end to end: UnitDatabase finds units by text, and UnitConverter builds
 * the matches and converts with the first one. Asset-backed units are checked directly. Currency
 * rates are served by a local HttpServer from a temp folder, fetched with RateFetcher and awaited
 * by idling the main looper.
 */
package com.synovel.app.conversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lorrerio.app.model.UnitMatch;
import com.synovel.app.RequestQueueManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import services.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class UnitConversionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final UnitDatabase database = new UnitDatabase(context);
    private final UnitConverter converter = new UnitConverter(context);

    /** The steps MainActivity's resolver takes for value"source"⇨"target": the first match converts. */
    private ArrayList<UnitMatch> conversions(String source, String target) {
        // resolve takes element 0, so it throws IndexOutOfBoundsException when no match exists;
        // tests that expect none call conversions instead.
        return converter.buildConversions(database.searchUnits(source), database.searchUnits(target));
    }

    private double resolve(String source, String target, double value) {
        return converter.convert(conversions(source, target).get(0), value);
    }

    @Test
    public void unitsFromTheAssetDatabaseConvert() {
        // Worked values: 2.5 km is 2500 m, 100 °C is 212 °F, -40 is the same on both scales, and 5
        // L/100km is 100 / 5 = 20 km/L.
        assertEquals(2500, resolve("km", "m", 2.5), 1e-9);
        // temperatures go through Celsius with their offsets
        assertEquals(212, resolve("°C", "°F", 100), 1e-9);
        assertEquals(-40, resolve("°F", "°C", -40), 1e-9);
        // L/100km is an inverse unit
        assertEquals(20, resolve("L/100km", "km/L", 5), 1e-9);
    }

    @Test
    public void unknownUnitsAndUnlikeTypesGiveNoConversion() {
        // furlongz matches no unit, while km and °C are both found but are of unlike kinds, so
        // both lists are empty.
        assertTrue(conversions("furlongz", "m").isEmpty());
        assertTrue(conversions("km", "°C").isEmpty());
    }

    @Test
    public void currencyConvertsWithTheRatesTheServerServed() throws Exception {
        File dir = Files.createTempDirectory("rates").toFile();
        String rates = new String(Files.readAllBytes(new File("stubs/services/exchange_rate.json").toPath()), StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port; exrate.url is pointed at that port, and its old
        // value is kept for the finally block.
        HttpServer server = ServiceServer.start(0, dir);
        String previous = System.getProperty("exrate.url");
        System.setProperty("exrate.url", "http://127.0.0.1:" + server.getAddress().getPort() + ServiceServer.RATES_PATH);
        RequestQueueManager.appContext = context;
        try {
            // The pattern replaces the first USDEUR number. At 0.9, 90 EUR is 90 / 0.9 = 100 USD,
            // and at 0.5 below it is 180. The server reads the file on every request, so rewriting
            // it is enough for the next fetch.
            writeRates(dir, rates.replaceFirst("\"USDEUR\": *[0-9.eE+-]+", "\"USDEUR\": 0.9"));
            new RateFetcher(context).fetchRates(context);
            assertEquals(100, awaitConversion("EUR", "USD", 90, 100), 1e-9);

            writeRates(dir, rates.replaceFirst("\"USDEUR\": *[0-9.eE+-]+", "\"USDEUR\": 0.5"));
            new RateFetcher(context).fetchRates(context);
            assertEquals(180, awaitConversion("EUR", "USD", 90, 180), 1e-9);
        } finally {
            server.stop(0);
            if (previous == null) System.clearProperty("exrate.url"); else System.setProperty("exrate.url", previous);
        }
    }

    private static void writeRates(File dir, String json) throws Exception {
        Files.write(new File(dir, "exchange_rate.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper, where Volley hands over the response, until the conversion gives expected or 10 s pass. */
    private double awaitConversion(String source, String target, double value, double expected) throws InterruptedException {
        // Returns the last result rather than failing, so the assertion reports the value seen;
        // the result stays NaN only if no round ran.
        double result = Double.NaN;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            result = resolve(source, target, value);
            if (Math.abs(result - expected) < 1e-9) break;
        }
        return result;
    }
}
