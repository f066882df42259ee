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

    public static String adsVideoUrl = "http://www.short-link.example/ads-video";
    public static boolean showAds = true;
    public static boolean unlockFeatures = true;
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
