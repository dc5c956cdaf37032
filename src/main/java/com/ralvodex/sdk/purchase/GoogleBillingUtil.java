/*
 * Wraps one Google Play BillingClient in a single shared instance that callers set up with chained
 * setters. build(context) connects, and once the connection succeeds it queries details for the
 * in-app and subscription SKU lists into skuDetailsMap. purchaseInApp reads that map to launch a
 * flow, and the results come back through onPurchasesUpdated, which build registers with the
 * client. When autoConsumeAsync is set, purchases in the PURCHASED state are consumed both after a
 * purchase and after queryUnConsumeOrders. Each outcome goes to the matching listener field,
 * called without a null check, so every listener a path uses must be set before that path runs.
 */
package com.ralvodex.sdk.purchase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play 内购工具：连接结算服务、查询商品、购买、消耗、查询掉单和历史订单。
 */
public class GoogleBillingUtil {
	private static final String TAG = "GoogleBillingUtil";
	/**
	 * Alias for the billing library's success code; every callback here compares response codes
	 * against it.
	 */
	private static final int OK = BillingClient.BillingResponseCode.OK;
	/**
	 * Created when the class loads; all callers share its listeners, SKU lists, cached details and
	 * client.
	 */
	private static final GoogleBillingUtil instance = new GoogleBillingUtil();

	private boolean debugAble;
	private boolean autoConsumeAsync;
	/**
	 * Empty by default, so querySkuDetails returns at once and no query runs for a type until its
	 * list is set.
	 */
	private String[] inAppSKUS = new String[]{};
	private String[] subsSKUS = new String[]{};
	/**
	 * Null until build runs. isReady checks for that, but queryUnConsumeOrders, queryHistoryInApp
	 * and queryPurchasesInApp use it directly, so they need build first.
	 */
	private BillingClient billingClient;
	/** 最近一次查询到的商品信息，以 SKU 为键 */
	private final Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();

	private OnStartSetupFinishedListener onStartSetupFinishedListener;
	private OnQueryFinishedListener onQueryFinishedListener;
	private OnQueryUnConsumeOrderListener onQueryUnConsumeOrderListener;
	private OnPurchaseFinishedListener onPurchaseFinishedListener;
	private OnConsumeFinishedListener onConsumeFinishedListener;
	private OnQueryHistoryQurchaseListener onQueryHistoryQurchaseListener;

	public interface OnStartSetupFinishedListener {
		void onSetupSuccess();

		void onSetupFail(int status);

		void onSetupError();
	}

	public interface OnQueryFinishedListener {
		void onQuerySuccess(String itemType, List<SkuDetails> mSkuDetails);

		void onQueryFail(int status, String msg, List<SkuDetails> mSkuDetails);

		void onQueryError();
	}

	public interface OnQueryUnConsumeOrderListener {
		/**
		 * queryUnConsumeOrders always passes OK as requestCode.
		 */
		void onQueryUnConsumeSuccess(int requestCode, List<GooglePurchase> availablePurchases);

		void onQueryUnConsumeFail(int status, String msg);
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseSuccess(int status, List<Purchase> infos);

		void onPurchaseFail(int status, List<Purchase> mPurchases);

		void onPurchaseError();
	}

	public interface OnConsumeFinishedListener {
		void onConsumeSuccess(String purchaseToken);

		void onConsumeFail(int status, String msg);
	}

	public interface OnQueryHistoryQurchaseListener {
		void onPurchaseHistoryResponse(String purchaseType, int status, List<Purchase> list);
	}

	private GoogleBillingUtil() {
	}

	public static GoogleBillingUtil getInstance() {
		return instance;
	}

	public GoogleBillingUtil setDebugAble(boolean debugAble) {
		this.debugAble = debugAble;
		return this;
	}

	public GoogleBillingUtil setInAppSKUS(String[] inAppSKUS) {
		this.inAppSKUS = inAppSKUS;
		return this;
	}

	public GoogleBillingUtil setSubsSKUS(String[] subsSKUS) {
		this.subsSKUS = subsSKUS;
		return this;
	}

	/**
	 * @param autoConsumeAsync true 时购买成功和查到的掉单都自动消耗
	 */
	public GoogleBillingUtil setAutoConsumeAsync(boolean autoConsumeAsync) {
		this.autoConsumeAsync = autoConsumeAsync;
		return this;
	}

