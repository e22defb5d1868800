/*
 * Sends sign-in, account, level, purchase and achievement events to the TapDB, Facebook and
 * Kochava tracking libraries. Most calls first check that a service's key resolves to a non-empty
 * string resource through XDHelper.getThirdParty, so an app without that resource skips that
 * service. startUp initialises TapDB with the user id and configures the Kochava tracker that the
 * later sendEvent calls use. The other methods keep no state of their own; they read saved profile
 * values from SP, and one writes an achievement flag there.
 */
package com.bradanix.xdsdk;

import android.app.Activity;
import android.content.Context;

import com.kochava.base.Tracker;
import com.bradanix.xdsdk.utils.LogUtil;
import com.bradanix.xdsdk.utils.SP;
import com.xindong.tyrantdb.TyrantdbGameTracker;

public class ThirdParty {
    /**
     * Names of string resources looked up with XDHelper.getThirdParty. In this class only the
     * TapDB, Kochava and Facebook keys are read, and an empty or absent resource turns off the
     * matching integration.
     */
    public static final String CONFIG_PAYMENT="gamecaff_payment";
    public static final String CONFIG_PAYMENT_SANDBOX="gamecaff_payment_sandbox";
    public static final String CONFIG_PAYMENT_PUBKEY="gamecaff_payment_pubkey";
    public static final String CONFIG_FACEBOOK_APP_ID="facebook_app_id";
    public static final String CONFIG_APPSFLYER_ID="gamecaff_appflyer";
    public static final String CONFIG_GOOGLE_TRACKER="ga_trackingId";
    public static final String CONFIG_TYRANTDB_ID="gamecaff_tyrant";
    public static final String CONFIG_KOCHAVA_GUID="gamecaff_kochava_guid";
    public static final String CONFIG_PARTY_ID="gamecaff_party_id";
    public static final String CONFIG_PARTY_KEY="gamecaff_party_key";
    public static final String CONFIG_CUSTOM_DEVICE_ID="custom_device_id";
    public static final String CONFIG_TXWYSDK_HOST="gamecaff_host";
    public static final String CONFIG_TXWYSDK_THIRD_PAY_HOST="gamecaff_third_pay_host";
    public static final String CONFIG_TXWYSDK_PAY_HOST="gamecaff_pay_host";
    public static final String CONFIG_TXWYSDK_USER_CENTER="gamecaff_user_center";
    public static final String CONFIG_TXWYSDK_SERVICE_CENTER="gamecaff_service_center";
    public static final String CONFIG_TXWYSDK_FORGET_PASSWORD_HOST="gamecaff_forget_password_host";

    private static final String TAG="SDK: ThirdParty";
    /**
     * fuid is handed to TapDB as the user identifier at init. Kochava is given the application
     * context, which outlives the calling activity.
     */
    public static void startUp(Activity ctx, String fuid){
        String tyrantID= XDHelper.getThirdParty(ctx,CONFIG_TYRANTDB_ID);
        if(tyrantID.length()>0) {
        LogUtil.d(TAG,"初始化TapDB");
            // The host is set before init, so the tracker starts with that endpoint.
            TyrantdbGameTracker.setHost("https://e-sg.tapdb.net/");
            TyrantdbGameTracker.init(ctx,tyrantID,fuid,null,false);
        }

        String kochavaGuid=XDHelper.getThirdParty(ctx,CONFIG_KOCHAVA_GUID);
        if(kochavaGuid.length()>0){
        LogUtil.d(TAG,"初始化Kochava");
            Tracker.configure(
                    new Tracker.Configuration(ctx.getApplicationContext())
                            .setAppGuid(kochavaGuid)
                            );
        }
    }

