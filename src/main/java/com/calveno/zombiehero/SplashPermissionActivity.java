/*
 * Connects a Unity game to Google Play Billing through GPIAPUtils and reports each outcome back to
 * Unity as a JSON string. getIAPProducts opens the billing connection, then queries in-app and
 * subscription product details. getSkuDetailsJson serializes those details, getJsonMessage wraps
 * them with a method name and a parameter, and SendMessageToUnity delivers the result. A
 * successful in-app purchase is consumed before "OnIAP" "Success" is sent. The static instance,
 * set in onCreate, lets the billing callbacks reach the activity. The ad and tracking methods do
 * no work: readiness checks return fixed values and getConfigVersion returns its default.
 */
package com.calveno.zombiehero;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashPermissionActivity extends UnityPlayerActivity {

    /**
     * Null until onCreate runs; after that it holds the most recently created activity, which
     * getIAPProducts uses inside its billing callback.
     */
    private static SplashPermissionActivity instance;
    public static SplashPermissionActivity getInstance() {
        return instance;
    }

    public static final String PERMISSION_NAMES = "PermissionNames";
    public static final String TAG = "ZH";

    private static final int PERMISSIONS_REQUEST_CODE = 15887;
    private static final String firstRequestTAG = "firstRequested";
    //需要的权限，按需要进行修改
    private String[] permissionNames = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    // 需要跳转的游戏Activity
    private String gameActivityName = UnityPlayerActivity.class.getName();

    private boolean isWaitForSettings = false;
    private boolean isRetry = false;

    private int currentScore = 0;
    private String currentNickName = "";
    private int currentLevel = 0;
    /**
     * Stays -1 until setCustomHeader stores a scene id, and scene_lev works the same way.
     */
    private int scene_id = -1;
    private int scene_lev = -1;

    // SDK是否已初始化
    private boolean isSDKInited = false;

    public static final String EXTRA_MSG_URI = "uri";
    public static final String EXTRA_MSG_ID = "id";

    /**
     * Puts the separator only when the builder already holds text, so ["a","b"] with "," gives
     * "a,b". An element whose toString is empty gets no separator after it: ["", "b"] gives "b". A
     * null element throws NullPointerException.
     */
    private String getStringFromArray(Object[] objs, String split) {
        StringBuilder b = new StringBuilder();
        for (Object obj : objs) {
            if (b.length() > 0) {
                b.append(split);
            }
            b.append(obj.toString());
        }
        return b.toString();
    }

    /**
     * Every int prints at least one character, so the separator appears between all items: [1,2,3]
     * with ";" gives "1;2;3", and an empty array gives "".
     */
    private String getStringFromArray(int[] objs, String split) {
        StringBuilder b = new StringBuilder();
        for (int obj : objs) {
            if (b.length() > 0) {
                b.append(split);
            }
            b.append(obj);
        }
        return b.toString();
    }

    /**
     * A null or empty string gives an empty map. Malformed JSON fails in the JSONObject
     * constructor, so it also gives an empty map after a stack trace. Nested objects and arrays
     * are stored as JSONObject and JSONArray values, not converted.
     */
    private Map<String, Object> jsonStringToMap(String jsonstr) {
        Map<String, Object> map = new HashMap<>();
        if (jsonstr != null && jsonstr.length() > 0) {
            JSONObject json;
            try {
                json = new JSONObject(jsonstr);
                Iterator<String> keyit = json.keys();
                String key;
                while (keyit.hasNext()) {
                    key = keyit.next();
                    map.put(key, json.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * args are read as key/value pairs: getJsonMessage("OnIAP","Success","productId","p1") adds
     * productId=p1 beside method and param. An odd count throws ArrayIndexOutOfBoundsException on
     * args[i + 1], and a JSONException returns "".
     */
    public static String getJsonMessage(String method, String param, String... args) {
        JSONObject data = new JSONObject();
        try {
            data.put("method", method);
            data.put("param", param);

            for (int i = 0; i < args.length; i+=2) {
                data.put(args[i], args[i + 1]);
            }
            return data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void SendMessageToUnity(String dataString) {
        // Unity finds the GameObject named "UnityMessage" and calls its OnMessage method with the
        // string.
        UnityPlayer.UnitySendMessage("UnityMessage", "OnMessage", dataString);
    }

    /**
     * Keys the output by SKU, so a repeated SKU keeps only its last entry. A null list gives "{}",
     * and a JSONException returns whatever was built so far.
     */
    public static String getSkuDetailsJson(List<SkuDetails> skuDetailsList) {
        JSONObject data = new JSONObject();

        try {
            if (skuDetailsList != null) {
                JSONObject bag;
                for(SkuDetails details : skuDetailsList) {
                    bag = new JSONObject();
                    // The entry is added before it is filled, and the fields still show up because
                    // the outer object holds the same JSONObject reference.
                    data.put(details.getSku(), bag);

                    bag.put("price", details.getPrice());
                    // Micros times 0.0001: 1,990,000 micros (a 1.99 price) gives 199.0.
                    bag.put("amount", details.getPriceAmountMicros() * 0.0001);
                    bag.put("currency", details.getPriceCurrencyCode());
                    bag.put("title", details.getTitle());
                    bag.put("desc", details.getDescription());
                    bag.put("type", details.getType());
                }
            }

            return data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return data.toString();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the reference exists before any billing call that needs
        // getInstance.
        instance = this;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
    }


    public void logEvent(String eventName, String customAttributes) {
        try {
            JSONObject jsonObject;
            // A null string becomes an empty object. A malformed string is caught, and its message
            // is logged under "JRTT".
            if(customAttributes != null){
                jsonObject = new JSONObject(customAttributes);
            }else{
                jsonObject = new JSONObject();
            }
        } catch (Exception e) {
            Log.e("JRTT", e.getMessage());
        }
    }


    /**
     * The three values are kept in fields. The scene keys go into the local map only when both ids
     * are positive: lev=5, sciid=0 gives {lev=5}.
     */
    public void setCustomHeader(int lev, int sciid, int scil) {
        currentLevel = lev;
        scene_id = sciid;
        scene_lev = scil;
        Map<String, Object> customParams = new HashMap<String, Object>();
        customParams.put("lev", lev);
        if(sciid > 0 && scil > 0) {
            customParams.put("scene_id", sciid);
            customParams.put("scene_lev", scil);
        }
    }

    public void googleplayBuy(String productId,final String amount){
        googleplayInapp(productId,amount);
    }

    public void googleplayInapp(String productId,final String amount){
        // On success, consumption runs first and afPlayValidation runs after it. Unity gets
        // "OnIAP" "Success" only after consumption succeeds, and any purchase error sends "OnIAP"
        // "Error".
        GPIAPUtils.googlePlay(this, productId, "inapp", new GPCallback() {
            @Override
            public void onSucceed(Purchase purchase) {
                purchase.getAccountIdentifiers().getObfuscatedAccountId();
                Log.e(TAG, "onSucceed:" + purchase.getOriginalJson());
                consumption(purchase.getPurchaseToken(), purchase.getSkus(), purchase.getOrderId());
                afPlayValidation(purchase, amount);
            }

            @Override
            public void onError(int errCode, String msg) {
                Log.e(TAG, "onError:" + productId + ":" + errCode + ":" + msg);
                SendMessageToUnity(getJsonMessage("OnIAP", "Error"));
            }
        },"accountid");
    }

    /**
     * Empty body; the purchase and price passed in from googleplayInapp have no effect.
     */
    public void afPlayValidation(Purchase purchase, String price) {
    }

    public void googleplaySubs(String productId) {
        // Subscriptions are not consumed. Either outcome goes straight to Unity as "OnSubs" with
        // "Success" or "Error".
        GPIAPUtils.googlePlay(this, productId, "subs", new GPCallback() {
            @Override
            public void onSucceed(Purchase purchase) {
                SendMessageToUnity(getJsonMessage("OnSubs", "Success"));
            }

            @Override
            public void onError(int errCode, String msg) {
                SendMessageToUnity(getJsonMessage("OnSubs", "Error"));
            }
        },"");
    }

    // 消耗物品
    public void consumption(String purchaseToken, ArrayList<String> skus, String orderId) {
        // The success message reports only the first SKU, so an empty list would throw
        // IndexOutOfBoundsException. A failed consumption sends nothing, so Unity gets no OnIAP
        // message for that purchase.
        GPIAPUtils.consumption(purchaseToken, new ConsumptionCallback() {
            public void onSucceed() {
                SendMessageToUnity(getJsonMessage("OnIAP", "Success", "productId", skus.get(0), "orderId", orderId));
            }

            public void onError(String msg) {
            }
       });
    }

    public void getPurchasesList()
    {
        GPIAPUtils.queryPurchasesList(new PurchasesResultCallback() {
            /**
             * 消耗查询到的所有商品。
             */
            @Override
            public void onBillingSetupFinished(List<Purchase> purchases) {
                // Consumes every purchase the query returns, and each consumption that succeeds
                // sends its own "OnIAP" "Success" message.
                for (Purchase pc : purchases)
                {
                    consumption(pc.getPurchaseToken(), pc.getSkus(), pc.getOrderId());
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    public void getSubState() {
        GPIAPUtils.queryPurchasesAsync(new PurchasesResultCallback() {
            @Override
            public void onBillingSetupFinished(List<Purchase> purchases) {
                // A single auto-renewing purchase is enough for "Success". A null or empty list,
                // or a list with no renewing purchase, gives "NoSubs".
                boolean isAutoRenewing = false;
                if(purchases != null) {
                    for(Purchase pc: purchases) {
                        if(pc.isAutoRenewing()) isAutoRenewing = true;
                    }
                }

                if(isAutoRenewing == true) {
                    SendMessageToUnity(getJsonMessage("OnCheckSubs", "Success"));
                }
                else{
                    SendMessageToUnity(getJsonMessage("OnCheckSubs", "NoSubs"));
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "OnCheckSubs Error");
                SendMessageToUnity(getJsonMessage("OnCheckSubs", "Error"));
            }
        });
    }

    public void getProductsList(final String [] productIds) {
        // Queries "inapp" details and forwards the JSON from getSkuDetailsJson. On failure the
        // error text becomes the message param.
        GPIAPUtils.queryProductsAsync(productIds, "inapp", new ProductsResultCallback() {
            @Override
            public void onBillingSetupFinished(List<SkuDetails> skuDetailsList) {

                final String stringJson = getSkuDetailsJson(skuDetailsList);
                Log.e(TAG, "get sku details:");
                SendMessageToUnity(getJsonMessage("OnProductsSucceed",
                            stringJson));
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, error);
                SendMessageToUnity(getJsonMessage("OnProducstFailed",
                        error));
            }
        });
    }

    public void getSubscribeList(final String [] subscribes) {
        // Same flow as getProductsList, but it queries "subs" details and reports
        // "OnSubscribeSucceed" or "OnSubscribeFailed".
        GPIAPUtils.queryProductsAsync(subscribes, "subs", new ProductsResultCallback() {
            @Override
            public void onBillingSetupFinished(List<SkuDetails> skuDetailsList) {
                final String stringJson = getSkuDetailsJson(skuDetailsList);
                Log.e(TAG, "get sku details:");
                SendMessageToUnity(getJsonMessage("OnSubscribeSucceed",
                        stringJson));
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, error);
                SendMessageToUnity(getJsonMessage("OnSubscribeFailed",
                        error));
            }
        });
    }

    public void getIAPProducts(final String [] pids, final String [] subscribes) {
        GPIAPUtils.startConnection(this, new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                SendMessageToUnity(getJsonMessage("OnIAPConnectionFailed", "Error"));
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Both queries start whatever billingResult's response code is. The connection
                // message below is sent right after starting them, without waiting for their
                // results.
                SplashPermissionActivity.getInstance().getProductsList(pids);
                SplashPermissionActivity.getInstance().getSubscribeList(subscribes);
                Log.e(TAG, billingResult.toString());
                SendMessageToUnity(getJsonMessage("OnIAPConnectionSucceed", billingResult.toString()));
            }
        });
    }

    // google购买确认
    public void playVerify(Purchase purchase) {
        // Acknowledges the purchase, and both callbacks ignore the outcome.
        GPIAPUtils.handleacknowledgePurchase(purchase, new GPCallback() {
            @Override
            public void onSucceed(Purchase purchase) {
                // nothing to do
            }

            @Override
            public void onError(int errCode, String msg) {
                // nothing to do
            }
        });
    }

    /*-------reward ad-------*/
    public boolean isRewardedVideoReady() {
        // Always true, so isRewardedVideoAvailable always returns true and isRewardedVideoLoading
        // always returns false.
        return true;
    }
    public boolean isRewardedVideoAvailable() {
        return isRewardedVideoReady();
    }
    public boolean isRewardedVideoLoading() {
        return !isRewardedVideoReady();
    }
    public void loadRewardedVideo() {

    }

    public void showRewardedVideo() {

    }

    public boolean isInterstitialReady() {
        // Always true; loadInterstitial and showInterstitial have empty bodies.
        return true;
    }

    public void loadInterstitial() {

    }

    public void showInterstitial() {

    }

    /**
     * Empty body; the event name and attributes have no effect.
     */
    public void afEvent(String eventName, String customAttributes) {

    }

    // 获取配置版本，直接返回默认值
    public String getConfigVersion(String configKey, String defaultValue) {
       // configKey is ignored; the caller's default comes back unchanged.
       return defaultValue;
    }
}
