// Stand-in for the Google Play inventory (Inventory): the purchases and item details the store answered.
package com.dalvevex.arbbilling;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
    private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    // null when the item was not bought.
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    // null when the details were not asked for.
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