    public static void didSignIn(Activity ctx){
        String tyrantID= XDHelper.getThirdParty(ctx,CONFIG_TYRANTDB_ID);
        if(tyrantID.length()>0) {
            // Facebook profile data counts as complete only when name and gender are non-empty and
            // age is non-zero. If any of them is missing, the user is reported with unknown sex,
            // age 0 and the account username instead of the Facebook name.
            if(SP.getString(ctx, Constants.FB_NAME, "").length()<=0
                    ||SP.getString(ctx, Constants.FB_GENDER, "").length()<=0
                    ||SP.getInt(ctx,Constants.FB_AGE, 0)==0){
                // The numeric UID is sent as text, so a missing UID becomes "0".
                TyrantdbGameTracker.setUser(SP.getInt(ctx,Constants.UID,0)+"", TyrantdbGameTracker.TGTUserType.TGTTypeRegistered
                        , TyrantdbGameTracker.TGTUserSex.TGTSexUnknown,0, SP.getString(ctx,Constants.USERNAME,""));
            }
            else {
                // Any stored gender other than exactly "male" is reported as female, for example
                // "Male" or "other".
                if (SP.getString(ctx, Constants.FB_GENDER, "").equals("male")) {
                    TyrantdbGameTracker.setUser( SP.getInt(ctx,Constants.UID,0) + "", TyrantdbGameTracker.TGTUserType.TGTTypeRegistered
                            , TyrantdbGameTracker.TGTUserSex.TGTSexMale, SP.getInt(ctx,Constants.FB_AGE, 0), SP.getString(ctx, Constants.FB_NAME, ""));
                } else {
                    TyrantdbGameTracker.setUser(SP.getInt(ctx,Constants.UID,0) + "", TyrantdbGameTracker.TGTUserType.TGTTypeRegistered
                            , TyrantdbGameTracker.TGTUserSex.TGTSexFemale, SP.getInt(ctx,Constants.FB_AGE, 0), SP.getString(ctx, Constants.FB_NAME, ""));
                }
            }
        }

        if(!XDHelper.getThirdParty(ctx, CONFIG_FACEBOOK_APP_ID).isEmpty()){
            FacebookHelper.model().completedRegistration(ctx);
        }

        String kochavaGuid=XDHelper.getThirdParty(ctx,CONFIG_KOCHAVA_GUID);
        if(kochavaGuid.length()>0){
            // Kochava event type 8: registration complete
            Tracker.sendEvent(new Tracker.Event(8));
        }
    }

    /**
     * Pushes the server id and level to TapDB and Facebook. Kochava gets the level as decimal
     * text, so level 12 is sent as "12".
     */
    public static void trackAccount(Activity ctx,String svrid,Integer level){
        String tyrantID= XDHelper.getThirdParty(ctx,CONFIG_TYRANTDB_ID);
        if(tyrantID.length()>0) {
            TyrantdbGameTracker.setServer(svrid);
            TyrantdbGameTracker.setLevel(level);
        }
        if(!XDHelper.getThirdParty(ctx,CONFIG_FACEBOOK_APP_ID).isEmpty()){
            FacebookHelper.model().trackAccount(ctx,svrid,level);
        }

        String kochavaGuid=XDHelper.getThirdParty(ctx,CONFIG_KOCHAVA_GUID);
        if(kochavaGuid.length()>0){
            // Kochava event type 5: level complete
            Tracker.sendEvent(
                    new Tracker.Event(5).
                            setLevel(String.format("%d",level)));
        }

        LogUtil.d("SDK",String.format("trackAccount(%s, %d)",svrid,level));
    }

    static void willPayment(Context context,String productID){

    }
    /**
     * TapDB receives the price multiplied by 100 and rounded, so 4.99 becomes 499. Facebook and
     * Kochava get the float price and the currency code unchanged.
     */
    public static void paymentSuccess(Activity ctx,String productID,float price,String orderid,String cur){
        String tyrantID= XDHelper.getThirdParty(ctx,CONFIG_TYRANTDB_ID);
        if(tyrantID.length()>0) {
            TyrantdbGameTracker.onChargeOnlySuccess(orderid, productID, Math.round(price*100f), cur, 0L, "");
        }
        if(!XDHelper.getThirdParty(ctx,CONFIG_FACEBOOK_APP_ID).isEmpty()) {
            FacebookHelper.model().onChargeSuccess(ctx, price, cur);
        }

        String kochavaGuid=XDHelper.getThirdParty(ctx,CONFIG_KOCHAVA_GUID);
        if(kochavaGuid.length()>0){
            // Kochava event type 6: purchase
            Tracker.sendEvent(
                    new Tracker.Event(6).
                            setPrice(price).
                            setCurrency(cur).
                            setName(productID));
        }
    }
    /**
     * Stores 1 under ROLE_ACHIEVEMENT in SP before any event is sent.
     */
    public static void eventUnlockedAchievement(Activity ctx){
        SP.putInt(ctx,Constants.ROLE_ACHIEVEMENT,1);

        FacebookHelper.model().evtUnlockedAchievement(ctx,"evtUnlockedAchievement");
        String kochavaGuid=XDHelper.getThirdParty(ctx,CONFIG_KOCHAVA_GUID);
        if(kochavaGuid.length()>0){
            // Kochava event type 1: achievement
            Tracker.sendEvent(new Tracker.Event(1));
        }
    }
}
