// Stand-in for the Google Play inventory (Inventory): the purchases and item details the store answered; the stand-in's store answers none.
package com.dalvevex.arbbilling;

public class Inventory {

    // null: the item was not bought.
    public Purchase getPurchase(String sku) {
        return null;
    }

    // null: no details were asked for.
    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
