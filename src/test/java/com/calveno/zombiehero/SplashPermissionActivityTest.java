/*
 * Drives SplashPermissionActivity's billing calls against the billing classes under stubs, which
 * answer at once from PlayStore's static lists and flag. The tests read what the activity sent to
 * Unity by parsing Robolectric's log entries under the tag "Unity". Each test fills the catalogue
 * or owned purchases first, then calls the activity or GPIAPUtils, then checks the last message
 * for a method and what is left in PlayStore.purchases. Because GPIAPUtils.billingClient and
 * PlayStore are static, they must be reset before every launch.
 */
package com.calveno.zombiehero;

import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.calveno.zombiehero.resources.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashPermissionActivityTest {
    private ActivityController<SplashPermissionActivity> controller;
    private SplashPermissionActivity activity;

    @Before
    public void launch() {
        // These are static fields that outlive a test, so without this reset one test's client,
        // products, purchases or paying flag would leak into the next.
        GPIAPUtils.billingClient = null;
        PlayStore.products.clear();
        PlayStore.purchases.clear();
        PlayStore.pays = false;
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the merged manifest, so the test starts whatever activity
        // Android would start, and the first test checks that it is SplashPermissionActivity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start and resume, so the activity is fully running before any
        // billing call.
        controller = Robolectric.buildActivity(SplashPermissionActivity.class, launcher).setup();
        activity = controller.get();
    }

    @Test
    public void launcherStartsTheActivityThatUnityReaches() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameUnityApp);
        assertEquals(SplashPermissionActivity.class.getName(), activity.getIntent().getComponent().getClassName());
        assertSame(activity, SplashPermissionActivity.getInstance());
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("Game", activity.getString(R.string.app_name));
    }

    @Test
    public void productListsHoldTheAskedCatalogueProducts() throws Exception {
        PlayStore.products.add(product("gold", "inapp"));
        PlayStore.products.add(product("vip", "subs"));
        // "missing" has no catalogue entry, and the stub query keeps only products whose sku is
        // asked for and whose type matches, so only gold comes back among the in-app products.
        activity.getIAPProducts(new String[]{"gold", "missing"}, new String[]{"vip"});

        // Exactly one connection message is expected for this single request.
        assertEquals(1, unity("OnIAPConnectionSucceed").size());
        JSONObject products = new JSONObject(last("OnProductsSucceed").getString("param"));
        assertEquals(1, products.length());
        JSONObject gold = products.getJSONObject("gold");
        assertEquals("$0.99", gold.getString("price"));
        // product() sets priceAmountMicros to 990000, that is $0.99, and the expected 99.0 equals
        // 990000 / 10000, the amount in cents.
        assertEquals(99.0, gold.getDouble("amount"), 1e-9);
        assertEquals("USD", gold.getString("currency"));
        assertEquals("gold title", gold.getString("title"));
        assertEquals("gold desc", gold.getString("desc"));
        assertEquals("inapp", gold.getString("type"));
        JSONObject subscriptions = new JSONObject(last("OnSubscribeSucceed").getString("param"));
        assertEquals("subs", subscriptions.getJSONObject("vip").getString("type"));
        assertEquals(1, subscriptions.length());
    }

    @Test
    public void buyConsumesThePurchaseAndStoresIt() throws Exception {
        PlayStore.products.add(product("gold", "inapp"));
        // With pays still false, the stub's launchBillingFlow reports USER_CANCELED with a null
        // list, and Unity is expected to hear "Error".
        activity.googleplayBuy("gold", "0.99");
        assertEquals("Error", last("OnIAP").getString("param"));

        PlayStore.pays = true;
        activity.googleplayBuy("unknown", "0.99");
        // A count of 2 shows that the unknown product sent its own second OnIAP message, instead
        // of the check reading the first one again.
        assertEquals(2, unity("OnIAP").size());
        assertEquals("Error", last("OnIAP").getString("param"));

        // Now the product exists and the user pays, so PlayStore.buy adds a purchase. The empty
        // purchases list afterwards shows it was consumed, and its JSON is expected under
        // GPIAPUtils.SpKey.
        activity.googleplayBuy("gold", "0.99");
        JSONObject success = last("OnIAP");
        assertEquals("Success", success.getString("param"));
        assertEquals("gold", success.getString("productId"));
        // The stored value must be a full purchase JSON that parses, with the same order id Unity
        // was given.
        Purchase stored = new Purchase((String) SharedPreferencesUtils.getParam(activity, GPIAPUtils.SpKey, ""));
        assertEquals(success.getString("orderId"), stored.getOrderId());
        assertTrue(PlayStore.purchases.isEmpty());
    }

    @Test
    public void subscribeOwnsAnAcknowledgedSubscription() throws Exception {
        PlayStore.products.add(product("vip", "subs"));
        activity.googleplaySubs("vip");
        assertEquals("Error", last("OnSubs").getString("param"));
        // An unpaid subscription attempt must leave nothing owned.
        assertTrue(PlayStore.purchases.isEmpty());

        PlayStore.pays = true;
        activity.googleplaySubs("vip");
        assertEquals("Success", last("OnSubs").getString("param"));
        assertEquals("[vip]", PlayStore.purchases.get(0).getSkus().toString());
        // Unlike an in-app purchase, the subscription stays in the list and is acknowledged, not
        // consumed.
        assertTrue(PlayStore.purchases.get(0).isAcknowledged());
    }

    @Test
    public void subStateTellsWhetherARenewingSubscriptionIsOwned() throws Exception {
        own("coins", "inapp");
        activity.getSubState();
        // own() sets autoRenewing only for the "subs" type, so an owned in-app purchase alone must
        // give "NoSubs".
        assertEquals("NoSubs", last("OnCheckSubs").getString("param"));

        own("vip", "subs");
        activity.getSubState();
        assertEquals("Success", last("OnCheckSubs").getString("param"));
    }

    @Test
    public void restoreConsumesEveryOwnedInAppPurchase() throws Exception {
        own("gold", "inapp");
        own("gems", "inapp");
        // The subscription is kept aside to prove below that it is the one purchase left
        // untouched.
        Purchase subscription = own("vip", "subs");
        activity.getPurchasesList();

        List<JSONObject> restored = unity("OnIAP");
        assertEquals(2, restored.size());
        // Messages follow owned-list order, and the order id "GPA.gold" comes from own().
        assertEquals("gold", restored.get(0).getString("productId"));
        assertEquals("GPA.gold", restored.get(0).getString("orderId"));
        assertEquals("gems", restored.get(1).getString("productId"));
        assertEquals(1, PlayStore.purchases.size());
        assertSame(subscription, PlayStore.purchases.get(0));
    }

    @Test
    public void verifyAcknowledgesOnceThenAnswers18() throws Exception {
        Purchase purchase = own("gold", "inapp");
        // Connects the static client so the direct GPIAPUtils calls below reach a ready client.
        GPIAPUtils.startConnection(activity, null);
        activity.playVerify(purchase);
        assertTrue(PlayStore.purchases.get(0).isAcknowledged());

        List<Integer> errors = new ArrayList<>();
        // The stub answers only -1, 0, 1 or 8, so the code 18 expected for this second
        // acknowledgement is produced on the GPIAPUtils side. A success would record 0 instead.
        GPIAPUtils.handleacknowledgePurchase(purchase, new GPCallback() {
            public void onSucceed(Purchase purchase) {
                errors.add(0);
            }

            public void onError(int responseCode, String error) {
                errors.add(responseCode);
            }
        });
        assertEquals("[18]", errors.toString());
    }

    @Test
    public void consumptionAnswersForOwnedTokensUntilTheConnectionEnds() throws Exception {
        own("gold", "inapp");
        own("gems", "inapp");
        GPIAPUtils.startConnection(activity, null);
        List<String> answers = new ArrayList<>();
        ConsumptionCallback callback = new ConsumptionCallback() {
            public void onSucceed() {
                answers.add("consumed");
            }

            public void onError(String errorMsg) {
                answers.add("error");
            }
        };
        GPIAPUtils.consumption("token-gold", callback);
        GPIAPUtils.consumption("token-nobody", callback);
        GPIAPUtils.onDeta();
        // token-gold is owned and consumed. token-nobody gets ITEM_NOT_OWNED. After onDeta even
        // the owned token-gems fails, which is the disconnected answer, so gems stays owned.
        GPIAPUtils.consumption("token-gems", callback);

        assertEquals("[consumed, error, error]", answers.toString());
        assertEquals("[gems]", PlayStore.purchases.get(0).getSkus().toString());
        assertEquals(1, PlayStore.purchases.size());
    }

    @Test
    public void newIntentReplacesTheActivityIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra(SplashPermissionActivity.EXTRA_MSG_ID, "7");
        // Delivers the intent to the running activity. The assertion needs the very same instance
        // back from getIntent.
        controller.newIntent(intent);
        assertSame(intent, activity.getIntent());
    }

    /**
     * Builds a catalogue entry with the JSON keys the SkuDetails stub reads. Every product costs
     * $0.99, 990000 micros in USD, with title and description derived from the sku.
     */
    private static SkuDetails product(String sku, String type) throws JSONException {
        return new SkuDetails(new JSONObject().put("sku", sku).put("type", type).put("price", "$0.99")
                .put("priceAmountMicros", 990000).put("priceCurrencyCode", "USD")
                .put("title", sku + " title").put("description", sku + " desc").toString());
    }

    /**
     * Adds an already purchased, unacknowledged purchase straight to the store, with order id
     * "GPA."+sku and token "token-"+sku. Tests pass "token-"+sku to reach it by token.
     */
    private static Purchase own(String sku, String type) throws JSONException {
        Purchase purchase = new Purchase(new JSONObject().put("orderId", "GPA." + sku)
                .put("skus", new JSONArray().put(sku)).put("purchaseToken", "token-" + sku)
                .put("purchaseState", Purchase.PurchaseState.PURCHASED).put("acknowledged", false)
                .put("autoRenewing", "subs".equals(type)).put("type", type).toString());
        PlayStore.purchases.add(purchase);
        return purchase;
    }

    /**
     * The UnityPlayer stub logs "object method message". Parsing from the first '{' assumes that
     * the object and method names hold no brace and that the message is a JSON object carrying a
     * "method" key. Results keep log order.
     */
    private static List<JSONObject> unity(String method) throws JSONException {
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            JSONObject message = new JSONObject(item.msg.substring(item.msg.indexOf('{')));
            if (message.getString("method").equals(method)) {
                messages.add(message);
            }
        }
        return messages;
    }

    private static JSONObject last(String method) throws JSONException {
        List<JSONObject> messages = unity(method);
        // With no message for that method, this throws IndexOutOfBoundsException, which fails the
        // test.
        return messages.get(messages.size() - 1);
    }
}
