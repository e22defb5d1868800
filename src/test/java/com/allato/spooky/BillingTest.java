/*
 * Robolectric tests of in-app billing as the game sees it: price queries and purchases requested
 * through the main activity, answered by a SellingBillingService bound in place of the store's
 * service, and checked through Unity's messages, the toasts shown and the requests reaching
 * GameServer. Each test resets the SDK's static price cache and payment singleton so nothing
 * carries over. A paid purchase goes through an order request, the buy screen, the activity result
 * and a submit, after which the purchase is consumed and tracked.
 */
package com.allato.spooky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.billing.SellingBillingService;
import com.bradanix.GameCaffSDK;
import com.bradanix.IabPayment;
import com.bradanix.xdsdk.ProductQuery;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(SpookyTestRunner.class)
public class BillingTest {
    /**
     * One entry per getSkuDetails call on the seller, holding the product ids asked in that call;
     * it shows how queries are batched.
     */
    private final List<List<String>> batches = new ArrayList<>();
    private Game game;
    private SellingBillingService seller;

    @Before
    public void reset() {
        UnityPlayer.messages.clear();
        // ProductQuery's price cache and IabPayment's instance are static, so without this reset
        // one test's prices and payment state would carry into the next.
        ReflectionHelpers.setStaticField(ProductQuery.class, "mSkuDetails", new HashMap<>());
        ReflectionHelpers.setStaticField(IabPayment.class, "ourInstance", null);
    }

    /** The game with a selling billing service bound (its key handed out as the server's pubkey), signed in. */
    private void startWithSeller() throws Exception {
        // The anonymous subclass only records each batch, then answers as the seller would.
        seller = new SellingBillingService(RuntimeEnvironment.getApplication()) {
            @Override
            public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                batches.add(skus.getStringArrayList("ITEM_ID_LIST"));
                return super.getSkuDetails(apiVersion, packageName, type, skus);
            }
        };
        GameServer server = GameServer.start();
        server.init.put("pubkey", seller.getPublicKey());
        game = new Game(server);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = "com.android.vending";
        resolve.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        // Both steps are needed: the package manager must resolve the store's bind intent, and
        // bindService must hand back the seller for that component.
        shadowOf(game.app.getPackageManager()).addResolveInfoForIntent(bind, resolve);
        shadowOf(game.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", resolve.serviceInfo.name), seller);
        signIn();
    }

    private void signIn() throws Exception {
        game.game().onPlayerLogin();
        game.settle();
        game.tap("iv_guest_login");
    }

    /** The userData of Unity's last message of that method, which must carry promptCode. */
    private static String unityGot(String method, int promptCode) throws Exception {
        // Keeps the last matching message; if there is none, last stays null and the JSON parse
        // below throws, failing the test.
        String[] last = null;
        for (String[] sent : UnityPlayer.messages) {
            if (sent[1].equals(method)) last = sent;
        }
        JSONObject json = new JSONObject(last[2]);
        assertEquals(promptCode, json.getInt("promptCode"));
        return json.getString("userData");
    }

    private String lastToast() {
        List<Toast> shown = shadowOf(game.app).getShownToasts();
        // The newest shown toast's text is read by reflection from its shadow.
        return ReflectionHelpers.getField(Shadow.extract(shown.get(shown.size() - 1)), "text").toString();
    }

    private Intent buyScreen() {
        Intent buy = game.others.get(game.others.size() - 1);
        assertEquals("com.android.vending.billing.PURCHASE", buy.getAction());
        return buy;
    }

    @Test
    public void withNoBillingServicePricesFailAndPurchasesAreCancelled() throws Exception {
        game = new Game();
        signIn();

        game.game().onRequestZeusPrice("a|b");
        game.settle();
        // A plain Game has no billing service to bind, so the price query reports ZEUS_PRICE_FAIL
        // and the purchase below is cancelled before any order reaches /gate.php.
        unityGot("OnPlatformZeusPrice", CallBackCodeConfig.ZEUS_PRICE_FAIL);

        game.game().onPlayerZeus("a", "1", "info", "5");
        game.settle();
        unityGot("OnPlatformZeus", CallBackCodeConfig.PAY_CANCEL);
        assertEquals("[01]in-app billing failed.", lastToast());
        assertTrue(game.server.requests("/gate.php").isEmpty());
    }

