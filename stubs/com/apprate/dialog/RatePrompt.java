/*
 * Stand-in for com.apprate.dialog.RatePrompt (a rate prompt no registry here serves): it shows a
 * dialog asking for a rating; "Rate now" opens the store page through ReviewHelper.
 */
package com.apprate.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.rating.review.ReviewHelper;

public class RatePrompt
{
    public static void show(final Context context)
    {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReviewHelper.openReview(context);
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
