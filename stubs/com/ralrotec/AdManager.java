/*
 * Stand-in for the ad service (com.ralrotec.AdManager, absent from the sources). It shows no ad
 * and lets the code run: no ad is loaded, the ads frame stays as the layout has it, and the
 * listener is never called.
 */
package com.ralrotec;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.Guideline;
import android.widget.FrameLayout;

public class AdManager
{
    /**
     * Told when an ad has run to its end. The stand-in shows none, so it never calls it.
     */
    public interface AdCallback
    {
        void onComplete();
    }

    public static AdCallback listener;

    public static void initAds(Activity activity)
    {
    }

    public static void showInterstitial(Context context, Object params)
    {
    }

    /**
     * Would place the banner in adsFrame below displayTopGuide; with no ad the views are left
     * untouched.
     */
    public static void getDefaultStatus(Activity activity, FrameLayout adsFrame, Guideline displayTopGuide, int heightDp, Object params)
    {
    }
}
