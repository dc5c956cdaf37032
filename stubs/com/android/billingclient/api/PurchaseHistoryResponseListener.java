/* Stand-in for Google Play Billing's purchase history listener: see BillingClient. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<Purchase> purchases);
}
