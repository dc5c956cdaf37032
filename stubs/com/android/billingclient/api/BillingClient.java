/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that is not
 * rebuilt. It does the store's work in memory, one store for the process: it connects at once,
 * answers product details for the products put in its catalogue (none by default), keeps owned
 * purchases until they are consumed, and keeps the purchase history. It answers unpaid: a billing
 * flow ends cancelled by the user unless a test's own call to payNextFlow() said the next one is
 * paid. Listeners are answered at once, on the caller's thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Shared static state holds the catalogue, owned purchases and history; each client keeps only its
 * listener and ready flag.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> history = new ArrayList<>();
    private static boolean nextFlowPaid;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Puts a product in the store's catalogue. */
    public static synchronized void addToCatalogue(SkuDetails details) {
        catalogue.put(details.getSku(), details);
    }

    /** Makes the next billing flow a paid one. */
    public static synchronized void payNextFlow() {
        nextFlowPaid = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no checks, unlike the library, whose build throws when no listener was set
         * or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * No connection can fail or drop here, so every later call sees the client as ready.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                SkuDetails details = catalogue.get(sku);
                if (details != null && details.getType().equals(params.type)) {
                    found.add(details);
                }
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        BillingResult result;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            if (!ready) {
                result = disconnected();
            } else if (!catalogue.containsKey(sku)) {
                result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "not in the catalogue: " + sku);
            } else if (find(owned, sku, null) != null) {
                result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "owned: " + sku);
            } else if (!nextFlowPaid) {
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "not paid");
            } else {
                nextFlowPaid = false;
                Purchase purchase = newPurchase(sku);
                owned.add(purchase);
                history.add(purchase);
                purchases = Collections.singletonList(purchase);
                result = new BillingResult(BillingResponseCode.OK, "");
            }
        }
        // The outcome goes both to the listener and to the return value; in the library the return
        // value only tells whether the flow launched, and the outcome, such as a cancel, reaches
        // the listener later.
        listener.onPurchasesUpdated(result, purchases);
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result;
        synchronized (BillingClient.class) {
            Purchase purchase = find(owned, null, params.purchaseToken);
            if (!ready) {
                result = disconnected();
            } else if (purchase == null) {
                result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned: " + params.purchaseToken);
            } else {
                owned.remove(purchase);
                result = new BillingResult(BillingResponseCode.OK, "");
            }
        }
        responseListener.onConsumeResponse(result, params.purchaseToken);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), ofType(owned, skuType));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        if (!ready) {
            responseListener.onPurchaseHistoryResponse(disconnected(), null);
            return;
        }
        responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), ofType(history, skuType));
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    private static Purchase find(List<Purchase> purchases, String sku, String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(sku) || purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static synchronized List<Purchase> ofType(List<Purchase> purchases, String skuType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (catalogue.get(purchase.getSku()).getType().equals(skuType)) {
                result.add(purchase);
            }
        }
        return result;
    }

    private static Purchase newPurchase(String sku) {
        try {
            return new Purchase(new JSONObject()
                    .put("productId", sku)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
