/*
 * Runs Play in-app purchases and reports each one to a game server. A singleton starts IabHelper
 * setup once. startPay stores the order fields and queries inventory. inventoryListener then
 * either resumes an owned purchase of the sku or reads its price currency, asks AccountApi to
 * place an order, and launches the purchase flow with the order fields joined into the developer
 * payload. That resumed purchase and purchaseListener both reach submitOrder, which splits the
 * payload back apart and posts it with the receipt. handleServerResponse then consumes the item,
 * and outcomes go out through notifyPaySuccess or notifyPayFailed.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.zalbezo.gp.account.AccountApi;
import com.zalbezo.gp.account.GameConfig;
import com.zalbezo.gp.google.IabHelper;
import com.zalbezo.gp.google.IabResult;
import com.zalbezo.gp.google.Inventory;
import com.zalbezo.gp.google.Purchase;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnQueryPricesListener;
import com.zalbezo.gp.listener.GooglePayListener;
import com.zalbezo.gp.listener.OnFinishListener;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.EventReporter;
import com.zalbezo.gp.utils.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one pay request at a time: startPay overwrites the order fields that the asynchronous
 * listeners read later, so a second startPay before the first settles can change what the first
 * one's order request contains.
 */
public class GooglePayManager {
    /**
     * Set to null by release; every listener checks it first and stops, so callbacks arriving
     * after release do nothing.
     */
    IabHelper iabHelper;
    private Context context;
    private Activity activity;
    private IInAppBillingService billingService;
    private int retryCount;
    /**
     * Replaced on each startPay and called once a pay outcome is reported, after payListener.
     */
    private OnFinishListener finishListener;
    private String gameId;
    private String roleId;
    private String sdkUid;
    private String serverId;
    private String amount;
    private String coin;
    private String product;
    /**
     * Stays null until the first startPay, which is how inventoryListener tells the setup's own
     * inventory query apart from a pay request.
     */
    private String sku;
    private String ctext;
    private String coOrderId;
    private OnGooglePayListener payListener;
    /**
     * True only after setup succeeded while the helper still existed; until then startPay just
     * calls the finish listener.
     */
    private boolean setupDone = false;
    /**
     * Taken from price_currency_code of the sku details and carried inside the payload, so
     * submitOrder reads the value from purchase time, not this field.
     */
    private String currencyCode = "";
    private static GooglePayManager instance;

