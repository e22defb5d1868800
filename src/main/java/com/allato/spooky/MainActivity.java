/*
 * Unity host activity that connects the game to a login and billing SDK and sends an app-start
 * report. onCreate switches to immersive full screen, asks for storage permission, sets up the SDK
 * and starts a background thread for the GameCenter report. The public login, logout, price,
 * payment and review methods take string arguments and pass the work to the SDK. Results go back
 * through callback, which wraps a promptCode and userData in JSON. It then sends them with
 * UnitySendMessage to the SDK_MANAGER object, using a method name from CallBackCodeConfig.
 */
package com.allato.spooky;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bradanix.GCUserInfo;
import com.bradanix.GameCaffSDK;
import com.bradanix.billing.SkuDetails;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    private boolean isExit = false;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        Activity activity = UnityPlayer.currentActivity;
        Window myWindow = activity.getWindow();
        // These flags hide the status and navigation bars and lay content out behind them;
        // LAYOUT_STABLE keeps the layout insets fixed when the bars reappear.
        int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        myWindow.getDecorView().setSystemUiVisibility(systemUiVisibility);
        myWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        ScreenAdaptation.StartScreenAdaption(activity);

        //申请SD卡写入权限
        RequestWritePermission();

        //初始SDK
        initSDK();

        //向GameCenter发送请求，激活数据
        final Thread thread = new Thread(new Runnable() {
            // GameCenter blocks on network I/O, which Android does not allow on the main thread,
            // so the report runs on this separate thread.
            public void run() {
                AppStart();
            }
        });
        thread.start();
    }

    //请求SD卡写入权限
    void RequestWritePermission() {
        // The request code comes back with the permission reply so that reply can be matched to
        // this request.
        final int REQUEST_CODE_CONTACT = 101;
        // Runtime permission requests exist only from Android 6.0 (API 23); on earlier versions
        // the permission is granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //验证是否许可权限
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (String str : permissions) {
                if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    requestPermissions(permissions, REQUEST_CODE_CONTACT);
                }
            }
        }
    }

    /**
     * Builds a JSON object with the keys "IMEI" and "uuid" and sends it to GameCenter with
     * platform "gamecaff" and index 1. It runs on the background thread started in onCreate, and
     * any failure is printed and skipped.
     */
    void AppStart()
    {
        try
        {
            // IMEI stays empty if READ_PHONE_STATE is not granted or the device returns no id.
            String IMEI = "";
            TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                if (tm.getDeviceId() != null && !tm.getDeviceId().equals(""))
                {
                    IMEI = tm.getDeviceId();
                }
                else
                {
                    // getDeviceId(int slot) exists only from API 23, so slot 0 is tried only on
                    // those versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        IMEI = tm.getDeviceId(0);
                    }
                }
            }

            String ANDROID_ID = android.provider.Settings.System.getString(UnityPlayer.currentActivity.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("IMEI", IMEI);
            deviceInfo.put("uuid", ANDROID_ID);

            // The URL is looked up by resource name at runtime. If no such string exists,
            // getIdentifier returns 0 and getString throws, and the catch below drops the report.
            String url = getResources().getString(getResources().getIdentifier("GAME_CENTER_URL", "string", getPackageName()));
            GameCenter.AppStart(url, "gamecaff", deviceInfo.toString(), 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void initSDK() {
        // Called from onCreate, which already runs on the UI thread, runOnUiThread runs this
        // Runnable at once instead of queueing it.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = "YOUR_APP_ID";
                    String appKey = "";
                    String language = "";
                    String fuid = "and_xj";

                    // Any exception from the SDK setup is printed and swallowed, so startup
                    // continues.
                    GameCaffSDK.setAppInfo(MainActivity.this, appId, appKey, fuid, language);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The SDK gets the first chance at each activity result; only results it does not claim
        // reach the Unity activity.
        boolean handleStatus = GameCaffSDK.handleActivityResult(MainActivity.this, requestCode, resultCode, data);

        if (!handleStatus) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When sign-in finishes, a null user is reported to PLATFORM_LOGOUT. Otherwise PLATFORM_LOGIN
     * gets JSON text with uid, sid and uname, all with code 0.
     */
    public void onPlayerLogin() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameCaffSDK.signIn(MainActivity.this, new GameCaffSDK.SignInDelegete() {
                    @Override
                    public void didPassport() {
                        GCUserInfo userInfo = GameCaffSDK.getUserInfo(MainActivity.this);
                        if (userInfo == null) {
                            callback(CallBackCodeConfig.PLATFORM_LOGOUT, 0, "");

                        } else {
                            try {
                                JSONObject jobj = new JSONObject();
                                // String.valueOf turns uid into text, so Unity always receives it
                                // as a string.
                                jobj.put("uid", String.valueOf(userInfo.uid));
                                jobj.put("sid", userInfo.sid);
                                jobj.put("uname", userInfo.uname);
                                callback(CallBackCodeConfig.PLATFORM_LOGIN, 0, jobj.toString());
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * This method sends no callback to Unity; any failure is only printed.
     */
    public void onPlayerLogout() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    GameCaffSDK.signOut(MainActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes product ids separated by "|": "a|b|c" becomes three ids, and "|" alone becomes none.
     * Unlike the other entry points, it calls the SDK on the calling thread, not through
     * runOnUiThread.
     */
    public void onRequestZeusPrice(String productsArr) {
        List<String> skuInfos = new ArrayList<String>();
        Log.d("Sanguo", "productIsStr is " + productsArr);

        // split takes a regular expression, and a bare '|' would mean alternation, so it is
        // escaped.
        String[] skus = productsArr.split("\\|");
        if(skus.length > 0) {
            Log.d("Sanguo", "productIds length is " + skus.length);
            for (int i = 0; i < skus.length; i++) {
                Log.d("Sanguo", "productIds is " + skus[i]);
                skuInfos.add(skus[i]);
            }
        }

        GameCaffSDK.queryWithProducts(MainActivity.this, skuInfos, new GameCaffSDK.ProductQueringListener() {
            @Override
            public void onQuery(List<SkuDetails> skus) {
                // The SDK reports a failed query with a null list, and Unity gets ZEUS_PRICE_FAIL
                // with empty data.
                if (skus == null) {
                    // 查询失败
                    callback(CallBackCodeConfig.PLATFORM_ZEUS_PRICE, CallBackCodeConfig.ZEUS_PRICE_FAIL, "");
                } else {

                    ArrayList<String> skuInfos = new ArrayList<String>();
                    for(int i=0; i<skus.toArray().length; i++) {
                        SkuDetails sku = (SkuDetails)skus.toArray()[i];
                        // Null entries are skipped, and an entry whose JSON fails to build is
                        // dropped, so the reply can list fewer products than were asked for.
                        if (sku != null) {
                            try {
                                JSONObject jObj = new JSONObject();
                                jObj.put("productId", sku.getSku());
                                jObj.put("displayPrice", sku.getDisplayPrice());
                                skuInfos.add(jObj.toString());

                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // ArrayList.toString joins the JSON texts with ", " inside brackets, for
                    // example [{"productId":"a","displayPrice":"$1"}, {...}]. An empty list gives
                    // "[]".
                    callback(CallBackCodeConfig.PLATFORM_ZEUS_PRICE, CallBackCodeConfig.ZEUS_PRICE_SUCCESS, skuInfos.toString());
                }
            }
        });
    }

    public void onPlayerZeus(final String _productID, final String _serverID, final String _callbackInfo, String _userLevel) {
        // The level is parsed before the UI-thread post; non-numeric text throws
        // NumberFormatException to the caller, outside the try below.
        final int userLevel = Integer.valueOf(_userLevel);

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only success and cancel reach Unity from this listener, both with empty
                    // data.
                    GameCaffSDK
                            .payWithProductID(MainActivity.this, _productID,
                                    _serverID, _callbackInfo, userLevel, new GameCaffSDK.PaymentListener() {
                                        @Override
                                        public void onPayment(SkuDetails skuDetail) {
                                            callback(CallBackCodeConfig.PLATFORM_ZEUS, CallBackCodeConfig.PAY_SUCCESS, "");
                                        }

                                        @Override
                                        public void onCancel() {
                                            // 取消支付
                                            callback(CallBackCodeConfig.PLATFORM_ZEUS, CallBackCodeConfig.PAY_CANCEL, "");
                                        }
                                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onStoreReview() {
        GameCaffSDK.storeReview(MainActivity.this, new GameCaffSDK.storeReviewListener() {
            @Override
            public void onClickReview() {
            }

            @Override
            public void onClickWait() {
            }

            @Override
            public void onClickRefuse() {
            }
        });
    }

    private static void unity3dSendMessage(String callbackType, final String json) {
        // Unity calls the method named by callbackType on the SDK_MANAGER object and passes it the
        // JSON text.
        UnityPlayer.UnitySendMessage(CallBackCodeConfig.SDK_MANAGER, callbackType, json);
    }

    /***
     * 回调处理
     **/
    private static void callback(String callbackType, int promptCode, Object userData) {
        // userData is stored as given, so a JSON string stays a string value: login gives
        // {"promptCode":0,"userData":"{\"uid\":\"7\",...}"}. Any failure is printed and no message
        // is sent.
        try {
            JSONObject callbackData = new JSONObject();
            callbackData.put("promptCode", promptCode);
            callbackData.put("userData", userData);
            unity3dSendMessage(callbackType, callbackData.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
