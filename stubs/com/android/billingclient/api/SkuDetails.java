// Stand-in for the Google Play Billing library's SkuDetails (the library is not served by Maven Central):
// a product of the store's catalogue, read from JSON keys named after its getters.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getSku() {
        return json.optString("sku");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("priceAmountMicros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("priceCurrencyCode");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }
}
