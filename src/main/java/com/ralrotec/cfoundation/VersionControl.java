package com.ralrotec.cfoundation;

/**
 * Every field is mutable static state shared by the whole process; a change is seen by every
 * reader.
 */
public class VersionControl {
    public static String appName = "Graphing Calculator Plus";

    /**
     * Starts at the same value as defaultCore but is a separate field, so changing it leaves the
     * default unchanged.
     */
    public static CoreType activeCore = CoreType.CoreTi84;

    public  static CoreType defaultCore = CoreType.CoreTi84;

    public  static String supportEmail = "support@vendor-mail.example";
    public static String supportSubject = "Graphing Calculator Plus (Android) Support";
    public static String websiteUrl = "http://www.product-site.example";
    public static String reviewUrl = "http://www.product-site.example/reviews";

    public  static boolean debugMode = false;

    /**
     * This is the full edition (see appName and playStoreUrl), so no key is lite-blocked; when set,
     * upgradeBlockMap gates keys and menus behind the upgrade prompt and the Pro dialog is offered.
     */
    public static boolean liteVersion = false;

    /**
     * A time-limited build runs only while limitStart <= now <= limitEnd (epoch seconds, limitStart
     * above 0); outside that window the upgrade state is reset and the calculator closes.
     */
    public static boolean timeLimited = false;
    public static long limitStart = 0;
    public static long limitEnd = 0;

    /**
     * From this many launches on the ads banner gets its room; 0 never (no ads are initialised in
     * this build while sessionCount, errorCount and updateCount stay 0).
     */
    public static int launchThreshold = 0;

    /**
     * Key 42 of the TI keypad is the "[ ? ]" help/tutorial key in this build (the program runner
     * restores that label when a program ends).
     */
    public static boolean helpKeyEnabled = true;
    public static boolean tutorialKeyEnabled = true;

    public static String adsVideoUrl = "http://www.short-link.example/ads-video";
    public static boolean showAds = true;
    public static boolean unlockFeatures = true;

    /**
     * The upgrade alert offers a video that unlocks the upgrade for unlockMinutes while fewer than
     * maxDailyVideos were watched today.
     */
    public static int videosWatchedToday = 0;
    public static int maxDailyVideos = 3;
    public static int unlockMinutes = 30;
    public static boolean checkPurchases = true;

    public static int launchCount = 0;
    public static int sessionCount = 0;
    public static int decimalPlaces = 15;
    public static int errorCount = 0;

    public static int updateCount = 0;

    public static boolean hasRated = false;

    public static boolean isPurchased = false;
    public static boolean adsLoaded = false;

    /**
     * Both start at -1, below any non-negative time value.
     */
    public static long lastAdTime = -1;
    public static long lastRateTime = -1;

    public static String purchaseMessage = "Please Purchase the App to do this calculation";
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.ralrotec.calculatorplus";

    public enum CoreType {
        CoreTi84,
        CoreInfinity;
    }
}