    /**
     * The context must be an Activity, since it is cast here and a ClassCastException follows
     * otherwise. Setup runs asynchronously; on success it queries inventory once, and
     * inventoryListener returns early for that query while sku is null.
     */
    public GooglePayManager(Context context) {
        this.context = context;
        activity = (Activity) context;
        setupDone = false;
        LogUtil.i("base64EncodedPublicKey=  " + GameConfig.getInstance(context).publicKey);
        iabHelper = new IabHelper(context, GameConfig.getInstance(context).publicKey);
        if (!setupDone) {
            iabHelper.startSetup(new IabHelper.SetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    LogUtil.d("Setup finished");

                    // On failure setupDone stays false, so every later startPay ends at once with
                    // onFinish and no payListener call.
                    if (!result.isSuccess()) {
                        showToast("Problem setting up in-app com.android.vending.billing: " + result);
                        return;
                    }

                    // release may have cleared the helper while setup was still running.
                    if (iabHelper == null) return;
                    LogUtil.d("Setup successful. Querying inventory.");
                    setupDone = true;
                    try {
                        iabHelper.queryInventoryAsync(inventoryListener);
                    } catch (IabHelper.IabException e) {
                        showToast("Error querying inventory. Another async operation in progress.");
                    }
                }
            });
        }
    }

    public void setPayListener(OnGooglePayListener payListener) {
        this.payListener = payListener;
    }

    /**
     * The Context of the first call is kept; contexts passed later are ignored until release
     * clears the instance and a new manager, with a fresh setup, is built.
     */
    public static GooglePayManager getInstance(Context context) {
        if (instance == null)
            synchronized (GooglePayManager.class) {
                if (instance == null) {
                    instance = new GooglePayManager(context);
                }
            }
        return instance;
    }

    /**
     * Validates the request, stores it in fields, and starts an inventory query; everything after
     * that happens in inventoryListener. Validation failures call the finish listener but not
     * payListener.
     */
    public void startPay(Activity activity, final String serverId, final String roleId, final String sdkUid, final String product,
                         final String amount, final String coOrderId, final String sku, String ctext, OnFinishListener listener) {
        finishListener = listener;
        this.activity = activity;
        gameId = GameConfig.getInstance(context).gameId;
        coin = GameConfig.getInstance(context).coin;
        this.product = product;
        this.roleId = roleId;
        this.sdkUid = sdkUid;
        this.amount = amount;
        this.coOrderId = coOrderId;
        this.serverId = serverId;
        this.ctext = ctext;
        this.sku = sku;
        LogUtil.d("sku" + this.sku);
        LogUtil.d("Gameid: " + gameId + "roleId:" + roleId + " sdkUid:" + sdkUid + " serverId:" + serverId + " coOrderId:" + coOrderId +
                " amount:" + amount + " product:" + product + "coin" + coin + "Ctext" + ctext);
        // "0" is rejected just like an empty or null sku.
        if (TextUtils.isEmpty(sku) || sku.equals("0")) {
            if (finishListener != null) {
                listener.onFinish();
            }
            Toast.makeText(context, "sku不能为0或则NULL", Toast.LENGTH_SHORT).show();
            return;
        }
        // product and ctext may be empty; only these five fields are required.
        if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(sdkUid) || TextUtils
                .isEmpty(serverId) || TextUtils
                .isEmpty(coOrderId) || TextUtils
                .isEmpty(amount)) {
            if (finishListener != null) {
                listener.onFinish();
            }

            Toast.makeText(context, "请检查参数类型是否正确", Toast.LENGTH_SHORT).show();
            return;
        }


        // Without the Play Store package the method returns with no toast and no listener call.
        if (!isGooglePlayInstalled()) return;
        // Querying inventory first lets an owned, unconsumed purchase of this sku be settled
        // before a new one is bought.
        if (setupDone) {

            try {
                iabHelper.queryInventoryAsync(inventoryListener);
            } catch (IabHelper.IabException e) {
                showToast("Error querying inventory. Another async operation in progress.");
            }
        } else {
                if (finishListener != null) {
                    listener.onFinish();
                }
        }

    }

    void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the inventory result for a pay request: an owned purchase of the sku with a payload
     * is submitted directly; otherwise the sku's details are fetched and a server order is placed
     * before the purchase flow starts.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LogUtil.d("Query inventory finished.");
            if (iabHelper == null) return;
            // The setup's own query, made before any startPay: no product is asked for yet.
            if (sku == null) return;
            if (result.isFailure()) {
                showToast("Failed to query inventory: " + result);
                notifyPayFailed();
                return;
            }
            // A purchase left unconsumed by an earlier attempt, for example after the server post
            // failed, is resubmitted here instead of being bought again.
            Purchase gasPurchase = inventory.getPurchase(sku);
            if (gasPurchase != null && verifyPayload(gasPurchase)) {
                LogUtil.d(" inventory query go to callback pay");
                handlePurchase(gasPurchase);
                return;
            }
            ArrayList<String> skus = new ArrayList<String>();
            skus.add(sku);
            querySkuPrices(skus, new OnQueryPricesListener() {
                @Override
                public void querySuccess(ArrayList<String> responseList) {
                    LogUtil.d("querySuccess");
                    // An empty details list means the store returned nothing for this sku, so the
                    // request fails.
                    if (responseList.size() == 0) {
                        notifyPayFailed();
                        LogUtil.i("queryFaile responseList 为 0 ");
                        return;
                    }
                    String skuDetailsJson = null;
                    // Each details entry returned triggers its own placeGoogleOrder call; the list
                    // was requested for one sku only.
                    for (String thisResponse : responseList) {
                        skuDetailsJson = thisResponse;
                        JSONObject skuDetails;
                        try {
                            skuDetails = new JSONObject(skuDetailsJson);
                            // If the field is missing, getString throws and the catch below only
                            // prints, so neither listener is called.
                            currencyCode = skuDetails.getString("price_currency_code");
                            PrefUtil.putString(context, "currency_code", currencyCode);
                            LogUtil.d("currency_code" + currencyCode);
                            AccountApi.getInstance().placeGoogleOrder(context, gameId, serverId, roleId, sdkUid, product, amount, coOrderId, sku, coin, ctext, new GooglePayListener() {
                                @Override
                                public void onFaile() {
                                    notifyPayFailed();
                                }

                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject root = new JSONObject(result);
                                        String status = root.optString("status");
                                        String code = root.optString("code");
                                        String message = root.optString("message");
                                        // The order is accepted only when status is "1" and code
                                        // is "100"; anything else fails with the server's message.
                                        if (status.equals("1") && code.equals("100")) {
                                            String data = root.optString("data");
                                            JSONObject orderData = new JSONObject(data);
                                            String eyOrderId = orderData.optString("ey_order_id");
                                            // This local shadows the field, so the payload carries
                                            // the server's cp_order_id, which may be empty.
                                            String coOrderId = orderData.optString("cp_order_id");
                                            String orderSku = orderData.optString("sku");
                                            String amount = orderData.optString("amount");
                                            // Empty server values fall back to the amount and sku
                                            // given to startPay.
                                            if (ZalbeZoUtil.isNullOrEmpty(amount)) {
                                                amount = GooglePayManager.this.amount;
                                            }
                                            if (ZalbeZoUtil.isNullOrEmpty(orderSku)) {
                                                orderSku = sku;
                                            }
                                            // ctext is the payload's last part, and String.split
                                            // drops trailing empty strings: "a$b$" splits into two
                                            // parts, not three. The placeholder keeps the last
                                            // part non-empty so submitOrder gets twelve parts. It
                                            // also overwrites the field.
                                            if (ZalbeZoUtil.isNullOrEmpty(ctext)) {
                                                ctext = "ctext";
                                            }
                                            // Developer payload: order fields joined by '$', split again in submitOrder
                                            String payData = gameId + "$" + coin + "$" + serverId + "$"
                                                    + roleId + "$" + sdkUid + "$" + amount + "$" + product + "$" + coOrderId
                                                    + "$" + orderSku + "$" + currencyCode + "$" + eyOrderId + "$" + ctext;
                                            // Payload positions are 0 gameId, 1 coin, 2 serverId,
                                            // 3 roleId, 4 sdkUid, 5 amount, 6 product, 7 cp order
                                            // id, 8 sku, 9 currency code, 10 ey order id and 11
                                            // ctext. submitOrder and handleServerResponse read the
                                            // parts by these positions.
                                            try {
                                                // The activity must pass its results to
                                                // onActivityResult. Otherwise IabHelper never sees
                                                // the result for request code 10001, and
                                                // purchaseListener is never called.
                                                iabHelper.launchPurchaseFlow(activity,
                                                        orderSku, 10001,
                                                        purchaseListener, payData);
                                            } catch (IabHelper.IabException e) {
                                                // If the launch throws, the exception is only
                                                // printed and neither listener is called.
                                                e.printStackTrace();
                                            }
                                        } else {
                                            notifyPayFailed();

                                            Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void queryFaile() {
                    notifyPayFailed();
                    LogUtil.i("queryFaile");
                }
            });
            LogUtil.d("Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Consuming is what lets the same sku be bought again; success is reported only once
     * consumption succeeds.
     */
    IabHelper.ConsumeFinishedListener consumeListener = new IabHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogUtil.d("Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (iabHelper == null) return;
            if (result.isSuccess()) {
                LogUtil.d("Consumption successful. Provisioning.");
                notifyPaySuccess();
            } else {
                notifyPayFailed();
                LogUtil.d("Consumption faile ");

            }
        }
    };
    /**
     * Receives the result of launchPurchaseFlow, delivered through onActivityResult.
     */
    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogUtil.d("Purchase finished: " + result + ", purchase: " + purchase);
            if (iabHelper == null) return;
            if (result.isFailure()) {
                notifyPayFailed();
                return;
            }
            // A purchase without a payload only shows a toast; neither listener is called.
            if (!verifyPayload(purchase)) {
                showToast("Error purchasing. Authenticity verification failed.");
                return;
            }
            LogUtil.d("Purchase successful.");
            handlePurchase(purchase);
        }
    };

    /**
     * Calls the billing service directly with API version 3 for "inapp" items. If the helper or
     * its service is null, or the call throws RemoteException, it returns without calling either
     * listener method.
     */
    public void querySkuPrices(final ArrayList<String> skuList, final OnQueryPricesListener listener) {

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        if (iabHelper == null) {
           return;
        }
        billingService = iabHelper.getService();
        if (billingService == null) {
            return;
        }
        try {
            // This binder call is synchronous and blocks the calling thread until the store
            // answers.
            Bundle getSkuDetailsResult = billingService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);

            int responseCode = getSkuDetailsResult.getInt("RESPONSE_CODE");
            // Any response code other than OK goes to queryFaile.
            if (responseCode == IabHelper.BILLING_RESPONSE_RESULT_OK) {
               listener.querySuccess(getSkuDetailsResult.getStringArrayList("DETAILS_LIST"));

                } else{
                    LogUtil.d("reNum========" + retryCount);
                    listener.queryFaile();
                }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Must be called from the host Activity's onActivityResult. handleActivityResult returns false
     * for request codes other than the purchase one, and any exception is caught and printed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult("+requestCode + "," + resultCode + "," + data);
        try{
            if (iabHelper == null) return;
            if (iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                LogUtil.d("onActivityResult handled by IABUtil.");
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Looks for the Play Store package in the installed package list and returns true only if it
     * is present.
     */
    private boolean isGooglePlayInstalled() {
        List<String> packageNames = new ArrayList<>();
        List<PackageInfo> packageInfos = getInstalledPackages(context);
        for (int i = 0; i < packageInfos.size(); i++) {
            packageNames.add(packageInfos.get(i).packageName);
        }
        if (packageNames.contains("com.android.vending")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * A null purchase fails the request; otherwise it is sent to the server before being consumed.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase == null) {
            notifyPayFailed();
            LogUtil.i("purchase null ");
            return;
        }
        submitOrder(purchase);
    }
    /**
     * Drops the helper and the singleton; the next getInstance builds a new manager and runs setup
     * again.
     */
    public void release() {
        if (iabHelper != null) {
            iabHelper = null;
        }
        instance = null;
    }

    /**
     * Copies PackageManager's installed package list, requested with no extra flags.
     */
    public static List<PackageInfo> getInstalledPackages(Context context) {
        List<PackageInfo> installedPackages = new ArrayList<>();
        List<PackageInfo> pInfo = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pInfo.size(); i++) {
            installedPackages.add(pInfo.get(i));
        }
        return installedPackages;
    }

    /**
     * Rebuilds the order from the payload written in inventoryListener and posts it with the
     * receipt. The purchase is consumed only after the server answers.
     */
    private void submitOrder(final Purchase purchase) {
        String  payload = purchase.getDeveloperPayload();
        final String[] payData = payload.split("\\$");
        if (payData.length < 0 && payData.length > 12) {
            Toast.makeText(context, "paydata length error " + payData.length, Toast.LENGTH_SHORT).show();
            try {
                iabHelper.consumeAsync(purchase, consumeListener);
            } catch (IabHelper.IabException e) {
                showToast("Error consuming gas. Another async operation in progress.");
            }
            return;
        } else if (payData.length == 1) {
            try {
                iabHelper.consumeAsync(purchase, consumeListener);
            } catch (IabHelper.IabException e) {
                showToast("Error consuming gas. Another async operation in progress.");
            }
            return;
        }
        LogUtil.d("payData.length" + payData.length);
        // These reads assume all twelve payload parts built in inventoryListener.
        String gameId = payData[0];
        String coin = payData[1];
        String serverId = payData[2];
        String roleid = payData[3];
        String lnid = payData[4];
        final String payAmount = payData[5];
        String product = payData[6];
        String cpOrderId = payData[7];
        String syk = payData[8];
        String currencycode = payData[9];
        String eyouOrderId = payData[10];
        String ctext = payData[11];
        LogUtil.d("payAmout" + payAmount);
        LogUtil.d("payload" + payload);
        LogUtil.d("purchase ==================sku:" + purchase.getSku());
        LogUtil.d("CurrencyCode=============+" + currencycode);

        // Sent as an empty string when no device id has been stored.
        String deviceId = "" + PrefUtil.getString(context, "android_device_id", "");
        HashMap<String, String> opts = new HashMap<String, String>();
        opts.put("Success", "1");
        opts.put("Mode", "1");
        opts.put("game_id", gameId);
        opts.put("Coin", coin);
        opts.put("Product", product);
        opts.put("Uid", roleid);
        opts.put("Amount", payAmount);
        opts.put("cp_order_id", cpOrderId);
        // Sku comes from the purchase itself, and Gorid is the store's order id, not the server's.
        opts.put("Sku", purchase.getSku());
        opts.put("Lnid", lnid);
        opts.put("Isfix", "0");
        opts.put("Gorid", purchase.getOrderId());
        opts.put("ServerId", serverId);
        opts.put("ctext", ctext);
        opts.put("hdid", deviceId);
        // Both tax and pay_account_region are derived from the currency code carried in the
        // payload.
        opts.put("tax", ZalbeZoUtil.getCurrencyCode(currencycode));
        opts.put("CurrencyPayCode", currencycode);
        opts.put("signture", purchase.getSignature());
        opts.put("OriginalJson", purchase.getOriginalJson());
        opts.put("package_name", purchase.getPackageName());
        opts.put("receipt_token", purchase.getToken());
        opts.put("pay_account_region", ZalbeZoUtil.getCurrencyCode(currencycode));
        opts.put("ey_order_id", eyouOrderId);
        // All fields travel as one string in the single order_info parameter.
        String order_info = ZalbeZoUtil.spliceParam(opts);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("order_info", order_info);
        HttpUtil.request(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).googlePayPath, params, new HttpCallback() {

            @Override
            public void onResponse(String result, int statuscode) {
                handleServerResponse(result, purchase);
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                notifyPayFailed();
                LogUtil.d("SECOND_REQUEST Call" + call + "Exception " + e.toString() + "id " + id);
                LogUtil.d("支付成功，提交服务器失败,尝试重新请求");
                Toast.makeText(context, MResource.getIdByName(context, "string", "network_error_request_again"), Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Status "1" records a purchase event and consumes the item, and success is reported after
     * consumption. Other statuses fail, and the item is still consumed for codes 409 and 466. An
     * empty or blank result fails at once.
     */
    private void handleServerResponse(String result, Purchase purchase) {
        if (result == null || "".equals(result.trim())) {
            Toast.makeText(context, MResource.getIdByName(context, "string", "request_order_error"), Toast.LENGTH_LONG).show();
            notifyPayFailed();
            return;
        }
        LogUtil.d("服务器返回数据 : " + result);
        try {
            JSONObject jobj = new JSONObject(result);
            String status = jobj.optString("status");
            String message = jobj.optString("message");
            String code = jobj.optString("code");
            if (status.equals("1")) {
                Toast.makeText(context, MResource.getIdByName(context, "string", "successful_recharge"), Toast.LENGTH_SHORT).show();
                // Splits the payload again to read positions 2 to 5 for the event report.
                final String[] payData = purchase.getDeveloperPayload().split("\\$");
                if (payData.length < 0 && payData.length > 12) {
                    Toast.makeText(context, "paydata length error " + payData.length, Toast.LENGTH_SHORT).show();
                    return;
                }
                String serverid = payData[2];
                String uid = payData[3];
                String lnid = payData[4];
                String payAmount = payData[5];
                // The event id joins roleId, serverId and sdkUid: role "r1", server "s2" and uid
                // "u3" give "r1_s2_u3".
                EventReporter.getInstance().reportPurchase(context, uid + "_" + serverid + "_" + lnid, payAmount, "googlePay");
                LogUtil.v("请求成功    mHelper是否为空: " + (iabHelper == null));
                try {
                    iabHelper.consumeAsync(purchase, consumeListener);
                } catch (IabHelper.IabException e) {
                    showToast("Error consuming gas. Another async operation in progress.");
                }

            } else {
                // notifyPayFailed runs before the code check. For 409 and 466 a successful consume
                // then also runs notifyPaySuccess, so both outcomes reach the listeners. Other
                // codes leave the purchase unconsumed for a later retry.
                notifyPayFailed();

                Toast.makeText(context, code + ":" + message, Toast.LENGTH_SHORT).show();
                if (code.equals("409")) {
                    LogUtil.i("服务端已加过元宝");
                    try {
                        iabHelper.consumeAsync(purchase, consumeListener);
                    } catch (IabHelper.IabException e) {
                        showToast("Error consuming gas. Another async operation in progress.");
                    }
                } else if (code.equals("466")) {
                    LogUtil.i("黑名单支付失败");
                    try {
                        iabHelper.consumeAsync(purchase, consumeListener);
                    } catch (IabHelper.IabException e) {
                        showToast("Error consuming gas. Another async operation in progress.");
                    }
                }

            }
        } catch (Exception e) {
            // Any parse or runtime error is only printed; no listener is called.
            e.printStackTrace();
        }
    }

    /**
     * Passes any purchase whose developer payload is non-null, whatever its content.
     */
    boolean verifyPayload(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        if (payload != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * payListener hears the outcome first, then the finish listener.
     */
    private void notifyPaySuccess() {
        if (payListener != null)
            payListener.onSuccess();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    /**
     * Mirrors notifyPaySuccess: payListener gets onFaile, and the finish listener still gets
     * onFinish.
     */
    private void notifyPayFailed() {
        if (payListener != null)
            payListener.onFaile();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }
}
