/*
 * Stand-in for com.rating.review.ReviewHelper (a review helper no registry here serves): it opens
 * the app's page in the store.
 */
package com.rating.review;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ReviewHelper
{
    /**
     * Opens market://details?id=<package of context>.
     */
    public static void openReview(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
