// Stand-in for the Google Play Billing library's ConsumeResponseListener (the library is not served by Maven Central).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
