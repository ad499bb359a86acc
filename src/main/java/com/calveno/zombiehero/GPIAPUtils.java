/*
 * Wraps the Google Play Billing client in static helpers that connect, look up products, launch
 * purchases, acknowledge or consume them, and query owned purchases. A single lazily built
 * BillingClient is shared by every method. googlePlay stores the caller's GPCallback and product
 * type in static fields that the purchase listener and queryShop later read, so a new purchase
 * replaces the previous callback. The purchase path runs from googlePlay to connection setup, then
 * queryShop, then the Play purchase screen, and ends in the client's update listener, which
 * acknowledges each completed purchase and saves its JSON. Query helpers reconnect on every call
 * and report through their own callback interfaces.
 */
package com.calveno.zombiehero;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/***
 * Google Play billing helpers.
 */
public class GPIAPUtils {
    /**
     * Created once by getBillingClient; no method here sets it back to null, so it keeps the first
     * Activity's listener for the life of the process.
     */
    public static BillingClient billingClient = null;
    private static final int SHOPP = 0;
    private static final int ORDERERROR = 1;
    /**
     * Set by googlePlay and read by the purchase listener, so only the most recent caller's
     * callback receives results.
     */
    public static GPCallback gPCallback;
    /**
     * Product type passed to SkuDetailsParams in queryShop; googlePlay must set it before
     * queryShop runs.
     */
    public static String type = "";
    /**
     * Preferences key under which the purchase listener stores the latest purchase's original
     * JSON.
     */
    public static String SpKey = "play_json";

