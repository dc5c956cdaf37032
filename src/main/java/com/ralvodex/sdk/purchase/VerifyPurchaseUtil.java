/*
 * Shared instance that reports each purchase either as verified or as an error. build(context)
 * must run before verifyPurchase because it supplies the cache that records verified tokens, and
 * the listener must be set because it is called without a null check.
 */
package com.ralvodex.sdk.purchase;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ralvodex.sdk.purchase.cache.FileStringCache;

import java.util.List;
import java.util.Locale;

/**
 * 订单校验：结算状态为 OK 且订单为已购买状态即视为通过。
 * 通过的订单以其 token 记入缓存，有效期 maxVerifyTime 秒，有效期内再次上报的订单不再重复校验。
 */
public class VerifyPurchaseUtil {
	private static final VerifyPurchaseUtil instance = new VerifyPurchaseUtil();
	/**
	 * Stays 0 unless setMaxVerifyTime is called, and then the cache header records zero seconds.
	 */
	private int maxVerifyTime;
	private OnVerifyPurchaseListener onVerifyPurchaseListener;
	private FileStringCache cache;

	public interface OnVerifyPurchaseListener {
		void onVerifyFinish(GooglePurchase purchase);

		void onVerifyError(int status, GooglePurchase purchase);
	}

	private VerifyPurchaseUtil() {
	}

	public static VerifyPurchaseUtil getInstance() {
		return instance;
	}

	/**
	 * @param seconds 校验记录的有效秒数
	 */
	public VerifyPurchaseUtil setMaxVerifyTime(int seconds) {
		maxVerifyTime = seconds;
		return this;
	}

	public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
		onVerifyPurchaseListener = listener;
		return this;
	}

	public VerifyPurchaseUtil build(Context context) {
		cache = FileStringCache.getInstance(context);
		return this;
	}

	/**
	 * Each purchase is handled on its own, so one list can give errors for some entries and
	 * successes for others; a null list gives no callback.
	 */
	public void verifyPurchase(int status, List<Purchase> purchases) {
		if (purchases == null) {
			return;
		}
		for (Purchase purchase : purchases) {
			GooglePurchase googlePurchase = new GooglePurchase(purchase);
			// A non-OK status fails every purchase in the list, even PURCHASED ones, and an OK
			// status still fails PENDING purchases.
			if (status != BillingClient.BillingResponseCode.OK
					|| purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
				onVerifyPurchaseListener.onVerifyError(status, googlePurchase);
			} else if (cache.getString(purchase.getPurchaseToken()) == null) {
				// 缓存的过期头："保存时间(13位)-有效秒数 "
				cache.put(purchase.getPurchaseToken(), String.format(Locale.ROOT, "%013d-%d %s",
						System.currentTimeMillis(), maxVerifyTime, purchase.getSku()));
				// Reached only when the token was not yet cached. With maxVerifyTime 60 and SKU
				// "a", the stored value is the current milliseconds padded to 13 digits followed
				// by "-60 a". A token that is already cached matches neither branch and gets no
				// callback.
				onVerifyPurchaseListener.onVerifyFinish(googlePurchase);
			}
		}
	}
}
