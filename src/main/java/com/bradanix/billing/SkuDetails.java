package com.bradanix.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service lists them (productId, price, ...).
 */
public class SkuDetails {

    private final String mJson;
    private final String mSku;
    private final String mPrice;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mJson = json;
        // optString leaves the sku or price empty where the JSON lacks it; JSON that does not
        // parse throws from the constructor.
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    /** The formatted price, with its currency, as the store shows it. */
    public String getDisplayPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