	public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
		onStartSetupFinishedListener = listener;
		return this;
	}

	public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
		onQueryFinishedListener = listener;
		return this;
	}

	public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener listener) {
		onQueryUnConsumeOrderListener = listener;
		return this;
	}

	public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
		onPurchaseFinishedListener = listener;
		return this;
	}

	public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
		onConsumeFinishedListener = listener;
		return this;
	}

	public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener listener) {
		onQueryHistoryQurchaseListener = listener;
		return this;
	}

	/**
	 * 连接结算服务，连接成功后查询全部商品信息
	 */
	public GoogleBillingUtil build(Context context) {
		// Registering this::onPurchasesUpdated here sends the result of every launched flow
		// through that one method. enablePendingPurchases lets purchases arrive in the PENDING
		// state, which consumePurchases skips.
		billingClient = BillingClient.newBuilder(context).setListener(this::onPurchasesUpdated)
				.enablePendingPurchases().build();
		// startConnection returns at once and the setup result arrives later in this callback, so
		// a return from build does not mean the client is ready.
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				log("onBillingSetupFinished " + billingResult.getResponseCode());
				if (billingResult.getResponseCode() == OK) {
					// Success is reported before the SKU queries start, so listener code that runs
					// now can still get null from getSkuDetail.
					onStartSetupFinishedListener.onSetupSuccess();
					// Both queries run asynchronously and report separately to
					// onQueryFinishedListener, once for each type whose list is non-empty, in
					// whichever order they finish.
					querySkuDetails(BillingClient.SkuType.INAPP, inAppSKUS);
					querySkuDetails(BillingClient.SkuType.SUBS, subsSKUS);
				} else {
					onStartSetupFinishedListener.onSetupFail(billingResult.getResponseCode());
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				log("onBillingServiceDisconnected");
				// Also reached when an established connection drops later, not only when setup
				// fails.
				onStartSetupFinishedListener.onSetupError();
			}
		});
		return this;
	}

	private void querySkuDetails(final String skuType, String[] skus) {
		// With an empty list no request is made, and onQueryFinishedListener gets no call for that
		// type.
		if (skus.length == 0) {
			return;
		}
		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(skus)).setType(skuType).build();
		billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
			log("onSkuDetailsResponse " + skuType + " " + billingResult.getResponseCode());
			// An OK code with a null list takes the failure branch, which hands that null list on
			// to onQueryFail.
			if (billingResult.getResponseCode() == OK && skuDetailsList != null) {
				for (SkuDetails skuDetails : skuDetailsList) {
					// Entries are keyed by SKU, so a later reply replaces an earlier entry for the
					// same SKU, and SKUs missing from a reply keep any older entry.
					skuDetailsMap.put(skuDetails.getSku(), skuDetails);
				}
				onQueryFinishedListener.onQuerySuccess(skuType, skuDetailsList);
			} else {
				onQueryFinishedListener.onQueryFail(billingResult.getResponseCode(), billingResult.getDebugMessage(), skuDetailsList);
			}
		});
	}

	public boolean isReady() {
		return billingClient != null && billingClient.isReady();
	}

	/**
	 * @return 最近一次查询到的商品信息，未查到时为 null
	 */
	public SkuDetails getSkuDetail(String sku) {
		return skuDetailsMap.get(sku);
	}

	/**
	 * 发起购买，结果经 OnPurchaseFinishedListener 返回
	 */
	public void purchaseInApp(Activity activity, String sku) {
		SkuDetails skuDetails = skuDetailsMap.get(sku);
		// An unready client, or a SKU that querySkuDetails has not returned, reports
		// onPurchaseError synchronously and launches nothing.
		if (!isReady() || skuDetails == null) {
			log("purchaseInApp: can't start for " + sku);
			onPurchaseFinishedListener.onPurchaseError();
			return;
		}
		// The outcome does not come back from this call but arrives later in onPurchasesUpdated.
		billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
	}

	private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		log("onPurchasesUpdated " + billingResult.getResponseCode());
		// A cancelled flow, an error code, or OK with a null list all go to onPurchaseFail with
		// whatever list came back, which may be null.
		if (billingResult.getResponseCode() == OK && purchases != null) {
			// The listener hears of success before any consume starts, so it sees the purchases
			// while they are still owned.
			onPurchaseFinishedListener.onPurchaseSuccess(OK, purchases);
			if (autoConsumeAsync) {
				consumePurchases(purchases);
			}
		} else {
			onPurchaseFinishedListener.onPurchaseFail(billingResult.getResponseCode(), purchases);
		}
	}

	private void consumePurchases(List<Purchase> purchases) {
		for (Purchase purchase : purchases) {
			// Only PURCHASED entries are consumed; PENDING ones are left owned.
			if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
				continue;
			}
			ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
			// Each purchase gets its own asynchronous consume, so three PURCHASED entries give
			// three separate consume callbacks.
			billingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
				log("onConsumeResponse " + billingResult.getResponseCode());
				if (billingResult.getResponseCode() == OK) {
					onConsumeFinishedListener.onConsumeSuccess(purchaseToken);
				} else {
					onConsumeFinishedListener.onConsumeFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
				}
			});
		}
	}

	/**
	 * 查询已购买未消耗的订单（掉单），开启自动消耗时一并消耗
	 */
	public void queryUnConsumeOrders(Context context) {
		// queryPurchases answers synchronously, so this runs on the caller's thread without a
		// callback.
		Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
		BillingResult billingResult = result.getBillingResult();
		if (billingResult.getResponseCode() != OK) {
			onQueryUnConsumeOrderListener.onQueryUnConsumeFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
			return;
		}
		List<GooglePurchase> availablePurchases = new ArrayList<GooglePurchase>();
		// Every returned purchase is wrapped, whatever its state, so the list can include pending
		// orders that consumePurchases later skips.
		for (Purchase purchase : result.getPurchasesList()) {
			availablePurchases.add(new GooglePurchase(purchase));
		}
		// The listener gets the list before any consumption begins.
		onQueryUnConsumeOrderListener.onQueryUnConsumeSuccess(OK, availablePurchases);
		if (autoConsumeAsync) {
			consumePurchases(result.getPurchasesList());
		}
	}

	/**
	 * 查询内购历史订单，结果经 OnQueryHistoryQurchaseListener 返回
	 */
	public void queryHistoryInApp() {
		// The result is passed on unchanged, including a non-OK code and whatever list came with
		// it.
		billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) ->
				onQueryHistoryQurchaseListener.onPurchaseHistoryResponse(BillingClient.SkuType.INAPP,
						billingResult.getResponseCode(), purchases));
	}

	/**
	 * @return 当前已拥有的内购订单
	 */
	public List<Purchase> queryPurchasesInApp() {
		return billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
	}

	private void log(String msg) {
		// Silent unless setDebugAble(true) was called.
		if (debugAble) {
			Log.d(TAG, msg);
		}
	}
}
