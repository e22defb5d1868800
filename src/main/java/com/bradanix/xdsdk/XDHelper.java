/*
 * Shared helpers for resolving resources by name at runtime, reading optional string resources,
 * throttling repeated taps, showing toasts from any thread, and showing a store review prompt.
 * Resource lookups use the application context's Resources with the caller's package name, so the
 * app's own resources are found without R constants. The tap timestamp and the review listener are
 * static, so one value is shared by every caller in the process. Each of the review dialog's three
 * buttons notifies the listener if one is set, records a history value through Utils and dismisses
 * the dialog.
 */
package com.bradanix.xdsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.bradanix.GameCaffSDK;
import com.bradanix.xdsdk.utils.LogUtil;
import com.bradanix.xdsdk.utils.Utils;
import com.bradanix.xdsdk.wight.ReviewDialog;
import com.bradanix.xdsdk.wight.ToastCustom;

public class XDHelper {

    /**
     * Window in milliseconds within which a second tap counts as a double click.
     */
    private static final int SPACE_TIME = 500;
    /**
     * Time of the last isDoubleClick call. It is updated on every call, whether or not that call
     * counted as a double click.
     */
    private static long lastClickTime;
    public static GameCaffSDK.storeReviewListener mStoreReviewListener;

    /**
     * After a reset to 0, the next isDoubleClick call returns false, because the current time is
     * far more than 500 ms past 0.
     */
    public static void initLastClickTime() {
        lastClickTime = 0;
    }

    /**
     * Example: after a long pause, calls at 1000, 1300 and 1700 ms return false, true, true. Each
     * gap is measured from the previous call, not the first, so steady tapping under 500 ms apart
     * keeps returning true.
     */
    public static synchronized boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();    //获取当前系统时间
        boolean isClick2;
        if (currentTime - lastClickTime > SPACE_TIME) {
            isClick2 = false;
        } else {
            isClick2 = true;
        }
        lastClickTime = currentTime;
        return isClick2;
    }

    /**
     * Returns 0 when no resource of that name and type exists in the caller's package. The Context
     * overload below does the same lookup.
     */
    public static int getIdentifier(Activity ctx, String name, String defType) {
        return ctx.getApplicationContext().getResources().getIdentifier(name, defType, ctx.getPackageName());
    }

    public static int getIdentifier(Context ctx, String name, String defType) {
        return ctx.getApplicationContext().getResources().getIdentifier(name, defType, ctx.getPackageName());
    }


    /**
     * Shows the toast directly when already on the thread named "main", and otherwise posts it to
     * the activity's UI thread. The check is by thread name only.
     */
    public static void showToast (final Activity ctx, final String msg, final int duration){
        if ("main".equals(Thread.currentThread().getName())){
            ToastCustom toastCustom = ToastCustom.makeText(ctx,msg,duration);
            toastCustom.show();
        }
        else
            ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastCustom toastCustom = ToastCustom.makeText(ctx,msg,duration);
                toastCustom.show();
            }
        });
    }

    public static void showToast (final Activity ctx, final String msg){
        showToast(ctx,msg,Toast.LENGTH_SHORT);
    }

    /**
     * An unknown name yields id 0, and getString throws for it. The catch turns that into an empty
     * string, which callers treat as not configured.
     */
    public static String getThirdParty(Activity ctx,String msg){
        String thirdpary="";
        try {
            thirdpary = ctx.getString(XDHelper.getIdentifier(ctx, msg, "string"));
        }catch (Exception e){ }
        return thirdpary;
    }

    public static void setStoreReviewListener(GameCaffSDK.storeReviewListener storeReviewListener) {
        mStoreReviewListener = storeReviewListener;
    }

    /**
     * A null context returns without showing anything. isThird forces the dialog even when
     * Utils.showReviewDialog returns false.
     */
    public static void showReviewAlert(final Context mContext, boolean isThird){
        LogUtil.d("sdk","showReviewAlert");
        if(mContext==null){
            return;
        }
        if(!Utils.showReviewDialog(mContext)&&!isThird){
            return;
        }
        final ReviewDialog mReviewDialog = new ReviewDialog(mContext);
        mReviewDialog.setNoneVisibily(false);
        mReviewDialog.setOnReviewOnClickListener(new ReviewDialog.OnReviewOnClickListener() {
            @Override
            public void onReview() {
            try
            {
                // Targets the Play Store app by package. If no activity handles that intent, the
                // catch opens the store's web page with any viewer instead.
                Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                goMarket.setPackage("com.android.vending");
                mContext.startActivity(goMarket);
            }
            catch (ActivityNotFoundException e) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName());
                Intent goMarket = new Intent(Intent.ACTION_VIEW,uri);
                mContext.startActivity(goMarket);
            }
                // The listener is optional, so each button checks it for null before notifying it.
                if(XDHelper.mStoreReviewListener!=null) {
                    XDHelper.mStoreReviewListener.onClickReview();
                }
                // Review and wait both record 1, while the refuse button records 0.
                Utils.setShowReviewDialogHistotyTime(mContext,1);
                mReviewDialog.dismiss();
            }
        });

        mReviewDialog.setOnWaitOnClickListener(new ReviewDialog.OnWaitOnClickListener() {
            @Override
            public void onWait() {
                if(XDHelper.mStoreReviewListener!=null) {
                    XDHelper.mStoreReviewListener.onClickWait();
                }
                Utils.setShowReviewDialogHistotyTime(mContext,1);
                mReviewDialog.dismiss();
            }
        });

        mReviewDialog.setOnRefuseOnClickListener(new ReviewDialog.OnRefuseOnClickListener() {
            @Override
            public void onRefuse() {
                if(XDHelper.mStoreReviewListener!=null) {
                    XDHelper.mStoreReviewListener.onClickRefuse();
                }
                Utils.setShowReviewDialogHistotyTime(mContext, 0);
                mReviewDialog.dismiss();
            }
        });

        mReviewDialog.show();
    }

}
