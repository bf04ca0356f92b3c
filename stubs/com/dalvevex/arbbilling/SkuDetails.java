// Stand-in for the store details of a Google Play item (SkuDetails): its price and currency.
package com.dalvevex.arbbilling;

public class SkuDetails {
    private final String price;
    private final String priceCurrencyCode;

    public SkuDetails(String price, String priceCurrencyCode) {
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