    @Test
    public void pricesAreAskedTenAtATimeAndThenComeFromTheCache() throws Exception {
        startWithSeller();
        // The query begins with the unsold id x, so 23 ids are asked and only the 22 sold ones
        // come back priced.
        StringBuilder asked = new StringBuilder("x");
        for (int i = 1; i <= 22; i++) {
            seller.sell("p" + i, "$" + i + ".99");
            asked.append("|p").append(i);
        }

        game.game().onRequestZeusPrice(asked.toString());
        game.settle();
        JSONArray prices = new JSONArray(unityGot("OnPlatformZeusPrice", CallBackCodeConfig.ZEUS_PRICE_SUCCESS));
        assertEquals(22, prices.length());
        assertEquals("p1", prices.getJSONObject(0).getString("productId"));
        assertEquals("$1.99", prices.getJSONObject(0).getString("displayPrice"));
        // 23 ids at ten per call give batches of 10, 10 and 3.
        assertEquals(List.of(10, 10, 3), List.of(batches.get(0).size(), batches.get(1).size(), batches.get(2).size()));
        // Once the prices are in, no service connection stays bound.
        assertTrue("the billing service is let go", shadowOf(game.app).getBoundServiceConnections().isEmpty());

        // all cached: the store is not asked; one missing: all are asked again
        game.game().onRequestZeusPrice("p22|p3");
        game.settle();
        assertEquals("$22.99", new JSONArray(unityGot("OnPlatformZeusPrice", CallBackCodeConfig.ZEUS_PRICE_SUCCESS)).getJSONObject(0).getString("displayPrice"));
        // p22 and p3 were both cached by the first query, so no fourth batch was asked.
        assertEquals(3, batches.size());
        game.game().onRequestZeusPrice("p3|x");
        game.settle();
        // x was never sold, so it never reached the cache; the whole request p3|x goes to the
        // store as one fourth batch, and only p3 comes back priced.
        assertEquals(List.of("p3", "x"), batches.get(3));
        assertEquals(1, new JSONArray(unityGot("OnPlatformZeusPrice", CallBackCodeConfig.ZEUS_PRICE_SUCCESS)).length());
    }

    @Test
    public void aPaidPurchaseIsSubmittedConsumedAndTracked() throws Exception {
        startWithSeller();
        seller.sell("a", "$0.99");
        ShadowLog.clear();

        game.game().onPlayerZeus("a", "1", "info", "5");
        game.settle();
        // The first gate request is the getorder, carrying the signed-in player's uid.
        Map<String, String> order = game.server.requests("/gate.php").get(0);
        assertEquals("getorder", order.get("opt"));
        assertEquals(String.valueOf(GameCaffSDK.getUserInfo(game.game()).uid), order.get("uid"));
        // completePurchase turns the buy screen's intent into the store's result data, which is
        // fed back as an OK activity result.
        shadowOf(game.game()).callOnActivityResult(0, Activity.RESULT_OK, seller.completePurchase(buyScreen()));
        game.settle();

        Map<String, String> submit = game.server.requests("/gate.php").get(1);
        assertEquals("submit", submit.get("opt"));
        unityGot("OnPlatformZeus", CallBackCodeConfig.PAY_SUCCESS);
        // An empty purchase list shows the SDK consumed the purchase after submitting it.
        assertTrue(seller.getPurchases(3, "com.allato.spooky", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        // The Kochava event carries price 0.99 taken from $0.99 and currency USD; the trailing
        // digits pattern allows a longer number rendering.
        assertTrue(ShadowLog.getLogsForTag("Kochava").get(0).msg.matches("sendEvent type=6 .*price=0\\.99\\d* currency=USD name=a"));
    }

    @Test
    public void aRefusedOrderACancelledBuyScreenAndAForgedPurchaseEndInCancel() throws Exception {
        startWithSeller();
        seller.sell("a", "$0.99");

        // The server refuses the next order, so its message is toasted and Unity gets PAY_CANCEL.
        game.server.pay.refuseNext("Payments are closed for maintenance.");
        game.game().onPlayerZeus("a", "1", "info", "5");
        game.settle();
        unityGot("OnPlatformZeus", CallBackCodeConfig.PAY_CANCEL);
        assertEquals("Payments are closed for maintenance.", lastToast());
        int screens = game.others.size();

        UnityPlayer.messages.clear();
        game.game().onPlayerZeus("a", "1", "info", "5");
        game.settle();
        // This time the order goes through and exactly one new buy screen is started.
        assertEquals(screens + 1, game.others.size());
        shadowOf(game.game()).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        game.settle();
        unityGot("OnPlatformZeus", CallBackCodeConfig.PAY_CANCEL);

        UnityPlayer.messages.clear();
        game.game().onPlayerZeus("a", "1", "info", "5");
        game.settle();
        Intent forged = seller.completePurchase(buyScreen());
        // The product id inside the purchase data is changed from a to b after the seller
        // completed it; the SDK must reject it with the [02] toast instead of submitting it.
        forged.putExtra("INAPP_PURCHASE_DATA", forged.getStringExtra("INAPP_PURCHASE_DATA").replace("\"a\"", "\"b\""));
        shadowOf(game.game()).callOnActivityResult(0, Activity.RESULT_OK, forged);
        game.settle();
        unityGot("OnPlatformZeus", CallBackCodeConfig.PAY_CANCEL);
        assertEquals("[02]in-app billing failed.", lastToast());
        // Three gate requests in all, one getorder per attempt; neither the cancelled nor the
        // altered purchase was submitted.
        assertEquals(3, game.server.requests("/gate.php").size());
    }
}
