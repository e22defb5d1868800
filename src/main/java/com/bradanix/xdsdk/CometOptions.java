/*
 * Holds SDK-wide static state and resolves server hosts. Host getters prefer a non-empty value
 * from XDHelper.getThirdParty under a gamecaff_ key, and otherwise read the app string resource
 * named in capitals. getServiceCenterHost uses only the first source and getUserCenterHost only
 * the second.
 */
package com.bradanix.xdsdk;

import android.app.Activity;

import com.bradanix.GameCaffSDK;

import java.util.Locale;

public class CometOptions {
    public static GameCaffSDK.PaymentListener m_payment_delegete = null;
    /**
     * Set by CometUtility.setLanguage. CometUtility.setDefaultLanguage dereferences it when no
     * language code is stored, so it must be non-null by then.
     */
    public static Locale lang;
    /**
     * Signed as the ver field by CometUtility.getSig(long, String, String), giving for example
     * ver=6.
     */
    public static int version = 6;
    public static GameCaffSDK.SignInDelegete m_signin_delegete = null;

    public static String getHost(Activity ctx) {
        String url = XDHelper.getThirdParty(ctx, "gamecaff_host");
        // An empty override falls through to the resource; a null one would throw here.
        if (url.length() > 0)
            return url;
        return ctx.getResources().getString(XDHelper.getIdentifier(ctx, "HOST", "string"));
    }

    public static String getApi(Activity ctx) {
        return "api";
    }

    public static String getForgetPasswordHost(Activity ctx) {
        String url = XDHelper.getThirdParty(ctx, "gamecaff_forget_password_host");
        if (url.length() > 0)
            return url;
        return ctx.getResources().getString(XDHelper.getIdentifier(ctx, "FORGET_PASSWORD_HOST", "string"));
    }

    public static String getPayHost(Activity ctx) {
        String url = XDHelper.getThirdParty(ctx, "gamecaff_pay_host");
        if (url.length() > 0)
            return url;
        return ctx.getResources().getString(XDHelper.getIdentifier(ctx, "PAY_HOST", "string"));
    }

    public static String getThirdPayHost(Activity ctx) {
        String url = XDHelper.getThirdParty(ctx, "gamecaff_third_pay_host");
        if (url.length() > 0)
            return url;
        return ctx.getResources().getString(XDHelper.getIdentifier(ctx, "THIRD_PAY_HOST", "string"));
    }

    public static String getServiceCenterHost(Activity ctx) {
        return XDHelper.getThirdParty(ctx, "gamecaff_service_center");
    }

    public static String getUserCenterHost(Activity ctx) {
        return ctx.getResources().getString(XDHelper.getIdentifier(ctx, "USER_CENTER_HOST", "string"));
    }
}
