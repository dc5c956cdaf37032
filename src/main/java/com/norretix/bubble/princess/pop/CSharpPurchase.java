/*
 * Connects a Unity game to in-app billing: Unity calls the single Instance, runs InitRalvodex
 * first, and then calls Pay or QueryUnConsumeOrders. Results go back to Unity through
 * UnityPlayer.UnitySendMessage. When a purchase succeeds, the purchase listener reports each SKU
 * to singularRevenue and passes the purchases to VerifyPurchaseUtil. Purchases are set to
 * auto-consume, and each consume success stores its token in mPurchaseToken and calls
 * QueryUnConsumeOrders. That query asks for purchase history. The history listener finds the entry
 * with the stored token, maps its SKU to a game key through arrKey, sends the key to
 * PayManager.ResultPay, and clears the token.
 */
package com.norretix.bubble.princess.pop;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.unity3d.player.UnityPlayer;
import com.ralvodex.sdk.purchase.GoogleBillingUtil;
import com.ralvodex.sdk.purchase.GooglePurchase;
import com.ralvodex.sdk.purchase.VerifyPurchaseUtil;

import java.util.List;

/**
 * 供 Unity 调用的内购单例
 */
public class CSharpPurchase {
    /**
     * Created when the class loads. The constructor is private, so Unity reaches every method
     * through this static field.
     */
    public static CSharpPurchase Instance = new CSharpPurchase();
    GoogleBillingUtil googleBillingUtil = null;
    VerifyPurchaseUtil verifyPurchaseUtil = null;
    /**
     * Stays empty, so the billing utility registers no subscription products.
     */
    String[] subsSKUS = new String[]{};
    String[] inAppSKUS = new String[]{};
    String strSku = "";
    /**
     * Set by InitRalvodex and passed to both utilities' build calls. It is also cast to Activity
     * when a purchase starts.
     */
    Context parent = null;
    /**
     * Holds the token of the last consumed purchase from onConsumeSuccess until the history
     * listener delivers it. An empty string means no delivery is pending.
     */
    String mPurchaseToken = "";

    //私有构造函数
    private CSharpPurchase() {
        System.out.println("CSharpPurchase::CSharpPurchase(): 实例化内购");
    }

    /**
     * 产品key，表，与 inAppSKUS 的顺序一一对应
     */
    private String[] arrKey = {"Bubble_GOLD1", "Bubble_GOLD2",
            "Bubble_GOLD3", "Bubble_GOLD4", "Bubble_GOLD5",
            "Bubble_LB1", "Bubble_LB2", "Bubble_LB3",
            "Fivelives", "TwoHourUnlimitedLives", "Adsfree"};

