/*
 * Stand-in for the app store's billing (com.ralrotec.BillingManager, absent from the sources).
 * It answers unpaid: no billing service is contacted and no purchase is ever reported. Only a
 * test's own call to purchaseListener.onPurchased marks a purchase; the PRIAP key and every
 * purchase, trial and lite check stay as the app has them.
 */
package com.ralrotec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BillingManager
{
    /**
     * Told when a purchase completes. The stand-in never calls it.
     */
    public interface PurchaseCallback
    {
        void onPurchased(String itemID, Object result);
    }

    public static PurchaseCallback purchaseListener;

    /**
     * Sets up billing for the caller. There is no store here, so the state stays unpaid and the
     * code is 0 (nothing bought, no purchase flow started).
     */
    public static int initBilling(Context context, Object host)
    {
        return 0;
    }

    /**
     * No billing flow is ever started, so no activity result belongs to billing.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    /**
     * No billing connection is held, so there is nothing to close.
     */
    public static void release()
    {
    }

    /**
     * The titles stay those of the unpaid edition.
     */
    public static void applyInfinityTitles(Object fragment, Object core, Context context, Object params)
    {
    }

    /**
     * The MathPrint mode stays that of the unpaid edition.
     */
    public static void applyMathPrintMode(Object fragment, Object core, Context context, Object params)
    {
    }

    /**
     * Drops the upgrade key that purchaseListener stores ("PRIAP" in "AppPreData"), so the app is
     * unpaid again.
     */
    public static void resetUpgradeState(SharedPreferences preferences)
    {
        preferences.edit().remove("PRIAP").apply();
    }
}
