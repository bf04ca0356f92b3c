// Stand-in for a Google Play in-app purchase (Purchase): the bought item and the store's order id.
package com.dalvevex.arbbilling;

public class Purchase {
    private String sku;
    private String orderId;

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }
}