    /**
     * 初始化内购信息
     *
     * @param parent
     * @param inAppSKUS 商品id列表
     * @param bDebug    是否开启调试输出
     */
    public void InitRalvodex(Context parent, String[] inAppSKUS, boolean bDebug) {
        this.inAppSKUS = inAppSKUS;
        // Clears any pending token, so a history response that arrives after re-initialising
        // delivers nothing until another consume succeeds.
        mPurchaseToken = "";
        System.out.println("CSharpPurchase::InitRalvodex():");
        if (bDebug)
            for (int i = 0; i < inAppSKUS.length; i++)
                System.out.println("CSharpPurchase::InitRalvodex():     " + inAppSKUS[i]);
        this.parent = parent;
        this.inAppSKUS = inAppSKUS;
        // Built before the billing utility because onPurchaseSuccess hands purchases to
        // verifyPurchaseUtil.
        verifyPurchaseUtil = VerifyPurchaseUtil.getInstance()
                .setMaxVerifyTime(15)//最大等待时间
                .setOnVerifyPurchaseListener(new VerifyPurchaseUtil.OnVerifyPurchaseListener() {

                    @Override
                    public void onVerifyFinish(GooglePurchase purchase) {
                        System.out.println("CSharpPurchase::VerifyFinish()");
                        // Only a successful verification tells Unity's AndroidManager the product
                        // id. onVerifyError just logs.
                        UnityPlayer.UnitySendMessage("AndroidManager", "VerifyFinishCallBack", purchase.getProductId());
                    }

                    @Override
                    public void onVerifyError(int status, GooglePurchase purchase) {
                        System.out.println("CSharpPurchase::onVerifyError()");
                    }
                }).build(parent);
        // Every listener is attached before build(parent) is called. The SKU list used here is the
        // same array that the history listener later indexes against arrKey.
        googleBillingUtil = GoogleBillingUtil.getInstance()
                .setDebugAble(bDebug).setInAppSKUS(this.inAppSKUS)
                .setSubsSKUS(subsSKUS)/*** true为自动消耗*/.setAutoConsumeAsync(true)
                .setOnStartSetupFinishedListener(new GoogleBillingUtil.OnStartSetupFinishedListener() {
                    @Override
                    public void onSetupSuccess() {
                        System.out.println("CSharpPurchase::onSetupSuccess()");
                    }

                    @Override
                    public void onSetupFail(int status) {
                        System.out.println("CSharpPurchase::onSetupFail()");
                    }

                    @Override
                    public void onSetupError() {
                        System.out.println("CSharpPurchase::onSetupError()");
                    }
                }).setOnQueryFinishedListener(new GoogleBillingUtil.OnQueryFinishedListener() {

            @Override
            public void onQuerySuccess(String itemType, List<SkuDetails> mSkuDetails) {
                System.out.println("CSharpPurchase::onQuerySuccess() start");
                // A null or empty list only produces the start and end log lines.
                if (mSkuDetails != null && !mSkuDetails.isEmpty()) {
                    for (SkuDetails sd : mSkuDetails) {
                        System.out.println("    " + sd.toString());
                    }
                }
                System.out.println("CSharpPurchase::onQuerySuccess() end");
            }

            @Override
            public void onQueryFail(int status, String msg, List<SkuDetails> mSkuDetails) {
                System.out.println("CSharpPurchase::onQueryFail()");
            }

            @Override
            public void onQueryError() {
                System.out.println("CSharpPurchase::onQueryError()");
            }
        }).setOnQueryUnConsumeOrderListener(new GoogleBillingUtil.OnQueryUnConsumeOrderListener() {
            @Override
            public void onQueryUnConsumeSuccess(int requestCode, List<GooglePurchase> availablePurchases) {
                System.out.println("CSharpPurchase::onQueryUnConsumeSuccess() start");
                if (availablePurchases != null && !availablePurchases.isEmpty()) {
                    for (GooglePurchase gp : availablePurchases) {
                        System.out.println("    [productID:" + gp.getProductId() + "|purchaseToken:" + gp.getPurchaseToken() + "|purchaseTime:" + gp.getPurchaseTime() + "]");
                    }
                }
                System.out.println("CSharpPurchase::onQueryUnConsumeSuccess() end");
            }

            @Override
            public void onQueryUnConsumeFail(int status, String msg) {
                System.out.println("CSharpPurchase::onQueryUnConsumeFail()");
            }
        }).setOnPurchaseFinishedListener(new GoogleBillingUtil.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseSuccess(int status, List<Purchase> infos) {
                System.out.println("CSharpPurchase::onPurchaseSuccess()");
                if (infos != null && !infos.isEmpty()) {
                    for (Purchase info : infos) {
                        // Revenue is reported once per purchase, before verification runs. This
                        // needs UnityPlayerActivity.mUnityPlayerActivity to be set.
                        UnityPlayerActivity.mUnityPlayerActivity.singularRevenue(info.getSku());
                    }
                }
                // The status and the whole list go to the verifier. Its listener notifies Unity
                // when verification finishes.
                verifyPurchaseUtil.verifyPurchase(status, infos);
            }

            @Override
            public void onPurchaseFail(int status, List<Purchase> mPurchases) {
                System.out.println("CSharpPurchase::onPurchaseFail(): " + status);
            }

            @Override
            public void onPurchaseError() {
                System.out.println("CSharpPurchase::onPurchaseError()");
            }
        }).setOnConsumeFinishedListener(new GoogleBillingUtil.OnConsumeFinishedListener() {
            @Override
            public void onConsumeSuccess(String purchaseToken) {
                System.out.println("CSharpPurchase::onConsumeSuccess()");
                // Saved so that the history response started by the next call can find the
                // purchase that was just consumed.
                mPurchaseToken = purchaseToken;
                //重新查询掉单并获取所有物品价格
                QueryUnConsumeOrders();
            }

            @Override
            public void onConsumeFail(int status, String msg) {
                System.out.println("CSharpPurchase::onConsumeFail()");
            }
        }).setOnQueryHistoryQurchaseListener(new GoogleBillingUtil.OnQueryHistoryQurchaseListener() {
            @Override
            public void onPurchaseHistoryResponse(String purchaseType, int status, List<Purchase> list) {
                System.out.println("CSharpPurchase::onPurchaseHistoryResponse()");

                //purchaseToken 循环对比发货
                if (list != null && !list.isEmpty()) {
                    for (Purchase pchase : list) {
                        //历史订单中与刚消耗成功的 token 相同的订单发货
                        String key = "";
                        // Only the entry whose trimmed token equals the saved token is delivered.
                        // For example, with saved token "abc" and history tokens "xyz" and "abc",
                        // exactly one ResultPay is sent, for the second entry. The token is then
                        // cleared, so a repeated history response sends nothing.
                        if (mPurchaseToken.trim().equals(pchase.getPurchaseToken().trim())) {
                            // Matching is by position: the SKU at index i of inAppSKUS yields
                            // arrKey[i]. The SKUs given to InitRalvodex must therefore follow
                            // arrKey's order. For example, the third SKU yields "Bubble_GOLD3".
                            for (int i = 0; i < inAppSKUS.length; i++) {
                                if (inAppSKUS[i].equals(pchase.getSku())) {
                                    key = arrKey[i];
                                    System.out.println("CSharpPurchase::Pay():发货 " + pchase.getSku() + "    " + key);
                                    break;
                                }
                            }
                            if (key.equals("")) {
                                System.out.println("CSharpPurchase::Pay(): 找不到key");
                            }

                            // ResultPay is sent even when no SKU matched, and in that case the key
                            // is the empty string.
                            UnityPlayer.UnitySendMessage("PayManager", "ResultPay", key);
                            mPurchaseToken = "";
                        }
                    }
                }
            }
        }).build(parent);
    }

    /**
     * 发起商品购买
     *
     * @param productId
     */
    public void Pay(String productId) {
        System.out.println("CSharpPurchase::Pay(): " + productId);
        strSku = productId;

        // Requires InitRalvodex to have run first, or googleBillingUtil is null. parent must be an
        // Activity or this cast throws.
        googleBillingUtil.purchaseInApp((Activity) parent, strSku);
        // Logs only when details for the SKU are available.
        SkuDetails skuDetails = googleBillingUtil.getSkuDetail(strSku);
        if (skuDetails != null)
            System.out.println("CSharpPurchase::Pay(): " + skuDetails.getSku() + " " + skuDetails.getDescription() + " " + skuDetails.getPrice());
    }

    /**
     * 查询掉单信息，并把已获取到的商品价格发送给 Unity
     */
    public void QueryUnConsumeOrders() {
        // When ready, requests unconsumed orders and purchase history first. The history response
        // is what delivers a consumed purchase to Unity.
        if (googleBillingUtil.isReady()) {
            googleBillingUtil.queryUnConsumeOrders(parent);
            googleBillingUtil.queryHistoryInApp();
            // The returned list is only used for the log line.
            List<Purchase> list = googleBillingUtil.queryPurchasesInApp();
            System.out.println("CSharpPurchase::QueryUnConsumeOrders(): " + ((list != null && !list.isEmpty()) ? list.size() : " is empty!"));

            String prices = "";
            // Builds "sku#price" pairs joined by '|' for each SKU that has details. For example,
            // SKUs {"a","b"} priced "$1" and "$2" give "a#$1|b#$2". A separator follows every
            // entry except the one at the last index.
            for (int i = 0; i < inAppSKUS.length; i++) {
                if (googleBillingUtil.getSkuDetail(inAppSKUS[i]) != null) {
                    prices += inAppSKUS[i] + "#" + googleBillingUtil.getSkuDetail(inAppSKUS[i]).getPrice();
                    if (i < inAppSKUS.length - 1)
                        prices += "|";
                }
            }

            // Unity receives the price string only when at least one price is known.
            if (!prices.equals(""))
                UnityPlayer.UnitySendMessage("PayManager", "CommodityPricesSave", prices);
        } else {
            // When not ready, skips the order and history queries but still sends any prices the
            // utility already holds.
            String prices = "";
            for (int i = 0; i < inAppSKUS.length; i++) {
                if (googleBillingUtil.getSkuDetail(inAppSKUS[i]) != null) {
                    prices += inAppSKUS[i] + "#" + googleBillingUtil.getSkuDetail(inAppSKUS[i]).getPrice();
                    if (i < inAppSKUS.length - 1)
                        prices += "|";
                }
            }

            if (!prices.equals(""))
                UnityPlayer.UnitySendMessage("PayManager", "CommodityPricesSave", prices);
        }
    }
}
