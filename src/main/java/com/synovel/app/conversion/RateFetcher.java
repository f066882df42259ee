/*
 * Downloads exchange quotes as JSON over HTTP with Volley and writes each currency's rate into the
 * bundled unit database. fetchRates opens a UnitDatabase into the public cache field, builds a GET
 * request and queues it. When the response arrives, the listener reads one "USD"-prefixed quote
 * per currency from "quotes", wraps the quotes as CurrencyRate objects, and calls
 * UnitDatabase.updateUnit once per entry before closing the database. A failed request or a
 * malformed response is only logged, so the stored rates keep their previous values.
 */
package com.synovel.app.conversion;

import android.content.Context;
import android.util.Log;

import com.synovel.app.RequestQueueManager;
import com.lorrerio.app.model.CurrencyRate;
import com.lorrerio.app.ui.ConverterFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no rate data itself; results exist only as rows updated in UnitDatabase, so callers must
 * read the database after the asynchronous response has been handled to see new rates.
 */
public class RateFetcher {

    /**
     * Log tag shared by the response log and the error log; its value is the simple class name of
     * ConverterFragment, so both log lines appear under that tag.
     */
    private static String tag = ConverterFragment.class.getSimpleName();
    /**
     * Kept from the constructor; fetchRates opens its database from the context passed to that
     * call, not from this field.
     */
    private Context context;
    /**
     * Public and reassigned on every fetchRates call, so it refers to the helper created by the
     * latest call; the response listener writes through it and then closes it.
     */
    public UnitDatabase cache;
    /**
     * The response is read as an object with a "quotes" member whose keys are "USD" followed by a
     * currency code, such as "USDEUR". The system property exrate.url points it at another server.
     */
    private String url = System.getProperty("exrate.url", "http://exrate.example:8081/exchange_rate.json");


    /**
     * Only stores the context; no request is made and no database is opened until fetchRates is
     * called.
     */
    public RateFetcher(Context context) {
        this.context = context;
    }   // constructor

    /**
     * Package-level accessor that both anonymous listeners call, so the response log and the error
     * log use the same tag.
     */
    static String getTag() {
        return tag;
    }

