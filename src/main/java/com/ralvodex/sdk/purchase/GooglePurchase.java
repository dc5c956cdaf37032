/*
 * Read-only view of a billing Purchase for callers. The package-private constructor means only
 * this package creates one, and each getter reads from the wrapped purchase.
 */
package com.ralvodex.sdk.purchase;

import com.android.billingclient.api.Purchase;

/**
 * 交给调用方的订单信息
 */
public class GooglePurchase {
	private final Purchase purchase;

	GooglePurchase(Purchase purchase) {
		this.purchase = purchase;
	}

	public String getProductId() {
		return purchase.getSku();
	}

	public String getPurchaseToken() {
		return purchase.getPurchaseToken();
	}

	public long getPurchaseTime() {
		return purchase.getPurchaseTime();
	}
}
