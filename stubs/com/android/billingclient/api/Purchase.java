// Stand-in for the Google Play Billing library's Purchase (the library is not served by Maven Central):
// read from JSON keys orderId, skus (an array), purchaseToken, purchaseState (a PurchaseState value),
// acknowledged, autoRenewing, obfuscatedAccountId and type ("inapp" or "subs").
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String originalJson;
    private final JSONObject json;
    /**
     * This field can be written so that BillingClient can mark an acknowledgement. The library's
     * Purchase only reads the state from its JSON.
     */
    boolean acknowledged;

    /**
     * This constructor takes only the JSON. The library's public constructor also takes a
     * signature string.
     */
    public Purchase(String json) throws JSONException {
        this.originalJson = json;
        this.json = new JSONObject(json);
        this.acknowledged = this.json.optBoolean("acknowledged");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray array = json.optJSONArray("skus");
        for (int i = 0; array != null && i < array.length(); i++) {
            skus.add(array.optString(i));
        }
        return skus;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(json.optString("obfuscatedAccountId"));
    }

    public String getOriginalJson() {
        return originalJson;
    }

    String getType() {
        return json.optString("type");
    }

    public static final class AccountIdentifiers {
        private final String obfuscatedAccountId;

        AccountIdentifiers(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
        }

        public String getObfuscatedAccountId() {
            return obfuscatedAccountId;
        }
    }
}
