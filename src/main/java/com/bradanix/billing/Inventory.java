package com.bradanix.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the owned (unconsumed) purchases and the details of the skus
 * asked for, each by sku.
 */
public class Inventory {

    /**
     * Package-private; only IabHelper.queryInventory fills these, with one entry per sku.
     */
    final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public List<String> getAllOwnedSkus() {
        // Returns a copy, so changing the list leaves the inventory as it is.
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }
}