    /**
     * Returns as soon as the request is queued, while the database writes happen later in
     * onResponse, so a caller cannot rely on new rates being stored when this method returns. Each
     * call replaces cache with a new helper before its request goes out.
     */
    public void fetchRates(final Context context) {

        // The helper is created before the request starts, so it is ready when the listener runs;
        // the listener closes it after the last update.
        cache = new com.synovel.app.conversion.UnitDatabase(context);

        // GET with a null body, so no JSON is sent; Volley parses the whole reply as one
        // JSONObject before onResponse runs, and a reply that cannot be parsed as a JSON object
        // goes to the error listener instead.
        JsonObjectRequest req = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Logs the full response body at debug level before any parsing, so the raw quotes
                // are visible even when the reads below fail.
                Log.d(getTag(), response.toString());
                try {

                    // getJSONObject throws JSONException when "quotes" is missing or is not an
                    // object; control then jumps to the catch and no row is written.
                    JSONObject quotes = response.getJSONObject("quotes");
                    // Every quote is read before any row is written, and getString throws
                    // JSONException for a missing key. A single absent quote therefore abandons
                    // the whole update, and the database keeps all its previous rates. getString
                    // also turns a numeric value into its text, so {"USDEUR":0.9} yields "0.9" for
                    // EUR.
                    String AED = quotes.getString("USDAED");
                    String AFN = quotes.getString("USDAFN");
                    String ALL = quotes.getString("USDALL");
                    String AMD = quotes.getString("USDAMD");
                    String ANG = quotes.getString("USDANG");
                    String AOA = quotes.getString("USDAOA");
                    String ARS = quotes.getString("USDARS");
                    String AUD = quotes.getString("USDAUD");
                    String AWG = quotes.getString("USDAWG");
                    String AZN = quotes.getString("USDAZN");
                    String BAM = quotes.getString("USDBAM");
                    String BBD = quotes.getString("USDBBD");
                    String BDT = quotes.getString("USDBDT");
                    String BGN = quotes.getString("USDBGN");
                    String BHD = quotes.getString("USDBHD");
                    String BIF = quotes.getString("USDBIF");
                    String BMD = quotes.getString("USDBMD");
                    String BND = quotes.getString("USDBND");
                    String BOB = quotes.getString("USDBOB");
                    String BRL = quotes.getString("USDBRL");
                    String BSD = quotes.getString("USDBSD");
                    String BTC = quotes.getString("USDBTC");
                    String BTN = quotes.getString("USDBTN");
                    String BWP = quotes.getString("USDBWP");
                    String BYN = quotes.getString("USDBYN");
                    String BYR = quotes.getString("USDBYR");
                    String BZD = quotes.getString("USDBZD");
                    String CAD = quotes.getString("USDCAD");
                    String CDF = quotes.getString("USDCDF");
                    String CHF = quotes.getString("USDCHF");
                    String CLF = quotes.getString("USDCLF");
                    String CLP = quotes.getString("USDCLP");
                    String CNY = quotes.getString("USDCNY");
                    String COP = quotes.getString("USDCOP");
                    String CRC = quotes.getString("USDCRC");
                    String CUC = quotes.getString("USDCUC");
                    String CUP = quotes.getString("USDCUP");
                    String CVE = quotes.getString("USDCVE");
                    String CZK = quotes.getString("USDCZK");
                    String DJF = quotes.getString("USDDJF");
                    String DKK = quotes.getString("USDDKK");
                    String DOP = quotes.getString("USDDOP");
                    String DZD = quotes.getString("USDDZD");
                    String EGP = quotes.getString("USDEGP");
                    String ERN = quotes.getString("USDERN");
                    String ETB = quotes.getString("USDETB");
                    String EUR = quotes.getString("USDEUR");
                    String FJD = quotes.getString("USDFJD");
                    String FKP = quotes.getString("USDFKP");
                    String GBP = quotes.getString("USDGBP");
                    String GEL = quotes.getString("USDGEL");
                    String GGP = quotes.getString("USDGGP");
                    String GHS = quotes.getString("USDGHS");
                    String GIP = quotes.getString("USDGIP");
                    String GMD = quotes.getString("USDGMD");
                    String GNF = quotes.getString("USDGNF");
                    String GTQ = quotes.getString("USDGTQ");
                    String GYD = quotes.getString("USDGYD");
                    String HKD = quotes.getString("USDHKD");
                    String HNL = quotes.getString("USDHNL");
                    String HRK = quotes.getString("USDHRK");
                    String HTG = quotes.getString("USDHTG");
                    String HUF = quotes.getString("USDHUF");
                    String IDR = quotes.getString("USDIDR");
                    String ILS = quotes.getString("USDILS");
                    String IMP = quotes.getString("USDIMP");
                    String INR = quotes.getString("USDINR");
                    String IQD = quotes.getString("USDIQD");
                    String IRR = quotes.getString("USDIRR");
                    String ISK = quotes.getString("USDISK");
                    String JEP = quotes.getString("USDJEP");
                    String JMD = quotes.getString("USDJMD");
                    String JOD = quotes.getString("USDJOD");
                    String JPY = quotes.getString("USDJPY");
                    String KES = quotes.getString("USDKES");
                    String KGS = quotes.getString("USDKGS");
                    String KHR = quotes.getString("USDKHR");
                    String KMF = quotes.getString("USDKMF");
                    String KPW = quotes.getString("USDKPW");
                    String KRW = quotes.getString("USDKRW");
                    String KWD = quotes.getString("USDKWD");
                    String KYD = quotes.getString("USDKYD");
                    String KZT = quotes.getString("USDKZT");
                    String LAK = quotes.getString("USDLAK");
                    String LBP = quotes.getString("USDLBP");
                    String LKR = quotes.getString("USDLKR");
                    String LRD = quotes.getString("USDLRD");
                    String LSL = quotes.getString("USDLSL");
                    String LTL = quotes.getString("USDLTL");
                    String LVL = quotes.getString("USDLVL");
                    String LYD = quotes.getString("USDLYD");
                    String MAD = quotes.getString("USDMAD");
                    String MDL = quotes.getString("USDMDL");
                    String MGA = quotes.getString("USDMGA");
                    String MKD = quotes.getString("USDMKD");
                    String MMK = quotes.getString("USDMMK");
                    String MNT = quotes.getString("USDMNT");
                    String MOP = quotes.getString("USDMOP");
                    String MRO = quotes.getString("USDMRO");
                    String MUR = quotes.getString("USDMUR");
                    String MVR = quotes.getString("USDMVR");
                    String MWK = quotes.getString("USDMWK");
                    String MXN = quotes.getString("USDMXN");
                    String MYR = quotes.getString("USDMYR");
                    String MZN = quotes.getString("USDMZN");
                    String NAD = quotes.getString("USDNAD");
                    String NGN = quotes.getString("USDNGN");
                    String NIO = quotes.getString("USDNIO");
                    String NOK = quotes.getString("USDNOK");
                    String NPR = quotes.getString("USDNPR");
                    String NZD = quotes.getString("USDNZD");
                    String OMR = quotes.getString("USDOMR");
                    String PAB = quotes.getString("USDPAB");
                    String PEN = quotes.getString("USDPEN");
                    String PGK = quotes.getString("USDPGK");
                    String PHP = quotes.getString("USDPHP");
                    String PKR = quotes.getString("USDPKR");
                    String PLN = quotes.getString("USDPLN");
                    String PYG = quotes.getString("USDPYG");
                    String QAR = quotes.getString("USDQAR");
                    String RON = quotes.getString("USDRON");
                    String RSD = quotes.getString("USDRSD");
                    String RUB = quotes.getString("USDRUB");
                    String RWF = quotes.getString("USDRWF");
                    String SAR = quotes.getString("USDSAR");
                    String SBD = quotes.getString("USDSBD");
                    String SCR = quotes.getString("USDSCR");
                    String SDG = quotes.getString("USDSDG");
                    String SEK = quotes.getString("USDSEK");
                    String SGD = quotes.getString("USDSGD");
                    String SHP = quotes.getString("USDSHP");
                    String SLL = quotes.getString("USDSLL");
                    String SOS = quotes.getString("USDSOS");
                    String SRD = quotes.getString("USDSRD");
                    String STD = quotes.getString("USDSTD");
                    String SVC = quotes.getString("USDSVC");
                    String SYP = quotes.getString("USDSYP");
                    String SZL = quotes.getString("USDSZL");
                    String THB = quotes.getString("USDTHB");
                    String TJS = quotes.getString("USDTJS");
                    String TMT = quotes.getString("USDTMT");
                    String TND = quotes.getString("USDTND");
                    String TOP = quotes.getString("USDTOP");
                    String TRY = quotes.getString("USDTRY");
                    String TTD = quotes.getString("USDTTD");
                    String TWD = quotes.getString("USDTWD");
                    String TZS = quotes.getString("USDTZS");
                    String UAH = quotes.getString("USDUAH");
                    String UGX = quotes.getString("USDUGX");
                    // The USD entry is read from a "USDUSD" key like every other code. The server
                    // has to include that key, or the getString throw rejects the whole response.
                    String USD = quotes.getString("USDUSD");
                    String UYU = quotes.getString("USDUYU");
                    String UZS = quotes.getString("USDUZS");
                    String VEF = quotes.getString("USDVEF");
                    String VND = quotes.getString("USDVND");
                    String VUV = quotes.getString("USDVUV");
                    String WST = quotes.getString("USDWST");
                    String XAF = quotes.getString("USDXAF");
                    String XAG = quotes.getString("USDXAG");
                    String XAU = quotes.getString("USDXAU");
                    String XCD = quotes.getString("USDXCD");
                    String XDR = quotes.getString("USDXDR");
                    String XOF = quotes.getString("USDXOF");
                    String XPF = quotes.getString("USDXPF");
                    String YER = quotes.getString("USDYER");
                    String ZAR = quotes.getString("USDZAR");
                    String ZMK = quotes.getString("USDZMK");
                    String ZMW = quotes.getString("USDZMW");
                    String ZWL = quotes.getString("USDZWL");

                    // Collects code and rate pairs so that writing starts only after parsing has
                    // fully succeeded. The order of this list is the order of the database
                    // updates, which is alphabetical by code as the entries are added below.
                    ArrayList<CurrencyRate> localRates = new ArrayList<>();

                    // The code string given here is later matched against unit_name. It must equal
                    // the name stored for that currency's row in UnitConverterDB, or the update
                    // changes nothing for it.
                    localRates.add(new CurrencyRate("AED", AED));
                    localRates.add(new CurrencyRate("AFN", AFN));
                    localRates.add(new CurrencyRate("ALL", ALL));
                    localRates.add(new CurrencyRate("AMD", AMD));
                    localRates.add(new CurrencyRate("ANG", ANG));
                    localRates.add(new CurrencyRate("AOA", AOA));
                    localRates.add(new CurrencyRate("ARS", ARS));
                    localRates.add(new CurrencyRate("AUD", AUD));
                    localRates.add(new CurrencyRate("AWG", AWG));
                    localRates.add(new CurrencyRate("AZN", AZN));
                    localRates.add(new CurrencyRate("BAM", BAM));
                    localRates.add(new CurrencyRate("BBD", BBD));
                    localRates.add(new CurrencyRate("BDT", BDT));
                    localRates.add(new CurrencyRate("BGN", BGN));
                    localRates.add(new CurrencyRate("BHD", BHD));
                    localRates.add(new CurrencyRate("BIF", BIF));
                    localRates.add(new CurrencyRate("BMD", BMD));
                    localRates.add(new CurrencyRate("BND", BND));
                    localRates.add(new CurrencyRate("BOB", BOB));
                    localRates.add(new CurrencyRate("BRL", BRL));
                    localRates.add(new CurrencyRate("BSD", BSD));
                    localRates.add(new CurrencyRate("BTC", BTC));
                    localRates.add(new CurrencyRate("BTN", BTN));
                    localRates.add(new CurrencyRate("BWP", BWP));
                    localRates.add(new CurrencyRate("BYN", BYN));
                    localRates.add(new CurrencyRate("BYR", BYR));
                    localRates.add(new CurrencyRate("BZD", BZD));
                    localRates.add(new CurrencyRate("CAD", CAD));
                    localRates.add(new CurrencyRate("CDF", CDF));
                    localRates.add(new CurrencyRate("CHF", CHF));
                    localRates.add(new CurrencyRate("CLF", CLF));
                    localRates.add(new CurrencyRate("CLP", CLP));
                    localRates.add(new CurrencyRate("CNY", CNY));
                    localRates.add(new CurrencyRate("COP", COP));
                    localRates.add(new CurrencyRate("CRC", CRC));
                    localRates.add(new CurrencyRate("CUC", CUC));
                    localRates.add(new CurrencyRate("CUP", CUP));
                    localRates.add(new CurrencyRate("CVE", CVE));
                    localRates.add(new CurrencyRate("CZK", CZK));
                    localRates.add(new CurrencyRate("DJF", DJF));
                    localRates.add(new CurrencyRate("DKK", DKK));
                    localRates.add(new CurrencyRate("DOP", DOP));
                    localRates.add(new CurrencyRate("DZD", DZD));
                    localRates.add(new CurrencyRate("EGP", EGP));
                    localRates.add(new CurrencyRate("ERN", ERN));
                    localRates.add(new CurrencyRate("ETB", ETB));
                    localRates.add(new CurrencyRate("EUR", EUR));
                    localRates.add(new CurrencyRate("FJD", FJD));
                    localRates.add(new CurrencyRate("FKP", FKP));
                    localRates.add(new CurrencyRate("GBP", GBP));
                    localRates.add(new CurrencyRate("GEL", GEL));
                    localRates.add(new CurrencyRate("GGP", GGP));
                    localRates.add(new CurrencyRate("GHS", GHS));
                    localRates.add(new CurrencyRate("GIP", GIP));
                    localRates.add(new CurrencyRate("GMD", GMD));
                    localRates.add(new CurrencyRate("GNF", GNF));
                    localRates.add(new CurrencyRate("GTQ", GTQ));
                    localRates.add(new CurrencyRate("GYD", GYD));
                    localRates.add(new CurrencyRate("HKD", HKD));
                    localRates.add(new CurrencyRate("HNL", HNL));
                    localRates.add(new CurrencyRate("HRK", HRK));
                    localRates.add(new CurrencyRate("HTG", HTG));
                    localRates.add(new CurrencyRate("HUF", HUF));
                    localRates.add(new CurrencyRate("IDR", IDR));
                    localRates.add(new CurrencyRate("ILS", ILS));
                    localRates.add(new CurrencyRate("IMP", IMP));
                    localRates.add(new CurrencyRate("INR", INR));
                    localRates.add(new CurrencyRate("IQD", IQD));
                    localRates.add(new CurrencyRate("IRR", IRR));
                    localRates.add(new CurrencyRate("ISK", ISK));
                    localRates.add(new CurrencyRate("JEP", JEP));
                    localRates.add(new CurrencyRate("JMD", JMD));
                    localRates.add(new CurrencyRate("JOD", JOD));
                    localRates.add(new CurrencyRate("JPY", JPY));
                    localRates.add(new CurrencyRate("KES", KES));
                    localRates.add(new CurrencyRate("KGS", KGS));
                    localRates.add(new CurrencyRate("KHR", KHR));
                    localRates.add(new CurrencyRate("KMF", KMF));
                    localRates.add(new CurrencyRate("KPW", KPW));
                    localRates.add(new CurrencyRate("KRW", KRW));
                    localRates.add(new CurrencyRate("KWD", KWD));
                    localRates.add(new CurrencyRate("KYD", KYD));
                    localRates.add(new CurrencyRate("KZT", KZT));
                    localRates.add(new CurrencyRate("LAK", LAK));
                    localRates.add(new CurrencyRate("LBP", LBP));
                    localRates.add(new CurrencyRate("LKR", LKR));
                    localRates.add(new CurrencyRate("LRD", LRD));
                    localRates.add(new CurrencyRate("LSL", LSL));
                    localRates.add(new CurrencyRate("LTL", LTL));
                    localRates.add(new CurrencyRate("LVL", LVL));
                    localRates.add(new CurrencyRate("LYD", LYD));
                    localRates.add(new CurrencyRate("MAD", MAD));
                    localRates.add(new CurrencyRate("MDL", MDL));
                    localRates.add(new CurrencyRate("MGA", MGA));
                    localRates.add(new CurrencyRate("MKD", MKD));
                    localRates.add(new CurrencyRate("MMK", MMK));
                    localRates.add(new CurrencyRate("MNT", MNT));
                    localRates.add(new CurrencyRate("MOP", MOP));
                    localRates.add(new CurrencyRate("MRO", MRO));
                    localRates.add(new CurrencyRate("MUR", MUR));
                    localRates.add(new CurrencyRate("MVR", MVR));
                    localRates.add(new CurrencyRate("MWK", MWK));
                    localRates.add(new CurrencyRate("MXN", MXN));
                    localRates.add(new CurrencyRate("MYR", MYR));
                    localRates.add(new CurrencyRate("MZN", MZN));
                    localRates.add(new CurrencyRate("NAD", NAD));
                    localRates.add(new CurrencyRate("NGN", NGN));
                    localRates.add(new CurrencyRate("NIO", NIO));
                    localRates.add(new CurrencyRate("NOK", NOK));
                    localRates.add(new CurrencyRate("NPR", NPR));
                    localRates.add(new CurrencyRate("NZD", NZD));
                    localRates.add(new CurrencyRate("OMR", OMR));
                    localRates.add(new CurrencyRate("PAB", PAB));
                    localRates.add(new CurrencyRate("PEN", PEN));
                    localRates.add(new CurrencyRate("PGK", PGK));
                    localRates.add(new CurrencyRate("PHP", PHP));
                    localRates.add(new CurrencyRate("PKR", PKR));
                    localRates.add(new CurrencyRate("PLN", PLN));
                    localRates.add(new CurrencyRate("PYG", PYG));
                    localRates.add(new CurrencyRate("QAR", QAR));
                    localRates.add(new CurrencyRate("RON", RON));
                    localRates.add(new CurrencyRate("RSD", RSD));
                    localRates.add(new CurrencyRate("RUB", RUB));
                    localRates.add(new CurrencyRate("RWF", RWF));
                    localRates.add(new CurrencyRate("SAR", SAR));
                    localRates.add(new CurrencyRate("SBD", SBD));
                    localRates.add(new CurrencyRate("SCR", SCR));
                    localRates.add(new CurrencyRate("SDG", SDG));
                    localRates.add(new CurrencyRate("SEK", SEK));
                    localRates.add(new CurrencyRate("SGD", SGD));
                    localRates.add(new CurrencyRate("SHP", SHP));
                    localRates.add(new CurrencyRate("SLL", SLL));
                    localRates.add(new CurrencyRate("SOS", SOS));
                    localRates.add(new CurrencyRate("SRD", SRD));
                    localRates.add(new CurrencyRate("STD", STD));
                    localRates.add(new CurrencyRate("SVC", SVC));
                    localRates.add(new CurrencyRate("SYP", SYP));
                    localRates.add(new CurrencyRate("SZL", SZL));
                    localRates.add(new CurrencyRate("THB", THB));
                    localRates.add(new CurrencyRate("TJS", TJS));
                    localRates.add(new CurrencyRate("TMT", TMT));
                    localRates.add(new CurrencyRate("TND", TND));
                    localRates.add(new CurrencyRate("TOP", TOP));
                    localRates.add(new CurrencyRate("TRY", TRY));
                    localRates.add(new CurrencyRate("TTD", TTD));
                    localRates.add(new CurrencyRate("TWD", TWD));
                    localRates.add(new CurrencyRate("TZS", TZS));
                    localRates.add(new CurrencyRate("UAH", UAH));
                    localRates.add(new CurrencyRate("UGX", UGX));
                    localRates.add(new CurrencyRate("USD", USD));
                    localRates.add(new CurrencyRate("UYU", UYU));
                    localRates.add(new CurrencyRate("UZS", UZS));
                    localRates.add(new CurrencyRate("VEF", VEF));
                    localRates.add(new CurrencyRate("VND", VND));
                    localRates.add(new CurrencyRate("VUV", VUV));
                    localRates.add(new CurrencyRate("WST", WST));
                    localRates.add(new CurrencyRate("XAF", XAF));
                    localRates.add(new CurrencyRate("XAG", XAG));
                    localRates.add(new CurrencyRate("XAU", XAU));
                    localRates.add(new CurrencyRate("XCD", XCD));
                    localRates.add(new CurrencyRate("XDR", XDR));
                    localRates.add(new CurrencyRate("XOF", XOF));
                    localRates.add(new CurrencyRate("XPF", XPF));
                    localRates.add(new CurrencyRate("YER", YER));
                    localRates.add(new CurrencyRate("ZAR", ZAR));
                    localRates.add(new CurrencyRate("ZMK", ZMK));
                    localRates.add(new CurrencyRate("ZMW", ZMW));
                    // Last entry; adding a currency needs both a getString read above and an add
                    // here, because the update loop only sees what this list holds.
                    localRates.add(new CurrencyRate("ZWL", ZWL));


                    // Makes one updateUnit call per collected rate, and each call fetches the
                    // writable database again. The boolean returned is not checked, so a failed
                    // write for one currency does not stop the writes for the rest.
                    for (int i = 0; i < localRates.size(); i++) {

                        // cache is a public field that other code can reassign, so it is rebuilt
                        // from the context captured by the listener if it has become null since
                        // fetchRates assigned it.
                        if (cache == null) {
                            cache = new UnitDatabase(context);
                        }// if

                        // Writes the rate into standard_unit and the code's length into length.
                        // unit_full_name is passed as null, so updateUnit leaves that column as
                        // stored. The literals "6" and "type53" go into type_of_calculation and
                        // type for every currency. Example: if getCode() is "EUR" and getRate() is
                        // "0.9", the row whose unit_name is "EUR" gets standard_unit "0.9" and
                        // length "3".
                        cache.updateUnit(localRates.get(i).getCode(),
                                null,
                                "6",
                                localRates.get(i).getRate(),
                                "type53",
                                String.valueOf(localRates.get(i).getCode().length()));
                    }// for

                    // Closes the helper once, after all updates; the next fetchRates call creates
                    // a new one.
                    cache.close();

                } catch (JSONException e) {
                    // Only the parsing reads can throw this, and they all run before the first
                    // write. A parse failure therefore prints a stack trace and leaves every
                    // stored rate unchanged.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network, HTTP status and response parse failures arrive here; the error is only
                // logged and the database is not touched.
                VolleyLog.d(getTag(), "Error: " + error.getMessage());
            }
        });

        // Hands the request to the shared queue kept by RequestQueueManager. From here on,
        // completion is reported only through the two listeners above.
        RequestQueueManager.getInstance().addToRequestQueue(req);

    }   // fetchRates
}   // class RateFetcher
