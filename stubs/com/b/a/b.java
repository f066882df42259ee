/*
 * Stand-in for the rating prompt library that MainActivity.initLibraries calls by its obfuscated
 * names (a RateThisApp-style library: a(Context) = onCreate, a(b_2) = init(Config),
 * b(Context) = showRateDialogIfNeeded, b_2(installDays, launchTimes) = Config). No registry here
 * serves it, so this small replacement keeps the names the caller uses. It counts launches and
 * the time since the first launch in SharedPreferences and shows its dialog once both reach the
 * configured criteria.
 */
package com.b.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.rating.review.ReviewHelper;

import java.util.concurrent.TimeUnit;

public class b
{
    private static final String PREFS_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";

    /**
     * Criteria for the dialog: days since the first launch and number of launches.
     */
    public static class b_2
    {
        final int installDays;
        final int launchTimes;

        public b_2(int installDays, int launchTimes)
        {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }

    private static b_2 config = new b_2(7, 10);

    /**
     * Counts this launch. The first launch stores the install date.
     */
    public static void a(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0) {
            edit.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        edit.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        edit.apply();
    }

    public static void a(b_2 criteria)
    {
        config = criteria;
    }

    /**
     * Shows the dialog when the user has not opted out, the launches reach the criterion and the
     * days since the install date do too.
     */
    public static void b(final Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long installDate = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());

        if (prefs.getBoolean(KEY_OPT_OUT, false)
                || prefs.getInt(KEY_LAUNCH_TIMES, 0) < config.launchTimes
                || System.currentTimeMillis() - installDate < TimeUnit.DAYS.toMillis(config.installDays)) {
            return;
        }

        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you mind taking a moment to rate it? Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                        ReviewHelper.openReview(context);
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both counts start again, so the dialog returns after the same criteria.
                        prefs.edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis()).putInt(KEY_LAUNCH_TIMES, 0).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                })
                .show();
    }
}
