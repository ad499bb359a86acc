/*
 * Receives a completed Purchase, or an integer code with error text.
 */
package com.calveno.zombiehero;

import com.android.billingclient.api.Purchase;

public interface GPCallback {
    void onSucceed(Purchase purchase);
    void onError(int responseCode, String error);
}
