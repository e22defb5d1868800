// Stand-in for Google Play's billing service that sells, bound only by a test's own call (nothing
// binds it by default, so billing answers unavailable and nobody is charged). It sells the skus a
// test gives it and signs each purchase with its own RSA key; the test hands getPublicKey() to the
// app as the pay server's pubkey.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SellingBillingService extends IInAppBillingService.Stub {

    // Play's response codes
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context mContext;
    private final KeyPair mKeys;
    private final Map<String, String> mPrices = new LinkedHashMap<String, String>();
    // purchase token -> {sku, purchase data, signature} of each owned, unconsumed purchase
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
    private int mBuys;

    public SellingBillingService(Context context) throws GeneralSecurityException {
        mContext = context;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        mKeys = generator.generateKeyPair();
    }

    /** Puts sku on sale at price, the store's formatted price (e.g. "$0.99"). */
    public synchronized void sell(String sku, String price) {
        mPrices.put(sku, price);
    }

    /** The base64 X.509 public key that checks this seller's signatures. */
    public String getPublicKey() {
        return Base64.encodeToString(mKeys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /**
     * The buy screen's answer when the player pays, for the Intent that getBuyIntent's
     * PendingIntent starts: records the purchase as owned and returns the signed result data.
     */
    public synchronized Intent completePurchase(Intent buyIntent) throws GeneralSecurityException {
        String sku = buyIntent.getStringExtra("sku");
        String payload = buyIntent.getStringExtra("developerPayload");
        String token = UUID.randomUUID().toString();
        Map<String, Object> purchase = new LinkedHashMap<String, Object>();
        purchase.put("orderId", "GPA." + token.substring(0, 8));
        purchase.put("packageName", buyIntent.getStringExtra("packageName"));
        purchase.put("productId", sku);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", payload == null ? "" : payload);
        purchase.put("purchaseToken", token);
        String data = new JSONObject(purchase).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(mKeys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        mOwned.put(token, new String[] {sku, data, signature});
        return new Intent().putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Subscriptions ("subs") answer unavailable here, though Play supports them at API 3.
        return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            return response(DEVELOPER_ERROR);
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            if (mPrices.containsKey(sku)) {
                // Only productId, type and price; Play's details also give title, description,
                // price_amount_micros and price_currency_code.
                Map<String, Object> d = new LinkedHashMap<String, Object>();
                d.put("productId", sku);
                d.put("type", type);
                d.put("price", mPrices.get(sku));
                details.add(new JSONObject(d).toString());
            }
        }
        Bundle b = response(OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!mPrices.containsKey(sku)) {
            return response(ITEM_UNAVAILABLE);
        }
        for (String[] owned : mOwned.values()) {
            if (owned[0].equals(sku)) {
                return response(ITEM_ALREADY_OWNED);
            }
        }
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle b = response(OK);
        // a request code of its own, so that each buy intent keeps its own extras
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, ++mBuys, buy, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] owned : mOwned.values()) {
            data.add(owned[1]);
            signatures.add(owned[2]);
        }
        Bundle b = response(OK);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) == null ? ITEM_NOT_OWNED : OK;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
