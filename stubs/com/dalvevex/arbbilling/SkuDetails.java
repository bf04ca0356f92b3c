// Stand-in for the store details of a Google Play item (SkuDetails): its price and currency.
package com.dalvevex.arbbilling;

public class SkuDetails {
    private String price;
    private String priceCurrencyCode;

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
