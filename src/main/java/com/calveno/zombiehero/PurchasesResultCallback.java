/*
 * Receives owned purchases from a query, or the error as a string.
 */
package com.calveno.zombiehero;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesResultCallback {
    void onBillingSetupFinished(List<Purchase> list);
    void onError(String error);
}
