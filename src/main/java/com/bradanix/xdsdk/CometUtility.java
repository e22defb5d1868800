/*
 * Gathers static helpers the SDK calls around its web requests and screens: URL encoding and
 * decoding, MD5 hex digests, HMAC-SHA1 and MD5 request signatures, package version, label and
 * signing-key lookups, device fields appended to request bodies, opening a browser or a
 * WebViewsShow fragment, switching and persisting the UI language, and the payment-choice dialog.
 * Shared state lives outside the class, in SP preferences keyed by Constants and in the static
 * fields of CometOptions. setLanguage writes both the stored code and CometOptions.lang, and
 * setDefaultLanguage reads CometOptions.lang, so lang must be set before setDefaultLanguage runs
 * with no stored code.
 */
package com.bradanix.xdsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bradanix.GameCaffSDK;
import com.bradanix.IabPayment;
import com.bradanix.MainActivity;
import com.bradanix.xdsdk.fragment.WebViewsShow;
import com.bradanix.xdsdk.utils.SP;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CometUtility {
    /**
     * Null or empty input gives "". Otherwise the text is form-encoded as UTF-8, so "a b&c"
     * becomes "a+b%26c". Unexpected exceptions also give "".
     */
    public static String urlencode(String data){
        try {
            if ((data==null) || (data.length()==0)){
                data = "";
            }
            else {
                data = URLEncoder.encode(data,"UTF-8");
            }

        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
            data = "";
        }
        return data;
    }

    /**
     * Reverses urlencode, so "a+b%26c" becomes "a b&c". A malformed escape such as "%zz" throws
     * IllegalArgumentException, which the general catch turns into "".
     */
    public static String urldecode(String data){
        try {
            if ((data==null) || (data.length()==0)){
                data = "";
            }
            else {
                data = URLDecoder.decode(data,"UTF-8");
            }

        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
            data = "";
        }
        return data;
    }

    /**
     * Joins the six fields with "|" and a fixed salt, takes the MD5 hex, appends the timestamp in
     * decimal and hashes again. The result is therefore 32 lowercase hex characters, and it
     * changes if the field order changes.
     */
    public static String getBugReportSig(Context ctx, String svrId, String nickname, long timestamp, String appid, String uid, String uname){
        String key = appid +"|" +svrId+"|" +uid+"|" +uname+"|" +nickname+"|" +"YOUR_BUG_REPORT_SALT";
        String sig = md5(md5(key) + timestamp);
        return sig;
    }

    /**
     * Builds "appid=<appid>&time=<t>&ver=<CometOptions.version>", for example
     * appid=10&time=1500&ver=6. It form-encodes that whole string, so = and & become %3D and %26,
     * then signs it with HMAC-SHA1. The key is the UTF-8 text of the hex string
     * md5(md5(appKey)+salt), not raw digest bytes. It returns "" when one of the caught exceptions
     * occurs.
     */
    public static String getSig(long timestamp, String m_appid, String m_appKey) {
        // A fixed locale keeps the %d values in ASCII digits whatever the device locale is.
        String s = String.format(Locale.CHINESE, "appid=%s&time=%d&ver=%d", m_appid, timestamp, CometOptions.version);
        String escape;
        try {
            escape = URLEncoder.encode(s, "UTF-8");
            String appkey = md5( md5(m_appKey) + "YOUR_APP_KEY_SALT");
            SecretKeySpec key = new SecretKeySpec(((appkey).getBytes("UTF-8")), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);

            byte[] bytes = mac.doFinal(escape.getBytes("UTF-8"));

            // The 20-byte MAC becomes 28 Base64 characters. Base64.DEFAULT adds a trailing
            // newline, which trim() removes. URL encoding then turns "+", "/" and "=" into %2B,
            // %2F and %3D so the signature can sit in a query string.
            String tmp = Base64.encodeToString(bytes, Base64.DEFAULT);
            return URLEncoder.encode(tmp.trim(), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters. A null argument throws
     * NullPointerException.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // b & 0xFF maps a signed byte into 0..255, so -1 becomes "ff". Values below 0x10 get a
            // leading zero, so 0x0a becomes "0a" rather than "a", which keeps every byte at two
            // characters.
            if ((b & 0xFF) < 0x10)hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Uses the same key derivation and the same HMAC-SHA1, Base64 and URL-encoding steps as the
     * timestamp overload. It signs the URL-decoded form of url, so an encoded query like "a%3D1"
     * is signed as "a=1".
     */
    public static String getSig(String url, String m_appKey) {
        String escape;
        try {
            escape = URLDecoder.decode(url, "UTF-8");
            String appkey = md5( md5(m_appKey) + "YOUR_APP_KEY_SALT");
            SecretKeySpec key = new SecretKeySpec(((appkey).getBytes("UTF-8")), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);

            byte[] bytes = mac.doFinal(escape.getBytes("UTF-8"));

            String tmp = Base64.encodeToString(bytes, Base64.DEFAULT);
            return URLEncoder.encode(tmp.trim(), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Appends secret to post, URL-decodes the joined string and returns its MD5 hex. Encoding that
     * hex changes nothing, because hex digits need no escaping. Decoding turns "+" into a space,
     * so a literal plus in post must arrive as %2B to be hashed as a plus.
     */
    public static String getWegamesSig(String post, String secret) {
        String s = post + secret;
        String escape;
        String sign;
        try {
            escape = URLDecoder.decode(s, "UTF-8");
            String appkey = md5(escape);
            sign = URLEncoder.encode(appkey.trim(), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sign = "";
        }
        return sign;
    }

    /**
     * Reads this app's own package info. It returns the manifest versionName, or "" if the lookup
     * fails.
     */
    public static String getVersion(Activity ctx) {
        String versionName;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    /**
     * Returns the manifest versionCode, or 0 if the package lookup fails.
     */
    public static int getVersionCode(Activity ctx) {
        int versionCode = 0;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns the label the package manager shows for this app, or "" if the package lookup fails.
     */
    public static String getApplicationLabel(Activity activity) {
        String applicationLabel = "";
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            applicationLabel = (String) packageManager.getApplicationLabel(packageInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationLabel;
    }

    /**
     * Appends device fields to an existing query string: screen size as width_height in pixels
     * (such as 1080_1920), OS release with codename, model, CPU ABI, version name and code, a
     * constant men=0, sys=android, and the advertising and custom device IDs read from SP ("" when
     * absent). Each value except men is URL-encoded, while post is inserted as is. So "a=1"
     * becomes "a=1&fbl=1080_1920&os=...", and an empty post yields text starting with "&".
     */
    public static String setPost(Activity ctx, String post) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        String fbl = String.format(Locale.CHINESE, "%d_%d", displayMetrics.widthPixels, displayMetrics.heightPixels);
        String os = String.format(Locale.CHINESE, "%s(%s)", Build.VERSION.RELEASE, Build.VERSION.CODENAME);
        String dev = String.format(Locale.CHINESE, "%s", Build.MODEL);
        String cpu = String.format(Locale.CHINESE, "%s", Build.CPU_ABI);
        String appver = String.format(Locale.CHINESE, "%s", getVersion(ctx));
        String buildnumber = String.format(Locale.CHINESE, "%s", getVersionCode(ctx));
        String advertising_id = SP.getString(ctx, Constants.ADVERTISING_ID, "");
        String guid = SP.getString(ctx, Constants.CUSTOM_DEVICE_ID, "");

        post = String.format(Locale.CHINESE, "%s&fbl=%s&os=%s&dev=%s&cpu=%s&men=%s&appver=%s&buildnumber=%s&sys=%s&adid=%s&guid=%s",
                post,
                CometUtility.urlencode(fbl),
                CometUtility.urlencode(os),
                CometUtility.urlencode(dev),
                CometUtility.urlencode(cpu),
                0,
                CometUtility.urlencode(appver),
                CometUtility.urlencode(buildnumber),
                CometUtility.urlencode("android"),
                CometUtility.urlencode(advertising_id),
                CometUtility.urlencode(guid));
        return post;
    }

    /**
     * Starts a VIEW intent for uri as a new task. Schemes starting with "file" are sent explicitly
     * to com.android.browser.BrowserActivity, and any other scheme, or a null one, goes to
     * whichever browsable activity resolves it.
     */
    public static void startBrower(Activity context, Uri uri) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // file URIs are sent to the stock browser explicitly
        boolean explicit = false;
        String scheme = uri.getScheme();
        if (scheme != null && scheme.startsWith("file")) {
            explicit = true;
        }
        if (explicit) {
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        }
        else {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        }

        // If no activity resolves the intent, nothing starts. Without this check, startActivity
        // would throw ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Logs the package name, then returns the Base64 SHA-1 digest ("SHA" in the JCA) of a signing
     * certificate, trimmed of its trailing newline, which gives 28 characters. The loop returns on
     * its first pass, so only signatures[0] is used. It returns "" when the lookup fails, the
     * algorithm is missing or the array is empty.
     */
    public final static String getHashKey(Activity ctx) {
        try {
            android.util.Log.i("bundleID",ctx.getPackageName());
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(),Base64.DEFAULT).trim();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("facebook", e.getLocalizedMessage());
        }  catch (NoSuchAlgorithmException e) {
            Log.e("facebook", e.getLocalizedMessage());
        }

        return "";
    }

    /**
     * A public key stored in SP under PUBKEY wins. The gamecaff_payment_pubkey setting is
     * consulted only when the stored value is empty.
     */
    public static String getIABPubkey(Activity ctx){
        String pubkey = SP.getString(ctx, Constants.PUBKEY, "");
        if(pubkey.isEmpty()){
            pubkey = XDHelper.getThirdParty(ctx, "gamecaff_payment_pubkey");
        }
        return pubkey;
    }

    /**
     * Replaces the fragment in the container whose id is resolved by the name fl_content with a
     * new WebViewsShow that carries bundle as its arguments. addToBackStack lets Back restore the
     * previous fragment. commit() runs asynchronously and throws IllegalStateException if the
     * activity has already saved its state.
     */
    public static void webView(FragmentActivity ctx, Bundle bundle){
        FragmentManager fm = ctx.getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        WebViewsShow webShow = new WebViewsShow();
        webShow.setArguments(bundle);
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        t.replace(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);
        t.addToBackStack(null);
        t.commit();
    }

    /**
     * Stores langID under LANGUAGE first, then maps it to a Locale and applies that locale to the
     * JVM default, to this activity's resource configuration and to CometOptions.lang. The known
     * codes are tw, en, jp, kr, vi, th, cn, es, ru, tr, de, fr, pt and id. Any other code is
     * stored as given but shows English.
     */
    public static void setLanguage(Activity ctx, String langID) {
        Resources resources = ctx.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        SP.putString(ctx, Constants.LANGUAGE, langID);

        Locale locale;
        if (langID.equals("tw")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (langID.equals("en")) {
            locale = Locale.ENGLISH;
        } else if (langID.equals("jp")) {
            locale = Locale.JAPAN;
        } else if (langID.equals("kr")) {
            locale = Locale.KOREA;
        } else if (langID.equals("vi")) {
            locale = new Locale("vi", "VN");
        } else if (langID.equals("th")) {
            locale = new Locale("th", "TH");
        } else if (langID.equals("cn")) {
            locale = Locale.CHINA;
        } else if (langID.equals("es")) {
            locale = new Locale("es", "ES");
        } else if (langID.equals("ru")) {
            locale = new Locale("ru", "RU");
        } else if (langID.equals("tr")) {
            locale = new Locale("tr", "TR");
        } else if (langID.equals("de")) {
            locale = new Locale("de", "DE");
        } else if (langID.equals("fr")) {
            locale = new Locale("fr", "FR");
        } else if (langID.equals("pt")) {
            locale = new Locale("pt", "PT");
        } else if (langID.equals("id")) {
            // Indonesian uses the legacy language code "in", which matches the "in_id" string that
            // setDefaultLanguage compares against.
            locale = new Locale("in", "ID");
        } else {
            locale = Locale.ENGLISH;
        }

        config.setLocale(locale);
        Locale.setDefault(locale);
        // Resources fetched after this call use the new locale; views that are already inflated
        // keep their old text.
        resources.updateConfiguration(config, dm);
        CometOptions.lang = locale;
    }

    /**
     * Acts only when no language code is stored yet. It then reverses setLanguage's mapping,
     * deriving a code from CometOptions.lang and storing it. TRADITIONAL_CHINESE and TAIWAN are
     * both zh_TW and give "tw". Other locales are matched through toString ignoring case, so new
     * Locale("pt","PT") gives "pt_PT" and matches "pt_pt". A bare "vi" with no country, or any
     * unlisted locale, falls to "en".
     */
    public static void setDefaultLanguage(Activity ctx){
        if (SP.getString(ctx, Constants.LANGUAGE, "") == null || SP.getString(ctx, Constants.LANGUAGE, "").length() <= 0){
            if(CometOptions.lang.equals(Locale.TRADITIONAL_CHINESE) || CometOptions.lang.equals(Locale.TAIWAN)){
                SP.putString(ctx, Constants.LANGUAGE, "tw");
            } else if(CometOptions.lang.equals(Locale.JAPAN)){
                SP.putString(ctx, Constants.LANGUAGE, "jp");
            } else if(CometOptions.lang.equals(Locale.KOREA)){
                SP.putString(ctx, Constants.LANGUAGE, "kr");
            } else if(CometOptions.lang.equals(Locale.CHINA)){
                SP.putString(ctx, Constants.LANGUAGE, "cn");
            } else if(CometOptions.lang.toString().equalsIgnoreCase("vi_vn")){
                SP.putString(ctx, Constants.LANGUAGE, "vi");
            } else if(CometOptions.lang.toString().equalsIgnoreCase("th_th")){
                SP.putString(ctx, Constants.LANGUAGE, "th");
            } else if(CometOptions.lang.toString().equalsIgnoreCase("es_es")){
                SP.putString(ctx, Constants.LANGUAGE, "es");
            } else if(CometOptions.lang.toString().equalsIgnoreCase("ru_ru")){
                SP.putString(ctx, Constants.LANGUAGE, "ru");
            } else if(CometOptions.lang.toString().equalsIgnoreCase("tr_tr")){
                SP.putString(ctx, Constants.LANGUAGE, "tr");
            } else if(CometOptions.lang.toString().equalsIgnoreCase("de_de")){
                SP.putString(ctx, Constants.LANGUAGE, "de");
            } else if(CometOptions.lang.toString().equalsIgnoreCase("fr_fr")){
                SP.putString(ctx, Constants.LANGUAGE, "fr");
            } else if(CometOptions.lang.toString().equalsIgnoreCase("pt_pt")){
                SP.putString(ctx, Constants.LANGUAGE, "pt");
            } else if(CometOptions.lang.toString().equalsIgnoreCase("in_id")){
                SP.putString(ctx, Constants.LANGUAGE, "id");
            } else{
                SP.putString(ctx, Constants.LANGUAGE, "en");
            }
        }
    }

    /**
     * Shows a dialog with two payment paths for productID. The positive button calls
     * IabPayment.payWithProductID only while IabPayment.getInstance() is null; otherwise a tap
     * does nothing. The neutral button stores delegete in CometOptions.m_payment_delegete and
     * starts MainActivity for a result, with type "thirdPay" and the purchase fields as extras.
     * Cancelling with Back or an outside tap calls delegete.onPayment(null), so the listener must
     * accept null. Pressing a button does not trigger the cancel listener.
     */
    public static void passportShowPayOptions(final Activity ctx, String productID, String svrID, String mark, Integer level, GameCaffSDK.PaymentListener delegete){
        // These final copies let the anonymous listeners below capture the arguments.
        final String productid = productID;
        final String svrId = svrID;
        final String m = mark;
        final Integer lv = level;
        final GameCaffSDK.PaymentListener deleg = delegete;

        // Formatting with no arguments returns the resource text, with "%%" collapsed to "%".
        String msg = String.format(CometOptions.lang, ctx.getString(XDHelper.getIdentifier(ctx, "MSG_PAY_OPTIONS", "string")));

        Dialog alertDialog = new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(msg)
                .setPositiveButton(ctx.getString(XDHelper.getIdentifier(ctx, "MSG_PAY_GOOGLE", "string")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (IabPayment.getInstance() == null) IabPayment.payWithProductID(ctx, productid, svrId, m, lv, deleg);
                    }
                })
                .setNeutralButton(ctx.getString(XDHelper.getIdentifier(ctx, "MSG_PAY_THIRD", "string")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CometOptions.m_payment_delegete = deleg;

                        Intent intent = new Intent(ctx, MainActivity.class);
                        intent.putExtra("type", "thirdPay");
                        intent.putExtra("productid", productid);
                        intent.putExtra("svrId", svrId);
                        intent.putExtra("mark", m);
                        intent.putExtra("level", lv);
                        // Request code 1 identifies this launch when ctx's onActivityResult
                        // receives the result.
                        ctx.startActivityForResult(intent, 1);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        deleg.onPayment(null);
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Returns true only when both the stored login name and the stored login password are
     * non-empty. It checks that they are present, not that they are correct.
     */
    public static boolean verifyPassword(Activity ctx){
        boolean result = false;

        String uname = SP.getString(ctx, Constants.LOGIN_UNAME, "");
        if(uname.length() != 0){
            String bind = SP.getString(ctx, Constants.LOGIN_PASSWORD, "");
            if(bind.length() != 0){
                result = true;
            }
        }
        return result;
    }

    /**
     * Appends a fixed salt to sid, takes the 32-character MD5 hex and keeps characters 3 through
     * 12, because the end index 13 is exclusive. The result is always 10 lowercase hex characters.
     */
    public static String calcBind(String sid){
        return md5(String.format(Locale.CHINESE, "%sYOUR_BIND_SALT", sid)).substring(3, 13);
    }
}
