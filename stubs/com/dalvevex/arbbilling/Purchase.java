// Stand-in for a Google Play in-app purchase (Purchase): the bought item and the store's order id.
package com.dalvevex.arbbilling;

public class Purchase {
    private final String sku;
    private final String orderId;

    public Purchase(String sku, String orderId) {
        this.sku = sku;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku + " " + orderId;
    }
}
