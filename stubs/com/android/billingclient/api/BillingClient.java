// Stand-in for the Google Play Billing library's BillingClient (the library is not served by Maven Central):
// it answers from PlayStore, calling each listener at once on the calling thread. It is ready after
// startConnection; before it and after endConnection every call answers SERVICE_DISCONNECTED.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here. The library's builder keeps it in order to bind to the Play
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This records nothing, so build() never checks it. The library's build() throws unless
         * pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(answer(BillingResponseCode.OK));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : ready ? PlayStore.products : Collections.<SkuDetails>emptyList()) {
            if (product.getType().equals(params.type) && params.skus.contains(product.getSku())) {
                found.add(product);
            }
        }
        listener.onSkuDetailsResponse(answer(BillingResponseCode.OK), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launched = answer(BillingResponseCode.OK);
        if (launched.getResponseCode() != BillingResponseCode.OK) {
            return launched;
        }
        if (PlayStore.pays) {
            Purchase purchase = PlayStore.buy(params.skuDetails, params.obfuscatedAccountId);
            purchasesUpdatedListener.onPurchasesUpdated(launched, Collections.singletonList(purchase));
        } else {
            purchasesUpdatedListener.onPurchasesUpdated(answer(BillingResponseCode.USER_CANCELED), null);
        }
        return launched;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase owned = ready ? PlayStore.owned(params.purchaseToken) : null;
        if (owned != null) {
            owned.acknowledged = true;
        }
        listener.onAcknowledgePurchaseResponse(answer(owned == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase owned = ready ? PlayStore.owned(params.purchaseToken) : null;
        if (owned != null) {
            PlayStore.purchases.remove(owned);
        }
        listener.onConsumeResponse(answer(owned == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK), params.purchaseToken);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : ready ? PlayStore.purchases : Collections.<Purchase>emptyList()) {
            if (purchase.getType().equals(params.productType)) {
                owned.add(purchase);
            }
        }
        listener.onQueryPurchasesResponse(answer(BillingResponseCode.OK), owned);
    }

    private BillingResult answer(int responseCode) {
        int code = ready ? responseCode : BillingResponseCode.SERVICE_DISCONNECTED;
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in store answered " + code);
    }
}
