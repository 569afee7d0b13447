/*
 * Stand-in for the Play Store's in-app billing service (a billing service, not rebuilt). It knows
 * every product the app asks for, priced in the device's currency, and keeps the purchases owned
 * until they are consumed. It answers unpaid: nobody is ever charged, so a purchase ends as the
 * user's cancel. Only a test may make a subclass of Billing whose charge() says paid.
 * There is no Google key here: purchases carry the signature sign() gives, none by default, so
 * none verifies against the game's key unless a test signs them.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PlayBillingService extends Service {
    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, DEVELOPER_ERROR = 5,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    @Override
    public IBinder onBind(Intent intent) {
        return new Billing(this);
    }

    public static class Billing extends IInAppBillingService.Stub {
        private final Context context;
        /** Owned purchases by product, as their purchase data. */
        private final Map<String, String> owned = new LinkedHashMap<>();
        private int orders;

        public Billing(Context context) {
            this.context = context;
        }

        /**
         * Whether the user pays for the product. Nobody pays here.
         */
        protected boolean charge(String sku) {
            return false;
        }

        /**
         * Play's signature of the purchase data. Unsigned here: there is no Google key.
         */
        protected String sign(String purchaseData) {
            return "";
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle reply = new Bundle();
            ArrayList<String> details = new ArrayList<>();
            String currency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (sku == null || sku.isEmpty()) {
                    reply.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
                    return reply;
                }
                try {
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price_currency_code", currency).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            reply.putInt("RESPONSE_CODE", OK);
            reply.putStringArrayList("DETAILS_LIST", details);
            return reply;
        }

        @Override
        public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle reply = new Bundle();
            if (owned.containsKey(sku)) {
                reply.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                return reply;
            }
            Intent result = new Intent(context, PurchaseActivity.class).putExtra("RESPONSE_CODE", USER_CANCELED);
            if (charge(sku)) {
                String data;
                try {
                    data = new JSONObject().put("orderId", "GPA.STANDIN-" + (++orders)).put("packageName", packageName)
                            .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                            .put("developerPayload", developerPayload).put("purchaseToken", UUID.randomUUID().toString()).toString();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                owned.put(sku, data);
                result.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
                        .putExtra("INAPP_DATA_SIGNATURE", sign(data));
            }
            reply.putInt("RESPONSE_CODE", OK);
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, orders, result,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return reply;
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>(owned.keySet());
            ArrayList<String> data = new ArrayList<>(owned.values());
            ArrayList<String> signatures = new ArrayList<>();
            for (String purchase : data) {
                signatures.add(sign(purchase));
            }
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", OK);
            reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return reply;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            for (Map.Entry<String, String> entry : owned.entrySet()) {
                try {
                    if (new JSONObject(entry.getValue()).getString("purchaseToken").equals(purchaseToken)) {
                        owned.remove(entry.getKey());
                        return OK;
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            return ITEM_NOT_OWNED;
        }
    }

    /**
     * The purchase screen: it hands the outcome made by getBuyIntent back to the app.
     */
    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(getIntent().getIntExtra("RESPONSE_CODE", USER_CANCELED) == OK ? RESULT_OK : RESULT_CANCELED, getIntent());
            finish();
        }
    }
}
