/*
 * Robolectric tests of the in-app purchase path, from the activity's Pay and QueryInventory calls
 * through GoogleBillingUtil and VerifyPurchaseUtil to the messages Unity receives. Before each
 * test, every SKU in the activity's strSKU list is added to the billing catalogue with a price
 * from price(), and only then is the activity set up, because setup connects billing and queries
 * those SKUs. Tests check the Unity and revenue logs, printed output captured with Launch.stdout,
 * and which purchases remain owned afterwards.
 */
package com.norretix.bubble.princess.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.ralvodex.sdk.purchase.VerifyPurchaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private UnityPlayerActivity activity;

    /**
     * The price comes from the list position: index 0 gives "$1.99" and index 2 gives "$3.99".
     */
    private static String price(int index) {
        return "$" + (index + 1) + ".99";
    }

    @Before
    public void catalogueAndLaunch() throws Exception {
        ActivityController<UnityPlayerActivity> controller = Launch.controller();
        // strSKU is read from the activity before it is created, so the catalogue is filled before
        // setup triggers the SKU queries.
        String[] skus = controller.get().strSKU;
        for (int i = 0; i < skus.length; i++) {
            BillingClient.addToCatalogue(new SkuDetails("{\"productId\":\"" + skus[i] + "\",\"type\":\"inapp\",\"price\":\"" + price(i) + "\"}"));
        }
        activity = controller.setup().get();
    }

    @Test
    public void paidPurchaseIsVerifiedDeliveredAndConsumed() {
        String sku = activity.strSKU[2];
        // Makes the next billing flow complete as paid; without this call the flow ends with
        // USER_CANCELED, which the next test depends on.
        BillingClient.payNextFlow();
        activity.Pay(sku, "", "");

        // Expects one verification, one delivery of the matching reward and one revenue entry; the
        // empty owned list afterwards shows that the purchase was consumed.
        assertEquals(1, Launch.count("AndroidManager.VerifyFinishCallBack(" + sku + ")"));
        assertEquals(1, Launch.count("PayManager.ResultPay(Bubble_GOLD3)"));
        assertTrue(Launch.log("Singular").contains("revenue USD 9.99"));
        assertTrue(CSharpPurchase.Instance.googleBillingUtil.queryPurchasesInApp().isEmpty());
    }

    @Test
    public void unpaidOrUnknownPurchaseDeliversNothing() {
        // Output is captured because these failures show up only in System.out lines from
        // CSharpPurchase, not in the Unity log.
        String out = Launch.stdout(() -> {
            // strSKU[0] is in the catalogue but the flow is not paid, so it fails with
            // USER_CANCELED. The unknown SKU has no SkuDetails, so purchaseInApp reports
            // onPurchaseError without starting a flow.
            activity.Pay(activity.strSKU[0], "", "");
            activity.Pay("com.norretix.unknown", "", "");
        });
        assertTrue(out.contains("CSharpPurchase::onPurchaseFail(): " + BillingClient.BillingResponseCode.USER_CANCELED));
        assertTrue(out.contains("CSharpPurchase::onPurchaseError()"));
        assertFalse(String.join("\n", Launch.log("Unity")).contains("ResultPay"));
    }

    @Test
    public void queryInventorySendsPricesAndDeliversLostOrderOnce() throws Exception {
        List<String> prices = new ArrayList<>();
        for (int i = 0; i < activity.strSKU.length; i++) {
            prices.add(activity.strSKU[i] + "#" + price(i));
        }
        activity.QueryInventory("");
        // The prices reach Unity as a single message of "sku#price" pairs joined by "|" in strSKU
        // order, starting with strSKU[0]#$1.99.
        assertEquals(1, Launch.count("PayManager.CommodityPricesSave(" + String.join("|", prices) + ")"));

        // a purchase paid while its result was lost: owned and not consumed
        String sku = activity.strSKU[10];
        // A separate client makes the purchase so that the app's own purchase listener never sees
        // the result, and the purchase stays owned and unconsumed.
        BillingClient store = BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build();
        store.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult result) {
            }

            public void onBillingServiceDisconnected() {
            }
        });
        BillingClient.payNextFlow();
        store.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSkuDetails(CSharpPurchase.Instance.googleBillingUtil.getSkuDetail(sku)).build());

        // Two queries in a row must deliver the lost order exactly once: the first finds, verifies
        // and consumes it, so the second has nothing new to deliver.
        activity.QueryInventory("");
        activity.QueryInventory("");
        assertEquals(1, Launch.count("PayManager.ResultPay(Adsfree)"));
        // Empty because the first query consumed the purchase.
        assertTrue(store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    @Test
    public void onlyPurchasedOkPurchasesAreVerifiedAndOnlyOnce() throws Exception {
        // In the billing library's Purchase.PurchaseState, purchaseState 1 is PURCHASED and 2 is
        // PENDING.
        Purchase purchased = new Purchase("{\"productId\":\"a\",\"purchaseToken\":\"t1\",\"purchaseState\":1}");
        Purchase pending = new Purchase("{\"productId\":\"b\",\"purchaseToken\":\"t2\",\"purchaseState\":2}");
        Purchase cancelled = new Purchase("{\"productId\":\"c\",\"purchaseToken\":\"t3\",\"purchaseState\":1}");
        VerifyPurchaseUtil verify = VerifyPurchaseUtil.getInstance();
        String out = Launch.stdout(() -> {
            // The first call verifies token t1 and caches it, and the second finds t1 cached and
            // reports nothing. The pending purchase fails on its state, and the cancelled one
            // fails on its status despite state 1, giving one finish and two errors.
            verify.verifyPurchase(BillingClient.BillingResponseCode.OK, Collections.singletonList(purchased));
            verify.verifyPurchase(BillingClient.BillingResponseCode.OK, Collections.singletonList(purchased));
            verify.verifyPurchase(BillingClient.BillingResponseCode.OK, Collections.singletonList(pending));
            verify.verifyPurchase(BillingClient.BillingResponseCode.USER_CANCELED, Collections.singletonList(cancelled));
        });
        assertEquals(1, Launch.count("AndroidManager.VerifyFinishCallBack(a)"));
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // equals the number of occurrences.
        assertEquals(2, out.split("CSharpPurchase::onVerifyError\\(\\)", -1).length - 1);
        assertFalse(String.join("\n", Launch.log("Unity")).contains("(b)"));
    }
}
