// Stand-in for the Play Store behind the billing library (not the real store): the catalogue, what the user
// owns, and whether the user pays. It answers unpaid: pays stays false unless a test's own call sets it.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class PlayStore {
    public static final List<SkuDetails> products = new ArrayList<>();
    public static final List<Purchase> purchases = new ArrayList<>();
    public static boolean pays;

    static Purchase owned(String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    static Purchase buy(SkuDetails product, String obfuscatedAccountId) {
        try {
            Purchase purchase = new Purchase(new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("skus", new JSONArray().put(product.getSku()))
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("acknowledged", false)
                    .put("autoRenewing", "subs".equals(product.getType()))
                    .put("obfuscatedAccountId", obfuscatedAccountId)
                    .put("type", product.getType())
                    .toString());
            purchases.add(purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
