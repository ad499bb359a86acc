// Stand-in for the Google Play Billing library's AcknowledgePurchaseResponseListener (the library is not served by Maven Central).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
