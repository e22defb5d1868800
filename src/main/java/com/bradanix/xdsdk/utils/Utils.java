package com.bradanix.xdsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.bradanix.xdsdk.Constants;

public class Utils {

    /**
     * After "review" or "wait" the review dialog comes back once this much time has passed.
     */
    private static final long REVIEW_DIALOG_INTERVAL = 7L * 24 * 60 * 60 * 1000;

    public static boolean isInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The screen's own width and height decide, not the configuration's orientation field.
     */
    public static boolean isHorizontal(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.widthPixels > dm.heightPixels;
    }

    /**
     * Never shown before: yes. After "refuse" (flag 0): never again. After "review" or "wait" (flag 1): once the
     * interval has passed.
     */
    public static boolean showReviewDialog(Context ctx) {
        long time = SP.getLong(ctx, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME, 0);
        // Zero means nothing was ever saved, since the setter always stores the current time.
        if (time == 0) {
            return true;
        }
        // The default of 1 puts a time saved without a flag under the interval rule.
        if (SP.getInt(ctx, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME_FLAG, 1) == 0) {
            return false;
        }
        // A clock set back makes the difference negative and keeps the dialog hidden.
        return System.currentTimeMillis() - time >= REVIEW_DIALOG_INTERVAL;
    }

    public static void setShowReviewDialogHistotyTime(Context ctx, int flag) {
        // The time and flag are saved together; flag 0 hides the dialog for good, and any other
        // flag waits for the interval.
        SP.putLong(ctx, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME, System.currentTimeMillis());
        SP.putInt(ctx, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME_FLAG, flag);
    }
}
