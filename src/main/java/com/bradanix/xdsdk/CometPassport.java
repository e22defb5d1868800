/*
 * Signs players in against a remote passport service and keeps the session in shared preferences
 * through SP. setAppInfo has to run first. It stores the app id, key, fuid and device id, then
 * starts a worker thread that fetches the advertising ID and calls init to load update and payment
 * settings. Each sign-in path (stored token, email, registration, guest, Google, Facebook) builds
 * a form body on a worker thread, lets CometUtility.setPost extend it, appends a sig made with the
 * stored app key, posts it, and hands the JSON reply to processSignin on the UI thread.
 * processSignin checks a double-MD5 signature, saves the account through saveSP, and finishes
 * through alertDialog and loginCallback, which calls the delegate that showSignIn stored in
 * CometOptions.
 */
package com.bradanix.xdsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.bradanix.GCUserInfo;
import com.bradanix.GameCaffSDK;
import com.bradanix.MainActivity;
import com.bradanix.xdsdk.fragment.WebViewsShow;
import com.bradanix.xdsdk.pull.JobSchedulerManager;
import com.bradanix.xdsdk.utils.LogUtil;
import com.bradanix.xdsdk.utils.SP;
import com.bradanix.xdsdk.wight.CustomProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CometPassport {

    /**
     * Only written to the log by setAppInfo; the ver field sent in requests comes from
     * CometOptions.version instead.
     */
    public static String SDK_Ver = "2018-6-19 12:00:00"; //SDK 修改日期

    private static final String TAG = "SDK CometPassport";
    /**
     * The worker-thread callbacks below call processSignin through this field, not through the
     * instance that started them. Sign-in calls must therefore go through an instance after
     * model() has run, or this field is still null.
     */
    private static CometPassport m_obj = null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static CometPassport model() {
        if (m_obj != null) {
            return m_obj;
        }

        m_obj = new CometPassport();
        return m_obj;
    }

    /**
     * Set by setAppInfo and showSignIn. loginSuccess reads the store-review flag and shows the
     * review alert on this activity, because the activity it is given is finished at that point.
     */
    private Activity mBaseAct;

    /**
     * Public, so extra instances can be created, but callbacks started by any instance still
     * report to the one held in m_obj.
     */
    public CometPassport() {
        super();
    }

    // 設定SDK初始資料
    public void setAppInfo(final Activity ctx, String appId, String AppKey, String fuid) {
        // Must run before any sign-in. It saves the app credentials, settles the language, resets
        // the signed-in flag and starts a thread that fetches the advertising ID and then calls
        // init. The rest of setup continues on the calling thread without waiting for that thread.
        LogUtil.d(TAG, "sdk date:" + SDK_Ver);
        LogUtil.d(TAG, "sdk appid:" + appId);

        mBaseAct = ctx;
        // 保存app初始化資料
        saveInit(ctx, appId, AppKey, fuid);

        // An empty stored language means first use, so CometOptions.lang defaults to Traditional
        // Chinese. setDefaultLanguage then runs in both cases.
        String default_language = SP.getString(ctx, Constants.LANGUAGE, "");
        if (default_language.isEmpty()) {
            CometOptions.lang = Locale.TRADITIONAL_CHINESE;
        }
        CometUtility.setDefaultLanguage(ctx);

        // Overwrites the Facebook app id that saveInit just stored from the string resource,
        // replacing it with the third-party config value.
        SP.putString(ctx, Constants.FACKBOOK_APP_ID, XDHelper.getThirdParty(ctx, "facebook_app_id"));

        // Cleared on every start, so getPassportInfo returns null after a restart until
        // loginCallback sets this flag again, even if a uid is still stored.
        SP.putBoolean(ctx, Constants.IS_SIGN, false);
        LogUtil.d(TAG, "IS_SIGN_SET:" + SP.getBoolean(ctx, Constants.IS_SIGN, false));

        final Context context = ctx;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The advertising ID is fetched only while none is stored. After one non-empty
                    // ID is saved, later launches skip the Play services call entirely.
                    String advertisingId = SP.getString(ctx, Constants.ADVERTISING_ID, "");
                    if (advertisingId.isEmpty()) {
                        // getAdvertisingIdInfo blocks and may not be called on the main thread,
                        // which is why this lookup sits inside the worker thread.
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                        if (adInfo != null) {
                            LogUtil.d(TAG, "adInfo.getId(): " + adInfo.getId());
                            SP.putString(ctx, Constants.ADVERTISING_ID, adInfo.getId());
                        } else {
                            LogUtil.e(TAG, "Warning：AdvertisingIdClient.Info getId is null !!!!!!");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Google Play services is not available entirely.
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }

                // init posts to the server synchronously, so it has to run here on the worker
                // thread. It runs after the advertising-ID attempt whether or not that attempt
                // succeeded.
                CometPassport.this.init(ctx);
            }
        })).start();

        LogUtil.d(TAG, "Facebook Hash Key:" + CometUtility.getHashKey(ctx));
        // Facebook setup, third-party startup and job scheduling run on the calling thread, so
        // they may finish before init has received its reply.
        FacebookHelper.model().onCreate(ctx);
        ThirdParty.startUp(ctx, fuid);

        try {
            // The background job is built only on Android 5.0 (API 21) and later. Any exception is
            // swallowed so the remaining setup still runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobSchedulerManager.getInstance(ctx).buildJob();
            }
        } catch (Exception e) {
        }

        // Runs after saveInit has already stored DeviceHelper's device id; this custom id is
        // stored separately by its helper.
        CustomDeviceIdHelper.saveCustomDeviceId(ctx);

        LogUtil.d(TAG, "setAppInfo over");
    }

    // 背景重新連線
    public void autoSignin(final Activity ctx, final String inType) {

        // Signs in again silently with the stored uid and token through the auth endpoint. The
        // dialog is created on the calling thread and dismissed in the UI callback. The reply goes
        // through processSignin tagged with the caller's inType, so a retry code can repeat the
        // same kind of login.
        final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx,
                ctx.getString(getIdentifier(ctx, "MSG_LOADING", "string")));
        if (!mDialog.isShowing()) {
            mDialog.show();
        }

        new Thread() {
            @Override
            public void run() {
                // With nothing stored, uid 0 and an empty token are sent as-is; nothing here
                // blocks the request.
                int uid = SP.getInt(ctx, Constants.UID, 0);
                final String token = SP.getString(ctx, Constants.TOKEN, "");
                final String m_appKey = SP.getString(ctx, Constants.APPKEY, "");
                String m_appid = SP.getString(ctx, Constants.APPID, "");
                String m_fuid = SP.getString(ctx, Constants.FUID, "");
                String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
                // Unix seconds. The same value is passed to processSignin, which makes it the
                // first part of the signed string, so it must be the timestamp that was actually
                // sent.
                final long timestamp = System.currentTimeMillis() / 1000;
                // Locale.CHINESE only fixes how numbers are printed; uid is an int printed through
                // %s. Only fuid, device id and language are URL-encoded, while appid and token are
                // inserted as they are stored.
                String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&uid=%s&token=%s&fuid=%s&device_id=%s&binding=%s&l=%s",
                        m_appid, CometOptions.version, timestamp, uid, token, CometUtility.urlencode(m_fuid), CometUtility.urlencode(dev_id), "1",
                        CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));
                // setPost may add fields, so the signature is computed on its output. Appending
                // sig afterwards keeps the sig field out of its own input.
                post = CometUtility.setPost(ctx, post);
                String sig = CometUtility.getSig(post, m_appKey);
                post += "&sig=" + sig;

                String url = String.format(Locale.CHINESE, "https://%s/%s/auth", CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                final JSONObject json = HttpHelper.post(url, post, ctx);

                LogUtil.d_permission(TAG, url);
                // The dialog and any toasts or alerts from processSignin touch views, so the reply
                // is handled on the UI thread.
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CometPassport.this.dismissDialog(mDialog);

                        CometPassport.m_obj.processSignin(ctx, json, timestamp, inType, "");
                    }
                });

            }
        }.start();

    }

    /**
     * Repeats a login of the given type using stored credentials; processSignin calls it when the
     * server returns 8898. An inType that matches no case does nothing.
     */
    public void autoSigninAgain(final Activity ctx, final String inType) {

        switch (inType) {
            case "guest":
                model().signWithGuest(ctx);
                return;
            case "google":
                // Only the stored email is passed along; signWithGoogle reads the stored Google id
                // itself.
                String mEmail = SP.getString(ctx, Constants.EMAIL, "");
                model().signWithGoogle(ctx, mEmail);
                return;
            case "facebook":
                String id = SP.getString(ctx, Constants.FACEBOOK_ID, "");
                // The Facebook retry sends the stored Facebook id with an empty access token.
                model().signWithFb(ctx, id, "");
                return;
            case "txwy":
                // 加入txwy 密碼驗證
                if (CometUtility.verifyPassword(ctx)) {
                    String username = SP.getString(ctx, Constants.LOGIN_UNAME, "");
                    String password = SP.getString(ctx, Constants.LOGIN_PASSWORD_TEXT, "");
                    // A stored password shorter than 32 characters is treated as plain text and
                    // hashed as md5(appid + password); for example appid "10" and password "abc"
                    // hash "10abc". A value of 32 or more characters, the length of an MD5 hex
                    // digest, is sent unchanged.
                    if (!TextUtils.isEmpty(password) && password.length() < 32) {
                        String appid = SP.getString(ctx, Constants.APPID, "");
                        // Without a stored appid the hash cannot be formed, so the retry is
                        // abandoned without a request.
                        if (TextUtils.isEmpty(appid)) return;
                        password = CometUtility.md5(appid + password);
                    }
                    // The login is sent only when both username and password are non-empty after
                    // hashing.
                    if (!(TextUtils.isEmpty(username) || TextUtils.isEmpty(password))) {
                        model().signIn(ctx, username, password, "", 0);
                    }


                }
        }
    }

    /**
     * Renders the activity's root view from its drawing cache and writes a PNG named with the
     * current milliseconds into the app's internal files directory. It returns the file URI as a
     * string. The URI is set before writing, so only a failure in createNewFile leaves it null.
     */
    private static String screenshot(Activity activity) {
        View view = activity.getWindow().getDecorView().findViewById(android.R.id.content)
                .getRootView();
        view.setDrawingCacheEnabled(true);
        // The cache has to be built before getDrawingCache returns a bitmap; without it the call
        // could return null.
        view.buildDrawingCache(true);
        Bitmap screenshot = view.getDrawingCache(true);
        String filename = "screenshot" + System.currentTimeMillis() + ".png";
        String fileUri = null;
        try {
            File f = new File(activity.getFilesDir(), filename);
            f.createNewFile();
            fileUri = f.toURI().toString();
            OutputStream outStream = new FileOutputStream(f);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Turning the cache off afterwards lets the view release the cached bitmap.
        view.setDrawingCacheEnabled(false);

        return fileUri;
    }

    // 顯示登入視窗
    public void showSignIn(Activity ctx, GameCaffSDK.SignInDelegete delegete, final boolean reviewMode) {

        // Stores the delegate in CometOptions so loginCallback can reach it later. It then either
        // reuses a recent session without any request or opens MainActivity for a fresh login.
        mBaseAct = ctx;

        // 1.是否要回傳資料
        String sid = SP.getString(ctx, Constants.SID, "");
        String msg = SP.getString(ctx, Constants.LOGIN_MSG, "");
        CometOptions.m_signin_delegete = delegete;

        LogUtil.d(TAG, "sdk IS_SIGN_SHOW:" + SP.getBoolean(ctx, Constants.IS_SIGN, false));

        // A stored sid counts as still valid when its saved TIMESTAMP is at most 84600 seconds
        // old. For example, a saved time of 1000 and a current time of 50000 give 49000, so the
        // saved login message is shown and loginCallback fires directly. The saved time defaults
        // to 100 when it is missing.
        if (!TextUtils.isEmpty(sid)) {
            Long nowData = System.currentTimeMillis() / 1000;
            Long spaceData = nowData - SP.getLong(ctx, Constants.TIMESTAMP, 100L);

            if (spaceData <= 84600) {
                XDHelper.showToast(ctx, msg);
                model().loginCallback(ctx);
                return;
            }
        }

        // Request code 1 identifies the login screen's result. The autologin and reviewMode extras
        // are read by MainActivity.
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("autologin", "true");
        intent.putExtra("reviewMode", reviewMode);
        ctx.startActivityForResult(intent, 1);
    }

    // 電子郵件登入
    public void signIn(final Activity ctx, final String username, final String password,
                       final String captcha, final int captcha_identifier) {

        // Email login. The dialog is shown without checking isShowing. The reply is tagged "txwy",
        // which makes saveSP record the login name and the derived password field.
        final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx,
                ctx.getString(getIdentifier(ctx, "MSG_LOADING", "string")));
        mDialog.show();

        new Thread() {
            @Override
            public void run() {
                final String m_appKey = SP.getString(ctx, Constants.APPKEY, "");
                String m_appid = SP.getString(ctx, Constants.APPID, "");
                String m_fuid = SP.getString(ctx, Constants.FUID, "");
                String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
                final long timestamp = System.currentTimeMillis() / 1000;

                // A leading '@' is removed before encoding, so "@alice" is sent as "alice"; an '@'
                // anywhere else, as in an email address, is kept. The password is encoded as
                // passed, which for autoSigninAgain is already the hashed form.
                String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&binding=%s&l=%s",
                        m_appid, CometOptions.version, timestamp,
                        CometUtility.urlencode(username.indexOf("@") == 0 ? username.substring(1, username.length()) : username),
                        CometUtility.urlencode(password),
                        CometUtility.urlencode(m_fuid), CometUtility.urlencode(dev_id),
                        "1", CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));

                post = CometUtility.setPost(ctx, post);

                String sig = CometUtility.getSig(post, m_appKey);
                post += "&sig=" + sig;

                // Same body and signing as the other endpoints; only the path segment differs.
                String url = String.format(Locale.CHINESE, "https://%s/%s/signin", CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                final JSONObject json = HttpHelper.post(url, post, ctx);

                LogUtil.d_permission(TAG, url);
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CometPassport.this.dismissDialog(mDialog);

                        CometPassport.m_obj.processSignin(ctx, json, timestamp, "txwy", "");
                    }
                });

            }
        }.start();
    }

    // 電子郵件註冊
    public void registSubmit(final Activity ctx, final String username,
                             final String password, String confirm) {

        // Registration sends exactly the body signIn builds, but to the reg endpoint. The confirm
        // argument is not read here. The reply is handled as a "txwy" login, so ret 0 signs the
        // new account straight in.
        final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx,
                ctx.getString(getIdentifier(ctx, "MSG_LOADING", "string")));
        mDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String m_appKey = SP.getString(ctx, Constants.APPKEY, "");
                String m_appid = SP.getString(ctx, Constants.APPID, "");
                String m_fuid = SP.getString(ctx, Constants.FUID, "");
                String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
                final long timestamp = System.currentTimeMillis() / 1000;

                String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&binding=%s&l=%s",
                        m_appid, CometOptions.version, timestamp,
                        CometUtility.urlencode(username.indexOf("@") == 0 ? username.substring(1, username.length()) : username),
                        CometUtility.urlencode(password), CometUtility.urlencode(m_fuid),
                        CometUtility.urlencode(dev_id), "1",
                        CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));

                post = CometUtility.setPost(ctx, post);

                String sig = CometUtility.getSig(post, m_appKey);
                post += "&sig=" + sig;

                String url = String.format(Locale.CHINESE, "https://%s/%s/reg", CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                final JSONObject json = HttpHelper.post(url, post, ctx);

                LogUtil.d_permission(TAG, url);
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CometPassport.this.dismissDialog(mDialog);

                        CometPassport.m_obj.processSignin(ctx, json, timestamp, "txwy", "");
                    }
                });

            }
        }).start();
    }

    // 遊客登入
    public void signWithGuest(final Activity ctx) {

        final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx,
                ctx.getString(getIdentifier(ctx, "MSG_LOADING", "string")));
        mDialog.show();

        // These values are read on the calling thread when the method is called; uid is read
        // later, inside the worker.
        final String appid = SP.getString(ctx, Constants.APPID, "");
        final String fuid = SP.getString(ctx, Constants.FUID, "");
        final String device_id = SP.getString(ctx, Constants.DEVICEID, "");

        new Thread() {
            @Override
            public void run() {
                final long timestamp = System.currentTimeMillis() / 1000;
                // Sent with %d, and 0 when no account is stored.
                int uid = SP.getInt(ctx, Constants.UID, 0);

                String post = String.format(Locale.CHINESE,
                        "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&uid=%d&l=%s",
                        appid, CometOptions.version, timestamp, CometUtility.urlencode(fuid), CometUtility.urlencode(device_id), uid, CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));

                String url;
                // The guest2 endpoint is chosen only when the third-party config value
                // custom_device_id is exactly "true". Empty or any other text selects guest.
                String useCustomDeviceId = XDHelper.getThirdParty(ctx, "custom_device_id");
                if (TextUtils.isEmpty(useCustomDeviceId) == false && TextUtils.equals(useCustomDeviceId, "true")) {
                    url = String.format(Locale.CHINESE, "https://%s/%s/guest2", CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                } else {
                    url = String.format(Locale.CHINESE, "https://%s/%s/guest", CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                }

                // setPost runs after the endpoint is chosen but before signing, so the extra
                // fields are covered by sig.
                post = CometUtility.setPost(ctx, post);
                String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
                post += "&sig=" + sig;

                final JSONObject json = HttpHelper.post(url, post, ctx);
                // Logs the full signed body and the reply; the reply's toString runs here, before
                // the UI callback.
                LogUtil.d_permission(TAG, String.format("%s?%s\r\n%s", url, post, json.toString()));

                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CometPassport.this.dismissDialog(mDialog);
                        CometPassport.m_obj.processSignin(ctx, json, timestamp, "guest", "");
                    }
                });

            }
        }.start();
    }

    // google登入
    public void signWithGoogle(final Activity ctx, final String mEmail) {
        // Unlike the other sign-in methods, no loading dialog is created or dismissed here. The
        // stored Google open id is sent as id. mEmail is not sent; it goes only to processSignin,
        // where saveSP stores it as EMAIL.
        final String googleId = SP.getString(ctx, Constants.GOOGLE_OPENID, "");
        final String appid = SP.getString(ctx, Constants.APPID, "");
        final String fuid = SP.getString(ctx, Constants.FUID, "");
        final String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
        final String is_guest = SP.getString(ctx, Constants.LOGIN_TYPE, "");
        (new Thread(new Runnable() {
            @Override
            public void run() {
                long timestamp = System.currentTimeMillis() / 1000;
                // The id, appid and isguest values, the last being the stored LOGIN_TYPE text, are
                // inserted without URL encoding.
                String post = String.format(Locale.CHINESE,
                        "id=%s&appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&binding=%s&l=%s&isguest=%s",
                        googleId, appid, CometOptions.version, timestamp, CometUtility.urlencode(fuid), CometUtility.urlencode(dev_id),
                        "1", CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")), is_guest);

                post = CometUtility.setPost(ctx, post);
                String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
                post += "&sig=" + sig;

                // The template comes from GoogleHelper.getGoogleApi and is filled with host then
                // API path. Extra format arguments are ignored, but a template with more than two
                // placeholders makes String.format throw.
                String url = String.format(Locale.CHINESE, GoogleHelper.getGoogleApi(ctx), CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                final JSONObject json = HttpHelper.post(url, post, ctx);
                LogUtil.d_permission(TAG, String.format("%s%s\r\n%s", url, post, json.toString()));
                // Copied into a final local because the anonymous Runnable can only capture final
                // values.
                final long m_timestamp = timestamp;
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CometPassport.m_obj.processSignin(ctx, json, m_timestamp, "google", mEmail);
                    }
                });
            }
        })).start();
    }

    // Facebook登入
    public void signWithFb(final Activity ctx, final String id, final String accesstoken) {

        final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx,
                ctx.getString(getIdentifier(ctx, "MSG_LOADING", "string")));
        mDialog.show();

        // Reads the value setAppInfo stored from the third-party config, not the resource value
        // saveInit wrote first.
        final String m_fackbook_app_id = SP.getString(ctx,
                Constants.FACKBOOK_APP_ID, "");
        final String appid = SP.getString(ctx, Constants.APPID, "");
        final String fuid = SP.getString(ctx, Constants.FUID, "");
        final String device_id = SP.getString(ctx, Constants.DEVICEID, "");

        (new Thread(new Runnable() {
            @Override
            public void run() {
                long timestamp = System.currentTimeMillis() / 1000;
                // fbid and fbappid go in unencoded; the access token, fuid, device id and language
                // are encoded.
                String post = String.format(
                        Locale.CHINESE,
                        "appid=%s&ver=%d&time=%d&fbid=%s&fuid=%s&device_id=%s&binding=%s&accesstoken=%s&fbappid=%s&l=%s",
                        appid, CometOptions.version, timestamp, id, CometUtility.urlencode(fuid),
                        CometUtility.urlencode(device_id), "1", CometUtility.urlencode(accesstoken),
                        m_fackbook_app_id, CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));

                post = CometUtility.setPost(ctx, post);
                String sig = CometUtility.getSig(post,
                        SP.getString(ctx, Constants.APPKEY, ""));
                post += "&sig=" + sig;

                String url = String.format(Locale.CHINESE, "https://%s/%s/fb", CometOptions.getHost(ctx),
                        CometOptions.getApi(ctx));
                final JSONObject json = HttpHelper.post(url, post, ctx);
                LogUtil.d_permission(TAG, url);
                final long m_timestamp = timestamp;
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CometPassport.this.dismissDialog(mDialog);
                        // The Facebook id is passed as third_id, so saveSP stores it as
                        // FACEBOOK_ID, which autoSigninAgain later reuses for a retry.
                        CometPassport.m_obj.processSignin(ctx, json, m_timestamp, "facebook", id);
                    }
                });
            }
        })).start();
    }

    // 綁定
    public static void guestbinding(final Activity ctx, String thirdparty) {
        // Binds the current guest account to a third-party login. "google" starts GoogleHelper's
        // email lookup. "facebook" first loads the Facebook profile and posts the binding only if
        // that succeeds. Any other value does nothing.
        LogUtil.d(TAG, "sdk:guestbinding" + thirdparty);
        if (thirdparty.equals("google")) {

            GoogleHelper.geteEmail(ctx);

        } else if (thirdparty.equals("facebook")) {

            // 要先確認是否有facebook的資料才可執行這句Facebook
            FacebookHelper.model().me(ctx, new FacebookHelper.FacebookInviteListener() {
                @Override
                public void onFinish(boolean success) {
                    if (success)
                        CometPassport.model().guestbindingwithFB(ctx);

                }
            });
        }
    }

    // Google 綁定
    public void guestbindingwithGoogle(final Activity ctx, final String email) {

        // Binds the stored guest uid to the stored Google id. Unlike sign-in, the device id is
        // read fresh from DeviceHelper inside the worker. The only result is a toast of the
        // server's msg; nothing is stored.
        final String m_appid = SP.getString(ctx, Constants.APPID, "");
        final String googleId = SP.getString(ctx, Constants.GOOGLE_OPENID, "");
        final String m_fuid = SP.getString(ctx, Constants.FUID, "");
        final int m_uid = SP.getInt(ctx, Constants.UID, 0);
        final int ver = CometOptions.version;

        new Thread() {
            @Override
            public void run() {
                final long timestamp = System.currentTimeMillis() / 1000;
                String dev_id = DeviceHelper.getDeviceID(ctx);

                // fuid is inserted without encoding here, while the device id and email are
                // encoded; googleId + "" turns a stored value into text.
                String post = String
                        .format(Locale.CHINESE,
                                "appid=%s&ver=%d&time=%d&openid=%s&uid=%s&fuid=%s&device_id=%s&email=%s",
                                m_appid, ver, timestamp, googleId + "", m_uid, m_fuid,
                                CometUtility.urlencode(dev_id), CometUtility.urlencode(email));

                post = CometUtility.setPost(ctx, post);
                String sig = CometUtility.getSig(post,
                        SP.getString(ctx, Constants.APPKEY, ""));
                post += "&sig=" + sig;

                String url = String.format(Locale.CHINESE, "https://%s/%s/guestbindgoogle2",
                        CometOptions.getHost(ctx), CometOptions.getApi(ctx));
                LogUtil.d_permission(TAG, "guestbindgoogle:" + url + "?" + post);
                final JSONObject json = HttpHelper.post(url, post, ctx);

                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A reply without msg throws JSONException, which is only logged, so
                            // the user sees nothing.
                            String msg = json.getString("msg");
                            XDHelper.showToast(ctx, msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();

    }

    // Facebook 綁定
    public void guestbindingwithFB(final Activity ctx) {

        // Same flow as the Google binding, but it sends the stored Facebook id as fid to the
        // guestbinding endpoint, and the reply is only toasted.
        final String m_appid = SP.getString(ctx, Constants.APPID, "");
        final String m_facebook_id = SP.getString(ctx, Constants.FACEBOOK_ID, "");
        final String m_fuid = SP.getString(ctx, Constants.FUID, "");
        final int m_uid = SP.getInt(ctx, Constants.UID, 0);
        final int ver = CometOptions.version;

        new Thread() {
            @Override
            public void run() {
                final long timestamp = System.currentTimeMillis() / 1000;
                String dev_id = DeviceHelper.getDeviceID(ctx);

                String post = String.format(Locale.CHINESE,
                        "appid=%s&ver=%d&time=%d&fid=%s&uid=%s&fuid=%s&device_id=%s", m_appid, ver, timestamp,
                        m_facebook_id + "", m_uid, m_fuid,
                        CometUtility.urlencode(dev_id));

                post = CometUtility.setPost(ctx, post);
                String sig = CometUtility.getSig(post,
                        SP.getString(ctx, Constants.APPKEY, ""));
                post += "&sig=" + sig;

                String url = String.format(Locale.CHINESE, "https://%s/%s/guestbinding", CometOptions.getHost(ctx),
                        CometOptions.getApi(ctx));
                LogUtil.d_permission(TAG, "guestbindingwithFB:" + url + "?" + post);
                final JSONObject json = HttpHelper.post(url, post, ctx);

                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String msg = json.getString("msg");
                            XDHelper.showToast(ctx, msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    // 開啟常見問題視窗
    public void bugReport(FragmentActivity ctx, String svrId, String nickname, String version) {

        // Opens the service-center page in a web view on the calling thread. The sig from
        // getBugReportSig covers svrId, nickname, timestamp, appid, uid and uname, and the same
        // values appear in the query so the page can check them.
        final long timestamp = System.currentTimeMillis() / 1000;
        String appid = SP.getString(ctx, Constants.APPID, "");
        String uid = SP.getInt(ctx, Constants.UID, 0) + "";
        String uname = SP.getString(ctx, Constants.USERNAME, "");
        SP.getString(ctx, Constants.FUID, "");
        String language = SP.getString(ctx, Constants.LANGUAGE, "");

        String sig = CometUtility.getBugReportSig(ctx, svrId, nickname,
                timestamp, appid, uid, uname);
        String url = CometOptions.getServiceCenterHost(ctx);
        // Only uname, nickname and sig are URL-encoded. appid, svrId, uid and language are
        // appended as stored.
        url = String
                .format(Locale.CHINESE,
                        "%s?appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&time=%d&l=%s",
                        url, appid, svrId, uid,
                        CometUtility.urlencode(uname), CometUtility.urlencode(nickname),
                        CometUtility.urlencode(sig), timestamp, language);

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        CometUtility.webView(ctx, bundle);
    }

    // 開啟會員資料視窗
    public void userCenter(FragmentActivity ctx, String svrId, String nickname,
                           String version) {

        // Saves svrId as SERVER_ID. It then builds a member-center URL that carries the same
        // signature as bugReport, plus device details and platform ids, and calls webView from a
        // new thread.
        SP.putString(ctx, Constants.SERVER_ID, svrId);

        final long timestamp = System.currentTimeMillis() / 1000;
        String appid = SP.getString(ctx, Constants.APPID, "");
        String uid = SP.getInt(ctx, Constants.UID, 0) + "";
        String uname = SP.getString(ctx, Constants.USERNAME, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String language = SP.getString(ctx, Constants.LANGUAGE, "");
        String xd_uname = SP.getString(ctx, Constants.XD_UNAME, "");
        String xd_uid = SP.getInt(ctx, Constants.XD_UID, 0) + "";

        String sig = CometUtility.getBugReportSig(ctx, svrId, nickname,
                timestamp, appid, uid, uname);

        String platform_uid = SP.getString(ctx,
                Constants.WEGAMES_PLATFORM_UID, "");
        String platform_uname = SP.getString(ctx,
                Constants.WEGAMES_PLATFORM_USERNAME, "");
        String appver = String.format(Locale.CHINESE, "%s", CometUtility.getVersion(ctx));
        String buildnumber = String.format(Locale.CHINESE, "%s", CometUtility.getVersionCode(ctx));

        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size as width_height in pixels, for example "1080_1920".
        String fbl = String.format(Locale.CHINESE, "%d_%d", dm.widthPixels, dm.heightPixels);
        // Device model, release and codename, for example "Pixel 8.0.0(REL)".
        String os = String.format(Locale.CHINESE, "%s %s(%s)", android.os.Build.MODEL,
                android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.CODENAME);
        String cpu = String.format(Locale.CHINESE, "%s", android.os.Build.CPU_ABI);
        ActivityManager am = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        int mem = 0;

        // System language and country joined by an underscore, for example "en_US".
        Locale locale = ctx.getResources().getConfiguration().locale;
        String sysln = locale.getLanguage() + "_" + locale.getCountry();

        String info = "";
        // The device fields are joined with '|' and URL-encoded here, so '|' becomes %7C. The
        // result passes through CometUtility.urlencode again when it is put into the URL.
        try {
            info = URLEncoder
                    .encode(String
                            .format(Locale.CHINESE,
                                    "system=ANDROID|fbl=%s|deviceID=%s|fuid=%s|os=%s|cpu=%s|mem=%s|ver=%s|sysln=%s",
                                    fbl, DeviceHelper.getDeviceID(ctx), fuid, os,
                                    cpu, mem, version, sysln),
                            "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        final String m_info = info;

        (new Thread() {
            @Override
            public void run() {

                // Uses the http scheme with the user-center host, unlike the https sign-in
                // endpoints. xd_uname, xd_uid and the platform fields come from values saveSP and
                // init stored.
                String url = String
                        .format(Locale.CHINESE,
                                "http://%s?appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&time=%d&i=%s&l=%s&xd_uname=%s&xd_uid=%s&platform_uid=%s&platform_uname=%s&appver=%s&buildnumber=%s",
                                CometOptions.getUserCenterHost(ctx), appid, svrId, uid,
                                CometUtility.urlencode(uname), CometUtility.urlencode(nickname),
                                CometUtility.urlencode(sig), timestamp, CometUtility.urlencode(m_info),
                                language, CometUtility.urlencode(xd_uname), CometUtility.urlencode(xd_uid),
                                CometUtility.urlencode(platform_uid), CometUtility.urlencode(platform_uname),
                                CometUtility.urlencode(appver), CometUtility.urlencode(buildnumber));

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                CometUtility.webView(ctx, bundle);
            }
        }).start();

    }

    // 開啟臉書粉絲頁
    public void iLikeWithSvrID(Activity ctx, String svrId, String nickname) {

        // Opens a fan-page link in the external browser. The sign is md5 of appid, uid, time and a
        // fixed suffix concatenated as text; for example appid "10", uid 5 and time 1700000000
        // give "1051700000000" followed by the suffix.
        String m_appid = SP.getString(ctx, Constants.APPID, "");
        String language = SP.getString(ctx, Constants.LANGUAGE, "");
        int uid = SP.getInt(ctx, Constants.UID, 0);

        long timestamp = System.currentTimeMillis() / 1000;
        String sign = CometUtility.md5(m_appid + uid + timestamp + "YOUR_LIKE_SIGN_SALT");

        String url = "";
        // If formatting fails, url stays empty and an empty URI is still passed to the browser.
        try {
            url = String
                    .format(Locale.CHINESE,
                            "https://apps.gameportal.example/interfaces/fb_hd.aspx?appid=%s&svrid=%s&nickname=%s&l=%s&time=%d&uid=%d&sign=%s",
                            m_appid, svrId, CometUtility.urlencode(nickname), language, timestamp, uid, sign);

        } catch (Exception e) {
            e.printStackTrace();
        }


        LogUtil.d_permission(TAG, "url:" + url);


        Uri uri = Uri.parse(url);
        CometUtility.startBrower(ctx, uri);
    }

    // app打開時初始化
    public void init(final Activity ctx) {

        // Called from setAppInfo's worker thread and posts synchronously, so it must stay off the
        // main thread. It stores update, key and payment settings from the reply, then shows any
        // update prompt on the UI thread.
        ctx.getPackageManager();
        long timestamp = System.currentTimeMillis() / 1000;
        String sid = SP.getString(ctx, Constants.SID, "");
        // ver is printed with %s here and %d elsewhere, which gives the same text for an int. The
        // stored sid is included and is empty when no session exists.
        String post = String.format(Locale.CHINESE, "appid=%s&ver=%s&time=%d&fuid=%s&device_id=%s&sid=%s&l=%s",
                SP.getString(ctx, Constants.APPID, ""), CometOptions.version, timestamp, SP.getString(ctx, Constants.FUID, ""),
                SP.getString(ctx, Constants.DEVICEID, ""), sid, CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));

        post = CometUtility.setPost(ctx, post);
        // The sig is computed after setPost, as in the sign-in methods, so any added fields are
        // covered.
        String url = String.format(Locale.CHINESE, "https://%s/%s/init", CometOptions.getHost(ctx),
                CometOptions.getApi(ctx));
        String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
        post += "&sig=" + sig;
        JSONObject json = HttpHelper.post(url, post, ctx);

        try {
            // ret與sid皆為空時清空sid與登入資料
            if (json.getString("ret").equals("") &&
                    TextUtils.isEmpty(json.getString("sid"))) {
                SP.remove(ctx, Constants.SID);
                clearSP(ctx);
            }

            // 1.更新檢查初始化
            if (json.has("update_code")) {
                // Parsed from its string form, so either a JSON number or a numeric string is
                // accepted.
                SP.putInt(ctx, Constants.UPDATE_CODE, Integer.parseInt(json.get("update_code").toString()));
            }

            if (json.has("update_url")) {
                SP.putString(ctx, Constants.UPDATE_URL, json.get("update_url").toString());
            }

            if (json.has("update_msg")) {
                SP.putString(ctx, Constants.UPDATE_MSG, json.get("update_msg").toString());
            }

            // 2.pubkey
            if (json.has("pubkey")) {
                SP.putString(ctx, Constants.PUBKEY, json.get("pubkey").toString());
            }

            // 3.後台第三方支付接口是否開啟
            if (json.has("thirdpay")) {
                // org.json's getInt also accepts numeric strings; a non-numeric value throws
                // JSONException and stops the remaining writes.
                SP.putInt(ctx, Constants.THIRD_PAY, json.getInt("thirdpay"));
            }

            // 4.THIRD_PAY_LEVEL類型
            if (json.has("thirdpaylevel")) {
                SP.putInt(ctx, Constants.THIRD_PAY_LEVEL, json.getInt("thirdpaylevel"));
            }

            // 5.xd_uid
            if (json.has("xd_uid")) {
                SP.putInt(ctx, Constants.XD_UID, json.getInt("xd_uid"));
            }

            // 6.WEB_PAYMENT_LEVEL類型
            if (json.has("web_payment_level")) {
                SP.putInt(ctx, Constants.WEB_PAYMENT_LEVEL, json.getInt("web_payment_level"));
            }

            // Dialogs have to be shown on the UI thread. The code is re-read from SP rather than
            // from this reply, so a code stored by an earlier launch still triggers the prompt
            // when this reply lacks update_code.
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // 1.更新檢查初始化
                    if (SP.getInt(ctx, Constants.UPDATE_CODE, 0) != 0) {
                        // Code 1 offers an optional update: confirm opens UPDATE_URL in the
                        // browser and cancel just closes the dialog.
                        if (SP.getInt(ctx, Constants.UPDATE_CODE, 0) == 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                            builder.setTitle(ctx.getString(CometPassport.getIdentifier(ctx, "MESSAGE_UPDATE_VERSION", "string")))
                                    .setMessage(SP.getString(ctx, Constants.UPDATE_MSG, ""))
                                    .setCancelable(true)
                                    .setPositiveButton(
                                            ctx.getString(CometPassport.getIdentifier(ctx, "MESSAGE_UPDATE_CONFIRM", "string")),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialoginterface, int i) {
                                                    CometUtility.startBrower(ctx, Uri.parse(SP.getString(ctx, Constants.UPDATE_URL, "")));
                                                }
                                            })
                                    .setNegativeButton(
                                            ctx.getString(CometPassport.getIdentifier(ctx, "MESSAGE_UPDATE_CANCEL", "string")),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialoginterface, int i) {

                                                }
                                            });
                            AlertDialog mDialog = builder.create();
                            // Touching outside does not close the prompt, but setCancelable(true)
                            // still lets the back key dismiss it.
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.show();
                        } else if (SP.getInt(ctx, Constants.UPDATE_CODE, 0) == 2) {
                            // Code 2 offers only the confirm button, which opens UPDATE_URL.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                            builder.setTitle(ctx.getString(CometPassport.getIdentifier(ctx, "MESSAGE_UPDATE_VERSION", "string")))
                                    .setMessage(SP.getString(ctx, Constants.UPDATE_MSG, ""))
                                    .setCancelable(true)
                                    .setPositiveButton(
                                            ctx.getString(CometPassport.getIdentifier(ctx, "MESSAGE_UPDATE_CONFIRM", "string")),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialoginterface, int i) {

                                                    CometUtility.startBrower(ctx, Uri.parse(SP.getString(ctx, Constants.UPDATE_URL, "")));
                                                }
                                            });
                            AlertDialog mDialog = builder.create();
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.show();
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d_permission(TAG, url);
    }

    // 儲存SDK資料
    private void saveSP(Activity ctx, JSONObject json, String inType, Long timestamp, String third_id) {

        // Copies whichever account fields the reply contains into SP. Absent keys leave earlier
        // values in place, so a partial reply can mix with a previous login's data. Any exception
        // is logged and skips the writes after it.
        try {
            if (json.has("uid")) {
                SP.putInt(ctx, Constants.UID, json.getInt("uid"));
            }

            if (json.has("thirdpay")) {
                SP.putInt(ctx, Constants.THIRD_PAY, json.getInt("thirdpay"));
            }

            if (json.has("thirdpaylevel")) {
                SP.putInt(ctx, Constants.THIRD_PAY_LEVEL, json.getInt("thirdpaylevel"));
            }

            if (json.has("username")) {
                SP.putString(ctx, Constants.USERNAME, json.getString("username"));
            }

            if (json.has("sid")) {
                SP.putString(ctx, Constants.SID, json.getString("sid"));
            }

            if (json.has("nickname")) {
                // Writes the same USERNAME key as username above, so when the reply has both, the
                // nickname is what gets stored.
                SP.putString(ctx, Constants.USERNAME, json.getString("nickname"));
            }

            if (json.has("isBindPhoneNum")) {
                SP.putBoolean(ctx, Constants.IS_BINDPHONENUM, json.getBoolean("isBindPhoneNum"));
            }


            if (json.has("pubkey")) {
                SP.putString(ctx, Constants.PUBKEY, json.getString("pubkey"));
            }

            if (json.has("msg")) {
                SP.putString(ctx, Constants.LOGIN_MSG, json.getString("msg"));
            }

            if (json.has("storeReview")) {
                SP.putInt(ctx, Constants.STORE_REVIEW, json.getInt("storeReview"));
            }

            // wegames平台的id與名字
            if (json.has("platform_uid")) {
                SP.putString(ctx, Constants.WEGAMES_PLATFORM_UID,
                        json.getString("platform_uid"));
            }

            if (json.has("platform_uname")) {
                SP.putString(ctx, Constants.WEGAMES_PLATFORM_USERNAME,
                        json.getString("platform_uname"));
            }

            if (json.has("token")) {
                SP.putString(ctx, Constants.TOKEN, json.getString("token"));
            }

            // INTYPE and TIMESTAMP are written only when the reply gets this far. showSignIn
            // compares this client-side request time with the current time to decide whether the
            // sid is still fresh.
            SP.putString(ctx, Constants.INTYPE, inType);
            SP.putLong(ctx, Constants.TIMESTAMP, timestamp);

            // third_id means the email for Google and the Facebook id for Facebook; other login
            // types ignore it.
            if (inType.equals("google")) {
                SP.putString(ctx, Constants.EMAIL, third_id);
            }

            if (inType.equals("facebook")) {
                SP.putString(ctx, Constants.FACEBOOK_ID, third_id);
            }

            if (inType.equals("txwy")) {
                if (json.has("username")) {
                    // The account login name is kept both for autoSigninAgain and as the last name
                    // used.
                    SP.putString(ctx, Constants.LOGIN_UNAME, json.getString("username"));
                    SP.putString(ctx, Constants.LAST_LOGIN_NAME, json.getString("username"));

                    if (json.has("sid"))
                        SP.putString(ctx, Constants.LOGIN_PASSWORD, CometUtility.calcBind(json.getString("sid")));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //遊戲登出, 處理SP清除
    public void signOut(Activity ctx) {
        // Clears the session keys and, only here, INTYPE. IS_SIGN is left as it is, but with UID
        // removed getPassportInfo returns null anyway.
        clearSP(ctx);
        SP.remove(ctx, Constants.INTYPE);
        FacebookHelper.model().logout();
        GoogleHelper.logout(ctx);
        LogUtil.d(TAG, "SIGN_OUT");

    }

    /**
     * Also used by init when the server reports no session. It keeps APPID, APPKEY, DEVICEID,
     * TOKEN, EMAIL, FACEBOOK_ID, LOGIN_UNAME, LOGIN_PASSWORD, LANGUAGE and the update settings, so
     * stored-credential retries still have their inputs.
     */
    private void clearSP(Activity ctx) {
        // 清除登入相關SP資料
        SP.remove(ctx, Constants.NOTFIRST);
        SP.remove(ctx, Constants.THIRD_PAY);
        SP.remove(ctx, Constants.THIRD_PAY_LEVEL);
        SP.remove(ctx, Constants.GOOGLE_THIRDPAY);
        SP.remove(ctx, Constants.WEB_PAYMENT_LEVEL);
        SP.remove(ctx, Constants.SID);
        SP.remove(ctx, Constants.USERNAME);
        SP.remove(ctx, Constants.UID);
        SP.remove(ctx, Constants.PASSPORT);
        SP.remove(ctx, Constants.IS_BINDPHONENUM);
        SP.remove(ctx, Constants.XD_UID);
        SP.remove(ctx, Constants.XD_UNAME);
        SP.remove(ctx, Constants.INVITER_UID);
        SP.remove(ctx, Constants.STORE_REVIEW);
        SP.remove(ctx, Constants.IS_GUEST_LOGIN);
        SP.remove(ctx, Constants.WEGAMES_PLATFORM_UID);
        SP.remove(ctx, Constants.WEGAMES_PLATFORM_USERNAME);
        SP.remove(ctx, Constants.LOGIN_PASSWORD_TEXT);

    }

    //取得後台玩家資訊
    public GCUserInfo getPassportInfo(Activity ctx) {

        // Returns null unless a non-zero UID is stored and IS_SIGN is true. Because setAppInfo
        // clears IS_SIGN and loginCallback sets it, this stays null after each start until a login
        // completes.
        GCUserInfo m_passport_info = null;
        if (ctx == null) {
            LogUtil.d(TAG, "ctx == null");
        }

        int tmp_uid = SP.getInt(ctx, Constants.UID, 0);
        if (tmp_uid != 0) {

            LogUtil.d(TAG, "sdk IS_SIGN_GET:" + SP.getBoolean(ctx, Constants.IS_SIGN, false));


            if (SP.getBoolean(ctx, Constants.IS_SIGN, false)) {
                m_passport_info = new GCUserInfo();
                m_passport_info.sid = SP.getString(ctx, Constants.SID, "");
                m_passport_info.uid = SP.getInt(ctx, Constants.UID, 0);
                m_passport_info.uname = SP.getString(ctx, Constants.USERNAME, "");
                m_passport_info.isGuest = SP.getBoolean(ctx, Constants.IS_GUEST_LOGIN, false);
            }

        }
        return m_passport_info;
    }

    // 保存app初始化資料 (setAppInfo())
    private void saveInit(Activity ctx, String appId, String AppKey, String fuid) {
        // The Facebook app id stored here comes from the string resource, and setAppInfo replaces
        // it right afterwards. The device id is computed once here and reused by the sign-in
        // requests.
        String m_fackbook_app_id = ctx.getString(getIdentifier(ctx, "facebook_app_id", "string"));

        String dev_id = DeviceHelper.getDeviceID(ctx);
        SP.putString(ctx, Constants.APPID, appId);
        SP.putString(ctx, Constants.APPKEY, AppKey);
        SP.putString(ctx, Constants.FUID, fuid);
        SP.putString(ctx, Constants.DEVICEID, dev_id);
        SP.putString(ctx, Constants.FACKBOOK_APP_ID, m_fackbook_app_id);
    }

    /**
     * Resolves a resource by name in the host app's package. It returns 0 when no resource of that
     * name exists, and ctx.getString(0) then throws Resources.NotFoundException.
     */
    public static int getIdentifier(Activity ctx, String name, String defType) {
        Context context = ctx.getApplicationContext();
        Resources res = context.getResources();
        return res.getIdentifier(name, defType, ctx.getPackageName());
    }

    /**
     * Handles a sign-in reply on the UI thread. It parses ret, treating an empty value as 0, and
     * gathers the signed fields. It then recomputes the signature and acts on ret only if the
     * signature matches or the reply is the exempted failure shape.
     */
    private void processSignin(Activity ctx, JSONObject json, long timestamp, String inType, String third_id) {
        String httpaction = "false";
        String sign = "";
        String uid = "";
        String time = "";
        String uname = "";
        String pid = "";
        String passport = "";
        String r;
        int ret;
        String msg;
        try {
            // A missing ret or msg throws JSONException, and a non-numeric ret throws
            // NumberFormatException. Both end in the network-failure toast below.
            r = json.get("ret").toString();
            if (r.length() == 0) {
                ret = 0;
                // The guest alert flag is set from an empty ret before the signature is checked.
                if (TextUtils.equals(inType, "guest")) {
                    SP.putBoolean(ctx, Constants.IS_ALERT_GUEST_LOGIN, true);
                }
            } else {
                ret = Integer.parseInt(r);
            }

            msg = json.get("msg").toString();
            if (json.has("sign")) {
                sign = json.get("sign").toString();
            }

            if (json.has("time")) {
                time = json.get("time").toString();
            }

            if (json.has("httpaction")) {
                httpaction = json.get("httpaction").toString();
            }

            // For codes 0, 92001 and 32203, uid, username, pid and passport must all be present,
            // or the JSONException path reports a network failure. An empty pid marks the login as
            // a guest, again before the signature check.
            if (ret == 0 || ret == 92001 || ret == 32203) {

                uid = json.get("uid").toString();
                uname = json.get("username").toString();

                pid = json.get("pid").toString();
                passport = json.get("passport").toString();
                if (TextUtils.isEmpty(pid))
                    SP.putBoolean(ctx, Constants.IS_GUEST_LOGIN, true);
            } else if (ret >= 32204 && ret <= 32300) {
                // 需另開網頁視窗顯示的ret值
                if (ctx instanceof FragmentActivity) {
                    // Codes 32204 to 32300 inclusive open a web page over fl_content, but only
                    // when ctx is a FragmentActivity. Otherwise processing falls through with
                    // empty account fields and ends in the signature toast or the msg toast.
                    FragmentManager fm = ((FragmentActivity) ctx)
                            .getSupportFragmentManager();
                    FragmentTransaction t = fm.beginTransaction();
                    // Created with true as its constructor argument.
                    WebViewsShow webShow = new WebViewsShow(true);

                    String post = String
                            .format(Locale.CHINESE,
                                    "appid=%s&ver=%s&time=%d&fuid=%s&device_id=%s&l=%s",
                                    SP.getString(ctx, Constants.APPID, ""),
                                    CometOptions.version,
                                    timestamp,
                                    SP.getString(ctx, Constants.FUID, ""),
                                    SP.getString(ctx, Constants.DEVICEID, ""),
                                    CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));

                    post = CometUtility.setPost(ctx, post);
                    Bundle bundle = new Bundle();
                    // The page path ends with the ret code, so ret 32210 loads
                    // /r/sdk/32210?appid=... with the client's fields appended.
                    bundle.putString("url", "http://p-q.gameportal.example/r/sdk/" + ret + "?"
                            + post);
                    webShow.setArguments(bundle);
                    t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    t.add(
                            XDHelper.getIdentifier(ctx, "fl_content", "id"),
                            webShow);
                    // Added to the back stack so the back key removes the page.
                    t.addToBackStack(null);
                    t.commit();
                    // This branch stores the reply and returns before the signature check below.
                    saveSP(ctx, json, inType, timestamp, third_id);
                    return;
                }
            }

        } catch (NumberFormatException e1) {
            // Reached when ret is neither empty nor a number.
            XDHelper.showToast(
                    ctx,
                    ctx.getResources().getString(
                            XDHelper.getIdentifier(ctx, "ERROR_NETWORD_FAILED", "string")));
            e1.printStackTrace();
            return;
        } catch (JSONException e1) {

            XDHelper.showToast(
                    ctx,
                    ctx.getResources().getString(
                            XDHelper.getIdentifier(ctx, "ERROR_NETWORD_FAILED", "string")));
            e1.printStackTrace();
            return;
        }

        // The signed text is the request timestamp, server time, raw ret, uid, username, pid and
        // passport, joined without separators; fields not collected stay empty. For example
        // 1700000000, "1700000001", "" and uid "5" begin "170000000017000000015". That text is
        // hashed, the fixed suffix is appended, and the result is hashed again.
        String data = String.format(Locale.CHINESE, "%d%s%s%s%s%s%s", timestamp,
                time, r, uid, uname, pid, passport);

        // step1 得到經過 MD5 加密的字串
        data = String.format(Locale.CHINESE, "%s%s", CometUtility.md5(data), "YOUR_SIGNIN_SIGN_SALT");

        // step2 將step1 加密完的字串再經過一次 MD5 加密
        String m_md5 = CometUtility.md5(data);

        // Only HttpHelper's own failure object (ret 1, httpaction "help") comes unsigned.
        if (!m_md5.equals(sign) && !(httpaction.equals("help") && ret == 1)) {
            // On a mismatch only this toast appears; nothing from the reply is saved and no
            // callback runs.
            XDHelper.showToast(
                    ctx,
                    ctx.getString(getIdentifier(ctx, "ERROR_SIGNAUTH_FAILED",
                            "string")));
        } else {

            // Only ret 0 saves the session and goes on to completion; 92001 and 32203 passed the
            // field checks above but store nothing here.
            if (ret == 0) {
                saveSP(ctx, json, inType, timestamp, third_id);
                alertDialog(ctx, msg);
            }
            else if (ret == 92001) {
                // Code 92001 shows a message whose only button ends the process with
                // System.exit(0).
                new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(
                                ctx.getString(getIdentifier(ctx, "ERROR_QUIT_INFO",
                                        "string")))
                        .setPositiveButton(
                                ctx.getString(getIdentifier(ctx, "ERROR_CONFIRM",
                                        "string")),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        System.exit(0);

                                    }
                                }).create().show();
            }
            else if (ret == 32203) {
                // Code 32203 shows the server's message with a button that does nothing else.
                new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(msg)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).create().show();
            }
            else if (ret == 8898) {
                // 以原登入方式重新登入
                autoSigninAgain(ctx, inType);
            } else {
                // Every ret not matched above ends here as a toast of the server's msg, including
                // the unsigned failure reply that the check lets through.
                try {
                    XDHelper.showToast(ctx, json.get("msg").toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private void alertDialog(final Activity ctx, final String msg) {

        // Decides how a successful login ends from the stored UPDATE_CODE, which init saved. 0
        // completes at once, 1 completes after either button, and 2 only opens the update URL so
        // the login never completes. Any other value does nothing.
        int m_update_code = SP.getInt(ctx, Constants.UPDATE_CODE, 0);
        final String m_update_url = SP.getString(ctx, Constants.UPDATE_URL, "");
        String m_update_msg = SP.getString(ctx, Constants.UPDATE_MSG, "");

        /*
         * m_update_code Error 0 導到登入使用者至主頁(或是各遊戲登入後相關頁面) 1 詢問視窗(略過now，go) 2
         * 強制更新頁面(go)
         */

        if (m_update_code == 0) {
            model().loginCallback(ctx);
            model().loginSuccess(ctx, msg);

        } else if (m_update_code == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(
                    ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_VERSION", "string")))
                    .setMessage(m_update_msg)
                    .setCancelable(true)
                    .setPositiveButton(
                            ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_CONFIRM",
                                    "string")),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialoginterface, int i) {
                                    // Confirm opens the update link and still completes the login,
                                    // so the player can continue.
                                    CometUtility.startBrower(ctx, Uri.parse(m_update_url));
                                    model().loginCallback(ctx);
                                    model().loginSuccess(ctx, msg);

                                }
                            })
                    .setNegativeButton(
                            ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_CANCEL",
                                    "string")),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialoginterface, int i) {
                                    model().loginCallback(ctx);
                                    model().loginSuccess(ctx, msg);
                                }
                            });
            AlertDialog mDialog = builder.create();
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();

        }// 強制更新頁面
        else if (m_update_code == 2) {
            // The forced-update dialog has no negative button and never calls loginCallback.
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(
                    ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_VERSION", "string")))
                    .setMessage(m_update_msg)
                    .setCancelable(true)
                    .setPositiveButton(
                            ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_CONFIRM",
                                    "string")),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialoginterface, int i) {

                                    CometUtility.startBrower(ctx, Uri.parse(m_update_url));

                                }
                            });
            AlertDialog mDialog = builder.create();
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();

        }

    }

    /**
     * Sets IS_SIGN, which getPassportInfo requires, and notifies the delegate that showSignIn
     * stored. With no delegate it only shows a toast. showSignIn also calls it directly when the
     * stored sid is still fresh.
     */
    public void loginCallback(final Activity ctx) {
        ThirdParty.didSignIn(ctx);
        SP.putBoolean(ctx, Constants.IS_SIGN, true);
        LogUtil.d(TAG, "sdk didPassport start");
        if (CometOptions.m_signin_delegete != null) {
            CometOptions.m_signin_delegete.didPassport();
        } else {
            XDHelper.showToast(ctx, ctx.getString(getIdentifier(ctx,
                    "ERROR_QUIT_INFO", "string")));
        }
        LogUtil.d(TAG, "sdk didPassport end");
    }

    /**
     * Shows the review alert on mBaseAct when the last reply had storeReview 1, because ctx, the
     * activity that handled the login, is finished right after.
     */
    public void loginSuccess(Activity ctx, String msg) {
        if (mBaseAct != null) {
            if (SP.getInt(mBaseAct, Constants.STORE_REVIEW, 0) == 1) {
                XDHelper.showReviewAlert(mBaseAct, false);
            }
        }
        if (ctx != null) {
            ctx.finish();
        }

        XDHelper.showToast(ctx, msg);
    }

    /**
     * Dismisses only a dialog that is still showing and swallows any exception, because the UI
     * callback can run after the dialog's window is gone.
     */
    private void dismissDialog(Dialog dialog) {
        if (null != dialog) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // 当前Activity没有安装 dialog
                } catch (Exception e) {
                }
            }
        }
    }

}