    /**
     * billingClient
     * @param activity
     * @return
     */
    public static BillingClient getBillingClient(final Activity activity){
        // Builds the client only on the first call and returns it unchanged afterwards, so the
        // activity given first is the one the listener uses for SharedPreferences, whatever
        // activity later callers pass.
        if (billingClient == null){
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                            // Success requires both an OK code and a non-null list; any other
                            // response code, including a user cancellation, takes the error
                            // branch.
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK&&purchases!=null){
                                    for (Purchase purchase : purchases) {
                                        // With no callback registered, the listener returns at
                                        // once, skipping the remaining purchases in the list and
                                        // saving nothing.
                                        if(gPCallback==null) {
                                            return;
                                        }
                                        boolean verified =getPlayVerify();
                                        if(verified){
                                            // Acknowledgement runs asynchronously, so the JSON is
                                            // stored before its result arrives; with several
                                            // purchases each write replaces the previous one,
                                            // leaving only the last purchase's JSON under SpKey.
                                            handleacknowledgePurchase(purchase,gPCallback);
                                            SharedPreferencesUtils.setParam(activity, SpKey,purchase.getOriginalJson());
                                        }
                                    }
                            }else {
                                if(gPCallback==null) {
                                    return;
                                }
                                // Reports ORDERERROR with a fixed text followed by Play's debug
                                // message.
                                gPCallback.onError(ORDERERROR,"\u8BA2\u5355\u672A\u6210\u529F"+billingResult.getDebugMessage());
                            }
                        }
                    }).enablePendingPurchases()
                    .build();

            return billingClient;
        }
        return billingClient;
    }

    /**
     * Connects and launches the purchase flow for the product ID
     * @param shopid
     * @param gPCallback
     */
    public static void googlePlay(final Activity activity, final String shopid, String playType, GPCallback gPCallback, final String accountId){
        // Stored statically so the anonymous listeners below and the client's purchase listener
        // can reach it after this method returns.
        GPIAPUtils.gPCallback =gPCallback;
        type = playType;
        // Starts a fresh connection on each call; the product lookup happens only after setup
        // reports OK.
        getBillingClient(activity).startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    // Reads the static field rather than the parameter; it holds the same callback
                    // unless another googlePlay call has replaced it in the meantime.
                    GPIAPUtils.queryShop(shopid,GPIAPUtils.gPCallback,activity,accountId);//pull data
                }else {
                    GPIAPUtils.gPCallback.onError(billingResult.getResponseCode(),billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reports code 17 with a fixed message when the service connection drops.
                GPIAPUtils.gPCallback.onError(17,"onBillingServiceDisconnected");
            }
        });
    }

    /**
     * playBillingClient，startConnection
     * @param activity
     * @param stateListener listener to use, or null for an empty one
     */
    public static void startConnection(Activity activity,BillingClientStateListener stateListener) {
        // A null listener is replaced by one that ignores both events, so callers can reconnect
        // without handling the outcome.
        getBillingClient(activity).startConnection(stateListener==null?new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        }:stateListener);

    }


    /**
     * ID
     * @param shopid
     */
    private static void queryShop(String shopid, final GPCallback gPCallback, final Activity activity,final String accountId){
            // Queries a single product id; its type comes from the static field set by googlePlay.
            List<String> skuList = new ArrayList<>();
            skuList.add(shopid);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(type);
            // Uses the static client directly, which relies on getBillingClient having created it
            // first, as googlePlay does.
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // A null or empty result means no details came back for this id and type; the
                    // error carries ORDERERROR.
                    if (skuDetailsList == null||skuDetailsList.size() == 0 ) {
                        gPCallback.onError(ORDERERROR,"Good not found!"+billingResult.getDebugMessage());
                        return;
                    }
                    // Launches the purchase screen for every returned detail, attaching accountId
                    // to each flow.
                    for (int i = 0; i < skuDetailsList.size(); i++) {
                        SkuDetails skuDetails = skuDetailsList.get(i);
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails).setObfuscatedAccountId(accountId).build();
                        billingClient.launchBillingFlow(activity, flowParams);
                    }


                }

            });
    }

    /**
     * consumption
     * @param purchaseToken
     * @param consumptionCallback
     */
    public static void consumption(String purchaseToken, final ConsumptionCallback consumptionCallback) {
        // Consuming by token lets the same item be bought again; the outcome goes only to
        // consumptionCallback.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    consumptionCallback.onSucceed();
                }else {
                    consumptionCallback.onError(billingResult.getDebugMessage());
                }
            }
        };
        // SplashPermissionActivity's instance only matters if no client exists yet; otherwise the
        // shared client is reused.
        getBillingClient(SplashPermissionActivity.getInstance()).consumeAsync(consumeParams, listener);
    }

    /**
     * ondetatch
     */
    public static void onDeta(){
        // The field still holds the client afterwards, so later helpers reuse it and start a new
        // connection.
        getBillingClient(SplashPermissionActivity.getInstance()).endConnection();
    }

    /**
     * consume an unacknowledged purchase
     *
     * @param purchase
     */
    private static void handlePurchase(final Purchase purchase) {
        // Only purchased, unacknowledged items are consumed; pending or already acknowledged
        // purchases produce no callback.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                getBillingClient(SplashPermissionActivity.getInstance()).consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Results go to the static callback, the one from the latest
                            // googlePlay call.
                            gPCallback.onSucceed(purchase);
                        }else{
                            gPCallback.onError(billingResult.getResponseCode(),billingResult.getDebugMessage());
                        }
                    }
                });
            }
        }
    }

    /***
     * acknowledgePurchase
     * @param purchase
     * @param gPCallback
     */
    public static void handleacknowledgePurchase(final Purchase purchase,final GPCallback gPCallback) {
        // Purchases in any other state, such as pending, return without calling gPCallback.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            // Once Play confirms the acknowledgement, success is reported with the same Purchase
            // object passed in.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                getBillingClient(SplashPermissionActivity.getInstance()).acknowledgePurchase(acknowledgePurchaseParams,new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            gPCallback.onSucceed(purchase);
                        }else{
                            gPCallback.onError(billingResult.getResponseCode(),billingResult.getDebugMessage());
                        }
                    }
                });

            }else{
                // An already acknowledged purchase is reported through onError with code 18 rather
                // than onSucceed.
                gPCallback.onError(18,"Order verified");
            }
        }
    }

    /**
     * QueryPurchases inapp
     * @param purchasesResultCallback
     */
    public static void queryPurchasesList(final PurchasesResultCallback purchasesResultCallback) {
        // Connects on every call; the in-app purchase query runs only after setup returns OK.
        getBillingClient(SplashPermissionActivity.getInstance()).startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getBillingClient(SplashPermissionActivity.getInstance()).queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build()
                            , new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                    // These lines only log; the list itself is passed on
                                    // unchanged.
                                    if(list==null){
                                        Log.e("ZH","inapp null");
                                    }else{
                                        Log.e("ZH",""+list.size());
                                    }
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        purchasesResultCallback.onBillingSetupFinished(list);
                                    }else{
                                        Log.e("ZH",""+billingResult.getResponseCode());
                                        Log.e("ZH",""+billingResult.getDebugMessage());
                                        // Response codes are sent as decimal text, so a code of 3
                                        // arrives as "3".
                                        purchasesResultCallback.onError(billingResult.getResponseCode()+"");
                                    }
                                }
                            });
                } else {
                    purchasesResultCallback.onError(billingResult.getResponseCode()+"");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After reporting the drop, reconnects with an empty listener, so the
                // reconnection's own result reaches no caller.
                purchasesResultCallback.onError("onBillingServiceDisconnected");
                startConnection(SplashPermissionActivity.getInstance(),null);
            }
        });
    }

    /**
     * QueryPurchases subs
     * @param purchasesResultCallback
     */
    public static void queryPurchasesAsync(final PurchasesResultCallback purchasesResultCallback) {
        // Same connect-then-query pattern as queryPurchasesList, but for subscriptions.
        getBillingClient(SplashPermissionActivity.getInstance()).startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getBillingClient(SplashPermissionActivity.getInstance()).queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult br, List<Purchase> list) {
                            if(list==null){
                                Log.e("ZH","subs null");
                            }else{
                                Log.e("ZH",""+list.size());
                            }
                            // Forwards the list whatever br's response code is, so a failed query
                            // reaches onBillingSetupFinished, not onError.
                            purchasesResultCallback.onBillingSetupFinished(list);
                        }
                    });
                } else {
                    Log.e("ZH",""+billingResult.getResponseCode());
                    Log.e("ZH",""+billingResult.getDebugMessage());
                    purchasesResultCallback.onError(""+billingResult.getResponseCode());

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                purchasesResultCallback.onError("onBillingServiceDisconnected");
                startConnection(SplashPermissionActivity.getInstance(),null);
            }
        });
    }

    /***
     *
     * @param pids
     * @param productType
     * @param productsResultCallback
     */
    public static void queryProductsAsync(final String[] pids, final String productType, final ProductsResultCallback productsResultCallback) {
        // Once connected, looks up details for every id in pids under productType and reports
        // through ProductsResultCallback.
        getBillingClient(SplashPermissionActivity.getInstance()).startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Arrays.asList wraps pids without copying and runs only inside this callback,
                    // so changes made to the array before setup finishes affect the query.
                    SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(pids)).setType(productType).build();
                    getBillingClient(SplashPermissionActivity.getInstance()).querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                            if(list==null){
                                Log.e("ZH",productType+" is null");
                            }else{
                                Log.e("ZH",""+list.size());
                            }
                            // As with subscriptions, the list is forwarded regardless of the
                            // query's response code.
                            productsResultCallback.onBillingSetupFinished(list);
                        }
                    });

                }  else {
                    Log.e("ZH",""+billingResult.getResponseCode());
                    Log.e("ZH",""+billingResult.getDebugMessage());
                    productsResultCallback.onError(""+billingResult.getResponseCode());

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                productsResultCallback.onError("onBillingServiceDisconnected");
                startConnection(SplashPermissionActivity.getInstance(),null);
            }

        });
    }

    /***
     * purchase verification; always reports verified
     * @return
     */
    private static boolean getPlayVerify(){
        // Because this returns true, the purchase listener acknowledges and stores every purchase
        // in an OK update.
        return true;
    }
}
