// Stand-in for the Google Play Billing library's PurchasesResponseListener (the library is not served by Maven Central).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
