/*
 * Wraps the Facebook SDK behind one shared instance for login, app-event and purchase logging, and
 * photo sharing. doLogin starts a read-permission login and passes the resulting profile to login.
 * The profile comes either at once or, if not loaded yet, from a ProfileTracker. login stores the
 * id and name in SP, then the static islogin flag picks sign-in or guest binding through
 * CometPassport. The callbackManager field is shared by the login and share callbacks, and neither
 * flow finishes unless the host forwards activity results to onActivityResult.
 */
package com.bradanix.xdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.bradanix.GameCaffSDK;
import com.bradanix.xdsdk.utils.LogUtil;
import com.bradanix.xdsdk.utils.SP;
import com.bradanix.xdsdk.utils.Utils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {

    private ProfileTracker profileTracker;

    /**
     * Created on the first model() call and returned by every later one.
     */
    private static FacebookHelper m_obj = null;

    /**
     * One manager serves both login and share callbacks. It is created lazily by doLogin or
     * feedWithImage, or replaced outright by onCreate.
     */
    private CallbackManager callbackManager;
    public static long lastTime = 0;
    /**
     * Read by login to choose between signing in with the Facebook id (true) and binding a guest
     * account (false). me sets it false, and nothing here sets it back to true.
     */
    public static boolean islogin = true; // 是否需要登录
    private static URL m_link;
    private static String m_message;
    private static String m_picture;

    /**
     * Lazy accessor: returns the cached instance, or builds and caches one on the first call.
     */
    public static FacebookHelper model() {
        if (null != m_obj) {
            return m_obj;
        }
        m_obj = new FacebookHelper();
        return m_obj;
    }

    public FacebookHelper() {
    }

    public void doLogin(final Activity ctx) {
        LogUtil.d("sdk","facebook doLogin");
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        // The login result comes back later through onActivityResult, so the callback registered
        // next is in place before it is delivered.
        LoginManager.getInstance().logInWithReadPermissions(ctx, Arrays.asList("public_profile"));

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtil.d("sdk", "facebook login onSuccess");
                Profile user = Profile.getCurrentProfile();
                // Right after login the current profile may not be loaded yet. The tracker waits
                // for the first profile change, passes the new profile to login, then stops so it
                // fires only once.
                if (user == null) {
                    profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                            login(ctx,newProfile);
                            profileTracker.stopTracking();
                        }
                    };
                    profileTracker.startTracking();
                } else {
                    login(ctx,user);
                }


            }

            @Override
            public void onCancel() {
                LogUtil.d("sdk", "Fabcebook login onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.d("sdk", "Fabcebook: " + error.toString());
                // After a failed attempt, any leftover token is dropped so the next login starts
                // from a logged-out state.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }
        });
    }

    /**
     * Asks the Graph API for the current user with the listed fields. Only when the reply contains
     * token_for_business is it saved to SP and login run; a null reply or a missing field ends
     * silently.
     */
    private void getTokenForBusniess(final Activity ctx, AccessToken token, final Profile profile){
        GraphRequest request = GraphRequest.newMeRequest(token,
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object,
                                            GraphResponse response) {
                        if(object==null || !object.has("token_for_business"))
                            return;
                        try {
                            SP.putString(ctx,Constants.FACEBOOK_TOKEN_FOR_BUSINESS,object.getString("token_for_business"));
                            login(ctx,profile);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Always builds a fresh CallbackManager. Callbacks registered on a previous manager stop
     * receiving results once it is replaced.
     */
    public void onCreate(Activity ctx) {
        FacebookSdk.sdkInitialize(ctx);
        callbackManager=CallbackManager.Factory.create();

    }

    /**
     * user must be non-null, since getId is read at once. The stored access token, gender and age
     * are reset to empty or 0, and only the id and name carry real values.
     */
    public void login(Activity ctx,Profile user) {

        String fbId = user.getId();

        LogUtil.d("sdk ", "facebookid:" + user.getId());
        SP.putString(ctx, Constants.FACEBOOK_ID, fbId);
        SP.putString(ctx, Constants.ASSCESS_TOKEN, "");
        LogUtil.d("sdk:login fb user", user.toString());
        SP.putString(ctx, Constants.FB_NAME, user.getName());
        SP.putString(ctx, Constants.FB_GENDER, "");
        SP.putInt(ctx, Constants.FB_AGE, 0);

        if (islogin) { // 来源于请用好友的时候不需要走登录流程
            CometPassport.model().signWithFb(ctx, fbId, "");
        } else {
            // 游客绑定FB
            CometPassport.model().guestbindingwithFB(ctx);
        }

    }

    /**
     * Returns whether the shared manager consumed the result, or false when no manager has been
     * created yet.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (callbackManager != null)
            return callbackManager.onActivityResult(requestCode, resultCode, data);
        return false;
    }

    //游戏注册打点接口
    public void completedRegistration(Context ctx) {
        // The app id comes from SP and defaults to the empty string when nothing was stored.
        AppEventsLogger logger = AppEventsLogger.newLogger(ctx, SP.getString(ctx,Constants.FACKBOOK_APP_ID,""), null);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
    }

    //游戏角色升级打点接口
    public void trackAccount(final Activity ctx, String accountId, Integer userLevel) {
        AppEventsLogger logger =                     AppEventsLogger.newLogger(ctx, SP.getString(ctx,Constants.FACKBOOK_APP_ID,""), null);
        // userLevel is unboxed and logged as the event's numeric value, so a null level throws.
        // accountId is not sent.
        logger.logEvent(AppEventsConstants.EVENT_NAME_LEVEL_ACHIEVED, userLevel);
    }

    //游戏新手引导打点接口
    public void evtCompletedTutorial(Activity ctx) {
        AppEventsLogger logger = AppEventsLogger.newLogger(ctx, SP.getString(ctx,Constants.FACKBOOK_APP_ID,""), null);
        // Logged with a value of 0.0, so the tutorial event carries no meaningful amount.
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, 0.0);
    }

    //游戏自定义成就打点接口
    public void evtUnlockedAchievement(Activity ctx, String achievmentDescription) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, achievmentDescription);
        AppEventsLogger logger = AppEventsLogger.newLogger(ctx, SP.getString(ctx,Constants.FACKBOOK_APP_ID,""), null);
        logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, params);
    }

    public void onChargeSuccess(Context ctx, float price, String currency) {
        // Uses the default logger, without the app id from SP. The float is widened to double
        // first, so 0.99f is logged as 0.9900000095367432. A currency code that is not ISO 4217
        // makes Currency.getInstance throw.
        AppEventsLogger logger = AppEventsLogger.newLogger(ctx);
        logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
    }

    /**
     * Sets islogin false so the coming login binds the guest account. doLogin returns before login
     * completes, so the listener is told true only if a Facebook id was already stored when me was
     * called.
     */
    public void me(Activity ctx, FacebookInviteListener fblistener) {
        islogin = false;

        doLogin(ctx);
        if (SP.getString(ctx, Constants.FACEBOOK_ID, "").length() > 0) {
            fblistener.onFinish(true);
        }
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }


    /**
     * 和服务器无关，
     *
     * @param activity
     */
    public void feedWithImage(final Activity activity, Bitmap image, final GameCaffSDK.feedDelegete delegete) {
        // Sharing goes ahead only if the Facebook app package is reported as installed; otherwise
        // a toast is shown and nothing else happens.
        boolean bInstalled = Utils.isInstalled(activity, "com.facebook.katana");
        if (!bInstalled) {
            LogUtil.d("sdk", "Facebook no installed");
            // The message is looked up by resource name at runtime. If MUST_INSTALL_FB is absent,
            // getIdentifier yields 0 and getString throws outside the try below.
            String alertStr = activity.getString(activity.getApplicationContext().getResources().getIdentifier("MUST_INSTALL_FB", "string", activity.getPackageName()));
            XDHelper.showToast(activity, alertStr);
            return;
        }
        LogUtil.d("sdk", "Facebook share pic");
        if (!FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize(activity);

        try {
            LogUtil.d("sdk", "FacebookHelper-----feedWithImage---- ");
            SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
            final ShareDialog shareDialog = new ShareDialog(activity);

            // The dialog's result also arrives through onActivityResult, so a manager must exist
            // to carry it to the callback.
            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create();
            }

            shareDialog.registerCallback(
                    callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            // The delegate gets true only here; cancel, error and any exception
                            // below all report false.
                            delegete.didFeed(true);
                            LogUtil.d("sdk", "FacebookHelper-----share onSuccess---- ");
                        }

                        @Override
                        public void onCancel() {
                            LogUtil.d("sdk", "FacebookHelper-----share onCancel---- ");
                            delegete.didFeed(false);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            if (error != null)
                                LogUtil.d("sdk", "FacebookHelper-----share onError---- message" + error.toString());
                            else
                                LogUtil.d("sdk", "FacebookHelper-----share onError---- ");

                            delegete.didFeed(false);
                        }

                    });

            // AUTOMATIC lets the SDK pick the presentation mode itself.
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

        } catch (Throwable e) {
            // Any failure while building or showing the dialog still calls the delegate once, with
            // false.
            e.printStackTrace();
            delegete.didFeed(false);
        }
    }


    /**
     * Its onFinish is called only by me, and only with true.
     */
    public interface FacebookInviteListener {
        void onFinish(boolean success);
    }
}
