/*
 * Receives product details from a lookup, or the error as text.
 */
package com.calveno.zombiehero;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface ProductsResultCallback {
    void onBillingSetupFinished(List<SkuDetails> list);
    void onError(String error);
}
