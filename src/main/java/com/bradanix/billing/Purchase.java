/*
 * Parses one purchase JSON at construction and keeps the raw string and signature unchanged, next
 * to the productId, developerPayload and purchaseToken fields. optString turns a missing field
 * into an empty string, while malformed JSON throws JSONException to the caller.
 */
package com.bradanix.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase: the purchase data JSON as the billing service signed it, and its signature.
 */
public class Purchase {

    /**
     * Kept exactly as received, because the signature covers these exact characters and a
     * rewritten copy could fail the check.
     */
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        mOriginalJson = json;
        mSignature = signature;
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
