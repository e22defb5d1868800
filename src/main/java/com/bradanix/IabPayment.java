/*
 * Runs one Google Play in-app purchase from billing setup to server confirmation and reports the
 * result to a GameCaffSDK.PaymentListener. payWithProductID builds the object, which registers
 * itself as ourInstance, and calls startPayment. That step does setup and an inventory query, then
 * either resubmits an already owned purchase or fetches a server order id (getOrderID), runs the
 * purchase flow with it (perperPay), posts a signed receipt (submit) and consumes the purchase
 * (finishPay). Server calls run on new threads, and listener callbacks go through invoke on the UI
 * thread, which also clears ourInstance so another payment can begin. Failure branches end in
 * invoke(false), mostly after a toast with a short code or a server message.
 */
package com.bradanix;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.bradanix.billing.IabHelper;
import com.bradanix.billing.IabResult;
import com.bradanix.billing.Inventory;
import com.bradanix.billing.Purchase;
import com.bradanix.billing.SkuDetails;
import com.bradanix.xdsdk.CometOptions;
import com.bradanix.xdsdk.CometUtility;
import com.bradanix.xdsdk.Constants;
import com.bradanix.xdsdk.HttpHelper;
import com.bradanix.xdsdk.ThirdParty;
import com.bradanix.xdsdk.XDHelper;
import com.bradanix.xdsdk.utils.LogUtil;
import com.bradanix.xdsdk.utils.SP;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IabPayment {
    // IabHelper object
    private IabHelper mIabHelper;

    /**
     * Notified on the UI thread through invoke.
     */
    private GameCaffSDK.PaymentListener mListener;

    /**
     * Inventory from the query in startPayment, read for the SkuDetails of mProductID.
     */
    private Inventory mInventory;

    /**
     * mDetails is what onPayment receives; the normal path fails with code 10 when it is null, but
     * the resubmit path in startPayment sets it without that check.
     */
    private SkuDetails mDetails;
    /**
     * Set by submit, then read for its token by the submit thread and for consumption by
     * finishPay.
     */
    private Purchase mPurchase;
    // Is setup done?
    private boolean mSetupDone = false;

    private Activity mActivity;
    private String  mProductID; // In-app product id
    private int     mLevel;
    private String  mSvrID;
    private String  mMark;
    /**
     * Starts empty so getOrderID can tell when the server sent no order id; submit later replaces
     * it with the purchase's developer payload, so a resubmitted owned purchase keeps the order id
     * it was bought under.
     */
    private String  mOrderID = "";

    /**
     * The payment in progress, if any: set by the constructor and cleared by invoke or finalize;
     * GameCaffSDK uses it to refuse a second payment and to route activity results.
     */
    private static IabPayment ourInstance = null;
    public static IabPayment getInstance(){
        return ourInstance;
    }
    @Override
    protected void finalize() {
        // Clears only if still registered, so collecting an older object cannot drop a newer
        // payment.
        if (ourInstance == this) {
            ourInstance = null;
        }
    }
    public static void payWithProductID(Activity ctx, String productID, String svrid, String mark, int level, GameCaffSDK.PaymentListener listener) {

        IabPayment iab = new IabPayment(ctx);

        iab.mListener   = listener;
        iab.mSvrID      = svrid;
        iab.mProductID  = productID;
        iab.mLevel      = level;
        iab.mMark       = mark;

        iab.startPayment();
    }

    public IabPayment(Activity ctx){
        ourInstance = this;
        mIabHelper = new IabHelper(ctx, CometUtility.getIABPubkey(ctx));
        // enable debug logging (for a production application, you should set this to false).
        mIabHelper.enableDebugLogging(true, "SDK:Iap:");
        mActivity = ctx;

    }
    /**
     * Requests a server order id on a new thread, since HttpHelper.post does network I/O, then
     * starts the purchase on success. The sign is md5 of md5(appkey + time) followed by appid,
     * svrid, uid, product id, "1" and mark. With appkey "k", time 100, appid "a", svrid "s", uid
     * 7, product "p" and mark "m", it is md5(md5("k100") + "as7p1m"); the "1" matches quantity=1
     * in the body.
     */
    public void getOrderID(){
        new Thread() {
            @Override
            public void run() {
                String svr = "gate.php?mod=api&opt=getorder";
                long time = System.currentTimeMillis()/1000;
                String sign = SP.getString(mActivity, Constants.APPKEY, "") + time;
                sign = CometUtility.md5(sign);
                LogUtil.d(GameCaffSDK.TAG, SP.getString(mActivity, Constants.APPID, "") + mSvrID + SP.getInt(mActivity, Constants.UID, 0) + mProductID + "1" + mMark);
                sign = sign + SP.getString(mActivity, Constants.APPID, "") + mSvrID + SP.getInt(mActivity, Constants.UID, 0) + mProductID + "1" + mMark;
                sign = CometUtility.md5(sign);

                // CometOptions.lang is the formatting locale; the free-text fields are
                // url-encoded, while appid, language, time and sign go in as they are.
                String post = String.format(CometOptions.lang, "appid=%s&svrid=%s&pid=%s&uid=%d&uname=%s&quantity=1&device_id=%s&adid=%s&platform=google&mark=%s&l=%s&time=%d&sign=%s",
                        SP.getString(mActivity, Constants.APPID, ""),
                        CometUtility.urlencode(mSvrID),
                        CometUtility.urlencode(mProductID),
                        SP.getInt(mActivity, Constants.UID, 0),
                        CometUtility.urlencode(SP.getString(mActivity, Constants.USERNAME, "")),
                        CometUtility.urlencode(SP.getString(mActivity, Constants.DEVICEID, "")),
                        CometUtility.urlencode(SP.getString(mActivity, Constants.ADVERTISING_ID, "")),
                        CometUtility.urlencode(mMark),
                        SP.getString(mActivity, Constants.LANGUAGE, ""),
                        time, sign
                );
                String url = String.format("http://%s/%s", CometOptions.getPayHost(mActivity), svr);
                JSONObject res = HttpHelper.post(url, post, mActivity);

                LogUtil.d(GameCaffSDK.TAG, String.format("%s&%s\r\n%s", url, post, res.toString()));
                // ret defaults to 0 and is replaced only when present, non-empty and parseable, so
                // a reply without ret, or with ret "", counts as success.
                int ret = 0;
                if (res.has("ret")) {
                    try {
                        if (!res.getString("ret").isEmpty()) {
                            ret = res.getInt("ret");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // On a non-zero ret the server's msg is toasted, empty if absent, and the payment
                // is cancelled.
                if (ret != 0)
                {
                    String msg = "";
                    if (res.has("msg")) {
                        try {
                            msg = res.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    XDHelper.showToast(mActivity, msg);
                    invoke(false);

                } else {
                    if (res.has("data")) {
                        try {
                            if (res.getJSONObject("data").has("order_id")) {
                                mOrderID = res.getJSONObject("data").getString("order_id");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Success still needs data.order_id; without it the payment is cancelled,
                    // otherwise the purchase flow starts from this background thread.
                    if (mOrderID.isEmpty()) {
                        XDHelper.showToast(mActivity, "Invalid order ID.");
                        invoke(false);
                    } else {
                        perperPay();
                    }
                }
            }
        }.start();
    }

    /**
     * GameCaffSDK calls this only after the Facebook helper declines the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }
    public void perperPay(){
        try {
            // Request code 0, with mOrderID as the last argument; submit later reads the
            // purchase's developer payload into mOrderID.
            mIabHelper.launchPurchaseFlow(mActivity, mProductID, 0, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    Log.d(GameCaffSDK.TAG, String.format("Purchase finished: [%d]%s , purchase: %s", result.getResponse(), result, info));
                    // User cancellation ends quietly; any other failure shows code 02 and cancels,
                    // except for the product id android.test.purchased, whose failures still fall
                    // through to submit.
                    if (result.isFailure()) {
                        // 用户中断付款
                        if (result.getResponse() == IabHelper.USER_CANCELLED) {
                            invoke(false); return;
                        } else if (!mProductID.equals("android.test.purchased")) {
                            showFail("02"); invoke(false); return;
                        }
                    }

                    submit(info);
                }
            }, mOrderID);
        } catch (IllegalStateException e) {
            XDHelper.showToast(mActivity, mActivity.getResources().getString(XDHelper.getIdentifier(mActivity, "MSG_PAYMENT_RETRY", "string")));
            invoke(false);
        }
    }
    /**
     * mSetupDone makes setup run once per object, and since payWithProductID builds a new object
     * each time, once per payment. Failure codes shown from here: 01 setup, 04 query, 07 query
     * refused, 10 no product details.
     */
    public void startPayment() {

        if (!mSetupDone) {

            mSetupDone = true;

            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result)
                {
                    if (result.isFailure()) {
                        Log.d(GameCaffSDK.TAG, "Problem setting up in-app billing: " + result);
                        showFail("01");
                        invoke(false); return;
                    }
                    Log.d(GameCaffSDK.TAG, "Setup successful. Querying inventory.");
                    List<String> product = new ArrayList<String>();
                    product.add(mProductID);
                    try {
                        mIabHelper.queryInventoryAsync(true, product, new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                if (result.isFailure()) {
                                    Log.d(GameCaffSDK.TAG, "Query inventory failed: " + result);
                                    showFail("04");
                                    invoke(false);
                                } else {
                                    mInventory = inventory;
                                    Log.d(GameCaffSDK.TAG, "Query inventory success.");

                                    // The do/while(false) only scopes the scan. The first owned
                                    // SKU with a purchase record, whichever product it is, is
                                    // resubmitted with a retry toast and the callback returns, so
                                    // in that case no new order is created for mProductID.
                                    do
                                    {
                                        if (!inventory.getAllOwnedSkus().isEmpty()) {
                                            for (String item: inventory.getAllOwnedSkus()) {
                                                Purchase purchase = inventory.getPurchase(item);
                                                if (purchase != null) {
                                                    Log.d(GameCaffSDK.TAG, "Show Repayment message.");
                                                    mActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            XDHelper.showToast(mActivity, mActivity.getResources().getString(XDHelper.getIdentifier(mActivity, "ERROR_PAY_RETRY", "string")));
                                                        }
                                                    });
                                                    mDetails = mInventory.getSkuDetails(mProductID);
                                                    submit(purchase); return;
                                                }
                                            }
                                        }
                                    } while (false);

                                    // With nothing owned, the product must have SkuDetails before
                                    // an order id is requested.
                                    mDetails = mInventory.getSkuDetails(mProductID);
                                    if (mDetails == null) {

                                        Log.d(GameCaffSDK.TAG, "mDetails is null");

                                        showFail("10");
                                        invoke(false);
                                    } else {

                                        Log.d(GameCaffSDK.TAG, "Getting Order ID.");

                                        getOrderID();
                                    }
                                }
                            }
                        });
                    } catch (IllegalStateException e) {
                        showFail("07"); invoke(false); return;
                    }
                }
            });
        }

    }
    /**
     * For example, code 04 shows "[04]in-app billing failed."
     */
    private void showFail(String code) {
        XDHelper.showToast(mActivity, String.format("[%s]in-app billing failed.", code));
    }
    /**
     * Wraps the purchase JSON and signature as the receipt, takes the order id from the developer
     * payload, and posts both with the token on a new thread. The sign is md5(md5(appkey + time) +
     * receipt + orderid + token); only the receipt is url-encoded in the body.
     */
    private void submit(Purchase info) {
        mPurchase = info;
        String receipt = "";
        try {
            JSONObject order = new JSONObject();
            order.put("INAPP_PURCHASE_DATA", info.getOriginalJson());
            order.put("INAPP_DATA_SIGNATURE", info.getSignature());
            mOrderID = info.getDeveloperPayload();
            receipt = order.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure building the receipt shows code 06.
            showFail("06");
            invoke(false); return;
        }

        final String receiptx = receipt;
        new Thread() {
            public void run() {
                String mod = "gate.php?mod=api&opt=submit";
                long time = System.currentTimeMillis()/1000;
                String sign = CometUtility.md5(SP.getString(mActivity, Constants.APPKEY, "")+time);
                sign = CometUtility.md5(sign+receiptx+ mOrderID +mPurchase.getToken());

                String post = String.format(CometOptions.lang, "orderid=%s&receipt=%s&tid=%s&time=%d&sign=%s&l=%s",
                        mOrderID, CometUtility.urlencode(receiptx), mPurchase.getToken(),
                        time, sign, SP.getString(mActivity, Constants.LANGUAGE, ""));

                String url = String.format("http://%s/%s", CometOptions.getPayHost(mActivity), mod);

                JSONObject res = HttpHelper.post(url, post, mActivity);
                LogUtil.d(GameCaffSDK.TAG, String.format("%s&%s\r\n%s", url, post, res.toString()));
                // ret is parsed as in getOrderID, so a missing or empty ret counts as success; msg
                // is toasted on failure and, when non-empty, on success too.
                int ret = 0;
                if (res.has("ret")) {
                    try {
                        if (!res.getString("ret").isEmpty()) {
                            ret = res.getInt("ret");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String msg = "";
                if (res.has("msg")) {
                    try {
                        msg = res.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (ret != 0) {
                    XDHelper.showToast(mActivity, msg);
                    invoke(false);
                } else {
                    if (!msg.isEmpty()) {
                        XDHelper.showToast(mActivity, msg);
                    }
                    // "ok" marks a reply without a price, which finishPay treats as success
                    // without reporting revenue. If price is present but currency is missing, the
                    // price is kept and currency stays empty.
                    String _price = "ok";
                    String _currency = "";
                    if (res.has("data")) {
                        try {
                            if (res.getJSONObject("data").has("price")) {
                                _price = res.getJSONObject("data").getString("price");
                                _currency = res.getJSONObject("data").getString("currency");
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                    final String price = _price;
                    final String currency = _currency;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishPay(price, currency);
                        }
                    });
                }
            }
        }.start();
    }
    /**
     * An empty price cancels; any other value consumes the purchase and reports success at once,
     * without waiting for consumption to finish. A numeric price such as "4.99" with currency
     * "USD" is also reported as 4.99f to ThirdParty.paymentSuccess; a non-numeric one is only
     * logged, after success was already reported.
     */
    public void finishPay(String price, String currency) {
        if (price.equals("")) {
            invoke(false); return;
        }

        mIabHelper.consumeAsync(mPurchase, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                Log.d(GameCaffSDK.TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            }
        });
		
		/* 支付完成*/
        invoke(true);

        /* 如果服务器返回了价格, 那么调统计接口 */
        if (!price.equals("ok")) {

            Log.d(GameCaffSDK.TAG, "ThirdParty.paymentSuccess");

            try {
                ThirdParty.paymentSuccess(mActivity, mProductID, Float.parseFloat(price), mOrderID, currency);
            } catch (NumberFormatException e) {
                Log.e(GameCaffSDK.TAG, e.getLocalizedMessage());
            }

        }
    }
    /**
     * Callbacks always run on the UI thread, and ourInstance is cleared before the listener is
     * called, so the listener may start the next payment from inside its callback.
     */
    private void invoke(final boolean result) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ourInstance = null;
                if (result) {
                    mListener.onPayment(mDetails);
                } else {
                    mListener.onCancel();
                }
            }
        });
    }
}
